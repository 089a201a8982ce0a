/*
 * A ViewPager that registers its own page-change listener in both constructors. Scroll callbacks
 * are ignored, and each page selection is forwarded with its index to the OnMainPagerListener set
 * through setMainPagerListener.
 */
package valrario.abus.com.valrario.main;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import valrario.abus.com.valrario.tools.MLog;

public class MainFragmentPager extends ViewPager {
	
	private MLog mLog = new MLog(true, true);
	private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	
	/**
	 * Built in the field initializer, which runs before the constructor body, so it already exists
	 * when the constructors register it.
	 */
	private PageChangeListener mPageChangeListener = new PageChangeListener();
	
	public MainFragmentPager(Context context) {
		super(context);
		addOnPageChangeListener(mPageChangeListener);
	}
	
	public MainFragmentPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(mPageChangeListener);
	}
	
	private class PageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int index) {
			mLog.d(TAG, "onPageSelected(), position= " + index);
			// Called without a null check, so setMainPagerListener must be called before the first
			// page change.
			mOnMainPagerListener.onFragmentPageSelected(index);
		}
	}
	
	public interface OnMainPagerListener {
		public void onFragmentPageSelected(int positionIndex);
	}
	
	private OnMainPagerListener mOnMainPagerListener;
	public void setMainPagerListener(OnMainPagerListener onMainPagerListener) {
		mOnMainPagerListener = onMainPagerListener;
	}

}
