/*
 * Status saver screen: sets up a toolbar with a back button and places a StatusSaverFragment in
 * its container.
 */
package com.belrerix.core;

import android.os.Bundle;

import app.statussaver.ui.StatusSaverFragment;

import com.ncrypt.helo.video.status.R;

/**
 * Status saver screen: hosts StatusSaverFragment (live and saved statuses).
 */
public class WhatsAppStatusSaverActivity extends BaseAct {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsapp_status_saver);

        setupToolbar("Status Saver");
        showBackButton();

        // replace leaves only this fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.containerStatusSaver, new StatusSaverFragment()).commit();
    }
}
