package com.dalretra.formulamanager;

import android.os.Bundle;

/**
 * The game's rules, with the settings menu.
 */
public class RulesActivity extends SettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rules);

    }
}
