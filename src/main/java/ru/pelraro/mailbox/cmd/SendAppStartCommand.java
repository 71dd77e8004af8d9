/*
 * Sends the app start statistics request through the MailboxCommandBase parent, after reporting a
 * memory snapshot to analytics. When the send_app_start_stat preference is true, execution returns
 * NOT_EXECUTED and neither step runs. The snapshot measures total and available space of the data
 * directory and the sizes of the app and its caches, each in whole megabytes. Each size lookup
 * runs through SafeAsyncTask with 0 given as the default value.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.analytics.StorageUsageReader;
import ru.pelraro.mailbox.cmd.server.AppStartStatRequest;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.MailboxCommandBase;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.utils.StorageUtils;
import ru.pelraro.utils.safeutils.SafeAsyncTask;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SendAppStartCmd")
public class SendAppStartCommand extends MailboxCommandBase {

    private static final Log log = Log.getLog(SendAppStartCommand.class);

    public SendAppStartCommand(Context context, @Nullable MailboxContext mailboxContext) {
        super(context, mailboxContext, AppStartStatRequest.class);
        addCommand(new AppStartStatRequest(context, null));
    }

    @Override
    protected Object onExecute(CommandContext cmdContext) {
        // The preference defaults to false, so with no stored value the report and the request
        // both go ahead.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("send_app_start_stat", false)) {
            return new CommandStatus.NOT_EXECUTED();
        } else {
            log.d("Send app start request");
            reportMemoryState();
            return super.onExecute(cmdContext);
        }
    }

    @Analytics
    private void reportMemoryState() {
        boolean tooMuch = false;
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // Storage figures pass through a reader that caps them; if either was capped, tooMuch is
        // set and the whole event is dropped.
        StorageUsageReader usageReader = new StorageUsageReader("1000");
        params.put("totalstorage ", "" + usageReader.cap(getTotalStorage()));
        tooMuch = tooMuch || usageReader.isCapped();

        usageReader = new StorageUsageReader("100");
        params.put("availablestorage ", "" + usageReader.cap(getAvailableStorage()));
        tooMuch = tooMuch || usageReader.isCapped();

        // App, cache and total sizes are sent uncapped and do not affect tooMuch.
        params.put("appsize", "" + getAppSize());
        params.put("cashsize", "" + getCacheSize());
        params.put("totalsize", "" + getTotalSize());

        // Tracked only for a non-detached context and when neither storage figure was capped.
        if (! (context instanceof DetachedContext) && !tooMuch) {
            AnalyticsTracker.getInstance(context).trackEvent("Memory_State", params);
        }
    }

    private long getCacheSize() {
        return new SafeAsyncTask<Long, Context>(getContext()) {
            @Override
            protected Long compute(Context arg) {
                long result = computeFileSize(arg.getCacheDir(), 0);
                // The external cache counts only when external storage reports MEDIA_MOUNTED.
                if (isExternalStorageMounted()) {
                    result += computeFileSize(arg.getExternalCacheDir(), 0);
                }
                return bytesToMb(result);
            }
        }.withDefault(0L).get();
    }

    private long getAppSize() {
        return new SafeAsyncTask<Long, Context>(getContext()) {
            @Override
            protected Long compute(Context arg) {
                return computeAppSize(arg);
            }
        }.withDefault(0L).get();
    }

    private long computeAppSize(Context context) {
        PackageManager pm = context.getPackageManager();
        long result = 0L;
        try {
            // App size is the data directory tree plus the file at publicSourceDir; if a package
            // lookup fails, whatever was summed before the failure is kept.
            String dataDir = pm.getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir;
            result = computeFileSize(new File(dataDir), 0);
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            result += computeFileSize(new File(applicationInfo.publicSourceDir), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return bytesToMb(result);
    }
    private long getTotalSize() {
        // Walks both trees again, and each part is already floored to megabytes, so a 1.5 MB app
        // and a 1.5 MB cache give 1 + 1 = 2, not 3.
        return getCacheSize() + getAppSize();
    }

    private long computeFileSize(File file, int level) {
        long result = 0;
        // Recursion stops at depth 11: the start file is level 0, so entries eleven levels below
        // it add nothing. A null file, or a directory whose listFiles returns null, counts as 0.
        if (level >= 11 || file == null) {
            return result;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    result += computeFileSize(child, level + 1);
                }
            }
        } else {
            result += file.length();
        }
        return result;
    }

    private boolean isExternalStorageMounted() {
        return StorageUtils.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private interface StatFsMetric {
        long measure(StatFs stat);
    }

    private Long getTotalStorage(){
        return getStorageBytes(new StatFsMetric() {
            @Override
            public long measure(StatFs stat) {
                return stat.getBlockCount();
            }
        });
    }

    private Long getAvailableStorage(){
        return getStorageBytes(new StatFsMetric() {
            @Override
            public long measure(StatFs stat) {
                return stat.getAvailableBlocks();
            }
        });
    }

    private long getStorageBytes(final StatFsMetric metric) {
        return new SafeAsyncTask<Long, StatFsMetric>(metric) {
            @Override
            protected Long compute(StatFsMetric metric) {
                StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
                long bytes = metric.measure(stat);
                // Block count times block size in long arithmetic: 1,000,000 blocks of 4096 bytes
                // give 4,096,000,000 bytes, which bytesToMb turns into 3906.
                bytes = bytes * stat.getBlockSize();
                return bytesToMb(bytes);
            }
        }.withDefault(0L).get();
    }

    private static long bytesToMb(long bytes) {
        // Integer division truncates, so 1,572,864 bytes (1.5 MB) yields 1.
        return bytes / (1024 * 1024);
    }
}
