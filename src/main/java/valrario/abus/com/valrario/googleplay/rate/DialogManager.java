/*
 * Builds the rating dialog from a DialogOptions: message text, an optional title, cancelability
 * and an optional custom view in place of the text. The right button opens a store intent chosen
 * by StoreType and records that the user agreed. The left button runs PreferenceHelper's
 * remind-interval handling. Both buttons dismiss the dialog after their action.
 */
package valrario.abus.com.valrario.googleplay.rate;

import android.content.Context;
import android.content.Intent;
import android.view.View;

final class DialogManager
{
	private static String TAG = "DialogManager";

	private DialogManager()
	{
	}

	static DialogNormal create(final Context context, final DialogOptions options)
	{
		DialogNormal dialog = new DialogNormal(context);
		dialog.setContentText(options.getMessageText(context));
		if (options.shouldShowTitle())
		{
			dialog.setTitleText(options.getTitleText(context));
		}
		dialog.setCancelable(options.getCancelable());

		// dev custom views
		View customView = options.getView();
		if (customView != null)
		{
			// The custom view hides the standard text area and fills the custom content frame.
			dialog.setContentView(customView);
		}

		options.getListener();

		dialog.setRightButton(options.getPositiveText(context), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean showGooglePlay = (options.getStoreType() == StoreType.GOOGLEPLAY);
				// GOOGLEPLAY opens the Google Play intent; any other store type uses
				// IntentHelper's other store intent.
				Intent intent = (showGooglePlay ?
						IntentHelper.createIntentForGooglePlay(context) :
						IntentHelper.createIntentForAmazonAppstore(context));
				context.startActivity(intent);
				PreferenceHelper.setAgreeShowDialog(context, true);
			}
		});

		dialog.setLeftButton(options.getNeutralText(context), new
				View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						PreferenceHelper.executeRemindIntervalTimesFuncton(context, true);
					}
				});

		return dialog;
	}
}
