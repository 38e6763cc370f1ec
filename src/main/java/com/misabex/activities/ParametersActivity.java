/*
 * Shows a settings screen with two choices, refresh frequency and roaming frequency. Each choice
 * is a string array plus an integer index kept in shared preferences under "refresh_freq" or
 * "roaming_freq". When the views are ready, the stored indexes pick the array entry each button
 * shows. Tapping a button opens a dialog with one row per entry; picking a row shows that text on
 * the button, saves its index and closes the dialog. The home action closes the screen.
 */
package com.misabex.activities;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.misabex.R;
import com.misabex.utils.AlertDialogFragment;
import com.misabex.utils.Constants;
import com.misabex.utils.SharedPreferencesManager;
import com.misabex.views.widgets.Box;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

@EActivity(R.layout.parameter_activity)
public class ParametersActivity extends STVAActivity
{
    @ViewById(R.id.box_refresh)
    Box refreshbox;

    @ViewById(R.id.spinner_refresh)
    Button spinnerRefresh;

    @ViewById(R.id.box_roaming)
    Box roamingbox;

    @ViewById(R.id.spinner_roaming)
    Button spinnerRoaming;

    /**
     * Both arrays must be filled before buildView runs, because buildView indexes into them
     * straight away.
     */
    @StringArrayRes
    String[] refresh_freq_array,roaming_freq_array;


    @AfterViews
    protected void buildView()
    {
        enterMethod("buildView");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        refreshbox.buildView(R.drawable.refresh_icon, getString(R.string.parameters_update),-1,null);
        roamingbox.buildView(R.drawable.itinerance_icon, getString(R.string.parameters_roaming),-1,null);

        // The stored value is used directly as an array position, so it must lie between 0 and the
        // array length minus one. The Constants default applies only when nothing has been saved
        // under the key yet.
        int refresh_freq_pos=SharedPreferencesManager.getInstance().getInteger(this,"refresh_freq",Constants.DEFAULT_REFRESH_FREQ);
        int roaming_freq_pos=SharedPreferencesManager.getInstance().getInteger(this,"roaming_freq",Constants.DEFAULT_ROAMING_FREQ);

        spinnerRefresh.setText(refresh_freq_array[refresh_freq_pos]);
        spinnerRoaming.setText(roaming_freq_array[roaming_freq_pos]);
        exitMethod("buildView");
    }

    @Click(R.id.spinner_refresh)
    void clickRefreshSpinner()
    {
        enterMethod("clickRefreshSpinner");
        launchSpinnerSelection(refresh_freq_array,"refresh_freq",spinnerRefresh);
    }
    @Click(R.id.spinner_roaming)
    void clickRoamingSpinner()
    {
        enterMethod("clickRoamingSpinner");
        launchSpinnerSelection(roaming_freq_array,"roaming_freq",spinnerRoaming);
    }

    @OptionsItem(android.R.id.home)
    void onItemSelected()
    {
        enterMethod("onItemSelected");
        finish();
    }
    /**
     * Fills a vertical layout with one row per array entry and shows it in a dialog. Each row's
     * listener remembers its own text and position, so tapping the third entry saves 2 under the
     * given key and puts that entry's text on the given button.
     */
    private void launchSpinnerSelection(String[] array, final String key, final Button button)
    {

        final LinearLayout layout=new LinearLayout(this);
        // The dialog is created before the rows are added because every row listener refers to it.
        // The empty layout is handed over now and filled in the loop below.
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(getString(R.string.parameters_frequency),layout, null);
        layout.setOrientation(LinearLayout.VERTICAL);
        int i=0;
        for(final String title : array)
        {
            // This copy is needed because i keeps changing while the loop runs, and an anonymous
            // class can only capture a value that is effectively final.
            final int pos=i;
            addTextViewPopup(layout,title,new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    button.setText(title);
                    SharedPreferencesManager.getInstance().saveInteger(ParametersActivity.this,key,pos);
                    if (dialog != null)
                    {
                        dialog.dismiss();
                    }
                }
            });
            i ++;
        }
        dialog.show(getSupportFragmentManager(), "dialog");
    }
}
