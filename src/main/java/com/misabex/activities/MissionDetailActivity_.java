/*
 * Turns MissionDetailActivity's annotations into working code. It injects the adapter bean and the
 * "extraMission" extra before the parent's onCreate, then looks up list_res and calls buildView
 * once the layout is set. It also inflates the options menu and routes each item to its handler.
 * UI-bound methods are re-dispatched through UiThreadExecutor and background-bound ones through
 * BackgroundExecutor, each wrapping the parent's method. IntentBuilder_ builds intents that start
 * this class, and its mission method sets the extra.
 */
package com.misabex.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import com.misabex.R;
import com.misabex.adapters.MissionDetailAdapter_;
import com.misabex.models.basetype.DataSendMissionValidation;
import com.misabex.models.basetype.Mission;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MissionDetailActivity_ extends MissionDetailActivity
        implements HasViews, OnViewChangedListener {

    public static final String MISSION_EXTRA = "extraMission";
    /**
     * Carries the view-changed callback registered in init_ and is fired by every setContentView
     * override.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while init_ and the parent's onCreate run, so listeners
        // registered then attach to this activity. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged and therefore buildView, so the extra and the
        // adapter must already be injected, which init_ does before this point.
        setContentView(R.layout.mission_detail_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // An unchecked cast: the caller's expected view type is trusted, and a wrong type fails
        // only where the result is used.
        return ((T) (findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The adapter is injected here, before onCreate, so buildDetailMissionView finds it set.
        adapter = MissionDetailAdapter_.getInstance_(this);
        injectExtras_();
    }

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
        // list_res is looked up before buildView, because buildDetailMissionView shows the list
        // and attaches to it.
        list_res = ((ListView) hasViews.internalFindViewById(R.id.list_res));
        buildView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        // Inflates the same menu as the parent's @OptionsMenu annotation, after which the parent's
        // onPrepareOptionsMenu sets the refresh item's visibility.
        mi.inflate(R.menu.mission_detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known id calls the parent's annotated handler and consumes the event, while unknown
        // ids fall through to the superclass.
        int itemId = item.getItemId();
        if (itemId == R.id.MENU_DISCONNECTION) {
            onOptionsDisconnection();
            return true;
        }
        if (itemId == R.id.MENU_PARAMETERS) {
            onOptionsParameters();
            return true;
        }
        if (itemId == R.id.MENU_REFRESH) {
            onOptionRefresh();
            return true;
        }
        if (itemId == android.R.id.home) {
            onUpItemSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras or no matching key, mission keeps its previous value, which on first
        // creation is null.
        if (extras_!= null) {
            if (extras_.containsKey(MISSION_EXTRA)) {
                mission = ((Mission) extras_.getSerializable(MISSION_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extras on setIntent replaces mission but does not rebuild the views.
        injectExtras_();
    }

    @Override
    public void showInformationDialog(final String title, final String message, final String buttonText) {
        // This override and the ones following it post the parent's method through
        // UiThreadExecutor with no delay, so background work such as loadDetail and
        // sendMissionToWs can show and remove dialogs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MissionDetailActivity_.super.showInformationDialog(title, message, buttonText);
            }
        }, 0);
    }

    @Override
    public void showInformationDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MissionDetailActivity_.super.showInformationDialog(title, message);
            }
        }, 0);
    }

    @Override
    public void showInformationDialogWithCustomTag(final String title, final String message, final String customTag) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MissionDetailActivity_.super.showInformationDialogWithCustomTag(title, message, customTag);
            }
        }, 0);
    }

    @Override
    public void showInformationDialogWithKill(final String title, final String message, final boolean toKill) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MissionDetailActivity_.super.showInformationDialogWithKill(title, message, toKill);
            }
        }, 0);
    }

    @Override
    public void removeProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MissionDetailActivity_.super.removeProgressDialog();
            }
        }, 0);
    }

    @Override
    public void removeInformationsDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MissionDetailActivity_.super.removeInformationsDialog();
            }
        }, 0);
    }

    @Override
    public void showErrorCommunicationPopUp(final boolean toKill) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MissionDetailActivity_.super.showErrorCommunicationPopUp(toKill);
            }
        }, 0);
    }

    @Override
    public void showNoInternetPopUp(final boolean toKill) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MissionDetailActivity_.super.showNoInternetPopUp(toKill);
            }
        }, 0);
    }

    @Override
    public void showNoGpsPopUp() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MissionDetailActivity_.super.showNoGpsPopUp();
            }
        }, 0);
    }

    @Override
    public void onUriImageResolved(final String path) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MissionDetailActivity_.super.onUriImageResolved(path);
            }
        }, 0);
    }

    @Override
    protected void buildDetailMissionView(final DataSendMissionValidation detailMission, final boolean isRefresh) {
        // The build is posted to the UI thread, so a call from loadDetail returns before the views
        // exist. Calls made in sequence from one thread are posted in that order.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MissionDetailActivity_.super.buildDetailMissionView(detailMission, isRefresh);
            }
        }, 0);
    }

    @Override
    public void resolveImageUri(final Uri uri) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MissionDetailActivity_.super.resolveImageUri(uri);
                } catch (Throwable e) {
                    // Exceptions thrown in the task go to the thread's default uncaught-exception
                    // handler and are not swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void loadDetail(final boolean isRefresh) {
        // Returns at once, so buildView and onOptionRefresh do not block the UI thread while the
        // mission loads.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MissionDetailActivity_.super.loadDetail(isRefresh);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void sendMissionToWs() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Network send and callback handling run on an executor thread, and the
                    // callback reaches the UI only through the posting overrides above.
                    MissionDetailActivity_.super.sendMissionToWs();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds an intent targeting MissionDetailActivity_ from a context, a framework fragment or a
     * support fragment. It remembers the fragment so that results return to it.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MissionDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MissionDetailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MissionDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The starter is chosen in this order: support fragment, framework fragment, Activity
            // context, then plain context. The first one present starts the activity.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is dropped and the activity is simply started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }


        public IntentBuilder_ mission(Mission mission) {
            // Stores the mission under MISSION_EXTRA, where injectExtras_ reads it back with
            // getSerializable.
            return super.extra(MISSION_EXTRA, mission);
        }
    }

}
