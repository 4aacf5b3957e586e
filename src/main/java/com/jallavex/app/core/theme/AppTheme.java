package com.jallavex.app.core.theme;

import com.jallavex.app.R;

/**
 * The themes the picker lists, in grid order (the grid position is the ordinal). The first one is
 * the default. Each has its style, the style of the backdrop screen, the swatch colour the picker
 * shows, the accent colour and whether its background is dark.
 */
public enum AppTheme {
    LIGHT(R.style.AppTheme_Light, R.style.AppTheme_Light_Backdrop, R.color.theme_light_swatch, R.color.theme_light_accent, false),
    DARK(R.style.AppTheme_Dark, R.style.AppTheme_Dark_Backdrop, R.color.theme_dark_primary, R.color.theme_dark_accent, true),
    INDIGO(R.style.AppTheme_Indigo, R.style.AppTheme_Indigo_Backdrop, R.color.theme_indigo_primary, R.color.theme_indigo_accent, false),
    TEAL(R.style.AppTheme_Teal, R.style.AppTheme_Teal_Backdrop, R.color.theme_teal_primary, R.color.theme_teal_accent, false);

    private final int styleRes;
    private final int backdropStyleRes;
    private final int colorRes;
    private final int accentColorRes;
    private final boolean dark;

    AppTheme(int styleRes, int backdropStyleRes, int colorRes, int accentColorRes, boolean dark) {
        this.styleRes = styleRes;
        this.backdropStyleRes = backdropStyleRes;
        this.colorRes = colorRes;
        this.accentColorRes = accentColorRes;
        this.dark = dark;
    }

    public int getStyleRes() {
        return styleRes;
    }

    public int getBackdropStyleRes() {
        return backdropStyleRes;
    }

    public int getColorRes() {
        return colorRes;
    }

    public int getAccentColorRes() {
        return accentColorRes;
    }

    public boolean isDark() {
        return dark;
    }
}
