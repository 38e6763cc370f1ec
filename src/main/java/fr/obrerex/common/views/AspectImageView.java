/*
 * An ImageView whose measured size follows an aspect ratio. Each constructor creates a
 * ViewWithAspectRatioDelegate, which reads the ratio and the keep flags from XML attributes. In
 * onMeasure, the delegate rewrites the measure specs before the normal measurement runs, and the
 * public setters forward to the delegate, which then requests a new layout.
 */
package fr.obrerex.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class AspectImageView extends AppCompatImageView {
    private ViewWithAspectRatioDelegate mViewWithAspectRatioDelegate;

    public AspectImageView(Context context) {
        super(context);
        initialiseView(context, null);
    }

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialiseView(context, attrs);
    }

    public AspectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialiseView(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The delegate returns the incoming specs unchanged when neither dimension is kept.
        // Otherwise it returns an EXACTLY spec for both dimensions.
        int[] measureSpecs = mViewWithAspectRatioDelegate.onMeasure(widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(measureSpecs[0], measureSpecs[1]);
    }

    public void setImageRatio(float ratio) {
        mViewWithAspectRatioDelegate.setAspectRatio(ratio);
    }

    /**
     * Turning on one keep flag turns the other off.
     */
    public void keepHeight(boolean keep) {
        mViewWithAspectRatioDelegate.keepHeight(keep);
    }

    public void keepWidth(boolean keep) {
        mViewWithAspectRatioDelegate.keepWidth(keep);
    }

    /**
     * Called from every constructor, so the delegate exists before the first onMeasure.
     */
    private void initialiseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        mViewWithAspectRatioDelegate = new ViewWithAspectRatioDelegate(this, context, attrs);
    }
}
