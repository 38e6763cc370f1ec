/*
 * Subclass of VehicleDetailSheetActivity that wires the screen at runtime: it reads the mission id
 * and consultation flag from the launch intent, creates the reservation adapter, inflates the
 * detail sheet layout and then binds the reservation list's click handlers before calling
 * buildView. Dialog and image-result callbacks from the base class are posted to the main thread,
 * while resolveImageUri is pushed to a background executor. Request codes coming back from child
 * activities are routed to the photo handlers. The nested IntentBuilder_ writes extras under the
 * same keys that injectExtras_ reads, so a launch built with it arrives with both fields set.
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
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import com.misabex.R;
import com.misabex.adapters.ReservationAdapter_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleDetailSheetActivity_
    extends VehicleDetailSheetActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Intent keys shared by the builder setters and injectExtras_; if the two sides used different
     * strings, a launch would arrive with the fields at their defaults.
     */
    public final static String IS_CONSULTATION_VIEW_EXTRA = "extraConsultationDetailMission";
    public final static String EXTRA_DETAIL_MISSION_ID_EXTRA = "extraDetailMission";
    /**
     * Holds the listeners registered while it is installed (this activity, in init_) and tells
     * them each time setContentView replaces the view tree.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is swapped in around init_ and super.onCreate, so the
        // registerOnViewChangedListener call in init_ lands on it; the previous notifier is put
        // back right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the adapter and the intent extras are already set
        // when the base class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here fires notifyViewChanged and so onViewChanged; the list handlers and
        // buildView therefore run only once the layout exists.
        setContentView(R.layout.detail_sheet_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // View lookup used by the notifier's listeners through the HasViews interface.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adapter = ReservationAdapter_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three setContentView variants notify after inflating, so view fields are bound again
        // whenever the content changes.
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

    /**
     * Entry points for launching this screen from a context, a platform fragment or a support
     * fragment; the fragment forms let a result return to that fragment.
     */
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
        // If the layout has no list_res view, no click handlers are set, but buildView still runs.
        list_res = ((ListView) hasViews.internalFindViewById(R.id.list_res));
        if (list_res!= null) {
            list_res.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the row position is forwarded; the clicked view and row id are ignored.
                    VehicleDetailSheetActivity_.this.onItemListClicked(position);
                }

            }
            );
            list_res.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    VehicleDetailSheetActivity_.this.onItemLongClickListener(position);
                    // Returning true consumes the long press, so the same touch does not also
                    // reach onItemListClicked.
                    return true;
                }

            }
            );
        }
        buildView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home/up item goes to onUpItemSelected and is reported as handled; any
        // other item falls through to the base class.
        if (item.getItemId() == android.R.id.home) {
            this.onUpItemSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // Null extras leave both fields untouched; a missing key likewise keeps the field's
        // current value instead of resetting it.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IS_CONSULTATION_VIEW_EXTRA)) {
                isConsultationView = extras_.getBoolean(IS_CONSULTATION_VIEW_EXTRA);
            }
            if (extras_.containsKey(EXTRA_DETAIL_MISSION_ID_EXTRA)) {
                extraDetailMissionId = extras_.getInt(EXTRA_DETAIL_MISSION_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so the fields follow the new intent; keys absent from it keep the
        // values taken from the previous one.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Base result handling runs first; then code 4 goes to onPictureTaked, which ignores the
        // data intent, and code 5 to onPictureSelected with it. Other codes get only the base
        // call.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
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
    public void showInformationDialog(final String string, final String string2) {
        // Posted to the main thread with no delay, so the base dialog code runs there even when
        // called from a background task, and the caller returns before the dialog appears.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // super is qualified with this class so the base method runs; an unqualified call
                // would reach this override again and post itself endlessly.
                VehicleDetailSheetActivity_.super.showInformationDialog(string, string2);
            }

        }
        , 0);
    }

    @Override
    public void showInformationDialog(final String string, final String string2, final String string3) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VehicleDetailSheetActivity_.super.showInformationDialog(string, string2, string3);
            }

        }
        , 0);
    }

    @Override
    public void showInformationDialogWithCustomTag(final String string, final String string2, final String string3) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VehicleDetailSheetActivity_.super.showInformationDialogWithCustomTag(string, string2, string3);
            }

        }
        , 0);
    }

    @Override
    public void showInformationDialogWithKill(final String string, final String string2, final boolean allowKill) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VehicleDetailSheetActivity_.super.showInformationDialogWithKill(string, string2, allowKill);
            }

        }
        , 0);
    }

    @Override
    public void removeProgressDialog() {
        // Dismissal goes through the same main-thread queue as the show calls above.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VehicleDetailSheetActivity_.super.removeProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void removeInformationsDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VehicleDetailSheetActivity_.super.removeInformationsDialog();
            }

        }
        , 0);
    }

    @Override
    public void showErrorCommunicationPopUp(final boolean killActivity) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VehicleDetailSheetActivity_.super.showErrorCommunicationPopUp(killActivity);
            }

        }
        , 0);
    }

    @Override
    public void showNoInternetPopUp(final boolean killActivity) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VehicleDetailSheetActivity_.super.showNoInternetPopUp(killActivity);
            }

        }
        , 0);
    }

    @Override
    public void showNoGpsPopUp() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VehicleDetailSheetActivity_.super.showNoGpsPopUp();
            }

        }
        , 0);
    }

    @Override
    public void onUriImageResolved(final String pathImage) {
        // Posted to the main thread because the base handler changes views, while resolveImageUri
        // below runs off it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VehicleDetailSheetActivity_.super.onUriImageResolved(pathImage);
            }

        }
        , 0);
    }

    @Override
    public void resolveImageUri(final Uri fileUri) {
        // The base resolveImageUri runs on a background thread, with an empty id and serial, so
        // the caller returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    VehicleDetailSheetActivity_.super.resolveImageUri(fileUri);
                } catch (Throwable e) {
                    // Any Throwable is handed to the default uncaught-exception handler instead of
                    // being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Chainable builder for the launch intent; it remembers which kind of fragment created it so
     * startForResult can send the result back to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<VehicleDetailSheetActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VehicleDetailSheetActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context used for the intent and for the fallback
            // start paths.
            super(fragment.getActivity(), VehicleDetailSheetActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), VehicleDetailSheetActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Dispatch order: support fragment, platform fragment, then an Activity context; a
            // context that is not an Activity can only start the screen plainly, so requestCode is
            // dropped and no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public VehicleDetailSheetActivity_.IntentBuilder_ isConsultationView(boolean isConsultationView) {
            // Stored as a boolean, matching the getBoolean read in injectExtras_.
            return super.extra(IS_CONSULTATION_VIEW_EXTRA, isConsultationView);
        }

        public VehicleDetailSheetActivity_.IntentBuilder_ extraDetailMissionId(int extraDetailMissionId) {
            // Stored as an int, matching the getInt read in injectExtras_.
            return super.extra(EXTRA_DETAIL_MISSION_ID_EXTRA, extraDetailMissionId);
        }

    }

}
