/*
 * Extends VehicleReservationActivity with view binding, intent-extra injection and thread
 * hand-offs. In onCreate it installs its own view-change notifier, reads the mission id extra,
 * runs the base onCreate, restores the previous notifier and then sets the reservation layout.
 * Each setContentView variant fires the notifier, which calls onViewChanged to look up the twelve
 * toggle buttons and then place them. The dialog and popup methods re-post the base implementation
 * onto the main thread, while resolveImageUri runs the base version on a background executor. The
 * nested builder creates intents that target this class, optionally carrying the mission id, and
 * starts them from a context, a platform fragment or a support fragment.
 */
package com.misabex.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;

import com.misabex.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleReservationActivity_
    extends VehicleReservationActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key that injectExtras_ reads and IntentBuilder_.detailMissionId writes; both sides
     * must use the same key or detailMissionId stays unset.
     */
    public final static String DETAIL_MISSION_ID_EXTRA = "extraDetailMission";
    /**
     * Notifier owned by this instance; init_ registers onViewChanged with it, and each
     * setContentView override fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one while init_ and the base onCreate run, so
        // the registration in init_ lands on onViewChangedNotifier_; the previous notifier is put
        // back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so detailMissionId already holds the extra when the base
        // onCreate body executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the base onCreate; the setContentView override fires the notifier, so the
        // toggle fields are bound only from this point on.
        setContentView(R.layout.reservation_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires after the layout is in place so that onViewChanged can find the toggles; the two
        // overloads below do the same.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static VehicleReservationActivity_.IntentBuilder_ intent(Context context) {
        return new VehicleReservationActivity_.IntentBuilder_(context);
    }

    public static VehicleReservationActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new VehicleReservationActivity_.IntentBuilder_(fragment);
    }

    public static VehicleReservationActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new VehicleReservationActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up the twelve ToggleButton fields by id in the layout just set; a view with one of
        // these ids that is not a ToggleButton throws ClassCastException, and an id absent from
        // the layout leaves its field null.
        checkBox1 = (ToggleButton) hasViews.internalFindViewById(R.id.checkBox1);
        checkBox2 = (ToggleButton) hasViews.internalFindViewById(R.id.checkBox2);
        checkBox3 = (ToggleButton) hasViews.internalFindViewById(R.id.checkBox3);
        checkBox4 = (ToggleButton) hasViews.internalFindViewById(R.id.checkBox4);
        checkBox5 = (ToggleButton) hasViews.internalFindViewById(R.id.checkBox5);
        checkBox6 = (ToggleButton) hasViews.internalFindViewById(R.id.checkBox6);
        checkBox7 = (ToggleButton) hasViews.internalFindViewById(R.id.checkBox7);
        checkBox8 = (ToggleButton) hasViews.internalFindViewById(R.id.checkBox8);
        checkBox9 = (ToggleButton) hasViews.internalFindViewById(R.id.checkBox9);
        checkBox10 = (ToggleButton) hasViews.internalFindViewById(R.id.checkBox10);
        checkBox11 = (ToggleButton) hasViews.internalFindViewById(R.id.checkBox11);
        checkBox12 = (ToggleButton) hasViews.internalFindViewById(R.id.checkBox12);
        // Called only after all twelve fields are assigned, so placeCheckbox sees the bound views.
        placeCheckbox();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home/up item goes to onItemSelected and is reported as consumed; any
        // other item falls through to the base handling.
        if (item.getItemId() == android.R.id.home) {
            onItemSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // With no extras, or with extras that lack the key, detailMissionId keeps the value it
        // already had; when present, the key is read as an int.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(DETAIL_MISSION_ID_EXTRA)) {
                detailMissionId = extras_.getInt(DETAIL_MISSION_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so that a new intent replaces detailMissionId; views are not rebound
        // here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void showInformationDialog(final String param_title_, final String param_message_) {
        // Queues the base implementation on the main thread with no delay, so the dialog appears
        // after this method returns, whichever thread calls it; the overrides below follow the
        // same pattern.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VehicleReservationActivity_.super.showInformationDialog(param_title_, param_message_);
            }
        }, 0L);
    }

    @Override
    public void showInformationDialog(final String param_title_, final String param_message_, final String param_extraMessage_) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VehicleReservationActivity_.super.showInformationDialog(param_title_, param_message_, param_extraMessage_);
            }
        }, 0L);
    }

    @Override
    public void showInformationDialogWithCustomTag(final String param_title_, final String param_message_, final String param_customTag_) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VehicleReservationActivity_.super.showInformationDialogWithCustomTag(param_title_, param_message_, param_customTag_);
            }
        }, 0L);
    }

    @Override
    public void showInformationDialogWithKill(final String param_title_, final String param_message_, final boolean param_killApp) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VehicleReservationActivity_.super.showInformationDialogWithKill(param_title_, param_message_, param_killApp);
            }
        }, 0L);
    }

    @Override
    public void removeProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VehicleReservationActivity_.super.removeProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void removeInformationsDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VehicleReservationActivity_.super.removeInformationsDialog();
            }
        }, 0L);
    }

    @Override
    public void showErrorCommunicationPopUp(final boolean param_killApp) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VehicleReservationActivity_.super.showErrorCommunicationPopUp(param_killApp);
            }
        }, 0L);
    }

    @Override
    public void showNoInternetPopUp(final boolean param_killApp) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VehicleReservationActivity_.super.showNoInternetPopUp(param_killApp);
            }
        }, 0L);
    }

    @Override
    public void showNoGpsPopUp() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VehicleReservationActivity_.super.showNoGpsPopUp();
            }
        }, 0L);
    }

    @Override
    public void onUriImageResolved(final String imageUri) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VehicleReservationActivity_.super.onUriImageResolved(imageUri);
            }
        }, 0L);
    }

    @Override
    public void resolveImageUri(final Uri data) {
        // Runs the base implementation on a background executor thread instead of the caller's
        // thread, so this method returns before the URI is resolved.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    VehicleReservationActivity_.super.resolveImageUri(data);
                } catch (Throwable exception) {
                    // Anything thrown by the base resolveImageUri goes to the default
                    // uncaught-exception handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Builds an Intent aimed at VehicleReservationActivity_; the constructor used decides which
     * component starts it in startForResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<VehicleReservationActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VehicleReservationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context, and the fragment is kept so
            // that startForResult starts the activity through it.
            super(fragment.getActivity(), VehicleReservationActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), VehicleReservationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment takes precedence, then the platform fragment, then an Activity
            // context. For example, a builder made with intent(applicationContext) ends in
            // context.startActivity, which drops requestCode, so no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_ == null) {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                } else {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                }
            }
            // The returned starter wraps the same context that the intent was built from.
            return new PostActivityStarter(context);
        }

        /**
         * Id of the mission passed to the activity as an extra
         */
        public VehicleReservationActivity_.IntentBuilder_ detailMissionId(int detailMissionId) {
            // Stored as an int, which matches the getInt call in injectExtras_.
            return super.extra(DETAIL_MISSION_ID_EXTRA, detailMissionId);
        }

    }

}
