/*
 * Computes measure specs so that width divided by height equals the aspect ratio. The constructor
 * reads the ratio and the keepWidth and keepHeight attributes, and it replaces a ratio of zero or
 * less with 1. The owning view calls onMeasure on each measure pass, and each setter calls
 * requestLayout so that the next pass uses the new values.
 */
package fr.obrerex.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misabex.R;

class ViewWithAspectRatioDelegate {
    private static final float DEFAULT_RATIO = 1f;

    private final View mViewWithAspectRatio;

    private float mAspectRatio = DEFAULT_RATIO;
    private boolean mKeepWidth = false;
    private boolean mKeepHeight = false;

    ViewWithAspectRatioDelegate(@NonNull View viewWithAspectRatio, @NonNull Context context, @Nullable AttributeSet attrs) {
        mViewWithAspectRatio = viewWithAspectRatio;

        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ViewWithAspectRatio, 0, 0);
        mKeepHeight = styledAttributes.getBoolean(R.styleable.ViewWithAspectRatio_keepHeight, false);
        mKeepWidth = styledAttributes.getBoolean(R.styleable.ViewWithAspectRatio_keepWidth, false);
        mAspectRatio = styledAttributes.getFloat(R.styleable.ViewWithAspectRatio_ratio, DEFAULT_RATIO);
        // A ratio of zero would make the keep-width branch divide by zero, and a negative ratio
        // would give a negative size.
        if (mAspectRatio <= 0) {
            mAspectRatio = DEFAULT_RATIO;
        }
        styledAttributes.recycle();
    }

    void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        // Requests a layout so that the next measure pass uses the new ratio.
        mViewWithAspectRatio.requestLayout();
    }

    void keepHeight(boolean keep) {
        mKeepHeight = keep;
        if (mKeepHeight) {
            mKeepWidth = false;
        }
        mViewWithAspectRatio.requestLayout();
    }

    void keepWidth(boolean keep) {
        mKeepWidth = keep;
        if (mKeepWidth) {
            mKeepHeight = false;
        }
        mViewWithAspectRatio.requestLayout();
    }

    int[] onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] measureSpecs = new int[] {widthMeasureSpec, heightMeasureSpec};
        
        // When both flags came from XML as true, width wins, because it is checked first.
        if (mKeepWidth) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Truncates toward zero; for example, a width of 300 with a ratio of 1.5 gives a
            // height of 200.
            int height = (int) (width / mAspectRatio);
            measureSpecs[0] = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            measureSpecs[1] = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }
        else if (mKeepHeight) {
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            // For example, a height of 200 with a ratio of 1.5 gives a width of 300.
            int width = (int) (height * mAspectRatio);
            measureSpecs[0] = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            measureSpecs[1] = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }

        return measureSpecs;
    }
}
