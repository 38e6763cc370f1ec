/*
 * Subclass of AboutActivity that does the view binding, menu dispatch and thread handoffs its
 * annotations ask for, and adds a builder for launching it. During onCreate its own notifier is
 * made current so init_ registers this activity as a listener. Each setContentView variant then
 * fires that notifier, and onViewChanged looks up the two labels and calls buildView. The dialog
 * and callback overrides run the parent method on the UI thread, while resolveImageUri runs it on
 * a background task. IntentBuilder_ starts the activity from a context, a platform fragment or a
 * support fragment.
 */
package com.misabex.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.misabex.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutActivity_ extends AboutActivity implements HasViews, OnViewChangedListener {
    /**
     * Holds the listener registered in init_; firing it from setContentView is what binds the view
     * fields.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must enclose init_ and super.onCreate so that the static registration attaches
        // this activity to onViewChangedNotifier_. Restoring the previous notifier afterwards
        // leaves other instances' registration untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This dispatches to the override below, which fires the notifier, so the labels are bound
        // and buildView has run before onCreate returns.
        setContentView(R.layout.about_activity);
    }

    /**
     * The cast is unchecked: the caller chooses T, so a view of another type fails only where the
     * result is assigned.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notifier fires after the layout is set so the views exist when onViewChanged looks
        // them up; the two overloads below keep the same order.
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The fragment forms keep the fragment so that startForResult can launch through it.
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
        // Lookups run on every notification, so each setContentView call rebinds both fields and
        // runs buildView again; an id absent from the layout yields null.
        this.aboutVersion = (TextView) hasViews.internalFindViewById(R.id.about_version);
        this.aboutBuild = (TextView) hasViews.internalFindViewById(R.id.about_build);
        buildView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here and marked consumed with true; every other item goes
        // to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onItemSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showInformationDialog(final String title, final String message) {
        // The parent method runs through UiThreadExecutor with an empty id and no delay, so
        // callers may use it from any thread; each dialog override below and onUriImageResolved
        // follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AboutActivity_.super.showInformationDialog(title, message);
            }
        }, 0L);
    }

    @Override
    public void showInformationDialog(final String title, final String message, final String buttonTest) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AboutActivity_.super.showInformationDialog(title, message, buttonTest);
            }
        }, 0L);
    }

    @Override
    public void showInformationDialogWithCustomTag(final String title, final String message, final String customTag) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AboutActivity_.super.showInformationDialogWithCustomTag(title, message, customTag);
            }
        }, 0L);
    }

    @Override
    public void showInformationDialogWithKill(final String title, final String message, final boolean allowTokill) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AboutActivity_.super.showInformationDialogWithKill(title, message, allowTokill);
            }
        }, 0L);
    }

    @Override
    public void removeProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AboutActivity_.super.removeProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void removeInformationsDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AboutActivity_.super.removeInformationsDialog();
            }
        }, 0L);
    }

    @Override
    public void showErrorCommunicationPopUp(final boolean allowTokill) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AboutActivity_.super.showErrorCommunicationPopUp(allowTokill);
            }
        }, 0L);
    }

    @Override
    public void showNoInternetPopUp(final boolean allowTokill) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AboutActivity_.super.showNoInternetPopUp(allowTokill);
            }
        }, 0L);
    }

    @Override
    public void showNoGpsPopUp() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AboutActivity_.super.showNoGpsPopUp();
            }
        }, 0L);
    }

    @Override
    public void onUriImageResolved(final String absolutePath) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AboutActivity_.super.onUriImageResolved(absolutePath);
            }
        }, 0L);
    }

    @Override
    public void resolveImageUri(final Uri imageUri) {
        // The parent method runs as a background task with an empty id and serial and no delay.
        // Any throwable goes to the default uncaught exception handler, because the caller has
        // already returned and cannot receive it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AboutActivity_.super.resolveImageUri(imageUri);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        /**
         * At most one of these is set, by whichever fragment constructor ran; the context
         * constructor leaves both null.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AboutActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is read here and becomes the builder's context for the
            // intent and for the fallback launch paths.
            super(fragment.getActivity(), AboutActivity_.class);
            this.fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AboutActivity_.class);
            this.fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of preference: support fragment, then platform fragment, then activity.
            if (this.fragmentSupport_ != null) {
                this.fragmentSupport_.startActivityForResult(this.intent, requestCode, this.lastOptions);
            } else {
                if (this.fragment_ != null) {
                    this.fragment_.startActivityForResult(this.intent, requestCode, this.lastOptions);
                } else if (this.context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) this.context, this.intent, requestCode, this.lastOptions);
                } else {
                    // With a context that is not an Activity, requestCode is dropped and a plain
                    // start is made, so no result comes back.
                    this.context.startActivity(this.intent, this.lastOptions);
                }
            }
            // Returned on every path, wrapping the builder's context for follow-up calls.
            return new PostActivityStarter(this.context);
        }
    }
}
