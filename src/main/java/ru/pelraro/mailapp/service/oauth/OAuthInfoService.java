/*
 * Bound service that answers the two IOAuthInfoService calls for other apps. Each call first
 * checks the calling app against the client key. It then reads device mail accounts through
 * MailAccountsHelper and stored profiles through CommonDataManager, and builds an OAuthInfo or an
 * account Bundle. Every call records an analytics event, whatever the outcome. accountHelper is
 * created in onCreate, which the framework runs before onBind hands out the binder.
 */
package ru.pelraro.mailapp.service.oauth;

import android.accounts.Account;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

import ru.pelraro.ConfigurationHolder;
import ru.pelraro.ProfileCommandFactory;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.auth.MailAccountsHelper;
import ru.pelraro.auth.util.CertificateChecker;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.EntranceCounter;
import ru.pelraro.util.bitmapfun.upgrade.AvatarUrlCreator;

public class OAuthInfoService extends Service
{

    /**
     * Anonymous stub whose methods use the outer service's accountHelper and application context.
     */
    private final IOAuthInfoService.OAuthInfoServiceStub binder = new IOAuthInfoService.OAuthInfoServiceStub()
    {
        @Override
        @Analytics
        public OAuthInfo getOAuthInfo(String token) throws RemoteException
        {
            OAuthInfo info;
            try
            {

                // Any exception in this block, including a failed certificate check, becomes
                // accessDenied.
                checkCertificate(token);
                CommonDataManager dataManager = CommonDataManager.from(getApplicationContext());

                Configuration.OAuthButtonAppearance oAuthButtonAppearance = ConfigurationHolder.from(getApplication()).getConfiguration().getOAuthButtonAppearance();

                List<Account> mailAccounts = accountHelper.getMailAccounts();

                // User info is shown only when there is at least one mail account, and for more
                // than one only if the configuration allows it. For example, two accounts with
                // isShowUserInfoMultipleAccs false give noAccounts.
                if (!mailAccounts.isEmpty() && (mailAccounts.size() <= 1 || oAuthButtonAppearance.isShowUserInfoMultipleAccs()))
                {
                    String login = pickActiveLogin(dataManager, mailAccounts);
                    if (login == null)
                    {
                        info = OAuthInfo.noAccounts();
                    }
                    else
                    {
                        // The name comes from resolveDisplayName, and the avatar from loadAvatar
                        // after it is scaled under the byte limit.
                        info = OAuthInfo.create(resolveDisplayName(oAuthButtonAppearance, login), loadAvatar(login));
                    }
                }
                else
                {
                    info = OAuthInfo.noAccounts();
                }
            }
            catch (Exception e)
            {
                info = OAuthInfo.accessDenied();
            }

            // Tracking happens after the try block, so denied and empty results are counted too.
            onAuthPageView();

            return info;
        }

        @Override
        @Analytics
        public Bundle getAccounts(String token) throws RemoteException
        {
            Bundle bundle;
            try
            {

                checkCertificate(token);
                CommonDataManager dataManager = CommonDataManager.from(getApplicationContext());

                // The filter below removes entries from this list in place.
                List<MailboxProfile> accountsFromDB = dataManager.getAccountsFromDB();

                /* Keep only profiles that belong to a mail account on the device */
                CollectionUtils.filter(accountsFromDB, new Predicate()
                {
                    @Override
                    public boolean evaluate(Object o)
                    {
                        return matchesProfile((MailboxProfile) o);
                    }

                    public boolean matchesProfile(MailboxProfile profile)
                    {
                        return accountHelper.isMailAccountName(profile.getLogin());
                    }
                });

                if (accountsFromDB.isEmpty())
                {
                    bundle = OAuthAccountInfo.noAccountsBundle();
                } else
                {
                    List<OAuthAccountInfo> result = new ArrayList<OAuthAccountInfo>();
                    for (MailboxProfile profile : accountsFromDB)
                    {

                        String login = profile.getLogin();

                        // Either name may be null, and then the JSON for that account omits the
                        // key.
                        String firstName = fetchAccountName("account_key_first_name", login);
                        String lastName = fetchAccountName("account_key_last_name", login);
                        // The avatar URL is built from the login and both names, with size 180.
                        String avatarUrl = AvatarUrlCreator.createUrl(getApplicationContext(), login, lastName, firstName
                                , 180);

                        int entranceCount = EntranceCounter.from(getApplicationContext()).getMonthlyEntranceCount(login);

                        result.add(new OAuthAccountInfo(login, firstName, lastName, avatarUrl, entranceCount));

                    }

                    bundle = OAuthAccountInfo.toBundle(result);
                }

            }
            catch (final CertificateChecker.InvalidCertificate | CertificateChecker.UnknownPackage e)
            {
                // Here only certificate failures map to access denied. Any other exception becomes
                // a remote error, whereas getOAuthInfo maps every exception to access denied.
                bundle = OAuthAccountInfo.accessDeniedBundle();
            }
            catch (Exception e)
            {
                bundle = OAuthAccountInfo.remoteErrorBundle();
            }

            onGetAccounts();

            return bundle;
        }

        @Nullable
        private String fetchAccountName(String key, String login)
        {
            // Reads the key from the account manager's user data for this login; the result is
            // null when no value is stored.
            return accountHelper.getAuthenticator().getUserData(new Account(login, "com.my.mail"), key);
        }

        private void checkCertificate(String token) throws CertificateChecker.InvalidCertificate, CertificateChecker.UnknownPackage
        {
            final CertificateChecker.SdkCertificates sdkCertificates = new CertificateChecker.SdkCertificates(getApplicationContext(), token);
            // The package name is derived from Binder.getCallingUid, not from call arguments.
            // checkPackage signals failure by throwing InvalidCertificate or UnknownPackage.
            final String calleeAppPackageName = getApplicationContext().getPackageManager().getNameForUid(Binder.getCallingUid());
            new CertificateChecker(sdkCertificates).checkPackage(calleeAppPackageName);
        }

        @NonNull
        private String resolveDisplayName(Configuration.OAuthButtonAppearance oAuthButtonAppearance, @NonNull String login)
        {
            // Defaults to the login. When the configuration hides the email and a non-empty full
            // name is stored, the full name is used instead.
            String displayName = login;

            if (!oAuthButtonAppearance.isShowEmail())
            {
                String fullName = CommonDataManager.from(getApplicationContext()).getAccountFullName(login);
                if (!TextUtils.isEmpty(fullName))
                {
                    displayName = fullName;
                }
            }
            return displayName;
        }

        @Nullable
        private String pickActiveLogin(CommonDataManager dataManager, List<Account> mailAccounts)
        {
            // Falls back to the first device mail account when the stored active login is not a
            // mail account name. The only caller checks beforehand that the list is not empty.
            String activeLogin = dataManager.getActiveLogin();
            if (!accountHelper.isMailAccountName(activeLogin))
            {
                activeLogin = mailAccounts.get(0).name;
            }
            return activeLogin;
        }
    };
    private MailAccountsHelper accountHelper;

    private void onAuthPageView()
    {
        // Sends MRSDKAuth_View with an empty parameter map.
        Map<String, String> params = new LinkedHashMap<String, String>();

        // Events are not tracked from a detached context
        if (!((Object) this instanceof DetachedContext))
        {
            AnalyticsTracker.getInstance(this).trackEvent("MRSDKAuth_View", params);
        }
    }

    private void onGetAccounts()
    {

        Map<String, String> params = new LinkedHashMap<String, String>();

        // String.valueOf on a literal returns the same text, so the event carries
        // Action=getAccounts.
        params.put("Action", String.valueOf("getAccounts"));

        if (!((Object) this instanceof DetachedContext))
        {
            AnalyticsTracker.getInstance(this).trackEvent("MRSDKAuth_Event", params);
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        accountHelper = new MailAccountsHelper(getApplicationContext());
    }

    @Nullable
    private Bitmap loadAvatar(String login)
    {
        ProfileCommandFactory profileCommandFactory = ProfileCommandFactory.from(getApplicationContext());
        // A null drawable yields a null avatar.
        BitmapDrawable bitmapDrawable = profileCommandFactory.forLogin(login).loadAvatar(login, getApplicationContext());

        Bitmap bitmap;

        if (bitmapDrawable != null)
        {
            bitmap = scaleBitmap(bitmapDrawable.getBitmap());
        } else
        {
            bitmap = null;
        }
        return bitmap;
    }

    private Bitmap scaleBitmap(@Nullable Bitmap original)
    {
        Bitmap scaled;
        if (original == null)
        {
            scaled = null;
        } else
        {
            // Worked example: a 1024 by 1024 bitmap estimates 4194304 bytes at sample 1 and
            // 1048576 at sample 2, both at or above 1043456. At sample 4 it estimates 262144, so
            // the bitmap is scaled to 256 by 256.
            int inSampleSize = 1;

            // Halve the size until the estimated byte count is below the limit
            while (estimateBytes(original.getWidth(), original.getHeight(), inSampleSize) >= 1043456L)
            {
                inSampleSize *= 2;
            }

            // A bitmap already under the limit is returned as is. Otherwise each dimension is
            // divided by the sample size and rounded, with filtering on.
            scaled = inSampleSize != 1 ? Bitmap.createScaledBitmap(original, Math.round(original.getWidth() * 1f / inSampleSize),
                    Math.round(original.getHeight() * 1f / inSampleSize), true) : original;
        }
        return scaled;
    }

    // Four bytes per pixel
    private long estimateBytes(int width, int height, int scale)
    {
        // Scale 2 divides the pixel count by 4, and scale 4 divides it by 16.
        return width * height / (scale * scale) * 4;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }
}
