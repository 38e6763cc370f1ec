/*
 * Header of a vehicle detail sheet. bind fills two boxes and a set of text fields from one
 * DataSendDetailMission and decides whether the empty-reservations note is shown. Unless readOnly,
 * the information box opens VehicleCreationActivity_ and the reservation box opens
 * VehicleReservationActivity_, each given the mission's id under "extraDetailMission". The
 * @ViewById fields are only filled once DetailSheetHeaderView_ has inflated the layout, so bind
 * must run after that.
 */
package com.misabex.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.misabex.R;
import com.misabex.activities.STVAActivity;
import com.misabex.activities.VehicleCreationActivity_;
import com.misabex.activities.VehicleReservationActivity_;
import com.misabex.models.basetype.DataSendDetailMission;
import com.misabex.views.widgets.Box;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.detail_sheet_header_list)
public class DetailSheetHeaderView extends GenericView {

	public DetailSheetHeaderView(Context context) {
		super(context);
	}

	public void bind(final STVAActivity activity, final boolean readOnly, final DataSendDetailMission detailMission) {

		final Resources res = getResources();
		// In read-only mode the box gets -1 as its button image and no listener.
		box_info.buildView(R.drawable.info_icon, res.getString(R.string.vehicle_creation_information), 
				readOnly ? -1 : R.drawable.edit_button, 
				readOnly ? null : new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getContext(), VehicleCreationActivity_.class);
				// Only the id travels in the intent, not the mission object.
				i.putExtra("extraDetailMission", detailMission.getIdDetailMission());
				getContext().startActivity(i);
			}
		});





		box_reservation.buildView(R.drawable.reserve_icon, res.getString(R.string.vehicle_reservation_title),
				readOnly ? -1 : R.drawable.add_button, 
				readOnly ? null : new OnClickListener() {
			public void onClick(View view) {
				// At most 10 reservations. From 10 upward, an information dialog is shown instead
				// of the reservation screen. A null list counts as none, as below.
				if (detailMission.getReserves() == null || detailMission.getReserves().size() < 10) {
					Intent i = new Intent(getContext(), VehicleReservationActivity_.class);
					i.putExtra("extraDetailMission", detailMission.getIdDetailMission());
					getContext().startActivity(i);
				} else {

					// The dialog is shown through the activity passed to bind, which is why bind
					// takes an STVAActivity rather than using getContext().
					activity.showInformationDialog(getResources().getString(R.string.vehicle_reservation_add_title), 
							getResources().getString(R.string.vehicle_reservation_add_message), 
							getResources().getString(R.string.vehicle_reservation_add_close));
				}
			}
		});


		// Each field falls back to the home_validate_nc string when its value is null or only
		// whitespace, so " " also shows the fallback.
		if (detailMission != null) {

			vehicle_number.setText(detailMission.getNoChassis() != null && detailMission.getNoChassis().trim().length() > 0 ? detailMission.getNoChassis() : res.getString(R.string.home_validate_nc));

			vehicle_vin.setText(detailMission.getVin() != null && detailMission.getVin().trim().length() > 0 ? detailMission.getVin() : res.getString(R.string.home_validate_nc));
			vehicle_licensenb.setText(detailMission.getImmat() != null && detailMission.getImmat().trim().length() > 0 ? detailMission.getImmat() : res.getString(R.string.home_validate_nc));
			vehicle_mark.setText(detailMission.getMarque() != null && detailMission.getMarque().trim().length() > 0 ? detailMission.getMarque() : res.getString(R.string.home_validate_nc));
			vehicle_model.setText(detailMission.getModele() != null && detailMission.getModele().trim().length() > 0 ? detailMission.getModele() : res.getString(R.string.home_validate_nc));
			vehicle_lot.setText(detailMission.getNumeroLot() != null && detailMission.getNumeroLot().trim().length() > 0 ? detailMission.getNumeroLot() : res.getString(R.string.home_validate_nc));
			vehicle_tdelivery.setText(detailMission.getTiersLivraison() != null && detailMission.getTiersLivraison().trim().length() > 0 ? detailMission.getTiersLivraison() : res.getString(R.string.home_validate_nc));

			// With no picture path the image view is left unchanged; displayDefaultPicture sets
			// the placeholder separately.
			if (detailMission.getPathToPicutre() != null) {
				displayPicture(detailMission.getPathToPicutre());
			}
		}

		// The note is hidden only when the mission exists and has at least one reservation.
		if (detailMission != null && 
				detailMission.getReserves() != null && 
				detailMission.getReserves().size() > 0) {
			text_nores.setVisibility(View.GONE);
		} else {
			text_nores.setVisibility(View.VISIBLE);
		}
	}

	public void displayPicture(String path) {
		vehicule_picture.buildView(path);
	}

	public void displayDefaultPicture() {
		vehicule_picture.setImageResource(R.drawable.nocar_photo);
	}

	/**
	 * The null check covers calls made before the layout has been inflated and the fields bound.
	 */
	public void addClickListenerOnPicture(OnClickListener listener) {
		if (vehicule_picture != null) {
			vehicule_picture.setOnClickListener(listener);
		}
	}
	
	public void addLongClickListenerOnPicture(OnLongClickListener listener) {
		if (vehicule_picture != null) {
			vehicule_picture.setOnLongClickListener(listener);
		}
	}
	
	/**
	 * Filled by id lookup after inflation; null before that.
	 */
	@ViewById
	protected Box box_info, box_reservation;

	@ViewById
	protected TextView text_nores;

	@ViewById
	protected TextView vehicle_number, 
	vehicle_vin,
	vehicle_licensenb,
	vehicle_mark,
	vehicle_model,
	vehicle_lot,
	vehicle_tdelivery;

	/**
	 * Shown through CachedImageView.buildView, which takes a file path.
	 */
	@ViewById
	protected CachedImageView vehicule_picture;
}
