package ru.pelraro.fragments.mailbox;

import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.Recoverable;

/**
 * An access event of a presenter: it runs through the presenter's accessor, whose delegate resolves its access
 * errors, and leaves the accessor once its result is delivered.
 */
public abstract class PresenterAccessEvent<P extends AccessorFactory, C> extends BaseAccessEvent<P, C> {

    private static final long serialVersionUID = 1L;

    protected PresenterAccessEvent(P presenter) {
        super(presenter, new Recoverable.True());
    }

    @Override
    public void handle(DataManager.Call<C> call) {
        super.handle(call);
        // The event leaves the accessor only once it is logically complete. A partial result keeps
        // it attached for the rest.
        if (getOwner() != null && isLogicallyComplete()) {
            onEventComplete();
        }
    }

    @Override
    public void onEventComplete() {
        P owner = getOwner();
        // An owner that is already gone has no accessor to leave.
        if (owner != null) {
            owner.getAccessor().removeDetachable(this);
        }
    }
}
