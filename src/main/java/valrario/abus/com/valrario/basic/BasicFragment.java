/*
 * Base fragment that sets the lifecycle order subclasses hook into. onAttach casts the host to
 * BasicActivity and calls init. onCreateView then inflates getLayout(), passes the root to
 * initLayout and marks the layout as built. BasicActivity asks onBackPressed first on each back
 * press, and back() sends a press to the activity from inside the fragment. When the fragment
 * becomes visible to the user it locks the host to landscape on tablets and to portrait otherwise,
 * and the text helpers apply Lato fonts through the app-wide FontMaster.
 */
package valrario.abus.com.valrario.basic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.ScreenSizeDetector;

public abstract class BasicFragment extends Fragment {
    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName() + "@BasicFragment@" + Integer.toHexString(hashCode());

    protected BasicActivity activity;
    protected View view;

    private boolean mInitLayout = false;

    @Override
    public void onAttach(Activity activity) {
        mLog.d(TAG, "onAttach()");
        super.onAttach(activity);
        // Hosting this fragment in an activity that is not a BasicActivity throws
        // ClassCastException here.
        this.activity = (BasicActivity) activity;

        // init runs before any view exists, so it must not touch view or anything that initLayout
        // sets up.
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLog.d(TAG, "onCreateView()");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(getLayout(), container, false);
        initLayout(view);
        // Set only after initLayout returns, so isInitLayout tells callers whether the subclass's
        // view fields are ready.
        mInitLayout = true;
        return view;
    }

    public boolean isInitLayout() {
        return mInitLayout;
    }

    /**
     * The default false lets BasicActivity pop the fragment stack; subclasses return true to keep
     * the key for themselves.
     */
    public  boolean onBackPressed() {
        return false;
    }

    public void back() {
        activity.onBackPressed();
    }

    @Override
    public void onResume() {
        mLog.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
        mLog.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onStop() {
        mLog.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mLog.d(TAG, "onDestroy()");
        super.onDestroy();
    }

    protected abstract int getLayout();

    /**
     * do early init
     */
    protected abstract void init();

    /**
     * init layout
     */
    protected abstract void initLayout(View v);

    protected void replaceFragment(int container, BasicFragment fragment) {
        // Commits with state loss allowed so the replace also works after the activity has saved
        // its state.
        activity.getSupportFragmentManager().beginTransaction().replace(container, fragment).commitAllowingStateLoss();
    }

    /*
    更換fragment時, 若是可見的fragment才能改變orientation
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Activity activity = getActivity();
            // getActivity is null before attach or after detach, and the orientation change is
            // skipped then.
            if (activity != null) {
                if (ScreenSizeDetector.getInstance(this.activity).isTablet(activity)) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    private void hiddenKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    //設置text fonts---------------------------------------------------------------------------------------------------------------------
    protected void setTextStyle(TextView targetView) {
        // A NullPointerException anywhere along the app instance, master and font master chain is
        // caught and printed, and the view keeps its current font.
        try {
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(targetView, FontMaster.FontType.LATO_REGULAR);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    protected void setTextBoldStyle(TextView targetView) {
        try {
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(targetView, FontMaster.FontType.LATO_BOLD);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }
}
