/*
 * Login screen for users not yet signed in. It reads the typed user name and password and hands
 * them to CheckDBRegActivity, which performs the server check. Separate buttons open the
 * registration and recovery screens, and the options menu offers Home, Account and Demo.
 */
package com.dalretra.formulamanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class AccountAppActivity extends AppCompatActivity {

    EditText etUser,etPw;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_accountapp);

    }

    /**
     * The views are looked up on each click, so the strings reflect the text present when the
     * button is pressed. Empty fields are passed on as empty strings with no validation here. The
     * extra keys sUser and sPw must match the ones CheckDBRegActivity reads in its onCreate.
     */
    public void Login(View view) {
        etUser = findViewById(R.id.EditUser);
        final String sUser = etUser.getText().toString();
        etPw = findViewById(R.id.EditPw);
        final String sPw = etPw.getText().toString();

        Intent CheckDBLogActivity = new Intent(this, CheckDBRegActivity.class);
        CheckDBLogActivity.putExtra("sUser", sUser);
        CheckDBLogActivity.putExtra("sPw", sPw);

        startActivity(CheckDBLogActivity);
    }

    public void Register(View arg0) {
        Intent ActRegis = new Intent(this, RegisterActivity.class);
        startActivity(ActRegis);
    }

    public void Recovery(View arg0) {
        Intent ActRecovery = new Intent(this, RecoveryActivity.class);
        startActivity(ActRecovery);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.unreg, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case R.id.Home:
                Intent ActHome = new Intent(this, HomeLoadedActivity.class);
                startActivity(ActHome);
                break;
            case R.id.Account:
                Intent ActAccountApp = new Intent(this, AccountAppActivity.class);
                startActivity(ActAccountApp);
                break;
            case R.id.Demo:
                Intent ActDemo = new Intent(this, DemoActivity.class);
                startActivity(ActDemo);
                break;
        }
        return false;
    }

}
