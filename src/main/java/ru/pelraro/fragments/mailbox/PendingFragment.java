/*
 * Shows a fixed pending layout, inflated with no parent, and tags its root view with the item id
 * -2L under tag_item_id.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

public class PendingFragment extends BaseMailFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View pendingFragment = inflater.inflate(R.layout.pending_fragment, null);
        pendingFragment.setTag(R.id.tag_item_id, -2L);
        return pendingFragment;
    }
}
