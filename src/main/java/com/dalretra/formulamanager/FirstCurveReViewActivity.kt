/*
 * Loads a race's first-corner standings from the server, lists them, and steps to the previous or
 * next review screen. onCreate reads the stored user id and category plus the "Race" extra, then
 * fetchingJSON sends a Volley GET. The success callback turns each "PrimaCurva" entry into a row,
 * maps the car name to an index into imgCars and marks rows belonging to the stored user, then
 * setupRecycler attaches the adapter. A progress dialog kept in the companion object is shown
 * before the request and removed in either callback.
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
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import org.json.JSONException
import org.json.JSONObject

class FirstCurveReViewActivity : AppCompatActivity() {
    var recyclerview: RecyclerView? = null
    var bFirst : Boolean? = false
    lateinit var Laps : Array<String>
    var iRace:Int = 0

    /**
     * Starts at 1 on every creation; Prev decrements it to choose the screen it opens.
     */
    var iLap:Int = 1 // LAP 
    var sId: String? = null
    var sCategoria: String? = null


    private lateinit var URLstring : String
    var iMaxLap:Int = 0 // LAP

//    Array
    val data = ArrayList<ItemsViewModel>()

    var bReadyJS : String = "False"
    var active : Boolean = false

    /**
     * These key names must match the ones the values were stored under, or the reads in onCreate
     * return null.
     */
    private val MY_PREFERENCES = "MyPref"
    private val SID = "sId"
    private val SCATEGORIA = "sCategoria"
    private val SSTOP = "sStop"
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_firstcurvereview)


       //Db
        val sharedPreferences = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        // Both are null when nothing was stored (a visitor); fetchingJSON then sends "null".
        sId = sharedPreferences.getString(SID, null)
        sCategoria = sharedPreferences.getString(SCATEGORIA, null)

        //   Intent
        val extras = intent.extras
        // Without extras iRace stays 0 and the request asks for Race=0.
        if (extras != null) { iRace = extras.getInt("Race") }
        bReadyJS = "False"

        recyclerview = findViewById(R.id.recyclerview)
        recyclerview?.layoutManager = LinearLayoutManager(this)
        fetchingJSON()
    }


    
    /* ------------------------------------------------------ Volley Runner ---------------------------------------------------*/
    private fun fetchingJSON() {
        // The dialog is not cancelable, so it stays up until one of the two Volley callbacks
        // removes it.
        showSimpleProgressDialog(this, "Loading...", "Loading data...", false)

        // For example, id 12, category A and race 3 give
        // "primacurvareview.php?id_user=12&Categoria=A&Race=3" after the project URL.
        URLstring = GlobalData.sProjectUrl + "primacurvareview.php?" + "id_user="+ sId +"&Categoria="+ sCategoria +"&Race="+ iRace
        
        val stringRequest = StringRequest(Request.Method.GET, URLstring,
            { response ->

                Log.d("strrrrr", ">>$response")
                try {
                    // Removing the dialog before parsing means a JSONException below still leaves
                    // the screen without a stuck dialog.
                    removeSimpleProgressDialog();  //will remove progress dialog

                    // A body that is not a JSON object throws here and lands in the catch, so no
                    // rows are shown.
                    val j = JSONObject(response)

                    if (j.optString("status") == "false") {

                    } else {

                        var jsonArrayWeather = j.getJSONArray("PrimaCurva")
                        for (i in 0 until jsonArrayWeather.length()) {
                            // Positions come from array order alone: entry 0 is shown as "1", so
                            // the list follows the order the server sends.
                            var jsonObjectWeather = jsonArrayWeather.getJSONObject(i)

                            // getString() : to get String from json
                            val pos = (i + 1).toString()
                            // getString throws when a key is missing, which ends the loop; rows
                            // already added stay in data, but setupRecycler is skipped and no list
                            // appears.
                            val idUser = jsonObjectWeather.getString("id_user")
                            val NumPilota = jsonObjectWeather.getString("NumPilotaWrite")
                            val Auto = jsonObjectWeather.getString("Auto")
                            val Driver = jsonObjectWeather.getString("Driver")
                            val Time = jsonObjectWeather.getString("Time")
                            val Delta = jsonObjectWeather.getString("DeltaPosWrite")
                            val Tyres = jsonObjectWeather.getString("Tyres")

                            // When no user id is stored, sId is null and never equals idUser, so
                            // no row is marked.
                            val Mine: String = if (idUser == sId) "Yes" else "No"

                            var IntAuto = 0
                            // Each number indexes imgCars, so both must keep the same order. A
                            // name not listed keeps IntAuto at 0 and shows the first car image.
                            when (Auto) {
                                "RedBullRB8" -> IntAuto = 0
                                "FerrariF2012" -> IntAuto = 1
                                "McLarenMP4-27" -> IntAuto = 2
                                "LotusE20" -> IntAuto = 3
                                "MercedesF1W03" -> IntAuto = 4
                                "SauberC31" -> IntAuto = 5
                                "ForceIndiaWJM05" -> IntAuto = 6
                                "WilliamsFW34" -> IntAuto = 7
                                "ToroRossoSTR7" -> IntAuto = 8
                                "CaterhamCT01" -> IntAuto = 9
                                "MarussiaMR01" -> IntAuto = 10
                                "HRTF112" -> IntAuto = 11
                                "McLarenMp4-51989" -> IntAuto = 12
                                "McLarenMp4-131998" -> IntAuto = 13
                                "WilliamsFW14B1992" -> IntAuto = 14
                                "BrawnBGP0012009" -> IntAuto = 15
                                "WilliamsFW191997" -> IntAuto = 16
                                "BenettonB1951995" -> IntAuto = 17
                                "Lotus97T1985" -> IntAuto = 18
                                "BrabhamBT541985" -> IntAuto = 19
                                "RenaultR262006" -> IntAuto = 20
                                "RenaultRS101979" -> IntAuto = 21
                                "Lotus101T1989" -> IntAuto = 22
                                "AlfaRomeo1791980" -> IntAuto = 23
                                "BMWSauberF1.072007" -> IntAuto = 24
                                "ToyotaTF1092009" -> IntAuto = 25
                            }
                            // Arguments follow the row model's constructor order; the blank and
                            // "0" values fill columns this screen has no data for.
                            val model = ItemsViewModel(
                                pos,
                                Delta,
                                " ",
                                NumPilota,
                                imgCars[IntAuto],
                                Driver,
                                Time,
                                " ",
                                "0",
                                Tyres,
                                Mine
                            )
                            data.add(model)
                        }
                        // Called once after the whole array is read, so the adapter sees the
                        // complete list.
                        setupRecycler();
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, {
                // On a network error the dialog is removed, a toast is shown and the list stays
                // empty.
                removeSimpleProgressDialog()
                Toast.makeText(applicationContext, "Network Connection Failed", Toast.LENGTH_SHORT).show()
            })
        // Add a new request to the RequestQueue.
        Volley.newRequestQueue(this).add(stringRequest)
    }

    /**
     * Builds a fresh adapter over the data field each time it is called.
     */
    private fun setupRecycler() {
        val adapter = CustomAdapterGara(data)
        recyclerview?.adapter = adapter
    }

    /*--------------------------------------------------------  Images Cars !!! -------------------------------- */

    val imgCars : Array<Int> = arrayOf(
        R.drawable.redbullrb8, //0
        R.drawable.ferrarif2012, //1
        R.drawable.mclarenmp427, //2
        R.drawable.lotuse20, //3
        R.drawable.mercedesf1w03, //4
        R.drawable.sauberc31, //5
        R.drawable.forceindiawjm05,//6
        R.drawable.williamsfw34,//7
        R.drawable.tororossostr7,//8
        R.drawable.caterhamct01,//9
        R.drawable.marussiamr01,//10
        R.drawable.hrtf112,//11
        R.drawable.mclarenmp451989,//12
        R.drawable.mclarenmp4131998,//13
        R.drawable.williamsfw14b1992,//14
        R.drawable.brawnbgp0012009,//15
        R.drawable.williamsfw191997,//16
        R.drawable.benettonb1951995,//17
        R.drawable.lotus97t1985, //18
        R.drawable.brabhambt541985, //19
        R.drawable.renaultr262006, //20
        R.drawable.renaultrs101979, //21
        R.drawable.lotus101t1989, //22
        R.drawable.alfaromeo1791980, //23
        R.drawable.bmwsauberf1072007, //24
        R.drawable.toyotatf1092009 //25
    )
/*------------------------------------------------------------------------------------------------------------*/

    //Button on Click
    fun Prev(view: View) {


        // Stores "TRUE" under SSTOP before leaving this screen.
        val sharedPreferences = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString(SSTOP, "TRUE")
        editor.apply()
        sharedPreferences.edit().apply()

        active = false
        iLap = iLap - 1
        // Because iLap starts at 1, the decrement gives 0 and opens the grid review for the same
        // race; any other value reopens this activity with the lap number.
        if(iLap == 0) {
            val IntentGrid = Intent( this,GridReViewActivity::class.java)
            IntentGrid.putExtra("Race", iRace)
            startActivity(IntentGrid)
        }
        else {
            val IntentFirst = Intent(this, FirstCurveReViewActivity::class.java)
            IntentFirst.putExtra("Lap", iLap)
            IntentFirst.putExtra("Race", iRace)
            startActivity(IntentFirst)
        }
    }

    fun Next(view: View) {

        // Next always opens the race review at lap 1 for the current race.
        val IntentRace = Intent( this,RaceReViewActivity::class.java)
        IntentRace.putExtra("Lap", 1)
        IntentRace.putExtra("Race", iRace)
        startActivity(IntentRace)

    }

    // main option menu
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        // Inflates the unregistered-user menu, whose Home entry goes to MainActivity.
        inflater.inflate(R.menu.unreg,menu)
        return true
    }

    //Menu Home
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when(item.itemId){
            R.id.Demo -> {
                val DemoIntent = Intent(this, GridViewDemoActivity::class.java)
                startActivity(DemoIntent)
            }
            R.id.Home -> {
                val HomeIntent = Intent(this, MainActivity::class.java)
                startActivity(HomeIntent)
            }
        }
        // Returns false for every item, whether or not one of the two ids started a screen.
        return false
    }

    companion object {
        /**
         * Kept in the companion object, so one dialog reference is shared by every instance of
         * this activity and holds the Context it was created with.
         */
        private var mProgressDialog: ProgressDialog? = null
        /*--------------------------------------------------------  Progress Bar -------------------------------- */
        fun showSimpleProgressDialog(
            context: Context, title: String,
            msg: String, isCancelable: Boolean
        ) {
            try {
                // ProgressDialog.show both creates and displays the dialog; an existing reference
                // is reused instead of creating a second dialog.
                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDialog.show(context, title, msg)
                    mProgressDialog!!.setCancelable(isCancelable)
                }
                // Shows a dialog that exists but is hidden, and does nothing when it is already
                // visible.
                if (!mProgressDialog!!.isShowing()) {
                    mProgressDialog!!.show()
                }
            } catch (ie: IllegalArgumentException) {
                // Failures while showing are only printed, never rethrown, so the request still
                // goes out.
                ie.printStackTrace()
            } catch (re: RuntimeException) {
                re.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Method to remove simple progress dialog
         */
        fun removeSimpleProgressDialog() {
            try {
                // The reference is cleared only after a visible dialog is dismissed; a hidden one
                // stays stored and is reused by the next show call.
                if (mProgressDialog != null) {
                    if (mProgressDialog!!.isShowing()) {
                        mProgressDialog!!.dismiss()
                        mProgressDialog = null
                    }
                }
            } catch (ie: IllegalArgumentException) {
                // Failures while dismissing are only printed, so the response handling carries on.
                ie.printStackTrace()

            } catch (re: RuntimeException) {
                re.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
