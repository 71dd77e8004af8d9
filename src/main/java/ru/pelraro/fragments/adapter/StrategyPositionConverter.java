package ru.pelraro.fragments.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * How the rows of a list are told apart across reloads.
 */
public final class StrategyPositionConverter {

    /**
     * Only a holder of nested types, never made itself.
     */
    private StrategyPositionConverter() {
    }

    /**
     * Gives each row of an adapter an id of its own (a message id, say), which stays with the row when rows move.
     */
    public abstract static class CustomIdConverter<VH extends RecyclerView.ViewHolder, ID> {
        private final RecyclerView.Adapter adapter;

        public CustomIdConverter(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
        }

        public RecyclerView.Adapter getAdapter() {
            return adapter;
        }

        /**
         * Must give a row the same id wherever its position moves, and different rows different
         * ids.
         */
        public abstract ID getCustomId(int position);
    }
}
