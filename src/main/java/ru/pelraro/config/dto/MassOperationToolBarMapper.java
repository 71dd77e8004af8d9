/*
 * Turns a mass-operation toolbar source into a Configuration.MassOperationToolBarConfiguration.
 * Subclasses choose which toolbar is read by supplying its operation names and main operation, and
 * map converts each name through Configuration.MassOperation.from.
 */
package ru.pelraro.config.dto;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailapp.StickerCatalog;
import ru.pelraro.mailbox.content.Configuration;

public abstract class MassOperationToolBarMapper {
    public Configuration.MassOperationToolBarConfiguration map(final StickerCatalog.ConfigSource.ToolbarSource.MassOperationSource source) {
        List<Configuration.MassOperation> operations = new ArrayList<>();
        // Operations keep the order of the source list, and the main operation is converted on its
        // own rather than looked up in this list.
        for (String massOperation : getOperations(source)) {
            operations.add(Configuration.MassOperation.from(massOperation));
        }
        return new Configuration.MassOperationToolBarConfiguration(Configuration.MassOperation.from(getMainOperation(source)), operations);
    }

    abstract List<String> getOperations(final StickerCatalog.ConfigSource.ToolbarSource.MassOperationSource source);

    abstract String getMainOperation(final StickerCatalog.ConfigSource.ToolbarSource.MassOperationSource source);
}
