/*
 * Subclass of MissionAdapterView that inflates mission_adapter_view into itself on the first
 * onFinishInflate, then binds the six @ViewById fields through onViewChanged. Rows made in code
 * should come from build, so the fields are set before bind is called.
 */
package com.misabex.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misabex.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MissionAdapterView_
extends MissionAdapterView
implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MissionAdapterView_(Context context) {
        super(context);
        init_();
    }

    public static MissionAdapterView build(Context context) {
        MissionAdapterView_ instance = new MissionAdapterView_(context);
        // Inflation and field lookup happen here; without this call every field stays null and
        // bind would hit null views.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Stops the row layout from being inflated twice when onFinishInflate is called again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.mission_adapter_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to this view's own notifier by making it current briefly and then
        // restoring the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((T) (findViewById(id)));
    }

    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by the id of the same name; an id missing from the layout leaves
        // that field null.
        mission_img = ((ImageView) hasViews.internalFindViewById(R.id.mission_img));
        green_check = ((ImageView) hasViews.internalFindViewById(R.id.green_check));
        mission_title = ((TextView) hasViews.internalFindViewById(R.id.mission_title));
        mission_number = ((TextView) hasViews.internalFindViewById(R.id.mission_number));
        planified_text = ((TextView) hasViews.internalFindViewById(R.id.planified_text));
        valid_text = ((TextView) hasViews.internalFindViewById(R.id.valid_text));
    }

}
