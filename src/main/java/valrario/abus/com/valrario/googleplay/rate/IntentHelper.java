/*
 * Builds ACTION_VIEW intents whose URI is a store scheme prefix followed by the running app's
 * package name, one for Google Play and one for the Amazon Appstore.
 */
package valrario.abus.com.valrario.googleplay.rate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that open this app's page in a store app.
 */
final class IntentHelper
{
	private static final String GOOGLE_PLAY = "market://details?id=";
	private static final String AMAZON_APPSTORE = "amzn://apps/android?p=";

	private IntentHelper()
	{
	}

	static Intent createIntentForGooglePlay(Context context)
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY + context.getPackageName()));
	}

	static Intent createIntentForAmazonAppstore(Context context)
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse(AMAZON_APPSTORE + context.getPackageName()));
	}
}
