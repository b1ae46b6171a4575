/*
 * Shows a free-practice timing list for the stored user and category, fetched from the project
 * server, and sends menu choices to other screens. On creation it reads sId and sCategoria from
 * shared preferences and builds the lap labels. A background coroutine then reads the current
 * session name before switching to the main thread to start the Volley request. The response's
 * Times array becomes ItemsViewModelFPQ rows in data, which setupRecycler hands to a new
 * CustomAdapterFPQ. A single progress dialog held in the companion object is shown before the
 * request and dismissed by both the success and the error listener, while sSession later decides
 * which screen the Strategy and Race menu items open.
 */
package com.dalretra.formulamanager

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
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
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONArray
import android.os.Bundle

class FreePracticeActivity : AppCompatActivity() {

    /**
     * Holds the whole text body read by getSession and stays empty until that read finishes; the
     * menu handler compares it exactly against names such as "Gara" and "Libere".
     */
    var sSession: String = ""



    var bFirst: Boolean? = false


    override fun onStart()
    {
        super.onStart()

        // active is true from onStart or onResume until onStop, so it reflects whether the screen
        // is at least started.
        active = true
    }

    override fun onResume() {
        super.onResume()

        active = true
    }

    override fun onStop()
    {
        super.onStop()

        active = false
    }

    /**
     * iLap comes from the "Lap" intent extra and stays 0 when there are no extras; iMaxLap is set
     * by PopulateLaps.
     */
    var iLap: Int = 0
    var iMaxLap: Int = 0

    /**
     * Filled by PopulateLaps; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var Laps: Array<String>

    var active: Boolean = false

    companion object {

        /**
         * Lives in the companion object, so one dialog is shared by every instance of this
         * activity and keeps the Context it was created with.
         */
        private var mProgressDialog: ProgressDialog? = null

        /**
         * Dismisses and clears the dialog only when it is showing; a dialog that exists but is
         * hidden is kept and reused by the next show call. Any exception is printed and swallowed.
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
         * The first call creates the dialog with ProgressDialog.show, which already displays it;
         * later calls reuse that dialog and only re-show it if hidden, so their title, msg and
         * isCancelable are ignored while it exists.
         */
        fun showSimpleProgressDialog(context: Context, title: String, msg: String, isCancelable: Boolean) {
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

    private var URLstring: String? = null
    var sId: String? = null
    var sCategoria: String? = null
    /**
     * fetchingJSON appends one row per timing entry, and setupRecycler passes this same list to
     * the adapter.
     */
    val data = ArrayList<ItemsViewModelFPQ>()

    var recyclerview: RecyclerView? = null

    // Preference stuff
    private val MY_PREFERENCES = "MyPref"
    /**
     * Keys inside the MyPref preferences; a missing key makes getString return the null default
     * below.
     */
    private val SID = "sId"
    private val SCATEGORIA = "sCategoria"
    private val SSTOP = "sStop"

    var bReadyJS = "False"

    /**
     * Holds 26 drawables, indexed 0 to 25 by iCar in fetchingJSON.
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

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_freepractice)

        // Restore preferences
        val settings = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        sId = settings.getString(SID, null)
        sCategoria = settings.getString(SCATEGORIA, null)

        bReadyJS = "False"

        recyclerview = findViewById(R.id.recyclerview)
        recyclerview?.layoutManager = LinearLayoutManager(this)

        val extras = intent.extras

        if(extras != null) {
            // Bundle.getInt returns 0 when "Lap" is absent.
            iLap = extras.getInt("Lap")
        }

        // Must run before the comparison below, because iMaxLap is 0 until PopulateLaps sets it.
        // Example: with no extras iLap is 0 and iMaxLap becomes 58, so the button stays visible;
        // only a Lap extra of 58 hides it.
        PopulateLaps()

        if(iLap == iMaxLap){
            findViewById<Button>(R.id.btnNext).setVisibility(View.INVISIBLE)

        }

        // getSession does a blocking network read, so it runs on GlobalScope's default dispatcher.
        // fetchingJSON shows a dialog and creates a Volley queue, so it is posted to Main
        // afterwards. An exception from getSession ends this coroutine before fetchingJSON is
        // launched, and no list is loaded.
        GlobalScope.launch(GlobalData.exceptionHandler) {
            getSession()
            GlobalScope.launch(Dispatchers.Main) {
                fetchingJSON()
            }
        }


    }

    private fun getSession() {
        val sURLgetSession =  GlobalData.sProjectUrl + "session2.php"

        val url = URL(sURLgetSession)
        // readText returns the whole body as one string, stored without trimming; later checks
        // compare it exactly.
        sSession = url.readText()
    }

    private fun PopulateLaps() {
        // 58 slots labelled "Lap 1" through "Lap 58", so iMaxLap ends at 58.
        Laps = Array<String>(58) { "" }

        for(i in 0..57)
        {
            Laps[i] = "Lap " + (i+1).toString()
        }

        iMaxLap = Laps.size
    }


    fun fetchingJSON(){

        // Shown before the request is queued; both the response listener and the error listener
        // remove it.
        showSimpleProgressDialog(this, "Loading...","Loading data...",false)

        // A null sId or sCategoria is sent as the text "null", because string concatenation turns
        // null into "null".
        URLstring = GlobalData.sProjectUrl + "classificaliberequalifichejs.php?id_user=" + sId + "&Categoria=" + sCategoria + "&Sessione=P"

        val stringRequest = StringRequest(
                Request.Method.GET,
                URLstring,
                Response.Listener { response ->

                    // Display response
                    Log.d("strrrrr", ">>" + response)
                    try {

                        // Dismissed before parsing, so a JSONException below still leaves no
                        // dialog on screen.
                        removeSimpleProgressDialog() // will hide progress dialog


                        val obj = JSONObject(response)

                        // optString gives an empty string when "status" is absent, so only the
                        // exact text "false" skips the rows and leaves the adapter unset.
                        if (obj.optString("status") == "false") {
                            // do nothing
                        } else {

                            var sPos: String = ""
                            var sIDus = ""
                            var sNum = ""
                            var sCar = ""
                            var sDriver = ""
                            var sTime = ""
                            var sDis = ""
                            var sTyres = ""
                            var sMine = "No"

                            // getJSONArray throws JSONException if "Times" is missing or not an
                            // array; that is caught below and setupRecycler is not reached.
                            var jsonarray_info: JSONArray = obj.getJSONArray("Times");
                            var size: Int = jsonarray_info.length();

                            for (i in 0 until size) {

                                var json_objectdetail: JSONObject = jsonarray_info.getJSONObject(i)

                                // The position comes only from array order; the third element
                                // shows "3".
                                sPos = (i+1).toString()

                                sIDus = json_objectdetail.getString("id_user")
                                sNum = json_objectdetail.getString("NumPilotaWrite")
                                sCar = json_objectdetail.getString("Auto")
                                sDriver = json_objectdetail.getString("Driver")
                                sTime = json_objectdetail.getString("Time")
                                sDis = json_objectdetail.getString("Distacco")
                                sTyres = json_objectdetail.getString("Tyres")

                                var sBox = ""

                                if(" " == "Box"){
                                    sBox = "BOX"
                                }
                                else{
                                    sBox = " "

                                }


                                // Marks the row as the current user's when id_user equals the
                                // stored sId; a null sId never matches.
                                if (sIDus == sId)
                                    sMine = "Yes"
                                else
                                    sMine = "No"


                                var iCar = 0


                                // Each index must match the position of the same car in imgCars;
                                // reordering either one shows the wrong picture. A name not listed
                                // here keeps iCar at 0, the first image.
                                when (sCar) {
                                    "RedBullRB8" -> iCar = 0
                                    "FerrariF2012" -> iCar = 1
                                    "McLarenMP4-27" -> iCar = 2
                                    "LotusE20" -> iCar = 3
                                    "MercedesF1W03" -> iCar = 4
                                    "SauberC31" -> iCar = 5
                                    "ForceIndiaWJM05" -> iCar = 6
                                    "WilliamsFW34" -> iCar = 7
                                    "ToroRossoSTR7" -> iCar = 8
                                    "CaterhamCT01" -> iCar = 9
                                    "MarussiaMR01" -> iCar = 10
                                    "HRTF112" -> iCar = 11
                                    "McLarenMp4-51989" -> iCar = 12
                                    "McLarenMp4-131998" -> iCar = 13
                                    "WilliamsFW14B1992" -> iCar = 14
                                    "BrawnBGP0012009" -> iCar = 15
                                    "WilliamsFW191997" -> iCar = 16
                                    "BenettonB1951995" -> iCar = 17
                                    "Lotus97T1985" -> iCar = 18
                                    "BrabhamBT541985" -> iCar = 19
                                    "RenaultR262006" -> iCar = 20
                                    "RenaultRS101979" -> iCar = 21
                                    "Lotus101T1989" -> iCar = 22
                                    "AlfaRomeo1791980" -> iCar = 23
                                    "BMWSauberF1.072007" -> iCar = 24
                                    "ToyotaTF1092009" -> iCar = 25
                                }

                                // A time of exactly "5.00.000" is replaced by dashes with a blank
                                // gap; any other time keeps its value and the gap gets a "+"
                                // prefix, so "1.234" becomes "+1.234".
                                if (sTime == "5.00.000") {
                                    sTime = "-.- -.- - -"
                                    sDis = " "
                                } else
                                    sDis = "+" + sDis

                                // The second field is always a single space in this screen.
                                val stringContactJSONFPQ = ItemsViewModelFPQ(
                                        sPos,
                                        " ",
                                        sBox,
                                        sNum,
                                        imgCars[iCar],
                                        sDriver,
                                        sTime,
                                        sDis,
                                        sTyres,
                                        sMine
                                )
                                data.add(stringContactJSONFPQ)

                            }



                            // Runs once after the loop and builds a new adapter over the whole
                            // data list.
                            setupRecycler()

                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener {
                    // Error in request
                    removeSimpleProgressDialog()
                    // Shown for any Volley error, including server error responses as well as lost
                    // connections.
                    Toast.makeText(applicationContext, "Network Connection Failed", Toast.LENGTH_SHORT).show()
                })

        // Add the request to the request queue
        Volley.newRequestQueue(this).add(stringRequest)


    }


    private fun setupRecycler() {
        val adapter = CustomAdapterFPQ(data,this)
        recyclerview?.adapter = adapter

    }

    /**
     * The View parameter is not read; the method only opens FreePracticeDoActivity.
     */
    fun Try1Lap(view: View){

            startActivity(Intent(this, FreePracticeDoActivity::class.java))

    }

    fun MyTimes(view: View){

        startActivity(Intent(this, MyTimesActivity::class.java))

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.nextrace, menu)
        return true
    }

    /**
     * Every branch returns false, including those that start an activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.Home-> {


                startActivity(Intent(this, HomeLoadedActivity::class.java))



                return false
            }

            R.id.Grid-> {

                startActivity(Intent(this,  GridActivity::class.java))

                return false
            }

            R.id.FreePractice-> {


                // Starts a new instance of this same activity, which reloads the list from the
                // server.
                startActivity(Intent(this, FreePracticeActivity::class.java))



                return false
            }

            R.id.Qualify-> {


                startActivity(Intent(this, QualifyActivity::class.java))



                return false
            }

            R.id.Strategy-> {

                // Strategy reads the session again before choosing: "Gara" opens
                // StrategyLiveActivity, and any other value, including an empty one, opens
                // StrategyActivity.
                GlobalScope.launch(GlobalData.exceptionHandler) {
                    getSession()
                    GlobalScope.launch(Dispatchers.Main) {
                        if (sSession == "Gara") {
                            startActivity(Intent(this@FreePracticeActivity, StrategyLiveActivity::class.java))
                        } else {
                            startActivity(Intent(this@FreePracticeActivity, StrategyActivity::class.java))
                        }

                    }
                }


                return false
            }

            R.id.Race-> {

                // Race uses the last stored sSession without reading it again. "Libere" and
                // "Griglia" open GridActivity, "Start" opens FirstCurveViewActivity, and "Gara"
                // and "Podio" open RaceViewActivity; any other value, including the empty string
                // before getSession finishes, starts nothing.
                if(sSession == "Libere") {
                    startActivity(Intent(this,  GridActivity::class.java))
                }else if(sSession == "Griglia") {
                    startActivity(Intent(this,  GridActivity::class.java))
                }else if(sSession == "Start") {
                    startActivity(Intent(this,  FirstCurveViewActivity::class.java))
                }else if(sSession == "Gara") {
                    startActivity(Intent(this,  RaceViewActivity::class.java))
                }else if(sSession == "Podio") {
                    startActivity(Intent(this,  RaceViewActivity::class.java))
                }


                return false
            }

            R.id.Races-> {


                startActivity(Intent(this, RacesActivity::class.java))



                return false

            }
            else -> {
                // Unrecognized item: not handled here
                return false
            }

        }
    }

}
