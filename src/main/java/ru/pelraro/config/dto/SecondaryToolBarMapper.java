/*
 * Points the base toolbar mapper at the source's secondary toolbar, so map builds that toolbar's
 * configuration from its operation list and main operation.
 */
package ru.pelraro.config.dto;

import java.util.List;

import ru.pelraro.mailapp.StickerCatalog;

public class SecondaryToolBarMapper extends MassOperationToolBarMapper{
    @Override
    List<String> getOperations(final StickerCatalog.ConfigSource.ToolbarSource.MassOperationSource source) {
        return source.getSecondaryToolbar().getOperations();
    }

    @Override
    String getMainOperation(final StickerCatalog.ConfigSource.ToolbarSource.MassOperationSource source) {
        return source.getSecondaryToolbar().getMainOperation();
    }
}
