/*
 * Subclass of DetailSheetHeaderView that inflates detail_sheet_header_list into itself once and
 * then fills the base class's @ViewById fields by id. The constructor registers this view on its
 * own notifier; onFinishInflate inflates the layout and fires that notifier, and onViewChanged
 * then does the lookups. Create it with build, which runs that sequence for a view made in code.
 */
package com.misabex.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.misabex.R;
import com.misabex.views.widgets.Box;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetailSheetHeaderView_
extends DetailSheetHeaderView
implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DetailSheetHeaderView_(Context context) {
        super(context);
        init_();
    }

    public static DetailSheetHeaderView build(Context context) {
        DetailSheetHeaderView_ instance = new DetailSheetHeaderView_(context);
        // A view made in code gets no onFinishInflate from a layout inflater, so it is called here
        // to inflate the layout and bind the fields.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a second call, such as one from an inflater, from inflating the layout
        // again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.detail_sheet_header_list, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this view's own just long enough to register,
        // then put back, so the registration lands only on onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong expected type only fails where the result is used.
        return ((T) (findViewById(id)));
    }

    public void onViewChanged(HasViews hasViews) {
        box_info = ((Box) hasViews.internalFindViewById(R.id.box_info));
        box_reservation = ((Box) hasViews.internalFindViewById(R.id.box_reservation));
        text_nores = ((TextView) hasViews.internalFindViewById(R.id.text_nores));
        vehicle_number = ((TextView) hasViews.internalFindViewById(R.id.vehicle_number));
        vehicle_vin = ((TextView) hasViews.internalFindViewById(R.id.vehicle_vin));
        vehicle_licensenb = ((TextView) hasViews.internalFindViewById(R.id.vehicle_licensenb));
        vehicle_mark = ((TextView) hasViews.internalFindViewById(R.id.vehicle_mark));
        vehicle_model = ((TextView) hasViews.internalFindViewById(R.id.vehicle_model));
        vehicle_lot = ((TextView) hasViews.internalFindViewById(R.id.vehicle_lot));
        vehicle_tdelivery = ((TextView) hasViews.internalFindViewById(R.id.vehicle_tdelivery));
        vehicule_picture = ((CachedImageView) hasViews.internalFindViewById(R.id.vehicule_picture));
    }

}
