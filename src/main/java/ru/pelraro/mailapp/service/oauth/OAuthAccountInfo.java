/*
 * Immutable account record, plus helpers that pack a list of accounts or a failure status into a
 * Bundle for the getAccounts binder call. Every bundle holds an integer RESPONSE_CODE taken from
 * OperationStatus. Only the success bundle also carries ACCOUNT_LIST, a list with one JSON string
 * per account.
 */
package ru.pelraro.mailapp.service.oauth;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Данные аккаунта для OAuth 
 *
 */
public class OAuthAccountInfo {

    @NonNull private final String mEmail;
    @Nullable private final String mName;
    @Nullable private final String mSurname;
    @NonNull private final String mAvatarUrl;
    /**
     * The login's monthly entrance count, written to JSON as entrance_count.
     */
    private final int mMonthlyEntranceCount;

    OAuthAccountInfo(@NonNull String email,
                     @Nullable String name,
                     @Nullable String surname,
                     @NonNull String avatarUrl,
                     int monthlyEntranceCount) {
        this.mEmail = email;
        this.mName = name;
        this.mSurname = surname;
        this.mAvatarUrl = avatarUrl;
        this.mMonthlyEntranceCount = monthlyEntranceCount;
    }

    @NonNull
    public String getEmail() {
        return mEmail;
    }

    @Nullable
    public String getName() {
        return mName;
    }

    @Nullable
    public String getSurname() {
        return mSurname;
    }

    @NonNull
    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public int getEntranceCount() {
        return mMonthlyEntranceCount;
    }

    static Bundle toBundle(List<OAuthAccountInfo> accounts) {
        Bundle result = new Bundle();
        // RESULT_OK gives code 0. An empty input list still yields code 0, with an empty
        // ACCOUNT_LIST.
        result.putInt("RESPONSE_CODE", OperationStatus.RESULT_OK.getCode());
        result.putStringArrayList("ACCOUNT_LIST", toJsonList(accounts));

        return result;
    }

    /**
     * Failure bundles hold only RESPONSE_CODE: -1 here, -3 from remoteErrorBundle and -2 from
     * noAccountsBundle.
     */
    static Bundle accessDeniedBundle() {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", OperationStatus.ACCESS_DENIED.getCode());
        return result;
    }

    static Bundle remoteErrorBundle() {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", OperationStatus.REMOTE_ERROR.getCode());
        return result;
    }

    static Bundle noAccountsBundle() {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", OperationStatus.NO_ACCOUNTS.getCode());
        return result;
    }

    /**
     * Each account becomes one JSON object string. email, avatar_url and entrance_count are always
     * present, while name and surname appear only when non-null. An account whose serialization
     * throws is logged and left out, so the result can be shorter than the input.
     */
    private static ArrayList<String> toJsonList(List<OAuthAccountInfo> accounts) {
        ArrayList<String> jsonAccounts = new ArrayList<String>();

        for (OAuthAccountInfo account : accounts) {
            try {
                JSONObject json = new JSONObject();
                json.put("email", account.getEmail());
                json.put("avatar_url", account.getAvatarUrl());
                putIfNotNull("name", json, account.getName());
                putIfNotNull("surname", json, account.getSurname());
                json.put("entrance_count", account.getEntranceCount());

                jsonAccounts.add(json.toString());
            } catch (JSONException e) {
                Log.d(OAuthAccountInfo.class.getSimpleName(), "Error while serializing account", e);
            }

        }
        return jsonAccounts;
    }

    /**
     * A null value adds no key, so the reader sees the key absent.
     */
    private static void putIfNotNull(String key, JSONObject object, Object value) throws JSONException {
        if (value != null) {
            object.put(key, value);
        }
    }

    @Override
    public String toString() {
        return "OAuthAccountInfo{" +
                "mEmail='" + mEmail + '\'' +
                ", mName='" + mName + '\'' +
                ", mSurname='" + mSurname + '\'' +
                ", mAvatarUrl='" + mAvatarUrl + '\'' +
                ", mMonthlyEntranceCount=" + mMonthlyEntranceCount +
                '}';
    }
}
