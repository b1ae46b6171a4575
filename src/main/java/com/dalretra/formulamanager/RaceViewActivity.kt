/*
 * Displays one lap's running order fetched from the server and lets the user move to other laps.
 * onCreate reads the stored id and category, then settles the lap number from the intent or from a
 * background read of getlap.php before calling ShowLap. ShowLap fills the lap spinner and calls
 * fetchingJSON, which sends a Volley GET to gara.php for that lap. Each element of the "Gara"
 * array becomes an ItemsViewModel appended to data, and setupRecycler hands that list to
 * CustomAdapterGara. The spinner, Prev and Next never reload the list in place; each passes the
 * new lap in the "Lap" extra.
 */
package com.dalretra.formulamanager

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

/**
 * Shows one lap of the race as a list of rows loaded from the server. The lap number comes from
 * the "Lap" extra, or from getlap.php when there is none, and every lap change starts a new
 * instance of this activity.
 */
class RaceViewActivity : AppCompatActivity(),
    AdapterView.OnItemSelectedListener {
    /**
     * Spinner labels written by PopulateLaps; being lateinit, it must be filled before ShowLap
     * builds the ArrayAdapter from it.
     */
    lateinit var Laps: Array<String>
    /**
     * Starts false in every new instance, so the selection callback that follows ShowLap's
     * setSelection is absorbed once and only later user choices navigate.
     */
    var bFirst: Boolean? = false
    /**
     * Holds the gara.php address that fetchingJSON built for the current lap.
     */
    private var URLstring: String? = null
    /**
     * Set true in onStart and onResume, and set false in onStop and just before Prev and Next
     * leave the screen.
     */
    var active = false
    /**
     * 1-based number of the lap on screen; the matching spinner index is iLap - 1.
     */
    var iLap = 0
    /**
     * Set to 58 by PopulateLaps; when iLap equals it, ShowLap hides the Next button.
     */
    var iMaxLap = 0
    var recyclerview: RecyclerView? = null
    var sCategoria: String? = null
    var sId: String? = null
    /**
     * Name of the private SharedPreferences file; the next three values are keys inside it.
     */
    private val MY_PREFERENCES = "MyPref"
    private val SID = "sId"
    private val SCATEGORIA = "sCategoria"
    /**
     * Key that Prev and Next set to "TRUE" before leaving this screen.
     */
    private val SSTOP = "sStop"
    /**
     * Reset to "False" on every onCreate.
     */
    var bReadyJS = "False"
    /**
     * Rows for the lap, appended in the order the server lists them; each instance starts with an
     * empty list.
     */
    val data = ArrayList<ItemsViewModel>()
    /**
     * Drawable ids in the order of the indices chosen by the when in fetchingJSON, so inserting or
     * reordering an entry here shifts which picture every car name gets; index 0 also serves names
     * that match no branch.
     */
    val imgCars = arrayOf(
        R.drawable.redbullrb8,
        R.drawable.ferrarif2012,
        R.drawable.mclarenmp427,
        R.drawable.lotuse20,
        R.drawable.mercedesf1w03,
        R.drawable.sauberc31,
        R.drawable.forceindiawjm05,
        R.drawable.williamsfw34,
        R.drawable.tororossostr7,
        R.drawable.caterhamct01,
        R.drawable.marussiamr01,
        R.drawable.hrtf112,
        R.drawable.mclarenmp451989,
        R.drawable.mclarenmp4131998,
        R.drawable.williamsfw14b1992,
        R.drawable.brawnbgp0012009,
        R.drawable.williamsfw191997,
        R.drawable.benettonb1951995,
        R.drawable.lotus97t1985,
        R.drawable.brabhambt541985,
        R.drawable.renaultr262006,
        R.drawable.renaultrs101979,
        R.drawable.lotus101t1989,
        R.drawable.alfaromeo1791980,
        R.drawable.bmwsauberf1072007,
        R.drawable.toyotatf1092009
    )

    /**
     * position is 0-based, so picking "Lap 3" (position 2) opens a new instance with Lap = 3.
     */
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // The first call comes from the initial setSelection and is ignored
        if (bFirst == false) {
            bFirst = true
        } else {
            // Builds a new instance rather than reloading this one, so data and bFirst start fresh
            // for the chosen lap.
            val myIntent = Intent(this, RaceViewActivity::class.java)
            myIntent.putExtra("Lap", position + 1)
            startActivity(myIntent)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("Not yet implemented")
    }

    override fun onStart() {
        super.onStart()
        active = true
    }

    override fun onResume() {
        super.onResume()
        active = true
    }

    override fun onStop() {
        super.onStop()
        active = false
    }

    /**
     * The lap number must be known before ShowLap runs, because both the spinner selection and the
     * request URL are built from iLap.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_racereview)
        val prefs =
            this.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        // Either value is null when nothing has been stored under that key.
        sId = prefs.getString(SID, null)
        sCategoria = prefs.getString(SCATEGORIA, null)
        bReadyJS = "False"
        recyclerview = findViewById(R.id.recyclerview)
        // When the layout has no view with this id, the list is simply never shown; setupRecycler
        // makes the same check.
        if (recyclerview != null) {
            recyclerview!!.layoutManager = LinearLayoutManager(this)
        }
        val extras = intent.extras
        // An intent that carries "Lap" is shown directly, without asking the server which lap the
        // race has reached.
        if (extras != null && extras.containsKey("Lap")) {
            iLap = extras.getInt("Lap")
            ShowLap()
        } else GlobalScope.launch(GlobalData.exceptionHandler) {
            // Opened with no "Lap" extra: the lap the race has reached, read as StrategyLiveActivity
            // reads it
            iLap = URL(GlobalData.sProjectUrl + "getlap.php").readText(Charsets.UTF_8).toInt()
            // The blocking read runs on a background dispatcher, and ShowLap touches views, so it
            // is posted back to the main thread. If the body is not an integer, toInt throws, the
            // coroutine fails into GlobalData.exceptionHandler and ShowLap never runs.
            GlobalScope.launch(Dispatchers.Main) { ShowLap() }
        }
    }

    /**
     * Order matters: the labels must exist before the adapter is built, and the selection must be
     * set after the adapter is attached.
     */
    private fun ShowLap() {
        PopulateLaps()
        val spinner = findViewById<Spinner>(R.id.spinner)
        spinner.onItemSelectedListener = this
        val aa = ArrayAdapter(this, android.R.layout.simple_spinner_item, Laps)
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = aa
        // Lap 5 selects index 4. The selection callback that follows is the one bFirst skips, so
        // it does not start another activity.
        spinner.setSelection(iLap - 1)
        // The button stays visible on every other lap, so Next can be pressed from any lap below
        // the last one.
        if (iLap == iMaxLap) findViewById<Button>(R.id.btnNext).visibility = View.INVISIBLE
        // The request starts only once the spinner is ready, so the list fills in after the lap
        // controls are in place.
        fetchingJSON()
    }

    private fun PopulateLaps() {
        // Produces "Lap 1" at index 0 through "Lap 58" at index 57.
        Laps = Array(58) { "" }
        iMaxLap = 58
        for (i in 0 until iMaxLap) Laps[i] = "Lap " + (i + 1)
    }

    /**
     * Opens the shared progress dialog, then queues the request. Volley calls both listeners on
     * the main thread, so they may update views directly.
     */
    private fun fetchingJSON() {
        showSimpleProgressDialog(this, "Loading...", "Loading data...", false)
        // For lap 12 this builds GlobalData.sProjectUrl followed by "gara.php?Lap=12".
        URLstring = GlobalData.sProjectUrl + "gara.php?Lap=" + iLap.toString()
        val mStringRequest =
            StringRequest(Request.Method.GET, URLstring, Response.Listener { string ->
                Log.d("strrrrr", ">>$string")
                try {
                    // The dialog is closed before parsing, so it goes away even when the body
                    // turns out not to be valid JSON.
                    removeSimpleProgressDialog()
                    val response =
                        JSONObject(string)      //  Here We Have Response From Server in JsonObject
                    // optString returns an empty string when "status" is absent, so a body without
                    // that field is still parsed; only the exact text "false" skips the rows.
                    if (response.optString("status") != "false")
                    {
                        // getJSONArray throws JSONException when "Gara" is missing, and the catch
                        // below receives it.
                        val gendersDetailsArray = response.getJSONArray("Gara")       // Extracting The Whole Data From "Gara" Array
                        for (i in 0 until gendersDetailsArray.length())      // Looping Through Array To Get Details From It
                        {
                            val gendersdailsObj = gendersDetailsArray.getJSONObject(i)
                            // 1-based row position; the first row gets "1".
                            val sPosition = (i + 1).toString()
                            val sNumPilota =
                                gendersdailsObj.getString("NumPilotaWrite")
                            val sAuto = gendersdailsObj.getString("Auto")
                            val sDriver = gendersdailsObj.getString("Driver")
                            val sLapTime = gendersdailsObj.getString("LapTime")
                            val sDistacco = gendersdailsObj.getString("Distacco")
                            val sDeltaPos =
                                gendersdailsObj.getString("DeltaPosWrite")
                            val sBox = gendersdailsObj.getString("Box")
                            var sDrsWrite = gendersdailsObj.getString("DRSWrite")
                            val sGomme = gendersdailsObj.getString("Tyres")
                            // A car whose Box field equals "Box" shows "BOX" in the DRS column
                            // instead of the DRSWrite text.
                            if (sBox == "Box") sDrsWrite = "BOX"
                            // Index of the car picture in imgCars
                            val iMyAuto: Int
                            // Turns the car name into an index into imgCars, so "SauberC31" gives
                            // 5 and imgCars[5] is the matching drawable.
                            iMyAuto = when (sAuto) {
                                "RedBullRB8" -> {
                                    0
                                }
                                "FerrariF2012" -> {
                                    1
                                }
                                "McLarenMP4-27" -> {
                                    2
                                }
                                "LotusE20" -> {
                                    3
                                }
                                "MercedesF1W03" -> {
                                    4
                                }
                                "SauberC31" -> {
                                    5
                                }
                                "ForceIndiaWJM05" -> {
                                    6
                                }
                                "WilliamsFW34" -> {
                                    7
                                }
                                "ToroRossoSTR7" -> {
                                    8
                                }
                                "CaterhamCT01" -> {
                                    9
                                }
                                "MarussiaMR01" -> {
                                    10
                                }
                                "HRTF112" -> {
                                    11
                                }
                                "McLarenMp4-51989" -> {
                                    12
                                }
                                "McLarenMp4-131998" -> {
                                    13
                                }
                                "WilliamsFW14B1992" -> {
                                    14
                                }
                                "BrawnBGP0012009" -> {
                                    15
                                }
                                "WilliamsFW191997" -> {
                                    16
                                }
                                "BenettonB1951995" -> {
                                    17
                                }
                                "Lotus97T1985" -> {
                                    18
                                }
                                "BrabhamBT541985" -> {
                                    19
                                }
                                "RenaultR262006" -> {
                                    20
                                }
                                "RenaultRS101979" -> {
                                    21
                                }
                                "Lotus101T1989" -> {
                                    22
                                }
                                "AlfaRomeo1791980" -> {
                                    23
                                }
                                "BMWSauberF1.072007" -> {
                                    24
                                }
                                "ToyotaTF1092009" -> {
                                    25
                                }
                                else -> {
                                    0
                                }
                            }
                            // The arguments are matched by position, so their order must follow
                            // ItemsViewModel's constructor; the last value is always "No".
                            val dataModell = ItemsViewModel(
                                sPosition,
                                sDeltaPos,
                                sDrsWrite,
                                sNumPilota,
                                imgCars[iMyAuto],
                                sDriver,
                                sLapTime,
                                sDistacco,
                                sDistacco,
                                sGomme,
                                "No"
                            )
                            data.add(
                                dataModell
                            )           // Now Finally We Have The ArrayList Fill With Desired Data
                        }
                        // Runs once after all rows have been added, so the list appears in one
                        // step rather than row by row.
                        setupRecycler()
                    }
                } catch (e: JSONException) {
                    // A parse error is only logged. Rows added before the failure stay in data,
                    // but setupRecycler is not reached, so no adapter is set.
                    e.printStackTrace()
                }
            }, Response.ErrorListener {
                // Network or HTTP failures close the dialog and show a short toast; the list stays
                // empty.
                removeSimpleProgressDialog()
                Toast.makeText(
                    applicationContext,
                    "Network Connection Failed",
                    Toast.LENGTH_SHORT
                ).show()
            })                        // Creating Request From Given Link
        // A new request queue is created on every call.
        val mRequestQueue = Volley.newRequestQueue(this)
        mRequestQueue.add(mStringRequest)
    }

    /**
     * Wraps the current contents of data in a new adapter each time it runs.
     */
    private fun setupRecycler() {
        val adapter =
            CustomAdapterGara(data)
        if (recyclerview != null) {
            recyclerview!!.adapter = adapter
        }
    }

    companion object {
        /**
         * Lives in the companion object, so every instance shares one dialog reference.
         */
        private var mProgressDialog: ProgressDialog? = null
        /**
         * The reference is cleared only when the dialog was showing, so a dialog that was already
         * hidden stays stored and is shown again on the next call.
         */
        fun removeSimpleProgressDialog() {
            try {
                if (mProgressDialog != null) {
                    if (mProgressDialog!!.isShowing) {
                        mProgressDialog!!.dismiss()
                        mProgressDialog = null
                    }
                }
            } catch (ie: IllegalArgumentException) {
                ie.printStackTrace()
            } catch (re: RuntimeException) {
                re.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Creates the dialog only when no reference is stored; otherwise the stored dialog is
         * shown again, and its title and message are not updated.
         */
        fun showSimpleProgressDialog(
            context: Context, title: String,
            msg: String, isCancelable: Boolean
        ) {
            try {
                if (mProgressDialog == null) {
                    mProgressDialog =
                        ProgressDialog.show(context, title, msg)
                    mProgressDialog!!.setCancelable(isCancelable)
                }
                if (!mProgressDialog!!.isShowing) {
                    mProgressDialog!!.show()
                }
            } catch (ie: IllegalArgumentException) {
                ie.printStackTrace()
            } catch (re: RuntimeException) {
                re.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Marks sStop as "TRUE" and steps back one lap. From lap 7 it opens a new instance with Lap =
     * 6, and from lap 1 the count reaches 0 and it opens FirstCurveReViewActivity instead.
     */
    fun Prev(view: View?) {
        val prefs = getSharedPreferences(
            MY_PREFERENCES,
            MODE_PRIVATE
        )
        var editor = prefs.edit()
        editor.putString(SSTOP, "TRUE")
        editor.apply()
        val editor2 = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE).edit()
        editor2.apply()
        active = false
        iLap--
        if (iLap == 0) startActivity(
            Intent(
                this,
                FirstCurveReViewActivity::class.java
            )
        ) else {
            val myIntent = Intent(this, RaceViewActivity::class.java)
            myIntent.putExtra("Lap", iLap)
            startActivity(myIntent)
        }
    }

    /**
     * Marks sStop as "TRUE" and steps forward one lap, so lap 7 opens a new instance with Lap = 8.
     */
    fun Next(view: View?) {
        val prefs = getSharedPreferences(
            MY_PREFERENCES,
            MODE_PRIVATE
        )
        var editor = prefs.edit()
        editor.putString(SSTOP, "TRUE")
        editor.apply()
        val editor2 = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE).edit()
        editor2.apply()
        active = false
        iLap++
        val myIntent = Intent(this, RaceViewActivity::class.java)
        myIntent.putExtra("Lap", iLap)
        startActivity(myIntent)
    }

    /**
     * Inflates the nextrace menu; returning true makes the menu show.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.nextrace, menu)
        return true
    }

    /**
     * Each known item starts its activity. Race is started without a "Lap" extra, so the new
     * instance asks getlap.php for the lap. The method returns false for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.Race -> {
                startActivity(Intent(this, RaceViewActivity::class.java))
            }
            R.id.Qualify -> {
                startActivity(Intent(this, QualifyActivity::class.java))
            }
            R.id.Grid -> {
                startActivity(Intent(this, GridActivity::class.java))
            }
            R.id.Strategy -> {
                startActivity(Intent(this, StrategyActivity::class.java))
            }
            R.id.Races -> {
                startActivity(Intent(this, RacesActivity::class.java))
            }
            R.id.Home -> {
                startActivity(Intent(this, HomeLoadedActivity::class.java))
            }
            R.id.FreePractice -> {
                startActivity(
                    Intent(
                        this,
                        FreePracticeActivity::class.java
                    )
                )
            }
        }
        return false
    }
}
