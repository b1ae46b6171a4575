/*
 * Collects a mail address for password recovery: the Send handler reads the address field and
 * starts SendPasswordActivity with it as the "sMail" extra.
 */
package com.dalretra.formulamanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Takes the mail address of a lost password and hands it to SendPasswordActivity.
 */
public class RecoveryActivity extends AppCompatActivity {

    EditText etMail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recovery);

    }

    public void Send(View arg0) {
        // The field is looked up on every tap, not in onCreate, so etMail holds a view only after
        // the first Send.
        etMail = findViewById(R.id.EditMail);
        Intent ActSend = new Intent(this, SendPasswordActivity.class);
        ActSend.putExtra("sMail", etMail.getText().toString());
        startActivity(ActSend);
    }
}
