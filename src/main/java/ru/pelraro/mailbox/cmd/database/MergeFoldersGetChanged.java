package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;

/**
 * Merges the folders like {@link MergeFolders} and answers with the folders that are new or whose counters
 * changed.
 */
public class MergeFoldersGetChanged extends MergeFolders {

    public MergeFoldersGetChanged(Context context, Params<MailBoxFolder> params) {
        super(context, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> request(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        // Only new folders and folders whose counters changed are answered; renamed folders with
        // unchanged counters are not.
        List<MailBoxFolder> changed = merge(dao);
        return new AsyncDbHandler.CommonResponse<>(changed, changed.size(), null);
    }
}
