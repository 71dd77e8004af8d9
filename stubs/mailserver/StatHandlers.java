// Part of the stand-in mail server (see StubMailServer): the statistics requests, which it only acknowledges
// (every request is kept in the server's request list).
package mailserver;

final class StatHandlers {

    private StatHandlers() {
    }

    static void install(StubMailServer server) {
        server.handle("api/v1/stat/appstart", new StubMailServer.Handler() {
            @Override
            public StubMailServer.Reply handle(StubMailServer.Request request) {
                return new StubMailServer.Reply(200, "{\"status\":200,\"body\":{}}");
            }
        });
    }
}
