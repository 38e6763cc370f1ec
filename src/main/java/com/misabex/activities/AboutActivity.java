/*
 * Shows the about screen: once its views are bound it sets the action bar title and fills the
 * version and build labels, and the home button closes it.
 */
package com.misabex.activities;

import android.widget.TextView;

import com.misabex.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.about_activity)
public class AboutActivity extends STVAActivity {
    @ViewById(R.id.about_build)
    TextView aboutBuild;
    @ViewById(R.id.about_version)
    TextView aboutVersion;

    @OptionsItem(android.R.id.home)
    void onItemSelected() {
        finish();
    }

    @AfterViews
    protected void buildView() {
        enterMethod("buildView");
        initActionBar(R.string.about_title);
        // Each label is a localized prefix, a space, then a fixed number, so the version reads as
        // the prefix followed by 1.2.
        String version = getString(R.string.about_version) + " 1.2";
        this.aboutVersion.setText(version);
        String build = getString(R.string.about_build) + " 23";
        this.aboutBuild.setText(build);
        exitMethod("buildView");
    }
}
