package ru.pelraro.fragments.adapter;

import ru.pelraro.presentation.Plate;

/**
 * Decides which plate (informational card) a mail list shows; the list's plate adapter is told through its callback.
 */
public class PlateController {

    /**
     * Told which plate to show; null hides the plate.
     */
    public interface Callback {
        void onPlateChanged(Plate plate);
    }

    private Callback callback;
    private PlateAdapter plateAdapter;

    public void setPlateCallback(Callback callback) {
        // Only the last callback set is kept.
        this.callback = callback;
    }

    public void setPlateAdapter(PlateAdapter plateAdapter) {
        this.plateAdapter = plateAdapter;
    }
}
