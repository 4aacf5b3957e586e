package com.jallavex.app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.Toast;

import com.jallavex.app.AppSettings;
import com.jallavex.app.R;
import com.jallavex.app.core.theme.AppTheme;
import com.jallavex.app.ui.activities.SettingsActivity;
import com.jallavex.app.ui.activities.YoutubeSearchActivity;
import com.jallavex.app.ui.fragments.DeepLinkShareDialogFragment;
import com.jallavex.app.ui.fragments.ShareDialogFragment;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers for themes, screens, links and sharing.
 */
public class ThemeUtils {

    private static final String KEY_LINK_TARGET = "shareLinkTarget";
    private static final String KEY_LINK_SCHEME = "shareLinkScheme";

    /**
     * The saved theme; an unknown name gives the default (first) one.
     */
    private static AppTheme getSavedTheme(Context context) {
        try {
            return AppTheme.valueOf(PreferenceUtils.getThemeName(context));
        } catch (IllegalArgumentException e) {
            return AppTheme.values()[0];
        }
    }

    // Themes

    /**
     * Sets the saved theme's style; called before super.onCreate. backdrop picks the variant for
     * the screen with a backdrop image under the status bar.
     */
    public static void applyTheme(Activity activity, boolean backdrop) {
        AppTheme theme = getSavedTheme(activity);
        activity.setTheme(backdrop ? theme.getBackdropStyleRes() : theme.getStyleRes());
    }

    /**
     * Recreates the activity when the theme it was given by applyTheme is no longer the saved
     * one. Each theme names itself in the attr appThemeName; an activity that never called
     * applyTheme has no name there and is left alone.
     */
    public static void refreshTheme(Activity activity) {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(R.attr.appThemeName, value, true) && value.string != null
                && !value.string.toString().equals(getSavedTheme(activity).name())) {
            activity.recreate();
        }
    }

    /**
     * True when the saved theme's swatch is light, so a check mark on it is drawn dark.
     */
    public static boolean useDarkTint(Context context) {
        int color = ContextCompat.getColor(context, getSavedTheme(context).getColorRes());
        return ColorUtils.calculateLuminance(color) > 0.5;
    }

    /**
     * A colour resource of the saved theme for the refresh indicator: the spinner (true) or its
     * background (false).
     */
    public static int getRefreshColorRes(Context context, boolean spinner) {
        AppTheme theme = getSavedTheme(context);
        if (spinner) return theme.getAccentColorRes();
        return theme.isDark() ? R.color.theme_dark_surface : R.color.theme_light_surface;
    }

    /**
     * The drawable shown while an image loads or when it fails.
     */
    public static int getPlaceholderResId(Context context) {
        return getSavedTheme(context).isDark() ? R.drawable.theme_placeholder_dark : R.drawable.theme_placeholder_light;
    }

    /**
     * Tints the item's icon with the theme's toolbar icon colour.
     */
    public static void tintMenuItem(Context context, MenuItem item) {
        TypedValue value = new TypedValue();
        Drawable icon = item.getIcon();
        if (icon != null && context.getTheme().resolveAttribute(R.attr.appToolbarIconColor, value, true)) {
            icon = DrawableCompat.wrap(icon).mutate();
            DrawableCompat.setTint(icon, value.data);
            item.setIcon(icon);
        }
    }

    public static void tintSearchItem(Context context, MenuItem item) {
        tintMenuItem(context, item);
    }

    // Screens and links

    public static void openSettings(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    public static void openSearch(Activity activity) {
        activity.startActivity(new Intent(activity, YoutubeSearchActivity.class));
    }

    /**
     * Opens the URL in the app that handles it; nothing happens when none does.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Player mode "0" plays in the YouTube app, falling back to the browser when it is missing;
     * any other mode opens the watch page in the browser. Neither way takes a quality, so
     * quality is not passed on.
     */
    public static void playVideo(Activity activity, String videoId, int quality) {
        if ("0".equals(PreferenceUtils.getPlayerMode(activity))) {
            try {
                activity.startActivity(com.google.android.youtube.player.YouTubeIntents.createPlayVideoIntent(activity, videoId));
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        openUrl(activity, "https://www.youtube.com/watch?v=" + videoId);
    }

    public static String getChannelUrl(String channelId) {
        return "https://www.youtube.com/channel/" + channelId;
    }

    public static String getPlaylistUrl(String playlistId) {
        return "https://www.youtube.com/playlist?list=" + playlistId;
    }

    // Sharing

    /**
     * Share arguments: subject, body (the text or link shared), image URL, and the target and
     * scheme of the app's own link (see getLongDynamicLink); "" where there is none.
     */
    public static Bundle createShareBundle(String subject, String body, String imageUrl, String linkTarget, String scheme) {
        Bundle bundle = new Bundle();
        bundle.putString("shareSubject", subject);
        bundle.putString("shareBody", body);
        bundle.putString("shareImage", imageUrl);
        bundle.putString(KEY_LINK_TARGET, linkTarget);
        bundle.putString(KEY_LINK_SCHEME, scheme);
        return bundle;
    }

    /**
     * The long dynamic link of the shared item: the app's link domain carrying the deep link
     * {@code <scheme>://<target>} (the target without its http(s)://; DeepLinkActivity turns the
     * YouTube scheme back into http://), or the body itself where there is no scheme or target.
     */
    public static Uri getLongDynamicLink(Bundle bundle) {
        String scheme = bundle.getString(KEY_LINK_SCHEME);
        String target = bundle.getString(KEY_LINK_TARGET);
        String deepLink = TextUtils.isEmpty(scheme) || TextUtils.isEmpty(target)
                ? bundle.getString("shareBody", "")
                : scheme + "://" + target.replaceFirst("^https?://", "");
        return new Uri.Builder().scheme("https").authority(AppSettings.getDynamicLinkDomain()).path("/")
                .appendQueryParameter("link", deepLink).build();
    }

    /**
     * The text shared: the body in the extras (the link, when one was built), else the given body.
     */
    private static String getShareText(Bundle extras, String body) {
        String text = extras == null ? null : extras.getString("shareBody");
        return TextUtils.isEmpty(text) ? body : text;
    }

    /**
     * Sends the text to the app of packageName, or through the system chooser when packageName is
     * null or that app is not installed.
     */
    private static void sendText(Activity activity, String subject, String text, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(subject)) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (packageName != null) {
            intent.setPackage(packageName);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
                return;
            }
            intent.setPackage(null);
        }
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    public static void shareWithChooser(Activity activity, Bundle extras) {
        sendText(activity, extras.getString("shareSubject"), getShareText(extras, ""), null);
    }

    public static void shareLinkWithChooser(Activity activity, Bundle extras, String body) {
        sendText(activity, extras.getString("shareSubject"), getShareText(extras, body), null);
    }

    public static void shareWithPackage(Activity activity, Bundle extras, String body, String packageName) {
        sendText(activity, extras.getString("shareSubject"), getShareText(extras, body), packageName);
    }

    /**
     * Facebook takes only a link as the shared text, so no subject goes with it.
     */
    public static void shareToFacebook(Activity activity, Bundle extras, String body, String packageName) {
        sendText(activity, null, getShareText(extras, body), packageName);
    }

    /**
     * The plain share grid (ShareDialogFragment).
     */
    public static void showShareSheet(FragmentActivity activity, FragmentManager fragmentManager, Bundle bundle) {
        if (activity == null || activity.isFinishing()) return;
        ShareDialogFragment.newInstance(bundle).show(fragmentManager, "shareDialog");
    }

    /**
     * The share grid that can share the item's link (DeepLinkShareDialogFragment).
     */
    public static void showShareDialog(FragmentActivity activity, FragmentManager fragmentManager, Bundle bundle) {
        if (activity == null || activity.isFinishing()) return;
        DeepLinkShareDialogFragment.newInstance(bundle).show(fragmentManager, "deepLinkShareDialog");
    }

    // Small helpers

    /**
     * Reads an asset as UTF-8 text.
     */
    public static String readAsset(Context context, String fileName) throws IOException {
        InputStream is = context.getAssets().open(fileName);
        try {
            return IOUtils.toString(is, "UTF-8");
        } finally {
            is.close();
        }
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static void showToast(Context context, String message, boolean longDuration) {
        Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
