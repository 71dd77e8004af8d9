package ru.pelraro.fragments.mailbox;

import ru.pelraro.mailbox.content.AccessibilityErrorDelegateFactory;

public interface AccessorFactory extends AccessibilityErrorDelegateFactory {

    /**
     * Следует реализовать в фабрике доступора, который одновременно является реализацией фабрики ошибок
     */
    EventAccessor getAccessor();
}
