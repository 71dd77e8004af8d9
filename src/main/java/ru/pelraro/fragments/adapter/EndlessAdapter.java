/*
 * Wraps another adapter and appends one footer row while appending is on, showing either a loading
 * progress or a retry prompt. The footer takes view type 0 and the position right after the inner
 * items; inner view types are shifted up by one when reported and down by one when holders are
 * created. Turning appending on or off, or switching retry mode, triggers a full data-set change,
 * and a KeepOnAppendingListener hears each change of the appending flag.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.my.mail.R;

import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.I, logTag = "EndlessAdapter")
public class EndlessAdapter<T extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder>> extends WrapperAdapter<RecyclerView.ViewHolder> {

    private static final Log LOG = Log.getLog(EndlessAdapter.class);

    /**
     * Starts true, so a new adapter shows the footer until appending is switched off.
     */
    private AtomicBoolean keepOnAppending = new AtomicBoolean(true);
    private final Context context;
    @Nullable
    private KeepOnAppendingListener appendingListener;
    private View.OnClickListener retryClickListener;
    private boolean retryEnabled;


    public EndlessAdapter(Context context, AdapterWrapper<?> wrapper, T adapter) {
        super(wrapper);
        this.context = context;
        // Stable ids follow the inner adapter's setting; the footer gets its own fixed id in
        // getItemId.
        setHasStableIds(adapter.hasStableIds());
    }

    public void setKeepOnAppending(boolean keepOnAppending) {
        LOG.d("setKeepOnAppending " + keepOnAppending + " Thread " + Thread.currentThread().getName());
        // compareAndSet from the opposite value succeeds only when the flag actually flips, so
        // setting the current value again notifies nobody and does not refresh the list.
        boolean oldValue = !keepOnAppending;
        if (this.keepOnAppending.compareAndSet(oldValue, keepOnAppending)) {
            if (appendingListener != null) {
                appendingListener.onKeepOnAppendingChanged(keepOnAppending);
            }
            notifyDataSetChanged();
        }
    }

    protected boolean isKeepOnAppending() {
        return keepOnAppending.get();
    }

    protected View createLoadingView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.endless_footer, parent, false);
    }

    /**
     * The footer offers a retry instead of the loading progress while retry is enabled.
     */
    public void setRetryEnabled(boolean retryEnabled) {
        // Only a real change refreshes the list, which rebinds the footer in its new mode.
        if (this.retryEnabled != retryEnabled) {
            this.retryEnabled = retryEnabled;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Example: 20 inner rows with appending on give 21, with the footer at position 20.
        return super.getItemCount() + (isKeepOnAppending() ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        final long result;
        if (position == super.getItemCount()) {
            // Long.MIN_VALUE marks the footer; it stays distinct only while no inner item uses the
            // same id.
            result = Long.MIN_VALUE;
        } else {
            result = super.getItemId(position);
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getInnerAdapter().getItemCount()) {
            return 0;
        } else {
            // Inner type 0 becomes 1, which keeps 0 free for the footer.
            return 0 + super.getItemViewType(position) + 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Other types go to the inner adapter shifted back down by one.
        if (viewType == 0 && isKeepOnAppending()) {
            return new FooterViewHolder(createLoadingView(parent));
        } else {
            return super.onCreateViewHolder(parent, viewType - 1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A type-0 holder is handled as the footer only while appending is on; once it is off, the
        // holder goes to the wrapped adapter.
        if (holder.getItemViewType() != 0 || !isKeepOnAppending()) {
            super.onBindViewHolder(holder, position);
        } else {
            bindFooter((FooterViewHolder) holder);
        }
    }

    private void bindFooter(FooterViewHolder footer) {
        // Retry mode shows title, image and retry button and hides the progress; otherwise only
        // the progress shows. The click listener is set again on every bind, so a new one from
        // setRetryClickListener applies at the next bind.
        footer.getTitleView().setVisibility(retryEnabled ? View.VISIBLE : View.GONE);
        footer.getImageView().setVisibility(retryEnabled ? View.VISIBLE : View.GONE);
        footer.getRetryButton().setVisibility(retryEnabled ? View.VISIBLE : View.GONE);
        footer.getRetryButton().setOnClickListener(retryClickListener);
        footer.getProgressView().setVisibility(retryEnabled ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // While appending is on, the footer's attach and detach events are kept from the wrapped
        // adapter.
        if (holder.getItemViewType() != 0 || !isKeepOnAppending()) {
            super.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() != 0 || !isKeepOnAppending()) {
            super.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Footer holders never reach the wrapped adapter's recycle hook, whatever the appending
        // state.
        if (holder.getItemViewType() != 0) {
            super.onViewRecycled(holder);
        }
    }

    public void setAppendingListener(KeepOnAppendingListener appendingListener) {
        this.appendingListener = appendingListener;
    }

    @Nullable
    public KeepOnAppendingListener getAppendingListener() {
        return appendingListener;
    }

    public void setRetryClickListener(View.OnClickListener retryClickListener) {
        this.retryClickListener = retryClickListener;
    }

    public View.OnClickListener getRetryClickListener() {
        return retryClickListener;
    }

    public T getInnerAdapter() {
        // The cast is unchecked, so a wrapped adapter of another type shows up only where the
        // caller uses the result as T.
        return (T) getWrappedAdapter();
    }

    protected Context getContext() {
        return context;
    }

    public interface KeepOnAppendingListener {
        void onKeepOnAppendingChanged(boolean isKeepOnAppending);
    }

    /**
     * Looks up the four footer views once; the endless_footer layout must contain all four ids for
     * bindFooter to work.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final View imageView;
        private final Button retryButton;
        private final View progressView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.center_title);
            imageView = itemView.findViewById(R.id.pull_to_refresh_image);
            retryButton = (Button) itemView.findViewById(R.id.repeat);
            progressView = itemView.findViewById(R.id.pull_to_refresh_progress);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public View getImageView() {
            return imageView;
        }

        public Button getRetryButton() {
            return retryButton;
        }

        public View getProgressView() {
            return progressView;
        }
    }
}
