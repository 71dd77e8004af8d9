/*
 * Runs one DISTINCT query on the from column for the account's messages in the given folder whose
 * ids are in the list, then adds the given e-mail strings. A LinkedHashSet keeps first-seen order
 * and drops repeats, so senders from the query come before the extra addresses.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Collects the distinct senders of some stored messages of a folder, together with the given addresses; the
 * response's object is the collection of sender lines.
 */
public class GetUniqueSendersByIdsDbCmd extends DatabaseCommand<GetUniqueSendersByIdsDbCmd.Params, MailMessage, Integer> {

    public GetUniqueSendersByIdsDbCmd(Context context, Params params) {
        super(context, MailMessage.class, params);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
        // Insertion order is kept and duplicates are dropped; for example, queried senders A and B
        // plus emails B and C give A, B, C.
        Set<String> senders = new LinkedHashSet<>();
        // With an empty id list the query is skipped, so the result holds only the given
        // addresses.
        if (!getParams().mIds.isEmpty()) {
            List<SelectArg> ids = new ArrayList<>();
            for (String id : getParams().mIds) {
                ids.add(new SelectArg(id));
            }
            QueryBuilder<MailMessage, Integer> query = dao.queryBuilder();
            // Only from_full is selected, so the returned message objects carry just that field
            // and are used only to read getFrom.
            query.distinct().selectColumns("from_full").where()
                    .eq(MailMessage.COL_NAME_ACCOUNT, new SelectArg(getParams().mLogin))
                    .and().eq(MailMessage.COL_NAME_FOLDER, new SelectArg(getParams().mFolderId))
                    .and().in(MailMessage.COL_NAME_ID, ids.toArray());
            for (MailMessage message : query.query()) {
                senders.add(message.getFrom());
            }
        }
        // The given addresses are added after the queried senders, and one equal to a sender
        // already present is not added again.
        senders.addAll(getParams().mEmails);
        return new AsyncDbHandler.CommonResponse(senders);
    }

    public static class Params {
        private final String mLogin;
        private final long mFolderId;
        private final List<String> mIds;
        private final List<String> mEmails;

        public Params(String login, long folderId, List<String> ids, List<String> emails) {
            mLogin = login;
            mFolderId = folderId;
            mIds = ids;
            mEmails = emails;
        }
    }
}
