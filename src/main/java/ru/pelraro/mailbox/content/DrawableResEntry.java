package ru.pelraro.mailbox.content;

/**
 * A drawable the server supplies by URL for one screen size type.
 */
public class DrawableResEntry {

    /**
     * All three are set once here and may be null; key and screenSizeType together tell one entry
     * from another.
     */
    private final String key;
    private final String drawableUrl;
    private final String screenSizeType;

    public DrawableResEntry(String key, String drawableUrl, String screenSizeType) {
        this.key = key;
        this.drawableUrl = drawableUrl;
        this.screenSizeType = screenSizeType;
    }

    public String getKey() {
        return key;
    }

    public String getDrawableUrl() {
        return drawableUrl;
    }

    public String getScreenSizeType() {
        return screenSizeType;
    }
}
