/*
 * Wires VehicleDetailReservationActivity into the AndroidAnnotations runtime. During onCreate it
 * copies the launching intent's extras into the parent's fields. Setting the layout then fires the
 * view-changed notification, which looks up the widgets, attaches click handlers and calls
 * buildView. Dialog, content-update and image-URI callbacks are overridden so their parent
 * implementations run on the UI thread, while resolveImageUri runs on a background executor. The
 * nested IntentBuilder_ writes extras under the same key constants that injectExtras_ reads back,
 * so both sides depend on those constants staying in step.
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
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.misabex.R;
import com.misabex.models.basetype.DataReservation;
import com.misabex.views.CachedImageView;
import com.misabex.views.widgets.Box;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleDetailReservationActivity_
        extends VehicleDetailReservationActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by IntentBuilder_ (writer) and injectExtras_ (reader). Other screens also
     * put values under these keys directly on a plain Intent, so changing a key string affects
     * those callers too.
     */
    public final static String TITLE_ID_EXTRA = "extrareservationGroupName";
    public final static String CAT_ID_EXTRA = "extrareservationGroupId";
    public final static String DETAIL_ID_EXTRA = "extraDetailMission";
    public final static String RESERVE_ID_EXTRA = "extraDetaiReservationId";
    public final static String IS_ONLY_CONSULTATION_EXTRA = "extraDetaiReservationOnlyConsultation";
    public final static String IS_VIEW_CONSULTATION_EXTRA = "extraDetaiReservationConsultation";
    
    /**
     * Owned by this instance: init_ registers onViewChanged on it during onCreate, and every
     * setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so that the registration inside init_ lands on
        // it; the previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the parent's onCreate already sees
        // titleID, catId, detailId, reserveID and the two consultation flags.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout triggers notifyViewChanged, which runs onViewChanged and, at its
        // end, buildView.
        setContentView(R.layout.detail_reservation_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked here; a layout widget of the wrong type only fails later, at the
        // explicit cast in onViewChanged.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload notifies after the parent call, so replacing the content
        // rebinds the widget fields and runs buildView again.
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

    /**
     * Entry points for a launch intent; the fragment variants make startForResult deliver the
     * result to that fragment instead of an activity.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Widgets are bound first and buildView is called last, so buildView can rely on these
        // fields. A view missing from the layout leaves its field null and gets no listener.
        box_reservation = ((Box) hasViews.internalFindViewById(R.id.box_reservation));
        box_photos = ((Box) hasViews.internalFindViewById(R.id.box_photos));
        spinner_position = ((Button) hasViews.internalFindViewById(R.id.spinner_position));
        spinner_nature = ((Button) hasViews.internalFindViewById(R.id.spinner_nature));
        spinner_bad = ((Button) hasViews.internalFindViewById(R.id.spinner_bad));
        reservation_add = ((Button) hasViews.internalFindViewById(R.id.reservation_add));
        reservation_img1 = ((CachedImageView) hasViews.internalFindViewById(R.id.reservation_img1));
        reservation_img2 = ((CachedImageView) hasViews.internalFindViewById(R.id.reservation_img2));
        reservation_comment = ((EditText) hasViews.internalFindViewById(R.id.reservation_comment));
        // The cancel view is only kept locally because nothing but its click handler uses it.
        final View view_ = hasViews.internalFindViewById(R.id.reservation_cancel);
        if (reservation_img1!= null) {
            reservation_img1 .setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VehicleDetailReservationActivity_.this.clickOnPicutreOne();
                }
            });
            // Returning true consumes the long press, so the plain click handler does not also
            // fire for the same touch.
            reservation_img1 .setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    VehicleDetailReservationActivity_.this.clickLongOnPicutreOne();
                    return true;
                }
            });
        }
        if (reservation_img2 != null) {
            reservation_img2 .setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VehicleDetailReservationActivity_.this.clickOnPicutreTwo();
                }
            });
            reservation_img2 .setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    VehicleDetailReservationActivity_.this.clickLongOnPicutreTwo();
                    return true;
                }
            });
        }
        if (view_!= null) {
            view_ .setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VehicleDetailReservationActivity_.this.clickCancel();
                }
            });
        }
        if (reservation_add != null) {
            reservation_add .setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VehicleDetailReservationActivity_.this.clickAdd();
                }
            });
        }
        buildView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home item is routed to onItemSelected and consumed; any other item goes
        // to the parent.
        if (item.getItemId() == android.R.id.home) {
            onItemSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // A missing bundle changes nothing, and each field is assigned only when its key is
        // present, so an absent key keeps the field's current value instead of resetting it to a
        // default.
        if (extras_!= null) {
            if (extras_ .containsKey(TITLE_ID_EXTRA)) {
                titleID = extras_ .getInt(TITLE_ID_EXTRA);
            }
            if (extras_ .containsKey(CAT_ID_EXTRA)) {
                catId = extras_ .getInt(CAT_ID_EXTRA);
            }
            if (extras_ .containsKey(DETAIL_ID_EXTRA)) {
                detailId = extras_ .getInt(DETAIL_ID_EXTRA);
            }
            if (extras_ .containsKey(RESERVE_ID_EXTRA)) {
                reserveID = extras_ .getString(RESERVE_ID_EXTRA);
            }
            if (extras_ .containsKey(IS_ONLY_CONSULTATION_EXTRA)) {
                isOnlyConsultation = extras_ .getBoolean(IS_ONLY_CONSULTATION_EXTRA);
            }
            if (extras_ .containsKey(IS_VIEW_CONSULTATION_EXTRA)) {
                isViewConsultation = extras_ .getBoolean(IS_VIEW_CONSULTATION_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The extras are read again after the new intent is stored, because injectExtras_ reads
        // through getIntent().
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parent sees every result first, then request code 4 goes to onPictureTaked with only
        // the result code, 5 goes to onPictureSelected with the returned data, and any other code
        // gets no further handling.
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
    public void showInformationDialog(final String aMessage, final String okLabel) {
        // This override and the ones after it, through updateContent, pass the parent
        // implementation to the UI-thread executor with no delay. Callers on any thread may use
        // them, and the view work always happens on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                VehicleDetailReservationActivity_.super.showInformationDialog(aMessage, okLabel);
            }
        }
        , 0L);
    }

    @Override
    public void showInformationDialog(final String aMessage, final String okLabel, final String tag) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                VehicleDetailReservationActivity_.super.showInformationDialog(aMessage, okLabel, tag);
            }
        }
        , 0L);
    }

    @Override
    public void showInformationDialogWithCustomTag(final String content, final String btn, final String tag) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                VehicleDetailReservationActivity_.super.showInformationDialogWithCustomTag(content, btn, tag);
            }
        }
        , 0L);
    }

    @Override
    public void showInformationDialogWithKill(final String aMessage, final String okLabel, final boolean forceClose) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                VehicleDetailReservationActivity_.super.showInformationDialogWithKill(aMessage, okLabel, forceClose);
            }
        }
        , 0L);
    }

    @Override
    public void removeProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                VehicleDetailReservationActivity_.super.removeProgressDialog();
            }
        }
        , 0L);
    }

    @Override
    public void removeInformationsDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                VehicleDetailReservationActivity_.super.removeInformationsDialog();
            }
        }
        , 0L);
    }

    @Override
    public void showErrorCommunicationPopUp(final boolean forceClose) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                VehicleDetailReservationActivity_.super.showErrorCommunicationPopUp(forceClose);
            }
        }
        , 0L);
    }

    @Override
    public void showNoInternetPopUp(final boolean forceClose) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                VehicleDetailReservationActivity_.super.showNoInternetPopUp(forceClose);
            }
        }
        , 0L);
    }

    @Override
    public void showNoGpsPopUp() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                VehicleDetailReservationActivity_.super.showNoGpsPopUp();
            }
        }
        , 0L);
    }

    @Override
    public void onUriImageResolved(final String uri) {
        // Delivers the resolved image string to the parent on the UI thread, where it may update
        // views.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                VehicleDetailReservationActivity_.super.onUriImageResolved(uri);
            }
        }
        , 0L);
    }

    @Override
    protected void updateContent(final DataReservation dataReservation) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                VehicleDetailReservationActivity_.super.updateContent(dataReservation);
            }
        }
        , 0L);
    }

    @Override
    public void resolveImageUri(final Uri uri) {
        // The parent's URI resolution runs on the background executor so the caller's thread is
        // not held up while it works.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    VehicleDetailReservationActivity_.super.resolveImageUri(uri);
                } catch (Throwable e) {
                    // Any throwable is passed to the default uncaught-exception handler rather
                    // than being swallowed inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Fluent builder for the launch intent. Each setter below stores one extra under its key
     * constant and returns the builder for chaining.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * Set by whichever fragment constructor was used, so at most one is non-null;
         * startForResult uses it to pick who receives the result.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VehicleDetailReservationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context comes from fragment.getActivity(), so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), VehicleDetailReservationActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), VehicleDetailReservationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher is chosen in order: support fragment, then platform fragment, then an
            // Activity context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            }
            else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                }
                else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive results, so the intent
                        // is started with startActivity and requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ titleID(int titleID) {
            return ((IntentBuilder_) super.extra(TITLE_ID_EXTRA, titleID));
        }

        public IntentBuilder_ catId(int catId) {
            return ((IntentBuilder_) super.extra(CAT_ID_EXTRA, catId));
        }

        public IntentBuilder_ detailId(int detailId) {
            return ((IntentBuilder_) super.extra(DETAIL_ID_EXTRA, detailId));
        }

        /**
         * The reserve id is passed as a String, while the title, category and detail extras are
         * ints.
         */
        public IntentBuilder_ reserveID(String reserveID) {
            return ((IntentBuilder_) super.extra(RESERVE_ID_EXTRA, reserveID));
        }

        public IntentBuilder_ isOnlyConsultation(boolean isOnlyConsultation) {
            return ((IntentBuilder_) super.extra(IS_ONLY_CONSULTATION_EXTRA, isOnlyConsultation));
        }

        public IntentBuilder_ isViewConsultation(boolean isViewConsultation) {
            return ((IntentBuilder_) super.extra(IS_VIEW_CONSULTATION_EXTRA, isViewConsultation));
        }

    }

}
