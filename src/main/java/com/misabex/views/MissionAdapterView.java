/*
 * Row view for one mission in the home list. bind sets the colours and icon from the mission type,
 * a status check mark, the place, the vehicle count and two times. It reads several static
 * collections on HomeActivity that hold per-mission send state and overrides.
 */
package com.misabex.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misabex.R;
import com.misabex.activities.HomeActivity;
import com.misabex.models.basetype.Mission;
import com.misabex.utils.Constants.HOME_LIST_TYPE;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.mission_adapter_view)
public class MissionAdapterView extends GenericView{

	public MissionAdapterView(Context context) {
		super(context);
	}

	/**
	 * Shared by every instance and created on first use in getDate.
	 */
	private static SimpleDateFormat format, hourFormatter;

	public void bind(Mission mission, HOME_LIST_TYPE type) {

		if (mission == null) return;

		// Type "L", in any case, gives the blue circle; every other type gives yellow.
		if (mission.getTypeMission().equalsIgnoreCase("L")) {
			mission_number.setBackgroundResource(R.drawable.circle_shape_blue);
			mission_img.setBackgroundResource(R.drawable.livraison_icon);
		} else {
			mission_number.setBackgroundResource(R.drawable.circle_shape_yellow);
			mission_img.setBackgroundResource(R.drawable.enlevement_icon);
		}

		// Hidden first so a status from an earlier bind of the same view does not remain when none
		// of the cases below apply.
		green_check.setVisibility(View.GONE);
		long realTime = mission.getDateReelleMission();
		
		// When the mission has no real time of its own, the time recorded in
		// HomeActivity.missionSendTime is used, or 0 when absent.
		if(realTime <= 0 && HomeActivity.missionSendTime != null) {
			realTime = HomeActivity.missionSendTime.get(mission.getIdMission(), 0L);
		}
		if (realTime > 0) {			
			valid_text.setText(getDate(realTime, type));
		} else {
			valid_text.setText(getResources().getString(R.string.home_validate_nc));
		}

		// Ids are compared as strings, and the first match wins in the order error, photo error,
		// sending, then finished or sent.
		if (HomeActivity.missionErrorSending != null && HomeActivity.missionErrorSending.contains(""+mission.getIdMission())) {
			green_check.setVisibility(View.VISIBLE);
			green_check.setBackgroundResource(R.drawable.red_check);
		} else if (HomeActivity.missionErrorPhotoSending != null && HomeActivity.missionErrorPhotoSending.contains(""+mission.getIdMission())) {
			green_check.setVisibility(View.VISIBLE);
			green_check.setBackgroundResource(R.drawable.orange_check);
		} else if (HomeActivity.missionSending != null && HomeActivity.missionSending.contains(""+mission.getIdMission())) {
			green_check.setVisibility(View.VISIBLE);
			green_check.setBackgroundResource(R.drawable.grey_check);
		} else if (mission.isTermine() || (HomeActivity.missionSendSuccess != null && HomeActivity.missionSendSuccess.contains(""+mission.getIdMission()))) {
			green_check.setVisibility(View.VISIBLE);
			green_check.setBackgroundResource(R.drawable.green_check);
		}

		// Needs a postal code of at least two characters: "75001" and "Paris" give "75 - Paris".
		mission_title.setText(mission.getCodePostal().substring(0, 2) + " - "+mission.getVille());

		int vehicleNumber = mission.getNbVehiculeATraiter();
		Integer missionVehicleNumber = HomeActivity.missionNumberVehicle.get(mission.getIdMission());
		// A count stored in HomeActivity.missionNumberVehicle for this id overrides the mission's
		// own count.
		int number = (missionVehicleNumber != null) ? missionVehicleNumber : vehicleNumber;

		mission_number.setText(""+number);

		planified_text.setText(getDate(mission.getDatePrevueMission(), type));
	}

	private String getDate(long from, HOME_LIST_TYPE type) {

		if (format == null) {
			format = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.getDefault());
		}
		if (hourFormatter == null) {
			hourFormatter = new SimpleDateFormat("HH:mm");
		}

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(from);
		String text = getResources().getString(R.string.home_validate_nc);
		try {
			// NEXT_DAY and PREVIOUS_DAY show the full "dd/MM/yyyy - HH:mm" form; any other type
			// shows only the hour, such as "14:05".
			text = (type == HOME_LIST_TYPE.NEXT_DAY) ? format.format(cal.getTime()) : 
				(type == HOME_LIST_TYPE.PREVIOUS_DAY) ? format.format(cal.getTime()) : hourFormatter.format(cal.getTime());

		}catch(Exception e) {
			// keep the "not communicated" text
		}
		return text;
	}

	@ViewById
	protected ImageView mission_img, green_check;

	@ViewById
	protected TextView mission_title, mission_number, planified_text, valid_text; 
}
