/*
 * Screen offering a choice between past races and the next race, plus the shared action-bar menu
 * for reaching the other main screens. The layout's buttons call PastRaces and NextRace, and each
 * starts a new activity. The menu handler starts one activity per known item id.
 */
package com.dalretra.formulamanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class RacesActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_races);
    }

    /**
     * Public with a single View parameter so the layout can bind it as an onClick handler. It
     * starts the new screen on top of this one without finishing it, so back returns here.
     */
    public void PastRaces(View view) {
        Intent intent = new Intent(this, PastRacesActivity.class);

        startActivity(intent);
    }

    public void NextRace(View view) {
        Intent intent = new Intent(this, NextRaceActivity.class);

        startActivity(intent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known id starts its screen, and Races starts a fresh copy of this activity. Unknown
        // ids fall through untouched. Returning false in every case leaves the item unconsumed for
        // the framework.
        switch (item.getItemId()) {
            case R.id.Home:
                Intent intent = new Intent(this, HomeLoadedActivity.class);
                startActivity(intent);
                break;
            case R.id.Season:
                Intent intent1 = new Intent(this, SeasonActivity.class);
                startActivity(intent1);
                break;
            case R.id.Factory:
                Intent intent2 = new Intent(this, FactoryActivity.class);
                startActivity(intent2);
                break;
            case R.id.Races:
                Intent intent3 = new Intent(this, RacesActivity.class);
                startActivity(intent3);
                break;
            case R.id.Settings:
                Intent intent4 = new Intent(this, SettingsActivity.class);
                startActivity(intent4);
                break;
        }
        return false;
    }
}
