/*
 * Builds a ReservationAdapterView whose four view fields come from the reservation_adapter_view
 * layout. The constructor registers the instance on its private notifier, and build then calls
 * onFinishInflate. That call inflates the layout once and fires the notifier, whose onViewChanged
 * callback assigns each field by id. The flag guards against inflating twice if onFinishInflate is
 * called again. The superclass hook runs after the fields are set.
 */
package com.misabex.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.misabex.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReservationAdapterView_ extends ReservationAdapterView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public ReservationAdapterView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calling onFinishInflate here matters because a view created in code never gets that callback
     * from an inflater, so without it the fields stay null and bind would fail.
     */
    public static ReservationAdapterView build(Context context) {
        ReservationAdapterView_ instance = new ReservationAdapterView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflation must come before notifyViewChanged, since the lookups in onViewChanged
            // search this view's children.
            inflate(getContext(), R.layout.reservation_adapter_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping the current notifier ties the registration to this instance's own notifier,
        // then restores the previous one so other registrations are unaffected.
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
        // A missing id leaves the field null, and a widget of another type makes the cast throw.
        vehicle_img = (CachedImageView) hasViews.internalFindViewById(R.id.vehicle_img);
        position_text = (TextView) hasViews.internalFindViewById(R.id.position_text);
        position_description = (TextView) hasViews.internalFindViewById(R.id.position_description);
        nature_text = (TextView) hasViews.internalFindViewById(R.id.nature_text);
    }

}
