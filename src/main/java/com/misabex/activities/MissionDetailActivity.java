/*
 * Shows one mission's vehicle rows in a list with a header and a footer, and lets the user edit
 * them, save locally, or validate and send the mission. The mission arrives as an intent extra.
 * buildView chooses a first load or a refresh load, and loadDetail then runs off the UI thread. It
 * either fetches the details through DataManager or, when a cached "sended_" or "send_" file
 * exists for the mission id, deserialises that copy instead. Both paths hand the mission to the
 * MissionManager singleton, and later view updates, saves and sends read its current copy.
 * Consultation mode, decided on the first full build, hides the refresh item and the footer and
 * skips the unsaved-changes prompt.
 */
package com.misabex.activities;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.misabex.R;
import com.misabex.adapters.MissionDetailAdapter;
import com.misabex.models.DataManager;
import com.misabex.models.MissionManager;
import com.misabex.models.basetype.Data;
import com.misabex.models.basetype.DataDetailMission;
import com.misabex.models.basetype.DataResponseListener;
import com.misabex.models.basetype.DataSendDetailMission;
import com.misabex.models.basetype.DataSendMissionValidation;
import com.misabex.models.basetype.DataValidationMissionReturn;
import com.misabex.models.basetype.Mission;
import com.misabex.models.basetype.NetworkResult;
import com.misabex.models.basetype.STVABaseType;
import com.misabex.models.basetype.SerializationDataUtils;
import com.misabex.utils.AlertDialogClickListener;
import com.misabex.utils.AlertDialogFragment;
import com.misabex.utils.Constant;
import com.misabex.views.MissionDetailFooterView;
import com.misabex.views.MissionDetailFooterView_;
import com.misabex.views.MissionDetailHeaderView;
import com.misabex.views.MissionDetailHeaderView_;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.mission_detail_activity)
@OptionsMenu(R.menu.mission_detail_menu)
public class MissionDetailActivity extends STVAActivity{

    /**
     * True when the mission is finished, or when its id is in HomeActivity's missionSending or
     * missionSendSuccess lists. It is set only during a full build in buildDetailMissionView, and
     * the menu, back handling, adapter and header all read it.
     */
    protected boolean isConsultationView;

    @Bean
    protected MissionDetailAdapter adapter;

    /**
     * Filled from the "extraMission" intent extra. buildView finishes the activity when it is
     * null, and every loading path relies on its id.
     */
    @Extra("extraMission")
    protected Mission mission;

    @ViewById
    protected ListView list_res;

    /**
     * Stays null until the first successful build. Once it is set, later builds and refreshes
     * update the content in place, and until then updateViewContent and updateHeader skip the rows
     * and counters.
     */
    private MissionDetailHeaderView header;
    private MissionDetailFooterView footer;

    /**
     * Static, so it outlives a single instance. It holds the app_lang string seen by the last
     * build, and a change in that string forces both a refresh load and a full rebuild of the
     * views.
     */
    static String lastLanguage;
    /**
     * Forces buildDetailMissionView to attach a fresh header and footer even when a header already
     * exists. It is set on a language change and cleared by the rebuild it triggers.
     */
    boolean reload = false;

    @OptionsItem(R.id.MENU_DISCONNECTION)
    void onOptionsDisconnection(){
        enterMethod("onOptionsDisconnection");
        onDisconnectUser();
    }

    @OptionsItem(R.id.MENU_PARAMETERS)
    void onOptionsParameters(){
        enterMethod("onOptionsParameters");
        startActivity(new Intent(this, ParametersActivity_.class));
    }

    /**
     * Until a first load has built the screen, a refresh loads the mission as the first time.
     */
    @OptionsItem(R.id.MENU_REFRESH)
    void onOptionRefresh(){
        enterMethod("onOptionRefresh");
        // After a successful build, header is non-null, so the refresh passes true and
        // MissionManager receives the new data through startWorkingAfterRefresh instead of
        // startWorkingOnMission.
        loadDetail(header != null);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // Refresh is hidden in consultation mode. updateViewContent calls
        // supportInvalidateOptionsMenu, so this runs again once isConsultationView has been
        // decided by a build.
        menu.findItem(R.id.MENU_REFRESH).setVisible(!isConsultationView);
        return super.onPrepareOptionsMenu(menu);
    }

    @OptionsItem(android.R.id.home)
    protected void onUpItemSelected(){
        enterMethod("onUpItemSelected");
        onBackPressed();
    }

    @Override
    public void onBackPressed(){
        enterMethod("onBackPressed");

        // The prompt appears only when MissionManager reports unsaved edits and the mission is
        // editable. Yes goes through saveMission, which also finishes, and No finishes without
        // saving.
        if (MissionManager.getInstance().hasUserChangeMissionContent() && !isConsultationView){
            AlertDialogFragment.newInstanceTB(getString(R.string.mission_popup_save_title), getString(R.string.mission_popup_save_message),
                    getString(R.string.global_yes), getString(R.string.global_no), new AlertDialogClickListener(){
                        @Override
                        public void onPositiveClick(){
                            saveMission();
                        }

                        @Override
                        public void onNegativeClick(){
                            finish();
                        }
                    }).show(getSupportFragmentManager(), "dialog");
        } else{
            finish();
        }
    }

    @AfterViews
    protected void buildView(){
        enterMethod("buildView");
        // Without a mission the loaders would dereference it, so the activity closes before any
        // load starts.
        if (mission == null){
            logger.error("No mission give to the activity");
            finish();
            return;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A mission type of "L" in any letter case picks the set title, and any other type picks
        // the take title.
        getSupportActionBar()
                .setTitle(
                        getString(mission.getTypeMission().equalsIgnoreCase("L") ? R.string.mission_detail_title_set
                                : R.string.mission_detail_title_take));

        boolean refresh = false;

        // The first build only records the language. When a later build sees a different app_lang,
        // it loads as a refresh and sets reload so the views are rebuilt with the new strings.
        if (lastLanguage == null){
            lastLanguage = getString(R.string.app_lang);
        } else if (!lastLanguage.equalsIgnoreCase(getString(R.string.app_lang))){
            lastLanguage = getString(R.string.app_lang);
            reload = true;
            refresh = true;
        }

        loadDetail(refresh);

        exitMethod("buildView");
    }

    @Background
    protected void loadDetail(final boolean isRefresh){
        enterMethod("loadDetail");

        // Runs on a background thread through the subclass, so the progress and information
        // dialogs reach the UI thread through the subclass's overrides.
        showProgressDialog(false, null, null);

        // If either cached file exists for this id, the mission is read from the cache and the
        // server is not queried at all.
        boolean missionSended = SerializationDataUtils.isFileExist(Constant.urlcachedirectory + "sended_" + mission.getIdMission());
        boolean missionSend = SerializationDataUtils.isFileExist(Constant.urlcachedirectory + "send_" + mission.getIdMission());

        logger.debug("loadDetail =>  missionSended.exists() : " + missionSended);
        logger.debug("loadDetail => missionSend.exists() : " + missionSend);

        if (!missionSended && !missionSend){
            DataManager.getInstance().getDataMissionDetail(MissionDetailActivity.this, mission.getIdMission(), new DataResponseListener(){
                @Override
                public void finaldataloaded(Data data, NetworkResult error){
                    if (data != null){
                        // Search if there the mission in pending sending
                        File pendingSendingSended = new File(Constant.urlcachedirectory + "error_send_" + mission.getIdMission());
                        File pendingSendingSend = new File(Constant.urlcachedirectory + "error_send_" + mission.getIdMission() + ".tmp");
                        // if the mission is found in the pending sending
                        if (pendingSendingSended.exists() || pendingSendingSend.exists()){
                            // Retrieve and send alert information
                            DataValidationMissionReturn dvmr = (DataValidationMissionReturn) SerializationDataUtils.deserialiser("error_send_"
                                    + mission.getIdMission());
                            showInformationDialogWithCustomTag(getString(R.string.error_title), dvmr.getErrorResponse().getMessageErreurUser(),
                                    "backgroundError");
                        }

                        // The mission is handed to MissionManager only when handleWSError returns
                        // true. The list is then built from MissionManager's copy, not from the
                        // raw response.
                        if (handleWSError(((STVABaseType) data).getErrorResponse(), true)){
                            if (isRefresh){
                                MissionManager.getInstance().startWorkingAfterRefresh((DataDetailMission) data);
                            } else{
                                MissionManager.getInstance().startWorkingOnMission((DataDetailMission) data);
                            }
                            buildDetailMissionView(MissionManager.getInstance().getMissionToSend(), isRefresh);
                        }
                        // The progress dialog is removed on both the success and the
                        // web-service-error path. The network-error branch below removes it before
                        // reporting the error.
                        removeProgressDialog();
                    } else{
                        // enter here to display a error dialog
                        removeProgressDialog();
                        handleNetworkErrors(error, true);
                    }
                }
            });
        } else{
            // Both branches can run when both files exist. In that case the second build only
            // updates the content, because the first build has already set header and cleared
            // reload.
            if (missionSended){
                DataSendMissionValidation missionToDisplay = (DataSendMissionValidation) SerializationDataUtils.deserialiser("sended_"
                        + mission.getIdMission());
                // Resets MissionManager with no server data, then installs the cached copy as the
                // current mission so that updateViewContent and updateHeader read it.
                MissionManager.getInstance().startWorkingOnMission(null);
                MissionManager.getInstance().setCurrentMission(missionToDisplay);
                // Search if there are photos of the mission in pending sending
                boolean photoWaitingForSend = SerializationDataUtils.isFileExist(Constant.urlcachedirectory + "photos/photo_wait_send_" + mission.getIdMission());
                boolean photoErrorSend = SerializationDataUtils.isFileExist(Constant.urlcachedirectory + "photos/photo_problem_send_" + mission.getIdMission());
                boolean photoWsError = SerializationDataUtils.isFileExist(Constant.urlcachedirectory + "photos/photo_errorws_send_" + mission.getIdMission());

                // if photos are found in the pending sending
                if (photoWaitingForSend){
                    // Send alert information
                    showInformationDialogWithCustomTag(getString(R.string.error_title_warning), getString(R.string.error_currently_synchronizing),
                            "backgroundError");
                } else if (photoErrorSend){
                    // Send alert information
                    showInformationDialogWithCustomTag(getString(R.string.error_title), getString(R.string.error_photo_sending_failed),
                            "backgroundError");
                } else if (photoWsError){
                    // Send alert information
                    showInformationDialogWithCustomTag(getString(R.string.error_title), getString(R.string.error_photo_sending_failed),
                            "backgroundError");
                }

                // Cached copies always build as a first load, never as a refresh.
                buildDetailMissionView(missionToDisplay, false);
            }
            if (missionSend){
                DataSendMissionValidation missionToDisplay = (DataSendMissionValidation) SerializationDataUtils.deserialiser("send_"
                        + mission.getIdMission());
                MissionManager.getInstance().startWorkingOnMission(null);
                MissionManager.getInstance().setCurrentMission(missionToDisplay);
                // Send alert information
                showInformationDialogWithCustomTag(getString(R.string.error_title_warning), getString(R.string.error_currently_synchronizing),
                        "backgroundError");

                buildDetailMissionView(missionToDisplay, false);
            }
            removeProgressDialog();
        }

        exitMethod("loadDetail");
    }

    @UiThread
    protected void buildDetailMissionView(DataSendMissionValidation detailMission, boolean isRefresh){
        enterMethod("buildDetailMissionView");
        // Clears the progress dialog again, because a background load may still be showing it.
        removeProgressDialog();

        // Once the header and footer are attached, a build (a refresh, or a second cached copy)
        // only reloads rows and counters into them. Otherwise the header, footer and adapter are
        // attached from scratch.
        if (header != null && !reload){
            updateViewContent();

            logger.error("Mission has been updated");
        } else{
            reload = false;
            // A null mission leaves the screen empty and resets MissionManager to no data.
            if (detailMission != null){
                // The ids are compared as strings, so for example id 42 is looked up as "42" in
                // both HomeActivity lists.
                isConsultationView = mission.isTermine() || HomeActivity.missionSending.contains(""+detailMission.getIdMission()) || HomeActivity.missionSendSuccess.contains(""+detailMission.getIdMission());
                header = MissionDetailHeaderView_.build(this);
                footer = MissionDetailFooterView_.build(this);
                list_res.setVisibility(View.VISIBLE);
                // The header and footer are added before setAdapter, which older ListView versions
                // require. Only editable missions get the footer with its save and send buttons.
                list_res.addHeaderView(header);
                if (!isConsultationView){
                    list_res.addFooterView(footer);
                    footer.bind(new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            saveMission();
                        }
                    }, new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            // Check if vin are too short
                            boolean vinTooShort = false;
                            // Any non-empty VIN whose trimmed length is not exactly 17 blocks
                            // sending. For example, a 16-character or an 18-character VIN both
                            // show the error, while an empty or null VIN is ignored.
                            if (MissionManager.getInstance().getMissionToSend() != null
                                    && MissionManager.getInstance().getMissionToSend().getDetailsMission() != null){
                                for (DataSendDetailMission detail : MissionManager.getInstance().getMissionToSend().getDetailsMission()){
                                    if (detail.getVin() != null && detail.getVin().length() > 0 && detail.getVin().trim().length() != 17){
                                        vinTooShort = true;
                                        break;
                                    }
                                }
                            }
                            if (vinTooShort){
                                logger.info("vin too short");
                                showInformationDialog(getString(R.string.error_vin_title), getString(R.string.error_vin_too_short));
                            } else{
                                // Sending the mission
                                sendMission();
                            }
                        }
                    });
                }

                list_res.setAdapter(adapter);
                // header.bind needs isConsultationView, so it runs after that value has been
                // computed above. updateViewContent then fills in the rows and the counters.
                header.bind(this, isConsultationView, detailMission);
                updateViewContent();
            } else{
                MissionManager.getInstance().startWorkingOnMission(null);
                logger.error("detailMission or mission is null");
            }
        }

        exitMethod("buildDetailMissionView");

    }

    /**
     * Pushes MissionManager's current mission into the adapter and the header counters, refreshes
     * the save-button state and re-evaluates the menu. It runs after each build and on every
     * resume.
     */
    public void updateViewContent(){
        enterMethod("updateViewContent");
        if (header != null){
            DataSendMissionValidation detailMission = MissionManager.getInstance().getMissionToSend();
            if (detailMission != null && detailMission.getDetailsMission() != null){
                // Rows are taken from MissionManager rather than from the object passed to the
                // build, so edits kept by the manager show up after a rebuild.
                adapter.setListToDisplay(detailMission.getDetailsMission(), isConsultationView, this);

                updateHeader();
            } else{
                logger.error("updateViewContent - the mission or its detail is null ");
            }
            updateFooter();
        }

        // Runs even before the first build, so the refresh item's visibility follows
        // isConsultationView as soon as that value changes.
        supportInvalidateOptionsMenu();
        exitMethod("updateViewContent");
    }

    public void updateHeader(){
        if (header != null){
            DataSendMissionValidation detailMission = MissionManager.getInstance().getMissionToSend();
            if (detailMission != null && detailMission.getDetailsMission() != null){
                // Update number of delivered vehicle
                int numberDelivered = 0;
                for (DataSendDetailMission detail : detailMission.getDetailsMission()){
                    // Counts the rows whose getEnleveLivre is "oui" in any letter case. For
                    // example, 3 such rows out of 5 gives updateNumberVehicle(3, 5, ...).
                    if (detail.getEnleveLivre().equalsIgnoreCase("oui"))
                        numberDelivered++;
                }
                header.updateNumberVehicle(numberDelivered, detailMission.getDetailsMission().size(), isConsultationView);
            }
        }
    }

    public void updateFooter(){
        enterMethod("updateFooter", "footer : " + footer);
        // footer is null only before the first full build. In consultation mode it is built but
        // never attached to the list.
        if (footer != null)
            footer.updateSaveButtonState(MissionManager.getInstance().hasUserChangeMissionContent());
        exitMethod("updateFooter");
    }

    void saveMission(){
        enterMethod("saveMission");
        // The mission is persisted only when there are edits, but the activity finishes either
        // way. The Gson instance keeps only @Expose fields and is used only for the debug log.
        if (MissionManager.getInstance().hasUserChangeMissionContent()){
            MissionManager.getInstance().savecurrentMission();
            final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            logger.debug("saveMission save : " + gson.toJson(MissionManager.getInstance().getMissionToSend()));

            exitMethod("saveMission", "save mission : " + MissionManager.getInstance().getMissionToSend().getName());
            finish();
            exitMethod("saveMission");
        } else{
            exitMethod("saveMission", "no modifications");
            finish();
        }
    }

    protected void sendMission(){
        enterMethod("sendMission");
        // The check on the "validationPopup" tag and isFinishing means repeated taps open at most
        // one confirmation dialog. Only the positive button starts the send.
        if (getSupportFragmentManager().findFragmentByTag("validationPopup") == null && !isFinishing()){
            AlertDialogFragment validationPopup = AlertDialogFragment.newInstance(getString(R.string.popup_validation_title),
                    getString(R.string.popup_validation_message), new AlertDialogClickListener(){
                        @Override
                        public void onPositiveClick(){
                            sendMissionToWs();
                        }

                        @Override
                        public void onNegativeClick(){
                        }
                    });
            validationPopup.setCancelable(true);
            validationPopup.show(getSupportFragmentManager(), "validationPopup");
        }
        exitMethod("sendMission");
    }

    @Background
    protected void sendMissionToWs(){
        // Runs on a background thread, and the callback's dialog and finish calls depend on the
        // subclass's UI-thread overrides.
        showProgressDialog(false, null, null);
        MissionManager.getInstance().sendcurrentMission(MissionDetailActivity.this, new DataResponseListener(){
            @Override
            public void finaldataloaded(Data data, NetworkResult error){
                if (data != null){
                    // On success the response is stored as the mission's sent data and its photos
                    // are queued before the screen closes. A web-service error leaves the screen
                    // open for another attempt.
                    if (handleWSError(((STVABaseType) data).getErrorResponse(), false)){
                        DataValidationMissionReturn dvmr = (DataValidationMissionReturn) data;
                        MissionManager.getInstance().savecurrentAsSendedData(dvmr);
                        DataManager.savePhotosToSend(MissionManager.getInstance().getMissionToSend());
                        finish();
                    } else{
                        logger.error("can not send data, WS return an error");
                    }
                } else{
                    // No data together with a null error is the timeout case. Any other error goes
                    // to handleNetworkErrors, and the screen stays open.
                    if (error == null){
                        // Mark the mission as TO_SEND
                        MissionManager.getInstance().savecurrentMissionAsSend();
                        // Close Screen after alert
                        showInformationDialogWithKill(getString(R.string.error_title), getString(R.string.error_network_timeout), true);
                    } else{
                        handleNetworkErrors(error, false);
                    }
                }
                // Clears the progress dialog after every outcome, including after finish has been
                // called.
                removeProgressDialog();

            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Runs on every resume, including the first, when header is still null and only the menu
        // is re-evaluated.
        updateViewContent();
    }

}
