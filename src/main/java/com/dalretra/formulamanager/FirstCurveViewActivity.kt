/*
 * Shows a ranked list of drivers at the first curve, fetched from the server for the stored user
 * id and category. On creation it starts two network reads at once: a coroutine loads the current
 * session name into sSession, and a Volley request fetches the ranking, turns each JSON entry into
 * one row in data, then attaches an adapter to the RecyclerView. A progress dialog, kept in the
 * companion object, is shown before the request and dismissed in both the success and error
 * callbacks. The buttons and options menu start other screens, and the Race item chooses its
 * target from sSession.
 */
package com.dalretra.formulamanager

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FirstCurveViewActivity : AppCompatActivity() {

    /**
     * Set in onCreate and always used through ?., so calls made before that point do nothing.
     */
    var recyclerview: RecyclerView? = null
    /**
     * Rebuilt on every fetchingJSON call from the base URL, the user id and the category.
     */
    private var URLstring: String? = null

    var active: Boolean = false

    /**
     * Same value as GlobalData.MY_PREFERENCES, so both read the same preference file.
     */
    private val MY_PREFERENCES = "MyPref"
    private val SID = "sId"
    private val SCATEGORIA = "sCategoria"
    private val SSTOP = "sStop"
    /**
     * Both stay null when the key is missing; fetchingJSON applies !! to them, so they must be
     * stored before this activity starts.
     */
    var sId: String? = null
    var sCategoria: String? = null

    var bReadyJS: String = "False"


    lateinit var Laps:Array<String>
    /**
     * Empty until getSession returns, and no Race menu branch matches an empty string.
     */
    var sSession: String = ""
    var iLap = 0
    var iMaxLap = 0

    /**
     * Rows are only appended, never cleared, so the list grows with each successful response
     * handled by this instance.
     */
    val data = ArrayList<ItemsViewModel>()
    /**
     * Order matters: the when in fetchingJSON picks entries by index, so entry k must match the
     * k-th car name there; the 26 entries cover indices 0 to 25.
     */
    val imgCars = arrayOf(R.drawable.redbullrb8, R.drawable.ferrarif2012, R.drawable.mclarenmp427,
        R.drawable.lotuse20, R.drawable.mercedesf1w03, R.drawable.sauberc31, R.drawable.forceindiawjm05,
        R.drawable.williamsfw34, R.drawable.tororossostr7, R.drawable.caterhamct01, R.drawable.marussiamr01,
        R.drawable.hrtf112, R.drawable.mclarenmp451989, R.drawable.mclarenmp4131998, R.drawable.williamsfw14b1992,
        R.drawable.brawnbgp0012009, R.drawable.williamsfw191997, R.drawable.benettonb1951995,
        R.drawable.lotus97t1985, R.drawable.brabhambt541985, R.drawable.renaultr262006,
        R.drawable.renaultrs101979, R.drawable.lotus101t1989, R.drawable.alfaromeo1791980,
        R.drawable.bmwsauberf1072007, R.drawable.toyotatf1092009)

    var bFirst: Boolean? = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_firstcurveview)

        val sharedPreferences = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)

        sId = sharedPreferences.getString(SID, null)
        sCategoria = sharedPreferences.getString(SCATEGORIA, null)

        bReadyJS = "False"

        recyclerview = findViewById(R.id.recyclerview)
        recyclerview?.layoutManager = LinearLayoutManager(this)

        // GlobalScope is not tied to this activity, so the read keeps running after the screen
        // closes; a failure goes to the shared handler and is only printed.
        GlobalScope.launch(GlobalData.exceptionHandler) {
            getSession()
        }
        // Runs at the same time as the coroutine above, so there is no set order in which sSession
        // and the list are filled.
        fetchingJSON()

    }

    @Throws(MalformedURLException::class)
    private fun getSession() {
        // readText returns the whole response body as text, and the Race menu compares it exactly,
        // so the body must be exactly one of the session names.
        sSession = URL(GlobalData.sProjectUrl+"session2.php").readText() // this will call the php file
    }

    private fun fetchingJSON() {

        // isCancelable is false, so the user cannot dismiss the dialog while the request is
        // running.
        showSimpleProgressDialog(this, "Loading...", "Loading data...", false)
        // Example: with sId "7" and sCategoria "A" the query ends in
        // primacurvaJS.php?id_user=7&Categoria=A.
        URLstring = GlobalData.sProjectUrl+"primacurvaJS.php?id_user=${sId!!}&Categoria=${sCategoria!!}"
        // Volley delivers both callbacks on the main thread, so they can touch the dialog and the
        // RecyclerView directly.
        val request = StringRequest(
            Request.Method.GET, URLstring,
            { s ->
                Log.d("strrrrr", ">>" + s)
                try {
                    // Removed before parsing, so the dialog goes away even when the JSON turns out
                    // to be invalid.
                    removeSimpleProgressDialog()  //will remove progress dialog
                    var jsonObj = JSONObject(s)
                    // optString returns an empty string when status is absent, so only an explicit
                    // "false" skips the list, and then nothing is shown and no message appears.
                    if (jsonObj.optString("status") != "false") {


                        // Throws JSONException if the key or any field below is missing; rows
                        // added before the failing entry stay in data, but setupRecycler is not
                        // reached.
                        var PrimaCurvaArray: JSONArray =jsonObj.getJSONArray("PrimaCurva")
                        for (l in 0..PrimaCurvaArray.length() - 1){
                            val jsonObject: JSONObject = PrimaCurvaArray.getJSONObject(l)
                            // Rank comes from the array order, not from the payload: the entry at
                            // index 0 shows as "1".
                            var JSONpos = (l+1).toString()
                            var JSONMine = jsonObject.getString("id_user")
                            var JSONNumPilota = jsonObject.getString("NumPilotaWrite")
                            var JSONAuto = jsonObject.getString("Auto")
                            var JSONName= jsonObject.getString("Driver")
                            var JSONTime = jsonObject.getString("Time")
                            var JSONdelta = jsonObject.getString("DeltaPosWrite")
                            var JSONTyres = jsonObject.getString("Tyres")

                            // Rows whose id_user equals the stored sId are flagged "Yes", all
                            // others "No".
                            if (JSONMine == sId) {
                                JSONMine = "Yes"
                            } else {
                                JSONMine = "No"
                            }

                            // Replaces the car name with its drawable id written as text; any name
                            // not listed falls back to imgCars[0].
                            when (JSONAuto) {
                                "RedBullRB8" ->
                                    JSONAuto = imgCars[0].toString()
                                "FerrariF2012" ->
                                    JSONAuto = imgCars[1].toString()
                                "McLarenMP4-27" ->
                                    JSONAuto = imgCars[2].toString()
                                "LotusE20" ->
                                    JSONAuto = imgCars[3].toString()
                                "MercedesF1W03" ->
                                    JSONAuto = imgCars[4].toString()
                                "SauberC31" ->
                                    JSONAuto = imgCars[5].toString()
                                "ForceIndiaWJM05" ->
                                    JSONAuto = imgCars[6].toString()
                                "WilliamsFW34" ->
                                    JSONAuto = imgCars[7].toString()
                                "ToroRossoSTR7" ->
                                    JSONAuto = imgCars[8].toString()
                                "CaterhamCT01" ->
                                    JSONAuto = imgCars[9].toString()
                                "MarussiaMR01" ->
                                    JSONAuto = imgCars[10].toString()
                                "HRTF112" ->
                                    JSONAuto = imgCars[11].toString()
                                "McLarenMp4-51989" ->
                                    JSONAuto = imgCars[12].toString()
                                "McLarenMp4-131998" ->
                                    JSONAuto = imgCars[13].toString()
                                "WilliamsFW14B1992" ->
                                    JSONAuto = imgCars[14].toString()
                                "BrawnBGP0012009" ->
                                    JSONAuto = imgCars[15].toString()
                                "WilliamsFW191997" ->
                                    JSONAuto = imgCars[16].toString()
                                "BenettonB1951995" ->
                                    JSONAuto = imgCars[17].toString()
                                "Lotus97T1985" ->
                                    JSONAuto = imgCars[18].toString()
                                "BrabhamBT541985" ->
                                    JSONAuto = imgCars[19].toString()
                                "RenaultR262006" ->
                                    JSONAuto = imgCars[20].toString()
                                "RenaultRS101979" ->
                                    JSONAuto = imgCars[21].toString()
                                "Lotus101T1989" ->
                                    JSONAuto = imgCars[22].toString()
                                "AlfaRomeo1791980" ->
                                    JSONAuto = imgCars[23].toString()
                                "BMWSauberF1.072007" ->
                                    JSONAuto = imgCars[24].toString()
                                "ToyotaTF1092009" ->
                                    JSONAuto = imgCars[25].toString()

                                else -> JSONAuto = imgCars[0].toString()
                            }


                            // The drawable id written as text at the when is parsed back to Int
                            // here, and the constant " " and "0" arguments fill the slots the
                            // response does not provide.
                            var pilota = ItemsViewModel(JSONpos,JSONdelta," ",JSONNumPilota,JSONAuto.toInt(),JSONName,JSONTime," ","0",JSONTyres,JSONMine )
                            data.add(pilota)
                        }
                        // Builds a new adapter over the whole list on every successful response.
                        setupRecycler()
                    }
                } catch (e: JSONException) {
                    // Parse errors are only printed, so the screen stays without rows.
                    e.printStackTrace()
                }
            },
            {
                // Runs on any network or HTTP error and shows a short toast instead of the list.
                removeSimpleProgressDialog()
                Toast.makeText(applicationContext, "Network Connection Failed", Toast.LENGTH_SHORT).show()
            }
        )

        // A new request queue is created on each call.
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.add(request)

    }

    private fun setupRecycler() {
        // The adapter receives the same list object that fetchingJSON appends to.
        val adapter = CustomAdapterGara(data)
        recyclerview?.adapter = adapter

    }

    companion object {
        /**
         * Kept in the companion object, so one dialog reference is shared by every instance of
         * this activity.
         */
        private var mProgressDialog: ProgressDialog? = null
        fun showSimpleProgressDialog(context: Context, title: String, msg: String,isCancelable: Boolean) {
            try {
                // ProgressDialog.show both creates and displays the dialog; an existing reference
                // is reused instead.
                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDialog.show(context, title, msg)
                    mProgressDialog!!.setCancelable(isCancelable)
                }
                // Covers a dialog that was kept but is no longer visible.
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
        fun removeSimpleProgressDialog() {
            try {
                // The reference is cleared only after a visible dialog is dismissed; a dialog that
                // is not showing is kept and reused by showSimpleProgressDialog.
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
    fun Prev(view: android.view.View) {
        startActivity(Intent(this@FirstCurveViewActivity,GridActivity::class.java))
    }

    fun Next(view: android.view.View) {
        // Opens the race view with the Lap extra set to 1.
        startActivity(Intent(this, RaceViewActivity::class.java).apply{
            putExtra("Lap",1)
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu
        val inflater = menuInflater
        // The items handled in onOptionsItemSelected come from this menu resource.
        inflater.inflate(R.menu.nextrace, menu)
        return true
    }

    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {

        when (item.itemId) {

            R.id.FreePractice -> {
                startActivity(Intent(this, FreePracticeActivity::class.java))
            }
            R.id.Qualify -> {
                startActivity(Intent(this, QualifyActivity::class.java))
            }
            R.id.Grid -> {
                startActivity(Intent(this, GridActivity::class.java))
            }
            R.id.Race -> {
                // "Libere" and "Griglia" open the grid, "Start" opens a new instance of this
                // screen, and "Gara" and "Podio" open the race view without a Lap extra; any other
                // value, including the empty string before getSession finishes, starts nothing.
                when {
                    sSession == "Libere" -> {
                        startActivity(Intent(this, GridActivity::class.java))
                    }
                    sSession == "Griglia" -> {
                        startActivity(Intent(this, GridActivity::class.java))
                    }
                    sSession == "Start" -> {
                        startActivity(Intent(this, FirstCurveViewActivity::class.java))
                    }
                    sSession == "Gara" -> {
                        startActivity(Intent(this, RaceViewActivity::class.java))
                    }
                    sSession == "Podio" -> {
                        startActivity(Intent(this, RaceViewActivity::class.java))
                    }
                }
            }
            R.id.Strategy -> {
                startActivity(Intent(this, StrategyActivity::class.java))
            }
            R.id.Home -> {
                startActivity(Intent(this, HomeLoadedActivity::class.java))
            }
            R.id.Races -> {
                startActivity(Intent(this, RacesActivity::class.java))
            }

        }

        // Returns false even for handled items, so the system keeps passing the selection on to
        // any other handlers.
        return false
    }

}
