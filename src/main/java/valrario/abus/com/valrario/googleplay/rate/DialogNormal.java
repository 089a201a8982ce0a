/*
 * Wraps an AlertDialog around a view inflated from R.layout.dialog_normal and offers chainable
 * setters that look up child views by id and change them directly. The view is attached only in
 * show(). Before that, show() hides the title row when the title is empty and the icon has no
 * background, and hides empty-labelled buttons or the whole button row. Set labels before show(),
 * because later changes are not checked again. The progress area is hidden at construction and
 * appears only after setProgressBar.
 */
package valrario.abus.com.valrario.googleplay.rate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import valrario.abus.com.valrario.R;

public class DialogNormal implements DialogInterface.OnCancelListener
{
	/**
	 * Passed as the theme argument to AlertDialog.Builder.
	 */
	private static final int DEFAULT_THEME_DIALOG = 3;
	private AlertDialog mDialog;
	private View mView;
	/**
	 * Read when the button is clicked, not when it is wired, so calling the setter again swaps the
	 * action.
	 */
	private View.OnClickListener leftListener;
	private View.OnClickListener rightListener;

	public DialogNormal(Context context)
	{
		// The dialog is created at once, but its content view is set only in show().
		mDialog = new AlertDialog.Builder(context, DEFAULT_THEME_DIALOG).create();
		mView = mDialog.getLayoutInflater().inflate(R.layout.dialog_normal, null);
		// Hidden here, so the progress area stays out of sight unless setProgressBar is called.
		hideProgressBar();
	}

	public DialogNormal setTitleText(CharSequence titleText)
	{
		TextView title = (TextView) mView.findViewById(R.id.title);
		title.setText(titleText);
		return this;
	}

	public DialogNormal setTitleIcon(int resourceId)
	{
		ImageView titleIcon = (ImageView) mView.findViewById(R.id.titleIcon);
		titleIcon.setImageResource(resourceId);
		return this;
	}

	public DialogNormal setContentText(CharSequence contentText)
	{
		TextView content = (TextView) mView.findViewById(R.id.content);
		// Only this setter checks that its view exists before using it.
		if (content != null)
			content.setText(contentText);
		return this;
	}

	public DialogNormal setContentView(View contentView)
	{
		// Hides the standard text area and adds the view to the custom frame, filling it in both
		// directions.
		LinearLayout content = (LinearLayout) mView.findViewById(R.id.contentLayout);
		content.setVisibility(View.GONE);
		FrameLayout layout = (FrameLayout) mView.findViewById(R.id.customContent);
		layout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
				.MATCH_PARENT));
		return this;
	}

	public DialogNormal setLeftButton(CharSequence leftButtonText, View.OnClickListener leftButtonListener)
	{
		return setLeftButton(leftButtonText, leftButtonListener, true);
	}

	public DialogNormal setLeftButton(CharSequence leftButtonText, View.OnClickListener leftButtonListener, boolean autoDismiss)
	{
		leftListener = leftButtonListener;
		Button leftButton = (Button) mView.findViewById(R.id.leftButton);
		leftButton.setText(leftButtonText);
		// The tag holds the auto-dismiss choice. A null listener forces true, so a button without
		// an action always closes the dialog.
		leftButton.setTag(leftButtonListener == null ? true : autoDismiss);
		leftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (leftListener != null)
				{
					leftListener.onClick(v);
				}
				// Reads the flag from the clicked view's tag, which setLeftButton has just set.
				boolean autoDismiss = (Boolean) v.getTag();
				if (autoDismiss)
				{
					mDialog.dismiss();
				}
			}
		});
		return this;
	}

	public DialogNormal setLeftButtonEnabled(boolean isEnabled)
	{
		Button leftButton = (Button) mView.findViewById(R.id.leftButton);
		leftButton.setEnabled(isEnabled);
		return this;
	}

	public DialogNormal setRightButtonEnabled(boolean isEnabled)
	{
		Button rightButton = (Button) mView.findViewById(R.id.rightButton);
		rightButton.setEnabled(isEnabled);
		return this;
	}

	public DialogNormal setRightButton(CharSequence rightButtonText, View.OnClickListener rightButtonListener)
	{
		return setRightButton(rightButtonText, rightButtonListener, true);
	}

	public DialogNormal setRightButton(CharSequence rightButtonText, View.OnClickListener rightButtonListener, boolean autoDismiss)
	{
		rightListener = rightButtonListener;
		Button rightButton = (Button) mView.findViewById(R.id.rightButton);
		rightButton.setText(rightButtonText);
		// Same rule as the left button: with no listener the tag is true, so clicking only
		// dismisses.
		rightButton.setTag(rightButtonListener == null ? true : autoDismiss);
		rightButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (rightListener != null)
				{
					rightListener.onClick(v);
				}
				boolean autoDismiss = (Boolean) v.getTag();
				if (autoDismiss)
				{
					mDialog.dismiss();
				}
			}
		});
		return this;
	}

	public DialogNormal setButtonDividerColor(int color)
	{
		View view = (View) mView.findViewById(R.id.buttonDivider);
		view.setBackgroundColor(color);
		return this;
	}

	public DialogNormal setCancelable(boolean flag)
	{
		mDialog.setCancelable(flag);
		return this;
	}

	public DialogNormal setCanceledOnTouchOutside(boolean flag)
	{
		mDialog.setCanceledOnTouchOutside(flag);
		return this;
	}

	public DialogNormal show()
	{
		// The visibility checks have to run before setView and show, so hidden rows never appear.
		setTitleVisibility();
		setButtonVisibility();
		mDialog.setView(mView);
		mDialog.show();
		return this;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		Log.e("hsc", "call onCancel");
		// Dismisses the wrapped dialog when this object is used as a cancel listener.
		mDialog.dismiss();
	}

	public LayoutInflater getLayoutInflater()
	{
		return mDialog.getLayoutInflater();
	}

	public boolean isShowing()
	{
		return mDialog.isShowing();
	}

	public void dismiss()
	{
		mDialog.dismiss();
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener)
	{
		mDialog.setOnCancelListener(onCancelListener);
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener)
	{
		mDialog.setOnDismissListener(onDismissListener);
	}

	public Window getWindow()
	{
		return mDialog.getWindow();
	}

	private void setTitleVisibility()
	{
		if (isTitleGone())
		{
			LinearLayout titleLayout = (LinearLayout) mView.findViewById(R.id.titleLayout);
			titleLayout.setVisibility(View.GONE);
		}
	}

	private boolean isTitleGone()
	{
		TextView titleView = (TextView) mView.findViewById(R.id.title);
		ImageView titleIconView = (ImageView) mView.findViewById(R.id.titleIcon);
		// The title counts as gone only when its text is empty and the icon view has no background
		// drawable.
		return (titleView.getText().equals("") && (titleIconView.getBackground() == null));
	}

	private void setButtonVisibility()
	{
		boolean leftButtonGone = isLeftButtonGone();
		boolean rightButtonGone = isRightButtonGone();
		// Both labels empty hides the whole button row. Otherwise each empty button is hidden and
		// the shorter label's button is stretched.
		if (leftButtonGone && rightButtonGone)
		{
			LinearLayout buttonLayout = (LinearLayout) mView.findViewById(R.id.buttonLayout);
			buttonLayout.setVisibility(View.GONE);
		}
		else
		{
			adjustLeftButton();
			adjustRightButton();
			// The button whose label is shorter or equal gets MATCH_PARENT height. For example, a
			// left label "Later" (5 chars) against a right label "Rate now" (8) stretches the left
			// button.
			if (((Button) mView.findViewById(R.id.leftButton)).getText().length() > ((Button)mView.findViewById(R.id.rightButton)).getText().length())
			{
				Button rightButton = (Button) mView.findViewById(R.id.rightButton);
				ViewGroup.LayoutParams params = rightButton.getLayoutParams();
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				rightButton.setLayoutParams(params);
			} else
			{
				Button leftButton = (Button) mView.findViewById(R.id.leftButton);
				ViewGroup.LayoutParams params = leftButton.getLayoutParams();
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				leftButton.setLayoutParams(params);
			}
		}
	}

	private void adjustLeftButton()
	{
		Button leftButton = (Button) mView.findViewById(R.id.leftButton);
		if (isLeftButtonGone())
		{
			leftButton.setVisibility(View.GONE);
			View buttonDivider = mView.findViewById(R.id.buttonDivider);
			// Hiding either button also hides the divider, since only one button is left beside
			// it.
			buttonDivider.setVisibility(View.GONE);
		}
	}

	private void adjustRightButton()
	{
		Button rightButton = (Button) mView.findViewById(R.id.rightButton);
		if (isRightButtonGone())
		{
			rightButton.setVisibility(View.GONE);
			View buttonDivider = mView.findViewById(R.id.buttonDivider);
			buttonDivider.setVisibility(View.GONE);
		}
	}

	private boolean isLeftButtonGone()
	{
		Button leftButton = (Button) mView.findViewById(R.id.leftButton);
		return (leftButton.getText().equals(""));
	}

	private boolean isRightButtonGone()
	{
		Button rightButton = (Button) mView.findViewById(R.id.rightButton);
		return (rightButton.getText().equals(""));
	}

	private void setNumericProgressVisibity()
	{
		View space = mView.findViewById(R.id.space);
		TextView percentage = (TextView) mView.findViewById(R.id.txvDownloadFilePercentage);
		TextView fraction = (TextView) mView.findViewById(R.id.txvDownloadFileFraction);
		// The spacer shows only when both the percentage and the fraction have text; if either is
		// empty it is hidden.
		if (isProgressBarPercentageGone() || setProgressBarFractionGone())
		{
			space.setVisibility(View.GONE);
		}
		else
		{
			space.setVisibility(View.VISIBLE);
		}

		if (isProgressBarPercentageGone())
		{
			// Labels with empty text are hidden. setProgressBarPercentage always writes at least
			// "0%", so its label stays visible.
			percentage.setVisibility(View.GONE);
		}

		if (setProgressBarFractionGone())
		{
			fraction.setVisibility(View.GONE);
		}
	}

	private boolean isProgressBarPercentageGone()
	{
		TextView percentage = (TextView) mView.findViewById(R.id.txvDownloadFilePercentage);
		return (percentage.getText().equals(""));
	}

	private boolean setProgressBarFractionGone()
	{
		TextView fraction = (TextView) mView.findViewById(R.id.txvDownloadFileFraction);
		return (fraction.getText().equals(""));
	}

	private void hideProgressBar()
	{
		View linoutProgressBar = mView.findViewById(R.id.linoutProgressBar);
		linoutProgressBar.setVisibility(View.GONE);
	}

	public DialogNormal setProgressBar(int Max, int Progress)
	{
		View linoutProgressBar = mView.findViewById(R.id.linoutProgressBar);
		linoutProgressBar.setVisibility(View.VISIBLE);
		ProgressBar pgbDownloadFile = (ProgressBar) mView.findViewById(R.id.pgbDownloadFile);
		// While progress is shown, the dialog cannot be cancelled with back or an outside touch.
		this.setCancelable(false);
		pgbDownloadFile.setMax(Max);
		// The value is measured against Max; for example, Max 200 with Progress 50 shows a quarter
		// filled.
		pgbDownloadFile.setProgress(Progress);
		return this;
	}

	public DialogNormal setProgressBarPercentage(int percentageNumber)
	{
		TextView percentage = (TextView) mView.findViewById(R.id.txvDownloadFilePercentage);
		percentage.setVisibility(View.VISIBLE);
		// The number is written as given with "%" appended, for example 42 becomes "42%"; the
		// value is not limited to 0 to 100.
		percentage.setText(percentageNumber + "%");
		setNumericProgressVisibity();
		return this;
	}

	public DialogNormal setProgressBarFraction(int currentSize, int MaximumSize)
	{
		TextView fraction = (TextView) mView.findViewById(R.id.txvDownloadFileFraction);
		fraction.setVisibility(View.VISIBLE);
		// Shown as "current/maximum", for example 3 and 10 become "3/10".
		fraction.setText(currentSize + "/" + MaximumSize);
		setNumericProgressVisibity();
		return this;
	}
}
