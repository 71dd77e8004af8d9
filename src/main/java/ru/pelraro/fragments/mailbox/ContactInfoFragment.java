/*
 * Builds a contact card from a ContactInfo passed through the fragment's arguments. newInstance
 * stores the info, and onCreateView reads it back and lays out two text rows in code, with no
 * layout resource.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;

/**
 * The card of one address of a mail: its name and email.
 */
public class ContactInfoFragment extends Fragment {

    /**
     * Key under which newInstance stores the ContactInfo and onCreateView reads it back; both
     * sides must use the same key.
     */
    private static final String EXTRA_CONTACT_INFO = "extra_contact_info";

    /**
     * The address the card is shown for: its name, email and the text it was written as.
     */
    public static class ContactInfo implements Serializable {

        /**
         * A fixed value lets a ContactInfo serialized into saved arguments read back while the
         * class's fields stay compatible.
         */
        private static final long serialVersionUID = 1L;

        private final String mName;
        private final String mEmail;
        private final String mAddress;

        public ContactInfo(String name, String email, String address) {
            mName = name;
            mEmail = email;
            mAddress = address;
        }
    }

    /**
     * The info travels in the argument Bundle rather than in a field, so the fragment keeps it
     * when the system recreates it.
     */
    public static ContactInfoFragment newInstance(ContactInfo info) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_CONTACT_INFO, info);
        ContactInfoFragment fragment = new ContactInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ContactInfo info = (ContactInfo) getArguments().getSerializable(EXTRA_CONTACT_INFO);
        LinearLayout card = new LinearLayout(inflater.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(inflater.getContext());
        // A contact without a name shows the address text it was written as in the name row, and
        // the email row below still shows the email.
        name.setText(info.mName != null ? info.mName : info.mAddress);
        card.addView(name);
        TextView email = new TextView(inflater.getContext());
        email.setText(info.mEmail);
        card.addView(email);
        return card;
    }
}
