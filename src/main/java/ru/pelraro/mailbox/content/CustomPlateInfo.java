package ru.pelraro.mailbox.content;

/**
 * What the configuration sends for a custom plate: its type, image, text and its two buttons.
 */
public interface CustomPlateInfo {

    String getType();

    String getImageUrl();

    Text getText();

    /**
     * The two buttons of the plate; their titles are shown as the configuration sends them.
     */
    Button getAgreeButton();

    Button getDisagreeButton();

    interface Text {
        String getText();
    }

    interface Button {
        String getTitle();
    }
}
