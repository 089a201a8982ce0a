/*
 * A ListView whose header is a ProgressBar kept hidden by a negative top padding equal to its
 * measured height; dragging down while the header row is the first visible item shrinks that
 * padding so the bar slides into view. Touch events move a small state machine from NONE to
 * USER_PULL, then on release to USER_REFRESHING or USER_CANCEL, depending on whether the drag
 * passed 2.5 header heights. A 250 ms ValueAnimator then eases the padding to fully shown or
 * hidden. When the refresh animation ends, the registered listener's onRefresh is called, and the
 * caller must later call setOnRefreshComplete to hide the bar and return to NONE.
 */
package valrario.abus.com.valrario.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.tools.MLog;

/**
 * Description: ListView that can be refreshed by pulling it down
 */
public class RefreshingListView extends ListView implements AbsListView.OnScrollListener {

    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    private enum STATE {
        NONE, USER_PULL, USER_CANCEL, USER_REFRESHING
    }

    /**
     * Current phase of the pull gesture; a new pull can start only from NONE, so touches are
     * ignored for pulling while a refresh is shown until setOnRefreshComplete resets it.
     */
    private STATE mStatus;

    /**
     * Drag distance, in header heights, past which a release starts a refresh; e.g. with an 80 px
     * header the threshold is 200 px.
     */
    private final static float TRIGGER_RATIO = 2.5F;  // 進入二段式的比率

    private ProgressBar mProgressBar;

    /**
     * Y of the touch that began the pull; every offset is measured from here.
     */
    private float mStartY;

    private float mOffsetY;

    /**
     * Kept current by onScroll; every pull branch requires 0, meaning the header row is at the top
     * of the list.
     */
    private int mFirstVisibleItem;  // 記錄第一個可視的item position

    private ValueAnimator mAnimator;

    /**
     * Measured once in init; the hidden position is a top padding of minus this value.
     */
    private int mHeaderViewHeight;

    public RefreshingListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshingListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public RefreshingListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }

    private OnRefreshListener mOnRefreshListener;

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.mOnRefreshListener = onRefreshListener;
    }

    /**
     * Resets to NONE before cancelling, because Animator.cancel also delivers onAnimationEnd,
     * which would fire onRefresh again if it still saw USER_REFRESHING.
     */
    public void setOnRefreshComplete() {
        mLog.d(TAG, "setOnRefreshComplete():");
        setState(STATE.NONE);
        if (mAnimator != null && mAnimator.isStarted()) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // Hides the header even when no animator was running.
        mProgressBar.setPadding(0, -mHeaderViewHeight, 0, 0);
    }

    /**
     * Turns off overscroll, registers this view as its own scroll listener to track the first
     * visible item, then builds, tints, measures and adds the progress bar as a hidden header.
     */
    private void init(Context context) {
        mLog.i(TAG, "init(): ");
        setOverScrollMode(OVER_SCROLL_NEVER);

        setOnScrollListener(this);

        // setup progress bar
        mProgressBar = new ProgressBar(getContext(), null);
        mProgressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_drawable));

        mProgressBar.getIndeterminateDrawable().setColorFilter(
                context.getResources().getColor(R.color.abus_blue),
                PorterDuff.Mode.MULTIPLY);

        // The bar has not been laid out yet, so it is measured by hand; without this,
        // getMeasuredHeight would give 0 and the header would never be hidden.
        measureView(mProgressBar);

        // As a header it becomes list position 0, which is what the mFirstVisibleItem == 0 checks
        // rely on.
        addHeaderView(mProgressBar); // 先加到 Header

        mHeaderViewHeight = mProgressBar.getMeasuredHeight();
        mProgressBar.setPadding(0, -mHeaderViewHeight, 0, 0);

        setState(STATE.NONE);
    }


    /**
     * Uses the view's own layout params, or MATCH_PARENT width and WRAP_CONTENT height when none
     * are set; a positive height is measured exactly, otherwise the height is unbounded so the
     * view reports its natural size.
     */
    private void measureView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        if (params == null)
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

        // A parent spec of 0 is UNSPECIFIED mode, so the width is not constrained; only the
        // resulting height is used.
        int width = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int height;
        int tempHeight = params.height;
        if (tempHeight > 0) {
            height = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        view.measure(width, height);
    }


    private void setState(STATE status){
        mLog.d(TAG, "setState(): " + status);
        mStatus = status;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;
    }

    /**
     * Runs the pull state machine, then always passes the event on to ListView so normal scrolling
     * still works.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mStatus == STATE.NONE && mFirstVisibleItem==0) {
                    // user press action, pull down Action, setAction = user_pull_action
                    setState(STATE.USER_PULL);

                    mStartY = ev.getY();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // A move can start the pull when the list reaches the top partway through a
                // gesture, so the offset is measured from that point, not from the original press.
                if (mStatus == STATE.NONE && mFirstVisibleItem==0) {
                    // pull started while moving, without a preceding press
                    setState(STATE.USER_PULL);

                    mStartY = ev.getY();
                } else if (mStatus == STATE.USER_PULL && mFirstVisibleItem==0) {  //pull down 動作進行中
                    mOffsetY = ev.getY() - mStartY;
                    // 下拉offset 從0 開始
                    if (mOffsetY >= 0 && mOffsetY < mHeaderViewHeight * TRIGGER_RATIO) {
                        // The padding follows the finger pixel for pixel below the trigger
                        // distance; e.g. header 80, drag 50 gives padding -30. Upward drags, or
                        // drags past 200 px, leave the padding at its last value.
                        int offset = (int) (-mHeaderViewHeight + mOffsetY);
                        mProgressBar.setPadding(0, offset, 0, 0);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only a real UP at the top ends the pull with an animation; a CANCEL, or an UP
                // after the list scrolled away, falls to the else branch, which snaps the header
                // shut.
                if (ev.getAction() == MotionEvent.ACTION_UP && mStatus == STATE.USER_PULL && mFirstVisibleItem==0) {  //放開拉動的畫面
                    mOffsetY = ev.getY() - mStartY;

                    // E.g. with an 80 px header, a release 200 px or more below the start
                    // refreshes, and anything less cancels.
                    boolean bUserRefreshing = mOffsetY >= mHeaderViewHeight * TRIGGER_RATIO;

                    setState((bUserRefreshing) ? STATE.USER_REFRESHING : STATE.USER_CANCEL);
                    // Animates from the current padding, which may have stopped short of the
                    // release point, to 0 (fully shown) or to minus the height (hidden).
                    mAnimator = bUserRefreshing ? createAnimator(mProgressBar.getPaddingTop(), 0) :
                            createAnimator(mProgressBar.getPaddingTop(), -mHeaderViewHeight);
                    mAnimator.start();
                } else if (mStatus == STATE.USER_PULL) {
                    setState(STATE.NONE);
                    mProgressBar.setPadding(0, -mHeaderViewHeight, 0, 0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * One listener instance handles both the per-frame padding updates and the end and cancel
     * transitions.
     */
    private ValueAnimator createAnimator(int start, int end) {
        mLog.d(TAG, "createInAnimator(): from=" + start + ", to=" + end);
        InRefreshAnimationListener inRefreshAnimationListener = new InRefreshAnimationListener();
        ValueAnimator va = ValueAnimator.ofInt(start, end);
        va.setDuration(250);
        va.addUpdateListener(inRefreshAnimationListener);
        va.addListener(inRefreshAnimationListener);
        return va;
    }


    /**
     * Applies each animated value as the top padding; when the animation ends, it either fires the
     * refresh or completes a cancel.
     */
    private class InRefreshAnimationListener
            implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mProgressBar.setPadding(0, (int)animation.getAnimatedValue(), 0, 0);
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            switch (mStatus) {
                case USER_REFRESHING:
                    // fire onRefresh
                    if (mOnRefreshListener instanceof OnRefreshListener) {
                        // Reached only when a listener is set, since instanceof is false for null;
                        // the state stays USER_REFRESHING, blocking new pulls until
                        // setOnRefreshComplete.
                        mOnRefreshListener.onRefresh();
                    }
                    break;

                case USER_CANCEL:
                    setState(STATE.NONE);
                    mProgressBar.setPadding(0, -mHeaderViewHeight, 0, 0);
                    break;
                default: // do nothing ...
                    break;
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Cancellation comes from setOnRefreshComplete, and the view is reset to the idle,
            // hidden header.
            setState(STATE.NONE);
            mProgressBar.setPadding(0, -mHeaderViewHeight, 0, 0);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
