/*
 * Loads a demo first-curve standings list from the server and shows it in a RecyclerView. onCreate
 * reads the stored user id and category from shared preferences, prepares the list, then calls
 * fetchingJSON. fetchingJSON shows a progress dialog and sends a Volley GET. Its response callback
 * turns each JSON row into an ItemsViewModel, mapping the car name to a drawable, and then calls
 * setupRecycler. The dialog lives in the companion object, so all instances of this activity share
 * it; it is dismissed on response, on network error and in onDestroy.
 */
package com.dalretra.formulamanager

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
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

class FirstCurveReViewDemoActivity : AppCompatActivity() {

    /**
     * Set in onCreate before the request starts, so the response callback can attach the adapter
     * to it.
     */
    var recyclerview: RecyclerView? =null

    var active = false

    /**
     * Compared with each row's id_user to flag the user's own row. When no id is stored it stays
     * null and no row is flagged.
     */
    var sId: String? = null
    var sCategoria: String? = null

    var iLap: Int = 0
    var iMaxLap: Int = 0

    private var URLstring: String? = null
    var bFirst: Boolean? = false

    private val MY_PREFERENCES = "MyPref"
    private val SID = "sId"
    private val SCATEGORIA = "sCategoria"
    private val SSTOP = "sStop"
    var bReadyJS: String ="False"

    /**
     * Rows are appended here and never cleared, so each run of fetchingJSON adds to what the list
     * already holds.
     */
    val data = ArrayList<ItemsViewModel>()

    /**
     * The position in this array is the index chosen by the when block in fetchingJSON. Index 0 is
     * also the image used for any car name that block does not know.
     */
    val imgCars = arrayOf(
        //Constructor
        R.drawable.redbullrb8,      //0
        R.drawable.ferrarif2012,    //1
        R.drawable.mclarenmp427,    //2
        R.drawable.lotuse20,        //3
        R.drawable.mercedesf1w03,   //4
        R.drawable.sauberc31,       //5
        R.drawable.forceindiawjm05, //6
        R.drawable.williamsfw34,    //7
        R.drawable.tororossostr7,   //8
        R.drawable.caterhamct01,    //9
        R.drawable.marussiamr01,    //10
        R.drawable.hrtf112,         //11
        R.drawable.mclarenmp451989, //12
        R.drawable.mclarenmp4131998,//13
        R.drawable.williamsfw14b1992,//14
        R.drawable.brawnbgp0012009, //15
        R.drawable.williamsfw191997, //16
        R.drawable.benettonb1951995,//17
        R.drawable.lotus97t1985,    //18
        R.drawable.brabhambt541985, //19
        R.drawable.renaultr262006,  //20
        R.drawable.renaultrs101979, //21
        R.drawable.lotus101t1989,   //22
        R.drawable.alfaromeo1791980,//23
        R.drawable.bmwsauberf1072007, //24
        R.drawable.toyotatf1092009  //25
    )

    lateinit var Laps: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_firstcurvereviewdemo)
        //Recupero Dati
        val pref = getSharedPreferences(
            MY_PREFERENCES,
            Context.MODE_PRIVATE
        )

        sId = pref.getString(SID, null)
        sCategoria = pref.getString(SCATEGORIA,null)

        // Reset on every creation of the screen.
        bReadyJS = "False"


        recyclerview = findViewById(R.id.recyclerview)
        // A layout manager is needed before the adapter set later in setupRecycler can lay out any
        // rows.
        recyclerview?.layoutManager = LinearLayoutManager(this)


        // Runs on every creation, so a recreated activity, for example after rotation, requests
        // the data again.
        fetchingJSON()




    }

    override fun onDestroy() {
        // The shared dialog would otherwise keep this screen while it still shows.
        removeSimpleProgressDialog()
        super.onDestroy()
    }
    private fun fetchingJSON() {

        // Not cancelable, so the dialog stays up until the response or error listener removes it.
        showSimpleProgressDialog(this, "Loading...","Loading data...",false)


        URLstring = GlobalData.sProjectUrl + "primacurvaviewdemoJS.php"
        // The error listener, passed as the last argument, dismisses the dialog and shows a short
        // network-failure toast. It adds no rows.
        val stringRequest = StringRequest(Request.Method.GET, URLstring,
            { s ->
                Log.d("strrrrr", ">>$s")
                try {
                    // Dismissed before parsing, so a JSONException below still leaves no dialog on
                    // screen.
                    removeSimpleProgressDialog()
                    val j_obj = JSONObject(s)
                    // optString returns an empty string when status is absent, which is not
                    // "false", so such a response is still parsed.
                    if (j_obj.optString("status") != "false") {

                        // getJSONArray throws if PrimaCurva is missing. The catch below handles
                        // it, and no adapter is set.
                        val result = j_obj.getJSONArray("PrimaCurva")
                        var sPosition: String
                        var iAuto: Int

                        for (i in 0 until result.length()) {
                            val column = result.getJSONObject(i)

                            // Ranks come from array order: the element at index 0 becomes "1",
                            // index 1 becomes "2".
                            sPosition = (i + 1).toString()
                            val sUser = column.getString("id_user")
                            val sNumPilota = column.getString("NumPilotaWrite")
                            val sCar = column.getString("Auto")
                            val sDriver = column.getString("Driver")
                            val sTime = column.getString("Time")
                            // These four values are fixed for every row and do not come from the
                            // server.
                            val sDrs = " "
                            val sDistaccoOri = "0"
                            val sDelta = column.getString("DeltaPosWrite")
                            val sDistacco = " "
                            val sGomme = column.getString("Tyres")

                            // Marks the row that belongs to the logged-in user
                            val sYou = if (sUser == sId) "Yes" else "No"

                            // Matching is exact and case-sensitive. For example, "FerrariF2012"
                            // gives 1 and so imgCars[1]. A name differing only in case falls to
                            // the else branch and gets image 0.
                            when (sCar) {
                            "RedBullRB8"        -> {iAuto=0}    //0
                            "FerrariF2012"      -> {iAuto=1}    //1
                            "McLarenMP4-27"     -> {iAuto=2}    //2
                            "LotusE20"          -> {iAuto=3}    //3
                            "MercedesF1W03"     -> {iAuto=4}    //4
                            "SauberC31"         -> {iAuto=5}    //5
                            "ForceIndiaWJM05"   -> {iAuto=6}    //6
                            "WilliamsFW34"      -> {iAuto=7}    //7
                            "ToroRossoSTR7"     -> {iAuto=8}    //8
                            "CaterhamCT01"      -> {iAuto=9}    //9
                            "MarussiaMR01"      -> {iAuto=10}   //10
                            "HRTF112"       -> {iAuto=11}   //11
                            "McLarenMp4-51989"      -> {iAuto=12}    //12
                            "McLarenMp4-131998"     -> {iAuto=13}    //13
                            "WilliamsFW14B1992"     -> {iAuto=14}    //14
                            "BrawnBGP0012009"       -> {iAuto=15}    //15
                            "WilliamsFW191997"      -> {iAuto=16}    //16
                            "BenettonB1951995"      -> {iAuto=17}    //17
                            "Lotus97T1985"          -> {iAuto=18}    //18
                            "BrabhamBT541985"       -> {iAuto=19}    //19
                            "RenaultR262006"        -> {iAuto=20}    //20
                            "RenaultRS101979"       -> {iAuto=21}    //21
                            "Lotus101T1989"         -> {iAuto=22}    //22
                            "AlfaRomeo1791980"      -> {iAuto=23}    //23
                            "BMWSauberF1.072007"    -> {iAuto=24}    //24
                            "ToyotaTF1092009"       -> {iAuto=25}    //25
                            else -> {
                                iAuto=0
                            }
                        }

                            // Arguments are positional, so this order must match the
                            // ItemsViewModel constructor.
                            val ItemDemoRace = ItemsViewModel(
                                sPosition,
                                sDelta,
                                sDrs,
                                sNumPilota,
                                imgCars[iAuto],
                                sDriver,
                                sTime,
                                sDistacco,
                                sDistaccoOri,
                                sGomme,
                                sYou
                            )

                            data.add(ItemDemoRace)

                        }







                        // Reached only if every row parsed. A JSONException partway through leaves
                        // the earlier rows in data with no adapter shown.
                        setupRecycler()
                    }
                } catch (e: JSONException) {
                    // Only JSONException is caught here.
                    e.printStackTrace()
                }
            }
        )
        { e -> removeSimpleProgressDialog(); Toast.makeText(applicationContext, "Network Connection Failed", Toast.LENGTH_SHORT).show() }

        // getting JSON string from URL
        val queue = Volley.newRequestQueue(this)
        // A new request queue is created on each call.
        queue.add(stringRequest)

    }

  private fun setupRecycler(){

      // Each call builds a new adapter over the same shared data list.
      val adapter = CustomAdapterGara(data)
      recyclerview?.adapter = adapter

  }
    
    
    
    
    
    
    
    
    //BottomBar
    fun Prev(view: View) {
        val intent = Intent(this, GridViewDemoActivity::class.java)
        startActivity(intent)
    }

    fun Next(view: View){
        val intent = Intent(this, RaceReViewDemoActivity::class.java)
        // Opens the race review starting at lap 1.
        intent.putExtra("Lap", 1)
        startActivity(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater : MenuInflater = menuInflater
        inflater.inflate(R.menu.unreg, menu);
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.Demo  -> {
                val intent = Intent(this, GridViewDemoActivity::class.java)
                startActivity(intent)
            }
            R.id.Home  -> {
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
            }

        }
        // False is returned even after an item is handled, and super is not called.
        return false
    }

    companion object {
        /**
         * Static, so one dialog and the Context it was built with are shared by every instance of
         * this activity.
         */
        private var mProgressDialog: ProgressDialog? = null


        fun removeSimpleProgressDialog() {
            try {
                // The reference is cleared only when the dialog is showing. A hidden dialog is
                // kept and shown again by showSimpleProgressDialog.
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
        fun showSimpleProgressDialog(
            context: Context, title: String, msg: String,
            isCancelable: Boolean
        ) {
            try {
                // ProgressDialog.show both creates and displays the dialog. A dialog that already
                // exists is reused with its original title, message and Context, and the new
                // arguments are ignored.
                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDialog.show(context, title, msg)
                    mProgressDialog!!.setCancelable(isCancelable)
                }

                // Covers a kept dialog that was hidden without being removed.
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

}
