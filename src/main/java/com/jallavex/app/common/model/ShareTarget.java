package com.jallavex.app.common.model;

import com.jallavex.app.R;

/**
 * The targets the share grid shows, in grid order (the grid position is the ordinal). Each has the
 * package of the app it shares to, its label, its icon and the ARGB colour of its round
 * background. ANDROID opens the system chooser, so it has no package.
 */
public enum ShareTarget {
    FACEBOOK("com.facebook.katana", R.string.share_target_facebook, R.drawable.share_icon_facebook, 0xFF3B5998),
    TWITTER("com.twitter.android", R.string.share_target_twitter, R.drawable.share_icon_twitter, 0xFF1DA1F2),
    WHATSAPP("com.whatsapp", R.string.share_target_whatsapp, R.drawable.share_icon_whatsapp, 0xFF25D366),
    ANDROID(null, R.string.share_target_android, R.drawable.share_icon_android, 0xFF607D8B);

    private final String packageName;
    private final int labelRes;
    private final int iconResId;
    private final int color;

    ShareTarget(String packageName, int labelRes, int iconResId, int color) {
        this.packageName = packageName;
        this.labelRes = labelRes;
        this.iconResId = iconResId;
        this.color = color;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getColor() {
        return color;
    }
}
