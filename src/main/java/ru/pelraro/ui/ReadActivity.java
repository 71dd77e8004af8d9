package ru.pelraro.ui;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.my.mail.R;

import ru.pelraro.fragments.mailbox.ContactInfoFragment;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.mailbox.ReadPagerFragment;
import ru.pelraro.fragments.view.ScrollableViewPager;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.uikit.animation.ToolbarAnimator;
import ru.pelraro.uikit.toolbar.controller.ToolbarController;

/**
 * Base of the readers: a pager whose pages are mails, each a {@link MailViewFragment}, from the pager fragment the
 * reader makes for the header that opened it; it starts at that mail. The toolbar above the pages is the shown
 * mail's.
 */
public abstract class ReadActivity extends ReadAnalyticsActivity implements ActionBarController, ToolbarHost {

    /**
     * The pager fragment is added and found under this tag. A fragment restored with the activity
     * keeps it, so onCreate adds one only when none is found.
     */
    private static final String PAGER_TAG = "read_pager";

    private ScrollableViewPager pager;
    private Toolbar toolbar;
    private ToolbarAnimator toolbarAnimator;
    private ToolbarController toolbarController;

    protected abstract ReadPagerFragment createFragment(HeaderInfo headerInfo);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A state that is already set is kept. Only the first start takes the header from the
        // intent.
        if (getHeaderInfoState() == null) {
            setHeaderInfoState(new HeaderInfoState(getIntent().<HeaderInfo>getParcelableExtra("extra_mail_header_info")));
        }
        setContentView(R.layout.read_activity);
        ((ViewGroup) findViewById(R.id.read_content)).addView(getToolbar(), 0);
        setSupportActionBar(getToolbar());
        // commitNow makes the fragment and its adapter exist for the lines below. An ordinary
        // commit would leave getPagerFragment() null here.
        if (getPagerFragment() == null) {
            getSupportFragmentManager().beginTransaction().add(createFragment(getHeaderInfo()), PAGER_TAG).commitNow();
        }
        // The adapter learns the shown mail before the pager is attached.
        getPagerFragment().getAdapter().setShown(getHeaderInfo());
        pager = (ScrollableViewPager) findViewById(R.id.read_pager);
        setupPager(pager);
        // False: the reader opens on the mail without an animated scroll from page 0.
        pager.setCurrentItem(getPagerFragment().getAdapter().indexOf(getHeaderInfo()), false);
    }

    /**
     * The pager shows the pager fragment's mails; a change of them is {@link #onDataReady()}, a page chosen is the
     * mail shown.
     */
    protected void setupPager(ScrollableViewPager pager) {
        final ReadPagerFragment.MailsAdapter adapter = getPagerFragment().getAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The state is set first, so getHeaderInfo() already returns the newly chosen
                // mail.
                setHeaderInfoState(new HeaderInfoState(adapter.getHeader(position)));
                adapter.setShown(getHeaderInfo());
                updateViews();
            }
        });
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                onDataReady();
            }
        });
        if (!isSwipeEnabled()) {
            pager.disableScrolling();
        }
    }

    /**
     * The pager has made another page its current one (after a swipe only once the swipe has settled). A mail that
     * loaded beside the shown page was neither read nor counted as viewed then.
     */
    public void onPrimaryPageChanged(MailViewFragment fragment) {
        // Only the mail that is the open one is marked read. Analytics are sent only once its
        // message has loaded.
        if (isMessageOpened(fragment.getHeaderInfo().getMailMessageId())) {
            fragment.markAsReadIfNew();
            if (fragment.isMessageLoaded()) {
                sendMessageViewAnalytics();
            }
        }
    }

    protected boolean isSwipeEnabled() {
        return true;
    }

    /**
     * The pager's mails have changed: the pager stays on the mail shown.
     */
    protected void onDataReady() {
        // Adding or removing mails can move the shown one to another index. Without this the pager
        // would stay on the old position and show another mail.
        pager.setCurrentItem(getPagerFragment().getAdapter().indexOf(getHeaderInfo()), false);
        updateViews();
    }

    protected void showMail(HeaderInfo headerInfo) {
        setHeaderInfoState(new HeaderInfoState(headerInfo));
        getPagerFragment().getAdapter().setShown(headerInfo);
        // The index is looked up after setShown, from the adapter's current mails.
        pager.setCurrentItem(getPagerFragment().getAdapter().indexOf(headerInfo), false);
    }

    /**
     * The toolbar's menu is the shown mail's.
     */
    protected void updateViews() {
        supportInvalidateOptionsMenu();
    }

    protected ReadPagerFragment getPagerFragment() {
        return (ReadPagerFragment) getSupportFragmentManager().findFragmentByTag(PAGER_TAG);
    }

    @Override
    protected HeaderInfo getHeaderInfo() {
        // Null until a header state is set.
        return getHeaderInfoState() == null ? null : getHeaderInfoState().getHeaderInfo();
    }

    @Override
    public MailViewFragment getCurrentMailViewFragment() {
        // Null before the pager fragment is added.
        return getPagerFragment() == null ? null : getPagerFragment().getAdapter().getPrimary();
    }

    @Override
    protected boolean isLaunchFromPush() {
        return getIntent().getBooleanExtra("extra_from_push", false);
    }

    /**
     * Pages restored with the activity attach before its views exist, so the toolbar is made on first use.
     */
    private Toolbar getToolbar() {
        if (toolbar == null) {
            toolbar = new Toolbar(this);
            TypedValue primary = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
            toolbar.setBackgroundColor(primary.data);
            toolbar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return toolbar;
    }

    @Override
    public ToolbarAnimator getToolbarAnimator() {
        // Made on first use. The controller wraps this same animator, so both act on the one
        // toolbar.
        if (toolbarAnimator == null) {
            toolbarAnimator = new ToolbarAnimator(getToolbar());
        }
        return toolbarAnimator;
    }

    @Override
    public ToolbarController getToolbarController() {
        if (toolbarController == null) {
            toolbarController = new ToolbarController(getToolbarAnimator());
        }
        return toolbarController;
    }

    @Override
    public void onMailShown(String mailId) {
        // Calls from pages that are not the open mail are ignored.
        if (isMessageOpened(mailId)) {
            updateViews();
            sendMessageViewAnalytics();
        }
    }

    @Override
    public void onProtectedMailShown(String mailId) {
        if (isMessageOpened(mailId)) {
            updateViews();
        }
    }

    @Override
    public void setMessageId(String mailId) {
        if (isMessageOpened(mailId)) {
            updateViews();
        }
    }

    @Override
    public boolean isMessageOpened(String mailId) {
        // A null id never counts as the opened mail.
        return mailId != null && mailId.equals(getCurrentMailMessageId());
    }

    @Override
    public void invalidateToolbar() {
        getToolbar().invalidate();
    }

    @Override
    public void updateState() {
        updateViews();
    }

    @Override
    public int getTopPadding(boolean isToolbarVisible) {
        // The height is 0 until the toolbar has been laid out.
        return isToolbarVisible ? getToolbar().getHeight() : 0;
    }

    @Override
    public void showContactInfo(ContactInfoFragment.ContactInfo info) {
        // The back stack entry lets back close the contact info and return to the mail.
        getSupportFragmentManager().beginTransaction().add(R.id.read_root, ContactInfoFragment.newInstance(info))
                .addToBackStack(null).commit();
    }
}
