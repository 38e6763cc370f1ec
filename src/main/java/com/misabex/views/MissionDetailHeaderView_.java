/*
 * Builds a MissionDetailHeaderView whose view fields are filled from the
 * mission_detail_header_view layout. build constructs the instance, and the constructor registers
 * it as a listener on its own OnViewChangedNotifier. build then calls onFinishInflate, which
 * inflates the layout into this view and fires the notifier, which calls onViewChanged.
 * onViewChanged looks up each of the superclass's fields by id through internalFindViewById. The
 * alreadyInflated_ flag keeps a repeated onFinishInflate from inflating the layout twice, while
 * the superclass hook still runs on every call.
 */
package com.misabex.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.misabex.R;
import com.misabex.views.widgets.Box;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MissionDetailHeaderView_ extends MissionDetailHeaderView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public MissionDetailHeaderView_(FragmentActivity activity) {
        super(activity);
        init_();
    }

    public static MissionDetailHeaderView build(FragmentActivity activity) {
        MissionDetailHeaderView_ instance = new MissionDetailHeaderView_(activity);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root attaches the layout's views as children, which is what lets
            // findViewById in onViewChanged reach them.
            inflate(getContext(), R.layout.mission_detail_header_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so the private one is swapped in for
        // the call and the previous one restored, leaving any enclosing registration untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the id's widget type in the layout; a mismatch throws
        // ClassCastException here, and an id absent from the layout leaves its field null.
        box_address = (Box) hasViews.internalFindViewById(R.id.box_address);
        box_date = (Box) hasViews.internalFindViewById(R.id.box_date);
        box_vehicle = (Box) hasViews.internalFindViewById(R.id.box_vehicle);
        txt_address = (TextView) hasViews.internalFindViewById(R.id.txt_address);
        btn_date = (Button) hasViews.internalFindViewById(R.id.btn_date);
        btn_hours = (Button) hasViews.internalFindViewById(R.id.btn_hours);
        vehicle_full_img = (ImageView) hasViews.internalFindViewById(R.id.vehicle_full_img);
        vehicle_reserve_icon = (ImageView) hasViews.internalFindViewById(R.id.vehicle_reserve_icon);
    }

}
