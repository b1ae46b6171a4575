package com.dalretra.formulamanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows why the login failed: the server's message in the extra sMessage.
 */
public class LoginErrActivity extends AppCompatActivity {

    TextView tvMessage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loginerr);

        tvMessage = (TextView) findViewById(R.id.Message);
        tvMessage.setText(getIntent().getExtras().getString("sMessage"));
    }

    public void Login(View arg0) {
        Intent ActLogin = new Intent(this, AccountAppActivity.class);
        startActivity(ActLogin);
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
