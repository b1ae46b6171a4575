/*
 * Shows one lap of a race replay as a list of standings. onCreate reads the user id and category
 * from shared preferences and the lap and race from the launching intent. It then fetches the
 * session name from the server, and after that fetches the lap's standings as JSON into a
 * RecyclerView. Every lap change (spinner, Prev/Next buttons or the 10-second timer) starts a
 * fresh instance of this activity with new "Lap" and "Race" extras instead of reloading in place.
 * One progress dialog, kept in the companion object, is shown before the standings request and
 * removed when it answers.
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
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

/**
 * Listens to its own lap spinner, so spinner choices arrive through onItemSelected.
 */
class RaceReViewActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener {
    /**
     * Current lap, 1-based, taken from the "Lap" extra; it stays 0 when the intent has no extras.
     */
    var iLap: Int = 0
    /**
     * Last lap number, set to 58 by PopulateLaps; updateActivity and the Next-button check compare
     * iLap against it.
     */
    var iMaxLap: Int = 0
    var iRace: Int = 0
    /**
     * User id from preferences; it goes into the request URL and is compared with each row's
     * id_user to mark the user's own car.
     */
    var sId: String? = null
    /**
     * Session name written by getSession on a background thread; the Race menu item reads whatever
     * value is there at the time.
     */
    var sSession: String = ""
    var sCategoria: String? = null
    /**
     * Spinner labels; PopulateLaps must fill this before onCreate builds the spinner adapter, or
     * the lateinit access throws.
     */
    lateinit var Laps: Array<String>

    /**
     * Set true in onStart and false in onStop, Prev and NextShared.
     */
    var active: Boolean = false
    /**
     * A new Timer is made in each onResume and cancelled in onPause, because a cancelled Timer
     * cannot be scheduled again.
     */
    private var autoUpdate: Timer? = null

    /**
     * The spinner reports its first selection, the one made by setSelection in onCreate, through
     * onItemSelected; this flag swallows that first call so the activity does not relaunch itself
     * at once.
     */
    var bFirst: Boolean? = false
    var bFirstReload: Boolean = false

    // Preference file and keys
    private val MY_PREFERENCES = "MyPref"
    private val SID = "sId"
    private val SCATEGORIA = "sCategoria"
    private val SSTOP = "sStop"
    var bReadyJS: String = "False"

    /**
     * The spinner position is 0-based and laps are 1-based, so position 4 opens Lap 5 of the same
     * race.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (bFirst == false)
            bFirst = true
        else {
            val intent = Intent(this@RaceReViewActivity, RaceReViewActivity::class.java)
            intent.putExtra("Lap", position + 1)
            intent.putExtra("Race", iRace)
            startActivity(intent)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("Not yet implemented")
    }

    override fun onStart() {
        super.onStart()
        active = true
    }

    override fun onStop() {
        super.onStop()
        active = false
    }

    override fun onResume() {  // After a pause OR at startup
        super.onResume()
        // Auto Update          -------------------------------------------------------------
        //Start timer and listener for Auto refresh
        autoUpdate = Timer()
        // The first run fires at once and only sets bFirstReload; each later run, every 10
        // seconds, calls updateActivity, which opens the next lap until the last. bFirstReload is
        // never reset, so once this instance has armed it, a later resume advances at once.
        autoUpdate!!.schedule(object : TimerTask() {
            override fun run() {
                if (bFirstReload) {
                    // run executes on the Timer's own thread, so the lap change is posted to the
                    // main thread.
                    runOnUiThread {
                        updateActivity()
                    }
                } else {
                    bFirstReload = true
                }
            }
        }, 0, 10000) // every 10 seconds; the first run only arms the reload
        //------------------Auto Update                          -------------------------------------------------------------
    }

    /**
     * Stops auto-advancing on the last lap: with iLap 58 and iMaxLap 58 nothing happens.
     */
    private fun updateActivity() {
        if (iLap < iMaxLap) NextShared()
    } // Auto Update

    // Auto Update  -------------------------------------------------------------
    override fun onPause() {
        // Cancelling here stops a paused or covered instance from continuing to open new laps in
        // the background.
        autoUpdate!!.cancel()
        super.onPause()
    }
    //------------------Auto Update  -------------------------------------------------------------

    companion object {
        /**
         * One dialog shared by every instance in the process; show creates it only while this is
         * null, and remove clears it.
         */
        private var mProgressDialog: ProgressDialog? = null
        fun removeSimpleProgressDialog() {
            try {
                // The reference is cleared only when the dialog was showing; otherwise it is kept,
                // and the next show call reuses it.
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
         * When a dialog already exists, its first title, message and context are kept and this
         * call only re-shows it if it is hidden.
         */
        fun showSimpleProgressDialog(
            context: Context,
            title: String, msg: String,
            isCancelable: Boolean
        ) {
            try {
                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDialog.show(context, title, msg)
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

    val data = ArrayList<ItemsViewModel>()
    var recyclerview: RecyclerView? = null

    private var URLstring: String = ""

    /**
     * Car images indexed by the when block in fetchingJSON; the 26 entries must stay in the same
     * order as the indices used there.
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

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_racereview)

        // getString returns null for missing keys, and string concatenation then puts the text
        // "null" into the request URL.
        val sharedPreferences = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        sId = sharedPreferences.getString(SID,null)
        sCategoria = sharedPreferences.getString(SCATEGORIA,null)
        bReadyJS = "False"

        recyclerview = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerview?.layoutManager = LinearLayoutManager(this)
        val extras = intent.extras
        if (extras != null) {
            iLap = extras.getInt("Lap")
            iRace = extras.getInt("Race")
        }
        // Must run before the adapter below, since it initialises Laps and iMaxLap.
        PopulateLaps()
        // Spinner element
        val spinner = findViewById<Spinner>(R.id.spinner)
        spinner.onItemSelectedListener = this
        val aa = ArrayAdapter(this, android.R.layout.simple_spinner_item, Laps)
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = aa
        // Selects the shown lap, e.g. lap 5 selects index 4; this triggers the one onItemSelected
        // call that bFirst ignores.
        spinner.setSelection(iLap - 1)
        // On the last lap there is no next lap, so the Next button is hidden.
        if (iLap == iMaxLap) {
            val btn: Button = (findViewById<Button>(R.id.btnNext))
            btn.setVisibility(View.INVISIBLE)
        }
        // getSession blocks on the network, so it runs off the main thread. fetchingJSON then runs
        // on Main because it shows a dialog and touches views. If getSession throws, the handler
        // receives it and the inner launch is never reached, so no standings load.
        GlobalScope.launch(GlobalData.exceptionHandler) {
            getSession()
            GlobalScope.launch(Dispatchers.Main) {
                fetchingJSON()
            }
        }
    }

    private fun getSession() {
        val url = GlobalData.sProjectUrl + "session2.php"
        // readText is a blocking read of the whole response body as UTF-8.
        sSession = URL(url).readText(Charsets.UTF_8)
    }

    /**
     * The lap count is fixed: index 0 becomes "Lap 1" and index 57 becomes "Lap 58".
     */
    private fun PopulateLaps() {
        Laps = Array<String>(58) {_ -> ""}
        iMaxLap = 58
        for (i in (0..iMaxLap-1)) {
            Laps[i] = "Lap " + (i + 1)
        }
    }

    /**
     * Must run on the main thread. With lap 3 and race 2 the query is
     * "?Lap=3&Categoria=<category>&Race=2&id_user=<id>". The answer arrives later on the main
     * thread through the listeners below.
     */
    internal fun fetchingJSON() {
        showSimpleProgressDialog(this, "Loading...","Loading data...",false)
        URLstring = GlobalData.sProjectUrl + "garareview.php?Lap=" + iLap.toString() + "&Categoria=" + sCategoria + "&Race=" + iRace + "&id_user=" + sId
        // Builds a new Volley queue for this single request.
        val requestQueue = Volley.newRequestQueue(this)
        val request: StringRequest = StringRequest(Request.Method.GET, URLstring,
            Response.Listener<String> { response ->
                Log.d("strrrrr", ">>" + response)
                try {
                    // The dialog is removed before parsing, so it also goes away when the JSON
                    // turns out to be malformed.
                    removeSimpleProgressDialog()
                    val obj = JSONObject(response)
                    // A status of "false" adds no rows and sets no adapter, so the list stays
                    // empty.
                    if (obj.optString("status").equals("false")) {
                    } else {
                        var posData: String
                        val dataArray = obj.getJSONArray("Gara")
                        // Position comes from array order, not from a field: the i-th entry is
                        // shown as position i+1, so the server's ordering decides the standings.
                        for (i in 0 until dataArray.length()) {
                            val dataobj = dataArray.getJSONObject(i)
                            posData = (i + 1).toString()
                            val idUser = dataobj.getString("id_user")
                            val NumPilota = dataobj.getString("NumPilotaWrite")
                            val Auto = dataobj.getString("Auto")
                            val Driver = dataobj.getString("Driver")
                            val LapTime = dataobj.getString("LapTime")
                            val Distacco = dataobj.getString("Distacco")
                            val DistaccoOri = dataobj.getString("DistaccoOri")
                            val DeltaPos = dataobj.getString("DeltaPosWrite")
                            val Box = dataobj.getString("Box")
                            var DRS = dataobj.getString("DRSWrite")
                            val Tyres = dataobj.getString("Tyres")
                            // A car in the pit box shows "BOX" in the DRS column instead of the
                            // DRS value.
                            if (Box == "Box") {
                                DRS = "BOX"
                            }

                            // Marks the row whose id_user equals the stored user id, e.g. sId "12"
                            // and id_user "12" give "Yes".
                            var Mine = "No"
                            if (idUser == sId) {
                                Mine = "Yes"
                            }
                            // Index into imgCars; unknown cars fall back to the first image
                            var iAuto = 0
                            // The names must match the server text exactly, including case, or the
                            // first image is used.
                            when (Auto) {
                                "RedBullRB8" -> iAuto = 0
                                "FerrariF2012" -> iAuto = 1
                                "McLarenMP4-27" -> iAuto = 2
                                "LotusE20" -> iAuto = 3
                                "MercedesF1W03" -> iAuto = 4
                                "SauberC31" -> iAuto = 5
                                "ForceIndiaWJM05" -> iAuto = 6
                                "WilliamsFW34" -> iAuto = 7
                                "ToroRossoSTR7" -> iAuto = 8
                                "CaterhamCT01" -> iAuto = 9
                                "MarussiaMR01" -> iAuto = 10
                                "HRTF112" -> iAuto = 11
                                "McLarenMp4-51989" -> iAuto = 12
                                "McLarenMp4-131998" -> iAuto = 13
                                "WilliamsFW14B1992" -> iAuto = 14
                                "BrawnBGP0012009" -> iAuto = 15
                                "WilliamsFW191997" -> iAuto = 16
                                "BenettonB1951995" -> iAuto = 17
                                "Lotus97T1985" -> iAuto = 18
                                "BrabhamBT541985" -> iAuto = 19
                                "RenaultR262006" -> iAuto = 20
                                "RenaultRS101979" -> iAuto = 21
                                "Lotus101T1989" -> iAuto = 22
                                "AlfaRomeo1791980" -> iAuto = 23
                                "BMWSauberF1.072007" -> iAuto = 24
                                "ToyotaTF1092009" -> iAuto = 25
                            }
                            // Rows build up in the data field; each lap is a new instance with an
                            // empty list, so one fetch fills it once.
                            data.add(
                                ItemsViewModel(
                                    posData, DeltaPos, DRS, NumPilota, imgCars[iAuto],
                                    Driver, LapTime, Distacco, DistaccoOri, Tyres, Mine
                                )
                            )
                        }
                        // The adapter is attached once, after all rows have been parsed.
                        setupRecycler()
                    }
                } catch (e: JSONException) {e.printStackTrace()}
            },
            Response.ErrorListener
            {
                // Get Error
                removeSimpleProgressDialog()
                // Any Volley failure, whether no connection or an HTTP error, ends here with the
                // same toast.
                Toast.makeText(applicationContext, "Network Connection Failed", Toast.LENGTH_SHORT).show()
            }
        )
        requestQueue.add(request) // send type of request
    }

    /**
     * Wraps the collected rows in a new adapter and replaces whatever adapter the list had.
     */
    private fun setupRecycler() {
        val garaAdapter = CustomAdapterGara(data)
        recyclerview?.adapter = garaAdapter
    }

    /**
     * Button handler. Stores sStop as "TRUE", then opens the previous lap. From lap 1 the count
     * reaches 0, so it opens FirstCurveReViewActivity for the same race instead.
     */
    fun Prev(view: View?) {
        val sharedPreferences = this.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString(SSTOP, "TRUE")
        editor.apply()
        sharedPreferences.edit().apply()

        active = false
        iLap--
        if(iLap==0) {
            val intent = Intent(this, FirstCurveReViewActivity::class.java)
            intent.putExtra("Race", iRace)
            startActivity(intent)
        }else {
            val intent = Intent(this, RaceReViewActivity::class.java)
            intent.putExtra("Lap", iLap)
            intent.putExtra("Race", iRace)
            startActivity(intent)
        }
    }

    /**
     * Button handler for the Next button; there is no upper bound check here, and the button is
     * hidden on the last lap instead.
     */
    fun Next(view: View?) {
        NextShared()
    }

    /**
     * Shared by the Next button and the timer. It stores sStop as "TRUE", then starts a new
     * instance for the following lap, e.g. from lap 7 it opens Lap 8. This instance is not
     * finished, so each step adds a screen to the back stack.
     */
    fun NextShared() {
        val sharedPreferences = this.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString(SSTOP, "TRUE")
        editor.apply()
        sharedPreferences.edit().apply()

        active = false
        iLap++
        val intent = Intent(this, RaceReViewActivity::class.java)
        intent.putExtra("Lap", iLap)
        intent.putExtra("Race", iRace)
        startActivity(intent)
    }

    /**
     * Starts an instance with no extras, so the new screen keeps the defaults of lap 0 and race 0.
     */
    fun Refresh() {
        val intent = Intent(this, RaceReViewActivity::class.java)
        startActivity(intent)
    }

    // Menu
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.nextrace, menu)
        return true
    }

    /**
     * Every branch returns false; each handled item just starts another screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId
        when (id) {
            R.id.FreePractice -> {
                val intent = Intent(this, FreePracticeActivity::class.java)
                startActivity(intent)
                return false
            }
            R.id.Qualify -> {
                val intent = Intent(this, QualifyActivity::class.java)
                startActivity(intent)
                return false
            }
            R.id.Grid -> {
                val intent2 = Intent(this, GridActivity::class.java)
                startActivity(intent2)
                return false
            }
            R.id.Strategy -> {
                // Fetches the session again before choosing a screen, so the choice uses the
                // server's current state rather than the value fetched in onCreate.
                GlobalScope.launch(GlobalData.exceptionHandler) {
                    getSession()
                    GlobalScope.launch(Dispatchers.Main) {
                        if (sSession == "Gara") {
                            val intent2 = Intent (this@RaceReViewActivity, StrategyLiveActivity::class.java)
                            startActivity(intent2);
                        } else {
                            val intent2 = Intent (this@RaceReViewActivity, StrategyActivity::class.java)
                            startActivity(intent2);
                        }
                    }
                }
                return false
            }
            // Uses the session fetched in onCreate. While that is still "" or holds another name,
            // no branch matches and nothing starts.
            R.id.Race -> {
                var intent2 :Intent? = null
                if (sSession == "Libere") {
                    intent2 = Intent(this, GridActivity::class.java)
                } else if (sSession == "Griglia") {
                    intent2 = Intent(this, GridActivity::class.java)
                } else if (sSession == "Start") {
                    intent2 = Intent(this, FirstCurveViewActivity::class.java)
                } else if (sSession == "Gara") {
                    intent2 = Intent(this, RaceViewActivity::class.java)
                } else if (sSession == "Podio") {
                    intent2 = Intent(this, RaceViewActivity::class.java)
                }
                if (intent2 != null) startActivity(intent2)
            }
            R.id.Home -> {
                val intent = Intent(this, HomeLoadedActivity::class.java)
                startActivity(intent)
                return false
            }
            R.id.Races -> {
                val intent = Intent(this, RacesActivity::class.java)
                startActivity(intent)
                return false
            }
        }
        return false
    }
}
