/*
 * Shows why a registration attempt was rejected, turning a message code passed in the sMessage
 * extra into a localized string resource. Buttons return to the registration form or the main
 * activity, and the menu offers Home, Account and Demo.
 */
package com.dalretra.formulamanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class BadRegisterActivity extends AppCompatActivity {

    TextView tvMessage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_badregister);

        String sMessage;
        Bundle extras = getIntent().getExtras();
        // The extra must be present. If getExtras() returns null, this line throws a
        // NullPointerException, and a null message makes the string switch below throw one.
        sMessage = extras.getString("sMessage");

        tvMessage = findViewById(R.id.Message);

        // Matching is exact and case-sensitive: "User Null" selects InsertUser, for example. Any
        // other text matches no case, and the TextView keeps its layout text.
        switch(sMessage) {
            case "User Null": tvMessage.setText(R.string.InsertUser);
                break;
            case "PW Null": tvMessage.setText(R.string.InsertPw);
                break;
            case "Mail Null": tvMessage.setText(R.string.InsertMail);
                break;
            case "Mail Bad Format": tvMessage.setText(R.string.MailBadFormat);
                break;
        }
    }

    public void Register(View arg0) {
        Intent ActRegis = new Intent(this, RegisterActivity.class);
        startActivity(ActRegis);
    }

    public void Home(View arg0) {
        Intent ActMain = new Intent(this, MainActivity.class);
        startActivity(ActMain);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.unreg, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // Each recognised item starts a new activity instance. Unknown IDs start nothing, and
        // false is returned in every case.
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
