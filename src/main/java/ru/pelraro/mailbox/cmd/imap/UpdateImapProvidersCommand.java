/*
 * Saves, for each IMAP account, the JSON of the provider whose "domains" list holds the account's
 * domain, into the "imap_providers" preferences keyed by login. The provider list is a JSON array
 * read from the app configuration, and each entry is searched in turn by find. The edits are
 * applied once after the loop, even when parsing fails.
 */
package ru.pelraro.mailbox.cmd.imap;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

import ru.pelraro.ConfigurationHolder;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.util.log.Log;

/**
 * Keeps, for each IMAP account, the IMAP provider that the configuration's providers info (a JSON array of
 * providers, each with its "domains") names for the account's domain.
 */
public class UpdateImapProvidersCommand extends Command<List<MailboxProfile>, Void> {

    private static final Log LOG = Log.getLog(UpdateImapProvidersCommand.class);

    /**
     * The application context, so the command holds no Activity.
     */
    private final Context context;

    public UpdateImapProvidersCommand(Context context, List<MailboxProfile> accounts) {
        super(accounts);
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void onExecute(CommandContext commandContext) {
        // Keys are only ever put here, never removed, so an account that no longer matches keeps
        // its earlier entry.
        SharedPreferences.Editor providers = context.getSharedPreferences("imap_providers", Context.MODE_PRIVATE).edit();
        try {
            // Only this parse can throw JSONException here; if it fails, no entry is put.
            JSONArray info = new JSONArray(ConfigurationHolder.from(context).getConfiguration().getProvidersInfo());
            for (MailboxProfile account : getParams()) {
                String domain = account.getLogin().substring(account.getLogin().indexOf('@') + 1).toLowerCase(Locale.ENGLISH);
                // Accounts that are not IMAP are skipped without searching.
                JSONObject provider = account.getTransportType() == MailboxProfile.TransportType.IMAP ? find(info, domain) : null;
                if (provider != null) {
                    // The whole provider object is stored as JSON text, replacing any earlier
                    // entry for the login.
                    providers.putString(account.getLogin(), provider.toString());
                }
            }
        } catch (JSONException e) {
            // Bad configuration is only logged; the command still returns normally.
            LOG.w("Bad IMAP providers info", e);
        }
        // apply writes in the background, and only the puts made before a failure are included.
        providers.apply();
        return null;
    }

    /**
     * Returns the first provider, in array order, that lists the exact domain, or null. Entries
     * that are not objects or have no "domains" array are skipped.
     */
    private static JSONObject find(JSONArray info, String domain) {
        for (int i = 0; i < info.length(); i++) {
            JSONObject provider = info.optJSONObject(i);
            JSONArray domains = provider == null ? null : provider.optJSONArray("domains");
            // The null check in the loop condition skips providers without a domain list.
            for (int j = 0; domains != null && j < domains.length(); j++) {
                // optString gives "" for a missing value, which equals no real domain; the match
                // is exact and case-sensitive, so the domains are expected in lower case.
                if (domain.equals(domains.optString(j))) {
                    return provider;
                }
            }
        }
        return null;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
        // Runs on the single executor named "DATABASE".
        return commandContext.getSingleCommandExecutor("DATABASE");
    }
}
