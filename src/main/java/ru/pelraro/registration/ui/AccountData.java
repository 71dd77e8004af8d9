package ru.pelraro.registration.ui;

/**
 * What the user gave in the sign-up form: the address, the sign-up's id, the captcha code and the cookie it runs under.
 */
public class AccountData {
    private final String email;
    private final String id;
    private final String code;
    private final String cookie;

    /**
     * Values are stored as given, nulls included; nothing changes after construction.
     */
    public AccountData(String email, String id, String code, String cookie) {
        this.email = email;
        this.id = id;
        this.code = code;
        this.cookie = cookie;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getCookie() {
        return cookie;
    }
}
