/*
 * Lets the user create, edit or just view one reservation on a mission detail held by
 * MissionManager. A reservation has a position, a nature, a gravity, a comment and up to two
 * photos. After the views exist, buildView resets the three ids and loadReservationDatas fetches
 * the choice lists through DataManager; that fetch is skipped in consultation-only mode.
 * updateContent then wires the three picker buttons, and initContent fills the fields from an
 * existing reservation and snapshots them into initialReservation. On leaving, showPopupSave
 * compares a fresh fillReservation against that snapshot to decide whether to ask about saving,
 * and saveReservation either appends a new entry to the mission's reserves or writes into the
 * existing one.
 */
package com.misabex.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.misabex.R;
import com.misabex.models.DataManager;
import com.misabex.models.MissionManager;
import com.misabex.models.basetype.Data;
import com.misabex.models.basetype.DataReservation;
import com.misabex.models.basetype.DataResponseListener;
import com.misabex.models.basetype.DataSendDetailMission;
import com.misabex.models.basetype.DataSendRerservation;
import com.misabex.models.basetype.NetworkResult;
import com.misabex.models.basetype.ReservationNature;
import com.misabex.models.basetype.ReservationPosition;
import com.misabex.models.basetype.ReservationPositionNatureLink;
import com.misabex.models.basetype.ReservationSeriousness;
import com.misabex.models.basetype.STVABaseType;
import com.misabex.utils.AlertDialogClickListener;
import com.misabex.utils.AlertDialogFragment;
import com.misabex.views.CachedImageView;
import com.misabex.views.widgets.Box;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.detail_reservation_activity)
public class VehicleDetailReservationActivity extends STVAActivity {

	static String lastLanguage;

	/**
	 * Group id, sent to DataManager to fetch the choice lists and stored on the reservation as its
	 * group.
	 */
	@Extra("extrareservationGroupId")
	protected int catId;
	/**
	 * A string resource id, not text: it sets the action bar title and is stored as the group
	 * text.
	 */
	@Extra("extrareservationGroupName")
	protected int titleID;
	/**
	 * A null id, like a detailId of -1, means a new reservation is created on save instead of an
	 * existing one being updated.
	 */
	@Extra("extraDetaiReservationId")
	protected String reserveID = null;
	@Extra("extraDetailMission")
	protected int detailId;
	/**
	 * When true, taps on the photos do nothing, the choice lists are not fetched, and initContent
	 * makes every field read-only.
	 */
	@Extra("extraDetaiReservationOnlyConsultation")
	protected boolean isOnlyConsultation = false;
	/**
	 * Only matters together with isOnlyConsultation: when both are true, the header shows no edit
	 * button.
	 */
	@Extra("extraDetaiReservationConsultation")
	protected boolean isViewConsultation = false;

	@ViewById
	protected Box box_reservation;
	@ViewById
	protected Box box_photos;

	@ViewById
	protected Button spinner_position;
	@ViewById
	protected Button spinner_nature;
	@ViewById
	protected Button spinner_bad;
	@ViewById
	protected EditText reservation_comment;
	@ViewById
	protected CachedImageView reservation_img1;
	@ViewById
	protected CachedImageView reservation_img2;
	@ViewById
	protected Button reservation_add;

	/**
	 * A value of -1 means nothing has been chosen yet; checkStateAddButton keeps the add button
	 * disabled while any of the three is -1.
	 */
	int idGravite;
	int idPosition;
	int idNature;

	/**
	 * Path of the photo being taken or resolved; onSaveInstanceState keeps it so the camera result
	 * still finds it after the screen is rebuilt.
	 */
	String mPathToPicutre = null;
	/**
	 * Paths of the two photo slots, where null means the slot is empty; the code keeps slot two
	 * empty whenever slot one is.
	 */
	String mPictureOneSet = null;
	String mPictureTwoSet = null;
	/**
	 * Slot targeted by the last photo popup; the result handlers read it to know where the picture
	 * goes.
	 */
	boolean clickOnPictureOne = false;
	/**
	 * Screen state captured at the end of initContent, used by showPopupSave to detect edits.
	 */
	private DataSendRerservation initialReservation;

	@OptionsItem(android.R.id.home)
	void onItemSelected() {
		onBackPressed();
	}

	/**
	 * Back goes through the same unsaved-changes check as the cancel button instead of closing at
	 * once.
	 */
	@Override
	public void onBackPressed() {
		showPopupSave();
	}

	/**
	 * A plain tap on a filled slot shows its picture; on an empty slot it opens the add popup.
	 */
	@Click(R.id.reservation_img1)
	protected void clickOnPicutreOne() {
		enterMethod("clickOnPicutreOne", "isOnlyConsultation : "
				+ isOnlyConsultation);
		if (!isOnlyConsultation) {
			showPicturePopup(true, false);
		}
	}

	@Click(R.id.reservation_img2)
	protected void clickOnPicutreTwo() {
		enterMethod("clickOnPicutreTwo", "isOnlyConsultation : "
				+ isOnlyConsultation);
		if (!isOnlyConsultation) {
			showPicturePopup(false, false);
		}
	}

	/**
	 * A long press always opens the action popup, even on a filled slot, so a picture can be
	 * deleted or replaced.
	 */
	@LongClick(R.id.reservation_img1)
	protected void clickLongOnPicutreOne() {
		enterMethod("clickLongOnPicutreOne", "isOnlyConsultation : "
				+ isOnlyConsultation);
		if (!isOnlyConsultation) {
			showPicturePopup(true, true);
		}
	}

	@LongClick(R.id.reservation_img2)
	protected void clickLongOnPicutreTwo() {
		enterMethod("clickLongOnPicutreTwo", "isOnlyConsultation : "
				+ isOnlyConsultation);
		if (!isOnlyConsultation) {
			showPicturePopup(false, true);
		}
	}

	@Click(R.id.reservation_cancel)
	protected void clickCancel() {
		enterMethod("clickCancel");
		showPopupSave();
	}

	@Click(R.id.reservation_add)
	protected void clickAdd() {
		enterMethod("clickAdd");
		saveReservation();
	}

	/**
	 * A disabled add button means the position, nature or gravity is missing, so the screen closes
	 * without asking and nothing is saved. Otherwise the current state is built into a fresh
	 * object and compared with equals against the snapshot. If they differ, the dialog's yes saves
	 * (saveReservation finishes) and no just finishes.
	 */
	private void showPopupSave() {
		enterMethod("showPopupSave");
		if (reservation_add.isEnabled()) {
			DataSendRerservation currentReservation = fillReservation(new DataSendRerservation());
			if (!initialReservation.equals(currentReservation)) {
				AlertDialogFragment.newInstanceTB(
						getString(R.string.mission_popup_save_title),
						getString(R.string.mission_popup_save_message),
						getString(R.string.global_yes),
						getString(R.string.global_no),
						new AlertDialogClickListener() {

							@Override
							public void onPositiveClick() {
								exitMethod("showPopupSave",
										"popup -> save modficiations");
								saveReservation();
							}

							@Override
							public void onNegativeClick() {
								exitMethod("showPopupSave",
										"popup -> do not save modficiations");
								finish();
							}
						}).show(getSupportFragmentManager(), "dialog");
			} else {
				exitMethod("showPopupSave", "no modifications done");
				finish();
			}
		} else {
			exitMethod("showPopupSave", "reservation_add no enabled");
			finish();
		}
	}

	/**
	 * The header's edit button appears only in consultation-only mode without view consultation.
	 * It relaunches this screen through the AndroidAnnotations-generated subclass with the same
	 * extras, but with consultation-only set to false, and closes the current one.
	 */
	@AfterViews
	protected void buildView() {
		enterMethod("buildView", "groupId : " + catId + ", title : "
				+ getString(titleID));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(titleID));

		// Header
		box_reservation.buildView(
				R.drawable.reserve_icon,
				getString(R.string.vehicle_reservation_title_box),
				isOnlyConsultation && !isViewConsultation ? R.drawable.edit_button
						: -1,
				isOnlyConsultation && !isViewConsultation ? new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent i = new Intent(
								VehicleDetailReservationActivity.this,
								VehicleDetailReservationActivity_.class);
						i.putExtra("extraDetailMission", detailId);
						i.putExtra("extraDetaiReservationId", reserveID);
						i.putExtra("extraDetaiReservationOnlyConsultation",
								false);
						i.putExtra("extraDetaiReservationConsultation",
								isViewConsultation);
						i.putExtra("extrareservationGroupName", titleID);
						i.putExtra("extrareservationGroupId", catId);
						startActivity(i);
						finish();

					}
				} : null);

		box_photos.buildView(R.drawable.photo_icon,
				getString(R.string.vehicle_reservation_photo_box), -1, null);

		// The ids are reset before loading so the add button starts disabled; initContent later
		// overwrites them with the stored values when editing.
		idPosition = -1;
		idNature = -1;
		idGravite = -1;
		checkStateAddButton();
		loadReservationDatas();
		exitMethod("buildView");
	}

	/**
	 * The camera or the gallery may outlive this screen: the photo's path and slot come back with
	 * the screen rebuilt for the result.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mPathToPicutre", mPathToPicutre);
		outState.putBoolean("clickOnPictureOne", clickOnPictureOne);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mPathToPicutre = savedInstanceState.getString("mPathToPicutre");
		clickOnPictureOne = savedInstanceState.getBoolean("clickOnPictureOne");
	}

	/**
	 * takePicutre stored the target path in mPathToPicutre before the camera started.
	 */
	@OnActivityResult(SCAN_REQUEST_CODE_TAKE_PICTURE)
	protected void onPictureTaked(int resultCode) {
		enterMethod("onPictureTaked", "resultCode : " + resultCode
				+ ", path picture : " + mPathToPicutre);
		// A cancelled or failed capture leaves both slots as they were.
		if (resultCode == Activity.RESULT_OK) {
			// Slot choice: an explicit slot-one target replaces slot one. Any other target fills
			// slot one if it is empty, so a picture added from slot two while slot one is empty
			// lands in slot one.
			if (clickOnPictureOne) {
				reservation_img1.buildView(mPathToPicutre);
				mPictureOneSet = mPathToPicutre;
			} else {
				if (mPictureOneSet == null) {
					reservation_img1.buildView(mPathToPicutre);
					mPictureOneSet = mPathToPicutre;
				} else {
					reservation_img2.buildView(mPathToPicutre);
					mPictureTwoSet = mPathToPicutre;
				}
			}
		}
	}

	/**
	 * The chosen slot shows a progress placeholder until onUriImageResolved delivers a file path.
	 */
	@OnActivityResult(SCAN_REQUEST_CODE_SELECT_PICTURE)
	protected void onPictureSelected(int resultCode, Intent data) {
		enterMethod("onPictureSelected", "resultCode : " + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			final Uri imageUri = data.getData();
			// Same slot rule as onPictureTaked and onUriImageResolved; they must agree so the slot
			// showing progress is the one that later receives the path.
			if (clickOnPictureOne) {
				reservation_img1.showProgress(R.drawable.nophoto);
			} else {
				if (mPictureOneSet == null) {
					reservation_img1.showProgress(R.drawable.nophoto);
				} else {
					reservation_img2.showProgress(R.drawable.nophoto);
				}
			}
			resolveImageUri(imageUri);

		}
	}

	/**
	 * Applies the same slot rule as onPictureTaked to the resolved path and hides the progress
	 * shown by onPictureSelected on that slot.
	 */
	@Override
	public void onUriImageResolved(String pathToPicture) {
		mPathToPicutre = pathToPicture;
		logger.debug("onUriImageResolved mPathToPicutre : " + mPathToPicutre);
		if (clickOnPictureOne) {
			reservation_img1.buildView(mPathToPicutre);
			reservation_img1.hideProgress();
			mPictureOneSet = mPathToPicutre;
		} else {
			if (mPictureOneSet == null) {
				reservation_img1.buildView(mPathToPicutre);
				reservation_img1.hideProgress();
				mPictureOneSet = mPathToPicutre;
			} else {
				reservation_img2.buildView(mPathToPicutre);
				reservation_img2.hideProgress();
				mPictureTwoSet = mPathToPicutre;
			}
		}
	}

	/**
	 * clickOnPictureOne is set here, before any choice, because the gallery and camera results and
	 * the delete action all read it to find their slot.
	 */
	private void showPicturePopup(boolean picutre_one, boolean isLongClick) {
		enterMethod("showPicturePopup", "picutre_one : " + picutre_one
				+ ", longclick : " + isLongClick);
		if (!isLongClick) {
			if (picutre_one && mPictureOneSet != null) {
				showPicture(mPictureOneSet);
				exitMethod("showPicturePopup", "showPictureOne");
				return;
			}

			if (!picutre_one && mPictureTwoSet != null) {
				showPicture(mPictureTwoSet);
				exitMethod("showPicturePopup", "showPictureTwo");
				return;
			}
		}

		LinearLayout layout = new LinearLayout(this);
		final AlertDialogFragment dialog = AlertDialogFragment.newInstance(
				getString(R.string.vehicle_creation_picutre_dialog_title),
				layout, null);
		layout.setOrientation(LinearLayout.VERTICAL);

		clickOnPictureOne = picutre_one;
		// The delete entry is offered only when the targeted slot already holds a picture.
		if ((picutre_one && mPictureOneSet != null)
				|| (!picutre_one && mPictureTwoSet != null)) {
			addTextViewPopup(layout, getString(R.string.vehicle_creation_picutre_dialog_delete), new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deleting slot one moves slot two's picture into slot one, so the
					// filled-first rule holds. For example, with A in slot one and B in slot two,
					// deleting slot one leaves B in slot one and slot two empty.
					if (clickOnPictureOne && mPictureOneSet != null) {
						reservation_img1.setImageResource(R.drawable.nophoto);
						mPictureOneSet = null;
						if (mPictureTwoSet != null) {
							reservation_img1.buildView(mPictureTwoSet);
							mPictureOneSet = mPictureTwoSet;
							reservation_img2.setImageResource(R.drawable.nophoto);
							mPictureTwoSet = null;
						}
					} else if (!clickOnPictureOne && mPictureTwoSet != null) {
						reservation_img2.setImageResource(R.drawable.nophoto);
						mPictureTwoSet = null;
					}
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
		}
		addTextViewPopup(layout, getString(R.string.vehicle_creation_picutre_dialog_gallery), new OnClickListener() {

			@Override
			public void onClick(View v) {
				enterMethod("clickOnGalleryPicture");
				selectPictureInGallery(SCAN_REQUEST_CODE_SELECT_PICTURE);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		addTextViewPopup(layout, getString(R.string.vehicle_creation_picutre_dialog_apn), new OnClickListener() {

			@Override
			public void onClick(View v) {
				enterMethod("clickOnTakePicture");
				// The target path is stored before the camera returns because onPictureTaked reads
				// it from this field rather than from the result.
				mPathToPicutre = takePicutre(SCAN_REQUEST_CODE_TAKE_PICTURE);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		dialog.show(getSupportFragmentManager(), "dialog");
		exitMethod("showPicturePopup");

	}

	/**
	 * In consultation-only mode no lists are fetched: initContent runs at once with null and shows
	 * the stored label texts.
	 */
	private void loadReservationDatas() {
		enterMethod("loadReservationDatas");
		if (!isOnlyConsultation) {
			showProgressDialog(false, null, null);
			DataManager.getInstance().getDataReservationValues(this, catId,
					new DataResponseListener() {

						@Override
						public void finaldataloaded(Data data,
								NetworkResult result) {
							// The progress dialog is removed whether data arrives or not. Content
							// is filled only when handleWSError accepts the response.
							removeProgressDialog();
							// A null data object is treated as a network failure and reported
							// through handleNetworkErrors; the fields then stay empty.
							if (data != null) {
								if (handleWSError(
										((STVABaseType) data).getErrorResponse(),
										true)) {
									updateContent((DataReservation) data);
									exitMethod("loadReservationDatas");
								}
							} else {
								handleNetworkErrors(result, true);
								exitMethod("loadReservationDatas",
										"Network error");
							}

						}
					});
		} else {
			initContent(null);
		}

	}

	/**
	 * AndroidAnnotations runs this on the UI thread, since it is called from the data callback.
	 * Nature starts disabled until a position is chosen or an existing reservation is loaded. The
	 * picker listeners are attached only when lists are present.
	 */
	@UiThread
	protected void updateContent(final DataReservation reservations) {
		enterMethod("updateContent");
		spinner_nature.setEnabled(false);
		if (reservations != null) {

			spinner_position.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					launchPositionSpinnerSelection(reservations
							.getPositionAvarieReserves());
				}
			});

			spinner_nature.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// idPosition is read when the button is clicked, not when the listener is
					// created, so the nature list always follows the latest position choice.
					launchSpinnerNatureSelection(
							idPosition,
							reservations.getCorrespondancePositionNatureReserves(),
							reservations.getNatureReserves());
				}
			});

			spinner_bad.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					launchSpinnerGraviteSelection(reservations
							.getGraviteReserves());
				}
			});
		}
		initContent(reservations);
		checkStateAddButton();
		exitMethod("updateContent");
	}

	/**
	 * Existing values are loaded only when both a mission detail id and a reservation id are given
	 * and MissionManager still holds that reservation. The stored texts are fallbacks: each is
	 * replaced by the label from the loaded lists whose id matches. For example, stored gravity id
	 * 3 with old text X becomes the list's label for id 3 if that id is present.
	 */
	private void initContent(DataReservation reservations) {
		enterMethod("initContent");
		if (detailId != -1 && reserveID != null) {
			DataSendRerservation reservation = MissionManager.getInstance()
					.getReservation(detailId, reserveID);
			if (reservation != null) {
				reservation_add.setText(getString(R.string.general_modify));
				idGravite = reservation.getIdGravite();
				idNature = reservation.getIdNature();
				idPosition = reservation.getIdPosition();
				String graviteTxt = reservation.getGraviteText();
				String natureTxt = reservation.getNatureText();
				String positionTxt = reservation.getPositionText();
				if (reservations != null) {
					for (ReservationSeriousness graviteReserve : reservations
							.getGraviteReserves()) {
						if (graviteReserve.getIdGravite() == idGravite) {
							graviteTxt = graviteReserve.getLibelle();
							break;
						}
					}
					for (ReservationNature natureReserve : reservations
							.getNatureReserves()) {
						if (natureReserve.getIdNature() == idNature) {
							natureTxt = natureReserve.getLibelle();
							break;
						}
					}
					for (ReservationPosition positionAvarieReserve : reservations
							.getPositionAvarieReserves()) {
						if (positionAvarieReserve.getIdPosition() == idPosition) {
							positionTxt = positionAvarieReserve.getLibelle();
							break;
						}
					}
				}
				spinner_nature.setText(natureTxt);
				spinner_nature.setEnabled(true);
				spinner_bad.setText(graviteTxt);
				spinner_position.setText(positionTxt);
				reservation_comment.setText(reservation.getCommentaire() != null ? reservation
						.getCommentaire() : "");

				if (reservation.isPhoto1()) {
					mPictureOneSet = reservation.getPathPhoto1();
					reservation_img1.buildView(mPictureOneSet);
				}
				if (reservation.isPhoto2()) {
					mPictureTwoSet = reservation.getPathPhoto2();
					reservation_img2.buildView(mPictureTwoSet);
				}
				// In consultation mode, empty photo areas are hidden: the whole box when neither
				// photo exists, or only slot two when just photo one exists.
				if (isOnlyConsultation) {
					if (!reservation.isPhoto1() && !reservation.isPhoto2()) {
						box_photos.setVisibility(View.GONE);
					} else if (!reservation.isPhoto2()) {
						reservation_img2.setVisibility(View.GONE);
					}
				}

			}
		}
		// Read-only mode: inputs are disabled and made transparent, the button row is hidden, and
		// an empty comment hides both the comment field and its label.
		if (isOnlyConsultation) {
			spinner_nature.setEnabled(false);
			spinner_bad.setEnabled(false);
			spinner_position.setEnabled(false);
			reservation_comment.setEnabled(false);
			spinner_nature.setBackgroundColor(getResources().getColor(
					R.color.color_transparent));
			spinner_bad.setBackgroundColor(getResources().getColor(
					R.color.color_transparent));
			spinner_position.setBackgroundColor(getResources().getColor(
					R.color.color_transparent));
			reservation_comment.setBackgroundColor(getResources().getColor(
					R.color.color_transparent));
			findViewById(R.id.button_val).setVisibility(View.GONE);
			if (reservation_comment.getText().toString().trim().length() == 0) {
				findViewById(R.id.txt_reservation_comment).setVisibility(
						View.GONE);
				reservation_comment.setVisibility(View.GONE);
			}

		}
		// The snapshot is taken only after every field is set, so leaving without edits compares
		// equal and skips the save dialog.
		initialReservation = fillReservation(new DataSendRerservation());
		exitMethod("initContent");
	}

	/**
	 * Picking a different position clears the nature, because the available natures depend on the
	 * position; picking the same position again keeps the nature.
	 */
	void launchPositionSpinnerSelection(
			final List<ReservationPosition> mListItems) {
		enterMethod("launchSpinnerSelection");
		LinearLayout layout = new LinearLayout(this);
		final AlertDialogFragment dialog = AlertDialogFragment.newInstance(
				getString(R.string.vehicle_reservation_position), layout, null);
		layout.setOrientation(LinearLayout.VERTICAL);

		for (final ReservationPosition item : mListItems) {
			addTextViewPopup(layout, item.getLibelle(), new OnClickListener() {

				@Override
				public void onClick(View v) {
					spinner_position.setText(item.getLibelle());
					spinner_nature.setEnabled(true);
					if (idPosition != item.getIdPosition()) {
						idPosition = item.getIdPosition();
						spinner_nature.setText("");
						idNature = -1;
					}
					checkStateAddButton();
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
		}
		dialog.show(getSupportFragmentManager(), "dialog");
	}

	@Override
	protected void onPause() {
		super.onPause();
		removeInformationsDialog();
	}

	/**
	 * Gravity does not depend on the other choices, so picking one only records its id and label.
	 */
	void launchSpinnerGraviteSelection(final List<ReservationSeriousness> mListItems) {
		enterMethod("launchSpinnerGraviteSelection");
		LinearLayout layout = new LinearLayout(this);
		final AlertDialogFragment dialog = AlertDialogFragment.newInstance(
				getString(R.string.vehicle_reservation_bad), layout, null);
		layout.setOrientation(LinearLayout.VERTICAL);

		for (final ReservationSeriousness item : mListItems) {
			addTextViewPopup(layout, item.getLibelle(), new OnClickListener() {

				@Override
				public void onClick(View v) {
					spinner_bad.setText(item.getLibelle());
					idGravite = item.getIdGravite();
					checkStateAddButton();
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
		}
		dialog.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * With no position chosen, no dialog opens. Otherwise the dialog lists the natures joined to
	 * that position through the link list, in link order. For example, links (2,5) and (2,7) with
	 * position 2 offer natures 5 and 7. A nature appears once for each matching link.
	 */
	void launchSpinnerNatureSelection(final int idPositionNature,
			final List<ReservationPositionNatureLink> links, List<ReservationNature> mListItems) {
		enterMethod("launchSpinnerNatureSelection");
		if (idPositionNature == -1) {
			exitMethod("launchSpinnerNatureSelection", "no Id set");
			return;
		}
		List<ReservationNature> list = new ArrayList<ReservationNature>();
		for (ReservationPositionNatureLink link : links) {
			if (link.getIdPosition() == idPositionNature) {
				for (ReservationNature item : mListItems) {
					if (link.getIdNature() == item.getIdNature()) {
						list.add(item);
					}
				}
			}
		}
		LinearLayout layout = new LinearLayout(this);
		final AlertDialogFragment dialog = AlertDialogFragment.newInstance(
				getString(R.string.vehicle_reservation_nature), layout, null);
		layout.setOrientation(LinearLayout.VERTICAL);

		for (final ReservationNature item : list) {
			addTextViewPopup(layout, item.getLibelle(), new OnClickListener() {

				@Override
				public void onClick(View v) {
					spinner_nature.setText(item.getLibelle());
					idNature = item.getIdNature();
					checkStateAddButton();
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
		}
		dialog.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * The add button is the only gate on saving from this screen: it is enabled only when all
	 * three ids differ from -1.
	 */
	void checkStateAddButton() {
		enterMethod("checkStateAddButton", "idGravite : " + idGravite
				+ ", idPosition : " + idPosition + ", idNature : " + idNature);
		if (idGravite == -1 || idPosition == -1 || idNature == -1) {
			reservation_add.setEnabled(false);
		} else {
			reservation_add.setEnabled(true);
		}
		exitMethod("checkStateAddButton", "reservation_add enabled : "
				+ reservation_add.isEnabled());
	}

	/**
	 * A new entry gets a random UUID, a number of 0 and the current screen state, and is appended
	 * to the mission detail's reserve list. An existing entry has the screen state written into
	 * the object returned by getReservation. The screen closes in both cases.
	 */
	void saveReservation() {
		DataSendRerservation item = new DataSendRerservation();
		if (detailId == -1 || reserveID == null) {
			DataSendDetailMission mission = MissionManager.getInstance()
					.getDetail(detailId);
			item.setReserveId(UUID.randomUUID().toString());
			item.setNoReserve(0);
			item = fillReservation(item);
			mission.getReserves().add(item);

		} else {
			DataSendRerservation reservation = MissionManager.getInstance()
					.getReservation(detailId, reserveID);
			// A reservation no longer in the mission has nothing to update, as in initContent
			if (reservation != null) {
				fillReservation(reservation);
			}

		}

		finish();
	}

	/**
	 * Copies the screen state into the given object and returns that same object. Texts are
	 * trimmed, and each photo flag is true exactly when its slot path is non-null. The reservation
	 * id and number are left untouched.
	 */
	private DataSendRerservation fillReservation(DataSendRerservation item) {
		item.setCommentaire(reservation_comment.getText().toString().trim());
		item.setIdGravite(idGravite);
		item.setIdGroupe(catId);
		item.setIdNature(idNature);
		item.setIdPosition(idPosition);
		item.setPhoto1(mPictureOneSet != null);
		item.setPhoto2(mPictureTwoSet != null);
		item.setPathPhoto2(mPictureTwoSet);
		item.setPathPhoto1(mPictureOneSet);
		item.setGroupText(titleID);
		item.setPositionText(spinner_position.getText().toString().trim());
		item.setNatureText(spinner_nature.getText().toString().trim());
		item.setGraviteText(spinner_bad.getText().toString().trim());
		return item;
	}

}
