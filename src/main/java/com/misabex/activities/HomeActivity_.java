/*
 * Extends HomeActivity to supply the view binding, resource loading, click wiring and thread
 * switching that the parent's code relies on. During onCreate it makes its own view notifier
 * current, loads two integer arrays and the missions adapter, then restores the previous notifier.
 * Each setContentView then calls onViewChanged, which looks up the views, attaches listeners and
 * finally calls buildView. Dialog and list methods are queued onto the main thread through
 * UiThreadExecutor, while resolveImageUri runs on BackgroundExecutor. IntentBuilder_ builds
 * intents that launch this activity from a context, a platform fragment or an androidx fragment.
 */
package com.misabex.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.misabex.R;
import com.misabex.adapters.MissionsAdapter_;
import com.misabex.models.basetype.DataMissionList;
import com.misabex.utils.Constants;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeActivity_
    extends HomeActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance; every listener registered while it is the current notifier is
     * called by notifyViewChanged after each setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Views are bound only from this point, through the override below, so the view fields are
        // still null while super.onCreate runs.
        setContentView(R.layout.home_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // findViewById returns null for an id missing from the layout, which is why onViewChanged
        // null-checks the views that get listeners.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        refresh_intfreq_array = resources_.getIntArray(R.array.refresh_intfreq_array);
        roaming_intfreq_array = resources_.getIntArray(R.array.roaming_intfreq_array);
        // The adapter is obtained with this activity as its context, before any view exists.
        adapter = MissionsAdapter_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after super so the new views already exist when onViewChanged
        // looks them up; calling setContentView again reruns the whole lookup, listener setup and
        // buildView.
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
     * Entry points for starting this activity; each returns a builder bound to the caller it is
     * given.
     */
    public static HomeActivity_.IntentBuilder_ intent(Context context) {
        return new HomeActivity_.IntentBuilder_(context);
    }

    public static HomeActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new HomeActivity_.IntentBuilder_(fragment);
    }

    public static HomeActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new HomeActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        home_selected_previous = hasViews.internalFindViewById(R.id.home_selected_previous);
        home_selected_today = hasViews.internalFindViewById(R.id.home_selected_today);
        home_selected_next = hasViews.internalFindViewById(R.id.home_selected_next);
        // Only these two lookups are cast; a null result passes through the cast unchanged.
        no_mission = ((TextView) hasViews.internalFindViewById(R.id.no_mission));
        mRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refresh_layout));
        list = ((ListView) hasViews.internalFindViewById(R.id.list));
        View mHome_previous = hasViews.internalFindViewById(R.id.home_previous);
        View mHome_today = hasViews.internalFindViewById(R.id.home_today);
        View mHome_next = hasViews.internalFindViewById(R.id.home_next);
        // A layout lacking one of these ids simply gets no listener for it; no error is raised.
        if (mHome_previous!= null) {
            mHome_previous.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {

                    HomeActivity_.this.onClickPreviousDay();
                }

            }
            );
        }
        if (mHome_today!= null) {
            mHome_today.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {

                    HomeActivity_.this.onClickToday();
                }

            }
            );
        }
        if (mHome_next!= null) {
            mHome_next.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {

                    HomeActivity_.this.onClickNextDay();
                }

            }
            );
        }
        if (list!= null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // Only the row position is forwarded; the clicked view and the row id are
                    // dropped.
                    HomeActivity_.this.onItemListClicked(i);
                }

            }
            );
        }
        // Runs last so buildView sees every field and listener set above.
        buildView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MENU_PARAMETERS returns true at once; MENU_DISCONNECTION and MENU_REFRESH break out and
        // reach the final return true; any other id, placed first here as default, goes to the
        // parent's result.
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case R.id.MENU_PARAMETERS:
                onOptionsParameters();
                return true;
            case R.id.MENU_DISCONNECTION:
                onOptionsDisconnection();
                break;
            case R.id.MENU_REFRESH:
                onOptionRefresh();
                break;
        }
        return true;
    }

    @Override
    public void showInformationDialog(final String title, final String message) {
        // UiThreadExecutor posts the task to the main-thread handler with delay 0 rather than
        // running it inline, so this method returns before the parent's dialog code runs, even
        // when already called on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {

                HomeActivity_.super.showInformationDialog(title, message);
            }

        }
        , 0);
    }

    @Override
    public void showInformationDialog(final String title, final String message, final String buttonTest) {
        // Arguments are final so the queued task can capture them; the same posting pattern
        // applies to every dialog method below.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {

                HomeActivity_.super.showInformationDialog(title, message, buttonTest);
            }

        }
        , 0);
    }

    @Override
    public void showInformationDialogWithCustomTag(final String title, final String message, final String customTag) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {

                HomeActivity_.super.showInformationDialogWithCustomTag(title, message, customTag);
            }

        }
        , 0);
    }

    @Override
    public void showInformationDialogWithKill(final String title, final String message, final boolean allowTokill) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {

                HomeActivity_.super.showInformationDialogWithKill(title, message, allowTokill);
            }

        }
        , 0);
    }

    @Override
    public void removeProgressDialog() {
        // Removal is queued behind any show calls posted earlier, so show and remove requests from
        // one thread keep their order on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {

                HomeActivity_.super.removeProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void removeInformationsDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {

                HomeActivity_.super.removeInformationsDialog();
            }

        }
        , 0);
    }

    @Override
    public void showErrorCommunicationPopUp(final boolean allowTokill) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {

                HomeActivity_.super.showErrorCommunicationPopUp(allowTokill);
            }

        }
        , 0);
    }

    @Override
    public void showNoInternetPopUp(final boolean allowTokill) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {

                HomeActivity_.super.showNoInternetPopUp(allowTokill);
            }

        }
        , 0);
    }

    @Override
    public void showNoGpsPopUp() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {

                HomeActivity_.super.showNoGpsPopUp();
            }

        }
        , 0);
    }

    @Override
    public void onUriImageResolved(final String path) {
        // Because this hops to the main thread, it can be called from the background task in
        // resolveImageUri.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {

                HomeActivity_.super.onUriImageResolved(path);
            }

        }
        , 0);
    }

    @Override
    protected void displayList(final DataMissionList missionList, final Constants.HOME_LIST_TYPE typeOfMission, final boolean canDisplayError) {
        // The list and its type are captured as given, so a later change to the same objects
        // before the task runs is visible to the parent's displayList.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {

                HomeActivity_.super.displayList(missionList, typeOfMission, canDisplayError);
            }

        }
        , 0);
    }

    @Override
    protected void updateList() {
        // Queued like displayList, so calls from background work are applied on the main thread in
        // posting order.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {

                HomeActivity_.super.updateList();
            }

        }
        , 0);
    }

    @Override
    public void resolveImageUri(final Uri uri) {
        // The task has an empty id, delay 0 and an empty serial, so BackgroundExecutor runs it on
        // a pool thread with no serial ordering against other tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    HomeActivity_.super.resolveImageUri(uri);
                } catch (Throwable e) {
                    // Any throwable is passed to the default uncaught handler instead of escaping,
                    // so a failure is reported through the app-wide handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Extends the library's activity builder; the fragment fields decide which object starts the
     * activity for a result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<HomeActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, HomeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity() is taken as the context, so the fragment must be attached to an
            // activity when the builder is created.
            super(fragment.getActivity(), HomeActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), HomeActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is androidx fragment, then platform fragment, then an Activity context; a
            // non-Activity context falls back to plain startActivity, where requestCode is ignored
            // and no result will come back.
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
            // Returned in every branch, wrapping the original context, so callers can chain
            // post-start calls.
            return new PostActivityStarter(context);
        }

    }

}
