package ru.pelraro.mailbox.content.usecase;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.ObservableContent;
import ru.pelraro.mailbox.content.UseCaseAccessor;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Paged search over messages that keeps an extra offset, reset when a request completes or a new
 * search starts.
 */
public class SearchMessagesUseCase extends LoadConcreteListUseCase<MailMessage, MailboxSearch> {

    private int mOfflineOffset;

    public SearchMessagesUseCase(CommonDataManager commonDataManager,
                                 ObservableContent observableContent,
                                 UseCaseAccessor useCaseAccessor,
                                 int pageSize,
                                 MailboxSearch data,
                                 boolean workMode) {
        super(observableContent, useCaseAccessor, commonDataManager, commonDataManager.getSearchLoader(), pageSize, data, workMode);
    }

    @Override
    protected void loadMoreInternal(AccessCallBackHolder accessCallBackHolder, int offset, int limit) throws AccessibilityException {
        // the stored offline offset must never exceed the requested offset
        if (mOfflineOffset > offset) {
            mOfflineOffset = offset;
        }
        // Example: stored offset 20, requested offset 30, limit 10 asks the loader for offset 20
        // with limit 20, so the range starts earlier and covers the pages since the last completed
        // request.
        int start = mOfflineOffset > 0 ? mOfflineOffset : offset;
        super.loadMoreInternal(accessCallBackHolder, start, offset - start + limit);
        // Remembers this offset until onRequestCompleted resets it to zero.
        mOfflineOffset = offset;
    }

    @Override
    public void onRequestCompleted() {
        mOfflineOffset = 0;
    }

    @Override
    public void load() {
        // A fresh search starts from the first page with no carried-over offset.
        setOffset(0);
        mOfflineOffset = 0;
        super.load();
    }
}
