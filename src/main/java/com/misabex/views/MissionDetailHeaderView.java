/*
 * Builds the mission header: an address box with an optional safety-info button, a date and time
 * picker pair for the mission's actual timestamp, and a vehicle box showing how many vehicles are
 * selected. bind reads the timestamp from MissionManager's mission to send, defaulting it to now,
 * and each picker writes its choice back there and asks the activity to refresh its footer. Both
 * calendars start from that timestamp and each picker updates both, so date and time stay
 * consistent. bind must run before either picker, since the calendars and formatters are created
 * there.
 */
package com.misabex.views;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import com.misabex.R;
import com.misabex.activities.MissionDetailActivity;
import com.misabex.activities.VehicleCreationActivity_;
import com.misabex.models.MissionManager;
import com.misabex.models.basetype.DataSendMissionValidation;
import com.misabex.utils.AlertDialogFragment;
import com.misabex.utils.AlertDialogOneCLickListener;
import com.misabex.views.widgets.Box;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.mission_detail_header_view)
public class MissionDetailHeaderView extends GenericView {

	Calendar currentDate ;
	Calendar currentHour ;

	static SimpleDateFormat format ;
	static SimpleDateFormat hourFormatter ;


	@ViewById protected Box box_address;
	@ViewById protected Box box_date;
	@ViewById protected Box box_vehicle;

	@ViewById protected TextView txt_address;
	@ViewById protected Button btn_date;
	@ViewById protected Button btn_hours;
	@ViewById protected ImageView vehicle_full_img;
	@ViewById protected ImageView vehicle_reserve_icon;

	public MissionDetailHeaderView(FragmentActivity activity) {
		super(activity);
	}


	public void bind(final MissionDetailActivity activity, boolean isConsultation, final DataSendMissionValidation detailmission) {

		// Safety info counts only when it has non-blank text; it decides whether the address box
		// gets the info button.
		boolean hasInfosSecu = detailmission.getInfosSecurite() != null && detailmission.getInfosSecurite().trim().length() > 0;

		// Each non-blank line is trimmed and followed by a break, and postal code and city always
		// close the text, joined by a space. Address1 "1 rue A", postal code "75001" and a null
		// city give "<html>1 rue A <br/>75001 </html>".
		String formattedAddress = "<html>";

		if (detailmission.getRaisonSocialeTiers() != null && detailmission.getRaisonSocialeTiers().trim().length() > 0)
			formattedAddress += detailmission.getRaisonSocialeTiers().trim() + " <br/>";

		if (detailmission.getAdresse1() != null && detailmission.getAdresse1().trim().length() > 0)
			formattedAddress += detailmission.getAdresse1().trim() + " <br/>";
		if (detailmission.getAdresse2() != null &&detailmission.getAdresse2().trim().length() > 0)
			formattedAddress += detailmission.getAdresse2().trim() + " <br/>";
		if (detailmission.getAdresse3() != null &&detailmission.getAdresse3().trim().length() > 0)
			formattedAddress += detailmission.getAdresse3().trim() + " <br/>";

		formattedAddress += (detailmission.getCodePostal() != null ? detailmission.getCodePostal().trim() : "") + " " + (detailmission.getVille() != null ? detailmission.getVille().trim() : "") + "</html>";


		// Without safety info the box gets -1 and a null listener; with it, the button opens a
		// one-button dialog showing the text, which needs the context to be a FragmentActivity.
		box_address.buildView(R.drawable.adresse_icon,
				getResources().getString(R.string.mission_detail_box_address), 
				hasInfosSecu ? R.drawable.more_info_button : -1,
						hasInfosSecu ? new OnClickListener() {

							@Override
							public void onClick(View v) {
								AlertDialogFragment.newInstance(
										getResources().getString(R.string.mission_popup_infos_title),
										detailmission.getInfosSecurite(), 
										new AlertDialogOneCLickListener() {

											@Override
											public void onPositiveClick() {
												//none
											}
										}

										).show((((FragmentActivity)getContext()).getSupportFragmentManager()), "dialog");
							}
						} : null
				);

		txt_address.setText(Html.fromHtml(formattedAddress));
		txt_address.setSingleLine(false);

		box_date.buildView(R.drawable.calendar_icon,
				getResources().getString(R.string.mission_detail_box_date), 
				-1,
				null
				);

		// The shared static formatters are recreated on each bind; "HH:mm" is 24-hour, so 2:05 pm
		// shows as 14:05.
		hourFormatter  = new SimpleDateFormat("HH:mm");
		format = new SimpleDateFormat("E dd/MM/yyyy");
		currentDate = Calendar.getInstance();
		currentHour = Calendar.getInstance();

		// A timestamp of zero or below counts as unset: it is replaced by the current time and the
		// footer refreshed before the buttons are filled.
		if (MissionManager.getInstance().getMissionToSend().getDtReelleMission() <= 0){
			MissionManager.getInstance().getMissionToSend().setDtReelleMission(Calendar.getInstance().getTimeInMillis());
			activity.updateFooter();
		}
		currentDate.setTimeInMillis(MissionManager.getInstance().getMissionToSend().getDtReelleMission());
		currentHour.setTimeInMillis(MissionManager.getInstance().getMissionToSend().getDtReelleMission());

		btn_date.setText(format.format(currentDate.getTime()));

		// In consultation mode the date and time are shown but no picker is attached.
		if (!isConsultation)
			btn_date.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDatePickerDialog(activity);
				}
			});

		btn_hours.setText(hourFormatter.format(currentHour.getTime()));

		if (!isConsultation)
			btn_hours.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showTimePickerDialog(activity);
				}
			});

	}


	/**
	 * The title carries the selection count, so 3 of 5 vehicles appends " (3/5)"; outside
	 * consultation an add button opens vehicle creation with no extras.
	 */
	public void updateNumberVehicle(int numSelected, int total, boolean isConsultation) {
		box_vehicle.buildView(R.drawable.trunk_icon,
				getResources().getString(R.string.mission_detail_box_vehicle) + " (" + numSelected + "/" + total + ")", 
				isConsultation ? -1 : R.drawable.add_button,
						isConsultation ? null : new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(getContext(), VehicleCreationActivity_.class);
								getContext().startActivity(i);
							}
						}
				);
	}

	public void showDatePickerDialog(final MissionDetailActivity activity) {
		DatePickerDialog.OnDateSetListener callback = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
				// The picker's month is zero-based like Calendar.MONTH, so it is stored as is; the
				// saved timestamp keeps the time of day currentDate already holds.
				currentDate.set(Calendar.YEAR, year);
				currentDate.set(Calendar.MONTH, month);
				currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				// keep the time calendar on the same day
				currentHour.set(Calendar.YEAR, year);
				currentHour.set(Calendar.MONTH, month);
				currentHour.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				btn_date.setText(format.format(currentDate.getTime()));

				MissionManager.getInstance().getMissionToSend().setDtReelleMission(currentDate.getTimeInMillis());
				activity.updateFooter();
			}
		};

		DatePickerDialog dialog = new DatePickerDialog(getContext(), callback, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(getResources().getString(R.string.mission_detail_date));
		dialog.show();
	}

	public void showTimePickerDialog(final MissionDetailActivity activity) {

		TimePickerDialog.OnTimeSetListener callback = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
				currentHour.set(Calendar.HOUR_OF_DAY, hourOfDay);
				currentHour.set(Calendar.MINUTE, minute);
				// keep the date calendar at the same time of day
				currentDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
				currentDate.set(Calendar.MINUTE, minute);
				btn_hours.setText(hourFormatter.format(currentHour.getTime()));

				// Hours and minutes change while seconds and milliseconds stay from the earlier
				// timestamp; with currentDate updated too, both calendars hold the same value.
				MissionManager.getInstance().getMissionToSend().setDtReelleMission(currentHour.getTimeInMillis());
				activity.updateFooter();
			}
		};


		// The final true opens the picker in 24-hour mode, matching the HH:mm display.
		TimePickerDialog dialog = new TimePickerDialog(getContext(), callback, currentHour.get(Calendar.HOUR_OF_DAY), currentHour.get(Calendar.MINUTE), true);
		dialog.setTitle(getResources().getString(R.string.mission_detail_hour));
		dialog.show(); 
	}

}
