package com.dalretra.formulamanager;

import android.os.Bundle;

/**
 * The game's user guide, with the settings menu.
 */
public class UserGuideActivity extends SettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_userguide);

    }
}
