package ru.pelraro.fragments.mailbox;

/**
 * Для того чтобы получить доступ к View необходимо использовать метод {@link ComponentHost#getComponentView()}.
 */
public interface ComponentHost<V extends ComponentHost.ComponentView, DataSourceProvider extends EventAccessor> {

    /**
     * Views of the component are reached only through this method.
     */
    V getComponentView();

    DataSourceProvider getDataSourceProvider();

    interface ComponentView {

    }
}
