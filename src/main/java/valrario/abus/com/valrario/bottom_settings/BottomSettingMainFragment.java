/*
 * Keeps a stack of pages inside a settings panel. Each page is a FrameLayout with its own view ID,
 * added to the RelativeLayout `main` and filled with a fragment. `initLayout` builds the first
 * page from SelectFragment code 4096. `SelectFragmentListener.nextPage` slides the top page out to
 * the left and pushes a new one in from the right. `backPage`, through `backHandler`, slides the
 * previous page back in and drops the top page when its animation ends. `pageList` is the shared
 * stack, with its last entry as the top page. Once it is back to one page, `comeHandler` refreshes
 * the overview.
 */
package valrario.abus.com.valrario.bottom_settings;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.BasicAnimationListener;
import valrario.abus.com.valrario.basic.BasicFragment;
import valrario.abus.com.valrario.basic.SubFragment;
import valrario.abus.com.valrario.camera.CameraFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.manage_components.ComponentCameraFragment;
import valrario.abus.com.valrario.overview.OverviewFragment;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.ScreenSizeDetector;

public class BottomSettingMainFragment extends SubFragment {

    private MLog mLog = new MLog(true, true);
    /**
     * Class name plus the identity hash in hex, so log lines from separate instances can be told
     * apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * One instance of each listener per fragment; `init` hands the select listener to
     * SelectFragment, and SelectFragment gets the sub-fragment router back through
     * `getSubFragmentInterface`.
     */
    private SubFragmentListener mSubFragmentListener = new SubFragmentListener();
    private SelectFragmentListener mSelectFragmentListener = new SelectFragmentListener();

    /**
     * Container in which every page frame is stacked; each frame fills it with MATCH_PARENT, so
     * only the frames' visibility and animation decide which one is seen.
     */
    RelativeLayout main;
    /**
     * Page stack in push order, and the last entry is the top page. `backHandler` reads `size -
     * 2`, so going back needs at least two entries.
     */
    public ArrayList<FrameLayout> pageList;
    private SelectFragment selectFragment;
    /**
     * Next view ID to hand out, incremented per frame (1001, 1002, …) and never reused, so
     * `findFragmentById` on a frame's ID finds only that page's fragment.
     */
    int newID = 1001;


    // Init
    // =================================================================================================================
    @Override
    protected void init() {
        // Creates the stack and SelectFragment that `initLayout` and both listeners depend on.
        mLog.d(TAG, "init()");
        pageList        = new ArrayList<>();
        selectFragment = new SelectFragment(mSelectFragmentListener);
    }


    @Override
    protected int getLayout() {
        mLog.d(TAG, "getLayout()");
        return R.layout.bottom_setting_main;
    }


    @Override
    protected void initLayout(View view) {
        mLog.d(TAG, "initLayout()");

        // The first frame is pushed and attached to `main` before `replaceFragment` targets it by
        // ID.
        main            = (RelativeLayout)  view.findViewById(R.id.main);

        FrameLayout tempFrame = getNewFrameLayout();
        pageList.add(tempFrame);
        main.addView(pageList.get(pageList.size() - 1));

        replaceFragment(
                pageList.get(pageList.size() - 1).getId(),
                selectFragment.getFragment(4096, null));
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After any configuration change the activity is asked again for portrait orientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // =================================================================================================================


    // Listeners
    // =================================================================================================================
    private class SubFragmentListener implements SubFragmentInterface {
        @Override
        public void subFragmentBundle(Bundle args) {
            // A missing "subfragment" key reads as 0 and so takes the default branch. Code 153
            // passes the bundle up unchanged to the parent listener, and 85 asks the parent to
            // slide the container down by the full screen height. Any other code goes to
            // `selectFragment.toNextPage`.
            int id = args.getInt("subfragment");
            switch (id) {
                case 153:
                    subFragmentListener.subFragmentBundle(args);
                    break;
                case 85:
                    subFragmentListener.fadeOutSubContainer(null, 0, 0, 0, ScreenSizeDetector.getInstance(activity).getScreenHeight());
                    break;
                default:
                    selectFragment.toNextPage(args);
                    break;
            }

        }

        /**
         * Ignored here: page motion inside this fragment is done by `fadeIn` and `fadeOut`.
         */
        @Override
        public void fadeInSubContainer(BasicFragment fragment, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) { /* Nothing */ }

        @Override
        public void fadeOutSubContainer(BasicFragment fragment, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) { /* Nothing */ }
    }

    private class SelectFragmentListener implements SelectFragment.ISelectFragmentForBottomSetting {
        @Override
        public SubFragmentInterface getSubFragmentInterface() { return mSubFragmentListener; }

        @Override
        public void nextPage(SubFragment newFragment) {
            mLog.d(TAG, "nextPage()= " + newFragment);
            // Order matters: the old top page is hidden rather than removed, so `backHandler` can
            // slide it back. The new frame is then pushed and filled before it slides in. On a
            // 1080 px wide screen the old page moves from 0 to -1080 and the new one from 1080 to
            // 0.
            fadeOut(
                    pageList.get(pageList.size() - 1),
                    0,
                    -ScreenSizeDetector.getInstance(activity).getScreenWidth(), 0,
                    0,
                    false);
            pageList.add(getNewFrameLayout());
            main.addView(pageList.get(pageList.size() - 1));

            replaceFragment(pageList.get(pageList.size() - 1).getId(), newFragment);
            fadeIn(
                    pageList.get(pageList.size() - 1),
                    ScreenSizeDetector.getInstance(activity).getScreenWidth(), 0,
                    0,
                    0);
        }
    }


    // My handler
    // =================================================================================================================
    Handler comeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // called when user is back on the first page, to refresh component data
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DeviceMaster.gatewayMaster != null) {
                        if ((DeviceMaster.gatewayMaster.getGateway() != null) && (OverviewFragment.fragment != null)) {
                            // refresh overview component
                            OverviewFragment.fragment.comeBack();
                        }
                    }
                }
            }, 500);
        }
    };

    Handler backHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // With only one page, `get(size - 2)` throws IndexOutOfBoundsException. It is
                // caught and logged, and no page moves. Otherwise the previous page comes in from
                // the left edge while the top page leaves to the right and is removed.
                main.invalidate();
                fadeIn(
                        pageList.get(pageList.size() - 2),
                        -ScreenSizeDetector.getInstance(activity).getScreenWidth(), 0,
                        0,
                        0);
                fadeOut(
                        pageList.get(pageList.size() - 1),
                        0,
                        ScreenSizeDetector.getInstance(activity).getScreenWidth(), 0,
                        0,
                        true);
            } catch (Exception e) {
                e.printStackTrace();
                mLog.e(TAG, e.getMessage());
            }
        }
    };
    // =================================================================================================================




    // Private Methods
    // =================================================================================================================
    private void fadeIn(final FrameLayout frame, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {

        // Null when no fragment sits in this frame, which every use below checks, apart from the
        // logging branch.
        final BasicFragment currentFragment = (BasicFragment) activity.getSupportFragmentManager().findFragmentById(frame.getId());

        if (currentFragment != null)
            mLog.d(TAG, "fadeIn(), Fragment name= " + currentFragment.getClass().getSimpleName() + ", frame ID= " + frame.getId());
        else
            mLog.d(TAG, "fadeIn(), Fragment name= NULL !, frame ID= " + frame.getId());

        // If current page is Cameralist, unlock admin password
        if ((currentFragment != null) && (currentFragment instanceof ComponentCameraFragment))
            ((ComponentCameraFragment) currentFragment).unlockAdminPassword();

        // Runs a 200 ms slide. The frame becomes VISIBLE and its fragment gets a true user-visible
        // hint only when the animation ends, not when it starts.
        TranslateAnimation set = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        set.setDuration(200);
        set.setRepeatCount(0);
        frame.setAnimation(set);
        set.setAnimationListener(new BasicAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                frame.setVisibility(View.VISIBLE);
                if (currentFragment != null) currentFragment.setUserVisibleHint(true);
            }
        });
        set.startNow();
    }

    private void fadeOut(final FrameLayout frame, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, final boolean removeLayout) {
        // Captured before the animation starts, so the end callback acts on the fragment that was
        // in the frame at call time.
        final BasicFragment currentFragment = (BasicFragment) activity.getSupportFragmentManager().findFragmentById(frame.getId());
        final FragmentManager fm = activity.getSupportFragmentManager();

        if (currentFragment != null)
            mLog.d(TAG, "fadeOut(), Fragment name= " + currentFragment.getClass().getSimpleName() + ", frame ID= " + frame.getId());
        else
            mLog.d(TAG, "fadeOut(), Fragment name= NULL !, frame ID= " + frame.getId());

        TranslateAnimation set = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        set.setDuration(200);
        set.setRepeatCount(0);
        frame.setAnimation(set);
        set.setAnimationListener(new BasicAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The removal branch pops the last `pageList` entry, not `frame` itself;
                // `backHandler` passes the last page, so the two match. The non-removal branch
                // only hides the frame and clears the fragment's user-visible hint.
                if (removeLayout) {
                    main.removeView(pageList.get(pageList.size() - 1));
                    pageList.remove(pageList.size() - 1);
                    mLog.i(TAG, " - remove: " + currentFragment.getClass().getSimpleName());
                    // `commitAllowingStateLoss` keeps the commit from throwing if the activity
                    // state has already been saved.
                    fm.beginTransaction().remove(currentFragment).commitAllowingStateLoss();
                }else {
                    frame.setVisibility(View.GONE);
                    if (currentFragment != null) currentFragment.setUserVisibleHint(false);
                }
                mLog.d(TAG, "onAnimationEnd(), page list size II= " + pageList.size());
                // Checked after the pop. A back move from two pages to one triggers the overview
                // refresh, while after `nextPage` the stack holds at least two entries and nothing
                // fires.
                if (pageList.size() == 1) comeHandler.sendEmptyMessage(0);
            }
        });
        set.startNow();
    }

    public void backPage() {
        mLog.d(TAG, "back page, page list size= " + pageList.size());
        // Only queued, so when called on the handler's thread `setCameraLayout` below runs before
        // the slide starts.
        backHandler.sendEmptyMessage(0);
        if (CameraFragment.me != null) CameraFragment.me.setCameraLayout();
    }

    private FrameLayout getNewFrameLayout() {
        // Each call uses up one ID from `newID`.
        FrameLayout fla = new FrameLayout(activity);
        fla.setId(newID++);
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fla.setLayoutParams(para);
        return fla;
    }
}
