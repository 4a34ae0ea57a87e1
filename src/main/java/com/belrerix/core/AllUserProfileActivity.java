/*
 * Shows another user's profile by hosting a ProfileFragment in this screen's container. After a
 * login check, it reads the serialized UserModel from the launching intent and hands it to the
 * fragment under the same "user_model" key. The activity finishes at once if the login check fails
 * or the extra is missing, so the fragment never starts without a user.
 */
package com.belrerix.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.fragments.ProfileFragment;

import app.util.VideoAppHelper;

import com.ncrypt.helo.video.status.R;

import pojo.UserModel;

public class AllUserProfileActivity extends BaseAct {

    public UserModel user;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When requireLogin returns false, the screen ends before any layout is set.
        if (!VideoAppHelper.requireLogin(getActivity())) {
            finish();
            return;
        }

        // Callers must put the user under "user_model"; a missing extra yields null and finishes
        // below.
        user = (UserModel) getIntent().getSerializableExtra("user_model");

        if (user == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_all_user_profile);

        Fragment fragment = new ProfileFragment();
        Bundle extras = new Bundle();
        extras.putSerializable("user_model", user);
        fragment.setArguments(extras);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so the container holds a single profile fragment.
        transaction.replace(R.id.containerUser, fragment);
        transaction.commit();
    }
}
