/*
 * Installs a process-wide default CookieManager with the ACCEPT_NONE policy, so java.net handling
 * that uses the default handler stores no cookies.
 */
package ru.pelraro;

import java.net.CookieManager;
import java.net.CookiePolicy;

public class CookiePolicySetup implements MailApplication.Initializer {

    @Override
    public void init(MailApplication app) {
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_NONE);
        CookieManager.setDefault(cookieManager);
    }
}
