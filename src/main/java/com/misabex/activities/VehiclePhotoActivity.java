/*
 * Base for screens that show one vehicle photo, chosen from the gallery or taken with the camera.
 * mPathToPicutre holds the current image path and oldPath the one to fall back to when a camera
 * capture is cancelled; showPicturePopup starts each flow, and the results come back through
 * onPictureSelected or onPictureTaked. A gallery pick goes through resolveImageUri and ends in
 * onUriImageResolved, which checks that the file exists before showing it. Subclasses supply the
 * four display hooks.
 */
package com.misabex.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.misabex.R;
import com.misabex.utils.AlertDialogFragment;

import java.io.File;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;

@EActivity
public abstract class VehiclePhotoActivity extends STVAActivity {

    // Photo Taken
    protected String mPathToPicutre = null;
    /**
     * Path that was shown before the last gallery or camera launch; restored when the camera
     * returns without a photo, and cleared when the photo is removed.
     */
    protected String oldPath = null;

    /**
     * Set true after an accepted gallery pick and false after a successful capture.
     */
    protected boolean oldPathWasOnGallery = false;

    @OnActivityResult(SCAN_REQUEST_CODE_SELECT_PICTURE)
    protected void onPictureSelected(int resultCode, Intent data) {
        // A cancelled pick changes nothing: mPathToPicutre still holds the previous image, because
        // the gallery option only copies it into oldPath.
        enterMethod("onPictureSelected", "resultCode : " + resultCode);

        // image selectionnee
        if (resultCode == RESULT_OK) {
            Uri selectedImage = data.getData();
            Log.e("Debug", "selectedImage : " + selectedImage);
            // The progress indicator stays up until onUriImageResolved hides it.
            showProgressImage();
            // litAssync l'image dans un thread pour la convertir dans le format photo
            resolveImageUri(selectedImage);
            oldPathWasOnGallery = true;
        }
    }

    @OnActivityResult(SCAN_REQUEST_CODE_TAKE_PICTURE)
    protected void onPictureTaked(int resultCode) {
        enterMethod("onPictureTaked", "resultCode : " + resultCode + ", path picture : " + mPathToPicutre);

        // photo prise
        if (resultCode == RESULT_OK) {
            // takePicutre set mPathToPicutre to the capture target before the camera opened, so on
            // success that path is shown as it is.
            displayImage(mPathToPicutre);
            oldPathWasOnGallery = false;
        }
        // pas de photo prise
        else {
            // Cancel falls back to the path saved at launch: with a.jpg shown and the camera
            // opened on b.jpg, a cancel shows a.jpg again.
            mPathToPicutre = oldPath;
            displayImage(mPathToPicutre);
        }
    }

    /**
     * The camera may outlive this screen: the photo's path comes back, and shows, with the screen
     * rebuilt for the result.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mPathToPicutre", mPathToPicutre);
        outState.putString("oldPath", oldPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mPathToPicutre = savedInstanceState.getString("mPathToPicutre");
        oldPath = savedInstanceState.getString("oldPath");
        // With no saved path nothing is displayed here, and the view stays as the subclass built
        // it.
        if (mPathToPicutre != null) {
            displayImage(mPathToPicutre);
        }
    }

    protected void showPicturePopup() {

        // Instanciation des dialog et contentview
        // Setting Dialog Title

        LinearLayout contentView = new LinearLayout(this);
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(getString(R.string.vehicle_creation_picutre_dialog_title), contentView, null);
        contentView.setOrientation(LinearLayout.VERTICAL);

        // Delete is offered only when a photo is set; it clears both paths, so a later cancelled
        // capture cannot bring the removed photo back.
        if (mPathToPicutre != null) {
            addTextViewPopup(contentView, getString(R.string.vehicle_creation_picutre_dialog_delete), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    enterMethod("ThreeButtons - clickOnRemovePicture");
                    // Remove Picture
                    displayDefaultImage();
                    oldPath = null;
                    mPathToPicutre = null;

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }

        //*** Select picture

        addTextViewPopup(contentView, getString(R.string.vehicle_creation_picutre_dialog_gallery), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                enterMethod("TwoButtons - clickOnGalleryPicture");
                // The current path is saved first so that a cancelled result can fall back to it.
                oldPath = mPathToPicutre;
                selectPictureInGallery(SCAN_REQUEST_CODE_SELECT_PICTURE);

                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });

        //*** Take picture

        addTextViewPopup(contentView, getString(R.string.vehicle_creation_picutre_dialog_apn), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                enterMethod("ThreeButtons - clickOnTakePicture");
                oldPath = mPathToPicutre;
                // The path is set before the camera runs, so onPictureTaked and
                // onSaveInstanceState already see it.
                mPathToPicutre = takePicutre(SCAN_REQUEST_CODE_TAKE_PICTURE);

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onUriImageResolved(String path) {
        logger.debug("onUriImageResolved mPathToPicutre : " + path);

        hideProgressImage();
        // The resolved path is stored, null included; a path to no file is not kept below.
        mPathToPicutre = path;

        if (path != null) {
            File fileTest = new File(path);

            logger.debug("onPictureSelected exist : " + fileTest.exists());
            if (!fileTest.exists()) {
                mPathToPicutre = null;
                displayDefaultImage();
            } else {
                displayImage(path);
            }
        }
        else {
            displayDefaultImage();
        }
    }

    /**
     * Called just before a gallery image is resolved; hideProgressImage is called once it
     * resolves.
     */
    public abstract void showProgressImage();

    public abstract void hideProgressImage();

    /**
     * Used when the photo is removed, or when a resolved path is null or points to no file.
     */
    public abstract void displayDefaultImage();

    public abstract void displayImage(String path);
}
