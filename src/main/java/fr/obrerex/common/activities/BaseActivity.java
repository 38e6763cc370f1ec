package fr.obrerex.common.activities;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.misabex.utils.AndroidWifiConfig;

import org.androidannotations.annotations.EActivity;

import java.lang.reflect.Method;

/**
 * A base activity for all Activity of the application.
 */
@EActivity
public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final Method disableOnFileUri;
            try {
                disableOnFileUri = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                disableOnFileUri.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with the registration in onResume. Subclasses must call both supers, since
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(AndroidWifiConfig.getAndroidWifiConfig().getBroadcastReceiver());
    }

    @Override
    protected void onResume() {
        super.onResume();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(AndroidWifiConfig.getAndroidWifiConfig().getBroadcastReceiver(), intentFilter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The Up button is handled as a Back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Init the ActionBar element.<br>
     * Add the Up/back button.
     */
    protected void initActionBar() {
        // 0 leaves the current title unchanged.
        initActionBar(0);
    }

    /**
     * Init the ActionBar element.<br>
     * Add the Up/back button and define a specify title.
     *
     * @param titleId the String resources id for the title.
     */
    protected void initActionBar(@StringRes int titleId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Resource ids are positive; 0 or below keeps the current title.
            if (titleId > 0) {
                setActionBarTitle(titleId);
            }
        }
    }

    /**
     * Set the title in the action bar.
     *
     * @param id the resource id from a String.
     */
    public void setActionBarTitle(@StringRes int id) {
        setActionBarTitle(getString(id));
    }

    /**
     * Set the title in the action bar.
     *
     * @param title the title.
     */
    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }
}
