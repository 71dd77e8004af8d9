/*
 * Gallery media fragment that connects its multi-select view group to the recycler view when the
 * hosting activity enables multi-select. SelectionHandler converts between views, ids and adapter
 * positions. It marks the file info at a position as selected or not in the fragment's selection,
 * redraws that item and notifies selection listeners. An id is the adapter's item id when the
 * adapter has stable ids, otherwise the adapter position itself.
 */
package ru.pelraro.mediabrowser;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.filemanager.BaseBrowser;
import ru.pelraro.filemanager.GalleryMediaFragment;
import ru.pelraro.filemanager.SelectedFileInfo;
import ru.pelraro.fragments.view.MultiSelectViewGroup;

public class MediaBrowserFragment extends GalleryMediaFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        MultiSelectViewGroup multiSelectViewGroup = (MultiSelectViewGroup) root.findViewById(R.id.selector);
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        // Requires the host activity to be a BaseBrowser. When multi-select is off, a null
        // callback is set.
        multiSelectViewGroup.setSelectionCallback(((BaseBrowser) getActivity()).isMultiSelectEnabled()
                ? new SelectionHandler(recyclerView) : null);
        return root;
    }

    private class SelectionHandler extends MultiSelectViewGroup.SelectionCallback<RecyclerView> {

        public SelectionHandler(RecyclerView view) {
            super(view);
        }

        @Override
        protected long getIdForView(View view) {
            // Without stable ids, a view at adapter position 5 yields id 5. With stable ids it
            // yields getItemId(5).
            int adapterPosition = getTarget().getChildViewHolder(view).getAdapterPosition();
            return getTarget().getAdapter().hasStableIds() ? getTarget().getAdapter().getItemId(adapterPosition) : adapterPosition;
        }

        @Override
        public void select(long id) {
            setItemSelected(id, true);
        }

        @Override
        public void deselect(long id) {
            setItemSelected(id, false);
        }

        @Override
        public boolean isSelected(long id) {
            return MediaBrowserFragment.this.getSelection().isSelected(getFileInfo(positionForId(id)));
        }

        /**
         * The selection is updated first, then the row is redrawn, then listeners are notified, so
         * listeners see the new state.
         */
        private void setItemSelected(long itemId, boolean selected) {
            int position = positionForId(itemId);
            SelectedFileInfo info = getFileInfo(position);
            MediaBrowserFragment.this.getSelection().setSelected(info, selected);
            getTarget().getAdapter().notifyItemChanged(position);
            MediaBrowserFragment.this.getSelection().notifySelectionChanged();
        }

        // with stable ids the id has to be mapped to an adapter position, otherwise the id is the position
        private int positionForId(long id) {
            return getTarget().getAdapter().hasStableIds() ? getTarget().findViewHolderForItemId(id).getAdapterPosition() : (int) id;
        }

        private SelectedFileInfo getFileInfo(int position) {
            // Requires the recycler view's adapter to be a GalleryMediaFragment.ThumbnailAdapter.
            return SelectedFileInfo.fromThumbnail(((GalleryMediaFragment.ThumbnailAdapter) getTarget().getAdapter()).getThumbnail(position));
        }
    }
}
