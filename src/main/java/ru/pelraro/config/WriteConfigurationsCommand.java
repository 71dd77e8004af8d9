/*
 * Command group that writes each configuration's data to its type's file in the app's files
 * directory. After every write it sets true as the result if every type has been saved, and false
 * otherwise. The result therefore stays false until the last pending type succeeds, and remains
 * false if any write fails.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.config.dto.ConfigurationData;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.FileCommand;
import ru.pelraro.mailbox.cmd.FileWriteCommand;

public class WriteConfigurationsCommand extends CommandGroup {

    /**
     * Holds one path per type. A duplicate type in the list overwrites its map entry but still
     * adds a second write to the same path.
     */
    private final Map<ConfigurationType, String> typeToPath = new HashMap<>();
    private final Set<ConfigurationType> savedTypes = new HashSet<>();

    public WriteConfigurationsCommand(Context context, List<Pair<ConfigurationType, ConfigurationData>> configurations) {
        for (Pair<ConfigurationType, ConfigurationData> typePair : configurations) {
            String path = getFilePath(context, typePair.first);
            typeToPath.put(typePair.first, path);
            addCommand(new FileWriteCommand(typePair.second, path));
        }
    }

    public String getFilePath(Context context, ConfigurationType type) {
        return context.getFilesDir().getAbsolutePath() + File.separator + type.getFileName();
    }

    @Nullable
    private ConfigurationType findTypeByPath(String path) {
        for (Map.Entry<ConfigurationType, String> entry : typeToPath.entrySet()) {
            if (entry.getValue().equals(path)) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        R result = super.onExecuteCommand(command, context);
        if (command instanceof FileWriteCommand && result != null) {
            String path = ((FileCommand.FileCommandParams) ((FileWriteCommand) command).getParams()).getPath();
            ConfigurationType type = findTypeByPath(path);
            // The type comes from a reverse lookup of the written path; only a true result marks
            // it as saved.
            if ((Boolean) result) {
                savedTypes.add(type);
            }
            setResult(allWritten());
        }
        return result;
    }

    private boolean allWritten() {
        // With an empty list there are no writes, so this is never reached and setResult is never
        // called.
        return savedTypes.containsAll(typeToPath.keySet());
    }
}
