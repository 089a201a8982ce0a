/*
 * Holds the rating dialog's settings as plain fields: setters record flags and string resource
 * ids, and the get...Text methods turn an id into text through a Context only when called. By
 * default a title is shown, the dialog is not cancelable and Google Play is the store.
 */
package valrario.abus.com.valrario.googleplay.rate;

import android.content.Context;
import android.view.View;

/**
 * Texts and behaviour of the rating dialog that DialogManager builds.
 */
final class DialogOptions
{
	private boolean showTitle = true;
	private boolean cancelable = false;
	private StoreType storeType = StoreType.GOOGLEPLAY;
	/**
	 * Each resource id stays 0 until its setter runs, and the matching get...Text method passes it
	 * to Context.getString, which throws Resources.NotFoundException for 0.
	 */
	private int titleResId;
	private int messageResId;
	private int textPositiveResId;
	private int textNeutralResId;
	private int textNegativeResId;
	private View view;
	private View.OnClickListener listener;

	boolean shouldShowTitle()
	{
		return showTitle;
	}

	boolean getCancelable()
	{
		return cancelable;
	}

	void setCancelable(boolean cancelable)
	{
		this.cancelable = cancelable;
	}

	StoreType getStoreType()
	{
		return storeType;
	}

	void setStoreType(StoreType storeType)
	{
		this.storeType = storeType;
	}

	void setTitleResId(int titleResId)
	{
		this.titleResId = titleResId;
	}

	void setMessageResId(int messageResId)
	{
		this.messageResId = messageResId;
	}

	void setTextPositiveResId(int textPositiveResId)
	{
		this.textPositiveResId = textPositiveResId;
	}

	void setTextNeutralResId(int textNeutralResId)
	{
		this.textNeutralResId = textNeutralResId;
	}

	void setTextNegativeResId(int textNegativeResId)
	{
		this.textNegativeResId = textNegativeResId;
	}

	/**
	 * A custom content view; none is set, so the message text is shown.
	 */
	View getView()
	{
		return view;
	}

	View.OnClickListener getListener()
	{
		return listener;
	}

	/**
	 * The id is resolved on every call, so the text follows the resources of the Context passed
	 * in.
	 */
	String getTitleText(Context context)
	{
		return context.getString(titleResId);
	}

	String getMessageText(Context context)
	{
		return context.getString(messageResId);
	}

	String getPositiveText(Context context)
	{
		return context.getString(textPositiveResId);
	}

	String getNeutralText(Context context)
	{
		return context.getString(textNeutralResId);
	}
}
