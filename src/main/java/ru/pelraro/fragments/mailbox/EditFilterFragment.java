/*
 * Opens a stored filter for editing. onCreate posts a GetFilterEvent for the filter id and
 * account, and onQueryComplete fills the inherited form with the result. The view adds a delete
 * button that shows a progress dialog targeting this fragment, and a successful result finishes
 * the activity.
 */
package ru.pelraro.fragments.mailbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.ctrl.dialogs.DeleteFilterProgress;
import ru.pelraro.mailbox.content.Filter;
import ru.pelraro.mailbox.content.GetFilterEvent;
import ru.pelraro.ui.RequestCode;

/**
 * The screen that changes or deletes a stored filter of an account.
 */
public class EditFilterFragment extends NewFilterFragment implements GetFilterEvent.OnCompleteListener {

    /**
     * The filter id goes under "filter_id", the key that getFilterId below reads back.
     */
    public static EditFilterFragment newInstance(String filterId, String account) {
        EditFilterFragment fragment = new EditFilterFragment();
        Bundle args = new Bundle();
        args.putString("account_name", account);
        args.putString("filter_id", filterId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posted on every creation, so the filter is loaded again after a recreation and shown
        // once onQueryComplete arrives.
        postEvent(new GetFilterEvent<EditFilterFragment>(this, getFilterId(), getAccount()));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View delete = view.findViewById(R.id.filter_delete);
        // Made visible here because this screen edits an existing filter, which can be deleted.
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteFilterProgress dialog = DeleteFilterProgress.newInstance(getAccount(), getFilterId());
                // The target and request code send the dialog's outcome to onRequestResult as
                // RequestCode.PROGRESS.
                dialog.setTargetFragment(EditFilterFragment.this, RequestCode.PROGRESS.id());
                dialog.show(getFragmentManager(), "delete_filter");
            }
        });
        return view;
    }

    @Override
    protected String getFilterId() {
        // Returns the id passed to newInstance in place of the parent's.
        return getArguments().getString("filter_id");
    }

    @Override
    public void onQueryComplete(Filter filter) {
        // Fills the form with the stored senders and the folder their mail goes into.
        showFilter(filter.getFrom(), filter.getFolderId());
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        // Only a completed deletion, PROGRESS with RESULT_OK, closes the screen; any other result
        // leaves it open.
        if (requestCode == RequestCode.PROGRESS && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }
}
