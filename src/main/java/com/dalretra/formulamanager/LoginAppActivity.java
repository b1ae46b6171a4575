/*
 * Sets no layout and does not finish itself, so it stays below HomeLoadedActivity on the back
 * stack.
 */
package com.dalretra.formulamanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stores the logged-in user (extras sUser, sPw, sId) in MyPref, then opens the home screen.
 */
public class LoginAppActivity extends AppCompatActivity {

    /**
     * Same file and sId key that RaceViewActivity reads.
     */
    private static final String MY_PREFERENCES = "MyPref";
    private static final String SUSER = "sUser";
    private static final String SPW = "sPw";
    private static final String SID = "sId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle throws on the first getString. A missing key gives null, which putString
        // treats as removing that key.
        Bundle extras = getIntent().getExtras();
        SharedPreferences settings = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SUSER, extras.getString("sUser"));
        editor.putString(SPW, extras.getString("sPw"));
        editor.putString(SID, extras.getString("sId"));
        // Written to disk asynchronously, but visible in memory at once to the next reader.
        editor.apply();

        Intent ActHome = new Intent(this, HomeLoadedActivity.class);
        startActivity(ActHome);
    }
}
