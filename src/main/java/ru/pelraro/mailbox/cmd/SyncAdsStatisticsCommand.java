/*
 * Runs up to three steps in order. First it stores the new events with the flag false, and that
 * result's list is taken as the events to send. Next it sends that list to the ad server. If the
 * send succeeds, it stores the same list again with the flag true. mSent is shared between the
 * steps and is set once, from the first store.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.mailbox.cmd.database.StoreAdsStatistics;
import ru.pelraro.mailbox.cmd.server.CommandStatusUtils;
import ru.pelraro.mailbox.cmd.server.SendAdsStatisticsCommand;
import ru.pelraro.mailbox.content.AdsStatistic;
import ru.pelraro.mailbox.content.AsyncDbHandler;

/**
 * Stores new advertising events, sends every waiting one to the ad server and forgets those the server took.
 */
public class SyncAdsStatisticsCommand extends CommandGroup {

    private final Context mContext;
    private List<AdsStatistic> mSent;

    public SyncAdsStatisticsCommand(Context context, List<AdsStatistic> statistics) {
        mContext = context;
        addCommand(new StoreAdsStatistics(context, statistics, false));
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        R result = super.onExecuteCommand(command, context);
        // The mSent == null check lets only the first store start a send. The later store is also
        // a StoreAdsStatistics, and without the check it would start another send.
        if (command instanceof StoreAdsStatistics && mSent == null && result instanceof AsyncDbHandler.CommonResponse) {
            mSent = ((AsyncDbHandler.CommonResponse<AdsStatistic, Integer>) result).getList();
            // A null or empty list adds no send, and the group ends after the store.
            if (mSent != null && !mSent.isEmpty()) {
                addCommand(new SendAdsStatisticsCommand(mContext, mSent));
            }
        } else if (command instanceof SendAdsStatisticsCommand && CommandStatusUtils.statusOK(result)) {
            // The same list that was sent is passed back, only after an OK status. A failed send
            // leaves the events stored with no second step.
            addCommand(new StoreAdsStatistics(mContext, mSent, true));
        }
        return result;
    }
}
