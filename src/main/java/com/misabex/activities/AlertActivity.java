/*
 * Drives a form for sending an alert: an address, a comment, one choice from a radio group and an
 * optional photo. buildView sets up the boxes and listeners, and it starts an address lookup from
 * the last known location; the result fills the address field through onAddressFind. Every text or
 * radio change goes through checkSendButtonState, which enables the send button only when the form
 * is complete. The photo path lives in mPictureSet. The camera, gallery, delete and restore paths
 * set it or clear it, and the image view always shows either that path or the placeholder.
 * AlertActivity_ binds the views, routes clicks and results to the annotated methods, and runs
 * some calls on the main thread or a background thread.
 */
package com.misabex.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.misabex.R;
import com.misabex.utils.AlertDialogFragment;
import com.misabex.utils.GetAddressTask;
import com.misabex.views.CachedImageView;
import com.misabex.views.widgets.Box;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

/**
 * Implements IAddressGetTask so it can receive the looked-up address, and TextWatcher so that both
 * edit texts can share this instance as their watcher.
 */
@EActivity(R.layout.alert_activity)
public class AlertActivity extends STVAActivity  implements GetAddressTask.IAddressGetTask, TextWatcher {

    /**
     * The alert box.
     */
    @ViewById(R.id.box_alert) Box mAlertBox;

    /**
     * The geoloc box.
     */
    @ViewById(R.id.box_geoloc) Box mGeolocBox;

    /**
     * The photo box.
     */
    @ViewById(R.id.box_photo) Box mPhotoBox;

    /**
     * Button for send the alert.
     */
    @ViewById(R.id.send) View mValidateButtonView;

    /**
     * the alert image.
     */
    @ViewById(R.id.alert_img) CachedImageView mAlertImage;

    /**
     * the address editext
     */
    @ViewById(R.id.address) EditText mAddressEditText;

    /**
     * the alert comment editext.
     */
    @ViewById(R.id.comment) EditText mCommentEditText;

    /**
     * the layout which contain radio buttons.
     */
    @ViewById(R.id.alert_radigroup) RadioGroup mRadioGroupLayout;

    /**
     * Path to the picuture set.
     */
    String mPictureSet = null;

    /**
     * Task for getting address.
     */
    GetAddressTask mCurrentAddressTask;

    /**
     * Runs from AlertActivity_.onViewChanged, after every view field has been bound, because each
     * step below uses those fields.
     */
    @AfterViews
    protected void buildView() {
        enterMethod("buildView");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mAlertBox.buildView(R.drawable.alerte_icon, getString(R.string.alert_subtitle), -1, null);
        mGeolocBox.buildView(R.drawable.geoloc_icon, getString(R.string.alert_geoloc), -1, null);
        mPhotoBox.buildView(R.drawable.photo_icon, getString(R.string.alert_photo), -1, null);
        // Checking or changing a radio option can complete or break the form, so it triggers the
        // same check as text edits.
        mRadioGroupLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                checkSendButtonState();
            }
        });

        // Both fields report to this activity, and only afterTextChanged acts on the change.
        mAddressEditText.addTextChangedListener(this);
        mCommentEditText.addTextChangedListener(this);

        // The address is looked up from the device's last known location.
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // An empty Criteria with enabledOnly true returns the best enabled provider, or null if
        // none is enabled. The passive provider is treated like no provider because it only relays
        // fixes that other apps request.
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (provider == null || LocationManager.PASSIVE_PROVIDER.equals(provider)) {
            showNoGpsPopUp();
        } else {
            // With no cached fix the result is null, so no lookup starts and the user types the
            // address.
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                // This activity is passed as the IAddressGetTask listener, whose onAddressFind
                // fills the address field.
                mCurrentAddressTask = new GetAddressTask(this, this);
                mCurrentAddressTask.execute(location);
            }
        }

        exitMethod("buildView");
    }

    /**
     * Cancel and home both close the screen without keeping anything.
     */
    @Click(R.id.cancel)
    void onCancelClicked() {
        finish();
    }

    @OptionsItem(android.R.id.home)
    void onHomeClicked() {
        finish();
    }

    /**
     * Logs the three form values. The radio position is found by turning the checked id back into
     * its view and taking its index among the group's children, so if the third child is checked
     * the log shows 2.
     */
    @Click(R.id.send)
    void onSendClicked(){
        Log.e("Debug",  "sent address : " + mAddressEditText.getText().toString());
        Log.e("Debug",  "sent comment : " + mCommentEditText.getText().toString());
        int radioButtonId = mRadioGroupLayout.getCheckedRadioButtonId();
        View radioButtonView = mRadioGroupLayout.findViewById(radioButtonId);
        Log.e("Debug",  "sent radio pos  : " + mRadioGroupLayout.indexOfChild(radioButtonView));
    }

    @Click(R.id.alert_img)
    protected void onPicutreClicked() {
        enterMethod("onPicutreClicked");
        showPicturePopup(false);
    }

    @LongClick(R.id.alert_img)
    protected void onPicutreLongClicked() {
        enterMethod("onPicutreLongClicked");
        showPicturePopup(true);
    }

    /**
     * Shows the picture, or the picture choice popup when forced or when no picture is set.
     * @param forcePictureDialog if true, always show the popup
     */
    private void showPicturePopup(boolean forcePictureDialog) {
        enterMethod("showPicturePopup","longclick : " +forcePictureDialog);
        // A long press always opens the choice dialog. A tap opens it only when no picture is set,
        // and otherwise shows the current picture.
        if (forcePictureDialog || mPictureSet == null) {
            LinearLayout layout = new LinearLayout(this);
            final AlertDialogFragment dialog = AlertDialogFragment.newInstance(getString(R.string.vehicle_creation_picutre_dialog_title), layout, null);
            layout.setOrientation(LinearLayout.VERTICAL);
            // Delete resets to the placeholder only when a picture exists, and it closes the
            // dialog in either case.
            addTextViewPopup(layout, getString(R.string.vehicle_creation_picutre_dialog_delete), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPictureSet != null) {
                        mAlertImage.setImageResource(R.drawable.nophoto);
                        mPictureSet = null;
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            // The chosen image comes back through onPictureSelected.
            addTextViewPopup(layout, getString(R.string.vehicle_creation_picutre_dialog_gallery), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enterMethod("clickOnGalleryPicture");
                    selectPictureInGallery(SCAN_REQUEST_CODE_SELECT_PICTURE);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            // The new path replaces any earlier picture before the result is known. If the camera
            // is then cancelled, onPictureTaked clears it, so the earlier picture is lost too.
            addTextViewPopup(layout, getString(R.string.vehicle_creation_picutre_dialog_apn), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enterMethod("clickOnTakePicture");
                    // The path is stored when the camera starts so onPictureTaked can load it when
                    // the result comes back.
                    mPictureSet = takePicutre(SCAN_REQUEST_CODE_TAKE_PICTURE);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "dialog");
            exitMethod("showPicturePopup");
        } else {
            showPicture(mPictureSet);
            exitMethod("showPicturePopup", "showPicture");
        }
    }

    /**
     * The camera may outlive this screen: the picture's path comes back, and shows, with the
     * screen rebuilt for the result.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onRestoreInstanceState.
        outState.putString("mPictureSet", mPictureSet);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this only when a saved bundle exists, and after onCreate, so mAlertImage
        // is already bound when it is used here.
        super.onRestoreInstanceState(savedInstanceState);
        mPictureSet = savedInstanceState.getString("mPictureSet");
        if (mPictureSet != null) {
            mAlertImage.buildView(mPictureSet);
        }
    }

    /**
     * Reads mPictureSet, which the take-picture option set before the camera started, or which was
     * restored if the screen was rebuilt in between.
     */
    @OnActivityResult(SCAN_REQUEST_CODE_TAKE_PICTURE)
    protected void onPictureTaked(int resultCode) {
        enterMethod("onPictureTaked","resultCode : " +resultCode + ", path picture : " + mPictureSet);
        // Only a successful capture loads the image. Any other result leaves no picture, as the
        // file given to the camera holds none.
        if(resultCode == Activity.RESULT_OK) {
            mAlertImage.buildView(mPictureSet);
        } else {
            mAlertImage.setImageResource(R.drawable.nophoto);
            mPictureSet = null;
        }
    }

    /**
     * Unlike the camera path, a cancelled selection leaves the current picture as it is.
     */
    @OnActivityResult(SCAN_REQUEST_CODE_SELECT_PICTURE)
    protected void onPictureSelected(int resultCode, Intent data) {
        enterMethod("onPictureSelected","resultCode : " +resultCode);
        if (resultCode == Activity.RESULT_OK) {
            Uri image = data.getData();
            // The progress indicator stays until onUriImageResolved hides it. AlertActivity_ runs
            // the resolution on a background thread.
            mAlertImage.showProgress(R.drawable.nophoto);
            resolveImageUri(image);
        }
    }

    /**
     * Three outcomes: a null path or a path to a missing file clears the picture and shows the
     * placeholder, and an existing file becomes the picture and is displayed.
     */
    @Override
    public void onUriImageResolved( String path) {
        logger.debug("onUriImageResolved mPathToPicutre : " + path);
        mAlertImage.hideProgress();
        // A null result, or a path to no file, means the image could not be resolved, so the
        // placeholder is shown and no picture is kept.
        if (path != null) {
            final File myFile = new File(path);
            logger.debug("onPictureSelected exist : " + myFile.exists() );
            if (!myFile.exists()) {
                mAlertImage.setImageResource(R.drawable.nophoto);
                mPictureSet = null;
            } else {
                mPictureSet = path;
                mAlertImage.buildView(mPictureSet);
            }
        }else{
            mPictureSet = null;
            mAlertImage.setImageResource(R.drawable.nophoto);
        }
    }

    /**
     * Overwrites anything the user has typed. setText also fires afterTextChanged, so the send
     * button state is checked again.
     */
    @Override
    public void onAddressFind(String address) {
        mAddressEditText.setText(address);
    }

    /**
     * Each condition can only clear the flag. For example, address "Main St", an empty comment and
     * a checked radio give true, then false, then still false, so the button is disabled.
     */
    void checkSendButtonState(){
        boolean extraContent = !TextUtils.isEmpty(mAddressEditText.getText().toString());
        extraContent = TextUtils.isEmpty(mCommentEditText.getText().toString()) ? false : extraContent;
        extraContent = mRadioGroupLayout.getCheckedRadioButtonId() == -1 ? false : extraContent;
        mValidateButtonView.setEnabled(extraContent);
    }

    /**
     * Left empty, because the check needs only the final text, which afterTextChanged provides.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        checkSendButtonState();
    }
}
