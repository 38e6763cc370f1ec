/*
 * Adds the wiring that the parent screen depends on. During onCreate it loads both string arrays
 * from resources and registers itself for view-change notices. Setting the layout then triggers
 * onViewChanged, which finds the four views, attaches the two button click handlers and finally
 * calls buildView. It also turns the home menu item into onItemSelected, moves the base class's
 * dialog and image callbacks onto the UI thread, runs resolveImageUri on a background thread, and
 * offers builders for intents that open this screen.
 */
package com.misabex.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.app.ActivityCompat;

import com.misabex.R;
import com.misabex.views.widgets.Box;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ParametersActivity_
    extends ParametersActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during init_. setContentView uses it to tell them the views
     * have changed.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance's notifier is swapped in only while init_ and super.onCreate run, so the
        // registration in init_ goes into it. The previous notifier is put back afterwards so that
        // other screens are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after init_ has loaded the arrays. This order matters because the
        // notice sent by setContentView leads to buildView, which reads those arrays.
        setContentView(R.layout.parameter_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Registering here means onViewChanged is called whenever this instance's notifier reports a
     * view change.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        refresh_freq_array = resources_.getStringArray(R.array.refresh_freq_array);
        roaming_freq_array = resources_.getStringArray(R.array.roaming_freq_array);
    }

    /**
     * Each of the three overloads sends the notice after the content is replaced. So the fields
     * are looked up again, the listeners attached again and buildView run again every time the
     * content view is set.
     */
    @Override
    public void setContentView(int layoutResID) {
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
     * Returns a builder for an intent that opens this screen from a context. The two overloads
     * below do the same from a platform fragment or a support fragment.
     */
    public static ParametersActivity_.IntentBuilder_ intent(Context context) {
        return new ParametersActivity_.IntentBuilder_(context);
    }

    public static ParametersActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ParametersActivity_.IntentBuilder_(fragment);
    }

    public static ParametersActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ParametersActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the current layout has no view with that id. Only the two
        // buttons are checked for null before use; buildView uses the boxes directly.
        refreshbox = ((Box) hasViews.internalFindViewById(R.id.box_refresh));
        roamingbox = ((Box) hasViews.internalFindViewById(R.id.box_roaming));
        spinnerRefresh = ((Button) hasViews.internalFindViewById(R.id.spinner_refresh));
        spinnerRoaming = ((Button) hasViews.internalFindViewById(R.id.spinner_roaming));
        if (spinnerRefresh != null) {
            spinnerRefresh.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ParametersActivity_.this.clickRefreshSpinner();
                }

            });
        }
        if (spinnerRoaming != null) {
            spinnerRoaming.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ParametersActivity_.this.clickRoamingSpinner();
                }

            });
        }
        // Runs last, after all four fields are assigned and the click handlers are attached.
        this.buildView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the home item as handled. Any other item goes to the parent class.
        if (item.getItemId() == android.R.id.home) {
            onItemSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showInformationDialog(final String title, final String buttonTest) {
        // Wraps the base call in a task for the UI thread executor with an empty id and no delay,
        // so it may be called from any thread. The overrides below, down to onUriImageResolved,
        // follow the same pattern for their own base methods.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ParametersActivity_.super.showInformationDialog(title, buttonTest);
            }

        }, 0);
    }

    @Override
    public void showInformationDialog(final String title, final String message, final String buttonText) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ParametersActivity_.super.showInformationDialog(title, message, buttonText);
            }

        }, 0);
    }

    @Override
    public void showInformationDialogWithCustomTag(final String title, final String buttonTest, final String customTag) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ParametersActivity_.super.showInformationDialogWithCustomTag(title, buttonTest, customTag);
            }

        }, 0);
    }

    @Override
    public void showInformationDialogWithKill(final String title, final String buttonTest, final boolean killApp) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ParametersActivity_.super.showInformationDialogWithKill(title, buttonTest, killApp);
            }

        }, 0);
    }

    @Override
    public void removeProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ParametersActivity_.super.removeProgressDialog();
            }

        }, 0);
    }

    @Override
    public void removeInformationsDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ParametersActivity_.super.removeInformationsDialog();
            }

        }, 0);
    }

    @Override
    public void showErrorCommunicationPopUp(final boolean killApp) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ParametersActivity_.super.showErrorCommunicationPopUp(killApp);
            }

        }, 0);
    }

    @Override
    public void showNoInternetPopUp(final boolean killApp) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ParametersActivity_.super.showNoInternetPopUp(killApp);
            }

        }, 0);
    }

    @Override
    public void showNoGpsPopUp() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ParametersActivity_.super.showNoGpsPopUp();
            }

        }, 0);
    }

    @Override
    public void onUriImageResolved(final String imagePath) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ParametersActivity_.super.onUriImageResolved(imagePath);
            }

        }, 0);
    }

    @Override
    public void resolveImageUri(final Uri profilUrI) {
        // Runs the base resolveImageUri as a background task with an empty id, an empty serial and
        // no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ParametersActivity_.super.resolveImageUri(profilUrI);
                } catch (Throwable e) {
                    // Nothing can catch an error thrown on the background thread, so it is passed
                    // to the thread's default uncaught-exception handler instead.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds the intent for this screen and remembers what started it, so that startForResult can
     * send the request through the right component.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ParametersActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ParametersActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context. The fragment itself is kept so that a
            // result comes back to it rather than to its activity.
            super(fragment.getActivity(), ParametersActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ParametersActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first, then the platform fragment, then an Activity
            // context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the
                        // request code is dropped and the screen is started with a plain
                        // startActivity.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned object is built from the same context the builder was given.
            return new PostActivityStarter(context);
        }

    }

}
