/*
 * Shows the qualifying standings for the user and category saved in shared preferences, and offers
 * a menu for moving to the other race screens. onCreate reads the saved ids and builds the lap
 * labels. It then fetches the session name with a blocking read on a background coroutine and,
 * once that finishes, starts the Volley request on the main thread. The response's "Times" array
 * becomes ItemsViewModelFPQ rows in data, each with a car drawable picked from imgCars, and the
 * rows are handed to the recycler through a new CustomAdapterFPQ. The companion object holds the
 * one progress dialog shared by every instance, and the Strategy and Race menu items choose their
 * target from sSession.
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
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class QualifyActivity : AppCompatActivity() {
    //initialize global vars
    var active = false
    /**
     * Read from shared preferences in onCreate and null when the key is absent; a null value is
     * joined into the request URL as the text "null". sId also marks which row belongs to the
     * current user.
     */
    var sId: String? = null
    var sCategoria: String? = null
    var recyclerview: RecyclerView? = null
    /**
     * iLap comes from the "Lap" intent extra, which is 0 when the bundle lacks that key, and
     * iMaxLap is 0 until PopulateLaps sets it to 58.
     */
    var bFirst: Boolean? = false
    var iLap:Int = 0
    var iMaxLap:Int = 0
    /**
     * Only getSession assigns this, so it stays empty until the first call has finished.
     */
    var sSession: String = ""
    /**
     * lateinit, so reading it before PopulateLaps runs in onCreate throws.
     */
    lateinit var Laps: Array<String?>
    /**
     * active is true from onStart or onResume until onStop sets it back to false.
     */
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
     * Name of the private preferences file and the keys read from it.
     */
    private val MY_PREFERENCES = "MyPref"
    private val SID = "sId"
    private val SCATEGORIA = "sCategoria"
    private val SSTOP = "sStop"
    var bReadyJS : String = "False"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qualify)

        val sharedPreferences = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)

        sId = sharedPreferences.getString(SID, null)
        sCategoria = sharedPreferences.getString(SCATEGORIA, null)
        bReadyJS = "False"
        recyclerview = findViewById(R.id.recyclerview)
        recyclerview?.layoutManager = LinearLayoutManager(this)
        val intentBundle: Bundle? = intent.extras
        intentBundle?.let {
            iLap = intentBundle.getInt("Lap")
        }
        // Must run before the comparison below; otherwise iMaxLap is still 0 and a launch without
        // a "Lap" extra (iLap 0) would hide the button.
        PopulateLaps()

        if (iLap == iMaxLap) {
            val proceedBtn: Button = findViewById(R.id.btnNext)
            proceedBtn.visibility = View.INVISIBLE
        }

        // getSession does a blocking network read, so it runs off the main thread; fetchingJSON
        // touches views and the dialog, so it is launched on Main only after getSession returns.
        // If getSession throws, the handler receives the exception and fetchingJSON never starts.
        GlobalScope.launch(GlobalData.exceptionHandler) {
            getSession()

            GlobalScope.launch(Dispatchers.Main) {
                fetchingJSON()
            }
        }
    }



    /**
     * URL.readText blocks until the whole body is read and throws on network failure, so callers
     * invoke it only inside a background coroutine.
     */
    private fun getSession() {
        val sURL = GlobalData.sProjectUrl + "session2.php"

        val url = URL(sURL)
        sSession = url.readText()
    }

    /**
     * Fills indexes 0 to 57 with "Lap 1" to "Lap 58", so index i holds lap i + 1, and records 58
     * as the last lap.
     */
    private fun PopulateLaps() {

        Laps = arrayOfNulls(58)

        iMaxLap = 58

        for (i in 0 until 58) {
            Laps[i] = "Lap " + (i + 1)
        }


    }

    val data = ArrayList<ItemsViewModelFPQ>()
    /**
     * The order must match the indexes in fetchingJSON's when block; a new car needs an entry here
     * at the same position as its branch there.
     */
    val imgCars: Array<Int> = arrayOf(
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
        R.drawable.toyotatf1092009)

    private var URLstring: String? = null

    fun fetchingJSON() {
        // Positions follow the order in which the server lists the entries: the first becomes "1",
        // the second "2".
        var iCounter: Int = 0

        //progress dialog to startup;
        showSimpleProgressDialog(this, "Loading...","Loading data...",false)

        // The query asks for the qualifying session ("Q") of this user and category.
        URLstring = GlobalData.sProjectUrl + "classificaliberequalifichejs.php" + "?id_user=" + sId + "&Categoria=" + sCategoria + "&Sessione=Q"
        val stringRequest = StringRequest(Request.Method.GET, URLstring,
            Response.Listener { response ->
                Log.d("strrrrr", ">>" + response)

                try {

                    // Dismissed before parsing, so a malformed response still removes the dialog.
                    removeSimpleProgressDialog() // will dismiss dialog

                    val obj = JSONObject(response)
                    // optString returns an empty string for a missing "status", so only an
                    // explicit "false" skips the table, and then no adapter is set.
                    if (obj.optString("status").equals("false")) {
                    } else {
                        // getJSONArray and getString throw JSONException for missing keys; rows
                        // added before the failure stay in data, but setupRecycler is not reached.
                        val dataArray: JSONArray = obj.getJSONArray("Times")
                        for (h in 0 until dataArray.length()) {
                            val dataobj: JSONObject = dataArray.getJSONObject(h)
                            val ColPos = (iCounter + 1).toString()
                            val ColId = dataobj.getString("id_user")
                            val ColNum = dataobj.getString("NumPilotaWrite")
                            val ColCarImage = dataobj.getString("Auto")
                            val ColName = dataobj.getString("Driver")
                            var ColTempo = dataobj.getString("Time")
                            var ColGap = dataobj.getString("Distacco")
                            val ColGom = dataobj.getString("Tyres")
                            var ColAttuale = " "

                            if (ColAttuale == "Box") {
                                ColAttuale = "BOX"
                            }
                            else {
                                ColAttuale = " "
                            }


                            var sMine = ""
                            // "Yes" lets the adapter single out the current user's row.
                            if (ColId == sId) {
                                sMine = "Yes"
                            }
                            else {
                                sMine = "No"
                            }
                            var iImage = 0
                            // An unrecognised car name keeps iImage at 0, so the first drawable is
                            // shown.
                            when(ColCarImage) {
                                "RedBullRB8" -> iImage = 0
                                "FerrariF2012" -> iImage = 1
                                "McLarenMP4-27" -> iImage = 2
                                "LotusE20" -> iImage = 3
                                "MercedesF1W03" -> iImage = 4
                                "SauberC31" -> iImage = 5
                                "ForceIndiaWJM05" -> iImage = 6
                                "WilliamsFW34" -> iImage = 7
                                "ToroRossoSTR7" -> iImage = 8
                                "CaterhamCT01" -> iImage = 9
                                "MarussiaMR01" -> iImage = 10
                                "HRTF112" -> iImage = 11
                                "McLarenMp4-51989" -> iImage = 12
                                "McLarenMp4-131998" -> iImage = 13
                                "WilliamsFW14B1992" -> iImage = 14
                                "BrawnBGP0012009" -> iImage = 15
                                "WilliamsFW191997" -> iImage = 16
                                "BenettonB1951995" -> iImage = 17
                                "Lotus97T1985" -> iImage = 18
                                "BrabhamBT541985" -> iImage = 19
                                "RenaultR262006" -> iImage = 20
                                "RenaultRS101979" -> iImage = 21
                                "Lotus101T1989" -> iImage = 22
                                "AlfaRomeo1791980" -> iImage = 23
                                "BMWSauberF1.072007" -> iImage = 24
                                "ToyotaTF1092009" -> iImage = 25

                            }

                            // This exact time is displayed as dashes with an empty gap; any other
                            // gap gets a leading "+", e.g. "1.234" becomes "+1.234".
                            if (ColTempo == "5.00.000") {
                                ColTempo = "-.- -.- - -"
                                ColGap = " "
                            }
                            else {
                                ColGap = "+" + ColGap
                            }

                                    // collects the rows shown by the adapter
                                    data.add(ItemsViewModelFPQ(ColPos, " ", ColAttuale, ColNum, imgCars[iImage], ColName, ColTempo, ColGap, ColGom, sMine))


                            iCounter++
                        }
                        // Called once after the loop with the full list, not per row.
                        setupRecycler()
                    }
                } catch (e: JSONException) {
                    // Parse errors are only logged; the user sees the screen without rows.
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                removeSimpleProgressDialog()
                // Any Volley failure, such as no connection or an error status, dismisses the
                // dialog and shows this message.
                Toast.makeText(
                    applicationContext,
                    "Network Connection Failed",
                    Toast.LENGTH_SHORT
                ).show()
            })
        // Each call creates its own request queue.
        val requestQueue: RequestQueue = Volley.newRequestQueue(this)
        requestQueue.add(stringRequest)
    }

    /**
     * Builds a fresh adapter over data each time, replacing any previous one.
     */
    private fun setupRecycler() {
        val adapter = CustomAdapterFPQ(data, this)

        recyclerview?.apply {
            this.adapter = adapter
        }
    }

    /**
     * Takes a View so it can be bound as a layout click handler; it opens the same screen as
     * TryQualify.
     */
    fun ListProva(view: View) {

        val intent: Intent = Intent(this, QualifyDoActivity::class.java)
        startActivity(intent)

    }

    fun TryQualify(view : View) {
        val intent: Intent = Intent(this, QualifyDoActivity::class.java)
        startActivity(intent)
    }

    companion object {

        /**
         * Static, so one dialog is shared by every instance and keeps a reference to the context
         * that created it.
         */
        private var mProgressDialog: ProgressDialog? = null

        // for showing progress diaglog with custom massage
        fun showSimpleProgressDialog(
            context: Context,
            title: String, msg: String,
            isCancelable: Boolean
        ) {
            try {
                // ProgressDialog.show already displays it; a later call with another context
                // reuses the existing dialog instead of creating one.
                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDialog.show(context, title, msg)
                    mProgressDialog!!.setCancelable(isCancelable)
                }
                if (!mProgressDialog!!.isShowing()) {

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

        // for dismissing progress dialog
        fun removeSimpleProgressDialog() {
            try {
                // The field is cleared only when the dialog was showing; one that exists but is
                // hidden is kept and shown again by the next showSimpleProgressDialog.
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
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.nextrace,menu)
        return true
    }

    /**
     * Every branch starts a new activity on top of this one without finishing it, and the method
     * returns false even after handling an item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when(id) {
            R.id.Qualify -> {
                var myIntent = Intent(this,QualifyActivity::class.java)
                this.startActivity(myIntent)
            }
            R.id.Races -> {
                var myIntent = Intent(this,RacesActivity::class.java)
                this.startActivity(myIntent)
            }
            R.id.Home -> {
                var myIntent = Intent(this,HomeLoadedActivity::class.java)
                this.startActivity(myIntent)
            }
            R.id.Strategy -> {
                // Reloads the session before choosing: "Gara" opens the live strategy screen, and
                // any other value opens the regular one.
                GlobalScope.launch(GlobalData.exceptionHandler) {
                    getSession()

                    GlobalScope.launch(Dispatchers.Main) {
                        if (sSession == "Gara"){
                            var myIntent = Intent(this@QualifyActivity, StrategyLiveActivity::class.java)
                            startActivity(myIntent)
                        }
                        else {
                            var myIntent = Intent(this@QualifyActivity, StrategyActivity::class.java)
                            startActivity(myIntent)
                        }
                    }
                }
            }
            R.id.FreePractice -> {
                var myIntent = Intent(this,FreePracticeActivity::class.java)
                this.startActivity(myIntent)
            }
            R.id.Grid -> {
                var myIntent = Intent(this,GridActivity::class.java)
                this.startActivity(myIntent)
            }
            R.id.Race -> {
                // Uses the session stored by the last getSession; any other value, including the
                // empty string before the first load, leaves myIntent null and nothing starts.
                var myIntent: Intent? = null
                if (sSession == "Libere") {
                    myIntent = Intent(this,GridActivity::class.java)
                } else if (sSession == "Griglia") {
                    myIntent = Intent(this,GridActivity::class.java)
                }  else if (sSession == "Start") {
                    myIntent = Intent(this,FirstCurveViewActivity::class.java)
                }  else if (sSession == "Gara") {
                    myIntent = Intent(this,RaceViewActivity::class.java)
                }  else if (sSession == "Podio") {
                    myIntent = Intent(this,RaceViewActivity::class.java)
                }
                if (myIntent != null) this.startActivity(myIntent)
            }
        }
        return false
    }
}
