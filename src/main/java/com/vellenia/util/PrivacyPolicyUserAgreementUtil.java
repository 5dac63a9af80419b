package com.vellenia.util;

/**
 * Whether the user accepted the privacy policy and user agreement (DialogPyUtil records it).
 */
public class PrivacyPolicyUserAgreementUtil {
    private static final String KEY_AGREE = "privacy_policy_user_agreement";

    public static boolean isAgreeed() {
        return "true".equals(SPUtil.getString(KEY_AGREE));
    }

    public static void setAgreeed() {
        SPUtil.putString(KEY_AGREE, "true");
    }
}
