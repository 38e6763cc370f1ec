/*
 * Home screen that shows one of three mission lists (previous day, today, next day), chosen by
 * three tab clicks, and keeps all three refreshing in the background. Each fetch goes through
 * DataManager with a listener that may first show older data and then shows the final result. The
 * three atomic flags, created in buildView, mark a fetch in flight: they stop duplicate fetches,
 * pick the loading or empty text, and drive the spinner and refresh menu item. When a fetch ends,
 * the Handler reposts that list's runnable after a delay read from preference-indexed resource
 * arrays, with a separate delay when roaming. This loop repeats until onDestroy clears the
 * Handler.
 */
package com.misabex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.misabex.R;
import com.misabex.adapters.MissionsAdapter;
import com.misabex.models.DataManager;
import com.misabex.models.basetype.Data;
import com.misabex.models.basetype.DataMissionList;
import com.misabex.models.basetype.DataResponseListener;
import com.misabex.models.basetype.NetworkResult;
import com.misabex.network.NetworkUtils;
import com.misabex.network.STVANetworkManager;
import com.misabex.utils.Constants;
import com.misabex.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.IntArrayRes;

@EActivity(R.layout.home_activity)
@OptionsMenu(R.menu.home_menu)
public class HomeActivity extends STVAActivity {

	// ---------------------------------------
	// Variables
	// ---------------------------------------

	AtomicBoolean isTodayListRefreshing;
	/**
	 * With the today flag above, each flag is true while a fetch of its list is in flight;
	 * refreshList sets it, finaldataloaded clears it, and displayList and onPrepareOptionsMenu
	 * read it.
	 */
	AtomicBoolean isPreviousListRefreshing;
	AtomicBoolean isNextListRefreshing;
	/**
	 * Passed to postDelayed, so it is a delay in milliseconds; any negative value stops the
	 * automatic refresh loop.
	 */
	int lastRefreshFreq;
	int lastRoaming;
	/**
	 * Static, so it outlives this activity; buildView compares it with the current app language
	 * and clears the memory cache when they differ.
	 */
	static String lastLanguage;

	/**
	 * Schedules the three refresh runnables on the thread that created the activity.
	 */
	final Handler timer = new Handler();
	public static SparseArray<Long> missionSendTime;
	public static SparseArray<Integer> missionNumberVehicle;
	public static ArrayList<String> missionSending;
	public static ArrayList<String> missionErrorSending;
	public static ArrayList<String> missionErrorPhotoSending;
	public static ArrayList<String> missionSendSuccess;
	/**
	 * Null until buildView calls onClickToday; a null value falls into the previous-day branch of
	 * onPrepareOptionsMenu.
	 */
	private Constants.HOME_LIST_TYPE currentTypeSelected;
	/**
	 * Read and reset in onResume, which then refetches all three lists.
	 */
	public static boolean forceRefresh;

	// ---------------------------------------
	// Views binding
	// ---------------------------------------

	@ViewById
	protected ListView list;
	@ViewById
	protected TextView no_mission;
	@ViewById
	protected View home_selected_previous, home_selected_today, home_selected_next;

	@IntArrayRes
	protected int[] refresh_intfreq_array;
	@IntArrayRes
	protected int[] roaming_intfreq_array;
	@ViewById(R.id.refresh_layout)
	protected SwipeRefreshLayout mRefreshLayout;
	// ---------------------------------------
	// Beans
	// ---------------------------------------

	@Bean
	protected MissionsAdapter adapter;

	// ---------------------------------------
	// Menu items
	// ---------------------------------------

	@OptionsItem(R.id.MENU_DISCONNECTION)
	void onOptionsDisconnection() {

		enterMethod("onOptionsDisconnection");

		onDisconnectUser();

	}

	@OptionsItem(R.id.MENU_PARAMETERS)
	void onOptionsParameters() {

		enterMethod("onOptionsParameters");

		Intent intentParam = new Intent(this, ParametersActivity_.class);
		startActivity(intentParam);

	}

	@OptionsItem(R.id.MENU_REFRESH)
	void onOptionRefresh() {

		enterMethod("onOptionRefresh");
		// There is no previous-day branch; onPrepareOptionsMenu keeps this item hidden on that
		// tab.
		if (currentTypeSelected == Constants.HOME_LIST_TYPE.NEXT_DAY) {
			refreshList(Constants.HOME_LIST_TYPE.NEXT_DAY, true);
		} else if (currentTypeSelected == Constants.HOME_LIST_TYPE.TODAY) {
			refreshList(Constants.HOME_LIST_TYPE.TODAY, true);
		}

		// Redraws the menu so the refresh item hides while the fetch is in flight.
		supportInvalidateOptionsMenu();

	}

	// ---------------------------------------
	// Events
	// ---------------------------------------

	@Click(R.id.home_previous)
	void onClickPreviousDay() {

		enterMethod("onClickPreviousDay");

		// True only when switching tabs, which forces a fetch; tapping the tab already selected
		// shows the cached list instead.
		boolean refresh = (currentTypeSelected != Constants.HOME_LIST_TYPE.PREVIOUS_DAY);

		currentTypeSelected = Constants.HOME_LIST_TYPE.PREVIOUS_DAY;

		home_selected_previous.setVisibility(View.VISIBLE);
		home_selected_today.setVisibility(View.INVISIBLE);
		home_selected_next.setVisibility(View.INVISIBLE);

		changeTabContent(Constants.HOME_LIST_TYPE.PREVIOUS_DAY, refresh);

	}

	@Click(R.id.home_today)
	void onClickToday() {

		enterMethod("onClickToday");

		boolean refresh = (currentTypeSelected != Constants.HOME_LIST_TYPE.TODAY);

		currentTypeSelected = Constants.HOME_LIST_TYPE.TODAY;

		home_selected_previous.setVisibility(View.INVISIBLE);
		home_selected_today.setVisibility(View.VISIBLE);
		home_selected_next.setVisibility(View.INVISIBLE);

		changeTabContent(Constants.HOME_LIST_TYPE.TODAY, refresh);

	}

	@Click(R.id.home_next)
	void onClickNextDay() {

		enterMethod("onClickNextDay");

		boolean refresh = (currentTypeSelected != Constants.HOME_LIST_TYPE.NEXT_DAY);

		currentTypeSelected = Constants.HOME_LIST_TYPE.NEXT_DAY;

		home_selected_previous.setVisibility(View.INVISIBLE);
		home_selected_today.setVisibility(View.INVISIBLE);
		home_selected_next.setVisibility(View.VISIBLE);

		changeTabContent(Constants.HOME_LIST_TYPE.NEXT_DAY, refresh);

	}

	@ItemClick(R.id.list)
	void onItemListClicked(int position) {

		enterMethod("onItemListClicked", "position : " + position);

		MissionDetailActivity.lastLanguage = null;

		Intent intentMissionDetail = new Intent(this, MissionDetailActivity_.class);
		intentMissionDetail.putExtra("extraMission", adapter.getItem(position));
		startActivity(intentMissionDetail);

	}

	// ---------------------------------------
	// Initialization
	// ---------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The stored preferences are indices into the resource arrays. An index outside the array
		// throws.
		lastRefreshFreq = refresh_intfreq_array[SharedPreferencesManager.getInstance().getInteger(this, "refresh_freq", Constants.DEFAULT_REFRESH_FREQ)];
		lastRoaming = roaming_intfreq_array[SharedPreferencesManager.getInstance().getInteger(this, "roaming_freq",
				Constants.DEFAULT_ROAMING_FREQ)];

	}

	/**
	 * change tab
	 * 
	 * @param type
	 *            next, today or previous
	 * @param refresh
	 *            force refresh ?
	 */
	private void changeTabContent(Constants.HOME_LIST_TYPE type, boolean refresh) {

		// Shows the cached list for the type unless there is no cache or a refresh is requested;
		// otherwise fetches with errors shown.
		enterMethod("changeTabContent", "forceRefresh : " + refresh + ", type : " + type);

		if (type == Constants.HOME_LIST_TYPE.TODAY) {

			DataMissionList cachedList = (DataMissionList) DataManager.getInstance().getDataFromCache(DataManager.MISSION_LIST_TODAY);
			// Example: tapping Today again while it is selected gives refresh false, so a cached
			// list is shown with no network call.
			if (cachedList != null && !refresh) {
				displayList(cachedList, Constants.HOME_LIST_TYPE.TODAY, true);
			} else {
				refreshList(Constants.HOME_LIST_TYPE.TODAY, true);
			}

		} else if (type == Constants.HOME_LIST_TYPE.NEXT_DAY) {

			DataMissionList cachedList = (DataMissionList) DataManager.getInstance().getDataFromCache(DataManager.MISSION_LIST_NEXTDAY);
			if (cachedList != null && !refresh) {
				displayList(cachedList, Constants.HOME_LIST_TYPE.NEXT_DAY, true);
			} else {
				refreshList(Constants.HOME_LIST_TYPE.NEXT_DAY, true);
			}

		} else if (type == Constants.HOME_LIST_TYPE.PREVIOUS_DAY) {

			DataMissionList cachedList = (DataMissionList) DataManager.getInstance().getDataFromCache(DataManager.MISSION_LIST_PREVIOUSDAY);
			if (cachedList != null && !refresh) {
				displayList(cachedList, Constants.HOME_LIST_TYPE.PREVIOUS_DAY, true);
			} else {
				refreshList(Constants.HOME_LIST_TYPE.PREVIOUS_DAY, true);
			}

		}

		exitMethod("changeTabContent");

	}

	@AfterViews
	protected void buildView() {

		enterMethod("buildView");
		// Pull-to-refresh is disabled; the layout only serves as a spinner, toggled in
		// onPrepareOptionsMenu.
		mRefreshLayout.setEnabled(false);
		mRefreshLayout.setRefreshing(true);

		// A changed language clears DataManager's memory cache, so lists are fetched again rather
		// than read from the cache.
		if (lastLanguage == null) {
			lastLanguage = getString(R.string.app_lang);
		} else if (!lastLanguage.equalsIgnoreCase(getString(R.string.app_lang))) {
			lastLanguage = getString(R.string.app_lang);
			DataManager.getInstance().removeMemoryCache();
		}

		// refreshList and displayList dereference these flags, so they must exist before the first
		// call below.
		isTodayListRefreshing = new AtomicBoolean();
		isTodayListRefreshing.set(false);
		isPreviousListRefreshing = new AtomicBoolean();
		isPreviousListRefreshing.set(false);
		isNextListRefreshing = new AtomicBoolean();
		isNextListRefreshing.set(false);

		list.setAdapter(adapter);

		// default selected is today
		onClickToday();

		// The other two lists are prefetched without error display; displayList ignores them while
		// Today is selected.
		refreshList(Constants.HOME_LIST_TYPE.NEXT_DAY, false);
		refreshList(Constants.HOME_LIST_TYPE.PREVIOUS_DAY, false);

		supportInvalidateOptionsMenu();

		exitMethod("buildView");

	}

	@UiThread
	protected void displayList(DataMissionList missionList, Constants.HOME_LIST_TYPE typeOfMission, boolean canDisplayError) {

		enterMethod("displayList", "currentTypeSelected : " + currentTypeSelected + ", typeOfMission : " + typeOfMission + ", missionList : "
				+ missionList + ", canDisplayError : " + canDisplayError);

		// Results for a tab that is not selected are dropped here.
		if (currentTypeSelected == typeOfMission) {

			// The list shows only if it is non-null with missions, and either error checking is
			// off or handleWSError returns true. Example: canDisplayError false with three
			// missions shows them without checking the error response.
			if ((!canDisplayError || missionList == null || handleWSError(missionList.getErrorResponse(), false)) && missionList != null
					&& missionList.getMissions() != null && !missionList.getMissions().isEmpty()) {

				no_mission.setVisibility(View.GONE);
				adapter.setListToDisplay(missionList.getMissions(), typeOfMission);

			} else {

				no_mission.setVisibility(View.VISIBLE);
				if (typeOfMission == Constants.HOME_LIST_TYPE.TODAY) {
					// While a fetch is still in flight the empty state reads as loading rather
					// than "no mission".
					no_mission.setText(getString(isTodayListRefreshing.get() ? R.string.general_loading : R.string.home_no_mission_today));
				} else if (typeOfMission == Constants.HOME_LIST_TYPE.PREVIOUS_DAY) {
					no_mission.setText(getString(isPreviousListRefreshing.get() ? R.string.general_loading : R.string.home_no_mission_previous));
				} else {
					no_mission.setText(getString(isNextListRefreshing.get() ? R.string.general_loading : R.string.home_no_mission_next));
				}
				// Passing null empties the adapter so missions from the previous tab do not
				// remain.
				adapter.setListToDisplay(null, typeOfMission);

			}

			list.setSelection(0);

			supportInvalidateOptionsMenu();

		}

	}

	@UiThread
	protected void updateList() {

		enterMethod("updateList");

		if (adapter != null)
			adapter.notifyDataSetChanged();

		exitMethod("updateList");

	}

	/**
	 * Synchronized, and each list's flag admits only one fetch at a time; a second call while one
	 * runs takes the cache branch below.
	 */
	synchronized void refreshList(Constants.HOME_LIST_TYPE typeOfTheList, boolean displayError) {

		enterMethod("refreshList", "typeOfTheList : " + typeOfTheList + ", canHandleErrors : " + displayError);

		boolean launch = false;
		if (typeOfTheList == Constants.HOME_LIST_TYPE.TODAY && !isTodayListRefreshing.get()) {
			// Cancels any pending scheduled run, so each list has at most one pending refresh.
			timer.removeCallbacks(runnableToday);
			isTodayListRefreshing.set(true);
			launch = true;
		} else if (typeOfTheList == Constants.HOME_LIST_TYPE.NEXT_DAY && !isNextListRefreshing.get()) {
			timer.removeCallbacks(runnableNext);
			isNextListRefreshing.set(true);
			launch = true;
		} else if (typeOfTheList == Constants.HOME_LIST_TYPE.PREVIOUS_DAY && !isPreviousListRefreshing.get()) {
			timer.removeCallbacks(runnablePrevious);
			isPreviousListRefreshing.set(true);
			launch = true;
		}

		supportInvalidateOptionsMenu();

		if (launch) {

			DataManager.getInstance().getDataMissions(this, typeOfTheList, new DataResponseListener() {

				@Override
				public boolean olddataloaded(Data data) {

					DataMissionList tmpList = (DataMissionList) data;
					// Older data is shown with errors suppressed; the final callback decides on
					// errors.
					displayList(tmpList, typeOfTheList, false);

					return false;

				}

				@Override
				public void finaldataloaded(Data data, NetworkResult status) {

					Runnable runnable = null;

					// The flag is cleared before displaying, so an empty result shows the "no
					// mission" text instead of the loading text.
					if (typeOfTheList == Constants.HOME_LIST_TYPE.TODAY) {
						isTodayListRefreshing.set(false);
						runnable = runnableToday;
					} else if (typeOfTheList == Constants.HOME_LIST_TYPE.NEXT_DAY) {
						isNextListRefreshing.set(false);
						runnable = runnableNext;
					} else if (typeOfTheList == Constants.HOME_LIST_TYPE.PREVIOUS_DAY) {
						isPreviousListRefreshing.set(false);
						runnable = runnablePrevious;
					}

					if (data != null) {

						DataMissionList tmpList = (DataMissionList) data;
						displayList(tmpList, typeOfTheList, true);

					} else {

						// Network errors are reported only when the caller asked; background
						// refreshes stay silent.
						if (displayError) {
							handleNetworkErrors(status, false);
						}

						displayList(null, typeOfTheList, false);

					}

					int refreshFreq;

					// The delay follows the connection type at the moment the fetch ends.
					if (NetworkUtils.getConnectionType(HomeActivity.this) == Constants.CONNECTION_TYPE.ROAMING) {
						refreshFreq = lastRoaming;
					} else {
						refreshFreq = lastRefreshFreq;
					}

					// schedule the next automatic refresh of this list, while the screen lives
					if (refreshFreq > -1 && runnable != null && !isDestroyed()) {

						// Example: refreshFreq 60000 runs the runnable after 60000 ms; it calls
						// refreshList again, which repeats the loop.
						timer.postDelayed(runnable, refreshFreq);

					}

				}

			});

			exitMethod("refreshList", "launch refresh for list : " + typeOfTheList);

		} else {

			// A fetch is already running for this list, so whatever the cache holds is shown; a
			// null cache shows the loading text because the flag is still true.
			int cacheIndex = DataManager.MISSION_LIST_TODAY;
			if (typeOfTheList == Constants.HOME_LIST_TYPE.NEXT_DAY) {
				cacheIndex = DataManager.MISSION_LIST_NEXTDAY;
			} else if (typeOfTheList == Constants.HOME_LIST_TYPE.PREVIOUS_DAY) {
				cacheIndex = DataManager.MISSION_LIST_PREVIOUSDAY;
			}

			DataMissionList tmpList = (DataMissionList) DataManager.getInstance().getDataFromCache(cacheIndex);
			displayList(tmpList, typeOfTheList, true);

			exitMethod("refreshList", "get list from memory : " + typeOfTheList);

		}

		supportInvalidateOptionsMenu();

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Shows the spinner and hides the refresh item while the selected tab's fetch is in
		// flight.
		if (currentTypeSelected == Constants.HOME_LIST_TYPE.TODAY) {
			mRefreshLayout.setRefreshing(isTodayListRefreshing.get());
			menu.findItem(R.id.MENU_REFRESH).setVisible(!isTodayListRefreshing.get());
		} else if (currentTypeSelected == Constants.HOME_LIST_TYPE.NEXT_DAY) {
			mRefreshLayout.setRefreshing(isNextListRefreshing.get());
			menu.findItem(R.id.MENU_REFRESH).setVisible(!isNextListRefreshing.get());
		} else {
			mRefreshLayout.setRefreshing(isPreviousListRefreshing.get());
			// Manual refresh is never offered for the previous day.
			menu.findItem(R.id.MENU_REFRESH).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Each runnable refreshes its list with errors off, so scheduled refreshes never show network
	 * errors.
	 */
	Runnable runnablePrevious = new Runnable() {

		@Override
		public void run() {

			enterMethod("runnablePrevious");
			refreshList(Constants.HOME_LIST_TYPE.PREVIOUS_DAY, false);

		}

	};
	Runnable runnableNext = new Runnable() {

		@Override
		public void run() {

			enterMethod("runnableNext");
			refreshList(Constants.HOME_LIST_TYPE.NEXT_DAY, false);

		}

	};
	Runnable runnableToday = new Runnable() {

		@Override
		public void run() {

			enterMethod("runnableToday");
			refreshList(Constants.HOME_LIST_TYPE.TODAY, false);

		}

	};

	/**
	 * The automatic refreshes end with the screen.
	 */
	@Override
	protected void onDestroy() {
		// A null token removes every pending runnable, ending the refresh loop.
		timer.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The callback is set on each resume; a background send then redraws the list through
		// updateList.
		STVANetworkManager.getSTVANetworkManager().setCallback(new STVANetworkManager.NetworkManagerCallback() {

			@Override
			public void onDataSendInBackground() {
				updateList();
			}

		});

		if (HomeActivity.forceRefresh) {

			HomeActivity.forceRefresh = false;
			// All three lists are refetched, but only the selected tab reports errors.
			refreshList(Constants.HOME_LIST_TYPE.TODAY, currentTypeSelected == Constants.HOME_LIST_TYPE.TODAY);
			refreshList(Constants.HOME_LIST_TYPE.NEXT_DAY, currentTypeSelected == Constants.HOME_LIST_TYPE.NEXT_DAY);
			refreshList(Constants.HOME_LIST_TYPE.PREVIOUS_DAY, currentTypeSelected == Constants.HOME_LIST_TYPE.PREVIOUS_DAY);

		} else {

			// The preferences are read again to catch changes made in the parameters screen.
			int refreshFreq = refresh_intfreq_array[SharedPreferencesManager.getInstance().getInteger(this, "refresh_freq", Constants.DEFAULT_REFRESH_FREQ)];
			int roamingFreq = roaming_intfreq_array[SharedPreferencesManager.getInstance().getInteger(this,
					"roaming_freq", Constants.DEFAULT_ROAMING_FREQ)];

			// Example: the refresh frequency changes from 60000 to 120000 while not roaming, so
			// both values are stored and all lists refetch, which restarts the loop. If the new
			// value is negative, nothing is refetched; the next pending run then finds a negative
			// delay and does not reschedule.
			if (refreshFreq != lastRefreshFreq && NetworkUtils.getConnectionType(this) != Constants.CONNECTION_TYPE.ROAMING) {

				lastRefreshFreq = refreshFreq;
				lastRoaming = roamingFreq;

				if (lastRefreshFreq > -1) {
					refreshList(Constants.HOME_LIST_TYPE.TODAY, false);
					refreshList(Constants.HOME_LIST_TYPE.NEXT_DAY, false);
					refreshList(Constants.HOME_LIST_TYPE.PREVIOUS_DAY, false);
				}

			} else if (NetworkUtils.getConnectionType(this) == Constants.CONNECTION_TYPE.ROAMING) {

				// Same handling when roaming, but keyed on the roaming frequency.
				if (roamingFreq != lastRoaming) {

					lastRefreshFreq = refreshFreq;
					lastRoaming = roamingFreq;

					if (lastRoaming > -1) {
						refreshList(Constants.HOME_LIST_TYPE.TODAY, false);
						refreshList(Constants.HOME_LIST_TYPE.NEXT_DAY, false);
						refreshList(Constants.HOME_LIST_TYPE.PREVIOUS_DAY, false);
					}

				}

			}
		}

		// Redraws the selected tab from cache without forcing a fetch.
		changeTabContent(currentTypeSelected, false);
		supportInvalidateOptionsMenu();

	}

}
