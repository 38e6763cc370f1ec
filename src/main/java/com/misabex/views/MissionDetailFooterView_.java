/*
 * Inflates the footer layout into the view once and fills the save and send button fields from it.
 * The constructor registers the instance with its own change notifier, and build calls
 * onFinishInflate, which inflates and triggers onViewChanged; until then both button fields are
 * null and bind would fail.
 */
package com.misabex.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.misabex.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MissionDetailFooterView_
    extends MissionDetailFooterView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps a later onFinishInflate call from the framework from inflating the layout again after
     * build.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MissionDetailFooterView_(Context context) {
        super(context);
        init_();
    }

    public static MissionDetailFooterView build(Context context) {
        MissionDetailFooterView_ instance = new MissionDetailFooterView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.mission_detail_footer_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier only while registering, then restores the previous one
        // so other views are unaffected.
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
        mission_send = ((Button) hasViews.internalFindViewById(R.id.mission_send));
        mission_save = ((Button) hasViews.internalFindViewById(R.id.mission_save));
    }

}
