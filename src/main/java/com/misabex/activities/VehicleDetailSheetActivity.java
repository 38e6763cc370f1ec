/*
 * Shows one mission's detail sheet, with a header holding the vehicle picture above a list of its
 * reservations. Both are filled from the mission that MissionManager holds for
 * extraDetailMissionId. buildView attaches the header and adapter once, and updateViewContent
 * reloads the title, header and rows on every resume and after a deletion. A tap opens the
 * reservation screen read-only. A long press, unless the sheet is in consultation mode, offers
 * modify or delete. Picture callbacks write the new path into the shared mission before refreshing
 * the header.
 */
package com.misabex.activities;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.misabex.R;
import com.misabex.adapters.ReservationAdapter;
import com.misabex.models.MissionManager;
import com.misabex.models.basetype.DataSendDetailMission;
import com.misabex.models.basetype.DataSendRerservation;
import com.misabex.utils.AlertDialogClickListener;
import com.misabex.utils.AlertDialogFragment;
import com.misabex.views.DetailSheetHeaderView;
import com.misabex.views.DetailSheetHeaderView_;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.detail_sheet_activity)
public class VehicleDetailSheetActivity extends VehiclePhotoActivity {

    @ViewById
    protected ListView list_res;

    /**
     * Identifies the mission in MissionManager; the same id is forwarded when opening a
     * reservation.
     */
    @Extra("extraDetailMission")
    protected int extraDetailMissionId;
    
    /**
     * When true the sheet is read-only: long presses do nothing and the header picture gets no
     * click handlers.
     */
    @Extra("extraConsultationDetailMission")
    protected boolean isConsultationView = false;
    
    @Bean
    protected ReservationAdapter adapter;
    
    /**
     * Null until buildView runs; displayDefaultImage and displayImage check for that.
     */
    private DetailSheetHeaderView header;

    @ItemClick(R.id.list_res)
    void onItemListClicked(int position) {
        enterMethod("onItemListClicked", "position : " + position);

        // Position 0 is the header added in buildView, so row n of the adapter is at list position
        // n + 1; a tap on the header itself has no item.
        int realPosition = position - 1;
        final DataSendRerservation item = realPosition < 0 ? null : adapter.getItem(realPosition);
        logger.debug("real clicked position : " + realPosition);
        if (item != null) {
            logger.debug("item : " + item.getNatureText() + " rid : " + item.getReserveId());

            // Example: a tap at list position 3 maps to adapter row 2, whose reserve id is sent
            // along with the mission id.
            Intent intent = new Intent(VehicleDetailSheetActivity.this, VehicleDetailReservationActivity_.class);
            intent.putExtra(VehicleDetailReservationActivity_.DETAIL_ID_EXTRA, extraDetailMissionId);
            intent.putExtra(VehicleDetailReservationActivity_.RESERVE_ID_EXTRA, item.getReserveId());

            // A simple click opens the reservation for viewing only
            intent.putExtra(VehicleDetailReservationActivity_.IS_ONLY_CONSULTATION_EXTRA, true);

            intent.putExtra(VehicleDetailReservationActivity_.IS_VIEW_CONSULTATION_EXTRA, isConsultationView);

            // set title extra
            intent.putExtra(VehicleDetailReservationActivity_.TITLE_ID_EXTRA, item.getGroupText());
            intent.putExtra(VehicleDetailReservationActivity_.CAT_ID_EXTRA, item.getIdGroupe());

            startActivity(intent);
        }

    }

    @ItemLongClick(R.id.list_res)
    void onItemLongClickListener(int position) {
        enterMethod("onItemLongClickListener", "position : " + position);

        // Same header offset as a plain tap. pos is also the row removed on delete, so it is held
        // as final for the listeners below.
        final int pos = position - 1;
        final DataSendRerservation item = pos < 0 ? null : adapter.getItem(pos);
        logger.debug("real long clicked position : " + pos);
        // Nothing is offered for the header row or when the sheet is in consultation mode.
        if (item == null || isConsultationView) {
            return;
        }

        final LinearLayout view = new LinearLayout(this);

        // The dialog is created before its content view is filled, and the listeners below hold it
        // so that either action can dismiss it.
        final AlertDialogFragment dialogAction = AlertDialogFragment.newInstance(getResources()
                .getString(R.string.general_action), view, null);

        view.setOrientation(LinearLayout.VERTICAL);

        // Add editing button
        addTextViewPopup(view, getResources().getString(R.string.general_modify), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VehicleDetailSheetActivity.this, VehicleDetailReservationActivity_.class);
                intent.putExtra(VehicleDetailReservationActivity_.DETAIL_ID_EXTRA, extraDetailMissionId);
                intent.putExtra(VehicleDetailReservationActivity_.RESERVE_ID_EXTRA, item.getReserveId());
                // Unlike a plain tap, the modify action opens the reservation as editable.
                intent.putExtra(VehicleDetailReservationActivity_.IS_ONLY_CONSULTATION_EXTRA, false);
                intent.putExtra(VehicleDetailReservationActivity_.IS_VIEW_CONSULTATION_EXTRA, isConsultationView);
                // set title extra
                intent.putExtra(VehicleDetailReservationActivity_.TITLE_ID_EXTRA, item.getGroupText());
                intent.putExtra(VehicleDetailReservationActivity_.CAT_ID_EXTRA, item.getIdGroupe());
                
                startActivity(intent);
                
                if (dialogAction != null) {
                    dialogAction.dismiss();
                }
            }
        });

        // Add delete button
        addTextViewPopup(view, getResources().getString(R.string.general_delete), new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (dialogAction != null) {
                    dialogAction.dismiss();
                }

                // The action menu is closed first, then a confirmation is shown; only a positive
                // answer removes the row.
                AlertDialogFragment.newInstance(getString(R.string.general_deletion),
                        getString(R.string.vehicle_reservation_popup_delete_message),
                        new AlertDialogClickListener() {

                            @Override
                            public void onPositiveClick() {
                                adapter.remove(pos);
                                // After removal, updateViewContent resets the adapter list from
                                // the mission's reserves held in MissionManager.
                                updateViewContent();
                            }

                            @Override
                            public void onNegativeClick() {
                                // not in use here
                            }
                        }).show(getSupportFragmentManager(), "dialog");

            }
        });

        dialogAction.show(getSupportFragmentManager(), "dialog");

    }

    @OptionsItem(android.R.id.home)
    protected void onUpItemSelected() {
        enterMethod("onUpItemSelected");
        onBackPressed();
    }

    @AfterViews
    protected void buildView() {
        enterMethod("buildView");

        // Set up action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.vehicle_creation_title));

        // The header is added before setAdapter, which older Android versions require, so it sits
        // at list position 0. This is why both click handlers subtract one.
        header = DetailSheetHeaderView_.build(this);

        list_res.setVisibility(View.VISIBLE);

        // adding header to list
        list_res.addHeaderView(header);
        // set data
        list_res.setAdapter(adapter);

        updateViewContent();

        exitMethod("buildView");
    }

    /**
     * Synchronized on the activity instance. The title falls back from VIN to chassis number. It
     * keeps the default set in buildView when both are empty or the mission is missing.
     */
    synchronized void updateViewContent() {
        enterMethod("updateViewContent");

        DataSendDetailMission mission = MissionManager.getInstance().getDetail(extraDetailMissionId);

        // Cleared first, so a missing mission leaves no stale path for the picture click handler
        // to show.
        mPathToPicutre = null;

        if (mission != null) {
            if (mission.getVin() != null && mission.getVin().length() > 0) {
                getSupportActionBar().setTitle(mission.getVin());
            } else if (mission.getNoChassis() != null && mission.getNoChassis().length() > 0) {
                getSupportActionBar().setTitle(mission.getNoChassis());
            }

            mPathToPicutre = mission.getPathToPicutre();
        }

        // The header is bound even when the mission is null.
        header.bind(this, isConsultationView, mission);

        if (!isConsultationView) {
            // Handlers are attached again on each refresh. They read mPathToPicutre only when
            // tapped, so they always use the latest path.
            header.addClickListenerOnPicture(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPicture(mPathToPicutre);
                }
            });

            header.addLongClickListenerOnPicture(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    showPicturePopup();
                    return true;
                }
            });
        }

        // An empty reserve list is passed as null, so the adapter gets null both when there is no
        // mission and when it has no reservations.
        List<DataSendRerservation> givenList = mission != null ? mission.getReserves() : null;
        if (givenList != null && givenList.size() > 0) {
            adapter.setListToDisplay(givenList);
        } else {
            adapter.setListToDisplay(null);
        }

        exitMethod("updateViewContent");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on resume picks up changes made to the shared mission while another screen
        // was in front.
        updateViewContent();
    }

    @Override
    public void showProgressImage() {}

    @Override
    public void hideProgressImage() {}

    @Override
    public void displayDefaultImage() {
        enterMethod("displayDefaultImage");

        if (header != null) {

            // Update global object
            DataSendDetailMission detail = MissionManager.getInstance().getDetail(extraDetailMissionId);
            if (detail != null) {
                // The shared mission's path is cleared too, so a later updateViewContent reads no
                // path from it and the header keeps the default picture.
                detail.setPathToPicutre(null);
            }

            header.displayDefaultPicture();
        }

        exitMethod("displayDefaultImage");
    }

    @Override
    public void displayImage(String thumbnailPath) {
        enterMethod("displayImage");

        if (header != null) {

            // Update global object
            DataSendDetailMission detail = MissionManager.getInstance().getDetail(extraDetailMissionId);
            if (detail != null) {
                // The thumbnail path is stored in the shared mission, so later refreshes and the
                // picture click handler use it.
                detail.setPathToPicutre(thumbnailPath);
            }

            header.displayPicture(thumbnailPath);
        }

        exitMethod("displayImage");
    }

}
