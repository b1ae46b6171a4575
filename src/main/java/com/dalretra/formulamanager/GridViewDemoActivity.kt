/*
 * Shows a demo qualifying classification. On creation it reads the stored user id from shared
 * preferences, fills a list of lap labels, and fetches a JSON list of times with Volley while a
 * shared progress dialog is shown. The success callback turns each entry into an ItemsViewModelFPQ
 * row. It picks a car picture through a name-to-index table that must line up with imgCars, and
 * marks rows that belong to the stored user. It then hands the accumulated list to
 * CustomAdapterFPQ on the RecyclerView. The Start handler and the options menu open other
 * activities.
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
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import org.json.JSONException
import org.json.JSONObject

class GridViewDemoActivity : AppCompatActivity() {

    public  var iLap = 0
    var  active = false
    var iMaxLap = 0
    /**
     * Filled by PopulateLaps from onCreate; being lateinit, any read before that call throws.
     */
    lateinit var  Laps: Array<String>
    /**
     * Read from preferences in onCreate and null when never saved, in which case no row is marked
     * as the user's.
     */
    var sId: String?= null
    var sCategoria: String? = null
    private var URLstring: String? = null
    var recyclerview: RecyclerView? = null

    var bFirst:Boolean? = false
    private val MY_PREFERENCES = "MyPref"
    private val SID = "sId"
    private val SCATEGORIA = "sCategoria"
    private val SSTOP = "sStop"
    var bReadyJS: String = "False"

    /**
     * Rows are appended by the response callback in server order, and setupRecycler hands this
     * same list to the adapter.
     */
    val data = ArrayList<ItemsViewModelFPQ>()

    /**
     * Order is a contract with the when in fetchingJSON: entry n is the picture for the car name
     * mapped to n, so the 26 entries cover indices 0 to 25.
     */
    val imgCars: Array<Int>  = arrayOf( R.drawable.redbullrb8,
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

    companion object {
        // Kept in the companion object, so one dialog reference is shared by every instance of
        // this activity; onDestroy lets go of it while it still shows.
        private var mProgressDialog: ProgressDialog? = null
        // Dismisses and forgets the dialog only while it is showing; a hidden dialog keeps its
        // reference and is reused by the next show call. Exceptions are only printed, so onDestroy
        // and the Volley callbacks carry on.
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

        fun showSimpleProgressDialog(
            context: Context,
            title: String, msg: String,
            isCancelable: Boolean
        ) {
            try {
                // The dialog is created once; later calls reuse it with its first context and
                // cancelable flag, and only re-show it when hidden.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gridviewdemo)

        // sId and sCategoria come from the private MyPref file and stay null when those keys were
        // never written.
        val sharedPreferences = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        sId = sharedPreferences.getString(SID , null)
        sCategoria = sharedPreferences.getString(SCATEGORIA, null)
        bReadyJS = "False"
        recyclerview = findViewById(R.id.recyclerview)
        recyclerview?.layoutManager = LinearLayoutManager(this)

        // Laps is filled synchronously before the request is queued; the rows arrive later on the
        // Volley callback.
        PopulateLaps()
            fetchingJSON()
    }

    override fun onDestroy() {
        // Dismisses the shared dialog while this activity still exists.
        removeSimpleProgressDialog()
        super.onDestroy()
    }

    // Populate Laps
    private fun PopulateLaps() {
        // Fixed at 58 slots: index 0 holds "Lap 1" and index 57 holds "Lap 58", and iMaxLap
        // records the same count.
        Laps = Array<String>(58) {""}
        iMaxLap = 58;
        for (i in 0 until 58) {
            Laps[i] = "Lap " + (i + 1)
        }
    }

    private fun fetchingJSON() {
        // show progress dialog
        showSimpleProgressDialog(this, "Loading...", "Loading data...", false)
        URLstring = GlobalData.sProjectUrl + "classificaqualificheviewdemo.php"
        val stringRequest = StringRequest(
            Request.Method.GET, URLstring,
            { s ->
                Log.d("strrrrr", ">>$s")
                try {
                    // close progress dialog
                    removeSimpleProgressDialog()
                    // The dialog is already closed at this point, so a body that is not valid JSON
                    // still leaves no dialog on screen.
                    val obj = JSONObject(s)
                    // optString gives an empty string for a missing status, so only an explicit
                    // "false" skips building rows and leaves the list as it was.
                    if (!obj.optString("status").equals(
                            "false"
                        )) {

                        val postArray = obj.getJSONArray("Times")
                        for (i in 0 until postArray.length()) {
                            val post = postArray.getJSONObject(i)

                            // Positions follow the order of the response, not a comparison of
                            // times: the first entry gets "1", the fifth gets "5".
                            val sRecord : String = (i + 1).toString()
                            // getString throws JSONException on a missing key. The catch below
                            // then ends the loop, rows added so far stay in data, and
                            // setupRecycler is not reached.
                            val User = post.getString("id_user")
                            val sNumPilota = post.getString("NumPilotaWrite")
                            val sCar = post.getString("Auto")
                            val sDriver = post.getString("Driver")
                            val sTempo = post.getString("Time")
                            val sDistacco = post.getString("Distacco")
                            val sTyres = post.getString("Tyres")
                            var bFromLogUser = "No"
                            // Maps the car name to an imgCars index, for example "WilliamsFW34"
                            // gives 7 and so R.drawable.williamsfw34. Any unmatched name,
                            // including one with different capitalisation, falls back to 0 and the
                            // first picture.
                            val iPosImg = when(sCar){
                                "RedBullRB8" -> 0
                                "FerrariF2012" -> 1
                                "McLarenMP4-27" -> 2
                                "LotusE20" -> 3
                                "MercedesF1W03" -> 4
                                "SauberC31" -> 5
                                "ForceIndiaWJM05" -> 6
                                "WilliamsFW34" -> 7
                                "ToroRossoSTR7" -> 8
                                "CaterhamCT01" -> 9
                                "MarussiaMR01" -> 10
                                "HRTF112" -> 11
                                "McLarenMp4-51989" -> 12
                                "McLarenMp4-131998" -> 13
                                "WilliamsFW14B1992" -> 14
                                "BrawnBGP0012009" -> 15
                                "WilliamsFW191997" -> 16
                                "BenettonB1951995" -> 17
                                "Lotus97T1985" -> 18
                                "BrabhamBT541985" -> 19
                                "RenaultR262006" -> 20
                                "RenaultRS101979" -> 21
                                "Lotus101T1989" -> 22
                                "AlfaRomeo1791980" -> 23
                                "BMWSauberF1.072007" -> 24
                                "ToyotaTF1092009" -> 25
                                else -> 0
                            }
                            // Exact string match. When sId is null it never matches, because
                            // getString returns a non-null string.
                            if (User == sId){
                                bFromLogUser = "Yes"
                            }
                            // The last argument is the text "Yes" or "No", not a Boolean.
                            data.add (ItemsViewModelFPQ(
                                sRecord,
                                " ",
                                " ",
                                sNumPilota,
                                imgCars[iPosImg],
                                sDriver,
                                sTempo,
                                sDistacco,
                                sTyres,
                                bFromLogUser
                            ))

                        }


                        // This will pass the ArrayList to our Adapter
                        setupRecycler()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }) { error -> removeSimpleProgressDialog(); Toast.makeText(applicationContext, "Network Connection Failed", Toast.LENGTH_SHORT).show() }
        // A new queue is created for each fetch, and the request is queued on it.
        val requestQueue: RequestQueue = Volley.newRequestQueue(this)
        requestQueue.add(stringRequest)
    }

    private fun setupRecycler() {
            // A new adapter is built on each call, always over the same data list.
            var adapter = CustomAdapterFPQ(data, this)
            recyclerview?.adapter = adapter
        }


    /**
     * The View parameter is unused; the signature matches what a click handler receives.
     */
    fun Start(view: View) {

        val intent = Intent(this, FirstCurveReViewDemoActivity::class.java)

        startActivity(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        // Inflates R.menu.unreg; returning true lets the menu be shown.
        inflater.inflate(R.menu.unreg, menu)
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Item ids other than Home and Demo fall through without any action.
        when (item.itemId) {

            R.id.Home -> {


                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
            }

            R.id.Demo -> {
                // Opens a fresh instance of this same activity on top of the stack, and that
                // instance runs its own fetch.
                val intent = Intent(this, GridViewDemoActivity::class.java)
                startActivity(intent)
            }
        }
        // Returns false on every path, including after an activity has been started.
        return false
    }

}
