package com.dalretra.formulamanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The settings screen: the way from the logged-in app to the account, the chat, the rules, the
 * user guide and the demo. RulesActivity and UserGuideActivity share its menu.
 */
public class SettingsActivity extends AppCompatActivity {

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

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case R.id.Home:
                Intent ActHome = new Intent(this, HomeLoadedActivity.class);
                startActivity(ActHome);
                break;
            case R.id.Account:
                Account(null);
                break;
            case R.id.Settings:
                Intent ActSettings = new Intent(this, SettingsActivity.class);
                startActivity(ActSettings);
                break;
            case R.id.Rules:
                Rules(null);
                break;
            case R.id.Chat:
                Chat(null);
                break;
            case R.id.UserGuide:
                UserGuide(null);
                break;
            case R.id.Demo:
                Demo(null);
                break;
        }
        return false;
    }
}
