/*
 * Shows the starting grid for one race. onCreate reads the user id and category from shared
 * preferences and the race number from the intent, then a background coroutine downloads the
 * session name and the grid JSON as plain text. Back on the main thread, ElabQualifyJS turns each
 * entry of the "Times" array into a row model in data, and PrintQualify hands data to a
 * RecyclerView adapter. The options menu opens other screens, and the Strategy and Race items
 * choose their target from the session text in sSession. getQualify must finish before
 * ElabQualifyJS, which reads the lateinit sQualifyJS.
 */
package com.dalretra.formulamanager

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class GridReViewActivity : AppCompatActivity() {
    private val TAG = "GridReViewActivity"
    private var lv: ListView? = null
    var listView: ListView? = null
    lateinit var sNumber: Array<String>
    lateinit var sAuto: Array<String>
    lateinit var sTime: Array<String>
    lateinit var sDistacco: Array<String>
    var rowItemsFP: List<RowItemFP>? = null
    lateinit var iAuto: IntArray
    var iRace = 0
    lateinit var sRace: String
    lateinit var sCategory: Array<String>
    lateinit var sDriver: Array<String>
    var timesList: ArrayList<HashMap<String, String>>? = null
    private val SCATEGORIA = "sCategoria"
    private val SID = "sId"
    private val MY_PREFERENCES = "MyPref"
    var iIfF = 0
    var iCountUser = 0
    lateinit var sIdUser: Array<String>
    lateinit var sIdUserAna: Array<String>
    lateinit var sDriverAna: Array<String>
    lateinit var sIdUserQua: Array<String>
    lateinit var sNum1Ana: Array<String>
    lateinit var sTeamAna: Array<String>
    var sId: String? = null
    var sPosition: String? = null
    var pDialog: ProgressDialog? = null
    var anagraficaList: ArrayList<HashMap<String, String>>? = null
    var classificaList: ArrayList<HashMap<String, String>>? = null
    var qualityList: ArrayList<HashMap<String, Int>>? = null
    var sCategoria: String? = null
    /**
     * Written by getSession on a background thread and read by the menu handlers on the main
     * thread.
     */
    var sSession: String = ""
    var ReadyQuality: Boolean? = null
    var ReadyFP: Boolean? = null
    var ReadyAnagrafica: Boolean? = null
    var recyclerview: RecyclerView? = null
    var tvTest: TextView? = null
    var timesList2: List<TimesFP> = ArrayList()
    var anagraficaList2: List<Anagrafica> = ArrayList()
    var qualityList2: List<Quality> = ArrayList()
    lateinit var imgAuto: Array<ImageView?>
    /**
     * Raw grid JSON text, assigned only by getQualify; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sQualifyJS: String
    /**
     * Rows are only ever appended, never cleared, so each extra call to ElabQualifyJS adds the
     * whole grid again.
     */
    val data = ArrayList<ItemsViewModelFPQ>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gridreviewstart)
        val shared =
            getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        // When no id is stored this is null, and since the JSON id_user is always a string, no row
        // is then marked as the user's.
        sId = shared.getString(SID, null)
        // A missing category stays null and is concatenated into the grid URL as the text "null".
        sCategoria = shared.getString(SCATEGORIA, null)
        recyclerview = findViewById(R.id.recyclerview)
        recyclerview?.layoutManager = LinearLayoutManager(this)
        timesList = ArrayList()
        anagraficaList = ArrayList()
        classificaList = ArrayList()
        qualityList = ArrayList()
        val extras = intent.extras
        // Without extras iRace stays 0, so the grid for race "0" is requested.
        if (extras != null) {
            iRace = extras.getInt("Race")
        }
        sRace = iRace.toString()
        // Download session and grid in the background, then show the grid on the main thread
        GlobalScope.launch(GlobalData.exceptionHandler) {
            getSession()
            getQualify()
            // readText blocks, so this inner launch starts only after both downloads have
            // returned; if either one throws, the exception goes to GlobalData.exceptionHandler
            // and nothing is displayed.
            GlobalScope.launch(Dispatchers.Main) {
                ElabQualifyJS()
                PrintQualify()
            }
        }
    }

    /**
     * Builds the request from category and race, e.g. category "F1" and race 3 give
     * "gridreview.php?Categoria=F1&Race=3" after sProjectUrl; the blocking read must stay off the
     * main thread.
     */
    private fun getQualify() {
        val sURL =
            GlobalData.sProjectUrl + "gridreview.php?Categoria=" + sCategoria + "&Race=" + sRace
        val url = URL(sURL)
        sQualifyJS = url.readText()
    }

    /**
     * The grid position comes from the array order, not from the JSON: the third entry becomes
     * position "3". A missing "Times" key makes getJSONArray throw JSONException.
     */
    internal fun ElabQualifyJS() {
        val jsonObj = sQualifyJS?.let { JSONObject(it) }
        val Times: JSONArray?
        Times = jsonObj?.getJSONArray("Times")
        if (Times != null) {
            for (i in 0 until Times.length()) {
                val c = Times.getJSONObject(i)
                val Posizione = (i + 1).toString()
                val id_user = c.getString("id_user")
                val PilotaNum = c.getString("NumPilotaWrite")
                val Auto = c.getString("Auto")
                val Driver = c.getString("Driver")
                var Time = c.getString("Time")
                val Distacco = c.getString("Distacco")
                val Tyres = c.getString("Tyres")
                var sUser = "No"
                // Only this row gets sUser "Yes", marking the signed-in user's entry for the
                // adapter.
                if (id_user == sId) {
                    sUser = "Yes"
                }
                // Only an exact match of this text is shown as "NQ"; other times pass through
                // unchanged.
                if (Time == "5.00.000") {
                    Time = "NQ"
                }
                // Index of the car picture in imgCars; unknown cars use the first one
                var iImg = 0
                when (Auto) {
                    "RedBullRB8" -> iImg = 0
                    "FerrariF2012" -> iImg = 1
                    "McLarenMP4-27" -> iImg = 2
                    "LotusE20" -> iImg = 3
                    "MercedesF1W03" -> iImg = 4
                    "SauberC31" -> iImg = 5
                    "ForceIndiaWJM05" -> iImg = 6
                    "WilliamsFW34" -> iImg = 7
                    "ToroRossoSTR7" -> iImg = 8
                    "CaterhamCT01" -> iImg = 9
                    "MarussiaMR01" -> iImg = 10
                    "HRTF112" -> iImg = 11
                    "McLarenMp4-51989" -> iImg = 12
                    "McLarenMp4-131998" -> iImg = 13
                    "WilliamsFW14B1992" -> iImg = 14
                    "BrawnBGP0012009" -> iImg = 15
                    "WilliamsFW191997" -> iImg = 16
                    "BenettonB1951995" -> iImg = 17
                    "Lotus97T1985" -> iImg = 18
                    "BrabhamBT541985" -> iImg = 19
                    "RenaultR262006" -> iImg = 20
                    "RenaultRS101979" -> iImg = 21
                    "Lotus101T1989" -> iImg = 22
                    "AlfaRomeo1791980" -> iImg = 23
                    "BMWSauberF1.072007" -> iImg = 24
                    "ToyotaTF1092009" -> iImg = 25
                }
                // The car picture is resolved through iImg, e.g. "FerrariF2012" gives index 1 and
                // so R.drawable.ferrarif2012.
                data.add(
                    ItemsViewModelFPQ(
                        Posizione,
                        " ",
                        " ",
                        PilotaNum,
                        imgCars[iImg],
                        Driver,
                        Time,
                        Distacco,
                        Tyres, sUser
                    )
                )
            }
        }
    }

    /**
     * Builds a new adapter over the shared data list each time; it must run on the main thread
     * because it touches the view.
     */
    internal fun PrintQualify() {
        val adapter = CustomAdapterFPQ(data, this)

        recyclerview?.adapter = adapter
    }

    /**
     * Blocking download of the current session name into sSession, used by onCreate and the
     * Strategy menu item.
     */
    private fun getSession() {
        val sURL = GlobalData.sProjectUrl + "session2.php"
        val url = URL(sURL)
        sSession = url.readText()
    }

    /**
     * Opens FreePracticeDoActivity with no extras.
     */
    fun ListProva(view: View?) {
        val i2 = Intent(this, FreePracticeDoActivity::class.java)
        startActivity(i2)
    }

    /**
     * Passes the race number on under the same "Race" key that onCreate reads.
     */
    fun Start(view: View?) {
        val i = Intent(this, FirstCurveReViewActivity::class.java)
        i.putExtra("Race", iRace)
        startActivity(i)
    }

    /**
     * Returning true makes the inflated nextrace menu visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.nextrace, menu)
        return true
    }

    /**
     * Returns false for every item, including the ones handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.Home -> {
                val i = Intent(this, HomeLoadedActivity::class.java)
                startActivity(i)
            }
            R.id.Qualify -> {
                val i2 = Intent(this, QualifyActivity::class.java)
                startActivity(i2)
            }
            // Opens a new instance of this screen without a "Race" extra, so that instance loads
            // race 0.
            R.id.Grid -> {
                val i3 = Intent(this, GridReViewActivity::class.java)
                startActivity(i3)
            }
            R.id.FreePractice -> {
                val i4 = Intent(this, FreePracticeActivity::class.java)
                startActivity(i4)
            }
            R.id.Races -> {
                val i5 = Intent(this, RacesActivity::class.java)
                startActivity(i5)
            }
            R.id.Strategy -> {
                // Downloads the session again before choosing, so the choice follows the server's
                // current value: "Gara" opens StrategyLiveActivity, any other text opens
                // StrategyActivity.
                GlobalScope.launch(GlobalData.exceptionHandler) {
                    getSession()
                    GlobalScope.launch(Dispatchers.Main) {
                        if (sSession == "Gara") {
                            val i1 = Intent(this@GridReViewActivity, StrategyLiveActivity::class.java)
                            startActivity(i1)
                        }else {
                            val i1 = Intent(this@GridReViewActivity, StrategyActivity::class.java)
                            startActivity(i1)
                        }
                    }
                }
            }
            R.id.Race -> {
                var i6: Intent? = null
                // This uses the session text from the last download, empty before getSession has
                // assigned it. "Libere" and "Griglia" both reopen this grid, and "Gara" and "Podio"
                // both open RaceViewActivity; any other text opens nothing.
                if (sSession == "Libere") {
                    i6 = Intent(this, GridReViewActivity::class.java)
                } else if (sSession == "Griglia") {
                    i6 = Intent(this, GridReViewActivity::class.java)
                } else if (sSession == "Start") {
                    // "Start" opens FirstCurveViewActivity.
                    i6 = Intent(this, FirstCurveViewActivity::class.java)
                } else if (sSession == "Gara") {
                    i6 = Intent(this, RaceViewActivity::class.java)
                }else if (sSession == "Podio") {
                    i6 = Intent(this, RaceViewActivity::class.java)
                }
                if (i6 != null) startActivity(i6)
            }
        }
        return false
    }

    companion object {
        /**
         * Order matters: each position here must match the index chosen in the when block of
         * ElabQualifyJS, 26 pictures at indices 0 to 25.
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
    }
}
