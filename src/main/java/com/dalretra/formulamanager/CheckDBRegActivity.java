/*
 * Checks a user name and password, received as intent extras, against the server's login.php and
 * chooses the next screen from the reply. onCreate reads the extras, configures a progress dialog,
 * and starts BackgroundTask. The task posts a form-encoded request on a worker thread and collects
 * the body. Then, on the main thread, it dismisses the dialog and calls print, which routes to
 * GoLogin for a reply starting with OK and to GoLoginErr otherwise.
 */
package com.dalretra.formulamanager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Objects;

public class CheckDBRegActivity extends AppCompatActivity {

    String sUser, sPw;
    private static final String MY_PREFERENCES = "MyPref";
    private static final String SUSER = "sUser";
    private static final String SPW = "sPw";

    ProgressDialog progress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_checkdbreg);

        Intent callerIntent = getIntent();

        Bundle packageFromCaller = callerIntent.getExtras();

        // The caller must supply an extras bundle. AccountAppActivity puts sUser and sPw under
        // these keys.
        sUser = packageFromCaller.getString("sUser");
        sPw = packageFromCaller.getString("sPw");

        progress = new ProgressDialog(this);
        progress.setMax(100);
        progress.setMessage(getString(R.string.progress_msg));
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setCancelable(false);

        new BackgroundTask().execute();
    }

    protected void GoLogin(String sId) {

        String sFinId;

        // Drops the two-character OK prefix, so a reply of OK17 passes sId 17 to LoginAppActivity
        // along with the credentials. print only calls this after startsWith("OK"), so at least
        // two characters exist.
        sFinId = sId.substring(2);

        Intent LoginActivity = new Intent(this, LoginAppActivity.class);
        LoginActivity.putExtra("sUser", sUser);
        LoginActivity.putExtra("sPw", sPw);
        LoginActivity.putExtra("sId", sFinId);

        startActivity(LoginActivity);
    }

    public void GoLoginErr(String sMessage) {

        Intent ActLoginErr = new Intent(this, LoginErrActivity.class);
        ActLoginErr.putExtra("sMessage", sMessage);
        startActivity(ActLoginErr);
    }

    private class BackgroundTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setProgress(0);
            progress.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {

            // sResult stays empty when the response code is not 200 or an exception is caught, and
            // print turns that into Login failed.
            String sUrl, sResult = "";
            HttpURLConnection connection = null;

            try {
                sUrl = GlobalData.Companion.getSProjectUrl() + "login.php";
                // String.valueOf turns a null field into the text null instead of throwing.
                // URLEncoder escapes & and = so a value containing them cannot split the form
                // fields.
                String sParams = "UserName="
                        + URLEncoder.encode(String.valueOf(sUser), "UTF-8")
                        + "&Password=" + URLEncoder.encode(String.valueOf(sPw), "UTF-8");
                URL url = new URL(sUrl);

                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setDoOutput(true);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(sParams.getBytes("UTF-8"));
                outputStream.close();

                // The request body has been written and closed before getResponseCode, which sends
                // the request and waits for the status.
                if(connection.getResponseCode() == 200) {
                    InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                    String line = "";

                    // readLine strips line terminators, so a multi-line reply is joined without
                    // separators: OK and 5 on two lines become OK5.
                    while((line = reader.readLine()) != null) {
                        sResult += line;
                    }

                    inputStream.close();
                }

            } catch(MalformedURLException e) {
                e.printStackTrace();
            } catch(IOException e) {
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }

            return sResult;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progress.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String sResult) {
            super.onPostExecute(sResult);
            progress.dismiss();
            print(sResult);
        }

        protected void print(String sResult) {

            // The checks run in order. Any reply beginning with OK counts as success, the two
            // known server texts are forwarded verbatim, and anything else, including an empty
            // string, becomes Login failed.
            if(sResult.startsWith("OK")) {
                GoLogin(sResult);
            } else if(Objects.equals(sResult, "Password error")) {
                GoLoginErr(sResult);
            } else if(Objects.equals(sResult, "This User Name is not registered")) {
                GoLoginErr(sResult);
            } else {
                GoLoginErr("Login failed");
            }
        }
    }
}
