package com.zenlavex.Utils;

/**
 * Preference keys. The app lock is on once the security question is set, so both names hold one
 * key.
 */
public class PrefKeys {
    public static final String patternPasswordKey = "pattern_password";
    public static final String securityQuestionKey = "security_question";
    public static final String securityAnswerKey = "security_answer";
    public static final String isQuestionSetKey = "is_question_set";
    /**
     * This holds the same string as isQuestionSetKey, so writing either key changes both.
     */
    public static final String appLockKey = isQuestionSetKey;
    public static final String lastPlayedPathKey = "last_played_path";
}
