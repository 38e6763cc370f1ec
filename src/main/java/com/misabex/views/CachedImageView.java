/*
 * Image view that loads a picture from a local file through AQuery, falls back to a drawable
 * resource, and can temporarily show an animated progress drawable. showProgress saves the current
 * scale type and hideProgress restores it, so the two are meant to be called as a pair.
 */
package com.misabex.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.misabex.R;

import java.io.File;

public class CachedImageView extends ImageView {
 
	// ------------------------------------------------------------------------	

	// Construction
	
	public CachedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CachedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CachedImageView(Context context) {
		super(context);
	}
	
	// ------------------------------------------------------------------------

	// Public methods
	
	public void buildView(String imageFilePath, int defaultImage) {

		// -1 means no fallback; with no file and no fallback, the view keeps whatever image it
		// already showed.
		if (imageFilePath != null) {
			File imageFile = new File(imageFilePath);

			AQuery aq = new AQuery(this);
			if (imageFile.exists()) {
				// 300 is passed to AQuery as the target width for decoding the file.
				aq.image(imageFile, 300);
			} else {
				if (defaultImage != -1) {
					aq.image(defaultImage);
				}
			}
		} else {
			if (defaultImage != -1) {
				AQuery aq = new AQuery(this);
				aq.image(defaultImage);
			}
		}
	}
	public void buildView(String imageFilePath) {
		buildView(imageFilePath, -1);
	}

	public void showProgress(int backColor) {

		setBackgroundResource(backColor);
		mCurrentDrawable = (AnimationDrawable) getResources().getDrawable(
				R.drawable.progress_drawable);
		setImageDrawable(mCurrentDrawable);
		// Saved before switching to CENTER_INSIDE so hideProgress can restore it; a second
		// showProgress without hideProgress would save CENTER_INSIDE itself.
		mPreviousScaleType = getScaleType();
		setScaleType(ScaleType.CENTER_INSIDE);
		mCurrentDrawable.start();
	}

	public void hideProgress() {
		if (mCurrentDrawable != null) {
			mCurrentDrawable.stop();
		}
		// The background set by showProgress is left in place.
		setImageDrawable(null);
		if (mPreviousScaleType != null) {
			setScaleType(mPreviousScaleType);
		}
	}
	
	// ------------------------------------------------------------------------

	private AnimationDrawable mCurrentDrawable;
	private ScaleType mPreviousScaleType;
}
