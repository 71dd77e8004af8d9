/*
 * Tests how network commands turn @Param-annotated fields into request parts and read the server's
 * answer. MoveParams declares a default parameter, a header, POST fields, a collection and an
 * optional value built by a getter. Move sends them to cgi-bin/movemsg and returns the response
 * string. The stub server records every request so the test can inspect the last movemsg call.
 * Unknown targets a path the server does not serve, to show that error statuses end as
 * CommandStatus.ERROR.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import mailserver.MailStore;
import mailserver.StubMailServer;
import ru.pelraro.StubMailbox;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkCommandTest {

    private StubMailbox stub;
    private StubMailServer server;
    private MailStore.Account account;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The stub mailbox is built with its second argument false.
        stub = new StubMailbox(context, false);
        server = stub.server;
        account = stub.account;
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void paramsGoByTheirMethodAndTheAnswerIsRead() throws Exception {
        MailStore.Message first = account.addMessage(0, null, "bob@example.org", "Lunch", "at noon");
        MailStore.Message second = account.addMessage(0, null, "ann@example.org", "Report", "numbers");

        // Both ids go in one request and both messages move to folder 500002 on the server.
        CommandStatus<?> moved = run(new Move(context, new MoveParams(500002, first.id, second.id)));
        assertTrue(moved instanceof CommandStatus.OK);
        assertEquals(500002, first.folder);
        assertEquals(500002, second.folder);
        StubMailServer.Request request = null;
        // The loop keeps the last request whose path matches. If none matches, request stays null
        // and the next line throws, failing the test.
        for (StubMailServer.Request sent : server.getRequests()) {
            request = "cgi-bin/movemsg".equals(sent.path) ? sent : request;
        }
        assertEquals("POST", request.method);
        assertEquals("text/x", request.header("X-Test"));
        // getRemove returns null for any folder but -1, and the optional field is then left out
        // entirely.
        assertNull(request.param("remove"));
        // sig, mp and ver are not declared in MoveParams, so the command adds them itself.
        assertTrue(request.param("sig") != null && "android".equals(request.param("mp")));
        assertEquals("1.0", request.param("ver"));

        // Folder -1 makes getRemove return "1", which makes the server delete the message instead
        // of moving it.
        CommandStatus<?> removed = run(new Move(context, new MoveParams(-1, first.id)));
        assertTrue(removed instanceof CommandStatus.OK);
        assertNull(account.message(first.id));
    }

    @Test
    public void errorStatusesEndInError() throws Exception {
        // The move to folder 42 and the request to an unserved path must both end as
        // CommandStatus.ERROR.
        assertTrue(run(new Move(context, new MoveParams(42, "1"))) instanceof CommandStatus.ERROR);
        assertTrue(run(new Unknown(context)) instanceof CommandStatus.ERROR);
    }

    private CommandStatus<?> run(NetworkCommand<?, ?> command) throws Exception {
        return command.execute(ArbiterFactory.getInstance(context)).get(10, TimeUnit.SECONDS);
    }

    static class MoveParams {
        @Param(name = "email")
        private static final String EMAIL = "user@example.org";
        /**
         * A static constant sent as a request header rather than a parameter.
         */
        @Param(method = HttpMethod.HEADER_SET, name = "X-Test")
        private static final String HEADER = "text/x";
        @Param(name = "folder")
        private final long folder;
        /**
         * COLLECTION sends every array element under the same "id" name.
         */
        @Param(method = HttpMethod.POST, name = "id", type = Param.Type.COLLECTION)
        private final String[] ids;
        /**
         * The value comes from getRemove instead of the field, and optional allows it to be
         * omitted when null.
         */
        @Param(method = HttpMethod.POST, name = "remove", getter = "getRemove", optional = true)
        private static final String REMOVE = "1";

        MoveParams(long folder, String... ids) {
            this.folder = folder;
            this.ids = ids;
        }

        String getRemove() {
            return folder == -1 ? REMOVE : null;
        }
    }

    @UrlPath(path = {"cgi-bin", "movemsg"})
    static class Move extends ServerCommandBase<MoveParams, String> {
        Move(Context context, MoveParams params) {
            super(context, params);
        }

        @Override
        protected String onPostExecuteRequest(Response response) {
            return response.getResponseString();
        }
    }

    @UrlPath(path = {"api", "v1", "nothing"})
    static class Unknown extends NetworkCommand<Void, JSONObject> {
        Unknown(Context context) {
            // The command carries no params object at all.
            super(context, null, null);
        }

        @Override
        protected JSONObject onPostExecuteRequest(Response response) {
            return null;
        }
    }
}
