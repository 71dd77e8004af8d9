/*
 * Lets the user build a mail filter of an account: mail from the addresses in the sender field
 * goes into the folder picked in the spinner. Creating the fragment posts an event that loads the
 * account's folders; onFoldersUpdated fills the spinner with their names and selects the
 * remembered folder id. Saving splits the field into addresses and posts an event carrying them
 * and the picked folder's id; that event's listener closes the activity on success and shows a
 * toast on over-limit or error. The protected getFilterId and showFilter let a subclass point the
 * same screen at an existing filter.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.GetFoldersEvent;
import ru.pelraro.mailbox.content.MailBoxFolder;

/**
 * The screen that makes a filter of an account: mail from the given addresses goes into the chosen folder. Saving
 * sends the filter to the server and closes the screen.
 */
public class NewFilterFragment extends FilterSettingsFragment implements FoldersUpdateListener {

    private EditText mFrom;
    private Spinner mFolder;
    /**
     * Runs parallel to the spinner: position i of the spinner is mFolders.get(i). It starts empty,
     * so before the folders arrive selectFolder does nothing and save returns early.
     */
    private List<MailBoxFolder> mFolders = new ArrayList<>();
    /**
     * Folder to select once the list is known; set only by showFilter and left at -1 until then.
     */
    private long mFolderId = -1;

    public static NewFilterFragment newInstance(String account, String[] fromEmails) {
        NewFilterFragment fragment = new NewFilterFragment();
        Bundle args = new Bundle();
        args.putString("account_name", account);
        args.putStringArray("from_emails", fromEmails);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posted in onCreate, so loading starts before the view is built.
        postEvent(new LoadFoldersEvent(this, getAccount()));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_filter_fragment, container, false);
        mFrom = (EditText) view.findViewById(R.id.filter_from);
        mFolder = (Spinner) view.findViewById(R.id.filter_folder);
        String[] from = getArguments().getStringArray("from_emails");
        if (from != null) {
            mFrom.setText(TextUtils.join(", ", from));
        }
        view.findViewById(R.id.filter_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // The base class's view is not used; the inflated filter layout is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    protected String getAccount() {
        return getArguments().getString("account_name");
    }

    /**
     * The filter this screen changes; null for a new one.
     */
    protected String getFilterId() {
        return null;
    }

    protected void showFilter(String from, long folderId) {
        mFrom.setText(from);
        mFolderId = folderId;
        // If the folders have not arrived yet, this matches nothing; the id stays in mFolderId and
        // onFoldersUpdated selects it later.
        selectFolder();
    }

    @Override
    public void onFoldersUpdated(List<MailBoxFolder> folders) {
        mFolders = folders;
        List<String> names = new ArrayList<>();
        for (MailBoxFolder folder : folders) {
            names.add(folder.getName());
        }
        // Names are added in list order, so spinner positions line up with mFolders.
        mFolder.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, names));
        selectFolder();
    }

    private void selectFolder() {
        // The loop does not stop at a match, so if several folders had the same id, the last one
        // would stay selected.
        for (int i = 0; i < mFolders.size(); i++) {
            if (mFolders.get(i).getId() == mFolderId) {
                mFolder.setSelection(i);
            }
        }
    }

    private void save() {
        String from = mFrom.getText().toString().trim();
        // This is -1 when nothing is selected, which the bounds check below rejects.
        int folder = mFolder.getSelectedItemPosition();
        // An empty field or no valid folder sends nothing and shows nothing.
        if (from.isEmpty() || folder < 0 || folder >= mFolders.size()) {
            return;
        }
        postEvent(new SaveFilterEvent(this, new FilterParameters(from.split("[,;\\s]+"), mFolders.get(folder).getId())));
    }

    /**
     * GetFoldersEvent with this fragment as its owner type; it adds nothing of its own.
     */
    private static class LoadFoldersEvent extends GetFoldersEvent<NewFilterFragment> {
        private static final long serialVersionUID = 1L;

        LoadFoldersEvent(NewFilterFragment owner, String account) {
            super(owner, account);
        }
    }

    private static class SaveFilterEvent extends FragmentAccessEvent<NewFilterFragment, DataManager.SaveFilterListener> {
        private static final long serialVersionUID = 1L;
        private final FilterParameters mParameters;

        SaveFilterEvent(NewFilterFragment owner, FilterParameters parameters) {
            super(owner);
            mParameters = parameters;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
            // Account and filter id are read from the owner when the event runs; with this class
            // the id is null.
            NewFilterFragment owner = getOwnerOrThrow();
            getDataManagerOrThrow().saveFilter(accessCallBack, owner.getAccount(), owner.getFilterId(), mParameters, this);
        }

        @NonNull
        @Override
        protected DataManager.SaveFilterListener getCallHandler(@NonNull final NewFilterFragment owner) {
            return new DataManager.SaveFilterListener() {
                @Override
                public void onSuccess() {
                    // A successful save ends the whole activity, not just this fragment.
                    owner.getActivity().finish();
                }

                @Override
                public void onOverLimit() {
                    Toast.makeText(owner.getContext(), R.string.filter_over_limit, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError() {
                    Toast.makeText(owner.getContext(), R.string.filter_save_error, Toast.LENGTH_SHORT).show();
                }
            };
        }
    }
}
