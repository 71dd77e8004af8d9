package ru.pelraro.mailbox.content;

/**
 * Why an avatar image was refused.
 */
public enum ChangeAvatarError {
    /**
     * Reordering these values changes their ordinal(), which any stored or compared ordinal would
     * see.
     */
    PHOTO_TOO_SMALL, UNKNOWN_FORMAT, AVATAR_IMAGE_SIZE_LIMIT_EXCEEDED
}
