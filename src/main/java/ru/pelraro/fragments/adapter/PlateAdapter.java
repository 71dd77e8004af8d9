package ru.pelraro.fragments.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import ru.pelraro.presentation.Plate;

/**
 * The plate row above a mail list. It keeps the plate its controller chose and whether the user has seen the
 * list to its end; a plate carries no content to draw yet, so the adapter has no rows.
 */
public class PlateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PlateController.Callback, EndlessItem.Listener {
    private final FragmentActivity activity;
    private Plate plate;
    private boolean endReached;

    public PlateAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlateChanged(Plate plate) {
        // null is kept too; it means no plate.
        this.plate = plate;
    }

    @Override
    public void onEndReached() {
        // Stays true, because nothing here sets it back.
        endReached = true;
    }

    @Override
    public int getItemCount() {
        // With no rows, RecyclerView never creates or binds one, so the two methods below only
        // throw.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        throw new IllegalStateException("No plate rows");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        throw new IllegalStateException("No plate rows");
    }
}
