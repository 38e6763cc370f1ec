package fr.obrerex.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Custom [SwipeRefreshLayout] class that handles #setRefreshing(Boolean) calls before
 * layout measurement: the requested state is kept and applied after the first measurement.
 */
public class FixedSwipeRefreshLayout extends SwipeRefreshLayout {
	private boolean mMeasured = false;
	private boolean mPreMeasureRefreshing = false;

	public FixedSwipeRefreshLayout(Context context) {
		super(context);
	}

	public FixedSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// mMeasured is set before the call, so the stored value reaches super instead of being
		// stored again. This runs only on the first measurement.
		if (!mMeasured) {
			mMeasured = true;
			setRefreshing(mPreMeasureRefreshing);
		}
	}

	@Override
	public void setRefreshing(boolean refreshing) {
		if (mMeasured) {
			super.setRefreshing(refreshing);
		}
		else {
			// Only the last value requested before measurement is kept.
			mPreMeasureRefreshing = refreshing;
		}
	}
}
