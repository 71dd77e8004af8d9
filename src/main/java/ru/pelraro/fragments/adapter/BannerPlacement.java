package ru.pelraro.fragments.adapter;

/**
 * Where rows of another adapter stand in a mail list: before the mail row at position plus offset.
 */
public class BannerPlacement {
    private final int position;
    private final int offset;

    public BannerPlacement(int position, int offset) {
        this.position = position;
        this.offset = offset;
    }

    public int getPosition() {
        // Example: position 5 with offset 1 gives 6, so the rows stand before mail row 6.
        return position + offset;
    }
}
