/*
 * Shared base for the app's activities: it sets up the toolbar, offers a typed view lookup and
 * closes the screen on the toolbar's home button. setupToolbar must run after setContentView
 * because it looks up R.id.toolbar in the current layout, and showBackButton needs the action bar
 * that setupToolbar installs.
 */
package com.belrerix.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.CustomApp;

import app.util.VideoAppHelper;

import com.ncrypt.helo.video.status.R;

public class BaseAct extends AppCompatActivity {

    public Toolbar toolbar;

    public void setupToolbar(String title) {

        // A null or empty title becomes "", so the action bar shows no text.
        if (TextUtils.isEmpty(title)) title = "";

        toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(title);
    }

    /**
     * The return type is inferred from the assignment target, so callers get any View subtype
     * without a cast.
     */
    public <T extends View> T findView(int viewId) {

        return findViewById(viewId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The update dialog is offered only on Sure; any exception while reading the config is
        // printed and startup continues.
        if (getActivity() instanceof Sure) {

            try {
                VideoAppHelper.showUpdateDialog(getActivity(), CustomApp.getInstance().getSettings().getAppConfig());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled by showBackButton arrives as android.R.id.home.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showBackButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public Activity getActivity() {
        return this;
    }
}
