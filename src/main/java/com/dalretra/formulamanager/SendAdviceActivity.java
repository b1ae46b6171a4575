package com.dalretra.formulamanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The notice that the password has been sent to the player's mail address.
 */
public class SendAdviceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sendadvice);

    }

    public void Login(View arg0) {
        Intent ActLogin = new Intent(this, AccountAppActivity.class);
        startActivity(ActLogin);
    }
}
