/*
 * Builds a ranked list from three JSON responses, fetched and merged in the background. onCreate
 * reads the category and an id from shared preferences, resets three ready flags and starts four
 * tasks: BackgroundTaskFP loads the times rows, BackgroundTaskAnagrafica loads driver names and
 * numbers, and BackgroundTaskQuality maps each user's car name to an index into imgCars.
 * BackgroundTaskPrintLV spins until all three flags are true. It then matches rows to drivers and
 * cars by id_user, numbers the positions 1 to n and builds the RowItemFP list that its
 * onPostExecute sets on the list view. The tasks share the activity's array and list fields, so
 * each loader writes them before its flag is set and the merge task reads them afterwards.
 */
package com.dalretra.formulamanager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemoActivity extends AppCompatActivity {

    /**
     * Drawable ids in the same order as the car names in BackgroundTaskQuality's switch, which map
     * to indices 0 to 25. For example, "SauberC31" gives index 5, which is R.drawable.sauberc31.
     * Adding a car needs a new entry here and a case with the matching index in that switch.
     */
    public static final Integer[] imgCars = {
            R.drawable.redbullrb8, R.drawable.ferrarif2012, R.drawable.mclarenmp427,
            R.drawable.lotuse20, R.drawable.mercedesf1w03, R.drawable.sauberc31,
            R.drawable.forceindiawjm05, R.drawable.williamsfw34, R.drawable.tororossostr7,
            R.drawable.caterhamct01,
            R.drawable.marussiamr01, R.drawable.hrtf112, R.drawable.mclarenmp451989,
            R.drawable.mclarenmp4131998, R.drawable.williamsfw14b1992,
            R.drawable.brawnbgp0012009,
            R.drawable.williamsfw191997, R.drawable.benettonb1951995,
            R.drawable.lotus97t1985,
            R.drawable.brabhambt541985, R.drawable.renaultr262006, R.drawable.renaultrs101979,
            R.drawable.lotus101t1989,
            R.drawable.alfaromeo1791980, R.drawable.bmwsauberf1072007,R.drawable.toyotatf1092009
    };
    ImageView[] imgAuto;
    ArrayList<HashMap<String, String>> timesList;
    ArrayList<HashMap<String, String>> anagraficaList;
    ArrayList<HashMap<String, String>> classificaList;
    ArrayList<HashMap<String, Integer>> qualityList;
    TextView tvTest;
    String sId;
    String sCategoria;
    /**
     * Per-row arrays filled by BackgroundTaskFP, one slot per entry of the "Times" array.
     * BackgroundTaskPrintLV writes them again during the merge, so after it runs sDriver holds
     * merged names rather than the raw response.
     */
    String[] sDriver;
    String[] sPosition;
    String[] sTime;
    String[] sIdUser;
    String[] sCategory;
    /**
     * Per-driver arrays filled by BackgroundTaskAnagrafica, all of length iIfF, and searched by
     * id_user in the merge.
     */
    String[] sDriverAna;
    String[] sNumber;
    String[] sNum1Ana;
    String[] sTeamAna;
    String[] sIdUserAna;
    String[] sIdUserQua;
    String[] sAuto;
    String[] sDistacco;
    /**
     * Holds one car index per Quality entry until the merge task replaces it with one index per
     * timed row, in the same order as sIdUser.
     */
    int[] iAuto;
    int iIfF;
    List<RowItemFP> rowItemsFP;
    private static final String SID = "sId";
    private static final String SCATEGORIA = "sCategoria";
    private static final String MY_PREFERENCES = "MyPref";
    private String TAG = "DemoActivity";
    ProgressDialog pDialog = null;
    /**
     * Number of rows in timesList2. It stays 0 unless the whole "Times" array parses, so every
     * merge loop keyed on it then runs zero times.
     */
    int iCountUser;
    /**
     * Set to true only in each loader's onPostExecute, on the UI thread. Never reset, so once all
     * three are true they stay true. Volatile, as BackgroundTaskPrintLV spins on them in the background.
     */
    volatile Boolean ReadyFP;
    volatile Boolean ReadyAnagrafica;
    volatile Boolean ReadyQuality;

    /**
     * Typed lists that the loaders append to. The merge task copies from them back into the arrays
     * before matching.
     */
    List<TimesFP> timesList2 = new ArrayList<TimesFP>();
    List<Anagrafica> anagraficaList2 = new ArrayList<Anagrafica>();
    List<Quality> qualityList2 = new ArrayList<Quality>();

    private ListView lv;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        iCountUser=0;
        // A missing key gives null for sId or sCategoria.
        SharedPreferences sp = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);
        sId = sp.getString(SID, null);
        sCategoria = sp.getString(SCATEGORIA, null);
        iCountUser = 0;

        // The flags must be false before the tasks start, because BackgroundTaskPrintLV waits on
        // them and would otherwise merge before any data has arrived.
        ReadyFP=false;
        ReadyAnagrafica=false;
        ReadyQuality=false;
        timesList = new ArrayList<>();
        anagraficaList = new ArrayList<>();
        classificaList = new ArrayList<>();
        qualityList = new ArrayList<>();

        // The merge task is started last. It relies on the ready flags rather than on start order
        // to know when the loaders are done.
        new BackgroundTaskFP().execute();
        new BackgroundTaskAnagrafica().execute();
        new BackgroundTaskQuality().execute();
        new BackgroundTaskPrintLV().execute();

    }
    public void Next(View view) {
        Intent intent = new Intent(this, FirstCurveReViewActivity.class);
        startActivity(intent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.unreg, menu);
        return true;
    }

    /**
     * Starts the chosen screen on top of this one. The Demo item opens a fresh copy of this
     * activity, which reloads everything. Returning false, even after handling an item, lets
     * normal menu processing continue.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.Home:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.Demo:
                Intent intent2 = new Intent(this, DemoActivity.class);
                startActivity(intent2);
                break;
            case R.id.Account:
                Intent intent3 = new Intent(this, AccountActivity.class);
                startActivity(intent3);
                break;

        }
        return false;
    }


    /**
     * Loads the times for the stored category. It is the only task that creates pDialog, and it
     * shows the dialog as non-cancelable until this task's onPostExecute.
     */
    private class BackgroundTaskFP extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(DemoActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String url = GlobalData.Companion.getSProjectUrl()+"classificaqualifichesinjs.php?Categoria=" + sCategoria;
            String jsonStr = sh.makeServiceCall(url);

            Log.e(TAG, "Response from url: " + jsonStr);

            // On a null response or a parse error, only a toast is shown. onPostExecute still sets
            // ReadyFP, so the list is built with zero rows.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray times = jsonObj.getJSONArray("Times");

                    int i = times.length();
                    sPosition = new String[i];
                    sIdUser = new String[i];
                    sDriver = new String[i];
                    sCategory = new String[i];
                    sTime = new String[i];
                    sDistacco = new String[i];


                    // looping through all times
                    for (int in = 0; in < times.length(); in++) {
                        JSONObject c = times.getJSONObject(in);

                        sPosition[in] = c.getString("Position");
                        sIdUser[in] = c.getString("id_user");
                        sDriver[in] = c.getString("Driver");
                        // Each row gets the fixed category "5a", whatever the response contains.
                        sCategory[in] = "5a";
                        sTime[in] = c.getString("Time");
                        sDistacco[in] = c.getString("Distacco");

                    }

                    // The count is set only after every entry has parsed. A JSONException part way
                    // through therefore leaves iCountUser at 0 and adds nothing to timesList2.
                    iCountUser=times.length();

                    // Formats each row before storing it. Row 0 with gap "0.000" becomes "+0.000"
                    // and is then blanked because it is first. Row 1 with gap "0.512" becomes
                    // "+0.512". A row whose time equals "5.00.000" shows "-.- -.- - -" and a blank
                    // gap.
                    for (int in=0;in<iCountUser;in++) {
                        if (Objects.equals(sTime[in], "5.00.000")) {
                            sTime[in] = "-.- -.- - -";
                            sDistacco[in] = " ";
                        } else
                            sDistacco[in] = "+" + sDistacco[in];
                        if (in == 0)
                            sDistacco[in] = " ";
                        TimesFP times2 = new
                                TimesFP(
                                sPosition[in],
                                sIdUser[in],
                                sDriver[in],
                                sCategory[in],
                                sTime[in],
                                sDistacco[in]);
                        timesList2.add(times2);
                    }


                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // Toasts are posted to the UI thread because doInBackground runs on a worker
                    // thread.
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

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            pDialog.setProgress(values[10]);

        }

        /**
         * Runs on the UI thread, so ReadyFP is set only after doInBackground has finished writing
         * the arrays and timesList2.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            pDialog.dismiss();
            ReadyFP = true;
        }
    }


    /**
     * Loads the driver records with no dialog and no category filter. The merge task looks up each
     * timed row's id_user in these records.
     */
    private class BackgroundTaskAnagrafica extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String url = GlobalData.Companion.getSProjectUrl()+"anagrafica.php";
            String jsonStr = sh.makeServiceCall(url);

            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray drivers = jsonObj.getJSONArray("Anagrafica");

                    // Length shared by the four driver arrays. The driver merge loop in
                    // BackgroundTaskPrintLV uses it as its bound.
                    iIfF = drivers.length();
                    sIdUserAna = new String[iIfF];
                    sDriverAna = new String[iIfF];
                    sTeamAna = new String[iIfF];
                    sNum1Ana = new String[iIfF];


                    // looping through all drivers
                    for (int i = 0; i < drivers.length(); i++) {
                        JSONObject c = drivers.getJSONObject(i);

                        sIdUserAna[i] = c.getString("id_user");
                        sDriverAna[i] = c.getString("Pilota1");
                        sTeamAna[i] = c.getString("Team");
                        sNum1Ana[i] = c.getString("NumPilota1");
                        // The map keys reuse the times field names: the team goes under sCategory
                        // and the driver number under sTime.
                        HashMap<String, String> contact = new HashMap<>();


                        // adding value to HashMap key => value

                        contact.put("sIdUser", sIdUserAna[i]);
                        contact.put("sDriver", sDriverAna[i]);
                        contact.put("sCategory", sTeamAna[i]);
                        contact.put("sTime", sNum1Ana[i]);
                        anagraficaList.add(contact);
                        Anagrafica anagrafica = new
                                Anagrafica(
                                sIdUserAna[i],
                                sDriverAna[i],
                                sTeamAna[i],
                                sNum1Ana[i]);
                        // anagraficaList2 is the list the merge task actually reads.
                        anagraficaList2.add(anagrafica);
                    }
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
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

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            pDialog.setProgress(values[10]);

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Set even when the load failed. The merge task then finds no matches and keeps the
            // names from the times response.
            ReadyAnagrafica = true;
        }
    }

    /**
     * Loads each user's car name and turns it into an index into imgCars for the row image.
     */
    private class BackgroundTaskQuality extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String url = GlobalData.Companion.getSProjectUrl()+"quality.php";
            String jsonStr = sh.makeServiceCall(url);

            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray cars = jsonObj.getJSONArray("Quality");
                    // imgAuto is sized here together with the other per-car arrays.
                    int iCount = cars.length();
                    sIdUserQua = new String[iCount];
                    sAuto = new String[iCount];
                    imgAuto = new ImageView[iCount];
                    iAuto = new int[iCount];

                    // looping through all cars
                    for (int i = 0; i < cars.length(); i++) {
                        JSONObject c = cars.getJSONObject(i);

                        sIdUserQua[i] = c.getString("id_user");
                        sAuto[i] = c.getString("Auto");
                        HashMap<String, String> contact = new HashMap<>();
                        // adding value to HashMap key => value
                        contact.put("sIdUser", sIdUserQua[i]);
                        contact.put("sAuto", sAuto[i]);
                        // index into imgCars
                        switch (sAuto[i]) {
                            case "RedBullRB8":
                                iAuto[i] = 0;
                                break;
                            case "FerrariF2012":
                                iAuto[i] = 1;
                                break;
                            case "McLarenMP4-27":
                                iAuto[i] = 2;
                                break;
                            case "LotusE20":
                                iAuto[i] = 3;
                                break;
                            case "MercedesF1W03":
                                iAuto[i] = 4;
                                break;
                            case "SauberC31":
                                iAuto[i] = 5;
                                break;
                            case "ForceIndiaWJM05":
                                iAuto[i] = 6;
                                break;
                            case "WilliamsFW34":
                                iAuto[i] = 7;
                                break;
                            case "ToroRossoSTR7":
                                iAuto[i] = 8;
                                break;
                            case "CaterhamCT01":
                                iAuto[i] = 9;
                                break;
                            case "MarussiaMR01":
                                iAuto[i] = 10;
                                break;
                            case "HRTF112":
                                iAuto[i] = 11;
                                break;
                            case "McLarenMp4-51989":
                                iAuto[i] = 12;
                                break;
                            case "McLarenMp4-131998":
                                iAuto[i] = 13;
                                break;
                            case "WilliamsFW14B1992":
                                iAuto[i] = 14;
                                break;
                            case "BrawnBGP0012009":
                                iAuto[i] = 15;
                                break;
                            case "WilliamsFW191997":
                                iAuto[i] = 16;
                                break;
                            case "BenettonB1951995":
                                iAuto[i] = 17;
                                break;
                            case "Lotus97T1985":
                                iAuto[i] = 18;
                                break;
                            case "BrabhamBT541985":
                                iAuto[i] = 19;
                                break;
                            case "RenaultR262006":
                                iAuto[i] = 20;
                                break;
                            case "RenaultRS101979":
                                iAuto[i] = 21;
                                break;
                            case "Lotus101T1989":
                                iAuto[i] = 22;
                                break;
                            case "AlfaRomeo1791980":
                                iAuto[i] = 23;
                                break;
                            case "BMWSauberF1.072007":
                                iAuto[i] = 24;
                                break;
                            case "ToyotaTF1092009":
                                iAuto[i] = 25;
                                break;

                        }

                        // Stores the index rather than the name, so the merge only has to copy
                        // ints.
                        Quality quality = new
                                Quality(
                                sIdUserQua[i],
                                iAuto[i]);
                        qualityList2.add(quality);
                    }
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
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

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            pDialog.setProgress(values[10]);

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            ReadyQuality = true;
        }
    }

    /**
     * Joins the three loaded data sets into the rows shown in the list.
     */
    private class BackgroundTaskPrintLV extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // wait until the three loading tasks have finished
            while (ReadyFP == false || ReadyAnagrafica == false || ReadyQuality == false) {
            }
            // The flags change only in the loaders' onPostExecute, so this point is reached after
            // all three have run on the UI thread. Volatile reads make their writes visible here.
            // sPosition and sNumber are sized to the timed row count for the merge.
            sPosition = new String[iCountUser];
            sNumber = new String[iCountUser];
            for (int i = 0; i < iCountUser; i++) {
                sPosition[i] = timesList2.get(i).sPosition;
                sIdUser[i] = timesList2.get(i).sIdUser;
                sDriver[i] = timesList2.get(i).sDriver;
                sCategory[i] = timesList2.get(i).sCategory;
                sTime[i] = timesList2.get(i).sTime;
                sDistacco[i] = timesList2.get(i).sDistacco;
            }
            // The loop runs over the list size, not iIfF. After a failed load the list is empty
            // and the arrays may still be null, but the loop does not touch them.
            for (int i = 0; i < anagraficaList2.size(); i++) {
                sIdUserAna[i] = anagraficaList2.get(i).sIdUserAna;
                sDriverAna[i] = anagraficaList2.get(i).sDriverAna;
                sTeamAna[i] = anagraficaList2.get(i).sTeamAna;
                sNum1Ana[i] = anagraficaList2.get(i).sNum1Ana;
            }
            for (int i = 0; i < qualityList2.size(); i++) {
                sIdUserQua[i] = qualityList2.get(i).sIdUserQua;
                iAuto[i] = qualityList2.get(i).iAuto;
            }
            // Replaces the times name with the matching driver record and takes its number. For
            // example, a row with id_user "7" and a record with id_user "7" and NumPilota1 "44"
            // gets sNumber "44". If several records match, the last one wins. With no match, the
            // row keeps its times name and sNumber stays null.
            for (int in = 0; in < iCountUser; in++) {
                for (int j = 0; j < iIfF; j++) {
                    if (Objects.equals(sIdUser[in], sIdUserAna[j])) {
                        sDriver[in] = sDriverAna[j];
                        sNumber[in] = sNum1Ana[j];
                    }
                }
            }
            // car indices per user as loaded, so reordering doesn't read already overwritten entries
            int[] iAutoQua = iAuto != null ? iAuto.clone() : null;
            // One car index per timed user; a user with no car entry shows the first image.
            iAuto = new int[iCountUser];
            // For each timed row, the last Quality entry with the same id_user supplies the car
            // index.
            for (int in = 0; in < iCountUser; in++) {
                for (int j = 0; j < qualityList2.size(); j++) {
                    if (Objects.equals(sIdUser[in], sIdUserQua[j])) {
                        iAuto[in] = iAutoQua[j];
                    }
                }
            }
            // Positions come from the order of the "Times" array, not from its Position field.
            // With three rows they become "1", "2" and "3".
            for (int im=0;im<iCountUser;im++)
                sPosition[im]= String.valueOf(im + 1);
            rowItemsFP = new ArrayList<RowItemFP>();
            for (int i=0;i<iCountUser;i++)
            {
                // iAuto[i] is always between 0 and 25, because the switch assigns only those
                // values and 0 is the default, so the imgCars lookup stays in range.
                RowItemFP item = new RowItemFP(sPosition[i], sNumber[i],imgCars[iAuto[i]], sDriver[i],sTime[i],sDistacco[i]);
                rowItemsFP.add(item);}

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            pDialog.setProgress(values[10]);

        }

        /**
         * Because the flags are never reset, this check finds them already true once
         * doInBackground has returned.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            while (ReadyFP == false || ReadyAnagrafica == false || ReadyQuality == false) {
            }
            // The adapter draws each RowItemFP with the list_item_fp layout.
            listView = findViewById(R.id.list);

            CustomListViewAdapterFP adapter = new CustomListViewAdapterFP(DemoActivity.this,
                    R.layout.list_item_fp, rowItemsFP);

            listView.setAdapter(adapter);

            // The toast shows the position plus one and the row object's string form. A tap on
            // position 2 reads "Driver 3: " followed by that row.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "Driver "+ (position+1)+ ": " + rowItemsFP.get(position), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }
            });

        }
    }

}
