/*
 * Android screen for creating or editing one vehicle detail of a mission. After the views are
 * injected, buildView limits each text field's input, looks up the detail by the id passed in the
 * intent, pre-fills the fields and photo when one is found, and records a snapshot of what is
 * shown. Three scan buttons open CaptureActivity, and each result comes back by its request code
 * to fill its own field. Back and home compare the fields with the snapshot and ask about saving
 * only when they differ. saveVehicle checks the vin, then adds or updates through MissionManager
 * and closes the screen.
 */
package com.misabex.activities;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputFilter.AllCaps;
import android.text.InputFilter.LengthFilter;
import android.widget.EditText;

import com.google.zxing.client.android.CaptureActivity;
import com.misabex.R;
import com.misabex.models.MissionManager;
import com.misabex.models.basetype.DataSendDetailMission;
import com.misabex.utils.AlertDialogClickListener;
import com.misabex.utils.AlertDialogFragment;
import com.misabex.utils.Constants;
import com.misabex.views.CachedImageView;
import com.misabex.views.widgets.Box;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.carcreation_activity)
@OptionsMenu(R.menu.vehicle_creation_menu)
public class VehicleCreationActivity extends VehiclePhotoActivity
{
	/**
	 * Defaults to -1 when the extra is absent. Whatever getDetail returns for this id decides the
	 * mode: null means creation, anything else means editing.
	 */
	@Extra(value = "extraDetailMission")
	protected int detailMissionId = -1;
	
	@ViewById
	protected EditText vehicle_number;

	@ViewById
	protected EditText vehicle_vin;

	@ViewById
	protected EditText vehicle_licensenb;
	
	@ViewById
	protected EditText vehicle_mark;

	@ViewById
	protected EditText vehicle_model;
	
	@ViewById
	protected EditText vehicle_lot;
	
	@ViewById
	protected EditText vehicle_tdelivery;
	
	@ViewById(R.id.box_info)
	protected Box box_info;

	@ViewById
	protected CachedImageView vehicule_picture;

	/**
	 * Null keeps the screen in creation mode, so saveVehicle calls addDetail; otherwise
	 * saveVehicle calls updateDetail with this detail's id.
	 */
	private DataSendDetailMission detailMission;

	/**
	 * Filled by fillCurrentDetail at the end of buildView and compared against a fresh fill in
	 * showPopupSave.
	 */
	private DataSendDetailMission initialDetail;

	@Click(R.id.vehicule_picture)
	protected void clickOnVehiculePicture()
	{
		enterMethod("clickOnVehiculePicture");
		showPicturePopup();
	}
	
	private static final int SCAN_REQUEST_CODE_NB = 1;
	@Click(R.id.scan_vehicle_number)
	protected void scanVehicle()
	{
		enterMethod("scanVehicle");
		Intent intentScan = new Intent(this, CaptureActivity.class);
		startActivityForResult(intentScan, SCAN_REQUEST_CODE_NB);
	}

	@OnActivityResult(SCAN_REQUEST_CODE_NB)
	protected void onResultVehicle(int resultCode, Intent data)
	{
		enterMethod("onResultVehicle", "resultCode : "+resultCode);
		// On cancel or any other result code the field keeps its current text, and data is only
		// read here.
		if (resultCode == Activity.RESULT_OK)
		{
			// setText runs the text through the field's InputFilters set in buildView, so scanned
			// text is filtered and trimmed to the maximum length just like typed text.
			String scanContent = data.getStringExtra("scan_result");
			vehicle_number.setText(scanContent);
		}
	}

	private static final int SCAN_REQUEST_CODE_VIN = 2;
	@Click(R.id.scan_vehicle_vin)
	protected void scanVIN()
	{
		enterMethod("scanVIN");
		Intent intentScan = new Intent(this, CaptureActivity.class);
		startActivityForResult(intentScan, SCAN_REQUEST_CODE_VIN);
	}

	@OnActivityResult(SCAN_REQUEST_CODE_VIN)
	protected void onResultVIN(int resultCode, Intent data)
	{
		enterMethod("onResultVIN", "resultCode : "+resultCode);
		if (resultCode == Activity.RESULT_OK)
		{
			String scanContent = data.getStringExtra("scan_result");
			vehicle_vin.setText(scanContent);
		}
	}
	
	private static final int SCAN_REQUEST_CODE_LICENSENB = 3;
	@Click(R.id.scan_vehicle_licensenb)
	protected void scanLicenseNB()
	{
		enterMethod("scanLicenseNB");
		Intent intentScan = new Intent(this, CaptureActivity.class);
		startActivityForResult(intentScan, SCAN_REQUEST_CODE_LICENSENB);
	}

	@OnActivityResult(SCAN_REQUEST_CODE_LICENSENB)
	protected void onResultLCNB(int resultCode, Intent data)
	{
		enterMethod("onResultLCNB", "resultCode : "+resultCode);
		if (resultCode == Activity.RESULT_OK)
		{
			String scanContent = data.getStringExtra("scan_result");
			vehicle_licensenb.setText(scanContent);
		}
	}
	
	@OptionsItem(android.R.id.home)
	protected void onFinishItemSelected() {
		enterMethod("onFinishItemSelected");

		showPopupSave();
	}
	
	/**
	 * super is not called. The activity closes only through showPopupSave, either directly or from
	 * the dialog.
	 */
	@Override
	public void onBackPressed() {
		showPopupSave();
	}

    @OptionsItem(R.id.MENU_SAVE)
    protected void onSaveItemSelected() {
    	enterMethod("onSaveItemSelected");
    	saveVehicle();
    }
	
    @OptionsItem(R.id.MENU_CANCEL)
    protected void onCancelItemSelected() {
    	enterMethod("onCancelItemSelected");
    	// Closes without comparing to the snapshot, so any unsaved edits are dropped with no
    	// prompt.
    	finish();
    }
	
	
	@AfterViews
	protected void buildView() {
		enterMethod("buildView");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		box_info.buildView(R.drawable.info_icon, getString(R.string.vehicle_creation_information), -1, null);

		// These four are alphanumeric and upper-cased.
		vehicle_number.setFilters(new InputFilter[]{Constants.ALPHA_NUMERIC_FILTER, new LengthFilter(Constants.MAX_LENGTH_N_CHASSIS), new AllCaps()});
		vehicle_vin.setFilters(new InputFilter[]{Constants.ALPHA_NUMERIC_FILTER, new LengthFilter(Constants.MAX_LENGTH_VIN), new AllCaps()});
		vehicle_licensenb.setFilters(new InputFilter[]{Constants.ALPHA_NUMERIC_FILTER, new LengthFilter(Constants.MAX_LENGTH_IMMAT), new AllCaps()});
		vehicle_tdelivery.setFilters(new InputFilter[]{Constants.ALPHA_NUMERIC_FILTER, new LengthFilter(Constants.MAX_LENGTH_TLIVR), new AllCaps()});
		
		vehicle_mark.setFilters(new InputFilter[]{new LengthFilter(Constants.MAX_LENGTH_MARQUE)});
		vehicle_model.setFilters(new InputFilter[]{new LengthFilter(Constants.MAX_LENGTH_MODEL)});
		vehicle_lot.setFilters(new InputFilter[]{new LengthFilter(Constants.MAX_LENGTH_NUMBER_LOT)});
		
		// These setText calls also pass through the filters just installed, so a stored value
		// longer than its limit appears truncated here and would be saved that way.
		detailMission = MissionManager.getInstance().getDetail(detailMissionId);
		
		if (detailMission != null) {
			vehicle_number.setText(detailMission.getNoChassis() != null ? detailMission.getNoChassis() : "");
			vehicle_vin.setText(detailMission.getVin() != null ? detailMission.getVin() : "");
			vehicle_licensenb.setText(detailMission.getImmat() != null ? detailMission.getImmat() : "");
			vehicle_mark.setText(detailMission.getMarque() != null ? detailMission.getMarque() : "");
			vehicle_model.setText(detailMission.getModele() != null ? detailMission.getModele() : "");
			vehicle_lot.setText(detailMission.getNumeroLot() != null ? detailMission.getNumeroLot() : "");
			vehicle_tdelivery.setText(detailMission.getTiersLivraison() != null ? detailMission.getTiersLivraison() : "");
			
			// The inherited mPathToPicutre is set so that the snapshot and any later save carry
			// the existing photo path.
			if (detailMission.getPathToPicutre() != null) {
				mPathToPicutre = detailMission.getPathToPicutre();
				vehicule_picture.buildView(detailMission.getPathToPicutre());
			}
		}
		
		// Snapshot of the initial values, used to detect unsaved changes
		initialDetail = new DataSendDetailMission();
		// This runs after pre-filling, so opening an existing detail and leaving it untouched
		// gives an equal snapshot, and back closes the screen with no dialog.
		fillCurrentDetail(initialDetail);
		exitMethod("buildView");
	}
	
	private void showPopupSave() {
		enterMethod("showPopupSave");
		DataSendDetailMission detailToTest = new DataSendDetailMission();
		fillCurrentDetail(detailToTest);

		// Yes calls saveVehicle, which can still refuse on a bad vin and leave the screen open. No
		// closes and discards the edits.
		if (!initialDetail.equals(detailToTest)) {
			AlertDialogFragment dialogSave = AlertDialogFragment.newInstanceTB(
					getString(R.string.mission_popup_save_title),
					getString(R.string.mission_popup_save_message),
					getString(R.string.global_yes),
					getString(R.string.global_no),
					new AlertDialogClickListener()
					{
						@Override
						public void onPositiveClick()
						{
							exitMethod("showPopupSave", "popup -> save modficiations");
							saveVehicle();
						}
						
						@Override
						public void onNegativeClick()
						{
							exitMethod("showPopupSave", "popup -> do not save modficiations");
							finish();
						}
					});
			dialogSave.show(getSupportFragmentManager(), "dialog");
		}
		else {
			exitMethod("showPopupSave", "no modifications done");
			finish();
		}
	}
	
	void saveVehicle() {
		enterMethod("saveVehicle");
		// An empty vin is allowed. Otherwise the trimmed text must be exactly 17 characters: 16 or
		// 18 shows the error. A field holding only spaces has raw length above 0 and trimmed
		// length 0, so it is rejected too.
		if (vehicle_vin.getText().length() > 0 && (vehicle_vin.getText().toString().trim().length() != 17))
        {
			logger.info("vin too short");
            showInformationDialogWithCustomTag(getString(R.string.error_vin_title), getString(R.string.error_vin_too_short), "vintooshort");
        }
        else {

			// Every value is trimmed before storing, matching how fillCurrentDetail builds the
			// snapshot.
			if (detailMission == null) {
				logger.debug("saveVehicle detailMission add");
				MissionManager.getInstance().addDetail(vehicle_number.getText().toString().trim(), vehicle_vin.getText().toString().trim(), vehicle_licensenb.getText().toString().trim(),
						vehicle_mark.getText().toString().trim(), vehicle_model.getText().toString().trim(), vehicle_lot.getText().toString().trim(), vehicle_tdelivery.getText().toString().trim(),
						mPathToPicutre);
			} else {
				logger.debug("saveVehicle detailMission update");
				MissionManager.getInstance().updateDetail(detailMission.getIdDetailMission(),
						vehicle_number.getText().toString().trim(), vehicle_vin.getText().toString().trim(), vehicle_licensenb.getText().toString().trim(),
						vehicle_mark.getText().toString().trim(), vehicle_model.getText().toString().trim(), vehicle_lot.getText().toString().trim(),
						vehicle_tdelivery.getText().toString().trim(), mPathToPicutre);
			}

			// Reached only when the vin check passes, so a rejected save keeps the screen and its
			// edits.
			finish();
        }	
		exitMethod("saveVehicle");
	}
	
	/**
	 * Copies the trimmed text of all seven fields plus the current picture path into the given
	 * object. A null argument leaves nothing set. The same routine fills both the snapshot and the
	 * comparison copy, so both sides are built the same way.
	 */
	private void fillCurrentDetail(DataSendDetailMission detailToTest) {
		enterMethod("fillCurrentDetail", "detailToTest null : "+(detailToTest==null));
		if (detailToTest != null) {
			detailToTest.setImmat(vehicle_licensenb.getText().toString().trim());
			detailToTest.setMarque(vehicle_mark.getText().toString().trim());
			detailToTest.setModele(vehicle_model.getText().toString().trim());
			detailToTest.setNoChassis(vehicle_number.getText().toString().trim());
			detailToTest.setNumeroLot(vehicle_lot.getText().toString().trim());
			detailToTest.setTiersLivraison(vehicle_tdelivery.getText().toString().trim());
			detailToTest.setVin(vehicle_vin.getText().toString().trim());
			detailToTest.setPathToPicutre(mPathToPicutre);
		}
	}
	
	
	/**
	 * Overrides of VehiclePhotoActivity's display callbacks route every photo state to
	 * vehicule_picture, with nocar_photo as the placeholder when no image is shown.
	 */
	@Override
	public void displayDefaultImage()
	{
		vehicule_picture.setImageResource(R.drawable.nocar_photo);
	}

	@Override
	public void displayImage(String path)
	{
		vehicule_picture.buildView(path);
	}
	
	@Override
	public void showProgressImage() {
		// The placeholder drawable is passed along while the progress indicator is shown.
		vehicule_picture.showProgress(R.drawable.nocar_photo);
	}
	
	@Override
	public void hideProgressImage() {
		vehicule_picture.hideProgress();
	}
}
