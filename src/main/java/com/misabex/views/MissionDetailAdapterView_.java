/*
 * Inflates the mission row layout into the view, resolves its child views into the inherited
 * fields and wires the main area's click and long click and the right-hand area's click to the
 * row's handlers. The constructor registers the instance with its own change notifier; build then
 * calls onFinishInflate, which inflates once and notifies, leading to onViewChanged. Rows should
 * be obtained through build, so the fields are set before bind is used.
 */
package com.misabex.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.misabex.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MissionDetailAdapterView_
    extends MissionDetailAdapterView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when onFinishInflate is called both by build and
     * by the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MissionDetailAdapterView_(Context context) {
        super(context);
        init_();
    }

    public static MissionDetailAdapterView build(Context context) {
        MissionDetailAdapterView_ instance = new MissionDetailAdapterView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.mission_detail_adapter_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this instance's own one just long enough to
        // register the listener, then restored, so registration lands here without disturbing any
        // other view being set up.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mdetail_number_text = ((TextView) hasViews.internalFindViewById(R.id.mdetail_number_text));
        mdetail_licensenb_text = ((TextView) hasViews.internalFindViewById(R.id.mdetail_licensenb_text));
        mark_text = ((TextView) hasViews.internalFindViewById(R.id.mark_text));
        model_text = ((TextView) hasViews.internalFindViewById(R.id.model_text));
        lot_text = ((TextView) hasViews.internalFindViewById(R.id.lot_text));
        mdetail_number_title_text = ((TextView) hasViews.internalFindViewById(R.id.mdetail_number_title_text));
        checkbox = ((ToggleButton) hasViews.internalFindViewById(R.id.checkbox));
        vehicle_reserve_icon = ((ImageView) hasViews.internalFindViewById(R.id.vehicle_reserve_icon));
        warning_img = ((ImageView) hasViews.internalFindViewById(R.id.warning_img));
        vehicle_full_img = ((CachedImageView) hasViews.internalFindViewById(R.id.vehicle_full_img));
        // Clickable areas are looked up as plain views and wired only if present, so a layout
        // without these ids simply has no handlers.
        View view_mainlayout = hasViews.internalFindViewById(R.id.mainlayout);
        View view_checkbox = hasViews.internalFindViewById(R.id.layout_right);
        if (view_mainlayout!= null) {
            view_mainlayout.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    MissionDetailAdapterView_.this.onViewClicked();
                }

            });
            view_mainlayout.setOnLongClickListener(new OnLongClickListener() {


                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                public boolean onLongClick(View view) {
                    MissionDetailAdapterView_.this.onViewLongClicked();
                    return true;
                }

            });
        }
        if (view_checkbox!= null) {
            view_checkbox.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    MissionDetailAdapterView_.this.onCheckboxLayoutClicked();
                }

            });
        }
    }

}
