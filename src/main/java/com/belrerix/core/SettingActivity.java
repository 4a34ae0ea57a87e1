/*
 * Settings screen that toggles notifications, opens the store page, shares the app, opens
 * PrivacyPolicy with one of its three type constants, and logs out. Notification state and logout
 * both go through the object returned by CustomApp.getInstance().getSettings(). The logout row is
 * hidden when the screen is opened with the "from_login_screen" extra set to true. Logging out
 * clears the settings first and then starts Sure in a fresh task, so earlier screens cannot be
 * reached with back.
 */
package com.belrerix.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.CustomApp;
import app.util.VideoAppHelper;

import com.ncrypt.helo.video.status.R;

public class SettingActivity extends BaseAct {
    /**
     * Read from the "from_login_screen" extra; a missing extra gives false, so the logout row is
     * shown.
     */
    public boolean fromLoginScreen = false;
    public View logoutLayout;
    public SwitchCompat notificationSwitch;
    public TextView versionText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        this.fromLoginScreen = getIntent().getBooleanExtra("from_login_screen", false);
        setupToolbar("Settings");
        showBackButton();
        this.notificationSwitch = (SwitchCompat) findView(R.id.switchNotification);
        this.versionText = (TextView) findView(R.id.txtVersion);
        this.logoutLayout = findView(R.id.layoutLogout);
        this.versionText.setText("1.0");
        // The switch is set before its listener is attached below, so restoring the stored value
        // does not write it back through setNotificationEnabled.
        this.notificationSwitch.setChecked(CustomApp.getInstance().getSettings().isNotificationEnabled());
        if (this.fromLoginScreen) {
            this.logoutLayout.setVisibility(View.GONE);
        } else {
            this.logoutLayout.setVisibility(View.VISIBLE);
        }
        // Each toggle is saved immediately; there is no separate save step when leaving the
        // screen.
        this.notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CustomApp.getInstance().getSettings().setNotificationEnabled(isChecked);
            }
        });
        findView(R.id.layoutRateApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoAppHelper.openOwnPlayStore((Context) SettingActivity.this.getActivity());
            }
        });
        findView(R.id.layoutShareApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoAppHelper.shareApp((Context) SettingActivity.this.getActivity());
            }
        });
        findView(R.id.layoutPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra must be one of PrivacyPolicy's type constants, because PrivacyPolicy
                // compares it with equals and loads nothing for any other string.
                Intent intent = new Intent(SettingActivity.this.getActivity(), PrivacyPolicy.class);
                intent.putExtra(PrivacyPolicy.pageTypeExtra, PrivacyPolicy.privacyPolicyType);
                SettingActivity.this.startActivity(intent);
            }
        });
        findView(R.id.layoutTermOfUSe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this.getActivity(), PrivacyPolicy.class);
                // Same launch as the privacy row, differing only in the type constant passed.
                intent.putExtra(PrivacyPolicy.pageTypeExtra, PrivacyPolicy.termsOfUseType);
                SettingActivity.this.startActivity(intent);
            }
        });
        findView(R.id.layoutCommunityContentStanderd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this.getActivity(), PrivacyPolicy.class);
                // Same launch again, with the community standards constant.
                intent.putExtra(PrivacyPolicy.pageTypeExtra, PrivacyPolicy.communityStandardsType);
                SettingActivity.this.startActivity(intent);
            }
        });
        this.logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings are cleared before navigating, so the next screen starts from the
                // logged-out state.
                CustomApp.getInstance().getSettings().logout();
                Intent intent = new Intent(SettingActivity.this.getActivity(), Sure.class);
                // NEW_TASK together with CLEAR_TASK discards the whole existing task, so back from
                // Sure cannot return to this screen or anything before it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                SettingActivity.this.startActivity(intent);
            }
        });
    }
}
