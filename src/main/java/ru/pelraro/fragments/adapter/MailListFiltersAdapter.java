/*
 * Spinner adapter for the mail list filters. It builds the list once from Filter.values() in enum
 * order, leaving out WITH_ATTACHMENTS when the mailbox does not support attachment search. It
 * delegates row views to each Filter together with the current folder, tracks the selected index,
 * and refreshes and logs an analytics event when that index changes. getMaxDropDownWidth measures
 * each filter's drop-down view, selected and not, so the popup can fit the widest.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.fragments.mailbox.Filter;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.utils.Locator;

public class MailListFiltersAdapter extends BaseAdapter implements SpinnerAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	private MailBoxFolder folder;
	private final ArrayList<Filter> filters;
    /**
     * Starts at 0, so the first filter is current; getCurrentFilter indexes the list with it
     * directly, so it must stay within the list's size.
     */
    private int selectedIndex = 0;

	public MailListFiltersAdapter(Context context, MailBoxFolder folder) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.folder = folder;
		filters = loadFilters(context);
	}

	/**
	 * Resolves CommonDataManager through Locator once, so the filter list does not follow later
	 * feature changes.
	 */
	private ArrayList<Filter> loadFilters(Context context) {
		CommonDataManager dataManager = Locator.from(context)
				.locate(CommonDataManager.class);
		boolean isSearchByAttachmentsAvailable = dataManager.getMailboxContext()
				.isFeatureSupported(MailFeature.ATTACHMENTS_SEARCH);
		ArrayList<Filter> filters = new ArrayList<Filter>();
		for (Filter filter : Filter.values()) {
			if (filter == Filter.WITH_ATTACHMENTS && !isSearchByAttachmentsAvailable) {
				continue;
			}
			filters.add(filter);
		}
		return filters;
	}

	@Override
	public int getCount() {
		return filters.size();
	}

    @Override
    public Object getItem(int position) {
        return getFilter(position);
    }

	public Filter getFilter(int position) {
		return filters.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not passed on, so the Filter gets no view to reuse.
		return filters.get(position).getView(context, inflater, parent, folder);
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		Filter filter = getFilter(position);
		// The row is drawn as selected when it equals the filter at selectedIndex.
		boolean selected = filter.equals(getCurrentFilter());
		return filter.getDropDownView(inflater, selected, convertView, parent);
	}

    /**
     * Setting the index it already has does nothing, so no refresh or analytics event fires.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (this.selectedIndex != selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyFilterChanged();
        }
    }

    /**
     * Refreshes the views, then logs a MessageList_Action event naming the new filter, unless the
     * context is a DetachedContext.
     */
    @Analytics
    private void notifyFilterChanged() {
        notifyDataSetChanged();
        Context context = getContext();
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("Action", String.valueOf("SelectFilter"));
        parameters.put("Filter", String.valueOf(getCurrentFilter()));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("MessageList_Action", parameters);
        }
    }

    public Context getContext() {
        return context;
    }

    @Keep
    public Filter getCurrentFilter() {
        return filters.get(selectedIndex);
    }

	public MailBoxFolder getFolder() {
		return folder;
	}

	/**
	 * Refreshes the views because getView passes the folder to each filter.
	 */
	public void setFolder(MailBoxFolder folder) {
		this.folder = folder;
		notifyDataSetChanged();
	}
    
    public int getSelectedIndex() {
        return selectedIndex;
    }

	/**
	 * Keeps the largest of both measurements for every filter: unselected widths of 120 and 110
	 * with selected widths of 140 and 100 give 140.
	 */
	public int getMaxDropDownWidth() {
		int result = 0;
		for (Filter filter : filters) {
			int notSelectedWidth = measureFilterWidth(filter, false);
			int selectedWidht = measureFilterWidth(filter, true);
			result = Math.max(result, notSelectedWidth);
			result = Math.max(result, selectedWidht);
		}
		return result;
	}

	/**
	 * The view is inflated with no parent, so layout params are set before measuring; an
	 * UNSPECIFIED spec lets it report its natural width.
	 */
	public int measureFilterWidth(Filter filter, boolean isSelectedItem) {
		View view = filter.getDropDownView(inflater, isSelectedItem, null, null);
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.measure(spec, spec);
		return view.getMeasuredWidth();
	}
}
