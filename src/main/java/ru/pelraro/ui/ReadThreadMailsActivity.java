package ru.pelraro.ui;

import ru.pelraro.fragments.mailbox.ReadPagerFragment;
import ru.pelraro.fragments.mailbox.ReadThreadPagerFragment;
import ru.pelraro.mailbox.content.header.HeaderInfo;

/**
 * Reader of a mail of a thread: paging runs through the thread's mails.
 */
public class ReadThreadMailsActivity extends ReadActivity {

    @Override
    protected ReadPagerFragment createFragment(HeaderInfo headerInfo) {
        // Pages run through the mails that share the opened mail's thread id.
        return ReadThreadPagerFragment.newInstance(headerInfo.getThreadId());
    }
}
