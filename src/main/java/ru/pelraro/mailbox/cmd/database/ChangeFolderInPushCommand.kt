/*
 * Retargets stored new-mail push records when a message moves, setting folder_id to the move's
 * destination on every NewMailPush row whose message_id matches.
 */
package ru.pelraro.mailbox.cmd.database

import android.content.Context

import com.j256.ormlite.dao.Dao

import ru.pelraro.mailbox.content.AsyncDbHandler
import ru.pelraro.util.push.MovePush
import ru.pelraro.util.push.NewMailPush

class ChangeFolderInPushCommand(context: Context, params: MovePush) :
        DatabaseCommand<MovePush, NewMailPush, Int>(context, NewMailPush::class.java, params) {

    override fun request(dao: Dao<NewMailPush, Int>): AsyncDbHandler.CommonResponse<NewMailPush, Int> {
        val builder = dao.updateBuilder()
        builder.where().eq("message_id", params.msgId)
        builder.updateColumnValue("folder_id", params.folderTo)
        // ORMLite's update() returns the number of rows changed, so a move for a message with no
        // stored push yields zero.
        return AsyncDbHandler.CommonResponse<NewMailPush, Int>(builder.update())
    }
}
