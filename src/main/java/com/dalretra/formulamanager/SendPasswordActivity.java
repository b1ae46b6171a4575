/*
 * Shows a blocking progress dialog while it asks the server to start password recovery for a mail
 * address received in the launching intent, then moves on to SendAdviceActivity. onCreate reads
 * the address, builds the dialog and starts an AsyncTask. The task fetches recovery.php on a
 * background thread and collects the response body. Back on the UI thread it dismisses the dialog
 * and opens the advice screen. The response text is collected but never examined, so the advice
 * screen opens whatever the request returns.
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class SendPasswordActivity extends AppCompatActivity {

    String sMail;
    ProgressDialog progress = null;


    private static final String MY_PREFERENCES = "MyPref" ;
    private static final String SMAIL  = "sMail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sendpassword);

        // getExtras returns null when the launching intent has no extras, and getString would then
        // throw, so the caller has to supply sMail.
        Bundle bundle = getIntent().getExtras();
        sMail = bundle.getString("sMail");

        progress = new ProgressDialog(this);
        progress.setMax(100);
        progress.setMessage(getString(R.string.progress_msg));

        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so back cannot close it; only onPostExecute dismisses it.
        progress.setCancelable(false);

        BackgroundTask task = new BackgroundTask();

        task.execute();
    }
    private class BackgroundTask extends AsyncTask<Void, Integer, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress.setProgress(0);
            progress.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            String jsonSendPW = "";

            HttpURLConnection urlConnection = null;
            try {
                // the mail address is encoded so it cannot alter the query string
                String urlstr = GlobalData.Companion.getSProjectUrl() + "recovery.php?Mail="
                        + (sMail == null ? "null" : URLEncoder.encode(sMail, "UTF-8"));
                URL url = new URL(urlstr);
                urlConnection = (HttpURLConnection) url.openConnection();

                // Only a 200 reply is read. Any other status, or an exception caught below, leaves
                // the result as an empty string.
                if(urlConnection.getResponseCode() == 200) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    // readLine strips line breaks, so a body of several lines is joined into one
                    // string with no separators.
                    while((line = reader.readLine()) != null) {
                        jsonSendPW += line;
                    }
                    in.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }

            return jsonSendPW;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            progress.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progress.dismiss();

            GoSendAdvice();

        }
    }
    /**
     * Starts the advice screen without finishing this one, so back returns here.
     */
    protected void GoSendAdvice () {

        Intent ActSendAdvice = new Intent(this, SendAdviceActivity.class);
        startActivity(ActSendAdvice);
    }
}
