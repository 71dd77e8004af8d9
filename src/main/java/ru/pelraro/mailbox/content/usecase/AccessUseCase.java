package ru.pelraro.mailbox.content.usecase;

import ru.pelraro.mailbox.content.AccessibilityAction;
import ru.pelraro.mailbox.content.UseCaseAccessor;

/**
 * A use case whose work runs through the access checks of the screen it serves.
 */
public abstract class AccessUseCase {

    private final UseCaseAccessor mUseCaseAccessor;

    protected AccessUseCase(UseCaseAccessor useCaseAccessor) {
        mUseCaseAccessor = useCaseAccessor;
    }

    /**
     * Subclasses reach their work only through the accessor given at construction.
     */
    protected void access(AccessibilityAction action) {
        mUseCaseAccessor.access(action);
    }
}
