/*
 * Compares the SHA-256 digests of an installed package's signing certificates with the digests
 * registered for one client id; one match is enough to pass. checkPackage throws UnknownPackage
 * for a null or uninstalled package and InvalidCertificate when no digest matches. SdkCertificates
 * reads both sides again on each check: the app's string array and the PackageManager.
 */
package ru.pelraro.auth.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.annotation.Nullable;

import com.my.mail.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

/**
 * Lets in only an app that the OAuth SDK knows: installed, and signed with a certificate registered for the
 * SDK client id it presents.
 */
public class CertificateChecker {

    private final SdkCertificates mCertificates;

    public CertificateChecker(SdkCertificates certificates) {
        mCertificates = certificates;
    }

    public void checkPackage(@Nullable String packageName) throws InvalidCertificate, UnknownPackage {
        Set<String> trusted = mCertificates.getTrusted();
        // A package with no signatures gives an empty set, so the loop does nothing and the check
        // ends in InvalidCertificate.
        for (String certificate : mCertificates.getSigning(packageName)) {
            if (trusted.contains(certificate)) {
                return;
            }
        }
        throw new InvalidCertificate(packageName);
    }

    /**
     * The SHA-256 digests of the certificates registered for one SDK client id (the array
     * {@code oauth_sdk_certificates}, items "clientId:DIGEST"), and those an installed package is signed with.
     */
    public static class SdkCertificates {
        private final Context mContext;
        private final String mClientId;

        public SdkCertificates(Context context, String clientId) {
            mContext = context;
            mClientId = clientId;
        }

        Set<String> getTrusted() {
            Set<String> trusted = new HashSet<>();
            for (String item : mContext.getResources().getStringArray(R.array.oauth_sdk_certificates)) {
                int colon = item.indexOf(':');
                // The client id is the text before the first colon and must match exactly. For
                // client "abc", the item "abc:12AB" adds "12AB". Several items can register
                // several digests for one id.
                if (item.substring(0, colon).equals(mClientId)) {
                    trusted.add(item.substring(colon + 1));
                }
            }
            return trusted;
        }

        Set<String> getSigning(@Nullable String packageName) throws UnknownPackage {
            if (packageName == null) {
                throw new UnknownPackage(null);
            }
            try {
                // Without GET_SIGNATURES the PackageManager does not fill the signatures field.
                PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                Set<String> digests = new HashSet<>();
                // A missing signatures array counts as no certificates rather than an error.
                if (info.signatures != null) {
                    for (Signature signature : info.signatures) {
                        digests.add(sha256(signature.toByteArray()));
                    }
                }
                return digests;
            } catch (PackageManager.NameNotFoundException e) {
                throw new UnknownPackage(packageName);
            }
        }

        private static String sha256(byte[] bytes) {
            try {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                    // Uppercase hex with two digits per byte, so 0x0A becomes "0A" and a 32-byte
                    // digest gives 64 characters. Registered digests must be written the same way
                    // for the set lookup to match.
                    hex.append(String.format("%02X", b));
                }
                return hex.toString();
            } catch (NoSuchAlgorithmException e) {
                // Every Java platform must provide SHA-256, so this branch is not expected; it is
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
    }

    public static class InvalidCertificate extends Exception {
        InvalidCertificate(String packageName) {
            super("Not signed with a registered certificate: " + packageName);
        }
    }

    public static class UnknownPackage extends Exception {
        UnknownPackage(String packageName) {
            super("Unknown package: " + packageName);
        }
    }
}
