/*
 * Lays out a vertical container whose first child is a 35dp header row, hidden until buildView is
 * called. The row holds a title image, a bold white 15sp title and a right-aligned image that can
 * take a click listener. Children declared in XML are added after the constructor runs, so they
 * stack below the header. reinit removes every child and rebuilds a fresh header before filling
 * it.
 */
package com.misabex.views.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misabex.R;

public class Box extends LinearLayout {

    private LinearLayout mHeader;
    private TextView mTitleTextView;
    private ImageView mTitleImage;
    private ImageView mRightImage;

    public Box(Context context, AttributeSet attrs) {
        super(context, attrs);
        addHeader();
    }

    public Box(Context context) {
        super(context);
        addHeader();
    }

    /**
     * Runs from both constructors and from reinit, and each run creates new views and replaces all
     * four fields. A header obtained earlier through getHeader is no longer the one in use after
     * reinit.
     */
    private void addHeader() {
        mHeader = new LinearLayout(getContext());
        mHeader.setOrientation(HORIZONTAL);

        // Wrappers
        mTitleImage = new ImageView(getContext());
        mTitleTextView = new TextView(getContext());

        // Apply style
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTitleTextView.setTypeface(null, Typeface.BOLD);

        // Add View in header
        LayoutParams tempLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // applyDimension converts 6dp to pixels for the screen density, and the cast truncates;
        // for example, at a density of 1.5 this gives 9 px.
        tempLayout.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        tempLayout.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());

        mTitleImage.setAdjustViewBounds(true);
        // Gives the title image 7dp on its left and 3dp before the title text.
        mTitleImage.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics()),
                0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()),
                0);

        mHeader.addView(mTitleImage, tempLayout);

        // A new object is needed because the previous params now belong to mTitleImage, and
        // changing them would alter its layout.
        tempLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tempLayout.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        tempLayout.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());

        tempLayout.gravity = Gravity.CENTER_VERTICAL;

        mHeader.addView(mTitleTextView, tempLayout);

        //Color header
        mHeader.setBackgroundColor(getResources().getColor(R.color.header_box_background));

        RelativeLayout innerLayout = new RelativeLayout(getContext());

        // The inner layout takes the rest of the row's width so that ALIGN_PARENT_RIGHT places the
        // right image at the row's right edge, 10dp in.
        tempLayout = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        RelativeLayout.LayoutParams rightImageLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightImageLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        rightImageLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightImageLayout.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        rightImageLayout.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        rightImageLayout.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        mRightImage = new ImageView(getContext());
        mRightImage.setAdjustViewBounds(true);

        innerLayout.addView(mRightImage, rightImageLayout);

        mHeader.addView(innerLayout, tempLayout);

        // Stays hidden until buildView makes it visible, so a Box that is never built shows only
        // its content.
        mHeader.setVisibility(View.GONE);

        // Added before setOrientation, which is harmless because orientation is applied at layout
        // time; the header sits at index 0 above any later children.
        tempLayout = new LayoutParams(LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics()));
        addView(mHeader, tempLayout);

        setOrientation(VERTICAL);
    }

    public void reinit(int imageId, String title, int rightImageId, OnClickListener onClickRightImageListener) {
        // This also removes the content children, so after reinit the Box holds only the new
        // header.
        removeAllViews();

        addHeader();

        buildView(imageId, title, rightImageId, onClickRightImageListener);
    }

    public void buildView(int imageId, String title, int rightImageId, OnClickListener onClickRightImageListener) {

        mHeader.setVisibility(View.VISIBLE);

        // Apply title image and text
        mTitleImage.setImageResource(imageId);
        mTitleTextView.setText(title);

        // -1 means no right image: the image is hidden and no listener is set on it.
        if (rightImageId == -1) {
            mRightImage.setVisibility(View.GONE);
        } else {
            mRightImage.setVisibility(View.VISIBLE);
            mRightImage.setImageResource(rightImageId);
            mRightImage.setOnClickListener(onClickRightImageListener);
        }
    }

    /**
     * Returns the header created by the latest addHeader run.
     */
    public LinearLayout getHeader() {
        return mHeader;
    }
}
