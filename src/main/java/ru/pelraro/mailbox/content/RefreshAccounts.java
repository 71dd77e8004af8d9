/*
 * Database command that reconciles stored mailbox profiles with the passed profiles and with the
 * device account store. On the database executor it first reloads every stored profile, then
 * inserts each passed profile whose login has no row, or reloads it when a row exists. It then
 * collects account names from the account store, patching accounts that lack a type, and adds an
 * account for every stored profile whose login is missing there. Whether all those additions
 * succeeded is kept in a field read through getAllAccountsInAccountManager.
 */
package ru.pelraro.mailbox.content;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.auth.AccountDataStore;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailapp.AccountCreator;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "RefreshAccounts", logLevel = Level.D)
public class RefreshAccounts extends DatabaseCommand<Collection<MailboxProfile>, MailboxProfile, String> implements CommonDataManager.DataManagerInitializationCommand {

    private static final Log LOG = Log.getLog(RefreshAccounts.class);

    /**
     * Stays true until request has run, and also stays true when no account had to be added.
     */
    private boolean mAllAccountsInAccountManager = true;

    public RefreshAccounts(Context context, Collection<MailboxProfile> param) {
        super(context, MailboxProfile.class, param);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> request(Dao<MailboxProfile, String> dao) {
        LOG.d("Profiles refresh started");
        try {
            refreshProfiles(dao, dao.queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        refreshOrInsertProfile(dao);
        mAllAccountsInAccountManager = checkAllAccountsInAccountManager(dao);
        return new AsyncDbHandler.CommonResponse<MailboxProfile, String>(0);
    }

    private void refreshOrInsertProfile(Dao<MailboxProfile, String> dao) {
        LOG.d("Refreshing accounts passed as parameters: " + String.valueOf(getParams()));
        for (MailboxProfile profile : getParams()) {
            try {
                // Whether a row with _id equal to the login exists decides between insert and
                // refresh.
                if (dao.queryForEq("_id", profile.getLogin()).size() == 0) {
                    LOG.d("Adding profile " + profile + " to DB");
                    dao.create(profile);
                } else {
                    refreshProfile(dao, profile);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshProfiles(Dao<MailboxProfile, String> dao, Collection<MailboxProfile> profiles) {
        LOG.d("Refreshing accounts from DB...");
        for (MailboxProfile profile : profiles) {
            refreshProfile(dao, profile);
        }
    }

    private void refreshProfile(Dao<MailboxProfile, String> dao, MailboxProfile profile) {
        try {
            LOG.d("Refreshing profile " + profile + " from DB");
            // Overwrites the profile's fields with the stored row; setRefreshed is reached only
            // when this succeeds.
            dao.refresh(profile);
            LOG.d(profile + " refreshed from DB");
            profile.setRefreshed();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private boolean checkAllAccountsInAccountManager(Dao<MailboxProfile, String> dao) {
        List<MailboxProfile> accountsToAdd = new ArrayList<>();
        List<String> loginsFromAccountManager = getLoginsFromAccountManager();
        try {
            // If this query fails, the list to add stays empty and the check reports true.
            List<MailboxProfile> queryForAll = dao.queryForAll();
            for (MailboxProfile profile : queryForAll) {
                if (!loginsFromAccountManager.contains(profile.getLogin())) {
                    accountsToAdd.add(profile);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return addAccountsToAccountManager(accountsToAdd);
    }

    private boolean addAccountsToAccountManager(List<MailboxProfile> accountsToAdd) {
        boolean result = true;
        for (MailboxProfile account : accountsToAdd) {
            // The call comes before && so that every account is still tried after an earlier one
            // fails.
            result = addAccountToAccountManager(account) && result;
        }
        return result;
    }

    private List<String> getLoginsFromAccountManager() {
        List<String> calculatedAccounts = new ArrayList<>();
        AccountDataStore accountDataStore = getAccountManager();
        accountDataStore.reload();
        // A name is collected even when its account gets patched, so such accounts are not added
        // again below.
        for (Account account : accountDataStore.getAccounts("com.my.mail")) {
            calculatedAccounts.add(account.name);
            if (!isValidAccount(account)) {
                updateAccountInAccountManager(account);
            }
        }
        return calculatedAccounts;
    }

    private boolean addAccountToAccountManager(MailboxProfile profile) {
        boolean result = true;
        LOG.d(profile + " was not found in account manager and will be added explicitly");
        AccountDataStore accountDataStore = getAccountManager();
        Account account = new Account(profile.getLogin(), "com.my.mail");
        AccountCreator accountCreator = new AccountCreator(accountDataStore, account, profile.getPassword());
        accountCreator.putOption("order_number", String.valueOf(profile.getOrderNumber()))
                .putOption("type", profile.getType().toString())
                .putOption("transport_type", profile.getTransportType().toString());
        // On failure the profile's password is cleared and false is returned; on success both sync
        // authorities are made syncable and set to sync automatically.
        if (!accountCreator.execute()) {
            profile.clearPassword();
            result = false;
        } else {
            ContentResolver.setIsSyncable(account, "com.my.mailbox.contacts", 1);
            ContentResolver.setSyncAutomatically(account, "com.my.mailbox.contacts", true);
            ContentResolver.setIsSyncable(account, "com.my.mailbox.content", 1);
            ContentResolver.setSyncAutomatically(account, "com.my.mailbox.content", true);
        }
        return result;
    }

    @Override
    public boolean getAllAccountsInAccountManager() {
        return mAllAccountsInAccountManager;
    }

    private boolean isValidAccount(Account account) {
        // An account counts as valid when it has any "type" user data.
        return getAccountManager().getUserData(account, "type") != null;
    }

    private void updateAccountInAccountManager(Account account) {
        AccountDataStore accountManager = getAccountManager();
        // Gives the account the default type and marks it unauthorized.
        accountManager.setUserData(account, "type", Authenticator.Type.getDefaultType().name());
        accountManager.setUserData(account, "key_unauthorized", "value_unauthorized");
    }

    private AccountDataStore getAccountManager() {
        // Each call looks the store up again from the application context.
        return Authenticator.getAccountDataStore(getContext().getApplicationContext());
    }
}
