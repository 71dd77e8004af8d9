package ru.pelraro.fragments.adapter;

/**
 * What a control of a plate does: one of its buttons (by index), or dismissing the plate.
 */
public interface PlateAction {

    class Button implements PlateAction {
        /**
         * Which of the plate's buttons the action is for.
         */
        private final int mIndex;

        public Button(int index) {
            mIndex = index;
        }
    }

    class Dismiss implements PlateAction {
    }
}
