package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.MailItemsHolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.RefreshResult;
import ru.pelraro.mailbox.content.event.EventFactory;
import ru.pelraro.mailbox.content.event.MailItemsEvent;
import ru.pelraro.mailbox.content.event.MailItemsEventReceiver;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.header.HeaderInfoBuilder;
import ru.pelraro.ui.ReadActivity;
import ru.pelraro.utils.Locator;

/**
 * The mails a reader pages through. Without a view of its own, it loads them by a list event of the app (a
 * folder's, a thread's or a search's mails) and its adapter makes each a page, a {@link MailViewFragment}, for the
 * reader's pager. The mail the reader shows stays a page while the loaded list lacks it; paging to the last page
 * loads the list's next page.
 */
public abstract class ReadPagerFragment extends MailItemsFragment<ReadPagerFragment>
        implements MailItemsEventReceiver<MailItemsHolder<MailMessage>>, Refreshable {

    private MailsAdapter adapter;
    private MailItemsEvent<MailMessage, ?, ?> itemsEvent;
    /**
     * Stays false until the event reports more pages. getItem checks it before loading more.
     */
    private boolean keepOnAppending;

    protected abstract MailItemsEvent<MailMessage, ?, ?> launchItemsEvent(EventFactory eventFactory);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new MailsAdapter(getFragmentManager());
        // The event is launched in onCreate and released in onDestroy. With no view of its own, it
        // outlives any view recreation.
        itemsEvent = launchItemsEvent(Locator.from(getContext()).locate(EventFactory.class));
    }

    @Override
    public void onDestroy() {
        // The event is detached before it is released, so no result arrives after release.
        removeDetachable(itemsEvent);
        itemsEvent.release();
        super.onDestroy();
    }

    public MailsAdapter getAdapter() {
        return adapter;
    }

    @Override
    public ReadPagerFragment getEventReceiver() {
        return this;
    }

    @Override
    public MailItemsProvider getItemsProvider() {
        return adapter;
    }

    @Override
    public void onUpdateHeadersLoaded(MailItemsHolder<MailMessage> items, int countToLoad) {
        // Each result replaces the whole list; it is not appended.
        adapter.setMails(items.getItems());
    }

    @Override
    public void onUpdateKeepOnAppending(boolean keepOnAppending) {
        this.keepOnAppending = keepOnAppending;
    }

    @Override
    public void onUpdateCounter(long counter) {
    }

    @Override
    public void onUpdateLastRefreshResult(RefreshResult refreshResult) {
    }

    @Override
    public void onRefreshFailed() {
    }

    @Override
    public void onUpdateRefreshState(boolean updating) {
    }

    @Override
    public void refresh() {
        // Before onCreate has launched the event, a refresh does nothing.
        if (itemsEvent != null) {
            itemsEvent.refresh();
        }
    }

    @Override
    public void onEditModeStarted() {
    }

    @Override
    public void onEditModeFinished() {
    }

    @Override
    public void onSelectionChanged() {
    }

    /**
     * The pages: the headers of the loaded mails in list order, led by the shown mail's header while the list
     * lacks it. Its fragments are found again by the mail's id, so pages keep their mail when the list changes.
     */
    public class MailsAdapter extends FragmentPagerAdapter implements MailItemsProvider {

        private final List<MailMessage> mails = new ArrayList<>();
        private final List<HeaderInfo> headers = new ArrayList<>();
        private HeaderInfo shown;
        private MailViewFragment primary;

        MailsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        void setMails(List<MailMessage> loaded) {
            mails.clear();
            mails.addAll(loaded);
            headers.clear();
            for (MailMessage mail : mails) {
                headers.add(HeaderInfoBuilder.createFromMessage(mail));
            }
            // The shown mail leads while the list lacks it. Loaded [B, C] with A shown gives pages
            // [A, B, C].
            if (shown != null && indexOf(shown) < 0) {
                headers.add(0, shown);
            }
            notifyDataSetChanged();
        }

        /**
         * The mail the reader shows now; before the list has loaded it is the only page.
         */
        public void setShown(HeaderInfo headerInfo) {
            shown = headerInfo;
            // The shown mail becomes a page here only while there are no pages. Otherwise the next
            // setMails places it.
            if (headers.isEmpty()) {
                headers.add(headerInfo);
                notifyDataSetChanged();
            }
        }

        public int indexOf(HeaderInfo headerInfo) {
            for (int i = 0; i < headers.size(); i++) {
                // Pages match by mail id, not by object, so a reloaded header still finds its
                // page.
                if (headers.get(i).getMailMessageId().equals(headerInfo.getMailMessageId())) {
                    return i;
                }
            }
            return -1;
        }

        public HeaderInfo getHeader(int position) {
            return headers.get(position);
        }

        /**
         * How many mails the list has loaded.
         */
        public int getItemCount() {
            // This counts mails, not pages. It is one less than getCount while the shown mail is
            // prepended.
            return mails.size();
        }

        public MailMessage getMessage(int index) {
            return mails.get(index);
        }

        public MailViewFragment getPrimary() {
            return primary;
        }

        @Override
        public MailViewFragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it first makes a page's fragment.
            // Making the last page then loads from the loaded count; with 20 loaded, loading goes
            // on from 20.
            if (position == headers.size() - 1 && keepOnAppending) {
                itemsEvent.loadMore(mails.size());
            }
            return MailViewFragment.newInstance(headers.get(position));
        }

        @Override
        public int getCount() {
            return headers.size();
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags a page's fragment by this id, so a page keeps its fragment
            // for the same mail after the list changes.
            return headers.get(position).getMailMessageId().hashCode();
        }

        @Override
        public int getItemPosition(Object object) {
            HeaderInfo headerInfo = ((MailViewFragment) object).getHeaderInfo();
            // A fragment with no header, or whose mail is no longer listed, is dropped from the
            // pager.
            int index = headerInfo == null ? -1 : indexOf(headerInfo);
            return index < 0 ? POSITION_NONE : index;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            MailViewFragment previous = primary;
            primary = (MailViewFragment) object;
            // The first primary page only gets recorded. The activity hears only of a change
            // between different pages.
            if (previous != null && previous != primary) {
                ((ReadActivity) getActivity()).onPrimaryPageChanged(primary);
            }
        }

        @Override
        public <I> List<I> getItemsOfType(Class<I> type, List<String> ids) {
            List<I> items = new ArrayList<>();
            for (MailMessage mail : mails) {
                // Only loaded mails count here, never the prepended shown header.
                if (type.isInstance(mail) && ids.contains(mail.getId())) {
                    items.add(type.cast(mail));
                }
            }
            return items;
        }
    }
}
