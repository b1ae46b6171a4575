package com.dalretra.formulamanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The settings screen: the way from the logged-in app to the account, the chat, the rules, the
 * user guide and the demo. It handles the settings menu as AccountActivity does; RulesActivity and
 * UserGuideActivity share it.
 */
public class SettingsActivity extends AccountActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

    }

    public void Account(View arg0) {
        startActivity(new Intent(this, AccountActivity.class));
    }

    public void Chat(View arg0) {
        startActivity(new Intent(this, ChatActivity.class));
    }

    public void Rules(View arg0) {
        startActivity(new Intent(this, RulesActivity.class));
    }

    public void UserGuide(View arg0) {
        startActivity(new Intent(this, UserGuideActivity.class));
    }

    public void Demo(View arg0) {
        startActivity(new Intent(this, GridViewDemoActivity.class));
    }
}
