/*
 * Gives AlertActivity its runtime wiring: it binds view fields, attaches click and long-click
 * handlers, maps the home item and activity results to the annotated methods, and moves some calls
 * onto the main thread or a background thread. onCreate registers this instance with its own view
 * notifier and then sets the layout. Setting the layout fires onViewChanged, which binds the
 * fields, attaches the listeners and finally calls buildView. The nested IntentBuilder_ starts
 * this class, so that all of this wiring is present.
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
import android.widget.EditText;
import android.widget.RadioGroup;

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

public final class AlertActivity_ extends AlertActivity
        implements HasViews, OnViewChangedListener  {

    /**
     * One notifier per instance, so that views set on this activity notify only this activity's
     * listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so that init_ registers this activity with its own
        // notifier, and then the previous one is put back so other instances are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate. This triggers onViewChanged, so the fields are
        // bound and buildView runs before onCreate returns.
        setContentView(R.layout.alert_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: a view of the wrong type fails only where the caller assigns or
        // casts the result.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so every call binds the fields again and runs
        // buildView again.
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
     * Entry points for starting this screen from an activity context, a platform fragment or a
     * support fragment.
     */
    public static AlertActivity_.IntentBuilder_ intent(Context context) {
        return new AlertActivity_.IntentBuilder_(context);
    }

    public static AlertActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AlertActivity_.IntentBuilder_(fragment);
    }

    public static AlertActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new AlertActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast expects the layout's view to have that type, otherwise a ClassCastException is
        // thrown here.
        mAlertBox = ((Box) hasViews.internalFindViewById(R.id.box_alert));
        mGeolocBox = ((Box) hasViews.internalFindViewById(R.id.box_geoloc));
        mPhotoBox = ((Box) hasViews.internalFindViewById(R.id.box_photo));
        mAddressEditText = ((EditText) hasViews.internalFindViewById(R.id.address));
        mCommentEditText = ((EditText) hasViews.internalFindViewById(R.id.comment));
        mAlertImage = ((CachedImageView) hasViews.internalFindViewById(R.id.alert_img));
        mValidateButtonView = hasViews.internalFindViewById(R.id.send);
        mRadioGroupLayout = ((RadioGroup) hasViews.internalFindViewById(R.id.alert_radigroup));
        View view_cancel = hasViews.internalFindViewById(R.id.cancel);
        // Listeners are attached only to views that the layout actually contains.
        if (view_cancel != null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCancelClicked();
                }
            });
        }
        if (mValidateButtonView!= null) {
            mValidateButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSendClicked();
                }
            });
        }
        if (mAlertImage != null) {
            mAlertImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPicutreClicked();
                }
            });
            mAlertImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onPicutreLongClicked();
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
        // Called last, because buildView needs every field bound above.
        buildView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home is consumed here; any other item goes to the superclass.
            case android.R.id.home: {
                onHomeClicked();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass sees every result first. Code 5 is then routed to the gallery handler and
        // code 4 to the camera handler, and other codes get nothing more here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                onPictureSelected(resultCode, data);
                break;
            case 4:
                onPictureTaked(resultCode);
                break;
        }
    }

    @Override
    public void showInformationDialog(final String title, final String information) {
        // This and the methods below it queue the superclass call to the main thread with no
        // delay. They can be called from any thread, but the call runs later: the no-GPS popup
        // requested in buildView, for example, appears after buildView returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlertActivity_.super.showInformationDialog(title, information);
            }
        }, 0L);
    }

    @Override
    public void showInformationDialog(final String title, final String information, final String tag) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlertActivity_.super.showInformationDialog(title, information, tag);
            }
        }, 0L);
    }

    @Override
    public void showInformationDialogWithCustomTag(final String title, final String information, final String tag) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlertActivity_.super.showInformationDialogWithCustomTag(title, information, tag);
            }
        }, 0L);
    }

    @Override
    public void showInformationDialogWithKill(final String title, final String information, final boolean killapp) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlertActivity_.super.showInformationDialogWithKill(title, information, killapp);
            }
        }, 0L);
    }

    @Override
    public void removeProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlertActivity_.super.removeProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void removeInformationsDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlertActivity_.super.removeInformationsDialog();
            }
        }, 0L);
    }

    @Override
    public void showErrorCommunicationPopUp(final boolean killApp) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlertActivity_.super.showErrorCommunicationPopUp(killApp);
            }
        }, 0L);
    }

    @Override
    public void showNoInternetPopUp(final boolean killApp) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlertActivity_.super.showNoInternetPopUp(killApp);
            }
        }, 0L);
    }

    @Override
    public void showNoGpsPopUp() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlertActivity_.super.showNoGpsPopUp();
            }
        }, 0L);
    }

    /**
     * Queued to the main thread so the image view updates happen there even when the call comes
     * from the background resolution below.
     */
    @Override
    public void onUriImageResolved( final String uri) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlertActivity_.super.onUriImageResolved(uri);
            }
        }, 0L);
    }

    /**
     * The superclass resolution runs through BackgroundExecutor, so this call returns at once.
     */
    @Override
    public void resolveImageUri(final Uri data) {
        // runs the resolution on a background thread
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AlertActivity_.super.resolveImageUri(data);
                } catch (Throwable e) {
                    // Any Throwable goes to the default uncaught exception handler, as if the
                    // background thread had thrown it.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

    /**
     * Builds an intent for AlertActivity_ and remembers which fragment, if any, should receive a
     * result.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private androidx.fragment.app.Fragment fragmentSupport;
        private android.app.Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, AlertActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment must be attached, because getActivity supplies the context for the
            // intent.
            super(fragment.getActivity(), AlertActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AlertActivity_.class);
            this.fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The result goes to whatever started the screen: support fragment first, then
            // platform fragment, then an activity context.
            if (fragmentSupport != null) {
                // Starting from the fragment delivers the result to that fragment's
                // onActivityResult.
                fragmentSupport.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an activity cannot receive a result, so the screen
                        // is started normally and requestCode is not used.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returns a PostActivityStarter for the launching context.
            return new PostActivityStarter(context);
        }

    }

}
