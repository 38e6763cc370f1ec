/*
 * Activity subclass that runs the vehicle-creation screen. It binds the layout's text fields,
 * picture view and scan buttons to the parent's members, reads a mission id from the launching
 * intent, and routes menu choices and activity results to the parent's handlers. During onCreate a
 * private notifier is swapped in so this instance registers as its listener; the later
 * setContentView call fires that notifier, which runs onViewChanged to look up views, attach click
 * listeners and finally call buildView. Dialog methods are moved onto the main thread and image
 * URI resolution onto a background thread. IntentBuilder_ builds the launching intent and starts
 * it from a context, platform fragment or support fragment.
 */
package com.misabex.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.misabex.R;
import com.misabex.views.CachedImageView;
import com.misabex.views.widgets.Box;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleCreationActivity_
    extends VehicleCreationActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key for the mission id int; injectExtras_ reads the same literal string, so the two must
     * stay equal.
     */
    public final static String DETAIL_MISSION_ID_EXTRA = "extraDetailMission";
    /**
     * Per-instance notifier; it reaches this activity only because init_ registers the listener
     * while this notifier is the installed one.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so that registerOnViewChangedListener in init_ attaches
        // to this instance's notifier; the previous one is put back afterwards so other objects
        // keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so detailMissionId is already set when the parent's onCreate
        // executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the override below notifies
        // onViewChangedNotifier_, so view binding and buildView happen here, after super.onCreate.
        setContentView(R.layout.carcreation_activity);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a mismatched T fails with ClassCastException where the caller uses the
        // result, not inside this method.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload notifies only after the layout is set, so lookups find the
        // new views; calling any of them again rebinds every field and reruns buildView.
        super.setContentView(layoutResID);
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the id is absent from the layout; fields take whatever is
        // returned, while click listeners below are attached only to non-null views.
        vehicle_number = (EditText) hasViews.internalFindViewById(R.id.vehicle_number);
        vehicle_vin = (EditText) hasViews.internalFindViewById(R.id.vehicle_vin);
        vehicle_licensenb = (EditText) hasViews.internalFindViewById(R.id.vehicle_licensenb);
        vehicle_mark = (EditText) hasViews.internalFindViewById(R.id.vehicle_mark);
        vehicle_model = (EditText) hasViews.internalFindViewById(R.id.vehicle_model);
        vehicle_lot = (EditText) hasViews.internalFindViewById(R.id.vehicle_lot);
        vehicle_tdelivery = (EditText) hasViews.internalFindViewById(R.id.vehicle_tdelivery);
        box_info = (Box) hasViews.internalFindViewById(R.id.box_info);
        vehicule_picture = (CachedImageView) hasViews.internalFindViewById(R.id.vehicule_picture);
        // The three scan buttons are kept only as locals; after this method the click listeners
        // are their only use.
        View view_scan_vehicle = hasViews.internalFindViewById(R.id.scan_vehicle_number);
        View view_scan_VIN = hasViews.internalFindViewById(R.id.scan_vehicle_vin);
        View view_scan_LNB = hasViews.internalFindViewById(R.id.scan_vehicle_licensenb);
        {
            View view = vehicule_picture;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        clickOnVehiculePicture();
                    }

                }
                );
            }
        }
        {
            View view = view_scan_vehicle;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        scanVehicle();
                    }

                }
                );
            }
        }
        {
            View view = view_scan_VIN;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        scanVIN();
                    }

                }
                );
            }
        }
        {
            View view = view_scan_LNB;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        scanLicenseNB();
                    }

                }
                );
            }
        }
        // Runs last so buildView sees every field bound and every listener attached.
        buildView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates before calling super so the parent sees the menu items already present.
        getMenuInflater().inflate(R.menu.vehicle_creation_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Each handled id returns true to stop further dispatch; any other id falls through to the
        // parent.
        if (itemId == android.R.id.home) {
            this.onFinishItemSelected();
            return true;
        }
        if (itemId == R.id.MENU_SAVE) {
            this.onSaveItemSelected();
            return true;
        }
        if (itemId == R.id.MENU_CANCEL) {
            this.onCancelItemSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras or no matching key, detailMissionId keeps whatever value it already had.
        if (extras_!= null) {
            if (extras_.containsKey("extraDetailMission")) {
                detailMissionId = extras_.getInt("extraDetailMission");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras so a replacement intent updates detailMissionId; a new intent without
        // the key leaves the previous id in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arrive with the request code given at launch: 1, 2 and 3 go to the vehicle, VIN
        // and licence-number scan handlers, 4 calls onPictureTaked with only the result code (data
        // is dropped), 5 passes the picked image data, and any other code is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                onResultVehicle(resultCode, data);
                break;
            case 2:
                onResultVIN(resultCode, data);
                break;
            case 3:
                onResultLCNB(resultCode, data);
                break;
            case 4:
                onPictureTaked(resultCode);
                break;
            case 5:
                onPictureSelected(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void showInformationDialog(final String tag, final String message) {
        // Queued to the main thread with no delay, so the dialog is shown after the current call
        // returns; the arguments are final so the Runnable can capture them.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                // The qualified super call reaches the parent's implementation; a plain super
                // inside the anonymous Runnable would refer to the Runnable's own superclass, and
                // calling this override again would just queue another task.
                VehicleCreationActivity_.super.showInformationDialog(tag, message);
            }

        }
        , 0);
    }

    @Override
    public void showInformationDialog(final String tag, final String message, final String buttonText) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                VehicleCreationActivity_.super.showInformationDialog(tag, message, buttonText);
            }

        }
        , 0);
    }

    @Override
    public void showInformationDialogWithCustomTag(final String tag, final String message, final String customTag) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                VehicleCreationActivity_.super.showInformationDialogWithCustomTag(tag, message, customTag);
            }

        }
        , 0);
    }

    @Override
    public void showInformationDialogWithKill(final String tag, final String message, final boolean killActivity) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                VehicleCreationActivity_.super.showInformationDialogWithKill(tag, message, killActivity);
            }

        }
        , 0);
    }

    @Override
    public void removeProgressDialog() {
        // Same main-thread hand-off as the dialog methods above, so callers on worker threads may
        // dismiss the progress dialog.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                VehicleCreationActivity_.super.removeProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void removeInformationsDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                VehicleCreationActivity_.super.removeInformationsDialog();
            }

        }
        , 0);
    }

    @Override
    public void showErrorCommunicationPopUp(final boolean killActivity) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                VehicleCreationActivity_.super.showErrorCommunicationPopUp(killActivity);
            }

        }
        , 0);
    }

    @Override
    public void showNoInternetPopUp(final boolean killActivity) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                VehicleCreationActivity_.super.showNoInternetPopUp(killActivity);
            }

        }
        , 0);
    }

    @Override
    public void showNoGpsPopUp() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                VehicleCreationActivity_.super.showNoGpsPopUp();
            }

        }
        , 0);
    }

    @Override
    public void onUriImageResolved(final String path) {
        // Runs the parent's handling of the resolved path on the main thread, whichever thread
        // delivered it.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                VehicleCreationActivity_.super.onUriImageResolved(path);
            }

        }
        , 0);
    }

    @Override
    public void resolveImageUri(final Uri dataData) {
        // The parent's resolveImageUri runs on a BackgroundExecutor thread, so this method returns
        // at once to its caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    VehicleCreationActivity_.super.resolveImageUri(dataData);
                } catch (Throwable e) {
                    // Any Throwable from the parent is forwarded to the default uncaught-exception
                    // handler instead of being swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder for the intent that opens this activity; extras are added through the
     * inherited extra method.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, VehicleCreationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), VehicleCreationActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), VehicleCreationActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so the activity is
                        // started plainly and requestCode is not used.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * For example intent(context).detailMissionId(42) stores 42 under DETAIL_MISSION_ID_EXTRA,
         * and injectExtras_ later reads it back into detailMissionId.
         */
        public IntentBuilder_ detailMissionId(int detailMissionId) {
            return super.extra(DETAIL_MISSION_ID_EXTRA, detailMissionId);
        }

    }

}
