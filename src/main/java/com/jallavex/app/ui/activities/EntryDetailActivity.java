/*
 * Hosts EntryDetailFragment for one entry and shows the entry's image as a backdrop. On first
 * creation onCreate reads the category id, entry id and image URL from the intent and adds the
 * fragment; on recreation it reads the entry id and image URL from saved state. It also registers
 * a listener that recreates the activity when the font-size preference changes. Activity results
 * and the result of permission request 400 are forwarded to the fragment, found by its tag.
 */
package com.jallavex.app.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.jallavex.app.R;
import com.jallavex.app.ui.fragments.EntryDetailFragment;
import com.jallavex.app.util.PreferenceUtils;
import com.jallavex.app.util.ThemeUtils;

import java.util.Arrays;

public class EntryDetailActivity extends BaseDetailActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private int categoryId;
    private int entryId;

    private String imageUrl;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_entry_detail;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1000 and 1500 reload the entry only once the fragment reports its data loaded; the
        // result code is not checked.
        if (requestCode == 1000 || requestCode == 1500) {
            EntryDetailFragment entryDetailFragment = (EntryDetailFragment) getSupportFragmentManager().findFragmentByTag("frag_entry_detail");
            if (entryDetailFragment != null && entryDetailFragment.isDataLoaded()) {
                entryDetailFragment.reloadEntry();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this, true);

        super.onCreate(savedInstanceState);

        // Register change listeners.
        PreferenceUtils.registerPreferenceChangeListener(this, preferenceListener);

        // On recreation the fragment manager restores the fragment under the tag
        // frag_entry_detail, so a new one is committed only when there is no saved state.
        if (savedInstanceState != null) {
            entryId = savedInstanceState.getInt("entry_id");
            imageUrl = savedInstanceState.getString("image_url");
        } else {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {

                // Missing extras leave both ids at 0 and the image URL null, and a null URL later
                // hides the backdrop.
                categoryId = intent.getIntExtra("id", 0);
                entryId = intent.getIntExtra("entry_id", 0);
                imageUrl = intent.getStringExtra("entry_image_url");

            }


            final FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
            fragTrans.setCustomAnimations(R.anim.fade_in_fragment, R.anim.fade_out_fragment);
            EntryDetailFragment entryDetailFragment = EntryDetailFragment.newInstance(categoryId, entryId);
            fragTrans.replace(R.id.entry_detail_fragment, entryDetailFragment, "frag_entry_detail");
            fragTrans.commit();
        }

        ImageView backdropView = findViewById(R.id.backdrop);
        if (backdropView != null) {
            try {
                // A null or empty URL, or any exception from Picasso, hides the backdrop instead
                // of leaving an empty space.
                if (!TextUtils.isEmpty(imageUrl)) {
                    RequestCreator load = Picasso.get().load(imageUrl);
                    load.noFade();
                    load.into(backdropView);
                } else {
                    backdropView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Hide the backdrop.
                backdropView.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 400) {

            EntryDetailFragment fragment = (EntryDetailFragment) getSupportFragmentManager().findFragmentByTag("frag_entry_detail");
            // An empty grantResults array, as when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Set permission.
                if (fragment != null) fragment.setPermissionGranted(true);
            } else {
                if (fragment != null) fragment.setPermissionGranted(false);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("id", categoryId);
        savedInstanceState.putInt("entry_id", entryId);
        savedInstanceState.putString("image_url", imageUrl);
    }

    /**
     * Initialized with the instance before onCreate runs, so it is non-null when registered there;
     * only keys listed in the array reach the switch.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = (sharedPreferences, key) -> {
        String[] listenedToPreferences = {"entry_detail_font_size"};

        if (!isFinishing()) {
            if (Arrays.asList(listenedToPreferences).indexOf(key) != -1) {
                switch (key) {
                    case "entry_detail_font_size":
                        // A new font size is applied by rebuilding the activity. This is skipped
                        // while the activity is finishing, so a closing activity is not restarted.
                        recreate();
                        break;
                }
            }
        }
    };
}
