package ru.pelraro.mailbox.content;

/**
 * An accessor that hands each access to the accessor it wraps.
 */
public class SimpleAccessorWrapper extends SimpleAccessor {

    private final SimpleAccessor mAccessor;

    public SimpleAccessorWrapper(SimpleAccessor accessor) {
        // These null fields stay unused, because every access goes to the wrapped accessor.
        super(null, null);
        mAccessor = accessor;
    }

    @Override
    public void access(AccessibilityAction action, AccessCallBack callBack) {
        mAccessor.access(action, callBack);
    }
}
