/*
 * Replays a race lap by lap. It reads the player's id from shared preferences and the lap number
 * from the launching intent, then fetches that lap's standings as JSON with a Volley GET request
 * and shows them as rows in a RecyclerView. Each lap change starts a new instance of this activity
 * with a "Lap" extra. The spinner, the Next and Prev handlers, and a timer that ticks every ten
 * seconds while the screen is resumed all trigger these changes. A progress dialog kept in the
 * companion object is shared across those instances, so one instance can dismiss a dialog that an
 * earlier one showed.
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
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import java.util.Timer
import java.util.TimerTask

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is its own spinner listener, so the spinner's selection callbacks arrive in
 * onItemSelected below.
 */
class RaceReViewDemoActivity : AppCompatActivity() , AdapterView.OnItemSelectedListener{

    /**
     * Compared with each row's "id_user" to mark the player's own row. When the preference is
     * missing this stays null, and no row is marked.
     */
    var sId : String? =null
    var sCategoria : String? =null
    /**
     * Stays false until the first selection callback, which is swallowed so that onCreate's own
     * setSelection does not relaunch the screen.
     */
    var bFirst:Boolean?=false
    var recyclerview: RecyclerView? = null
    /**
     * Set to 58 by PopulateLaps. It is the bound for the timer's auto-advance and for hiding the
     * Next button.
     */
    var iMaxLap=0
    /**
     * Taken from the "Lap" extra in onCreate. It is 1-based: lap 1 sits at spinner position 0.
     */
    var iLap=0
    /**
     * A new Timer is built in onResume and cancelled in onPause.
     */
    private var autoUpdate: Timer? = null
    var active = false
    /**
     * Spinner labels. PopulateLaps must fill them before the adapter is built, or the lateinit
     * access throws.
     */
    lateinit var Laps: Array<String>
    /**
     * Written and read on the timer's background thread to skip its zero-delay first run.
     */
    var bFirstReload=false
    private var URLstring: String? = null
    /**
     * A new queue is created on each fetch and stopped in onDestroy.
     */
    private var requestQueue: RequestQueue? = null


    private val MY_PREFERENCES = "MyPref"
    private val SID = "sId"
    private val SCATEGORIA = "sCategoria"
    /**
     * Key set to "TRUE" in preferences before moving to another lap.
     */
    private val SSTOP = "sStop"
    var bReadyJS="False"
    /**
     * Rows for the current lap, appended by the response handler and then handed to the adapter.
     */
    val data = ArrayList<ItemsViewModel>()
    /**
     * Indexed by the k that the car-name mapping in fetchingJSON picks, so the order here must
     * match that mapping: "SauberC31" gives k = 5, which selects sauberc31.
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
        R.drawable.toyotatf1092009,

        )






    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The first call comes from the initial setSelection in onCreate
        if (bFirst==false)
        {
            bFirst=true
        }
        else
        {

            // A later pick relaunches at that lap: position 4 opens Lap 5.
            var intent = Intent(this@RaceReViewDemoActivity, RaceReViewDemoActivity::class.java)
            intent.putExtra("Lap", position + 1)
            startActivity(intent)
        }

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("Not yet implemented")
    }


    /**
     * active is true between onStart and onStop, and Prev and NextShared also clear it.
     */
    override fun onStart() {
        super.onStart()
        active = true
    }



    override fun onStop() {
        super.onStop()
        active = false
    }


    override
    fun onResume() {
        super.onResume()
        // A cancelled java.util.Timer cannot be rescheduled, so a new one is built on every resume
        // to pair with the cancel in onPause.
        // Its zero-delay first tick is skipped too, so a resumed lap stays ten seconds.
        bFirstReload = false
        autoUpdate = Timer()
        autoUpdate!!.schedule(
            object : TimerTask() {
                override
                fun run() {
                    // Skip the immediate first tick, then advance a lap on each later one, up to the last
                    if (bFirstReload==true)
                    {
                        // TimerTask.run executes on the Timer's own thread, so the lap change is
                        // posted to the main thread, where starting an activity belongs.
                        runOnUiThread(Runnable {
                            updateActivity()
                        })
                    }
                    else
                    {
                        bFirstReload=  true
                    }

                }
            },
            0, 10000
        )   //Advance every ten seconds
    }

    /**
     * Auto-advance stops at the last lap: an instance at lap 57 opens lap 58, and that instance's
     * ticks do nothing.
     */
    private fun updateActivity() {
        if (iLap < iMaxLap) NextShared()
    }

    override
    fun onPause() {
        // onResume always runs before onPause, so the timer exists here.
        autoUpdate!!.cancel()
        super.onPause()
    }

    override
    fun onDestroy() {
        // The queue's threads and the shared dialog would otherwise outlive this screen.
        requestQueue?.stop()
        removeSimpleProgressDialog()
        super.onDestroy()
    }



    override
    /**
     * Order matters. PopulateLaps must run before the spinner adapter uses Laps, and before the
     * Next-button check reads iMaxLap. The fetch comes last, after the RecyclerView has its layout
     * manager.
     */
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_racereview)
        val sharedPreferences = getSharedPreferences(
            MY_PREFERENCES,
            MODE_PRIVATE
        )
        sId=sharedPreferences.getString(SID,null)
        sCategoria=sharedPreferences.getString(SCATEGORIA,null )
        bReadyJS="False"
        recyclerview = findViewById(R.id.recyclerview)
        recyclerview?.layoutManager = LinearLayoutManager(this@RaceReViewDemoActivity)
        val extras = intent.extras
        if (extras != null) {
            // getInt returns 0 when the extras exist but hold no "Lap" key.
            iLap= extras.getInt("Lap")


        }
        this.PopulateLaps()
        val spLaps = findViewById<Spinner>(R.id.spinner)

        // The listener is attached before setSelection, so the callback that selection triggers is
        // the one bFirst skips.
        spLaps.onItemSelectedListener = this

        val ad: ArrayAdapter<*> = ArrayAdapter<Any?>(
            this,
            android.R.layout.simple_spinner_item,
            Laps
        )

        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spLaps.adapter = ad
        // Converts the 1-based lap to the spinner's 0-based position: lap 12 becomes position 11.
        spLaps.setSelection(iLap - 1)

        // At the last lap there is nothing further to move to, so Next is hidden.
        if (iLap== iMaxLap)
        {
            var btnNext=findViewById<Button>(R.id.btnNext)
            btnNext.visibility = View.INVISIBLE
        }


        fetchingJSON()

    }

    /**
     * Builds 58 labels, "Lap 1" through "Lap 58", and sets iMaxLap to the same count.
     */
    private fun PopulateLaps() {
        Laps = Array(58, { "" })
        iMaxLap = 58

        for (i in 0 until iMaxLap) {
            Laps[i] = "Lap " + (i + 1)
        }
    }

    /**
     * Static, so the dialog outlives a single instance and can be dismissed by the next lap's
     * instance.
     */
    companion object {
        private var mProgressDialog: ProgressDialog? = null

        /**
         * Dismisses and clears the reference only when the dialog is showing. Any exception is
         * printed and swallowed, so callers never see a failure.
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
         * Creates the dialog once, and ProgressDialog.show displays it at creation. Later calls
         * reuse that dialog with the context it was first built with, whatever context they pass,
         * and re-show it if it is hidden.
         */
        fun showSimpleProgressDialog(
            context: Context, title: String,
            msg: String, isCancelable: Boolean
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

    /**
     * Shows the dialog and requests this lap's data. On success it rebuilds the rows. On a network
     * error it dismisses the dialog and shows a toast.
     */
    private fun fetchingJSON() {
        val context: Context = this
        showSimpleProgressDialog(context, "Loading...","Loading data...", false)


        // For iLap 3 the URL ends in "garareviewdemo.php?Lap=3" after GlobalData.sProjectUrl.
        URLstring =  GlobalData.sProjectUrl + "garareviewdemo.php?" + "Lap=" + iLap.toString()




        val stringRequest = StringRequest(Request.Method.GET, URLstring,
            Response.Listener { response ->

                Log.d("strrrrr", ">>$response")
                try {

                    // The dialog is dismissed before parsing, so a JSON failure below does not
                    // leave it on screen.
                    removeSimpleProgressDialog()
                    val obj = JSONObject(response)
                    // optString gives an empty string for a missing key, so only an explicit
                    // "false" status skips the list.
                    if (obj.optString("status") != "false") {
                        // A missing "Gara" array throws JSONException. The catch below only prints
                        // it, so no rows are shown.
                        val categoryArray = obj.getJSONArray("Gara")
                        for (i in 0 until categoryArray.length()) {
                            var categoryObject: JSONObject = categoryArray.getJSONObject(i)

                            // The ranking is the array order from the server: the third object is
                            // shown as position 3.
                            val Position :String= (i + 1).toString()
                            // getString throws on any missing key. That stops the loop and skips
                            // setupRecycler, although rows already added stay in data.
                            val sIdUser:String=categoryObject.getString("id_user")

                            val sN:String=categoryObject.getString("NumPilotaWrite")
                            val sAuto:String=categoryObject.getString("Auto")
                            val sDriver:String=categoryObject.getString("Driver")
                            val sLapTime:String=categoryObject.getString("LapTime")
                            val sDist:String=categoryObject.getString("Distacco")

                            val sDistOri:String=categoryObject.getString("DistaccoOri")

                            val sDeltaPos:String=categoryObject.getString("DeltaPosWrite")
                            val sBox:String=categoryObject.getString("Box")
                            var sDRSWrite:String=categoryObject.getString("DRSWrite")
                            var sTyres:String=categoryObject.getString("Tyres")

                            var sMine=""

                            // A car in the pits shows "BOX" in place of its DRS text.
                            if (sBox=="Box")
                            {
                                sDRSWrite="BOX"
                            }

                            // A match marks the row as the player's own.
                            if (sIdUser==sId)
                            {
                                sMine="Yes"
                            }
                            else
                            {
                                sMine="No"
                            }




                            // An unknown car name matches no branch and leaves k at 0, the first
                            // drawable.
                            var k=0

                            when (sAuto) {
                                "RedBullRB8" -> k = 0
                                "FerrariF2012" -> k = 1
                                "McLarenMP4-27" -> k = 2
                                "LotusE20" -> k = 3
                                "MercedesF1W03" -> k = 4
                                "SauberC31" -> k = 5
                                "ForceIndiaWJM05" -> k = 6
                                "WilliamsFW34" -> k = 7
                                "ToroRossoSTR7" -> k = 8
                                "CaterhamCT01" -> k = 9
                                "MarussiaMR01" -> k = 10
                                "HRTF112" -> k = 11

                                "McLarenMp4-51989" -> k = 12
                                "McLarenMp4-131998" -> k = 13
                                "WilliamsFW14B1992" -> k = 14
                                "BrawnBGP0012009" -> k = 15
                                "WilliamsFW191997" -> k = 16
                                "BenettonB1951995" -> k = 17
                                "Lotus97T1985" -> k = 18
                                "BrabhamBT541985" -> k = 19
                                "RenaultR262006" -> k = 20
                                "RenaultRS101979" -> k = 21
                                "Lotus101T1989" -> k = 22
                                "AlfaRomeo1791980" -> k = 23
                                "BMWSauberF1.072007" -> k = 24
                                "ToyotaTF1092009" -> k = 25


                            }

                            val ItemsViewModel = ItemsViewModel(
                                Position,
                                sDeltaPos,
                                sDRSWrite,
                                sN,
                                imgCars[k],
                                sDriver,
                                sLapTime,
                                sDist ,
                                sDistOri,
                                sTyres,
                                sMine

                            )
                            // fetchingJSON runs once per instance in onCreate, so data holds a
                            // single lap.
                            data.add(ItemsViewModel)



                        }
                        // The adapter is attached only after every row has parsed.
                        setupRecycler()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                removeSimpleProgressDialog()
                Toast.makeText(applicationContext, "Network Connection Failed", Toast.LENGTH_SHORT).show()
            })
        // Creating RequestQueue.
        requestQueue = Volley.newRequestQueue(context)
        // Volley delivers both listeners on the main thread, so they can touch views directly.
        requestQueue!!.add(stringRequest)

    }



    /**
     * Wraps the current data list in a new CustomAdapterGara on each call.
     */
    private fun setupRecycler() {
        val adapter = CustomAdapterGara(data)
        recyclerview?.adapter = adapter

    }

    /**
     * Going back from lap 1 (iPrevLap 0) leaves the lap screens for FirstCurveReViewDemoActivity.
     * Any other lap relaunches this activity at iLap - 1.
     */
    fun Prev(arg0: View?) {
        val sharedPreferences = getSharedPreferences(
            MY_PREFERENCES,
            MODE_PRIVATE
        )
        var editor = sharedPreferences.edit()
        editor.putString(SSTOP, "TRUE")
        editor.apply()
        editor = sharedPreferences.edit()
        editor.apply()

        active=false



        val iPrevLap = iLap - 1
        if (iPrevLap==0)
        {
            val intent = Intent(this@RaceReViewDemoActivity, FirstCurveReViewDemoActivity::class.java)
            startActivity(intent)
        }
        else
        {
            val intent = Intent(this@RaceReViewDemoActivity, RaceReViewDemoActivity::class.java)
            intent.putExtra("Lap", iPrevLap)
            startActivity(intent)
        }

    }

    /**
     * Takes the same path as the timer's auto-advance.
     */
    fun Next(arg0: View?) {

        NextShared()



    }

    /**
     * Has no upper bound check of its own. updateActivity guards the timer path, and the Next
     * button is hidden at the last lap. From lap 7 it opens lap 8.
     */
    fun NextShared() {
        val sharedPreferences = getSharedPreferences(
            MY_PREFERENCES,
            MODE_PRIVATE
        )
        var editor = sharedPreferences.edit()
        editor.putString(SSTOP, "TRUE")
        editor.apply()
        editor = sharedPreferences.edit()
        editor.apply()
        active=false



        val iNextLap = iLap + 1
        val intent = Intent(this@RaceReViewDemoActivity, RaceReViewDemoActivity::class.java)
        intent.putExtra("Lap", iNextLap)
        startActivity(intent)

    }

    fun Refresh() {
        val intent = Intent(this@RaceReViewDemoActivity, RaceReViewDemoActivity::class.java)
        startActivity(intent)

    }

    /**
     * Inflates R.menu.unreg, whose Demo and Home items are handled below.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.unreg, menu)

        return  true
    }

    /**
     * Demo opens GridViewDemoActivity and Home opens MainActivity. Every case returns false,
     * including the ones it handles.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {


        when(item.getItemId())
        {

            R.id.Demo->{
                val intent = Intent(this@RaceReViewDemoActivity, GridViewDemoActivity ::class.java)
                startActivity(intent)
            }

            R.id.Home-> {
                val intent = Intent(this@RaceReViewDemoActivity, MainActivity ::class.java)
                startActivity(intent)
            }



        }
        return false
    }
}
