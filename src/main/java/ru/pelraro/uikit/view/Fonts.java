package ru.pelraro.uikit.view;

/**
 * The font families the app's text views are set in (the system's Roboto faces).
 */
public final class Fonts {

    /**
     * Both values are system family names for Typeface.create, not file paths.
     */
    public static final String FONT_ROBOTO_MEDIUM = "sans-serif-medium";
    public static final String ROBOTO_REGULAR_TTF = "sans-serif";

    private Fonts() {
    }
}
