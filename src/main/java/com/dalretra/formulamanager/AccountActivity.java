/*
 * Shows the account screen, lets the user log out, and offers an options menu that opens the app's
 * other screens. Logout overwrites the two stored login values in the private preferences file
 * with "0" and then starts the main activity. The menu handler maps each item ID to a target
 * activity and starts it.
 */
package com.dalretra.formulamanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class AccountActivity extends AppCompatActivity {

    /**
     * These three strings also appear in CheckDBRegActivity. They must stay identical there for
     * both classes to address the same preference file and entries.
     */
    private static final String MY_PREFERENCES = "MyPref";
    private static final String SUSER = "sUser";
    private static final String SPW = "sPw";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account);

    }

    public void Logout(View arg0) {
        SharedPreferences settings = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SUSER, "0");
        editor.putString(SPW, "0");
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the main activity started next already reads "0".
        editor.apply();
        Intent ActMain = new Intent(this, MainActivity.class);
        startActivity(ActMain);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // Each recognised item starts a new activity. Choosing Account starts a fresh instance of
        // this same screen, and unrecognised IDs start nothing.
        switch(item.getItemId()) {
            case R.id.Home:
                Intent ActHome = new Intent(this, HomeLoadedActivity.class);
                startActivity(ActHome);
                break;
            case R.id.Account:
                Intent ActAccount = new Intent(this, AccountActivity.class);
                startActivity(ActAccount);
                break;
            case R.id.Settings:
                Intent ActSettings = new Intent(this, SettingsActivity.class);
                startActivity(ActSettings);
                break;
            case R.id.Rules:
                Intent ActRules = new Intent(this, RulesActivity.class);
                startActivity(ActRules);
                break;
            case R.id.Chat:
                Intent ActChat = new Intent(this, ChatActivity.class);
                startActivity(ActChat);
                break;
            case R.id.UserGuide:
                Intent ActUserGuide = new Intent(this, UserGuideActivity.class);
                startActivity(ActUserGuide);
                break;
            case R.id.Demo:
                Intent ActDemo = new Intent(this, GridViewDemoActivity.class);
                startActivity(ActDemo);
                break;
        }
        // false is returned whether or not an item matched.
        return false;
    }
}
