package ru.pelraro.fragments.adapter.threadlist.provider;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.AvatarLoaderFactory;
import ru.pelraro.fragments.adapter.BannerSource;
import ru.pelraro.fragments.adapter.threadlist.ItemHolder;
import ru.pelraro.fragments.adapter.threadlist.ListConfig;
import ru.pelraro.mailbox.content.MailItem;

/**
 * Provider of the plain mail row (sender and subject). A tap on the row goes to the first binder, a long tap to
 * the second; a row whose folder is closed to the user shows no subject. The other row kinds extend this one, and
 * each level's binding calls only the hooks (sender, avatar, header, title) of the levels, so a subclass may route
 * any entry point to any level's binding.
 */
public class AbstractThreadItem<T extends MailItem<?>> implements ItemProvider {
    private final Context context;
    private final ListConfig dataSource;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    private final BannerSource<ItemHolder> firstBinder;
    private final BannerSource<ItemHolder> secondBinder;
    private final AvatarLoaderFactory avatarLoaderFactory;

    public AbstractThreadItem(Context context, ListConfig dataSource, View.OnClickListener clickListener,
                              View.OnLongClickListener longClickListener, BannerSource<ItemHolder> firstBinder,
                              BannerSource<ItemHolder> secondBinder) {
        this.context = context;
        this.dataSource = dataSource;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.firstBinder = firstBinder;
        this.secondBinder = secondBinder;
        // One avatar loader factory serves every row this provider binds.
        this.avatarLoaderFactory = new AvatarLoaderFactory(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.thread_mail_list_item;
    }

    @Override
    public Object createHolder(ViewGroup parent, Object item) {
        return new ItemHolder(parent);
    }

    @Override
    public void onBindView(View view, Object holder, Object item, int position) {
        // A plain bind goes through the second entry point, so it shows the open row with its
        // subject.
        bindSecondRaw(view, holder, item, position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindFirstRaw(View view, Object holder, Object item, int position) {
        bindFirstItem(view, (ItemHolder) holder, (T) item, position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindSecondRaw(View view, Object holder, Object item, int position) {
        bindSecondItem(view, (ItemHolder) holder, (T) item, position);
    }

    public void bindFirstItem(View view, ItemHolder holder, T item, int position) {
        // The first entry point binds the closed-folder row, whose subject stays empty.
        bindItem(view, holder, item, position, false);
    }

    public void bindSecondItem(View view, ItemHolder holder, T item, int position) {
        bindView(view, holder, item, position);
    }

    public void bindView(View view, ItemHolder holder, T item, int position) {
        bindItem(view, holder, item, position, true);
    }

    @SuppressWarnings("unchecked")
    protected final void bindItem(View view, final ItemHolder holder, T item, int position, boolean accessible) {
        // Stored before the listeners are set, because the binders receive the holder, not the
        // view, and read the item from it.
        holder.item = item;
        holder.setAdapterPosition(position);
        // The row's tag under this key is its position; the avatar uses the same key to hold the
        // row view.
        view.setTag(R.id.mail_list, position);
        // Listeners are set again on every bind and capture this holder, whose item and position
        // are updated in place.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstBinder.onItemClick(holder);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                secondBinder.onItemClick(holder);
                // Returning true consumes the long tap, so the first binder does not also get a
                // click.
                return true;
            }
        });
        bindSender(holder, item);
        // An empty string, not a skipped call, clears the subject a recycled row may still show.
        holder.viewHolder.subject.setText(accessible ? item.getSubject() : "");
        // An unread mail or thread shows its sender in bold, a flagged one the flag after its subject.
        holder.viewHolder.sender.setTypeface(null, item.isUnread() ? Typeface.BOLD : Typeface.NORMAL);
        // Resource 0 means no drawable, so only a flagged item gets the flag at the end of its
        // subject.
        holder.viewHolder.subject.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.isFlagged() ? R.drawable.ic_flag_checked : 0, 0);
        bindHeader(holder, item);
        // Colour 0 is transparent, clearing the selection background of a recycled row.
        view.setBackgroundColor(dataSource.isSelected(item.getId().toString())
                ? context.getResources().getColor(R.color.mail_list_selected) : 0);
    }

    public void bindSender(ItemHolder holder, T item) {
        holder.viewHolder.sender.setText(getTitle(item));
    }

    /**
     * Marks the row of the item that is open beside the list.
     */
    @SuppressWarnings("unchecked")
    public void bindHeader(ItemHolder holder, T item) {
        // Set on the provider holder's view, which can differ from the row view the bind methods
        // get.
        holder.view.setActivated(dataSource.matchesHeader(item));
    }

    protected String getTitle(T item) {
        // The sender's name when it is non-empty, else all addresses joined: ["a@x", "b@y"] gives
        // "a@x, b@y".
        return !TextUtils.isEmpty(getName(item)) ? getName(item) : TextUtils.join(", ", getEmails(item));
    }

    protected String getName(T item) {
        return item.getParsedFrom().getName();
    }

    protected String getEmail(T item) {
        return item.getParsedFrom().getEmail();
    }

    protected List<String> getEmails(T item) {
        return item.getParsedFrom().getEmails();
    }

    /**
     * How many addresses a row names before it only counts the rest.
     */
    protected int getConciseArgument() {
        // A count of 2 means two addresses are named before the rest are only counted.
        return 2;
    }

    public AvatarLoaderFactory getAvatarLoaderFactory() {
        return avatarLoaderFactory;
    }

    protected Context getContext() {
        return context;
    }

    protected View.OnClickListener getClickListener() {
        return clickListener;
    }

    protected View.OnLongClickListener getLongClickListener() {
        return longClickListener;
    }

    protected ListConfig getDataSource() {
        return dataSource;
    }
}
