// Stand-in for the entry class of the mail OAuth SDK (obfuscated name kept): b() is the SDK instance and
// c() the OAuth parameters it was set up with; only the client id is asked for. Sign-in itself is not offered.
package ru.pelraro.auth.sdk;

public final class a {

    private static final a INSTANCE = new a();

    private final Params params = new Params("pelraro-mail-sdk");

    private a() {
    }

    public static a b() {
        return INSTANCE;
    }

    public Params c() {
        return params;
    }

    public static final class Params {
        private final String clientId;

        Params(String clientId) {
            this.clientId = clientId;
        }

        public String getClientId() {
            return clientId;
        }
    }
}
