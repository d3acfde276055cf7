/*
 * Builds a twitter4j client from the consumer credentials in the app's string resources, and keeps
 * the user's access token in a private SharedPreferences file. getTwitterInstance attaches the
 * stored token when one exists. storeAccessToken saves a token, and clearAccessToken removes every
 * entry.
 */
package jp.co.fenrator.smartplate.sns;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.fenrator.smartplate.R;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter連携（twitter4j）のインスタンスとアクセストークンの保存
 */
public class TwitterUtils {

	private static final String PREF_NAME = "twitter_access_token";
	private static final String TOKEN = "token";
	private static final String TOKEN_SECRET = "token_secret";

	/**
	 * 保存済みのアクセストークンがあれば設定したインスタンスを返す
	 */
	public static Twitter getTwitterInstance(Context context) {
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(context.getString(R.string.twitter_consumer_key));
		builder.setOAuthConsumerSecret(context.getString(R.string.twitter_consumer_secret));
		Twitter twitter = new TwitterFactory(builder.build()).getInstance();
		if (hasAccessToken(context)) {
			SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			twitter.setOAuthAccessToken(new AccessToken(prefs.getString(TOKEN, null), prefs.getString(TOKEN_SECRET, null)));
		}
		return twitter;
	}

	public static void storeAccessToken(Context context, AccessToken accessToken) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, accessToken.getToken());
		editor.putString(TOKEN_SECRET, accessToken.getTokenSecret());
		// apply writes to disk in the background, but the in-memory preferences already hold the
		// new values, so hasAccessToken called right afterwards returns true.
		editor.apply();
	}

	public static boolean hasAccessToken(Context context) {
		// Only the token is checked; the secret is not.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(TOKEN, null) != null;
	}

	public static void clearAccessToken(Context context) {
		// clear removes every key in this preferences file, both the token and the secret.
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear().apply();
	}
}
