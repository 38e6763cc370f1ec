/*
 * Renders one vehicle row of a mission detail list and lets the user tick whether that vehicle was
 * handled, open its detail sheet, or edit or delete it. bind stores the activity, the detail and
 * the consultation flag that the click handlers and the popup read later, so it must run after the
 * child views are resolved and before any click. A tick writes "oui" or "non" back into the detail
 * and asks the activity to refresh its header and footer. A long click builds an action popup
 * whose delete entry removes the detail through MissionManager after a confirmation dialog.
 */
package com.misabex.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.misabex.R;
import com.misabex.activities.MissionDetailActivity;
import com.misabex.activities.VehicleCreationActivity_;
import com.misabex.activities.VehicleDetailSheetActivity_;
import com.misabex.models.MissionManager;
import com.misabex.models.basetype.DataSendDetailMission;
import com.misabex.utils.AlertDialogClickListener;
import com.misabex.utils.AlertDialogFragment;

import java.io.File;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.mission_detail_adapter_view)
public class MissionDetailAdapterView extends GenericView {

	MissionDetailActivity activity;
	DataSendDetailMission currentDetailmission;
	boolean isConsultation;

	@ViewById protected TextView mdetail_number_title_text;
	@ViewById protected TextView mdetail_number_text;
	@ViewById protected TextView mdetail_licensenb_text;
	@ViewById protected TextView mark_text;
	@ViewById protected TextView model_text;
	@ViewById protected TextView lot_text;
	@ViewById protected ToggleButton checkbox;
	@ViewById protected ImageView vehicle_reserve_icon;
	@ViewById protected ImageView warning_img;
	@ViewById protected CachedImageView vehicle_full_img;

	public MissionDetailAdapterView(Context pContext) {
		super(pContext);
	}

	/**
	 * Opens the detail sheet keyed by the detail's id and passes the consultation flag on; the
	 * detail is read without a null check, so bind must have run.
	 */
	@Click(R.id.mainlayout)
	protected void onViewClicked() {
		enterViewMethod("onViewClicked");

		Intent i = new Intent(getContext(), VehicleDetailSheetActivity_.class);
		i.putExtra("extraDetailMission", currentDetailmission.getIdDetailMission());
		i.putExtra("extraConsultationDetailMission", isConsultation);
		getContext().startActivity(i);
	}

	@LongClick(R.id.mainlayout)
	protected void onViewLongClicked() {
		enterViewMethod("tag", "onViewLongClicked");
		showEditionPopup();
	}

	/**
	 * Lets a tap on the right-hand area toggle the checkbox only when the box is shown and
	 * editable, so alert rows and consultation mode ignore it; the toggle fires the same change
	 * listener as tapping the box.
	 */
	@Click(R.id.layout_right)
	protected void onCheckboxLayoutClicked() {
		if (checkbox.getVisibility() != View.VISIBLE || !checkbox.isEnabled())
			return;

		checkbox.setChecked(!checkbox.isChecked());
	}


	public void bind(final MissionDetailActivity activity, DataSendDetailMission pCurrentDetailmission, boolean pIsConsultation) {
		this.activity = activity;
		this.currentDetailmission = pCurrentDetailmission;
		this.isConsultation = pIsConsultation;

		// A missing value counts as "oui" and starts ticked; matching ignores case. A value other
		// than oui, non or alerte changes neither the warning icon nor the checkbox.
		if (currentDetailmission.getEnleveLivre() == null || currentDetailmission.getEnleveLivre().equalsIgnoreCase("oui")) {
			warning_img.setVisibility(View.GONE);
			checkbox.setVisibility(View.VISIBLE);
			checkbox.setChecked(true);
		}
		else if (currentDetailmission.getEnleveLivre().equalsIgnoreCase("non")){
			warning_img.setVisibility(View.GONE);
			checkbox.setVisibility(View.VISIBLE);
			checkbox.setChecked(false);
		}
		else if (currentDetailmission.getEnleveLivre().equalsIgnoreCase("alerte")){
			warning_img.setVisibility(View.VISIBLE);
			checkbox.setVisibility(View.GONE);
		}

		// Attached after the initial checked state is applied, so this listener does not react to
		// bind's own setChecked calls.
		checkbox.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked){
							currentDetailmission.setEnleveLivre("oui"); 
						}
						else{
							currentDetailmission.setEnleveLivre("non"); 
						}

						activity.updateHeader();
						activity.updateFooter();

					}
				});

		// In consultation mode the box still shows its state but cannot be changed.
		checkbox.setEnabled(!isConsultation);

		// Each text falls back to home_validate_nc when null or blank; an immat of "  " trims to
		// length 0 and shows the fallback.
		mdetail_licensenb_text.setText(currentDetailmission.getImmat() != null && currentDetailmission.getImmat().trim().length() > 0 ? currentDetailmission.getImmat() : getResources().getString(R.string.home_validate_nc));
		mark_text.setText(currentDetailmission.getMarque() != null && currentDetailmission.getMarque().trim().length() > 0 ? currentDetailmission.getMarque() : getResources().getString(R.string.home_validate_nc));
		model_text.setText(currentDetailmission.getModele() != null && currentDetailmission.getModele().trim().length() > 0 ? currentDetailmission.getModele() : getResources().getString(R.string.home_validate_nc));
		lot_text.setText(currentDetailmission.getNumeroLot() != null && currentDetailmission.getNumeroLot().trim().length() > 0 ? currentDetailmission.getNumeroLot() : getResources().getString(R.string.home_validate_nc));

		String textVin = getResources().getString(R.string.home_validate_nc);
		// The chassis number is used only when filled and the VIN is blank, so a filled VIN wins.
		// With VIN "" and chassis "X1", the title becomes mission_detail_number and "X1" shows;
		// with both blank, the VIN title is kept with the fallback text.
		if (currentDetailmission.getNoChassis() != null && currentDetailmission.getNoChassis().trim().length() > 0 && (currentDetailmission.getVin() == null || currentDetailmission.getVin().trim().length() == 0)) {
			mdetail_number_title_text.setText(getResources().getString(R.string.mission_detail_number));
			textVin = currentDetailmission.getNoChassis();
		}
		else if (currentDetailmission.getVin() != null && currentDetailmission.getVin().trim().length() > 0) {
			mdetail_number_title_text.setText(getResources().getString(R.string.vehicle_creation_vin));
			textVin = currentDetailmission.getVin();
		}
		else {
			mdetail_number_title_text.setText(getResources().getString(R.string.vehicle_creation_vin));
			textVin = getResources().getString(R.string.home_validate_nc);
		}
		mdetail_number_text.setText(textVin);

		if (currentDetailmission.getReserves() != null && currentDetailmission.getReserves().size() > 0)
			vehicle_reserve_icon.setVisibility(View.VISIBLE);
		else
			vehicle_reserve_icon.setVisibility(View.GONE);

		// The stored picture is used only if its path is set and the file exists; otherwise the
		// placeholder drawable is shown.
		if (currentDetailmission.getPathToPicutre() != null && new File(currentDetailmission.getPathToPicutre()).exists()) {
			vehicle_full_img.buildView(currentDetailmission.getPathToPicutre());
		}
		else {
			vehicle_full_img.buildView(null, R.drawable.small_nocar_photo);
		}	

	}

	private void showEditionPopup() {

		enterViewMethod("showEditionPopup");

		// No popup in consultation mode or before bind supplied an activity and detail; the exit
		// trace is still recorded.
		if (isConsultation || activity == null || currentDetailmission == null) {
			exitViewMethod("showEditionPopup");
			return;
		}

		// Entries are added after the dialog exists so their listeners can capture it and dismiss
		// it.
		LinearLayout containerView = new LinearLayout(activity);
		final AlertDialogFragment dialog = AlertDialogFragment.newInstance(
				getResources().getString(R.string.general_action),
				containerView,
				null
				);

		containerView.setOrientation(LinearLayout.VERTICAL);

		activity.addTextViewPopup(containerView, getResources().getString(R.string.general_modify), new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Starts the detail sheet and then the vehicle creation screen for the same detail
				// id, then closes the action popup.
				Intent i = new Intent(getContext(), VehicleDetailSheetActivity_.class);
				i.putExtra("extraDetailMission", currentDetailmission.getIdDetailMission());
				i.putExtra("extraConsultationDetailMission", isConsultation);
				getContext().startActivity(i);

				Intent j = new Intent(getContext(), VehicleCreationActivity_.class);
				j.putExtra("extraDetailMission", currentDetailmission.getIdDetailMission());
				getContext().startActivity(j);

				if (dialog != null)
					dialog.dismiss();
			}
		});

		// Delete is offered only for details flagged as new vehicles.
		if (currentDetailmission.isNouveauVehicule())
			activity.addTextViewPopup(containerView, getResources().getString(R.string.general_delete), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The action popup closes before the confirmation opens; both dialogs use the
					// tag "dialog".
					if (dialog != null)
						dialog.dismiss();

					AlertDialogFragment confirmDialog = AlertDialogFragment.newInstance(
							activity.getString(R.string.general_deletion),
							activity.getString(R.string.mission_popup_delete_message),
							new AlertDialogClickListener() {

								@Override
								public void onPositiveClick() {
									// Removing by id, then refreshing the activity, rebuilds the
									// list without this row; the negative choice does nothing.
									MissionManager.getInstance().removeDetail(currentDetailmission.getIdDetailMission());
									activity.updateViewContent();
								}

								@Override
								public void onNegativeClick() {
								}
							}


							);
					confirmDialog.show(activity.getSupportFragmentManager(), "dialog");
				}
			});

		dialog.show(activity.getSupportFragmentManager(), "dialog");
		exitViewMethod("showEditionPopup");
	}


}
