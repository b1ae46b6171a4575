/*
 * Reads mail, user name and password from the registration form and checks that each is filled in
 * and that the mail contains "@". It either passes the three values to RegisterDBActivity as
 * intent extras or opens BadRegisterActivity once per failed check. The unregistered-user menu
 * leads to the demo grid or the main screen.
 */
package com.dalretra.formulamanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class RegisterActivity extends AppCompatActivity {
    EditText etMail;
    EditText etUser;
    EditText etPw;
    /**
     * Set true at the start of each Register call and cleared by any failed check. Only a true
     * value lets the data go on.
     */
    Boolean bOKReg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
    }

    public void Register(View view) {
        bOKReg = true;

        etMail = findViewById(R.id.EditMail);
        String sMail = etMail.getText().toString();

        etUser = findViewById(R.id.EditUser);
        String sUser = etUser.getText().toString();

        etPw = findViewById(R.id.EditPw);
        String sPw = etPw.getText().toString();


        //validazione mail
        if(sMail.isEmpty()) {
            bOKReg = false;
            GoBadRegister("Mail Null");
        }

        // The only format rule is that the text contains "@". An empty mail fails this as well as
        // the check above, so it starts two error screens.
        if(sMail.contains("@") && sMail.contains("@")) {
        } else {
            bOKReg = false;
            GoBadRegister("Mail Bad Format");
        }

        //validazione user
        if(sUser.isEmpty()) {
            bOKReg = false;
            GoBadRegister("User Null");
        }


        //validazione pw
        if(sPw.isEmpty()) {
            bOKReg = false;
            GoBadRegister("PW Null");
        }



        // Each failed check has already started its own error screen without stopping the checks
        // after it, so several failures stack several screens.
        if(bOKReg) {
            Intent intent = new Intent(this, RegisterDBActivity.class);
            intent.putExtra("sMail", sMail);
            intent.putExtra("sUser", sUser);
            intent.putExtra("sPw", sPw);
            startActivity(intent);
        }
    }

    /**
     * Passes the message under the extra key sMessage. Starting the screen does not end the
     * caller, so Register keeps running after this returns.
     */
    public void GoBadRegister(String s){
        Intent intent = new Intent(this, BadRegisterActivity.class);
        intent.putExtra("sMessage", s);
        startActivity(intent);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.unreg, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false even after starting a screen, leaving the item unconsumed.
        switch (item.getItemId()) {
            case R.id.Demo:
                Intent intent = new Intent(this, GridViewDemoActivity.class);
                startActivity(intent);
                break;
            case R.id.Home:
                Intent intent2 = new Intent(this, MainActivity.class);
                startActivity(intent2);
                break;
        }
        return false;
    }
}
