/*
 * Shows a ranked list of best times for the category saved in preferences, each row with the
 * user's car image and driver name, then opens another screen after ten seconds. onCreate starts
 * three fetch tasks (times, anagrafica, quality) and a fourth task that spins until all three have
 * set their ready flags in onPostExecute. The fetch tasks write into shared array and list fields
 * of the activity. The fourth task joins those fields by user id into RowItem entries, and its
 * onPostExecute binds them to the list view. A static active flag, cleared in onStop, decides
 * whether the delayed jump still happens.
 */
package com.dalretra.formulamanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

@SuppressWarnings("unused")
public class DemoExtActivity extends AppCompatActivity {

	private String TAG = "DemoExtActivity";
	ProgressDialog pDialog = null;
	private ListView lv;
	String sId, sCategoria;
	/**
	 * Preference file and keys read in onCreate; sCategoria is put into the times URL as the
	 * Categoria query value.
	 */
	private static final String MY_PREFERENCES = "MyPref" ;
	private static final String SID = "sId";
	private static final String SCATEGORIA = "sCategoria";

	/**
	 * One slot per row of the times response; BackgroundTaskPrintLV later refills the first
	 * iCountUser slots from timesList2, in rank order.
	 */
	String[] sPosition;
	String[] sIdUser;
	String[] sDriver;
	String[] sCategory;
	String[] sTime;

	/**
	 * Anagrafica rows in JSON order; sIdUserAna is searched by id to find the name to show for a
	 * ranked user.
	 */
	String[] sIdUserAna;
	String[] sDriverAna;
	String[] sTeamAna;
	String[] sNum1Ana;

	/**
	 * Quality rows; iAuto[k] is the index into imgCars for the car named in sAuto[k].
	 */
	String[] sIdUserQua;
	String[] sAuto;
	int[] iAuto;

	int anagraficaCount;
	/**
	 * Number of distinct users kept by the times task, at most 40; every later loop over ranked
	 * rows stops at this count.
	 */
	int iCountUser = 0;

    /**
     * Rows handed to CustomListViewAdapter; BackgroundTaskPrintLV replaces this list with a new
     * one before filling it.
     */
    List<RowItem> rowItems = new ArrayList<>();

    ImageView[] imgAuto;
    /**
     * Images in the same order as the indices set in BackgroundTaskQuality's switch, 26 entries,
     * so index 0 is the first car and 25 the last.
     */
    public static final Integer[] imgCars = {R.drawable.redbullrb8, R.drawable.ferrarif2012,
            R.drawable.mclarenmp427, R.drawable.lotuse20, R.drawable.mercedesf1w03, R.drawable.sauberc31,
            R.drawable.forceindiawjm05, R.drawable.williamsfw34, R.drawable.tororossostr7, R.drawable.caterhamct01,
            R.drawable.marussiamr01, R.drawable.hrtf112, R.drawable.mclarenmp451989,
            R.drawable.mclarenmp4131998, R.drawable.williamsfw14b1992, R.drawable.brawnbgp0012009,
            R.drawable.williamsfw191997, R.drawable.benettonb1951995, R.drawable.lotus97t1985, R.drawable.brabhambt541985,
            R.drawable.renaultr262006, R.drawable.renaultrs101979, R.drawable.lotus101t1989, R.drawable.alfaromeo1791980,
            R.drawable.bmwsauberf1072007, R.drawable.toyotatf1092009};

    ListView listView;
    TextView tvTest;

    /**
     * Set only in the onPostExecute of each fetch task. BackgroundTaskPrintLV waits on all three
     * before it reads the shared arrays. Volatile, as it spins on them in the background.
     */
    volatile Boolean ReadyFP, ReadyAnagrafica, ReadyQuality;

	@Override
	public void onStart() {
		super.onStart();
		// Marks the activity as started, so the delayed jump scheduled by BackgroundTaskPrintLV
		// may fire.
		active = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		active = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cleared here so that a jump already scheduled does nothing once the activity is stopped.
		active = false;
	}

	/**
	 * Static, so it is shared by every instance of this activity, including one started from the
	 * Demo menu item.
	 */
	static boolean active = false;

	/**
	 * Map lists filled by the fetch tasks; the list view is built from the typed lists below
	 * instead.
	 */
	ArrayList<HashMap<String, String>> timesList;
	ArrayList<HashMap<String, String>> anagraficaList;
    ArrayList<HashMap<String, String>> classificaList;
	ArrayList<HashMap<String, Integer>> qualityList;

	/**
	 * Typed lists filled by the fetch tasks and read by BackgroundTaskPrintLV; timesList2 holds
	 * the ranked rows.
	 */
	List<Times> timesList2 = new ArrayList<>();
	List<Anagrafica> anagraficaList2 = new ArrayList<>();
	List<Quality> qualityList2 = new ArrayList<>();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gridreview);

		SharedPreferences sharedpreferences = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);

		// getString gives null for a missing key; string concatenation then puts the text null
		// into the times URL as the category.
		sId = sharedpreferences.getString(SID,null);
		sCategoria = sharedpreferences.getString(SCATEGORIA,null);

		// Flags and lists are set before any task starts, because the tasks set the flags and add
		// to the lists.
		ReadyFP = false;
		ReadyAnagrafica = false;
		ReadyQuality = false;
		timesList = new ArrayList<>();
		anagraficaList = new ArrayList<>();
        classificaList = new ArrayList<>();
		qualityList = new ArrayList<>();

        // The fourth task only waits on the other three, so all four must be started together.
        new BackgroundTaskFP().execute();
        new BackgroundTaskAnagrafica().execute();
        new BackgroundTaskQuality().execute();
        new BackgroundTaskPrintLV().execute();
	}

    public void ListProva(@SuppressWarnings("UnusedParameters") View view) {
        // Opens FreePracticeDoActivity; the View parameter gives the method the shape of a click
        // handler.
        Intent objIntent = new Intent( DemoExtActivity.this, FreePracticeDoActivity.class);
        startActivity(objIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.unreg, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.Home:
                Intent objIntent1 = new Intent( DemoExtActivity.this, MainActivity.class);
                startActivity(objIntent1);
                break;
            // Starts a new instance of this same activity, which fetches all data again.
            case R.id.Demo:
                Intent objIntent2 = new Intent( DemoExtActivity.this, DemoExtActivity.class);
                startActivity(objIntent2);
                break;
            case R.id.Account:
                Intent objIntent3 = new Intent( DemoExtActivity.this, AccountActivity.class);
                startActivity(objIntent3);
                break;
        }
        // Returns false for every item, whether or not a case matched.
        return false;
    }

	/**
     * Async task class to get json by making HTTP call FP
     */
	private class BackgroundTaskFP extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(DemoExtActivity.this);
			pDialog.setMessage("Please wait...");
			// Not cancelable, and dismissed only in this task's onPostExecute, so it covers the
			// times fetch alone.
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@SuppressWarnings({"ConstantConditions", "UseSparseArrays"})
		@Override
		protected Void doInBackground(Void... arg0) {

			HttpHandler sh = new HttpHandler();
            String[] sTMPIdUser;
            String[] sTMPDriver;
            String[] sTMPCategory;
            String[] sTMPTime;
            boolean[] bDuplicated;
            int i;
            // Scratch arrays of 41 slots; the dedupe loop fills at most the first 40, one distinct
            // user per slot.
            sTMPIdUser = new String[41];
            sTMPDriver = new String[41];
            sTMPCategory = new String[41];
            sTMPTime = new String[41];
			// Only this fetch is filtered by category; the anagrafica and quality fetches take all
			// rows.
			String url = GlobalData.Companion.getSProjectUrl() + "classificaqualifichereviewsin.php?Categoria=" + DemoExtActivity.this.sCategoria;
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(url);

			Log.e(TAG, "Response from url: " + jsonStr);

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// Getting Times node
					JSONArray Times = jsonObj.getJSONArray("Times");
					// Every array is sized to the JSON row count, so an empty Times array gives
					// zero-length arrays and iCountUser stays 0.
					sPosition = new String[Times.length()];
					sIdUser = new String[Times.length()];
					sDriver = new String[Times.length()];
					sCategory = new String[Times.length()];
					sTime = new String[Times.length()];
					bDuplicated = new boolean[Times.length()];
					// looping through All Times
					for (i = 0; i < Times.length(); i++) {
						JSONObject c = Times.getJSONObject(i);
						// Position is index plus one; after sorting, the i-th ranked row is given
						// sPosition[i], so it reads as the rank.
						sPosition[i] = String.valueOf(i + 1);
						sIdUser[i] = c.getString("id_user");
						sDriver[i] = c.getString("Pilota");
						sCategory[i] = c.getString("Categoria");
						sTime[i] = c.getString("Tempo");
					}
                    iCountUser = 0;
                    for (i = 0; i < sIdUser.length; i++) {
                        bDuplicated[i] = false;
                    }
                    /* Loop to fill the sTMPIdUser and shortening the sIdUser. */
                    for (i = 0; i < 40; i++) {
                        // Each empty slot takes the first row whose id is neither flagged nor
                        // already in a slot, and flags rows whose id is already held. Example: ids
                        // 7, 3, 7, 5 fill slots with 7, 3, 5 and give iCountUser 3, while slot 3
                        // onward stays null. With more than 40 distinct ids, ids after the
                        // fortieth are dropped.
                        if (Objects.equals(sTMPIdUser[i], null)) {
                            for (int p = 0; p < sIdUser.length; p++) {
                                if ( bDuplicated[p] == false ) {
                                    /* In case of 1° sIdUser try to control it with his previous */
                                    if (Objects.equals(sTMPIdUser[i], sIdUser[p])) {
                                        bDuplicated[p] = true;
                                    } else {
                                        /* Check on all 40 sTMpIdUser if ids is equals it means that Id is dislayed, so not to write it twice  */
                                        for (int l = 0; l < sTMPIdUser.length-1; l++) {
                                            if (Objects.equals(sTMPIdUser[l], sIdUser[p])) {
                                                /* It means that sIdUser[p] is already in the List */
                                                bDuplicated[p] = true;
                                            }
                                        }
                                    }
                                }
                                // A row is taken only while the slot is still empty, so later rows
                                // in the same pass are only checked and flagged.
                                if ( Objects.equals(sTMPIdUser[i], null) &&  bDuplicated[p] == false ) {
                                    sTMPIdUser[i] = sIdUser[p];
                                    bDuplicated[p] = true;
                                    iCountUser++;
                                }
                            }
                        }
                    }
                    /* Loop to fill the sTMPTime and shortening the sTime */
                    for ( i = 0 ; i < iCountUser ; i++) {
                        /* Try to match the sIdUser with the sTMPIdUser */
                        for (int p = 0; p < sIdUser.length; p++) {
                            // For each kept user, keeps the row with the lowest time, together
                            // with that row's driver and category. Example: rows for user 7 at
                            // 92.5 and then 91.8 leave 91.8.
                            if (Objects.equals(sTMPIdUser[i], sIdUser[p])) {
                                if (Objects.equals(sTMPTime[i], null)) {
                                    /* This is to fill the first empty time */
                                    sTMPTime[i] = sTime[p];
                                    sTMPDriver[i] = sDriver[p];
                                    sTMPCategory[i] = sCategory[p];
                                } else {
                                    // Times are compared as Float values parsed from the JSON
                                    // text, not as strings.
                                    if ( Float.valueOf(sTime[p]) < Float.valueOf(sTMPTime[i]) ) {
                                        sTMPTime[i] = sTime[p];
                                        sTMPDriver[i] = sDriver[p];
                                        sTMPCategory[i] = sCategory[p];
                                    }
                                }
                            }
                        }
                    }
				// Sorting by funny bubble :)
				for (i = 0; i < iCountUser; i++) {
					// Swaps whenever time i is below time p, over all pairs, which leaves the rows
					// in ascending order, fastest first. Example: 92.0, 91.5 becomes 91.5, 92.0
					// when i is 1 and p is 0. The id check only skips i equal to p, as the kept
					// ids are distinct.
					for (int p = 0; p < iCountUser; p++) {
						if (!Objects.equals(sTMPIdUser[i], sTMPIdUser[p])) {
							if (Float.valueOf(sTMPTime[i]) < Float.valueOf(sTMPTime[p])) {
								// swap i against p
								String tT = sTMPTime[i];
								sTMPTime[i] = sTMPTime[p];
								sTMPTime[p] = tT;
								// Id, driver and category move with the time, so each row stays
								// whole.
								String tID = sTMPIdUser[i];
								sTMPIdUser[i] = sTMPIdUser[p];
								sTMPIdUser[p] = tID;
								String tDriver = sTMPDriver[i];
								sTMPDriver[i] = sTMPDriver[p];
								sTMPDriver[p] = tDriver;
								String tCategory = sTMPCategory[i];
								sTMPCategory[i] = sTMPCategory[p];
								sTMPCategory[p] = tCategory;
							}
						}
					}
				}
					// Builds both the map row and the Times object from the ranked arrays;
					// timesList2 is the one BackgroundTaskPrintLV reads.
					for (i = 0; i < iCountUser; i++) {
						// tmp hash map for single time
						HashMap<String, String> timeMap = new HashMap<>();
						// adding each child node to HashMap key => value
						timeMap.put("sPosition", sPosition[i]);
						timeMap.put("sIdUser", sTMPIdUser[i]);
						timeMap.put("sDriver", sTMPDriver[i]);
						timeMap.put("sCategory", sTMPCategory[i]);
						timeMap.put("sTime", sTMPTime[i]);
						// adding each single time to time list
						timesList.add(timeMap);
						Times Times2 = new Times(sPosition[i], sTMPIdUser[i], sTMPDriver[i], sTMPCategory[i], sTMPTime[i]);
						timesList2.add(Times2);
					}
				} catch (final JSONException e) {
					// A JSONException can only come from the parsing before any row is added, so
					// timesList2 stays empty; onPostExecute still sets ReadyFP, so the waiting
					// task goes on.
					Log.e(TAG, "Json parsing error: " + e.getMessage());
					// Toasts must be shown on the UI thread, hence runOnUiThread from the
					// background thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});

				}
			} else {
				// With no response nothing is added either, and the ready flag is still set in
				// onPostExecute.
				Log.e(TAG, "Couldn't get json from server.");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "Couldn't get json from server. Check LogCat for possible errors!", Toast.LENGTH_LONG).show();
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
			// Dismiss the progress dialog
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			pDialog.dismiss();
			// Set on the UI thread after doInBackground has returned, so the arrays and timesList2
			// are complete when BackgroundTaskPrintLV sees the flag.
			ReadyFP = true;
		}

	}

	/**
	 * Async task class to get json by making HTTP call ANAGRAFICA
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
			String url = GlobalData.Companion.getSProjectUrl() + "anagrafica.php";
			String jsonStr = sh.makeServiceCall(url);

			Log.e(TAG, "Response from url: " + jsonStr);

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					JSONArray Anagrafica = jsonObj.getJSONArray("Anagrafica");
					// This count sizes all four arrays, so an empty array leaves them zero-length.
					anagraficaCount = Anagrafica.length();
					sIdUserAna = new String[anagraficaCount];
					sDriverAna = new String[anagraficaCount];
					sTeamAna = new String[anagraficaCount];
					sNum1Ana = new String[anagraficaCount];

					// looping through all Anagrafica entries
					for (int i = 0; i < Anagrafica.length(); i++) {
						JSONObject c = Anagrafica.getJSONObject(i);
						sIdUserAna[i] = c.getString("id_user");
						sDriverAna[i] = c.getString("Pilota1");
						sTeamAna[i] = c.getString("Team");
						sNum1Ana[i] = c.getString("NumPilota1");
						// tmp hash map for single anagrafica
						HashMap<String, String> anagrafica = new HashMap<>();
						// adding each child node to HashMap key => value
						anagrafica.put("sIdUser", sIdUserAna[i]);
						// The map reuses the times key names: sCategory holds the team and sTime
						// holds the driver number.
						anagrafica.put("sDriver", sDriverAna[i]);
						anagrafica.put("sCategory", sTeamAna[i]);
						anagrafica.put("sTime", sNum1Ana[i]);
						// adding each single anagrafica to anagrafica list
						anagraficaList.add(anagrafica);
						// anagraficaList2 is what BackgroundTaskPrintLV reads; its size bounds the
						// id search there.
						Anagrafica Anagrafica2 = new Anagrafica(sIdUserAna[i], sDriverAna[i], sTeamAna[i], sNum1Ana[i]);
						anagraficaList2.add(Anagrafica2);
					}
				} catch (final JSONException e) {
					Log.e(TAG, "Json parsing error: " + e.getMessage());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});

				}
			} else {
				Log.e(TAG, "Couldn't get json from server.");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "Couldn't get json from server. Check LogCat for possible errors!", Toast.LENGTH_LONG).show();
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
			// Set after doInBackground returns, also when the fetch or the parse failed, so the
			// waiting task is released either way.
			ReadyAnagrafica = true;
		}

	}

	/**
	 * Async task class to get json by making HTTP call QUALITY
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
			String url = GlobalData.Companion.getSProjectUrl() + "quality.php";
			String jsonStr = sh.makeServiceCall(url);

			Log.e(TAG, "Response from url: " + jsonStr);

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// Getting JSON Array node
					JSONArray Quality = jsonObj.getJSONArray("Quality");

					sIdUserQua = new String[Quality.length()];
					sAuto = new String[Quality.length()];
				    imgAuto = new ImageView[Quality.length()];
					// Java int arrays start at 0, so a car name that matches no case maps to the
					// first image in imgCars.
					iAuto = new int[Quality.length()];
                    // looping through All Quality
					for (int i = 0; i < Quality.length(); i++) {
						JSONObject c = Quality.getJSONObject(i);
						sIdUserQua[i] = c.getString("id_user");
						sAuto[i] = c.getString("Auto");
						// tmp hash map for single quality
						HashMap<String, String> Qualifica = new HashMap<>();
						// adding each child node to HashMap key => value
						Qualifica.put("sIdUser", sIdUserQua[i]);
						Qualifica.put("sAuto", sAuto[i]);
                        // Names must match exactly, case included; each index equals that car's
                        // position in imgCars.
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

						// Only the id and the image index are kept in qualityList2, which
						// BackgroundTaskPrintLV searches by id.
						Quality Quality2 = new Quality(sIdUserQua[i], iAuto[i]);
						qualityList2.add(Quality2);
					}
				} catch (final JSONException e) {
					Log.e(TAG, "Json parsing error: " + e.getMessage());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});

				}
			} else {
				Log.e(TAG, "Couldn't get json from server.");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "Couldn't get json from server. Check LogCat for possible errors!", Toast.LENGTH_LONG).show();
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
			// As in the other fetch tasks, this runs after doInBackground whether the fetch
			// succeeded or not.
			ReadyQuality = true;
		}

	}

	/**
	 * Async task class that waits for the other tasks and fills the list view
	 */
	private class BackgroundTaskPrintLV extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Spins on the background thread until all three fetch tasks have run their
			// onPostExecute, which is why the flags are volatile.
			while(ReadyFP == false || ReadyAnagrafica == false || ReadyQuality == false) {
				// Dummy while, waiting Fast!
			}
            // Writes the ranked rows from timesList2 back into the first iCountUser slots of the
            // times arrays, which the lookup below reads. When iCountUser is 0 nothing here or
            // below runs, and rowItems keeps its initial empty list.
            for (int i = 0; i < iCountUser; i++) {
                sPosition[i] = timesList2.get(i).sPosition;
                sIdUser[i] = timesList2.get(i).sIdUser;
                sDriver[i] = timesList2.get(i).sDriver;
                sCategory[i] = timesList2.get(i).sCategory;
                sTime[i] = timesList2.get(i).sTime;
            }
            // Copies only the entries that the anagrafica and quality lists hold.
            for (int i = 0; i < iCountUser; i++) {
                if (i < anagraficaList2.size() && i < qualityList2.size()) {
                sIdUserAna[i] = anagraficaList2.get(i).sIdUserAna;
                sDriverAna[i] = anagraficaList2.get(i).sDriverAna;
                sTeamAna[i] = anagraficaList2.get(i).sTeamAna;
                sNum1Ana[i] = anagraficaList2.get(i).sNum1Ana;
                sIdUserQua[i] = qualityList2.get(i).sIdUserQua;
                iAuto[i] = qualityList2.get(i).iAuto;
                }

                // Replaced so that the adapter gets only rows built in the loop below.
                rowItems = new ArrayList<>();

                for (i = 0; i < iCountUser; i++) {
                    // Finds the user's anagrafica and quality entries by id. The shown name is
                    // Pilota1 from anagrafica, not the driver from the time row; a user with no
                    // entry keeps the time row's driver and the first image.
                    int iAna = -1, iQua = -1;
                    // Each search runs over the whole list without stopping, so when an id appears
                    // twice the later entry wins. Example: anagrafica ids 4, 9, 4 and user 4 give
                    // iAna 2.
                    for (int j = 0; j < anagraficaList2.size(); j++)
                        if (Objects.equals(sIdUser[i], sIdUserAna[j])) iAna = j;
                    for (int j = 0; j < qualityList2.size(); j++)
                        if (Objects.equals(sIdUser[i], sIdUserQua[j])) iQua = j;
                    // iAuto values are 0 to 25, so iAuto[iQua] is always a valid index into
                    // imgCars.
                    RowItem item = new RowItem(imgCars[iQua < 0 ? 0 : iAuto[iQua]], iAna < 0 ? sDriver[i] : sDriverAna[iAna], sTime[i]);
                    rowItems.add(item);
                }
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
			// Runs on the UI thread after doInBackground, which returns only once all three flags
			// are true, so this loop exits at once.
			while(ReadyFP == false || ReadyAnagrafica == false || ReadyQuality == false) {
				// Dummy while. Do not start till !!
			}
			// Setting active here means a stop during loading no longer blocks the jump; only a
			// stop within the next ten seconds does.
			active = true;
            // The adapter is bound only now, when every row has been built.
            listView = findViewById(R.id.list);
            CustomListViewAdapter adapter = new CustomListViewAdapter(DemoExtActivity.this,
                    R.layout.list_item, rowItems);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The toast shows the one-based position and the RowItem's string form.
                    Toast toast = Toast.makeText(getApplicationContext(), "Item "
                            + (position + 1) + ": " + rowItems.get(position), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }
            });
            // After 10000 ms, opens FirstCurveReViewActivity unless onStop has cleared active in
            // the meantime; the Handler posts to the UI thread, where onPostExecute runs.
            new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if ( active ) {
						Intent i= new Intent( DemoExtActivity.this, FirstCurveReViewActivity.class);
					    startActivity(i);
					}
				}
			}, 10000);
		}

	}
}
