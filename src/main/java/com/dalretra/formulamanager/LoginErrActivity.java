package com.dalretra.formulamanager;

import android.os.Bundle;

/**
 * Shows why the login failed: the server's message in the extra sMessage, on the screen of a failed
 * registration (its buttons and menu lead back to registering and to the login screen).
 */
public class LoginErrActivity extends BadRegisterDBActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tvMessage.setText(getIntent().getExtras().getString("sMessage"));
    }
}
