package a2z.Mobile.BaseMultiEvent.test;

/**
 * Keys of the Twitter sign-in state in the default SharedPreferences.
 */
public class ConstantValues {

    public static final String PREFERENCE_TWITTER_IS_LOGGED_IN = "TWITTER_IS_LOGGED_IN";
    public static final String PREFERENCE_TWITTER_OAUTH_TOKEN = "TWITTER_OAUTH_TOKEN";
    public static final String PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET = "TWITTER_OAUTH_TOKEN_SECRET";
}
