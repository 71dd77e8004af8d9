/*
 * Maps each ad targeting attribute to two string keys. One is the key under which the value is
 * stored in user data, and the other is the parameter name used for ad targeting.
 */
package ru.pelraro.mailbox.content;

public enum AdParamsKeys {

    LOCATION(Constants.AD_PARAM_REGION, Constants.REGION),
    PREMIUM(Constants.AD_PARAM_PREMIUM, Constants.PREMIUM),
    GENDER(Constants.AD_PARAM_GENDER, Constants.GENDER),
    AGE(Constants.AD_PARAM_AGE, Constants.AGE),
    TTL(Constants.AD_PARAM_TTL, Constants.TTL);

    private final String mUserDataKey;
    private final String mTargetingParamKey;

    /**
     * The first argument is the user-data key. For example, AGE.userData() returns "ad_param_age"
     * while AGE.targeting() returns "age".
     */
    AdParamsKeys(String userDataKey, String targetingParamKey) {
        mUserDataKey = userDataKey;
        mTargetingParamKey = targetingParamKey;
    }

    public String targeting() {
        return mTargetingParamKey;
    }

    public String userData() {
        return mUserDataKey;
    }

    /**
     * Private holder for the key literals, used only by the constants above.
     */
    private static class Constants {
        private static final String REGION = "region";
        private static final String PREMIUM = "premium";
        private static final String GENDER = "gender";
        private static final String AGE = "age";
        private static final String TTL = "ttl";
        private static final String AD_PARAM_REGION = "ad_param_region";
        private static final String AD_PARAM_PREMIUM = "ad_param_premium";
        private static final String AD_PARAM_GENDER = "ad_param_gender";
        private static final String AD_PARAM_AGE = "ad_param_age";
        private static final String AD_PARAM_TTL = "ad_param_ttl";
    }
}
