/*
 * Shows a list of lap times fetched from the server for the user and category stored in shared
 * preferences. onCreate reads both preferences and builds the 58 lap labels. If the incoming lap
 * is the last one, it hides the next button. Then it starts a GET request. The Volley response is
 * parsed into ItemsViewModelFPQ rows appended to data, with each car name mapped to an index into
 * imgCars. The adapter is attached after parsing ends. A single progress dialog held in the
 * companion object is shown before the request and dismissed on both success and error.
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
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import org.json.JSONException
import org.json.JSONObject

class MyTimesActivity : AppCompatActivity() {
    /**
     * Assigned in fetchingJSON just before the request is built; reading it earlier throws because
     * it is lateinit.
     */
    private lateinit var URLstring: String
    var recyclerview: RecyclerView? = null
    var sId: String? = null
    var sCategoria: String? = null
    /**
     * Filled by PopulateLaps, where index i holds the label for lap i + 1, so index 0 is "Lap 1"
     * and index 57 is "Lap 58".
     */
    lateinit var Laps: Array<String?>
    var bFirst: Boolean? = false
    private val MY_PREFERENCES = "MyPref"
    private val SID = "sId"
    private val SCATEGORIA = "sCategoria"
    private val SSTOP = "sStop"
    var bReadyJS = "False"
    /**
     * Indexed by the iCar values chosen in fetchingJSON, 0 to 25, so the order here must match
     * that name-to-index mapping.
     */
    val imgCars = arrayOf(R.drawable.redbullrb8, R.drawable.ferrarif2012, R.drawable.mclarenmp427, R.drawable.lotuse20, R.drawable.mercedesf1w03, R.drawable.sauberc31, R.drawable.forceindiawjm05, R.drawable.williamsfw34, R.drawable.tororossostr7, R.drawable.caterhamct01, R.drawable.marussiamr01, R.drawable.hrtf112, R.drawable.mclarenmp451989, R.drawable.mclarenmp4131998, R.drawable.williamsfw14b1992, R.drawable.brawnbgp0012009, R.drawable.williamsfw191997, R.drawable.benettonb1951995, R.drawable.lotus97t1985, R.drawable.brabhambt541985, R.drawable.renaultr262006, R.drawable.renaultrs101979, R.drawable.lotus101t1989, R.drawable.alfaromeo1791980, R.drawable.bmwsauberf1072007, R.drawable.toyotatf1092009)
    /**
     * Lap number taken from the "Lap" extra; getInt gives 0 when there are no extras or the key is
     * missing.
     */
    var iLap = 0
    /**
     * Stays 0 until PopulateLaps sets it to 58.
     */
    var iMaxLap = 0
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
     * True from onStart or onResume until onStop, and set only in those lifecycle callbacks.
     */
    var active = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mytimes)
        val sharedPreferences = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE)
        sId = sharedPreferences.getString(SID, null)
        sCategoria = sharedPreferences.getString(SCATEGORIA, null)
        bReadyJS = "False"
        recyclerview = findViewById(R.id.recyclerview)
        // When the layout has no recyclerview id, no layout manager is set, and setupRecycler's
        // safe call later skips the adapter too.
        if (recyclerview != null) {
            recyclerview!!.layoutManager = LinearLayoutManager(this)
        }
        val extras = intent.extras

        if (extras != null) {
            iLap = extras.getInt("Lap")
        }
        // Must run before the check below, because it sets iMaxLap; without it iMaxLap is 0, and a
        // start without extras would hide the button.
        PopulateLaps()
        // For example, a "Lap" extra of 58 hides btnNext, while 57 leaves it visible.
        if (iLap == iMaxLap) {
            val btnNext = findViewById<Button>(R.id.btnNext)
            btnNext.visibility = View.INVISIBLE
        }
        fetchingJSON()
    }

    private fun PopulateLaps() {
        // Rebuilt from scratch on each call, so repeated calls never add extra entries.
        Laps = arrayOfNulls(58)
        iMaxLap = 58
        var i = 0
        while (i < 58) {
            Laps[i] = "Lap " + (i + 1)
            i++
        }
    }

    /**
     * Given to the adapter built in setupRecycler; fetchingJSON only appends to this list and
     * never clears it.
     */
    val data = ArrayList<ItemsViewModelFPQ>()

    private fun fetchingJSON() {
        // Created as not cancelable, so it stays up until the response or error listener removes
        // it.
        showSimpleProgressDialog(this, "Loading...", "Loading data...", false)
        // sId and sCategoria are joined as they are, so a missing preference becomes the text
        // "null" in the query string.
        URLstring = GlobalData.sProjectUrl + "giri1.php?id_user=" + sId + "&Categoria=" + sCategoria
        val strRequest = StringRequest(Request.Method.GET, URLstring, Response.Listener<String?> { response ->
            Log.d("strrrrr", ">>$response")
            try {
                // Dismissed before parsing, so a JSONException below cannot leave the dialog on
                // screen.
                removeSimpleProgressDialog()
                val obj = JSONObject(response)
                // optString does not return "false" for a missing key, so a response without
                // "status" is still parsed; only an explicit "false" skips the list.
                if (obj.optString("status") != "false") {
                    // getJSONArray throws JSONException when "Times" is missing, and the catch
                    // below handles it, so no rows are added.
                    val EventArray = obj.getJSONArray("Times")
                    for (i in 0 until EventArray.length()) {
                        val dataobj = EventArray.getJSONObject(i)
                        // The displayed position comes from array order alone, so the first entry
                        // is "1" whatever its time.
                        val sPos = (i + 1).toString()
                        var sPilota = dataobj.getString("NumPilotaWrite")
                        val sAuto = dataobj.getString("Auto")
                        val sDriver = dataobj.getString("Driver")
                        var sTime = dataobj.getString("Time")
                        var sDist = dataobj.getString("Distacco")
                        val sTyres = dataobj.getString("Tyres")
                        val sBox = " "
                        val sTemp: String = " "
                        // Each name is compared exactly. An unknown name leaves iCar at 0, so the
                        // first image is shown. For example, "SauberC31" sets 5 and picks
                        // imgCars[5].
                        var iCar = 0
                        if (sAuto == "RedBullRB8") {
                            iCar = 0
                        }
                        if (sAuto == "FerrariF2012") {
                            iCar = 1
                        }
                        if (sAuto == "McLarenMP4-27") {
                            iCar = 2
                        }
                        if (sAuto == "LotusE20") {
                            iCar = 3
                        }
                        if (sAuto == "MercedesF1W03") {
                            iCar = 4
                        }
                        if (sAuto == "SauberC31") {
                            iCar = 5
                        }
                        if (sAuto == "ForceIndiaWJM05") {
                            iCar = 6
                        }
                        if (sAuto == "WilliamsFW34") {
                            iCar = 7
                        }
                        if (sAuto == "ToroRossoSTR7") {
                            iCar = 8
                        }
                        if (sAuto == "CaterhamCT01") {
                            iCar = 9
                        }
                        if (sAuto == "MarussiaMR01") {
                            iCar = 10
                        }
                        if (sAuto == "HRTF112") {
                            iCar = 11
                        }
                        if (sAuto == "McLarenMp4-51989") {
                            iCar = 12
                        }
                        if (sAuto == "McLarenMp4-131998") {
                            iCar = 13
                        }
                        if (sAuto == "WilliamsFW14B1992") {
                            iCar = 14
                        }
                        if (sAuto == "BrawnBGP0012009") {
                            iCar = 15
                        }
                        if (sAuto == "WilliamsFW191997") {
                            iCar = 16
                        }
                        if (sAuto == "BenettonB1951995") {
                            iCar = 17
                        }
                        if (sAuto == "Lotus97T1985") {
                            iCar = 18
                        }
                        if (sAuto == "BrabhamBT541985") {
                            iCar = 19
                        }
                        if (sAuto == "RenaultR262006") {
                            iCar = 20
                        }
                        if (sAuto == "RenaultRS101979") {
                            iCar = 21
                        }
                        if (sAuto == "Lotus101T1989") {
                            iCar = 22
                        }
                        if (sAuto == "AlfaRomeo1791980") {
                            iCar = 23
                        }
                        if (sAuto == "BMWSauberF1.072007") {
                            iCar = 24
                        }
                        if (sAuto == "ToyotaTF1092009") {
                            iCar = 25
                        }
                        // An exact time of "5.00.000" is shown as a dashed placeholder, and its
                        // gap is blanked instead of displayed.
                        if (sTime == "5.00.000") {
                            sDist = " "
                            sTime = "-.- -.- - -"
                        }
                        data.add(ItemsViewModelFPQ(sPos, sBox, sTemp, sPilota, imgCars[iCar], sDriver, sTime, sDist, sTyres, "No"))
                    }
                    // Runs only after every row has been appended, so the adapter sees the
                    // complete list when it is attached.
                    setupRecycler()
                }
            } catch (e: JSONException) {
                // Reached when any field is missing. Rows added before the failure stay in data,
                // but setupRecycler is skipped, so nothing is shown.
                e.printStackTrace()
            }
        }, Response.ErrorListener { error: VolleyError? ->
            removeSimpleProgressDialog()
            // The error path only dismisses the dialog and shows this toast; no retry is
            // attempted.
            Toast.makeText(
                    applicationContext,
                    "Network Connection Failed",
                    Toast.LENGTH_SHORT
            ).show()
        })
        // Each call to fetchingJSON creates a new request queue.
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.add(strRequest)
    }

    private fun setupRecycler() {
        // Builds a new adapter over data on each call; the safe call skips assignment when the
        // view was not found.
        val itemAdapter = CustomAdapterFPQ(data, this)
        recyclerview?.adapter = itemAdapter
    }

    /**
     * The View parameter gives this method the shape of a click handler.
     */
    fun Try1Lap(view: View?) {
        startActivity(Intent(this, FreePracticeDoActivity::class.java))
    }

    fun FreePractice(view: View?) {
        startActivity(Intent(this, FreePracticeActivity::class.java))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.nextrace, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.Home -> startActivity(Intent(this, HomeLoadedActivity::class.java))
            R.id.Races -> startActivity(Intent(this, RacesActivity::class.java))
            R.id.Strategy -> startActivity(Intent(this, StrategyActivity::class.java))
            R.id.Grid -> startActivity(Intent(this, GridActivity::class.java))
            // Starts another instance of this activity with no "Lap" extra, so that instance gets
            // iLap 0.
            R.id.FreePractice -> startActivity(Intent(this, MyTimesActivity::class.java))
            R.id.Qualify -> startActivity(Intent(this, QualifyActivity::class.java))
            R.id.Race -> startActivity(Intent(this, RaceViewActivity::class.java))
        }
        // Returns false even when an item matched, so the selection is not reported as consumed.
        return false
    }

    companion object {
        /**
         * Kept in the companion object, so every instance shares one dialog, and the context it
         * was created with is held until it is cleared.
         */
        private var mProgressDialog: ProgressDialog? = null
        fun removeSimpleProgressDialog() {
            try {
                if (mProgressDialog != null) {
                    // Only a showing dialog is dismissed and cleared; a dialog that exists but is
                    // hidden keeps its reference.
                    if (mProgressDialog!!.isShowing) {
                        mProgressDialog!!.dismiss()
                        mProgressDialog = null
                    }
                }
            } catch (ie: IllegalArgumentException) {
                // dismiss can throw, for instance when the dialog's window is no longer attached;
                // every exception here is only printed.
                ie.printStackTrace()
            } catch (re: RuntimeException) {
                re.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun showSimpleProgressDialog(context: Context, title: String, msg: String, isCancelable: Boolean) {
            try {
                // The dialog is created only when none exists, so later calls reuse it, keeping
                // its first context, text and cancelable setting.
                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDialog.show(context, title, msg)
                    mProgressDialog!!.setCancelable(isCancelable)
                }
                // ProgressDialog.show already displays a new dialog, so this only re-shows one
                // that is held but hidden.
                if (!mProgressDialog!!.isShowing) {
                    mProgressDialog!!.show()
                }
            } catch (ie: IllegalArgumentException) {
                // Creating or showing the dialog can fail, for instance when the context's window
                // is gone; the failure is printed, and the fetch goes on without a dialog.
                ie.printStackTrace()
            } catch (re: RuntimeException) {
                re.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
