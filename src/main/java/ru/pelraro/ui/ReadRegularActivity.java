/*
 * Opens a message from a regular folder by building a pager fragment over the folder of the given
 * header. The lifecycle overrides record start-up timing before delegating.
 */
package ru.pelraro.ui;

import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;

import ru.pelraro.fragments.mailbox.ReadFolderPagerFragment;
import ru.pelraro.fragments.mailbox.ReadPagerFragment;
import ru.pelraro.mailbox.content.header.HeaderInfo;

public class ReadRegularActivity extends ReadActivity {

    @Override
    protected ReadPagerFragment createFragment(HeaderInfo headerInfo) {
        // The pager is scoped to the header's folder id, so swiping moves through that folder.
        return ReadFolderPagerFragment.newInstance(headerInfo.getFolderId());
    }

    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.ui.ReadRegularActivity");
        super.onCreate(savedInstanceState);
    }

    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.ui.ReadRegularActivity");
        super.onResume();
    }

    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.ui.ReadRegularActivity");
        super.onStart();
    }
}
