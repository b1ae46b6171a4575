/*
 * Downloads the event calendar from the server's calendar.php endpoint and shows each event's day
 * and track in a list. onCreate prepares an empty list and starts a background task. The task
 * shows a non-cancelable progress dialog, then fetches and parses JSON off the main thread into
 * eventsList. Back on the main thread, it dismisses the dialog and binds the list through
 * CustomAdapterCalendar. The options menu moves among the season screens and home.
 */
package com.dalretra.formulamanager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity extends AppCompatActivity {

    private String TAG = CalendarActivity.class.getSimpleName();
    ProgressDialog pDialog = null;

    private ListView lv;

    /**
     * Parallel arrays with one slot per JSON event, filled alongside eventsList and reallocated on
     * each successful parse.
     */
    String []sGiorno;
    String []sTrack;

    /**
     * Written only by doInBackground and read by onPostExecute. AsyncTask runs onPostExecute after
     * the background work completes, so the adapter sees the finished list.
     */
    ArrayList<HashMap<String, String>> eventsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        eventsList = new ArrayList<>();

        lv = findViewById(R.id.list);

        // The list stays empty until the task's onPostExecute attaches the adapter.
        new BackgroundTaskCalendar().execute();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.season, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // Choosing Calendar restarts this same screen, which triggers a new download. Unmatched
        // IDs start nothing, and false is returned in every case.
        switch(item.getItemId()) {
            case R.id.Calendar:
                Intent ActCalendar = new Intent(this, CalendarActivity.class);
                startActivity(ActCalendar);
                break;
            case R.id.Rankings:
                Intent ActRankings = new Intent(this, RankingsActivity.class);
                startActivity(ActRankings);
                break;
            case R.id.Season:
                Intent ActSeason = new Intent(this, SeasonActivity.class);
                startActivity(ActSeason);
                break;
            case R.id.Home:
                Intent ActHome = new Intent(this, HomeLoadedActivity.class);
                startActivity(ActHome);
                break;
        }
        return false;
    }

    private class BackgroundTaskCalendar extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(CalendarActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String sJsonStr;
            // The base URL comes from GlobalData. A null response is handled by the else branch
            // below.
            String sUrl = GlobalData.Companion.getSProjectUrl() + "calendar.php";
            HttpHandler sh = new HttpHandler();
            sJsonStr = sh.makeServiceCall(sUrl);
            Log.e(TAG, "Response from url: " + sJsonStr);

            if(sJsonStr != null) {
                try {
                    // The expected shape is an object whose Events array holds objects with Giorno
                    // and Track strings. For example, {"Events":[{"Giorno":"a","Track":"b"}]}
                    // yields one map {sGiorno=a, sTrack=b}. A missing key throws JSONException,
                    // and maps added before the failing element stay in eventsList.
                    JSONObject jsonObj = new JSONObject(sJsonStr);
                    JSONArray events = jsonObj.getJSONArray("Events");

                    int N = events.length();
                    sGiorno = new String[N];
                    sTrack = new String[N];

                    for(int i = 0; i < events.length(); i++) {
                        JSONObject c = events.getJSONObject(i);

                        sGiorno[i] = c.getString("Giorno");
                        sTrack[i] = c.getString("Track");

                        HashMap<String, String> event = new HashMap<>();

                        event.put("sGiorno", sGiorno[i]);
                        event.put("sTrack", sTrack[i]);

                        eventsList.add(event);
                    }
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // Toasts must be shown from the main thread, so errors found here are posted
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                Log.e(TAG, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Couldn't get json from server. Check LogCat for possible errors!",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            // The return value carries nothing; onPostExecute reads eventsList instead.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            pDialog.setProgress(values[10]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Binding still happens after a failed fetch, which gives an empty or partial list.
            if(pDialog.isShowing()) pDialog.dismiss();

            // key and buffer pair by index: each row's sGiorno value goes into R.id.Giorno and its
            // sTrack value into R.id.Track in list_item_calendar.
            String[] key = {"sGiorno", "sTrack"};
            int[] buffer = {R.id.Giorno, R.id.Track};

            CustomAdapterCalendar adapter = new CustomAdapterCalendar(CalendarActivity.this, eventsList,
                    R.layout.list_item_calendar,key,buffer);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                }
            });
        }
    }
}
