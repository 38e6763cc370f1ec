/*
 * Screen that lets the user pick one vehicle zone from twelve toggle buttons laid over a car
 * drawing. After the views are bound, placeCheckbox attaches a listener to each button and waits
 * for a layout pass to position buttons 1 to 9 from the measured size of the car area. The first
 * button turned on opens VehicleDetailReservationActivity_ with that zone's string id, its
 * category and the mission id received at launch, then finishes this screen; clickedItem blocks
 * any second launch.
 */
package com.misabex.activities;

import android.content.Intent;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.misabex.R;
import com.misabex.utils.Constants;

import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.reservation_activity) public class VehicleReservationActivity extends STVAActivity {

    @ViewById protected ToggleButton checkBox1;
    @ViewById protected ToggleButton checkBox2;
    @ViewById protected ToggleButton checkBox3;
    @ViewById protected ToggleButton checkBox4;
    @ViewById protected ToggleButton checkBox5;
    @ViewById protected ToggleButton checkBox6;
    @ViewById protected ToggleButton checkBox7;
    @ViewById protected ToggleButton checkBox8;
    @ViewById protected ToggleButton checkBox9;
    @ViewById protected ToggleButton checkBox10;
    @ViewById protected ToggleButton checkBox11;
    @ViewById protected ToggleButton checkBox12;

    /**
     * Read under the same key that VehicleDetailSheetActivity_ uses for its mission id, and
     * forwarded unchanged to the next screen.
     */
    @Extra("extraDetailMission") protected int detailMissionId ;

    /**
     * Shared by all twelve listeners; once it is true, every further check is reverted. It is
     * created in placeCheckbox before any listener is attached.
     */
    AtomicBoolean clickedItem ;

    /**
     * Up simply finishes this screen, without starting another one.
     */
    @OptionsItem(android.R.id.home) void onItemSelected(){
        this.finish();
    }

    @AfterViews
    protected void placeCheckbox() {
        enterMethod("placeCheckbox");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        clickedItem = new AtomicBoolean() ;
        clickedItem.set(false);

        // Each listener carries the localized title, used only for logging, the string resource id
        // sent as the group name, and the Constants category sent as the group id.
        checkBox1.setOnCheckedChangeListener(new CheckBoxListener(getString(R.string.vehicle_reservation_front),R.string.vehicle_reservation_front,Constants.RESERVATION_CATEGORY_FRONT));
        checkBox2.setOnCheckedChangeListener(new CheckBoxListener(getString(R.string.vehicle_reservation_frontleft),R.string.vehicle_reservation_frontleft,Constants.RESERVATION_CATEGORY_FRONTLEFT));
        checkBox3.setOnCheckedChangeListener(new CheckBoxListener(getString(R.string.vehicle_reservation_front_right),R.string.vehicle_reservation_front_right,Constants.RESERVATION_CATEGORY_FRONTRIGHT));
        checkBox4.setOnCheckedChangeListener(new CheckBoxListener(getString(R.string.vehicle_reservation_flag),R.string.vehicle_reservation_flag,Constants.RESERVATION_CATEGORY_FLAG));
        checkBox5.setOnCheckedChangeListener(new CheckBoxListener(getString(R.string.vehicle_reservation_sideleft),R.string.vehicle_reservation_sideleft,Constants.RESERVATION_CATEGORY_SIDELEFT));
        checkBox6.setOnCheckedChangeListener(new CheckBoxListener(getString(R.string.vehicle_reservation_sideright),R.string.vehicle_reservation_sideright,Constants.RESERVATION_CATEGORY_SIDERIGHT));
        checkBox7.setOnCheckedChangeListener(new CheckBoxListener(getString(R.string.vehicle_reservation_back),R.string.vehicle_reservation_back,Constants.RESERVATION_CATEGORY_BACK));
        checkBox8.setOnCheckedChangeListener(new CheckBoxListener(getString(R.string.vehicle_reservation_backleft),R.string.vehicle_reservation_backleft,Constants.RESERVATION_CATEGORY_BACKLEFT));
        checkBox9.setOnCheckedChangeListener(new CheckBoxListener(getString(R.string.vehicle_reservation_backright),R.string.vehicle_reservation_backright,Constants.RESERVATION_CATEGORY_BACKRIGHT));
        checkBox10.setOnCheckedChangeListener(new CheckBoxListener(getString(R.string.vehicle_reservation_extern),R.string.vehicle_reservation_extern,Constants.RESERVATION_CATEGORY_EQUIP_EXTERN));
        checkBox11.setOnCheckedChangeListener(new CheckBoxListener(getString(R.string.vehicle_reservation_intern),R.string.vehicle_reservation_intern,Constants.RESERVATION_CATEGORY_EQUIP_INTERN));
        checkBox12.setOnCheckedChangeListener(new CheckBoxListener(getString(R.string.vehicle_reservation_all),R.string.vehicle_reservation_all,Constants.RESERVATION_CATEGORY_ALL));

        // Sizes are zero until the first layout, so positioning waits for a global layout
        // callback.
        final RelativeLayout content = (RelativeLayout)findViewById(R.id.layout);

        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override public void onGlobalLayout() {
                enterMethod("placeCheckbox - onGlobalLayout");

                // Only checkBox1 to checkBox9 are moved; checkBox10 to checkBox12 keep the
                // positions given in the layout file.
                final RelativeLayout layout = (RelativeLayout)findViewById(R.id.car_zone_content);

                //WIDTH height
                double width = layout.getWidth();
                // Top margins are fractions of the car area's height: with 1000 px, checkBox1 gets
                // 50 and checkBox2 gets 170.
                double height = layout.getHeight();

                // Constant
                double checkboxWidth = findViewById(R.id.checkBox1).getWidth();
                // half of the checkbox width, corrected by a width-dependent offset
                int checkboxOffset = (int)((checkboxWidth - 6/checkboxWidth*59)/2);

                // Checkbox 1 (devant)
                RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)checkBox1.getLayoutParams();
                // CENTER_HORIZONTAL centres the middle column, so only a top margin is set for
                // checkBox1, checkBox4 and checkBox7.
                layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParam.topMargin = (int)(height*0.05f);

                // Checkbox 2 (avant gauche et droite)
                layoutParam = (RelativeLayout.LayoutParams)checkBox2.getLayoutParams();
                // Left and right buttons get the same inset, width/5.2 minus the offset: a width
                // of 520 with an offset of 57 gives 43 px.
                layoutParam.leftMargin = (int)(width/5.2f - checkboxOffset);
                layoutParam.topMargin = (int)(height*0.17f);
                // Kept so that the right-hand twin gets an identical top margin.
                int frontTopMargin = layoutParam.topMargin;

                layoutParam = (RelativeLayout.LayoutParams)checkBox3.getLayoutParams();
                layoutParam.rightMargin = (int)(width/5.2f - checkboxOffset);
                layoutParam.topMargin = frontTopMargin;
                // ALIGN_PARENT_RIGHT makes rightMargin count from the right edge, mirroring
                // checkBox2.
                layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                // Checkbox 4 (flag)
                layoutParam = (RelativeLayout.LayoutParams)checkBox4.getLayoutParams();
                layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParam.topMargin = (int)(height*0.51f);

                // Checkbox 5 et 6 (cotes gauche et droit)
                layoutParam = (RelativeLayout.LayoutParams)checkBox5.getLayoutParams();
                layoutParam.leftMargin = (int)(width/5.2f - checkboxOffset);
                layoutParam.topMargin = (int)(height*0.53f);
                int interiorTopMargin = layoutParam.topMargin;

                layoutParam = (RelativeLayout.LayoutParams)checkBox6.getLayoutParams();
                layoutParam.rightMargin = (int)(width/5.2f - checkboxOffset);
                layoutParam.topMargin = interiorTopMargin;
                layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                // Checkbox 7 (arriere)
                layoutParam = (RelativeLayout.LayoutParams)checkBox7.getLayoutParams();
                layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParam.topMargin = (int)(height*0.9f);

                // Checkbox 8 et 9 (arriere gauche et droite)
                layoutParam = (RelativeLayout.LayoutParams)checkBox8.getLayoutParams();
                layoutParam.leftMargin = (int)(width/5.2f - checkboxOffset);
                layoutParam.topMargin = (int)(height*0.8f);
                int behindTop = layoutParam.topMargin;

                layoutParam = (RelativeLayout.LayoutParams)checkBox9.getLayoutParams();
                layoutParam.rightMargin = (int)(width/5.2f - checkboxOffset);
                layoutParam.topMargin = behindTop;
                layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                // The listener is unregistered through layout's observer; requestLayout is then
                // needed because editing the params in place does not start a new layout.
                layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                layout.requestLayout();
                exitMethod("placeCheckbox - onGlobalLayout");
            }
        });
        exitMethod("placeCheckbox");
    }

    private class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {

        private String theTitle;
        private int thestringID ;
        private int theCat ;
        public CheckBoxListener(String title, int stringID, int cat){
            theTitle = title ;
            thestringID = stringID ;
            theCat = cat ;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            enterMethod("onCheckedChanged", "title : " + theTitle + ", checked : " + isChecked);
            // Only the first check while clickedItem is false launches; the flag is set first, so
            // another button cannot launch before finish takes effect.
            if (isChecked && !clickedItem.get() ) {
                clickedItem.set(true);
                VehicleDetailReservationActivity.lastLanguage = null ;
                Intent intent = new Intent(VehicleReservationActivity.this, VehicleDetailReservationActivity_.class) ;
                // The group name is sent as a string resource id, not as text.
                intent.putExtra("extrareservationGroupName", thestringID);
                intent.putExtra("extrareservationGroupId", theCat);
                intent.putExtra("extraDetailMission", detailMissionId);
                VehicleReservationActivity.this.startActivity(intent) ;
                // Finishing takes this screen off the back stack, so going back from the detail
                // screen does not return here.
                VehicleReservationActivity.this.finish();

            }else {
                // Turns off any button checked after a launch has started; for an uncheck it does
                // nothing, since CompoundButton reports only real state changes, so the call does
                // not recurse.
                buttonView.setChecked(false);
            }
            exitMethod("onCheckedChanged");

        }
    }

}
