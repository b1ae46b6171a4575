/*
 * Shows one race screen: a title string, a circuit image, and a set of car statistics and lap
 * records, all fetched over HTTP from paths under GlobalData's project URL. onCreate builds a
 * horizontal progress dialog and starts three AsyncTasks. The first puts the plain-text body of
 * gp.php into TVTrack, the second maps the number returned by track.php to a circuit drawable, and
 * the third parses selectrecord.php as JSON into the s-prefixed string fields. Each task does its
 * network work off the UI thread and touches views only in onPostExecute, which also moves the
 * shared dialog to 60, 80 and then 100 before dismissing it. The options menu opens the app's
 * other screens.
 */
package com.dalretra.formulamanager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackActivity extends AppCompatActivity{
    @SuppressLint("StaticFieldLeak")
    TextView TVTrack;
    @SuppressLint("StaticFieldLeak")
    ImageView IVTrack;
    final String TAG = "TrackActivity";

    /**
     * Shared by all three tasks and created in onCreate before any of them starts, so it is never
     * null when an onPostExecute calls setProgress on it.
     */
    ProgressDialog progress = null;
    //TextView
    @SuppressLint("StaticFieldLeak")
    TextView TVAnno;
    @SuppressLint("StaticFieldLeak")
    TextView TVDriver;
    @SuppressLint("StaticFieldLeak")
    TextView TVDriver12;
    @SuppressLint("StaticFieldLeak")
    TextView TVCar;
    @SuppressLint("StaticFieldLeak")
    TextView TVCar12;
    @SuppressLint("StaticFieldLeak")
    TextView TVTimeYear;
    @SuppressLint("StaticFieldLeak")
    TextView TVTime12;
    @SuppressLint("StaticFieldLeak")
    TextView TVSeason;
    @SuppressLint("StaticFieldLeak")
    TextView TVTimeGame;
    @SuppressLint("StaticFieldLeak")
    TextView TVCarGame;
    @SuppressLint("StaticFieldLeak")
    TextView TVDriverGame;
    @SuppressLint("StaticFieldLeak")
    TextView TVNPower;
    @SuppressLint("StaticFieldLeak")
    TextView TVNAcceleration;
    @SuppressLint("StaticFieldLeak")
    TextView TVNGrip;
    @SuppressLint("StaticFieldLeak")
    TextView TVNTyres;
    @SuppressLint("StaticFieldLeak")
    TextView TVNDownforce;
    @SuppressLint("StaticFieldLeak")
    TextView TVNBrakes;
    //String
    String sPower;
    /**
     * These strings are filled by BackgroundTaskRecord.doInBackground on a worker thread and read
     * by its onPostExecute on the UI thread; AsyncTask runs the two steps in that order, which is
     * the only hand-off between them.
     */
    String sAcceleration;
    String sGrip;
    String sTyres;
    String sDownforce;
    String sBrakes;
    String sAnno;
    String sDriver;
    String sCar;
    String sDriver12;
    String sCar12;
    String sTimeYear;
    String sTime12;
    String sSeason;
    String sTimeGame;
    String sDriverGame;
    String sCarGame;
    //ProgressBar
    @SuppressLint("StaticFieldLeak")
    ProgressBar PBPower;
    @SuppressLint("StaticFieldLeak")
    ProgressBar PBAcceleration;
    @SuppressLint("StaticFieldLeak")
    ProgressBar PBGrip;
    @SuppressLint("StaticFieldLeak")
    ProgressBar PBTyres;
    @SuppressLint("StaticFieldLeak")
    ProgressBar PBDownforce;
    @SuppressLint("StaticFieldLeak")
    ProgressBar PBBrakes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the tasks start, because every onPostExecute looks up its
        // views with findViewById on this content.
        setContentView(R.layout.activity_track);

        progress = new ProgressDialog(this);
        // A maximum of 100 matches the fixed steps 60, 80 and 100 that the tasks' onPostExecute
        // methods set.
        progress.setMax(100);
        progress.setMessage(getString(R.string.progress_msg));
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // With cancel disabled, the back key cannot close the dialog, so it closes only when
        // BackgroundTaskRecord calls dismiss.
        progress.setCancelable(false);

        // By default, execute runs tasks one at a time on a single background thread in the order
        // they are submitted. The gp.php request therefore finishes before track.php starts, which
        // finishes before selectrecord.php, and the progress steps follow that order.
        BackgroundTaskGP backgroundTaskGP = new BackgroundTaskGP();
        backgroundTaskGP.execute();
        BackgroundTaskTrack backgroundTaskTrack = new BackgroundTaskTrack();
        backgroundTaskTrack.execute();
        BackgroundTaskRecord backgroundTaskRecord = new BackgroundTaskRecord();
        backgroundTaskRecord.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known menu id starts its screen with a new Intent, and any other id matches no
        // case. The method returns false in every case.
        switch (item.getItemId()){
            case R.id.Home:
                Intent a = new Intent(this, HomeLoadedActivity.class);
                startActivity (a);
                break;

            case R.id.Races:
                Intent b = new Intent(this, RacesActivity.class);
                startActivity(b);
                break;

            case R.id.Season:
                Intent c= new Intent(this, SeasonActivity.class);
                startActivity(c);
                break;

            case R.id.Factory:
                Intent d= new Intent(this, FactoryActivity.class);
                startActivity(d);
                break;

            case R.id.Settings:
                Intent x= new Intent(this, SettingsActivity.class);
                startActivity(x);
                break;
        }
        return false;
    }


    @SuppressLint("StaticFieldLeak")
    private class BackgroundTaskGP extends AsyncTask<Void, Integer,String> {


        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(Void... params) {
            // result starts as an empty string, so a failed request returns "" rather than null,
            // and print then shows empty text.
            HttpURLConnection urlConnection = null;
            String result="";
            try {
                String php = "gp.php";
                String url = GlobalData.Companion.getSProjectUrl() + php;
                URL urltoRequest = new URL(url);
                urlConnection = (HttpURLConnection) urltoRequest.openConnection();
                // Only a 200 status is read. For any other status the body is skipped, and result
                // stays empty.
                if (urlConnection.getResponseCode() == 200) {
                    InputStream responseBody = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader responseBodyReader = new BufferedReader(new InputStreamReader(responseBody));
                    String line;
                    while ((line = responseBodyReader.readLine()) != null) {
                        // readLine strips line terminators, so lines are joined with no separator,
                        // for example a body of "A\nB" becomes "AB".
                        result+=line;
                    }
                    responseBody.close();
                }
            }catch (MalformedURLException ex) {
                ex.printStackTrace();
            }
            catch ( IOException ex){
                ex.printStackTrace();
            }
            finally {
                // Disconnecting in finally releases the connection on success and after a caught
                // exception alike. It is skipped only if openConnection was never reached.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return result;
        }


        protected void onProgressUpdate(Integer[] values) {
            super.onProgressUpdate(values);
            progress.setProgress(values[50]);
        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // This is the first of the three fixed progress steps, set once the gp.php body has
            // arrived.
            progress.setProgress(60);
            print(result);
        }

        /**
         * Looks up TVTrack on each call and shows the response body unchanged, which is empty when
         * the request failed.
         */
        protected void print(String route) {
            TVTrack = findViewById(R.id.TVTrack);
            TVTrack.setText(route);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class BackgroundTaskTrack extends AsyncTask<Void, Integer,String> {


        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection urlConnection = null;
            // As in BackgroundTaskGP, failure yields "", which matches no case in print, so the
            // image is left as it was.
            String result="";
            try {
                String php = "track.php";
                String url = GlobalData.Companion.getSProjectUrl() + php;
                URL urltoRequest = new URL(url);
                urlConnection = (HttpURLConnection) urltoRequest.openConnection();
                if (urlConnection.getResponseCode() == 200) {
                    InputStream responseBody = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader responseBodyReader = new BufferedReader(new InputStreamReader(responseBody));
                    String line;
                    while ((line = responseBodyReader.readLine()) != null) {
                        // A body of "7\n" becomes "7" here, because readLine drops the newline, so
                        // it can match the case labels exactly.
                        result+=line;
                    }
                    responseBody.close();
                }
            }catch (MalformedURLException ex) {
                ex.printStackTrace();
            }
            catch ( IOException ex){
                ex.printStackTrace();
            }
            finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return result;
        }


        protected void onProgressUpdate(Integer[] values) {
            super.onProgressUpdate(values);
            progress.setProgress(values[70]);
        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // This second step assumes BackgroundTaskGP has already set 60, which serial execution
            // gives.
            progress.setProgress(80);
            print(result);
        }

        protected void print(String route) {
            IVTrack = findViewById(R.id.IVTrack);
            // The response is compared as a string with "1" to "20", each naming one circuit
            // drawable. Any other text, such as " 7", "21" or the empty string from a failed
            // request, matches no case and sets no background.
            switch (route) {
                case "1":
                    IVTrack.setBackgroundResource(R.drawable.albertpark);
                    break;
                case "2":
                    IVTrack.setBackgroundResource(R.drawable.sepang);
                    break;
                case "3":
                    IVTrack.setBackgroundResource(R.drawable.shanghai);
                    break;
                case "4":
                    IVTrack.setBackgroundResource(R.drawable.sakhir);
                    break;
                case "5":
                    IVTrack.setBackgroundResource(R.drawable.montmelo);
                    break;
                case "6":
                    IVTrack.setBackgroundResource(R.drawable.montecarlo);
                    break;
                case "7":
                    IVTrack.setBackgroundResource(R.drawable.montreal);
                    break;
                case "8":
                    IVTrack.setBackgroundResource(R.drawable.valencia);
                    break;
                case "9":
                    IVTrack.setBackgroundResource(R.drawable.silverstone);
                    break;
                case "10":
                    IVTrack.setBackgroundResource(R.drawable.hockenheimring);
                    break;
                case "11":
                    IVTrack.setBackgroundResource(R.drawable.hungaroring);
                    break;
                case "12":
                    IVTrack.setBackgroundResource(R.drawable.spa);
                    break;
                case "13":
                    IVTrack.setBackgroundResource(R.drawable.monza);
                    break;
                case "14":
                    IVTrack.setBackgroundResource(R.drawable.marinabay);
                    break;
                case "15":
                    IVTrack.setBackgroundResource(R.drawable.suzuka);
                    break;
                case "16":
                    IVTrack.setBackgroundResource(R.drawable.yeongam);
                    break;
                case "17":
                    IVTrack.setBackgroundResource(R.drawable.buddh);
                    break;
                case "18":
                    IVTrack.setBackgroundResource(R.drawable.yasmarina);
                    break;
                case "19":
                    IVTrack.setBackgroundResource(R.drawable.circuitoftheamericas);
                    break;
                case "20":
                    IVTrack.setBackgroundResource(R.drawable.interlagos);
                    break;
            }
        }
    }


    @SuppressLint("StaticFieldLeak")
    private class BackgroundTaskRecord extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String php = "selectrecord.php";
            String url = GlobalData.Companion.getSProjectUrl() + php;

            // HttpHandler is used here instead of the inline connection code of the other two
            // tasks. The null check below treats a null return as a failed request.
            String jsonStr = sh.makeServiceCall(url);

            // The whole response is logged at error level even when it succeeds. A null response
            // is logged as the text "null".
            Log.e(TAG, "Response from url: " + jsonStr);

            // The expected shape is a JSON object whose "Races" key holds an array of objects with
            // the keys read below.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray Races = jsonObj.getJSONArray("Races");

                    // looping through all races
                    for (int i = 0; i < Races.length(); i++) {
                        // Each element overwrites the same fields, so when the array holds several
                        // races, the last one's values are shown.
                        JSONObject c = Races.getJSONObject(i);

                        //Statistiche
                        sPower= c.getString("Potenza");
                        // getString throws JSONException when a key is missing. The catch below
                        // then handles it, but the fields assigned before that key keep their new
                        // values.
                        sAcceleration= c.getString("Accelerazione");
                        sGrip= c.getString("Guidabilita");
                        sTyres= c.getString("UsuraGomme");
                        sDownforce= c.getString("CaricoAero");
                        sBrakes= c.getString("UsuraFreni");

                        //Anno
                        sAnno= c.getString("DataR");
                        sDriver= c.getString("PilotaR");
                        sCar= c.getString("AutoR");
                        sTimeYear= c.getString("TempoR");

                        //2012
                        sDriver12= c.getString("Pilota12");
                        sCar12= c.getString("Auto12");
                        sTime12= c.getString("Tempo12");

                        //Record Gioco
                        sSeason= c.getString("StagioneRG");
                        sDriverGame= c.getString("PilotaRG");
                        sCarGame= c.getString("AutoRG");
                        sTimeGame= c.getString("TempoRG");
                    }
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // doInBackground runs on a worker thread without a Looper, so the toast is
                    // posted to the UI thread to be shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }
            } else {
                Log.e(TAG, "Couldn't get json from server.");
                // The same hand-off to the UI thread is needed for the toast about a null
                // response.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Couldn't get json from server. Check LogCat for possible errors!",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Setting 100 just before dismiss ends the dialog's three steps. The dismiss happens
            // even when the request or parsing failed, since it comes before the early return.
            progress.setProgress(100);
            progress.dismiss();
            // A failed request, malformed JSON or an empty Races array leaves the statistics unset,
            // and the toast has said so.
            if (sBrakes == null) return;

            //Accedo ai tag di testo e sostituisco con valore dell'array
            PBPower = findViewById(R.id.PBPower);
            // Each statistic must be a decimal integer string, for example "85" fills the bar to
            // 85. Text such as "85.5" or "" makes Integer.parseInt throw NumberFormatException on
            // the UI thread.
            PBPower.setProgress(Integer.parseInt(sPower));
            TVNPower=findViewById(R.id.TVNPower);
            // The same string is shown as a number next to its bar, so the bar and the label
            // always show the same value.
            TVNPower.setText(sPower);

            PBAcceleration = findViewById(R.id.PBAcceleration);
            PBAcceleration.setProgress(Integer.parseInt(sAcceleration));
            TVNAcceleration=findViewById(R.id.TVNAcceleration);
            TVNAcceleration.setText(sAcceleration);

            PBGrip = findViewById(R.id.PBGrip);
            PBGrip.setProgress(Integer.parseInt(sGrip));
            TVNGrip=findViewById(R.id.TVNGrip);
            TVNGrip.setText(sGrip);

            PBTyres = findViewById(R.id.PBTyres);
            PBTyres.setProgress(Integer.parseInt(sTyres));
            TVNTyres=findViewById(R.id.TVNTyres);
            TVNTyres.setText(sTyres);

            PBDownforce = findViewById(R.id.PBDownforce);
            PBDownforce.setProgress(Integer.parseInt(sDownforce));
            TVNDownforce=findViewById(R.id.TVNDownforce);
            TVNDownforce.setText(sDownforce);

            PBBrakes = findViewById(R.id.PBBrakes);
            PBBrakes.setProgress(Integer.parseInt(sBrakes));
            TVNBrakes=findViewById(R.id.TVNBrakes);
            TVNBrakes.setText(sBrakes);

            // The record fields below are shown as raw strings and are not parsed, so any text the
            // server sends is displayed unchanged.
            TVAnno=findViewById(R.id.TVAnno);
            TVAnno.setText(sAnno);

            TVDriver=findViewById(R.id.TVDriver);
            TVDriver.setText(sDriver);

            TVCar=findViewById(R.id.TVCar);
            TVCar.setText(sCar);

            TVTimeYear=findViewById(R.id.TVTimeYear);
            TVTimeYear.setText(sTimeYear);

            TVDriver12=findViewById(R.id.TVDriver12);
            TVDriver12.setText(sDriver12);

            TVCar12=findViewById(R.id.TVCar12);
            TVCar12.setText(sCar12);

            TVTime12=findViewById(R.id.TVTime12);
            TVTime12.setText(sTime12);

            // A prefix is added here to the game record's season, so a value of "3" is shown as
            // "Season 3".
            String season = "Season " + sSeason;
            TVSeason=findViewById(R.id.TVSeason);
            TVSeason.setText(season);

            TVDriverGame=findViewById(R.id.TVDriverGame);
            TVDriverGame.setText(sDriverGame);

            TVCarGame=findViewById(R.id.TVCarGame);
            TVCarGame.setText(sCarGame);

            TVTimeGame=findViewById(R.id.TVTimeGame);
            TVTimeGame.setText(sTimeGame);
        }
    }
}
