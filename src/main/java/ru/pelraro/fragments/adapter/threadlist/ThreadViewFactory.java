/*
 * Builds row providers and view holders for lists of MailThreadRepresentation items. Each create
 * method returns an anonymous subclass of one of four base providers. These subclasses take the
 * same constructor fields and route selected bind hooks into a local bindThread. bindThread first
 * runs one explicit super bind hook, then sets the thread's message counter. Title and sender
 * getters are not overridden here, so they come from the base providers. Items reaching the
 * overridden hooks must be MailThreadRepresentation and holders must match each provider's cast,
 * or ClassCastException is thrown.
 */
package ru.pelraro.fragments.adapter.threadlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.fragments.adapter.threadlist.ItemHolder;
import ru.pelraro.fragments.adapter.threadlist.ListConfig;
import ru.pelraro.fragments.adapter.threadlist.SnippetContentHolder;
import ru.pelraro.fragments.adapter.threadlist.SnippetsHolder;
import ru.pelraro.fragments.adapter.threadlist.AvatarsSnippetHolder;
import ru.pelraro.fragments.adapter.BannerSource;
import ru.pelraro.fragments.adapter.threadlist.holder.BaseViewHolder;
import ru.pelraro.fragments.adapter.threadlist.holder.ThreadViewHolder;
import ru.pelraro.fragments.adapter.threadlist.provider.AbstractAvatarItem;
import ru.pelraro.fragments.adapter.threadlist.provider.AbstractSnippetsAvatarItem;
import ru.pelraro.fragments.adapter.threadlist.provider.ItemProvider;
import ru.pelraro.fragments.adapter.threadlist.provider.AbstractThreadItem;
import ru.pelraro.fragments.adapter.threadlist.provider.AbstractSnippetItem;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MailThreadRepresentation;

public class ThreadViewFactory implements ItemViewFactory {
	private final Context context;
	private final BannerSource<ItemHolder> avatarLoader;
	private final BannerSource<ItemHolder> snippetLoader;
	private final View.OnClickListener clickListener;
	private final View.OnLongClickListener longClickListener;
	private final ListConfig settings;

	/**
	 * Unlike the message factory, this one keeps no data manager or folder lookup; rows only add a
	 * message counter on top of the base binding.
	 */
	public ThreadViewFactory(Context context, ListConfig settings,
                             View.OnClickListener clickListener,
                             View.OnLongClickListener longClickListener, BannerSource<ItemHolder> avatarLoader,
                             BannerSource<ItemHolder> snippetLoader) {
		this.context = context;
		this.settings = settings;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
		this.avatarLoader = avatarLoader;
		this.snippetLoader = snippetLoader;
	}

	@Override
	public ItemProvider createAvatarsItemProvider() {
		// bindFirst, bindSecondItem and bindSecondRaw all route to bindThread, which runs the base
		// bindFirst; other hooks keep their base behaviour.
		return new AbstractAvatarItem(context, settings, clickListener, longClickListener, avatarLoader, snippetLoader) {

			@Override
			public void bindFirst(View v, SnippetContentHolder d, MailItem item, int position) {
				bindThread(v, d, (MailThreadRepresentation) item, position);
			}

			@Override
			public void bindSecondItem(View v, ItemHolder d, MailItem item, int position) {
				bindThread(v, (SnippetContentHolder) d, (MailThreadRepresentation) item, position);
			}

			@Override
			public void bindSecondRaw(View v, Object d, Object item, int position) {
				bindThread(v, (SnippetContentHolder) d, (MailThreadRepresentation) item, position);
			}

			public void bindThread(View v, SnippetContentHolder<ThreadViewHolder,
									MailThreadRepresentation> d, MailThreadRepresentation item, int position) {
				// The explicit super call avoids re-entering the bindFirst override above. The
				// counter is set after it, so the count is the last value written.
				super.bindFirst(v, d, item, position);
				bindMessagesCount(d, item);
			}

			@Override
			public int getLayoutId() {
				return R.layout.thread_list_item_avatars;
			}
		};
	}

	@Override
	public ItemProvider createDefaultItemProvider() {
		// Only the second-position hooks are overridden. They route to bindThread, which runs the
		// base bindSecondItem and then sets the counter.
		return new AbstractThreadItem(context, settings, clickListener, longClickListener, avatarLoader, snippetLoader) {

			@Override
			public void bindSecondItem(View v, ItemHolder d, MailItem item, int position) {
				bindThread(v, d, (MailThreadRepresentation) item, position);
			}

			@Override
			public void bindSecondRaw(View v, Object d, Object item, int position) {
				bindThread(v, (ItemHolder) d, (MailThreadRepresentation) item, position);
			}

			public void bindThread(View v, ItemHolder<ThreadViewHolder,
					MailThreadRepresentation> d, MailThreadRepresentation item, int position) {
				super.bindSecondItem(v, d, item, position);
				bindMessagesCount(d, item);
			}

			@Override
			public int getLayoutId() {
				return R.layout.thread_list_item;
			}
		};
	}

	@Override
	public ItemProvider createSnippetsAvatarsItemProvider() {
		// bindFirst, bindFirstSnippets, bindSecondItem and bindSecondRaw route to bindThread
		// through the base bindFirstSnippets; holders are downcast to SnippetsHolder.
		return new AbstractSnippetsAvatarItem(context, settings, clickListener, longClickListener, avatarLoader, snippetLoader) {
			@Override
			public void bindFirst(View v, SnippetContentHolder d, MailItem item, int position) {
				bindThread(v, (SnippetsHolder) d, (MailThreadRepresentation) item, position);
			}

			@Override
			public void bindFirstSnippets(View v, SnippetsHolder d, MailItem item, int position) {
				bindThread(v, d, (MailThreadRepresentation) item, position);
			}

			@Override
			public void bindSecondItem(View v, ItemHolder d, MailItem item, int position) {
				bindThread(v, (SnippetsHolder) d, (MailThreadRepresentation) item, position);
			}

			@Override
			public void bindSecondRaw(View v, Object d, Object item, int position) {
				bindThread(v, (SnippetsHolder) d, (MailThreadRepresentation) item, position);
			}

			public void bindThread(View v, SnippetsHolder<ThreadViewHolder,
					MailThreadRepresentation> d, MailThreadRepresentation item, int position) {
				super.bindFirstSnippets(v, d, item, position);
				bindMessagesCount(d, item);
			}

			@Override
			public int getLayoutId() {
				return R.layout.thread_list_item_snippets_avatars;
			}
		};
	}

	@Override
	public ItemProvider createSnippetsItemProvider() {
		// bindFirstAvatars, bindSecondItem and bindSecondRaw route to bindThread through the base
		// bindFirstAvatars; holders are downcast to AvatarsSnippetHolder.
		return new AbstractSnippetItem(context, settings, clickListener, longClickListener, avatarLoader, snippetLoader) {
			@Override
			public void bindFirstAvatars(View v, AvatarsSnippetHolder d, MailItem item, int position) {
				bindThread(v, d, (MailThreadRepresentation) item, position);
			}

			@Override
			public void bindSecondItem(View v, ItemHolder d, MailItem item, int position) {
				bindThread(v, (AvatarsSnippetHolder) d, (MailThreadRepresentation) item, position);
			}

			@Override
			public void bindSecondRaw(View v, Object d, Object item, int position) {
				bindThread(v, (AvatarsSnippetHolder) d, (MailThreadRepresentation) item, position);
			}

			public void bindThread(View v, AvatarsSnippetHolder<ThreadViewHolder,
					MailThreadRepresentation> d, MailThreadRepresentation item, int position) {
				super.bindFirstAvatars(v, d, item, position);
				bindMessagesCount(d, item);
			}

			@Override
			public int getLayoutId() {
				return R.layout.thread_list_item_snippets;
			}
		};
	}

	@Override
	public BaseViewHolder createViewHolder(ViewGroup parent) {
		// bindMessagesCount reads the counter from holder.viewHolder as a ThreadViewHolder, so
		// rows from these providers rely on this holder type.
		return new ThreadViewHolder(parent);
	}

	// Hidden counters keep a minimum width so the row layout does not shift.
	private void bindMessagesCount(ItemHolder<ThreadViewHolder, MailThreadRepresentation> holder,
								   MailThreadRepresentation item) {
		final int count = item.getMailThread().getActualMessagesCount();
		// Examples: counts 0 and 1 hide the counter, 2 shows "2", 999 shows "999", and 1000 shows
		// "999+".
		if (count > 1) {
			// The minimum width is reset to zero so a counter that was hidden earlier is sized by
			// its text alone once visible.
			holder.viewHolder.counter.setMinWidth(0);
			holder.viewHolder.counter.setVisibility(View.VISIBLE);
			holder.viewHolder.counter.setText(count <= 999 ? String.valueOf(count) : "999" + "+");
		} else {
			holder.viewHolder.counter.setMinWidth(
					context.getResources().getDimensionPixelSize(R.dimen.thread_counter_invisible_min_width));
			// INVISIBLE, unlike GONE, keeps the counter's space in the layout, which together with
			// the minimum width above holds the row's width steady.
			holder.viewHolder.counter.setVisibility(View.INVISIBLE);
		}
	}
}
