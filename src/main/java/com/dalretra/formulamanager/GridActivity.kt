/*
 * Shows a qualifying grid as a scrolling list. On create it reads the user id and category from
 * private shared preferences. A background coroutine then fetches the current session name and a
 * qualifying JSON text from the project server. Back on the main thread, each "Times" entry
 * becomes a row model and the rows go to a RecyclerView adapter. The fetched session string
 * decides which screen the Race menu item opens, while the Strategy item fetches it again before
 * choosing. getQualify must finish before ElabQualifyJS runs, because sQualifyJS is lateinit.
 */
package com.dalretra.formulamanager

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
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
import org.json.JSONObject

class GridActivity : AppCompatActivity() {

    private val TAG = "GridActivity"
    lateinit var sAuto: Array<String>
    var timesList2 = mutableListOf<TimesFP>()
    var anagraficaList2 = mutableListOf<Anagrafica>()
    var qualityList2 = mutableListOf<Quality>()
    lateinit var imgAuto: Array<ImageView>
    private var lv: ListView? = null
    var iCountUser = 0
    var iIfF = 0
    var listView: ListView? = null
    var pDialog: ProgressDialog? = null
    var timesList: ArrayList<HashMap<String, String>>? = null
    var rowItemsFP: List<RowItemFP>? = null
    var anagraficaList: ArrayList<HashMap<String, String>>? = null
    var classificaList: ArrayList<HashMap<String, String>>? = null
    var qualityList: ArrayList<HashMap<String, Int>>? = null
    var ReadyAnagrafica: Boolean? = null
    var ReadyFP: Boolean? = null
    var ReadyQuality: Boolean? = null
    /**
     * Stays empty until getSession returns, and while it is empty the Race menu item matches no
     * case and opens nothing.
     */
    var sSession: String = ""
    /**
     * Set only by getQualify, and reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sQualifyJS: String
    var sId: String? = null
    var sCategoria: String? = null
    var sPosition: String? = null
    var tvTest: TextView? = null
    /**
     * Rows accumulate here and this same list is handed to the adapter, so each call to
     * ElabQualifyJS appends rather than replaces.
     */
    val data = ArrayList<ItemsViewModelFPQ>()
    var recyclerview: RecyclerView? = null
    lateinit var sNumber: Array<String>
    lateinit var sIdUser: Array<String>
    lateinit var sTeamAna: Array<String>
    lateinit var sNum1Ana: Array<String>
    lateinit var sDriver: Array<String>
    lateinit var sTime: Array<String>
    lateinit var sCategory: Array<String>
    lateinit var sIdUserAna: Array<String>
    lateinit var sDriverAna: Array<String>
    lateinit var sIdUserQua: Array<String>
    lateinit var sDistacco: Array<String>
    lateinit var iAuto: IntArray
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_grid)
        // Shared Preferences

        val shared: SharedPreferences = this.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)

        // Both values are null when the key is missing, and a null joined into the query URL
        // becomes the text "null".
        sId       = shared.getString(SID, null)
        sCategoria   = shared.getString(SCATEGORIA, null)

        recyclerview = findViewById(R.id.recyclerview)
        recyclerview?.layoutManager = LinearLayoutManager(this)


        timesList       = ArrayList()
        anagraficaList  = ArrayList()
        classificaList  = ArrayList()
        qualityList     = ArrayList()

        // The network reads block, so they run here one after the other. If either throws, the
        // handler from GlobalData receives it, the inner launch never runs and the list stays
        // empty.
        GlobalScope.launch(GlobalData.exceptionHandler) {

            getSession()
            getQualify()

            // View work goes through Dispatchers.Main because the RecyclerView must be touched on
            // the main thread.
            GlobalScope.launch(Dispatchers.Main) {

                ElabQualifyJS()
                PrintQualify()
            }
        }

    }


    private fun getQualify(){

        // Values are joined in unencoded. For example, sId "12" and sCategoria "A" give a query of
        // ?id_user=12&Categoria=A&Sessione=Q.
        val strUrl: URL = URL(GlobalData.sProjectUrl + "classificaliberequalifichejs.php?id_user=" + sId + "&Categoria=" + sCategoria + "&Sessione=Q")

        // readText opens the connection and reads the whole body as UTF-8, blocking the calling
        // thread.
        sQualifyJS = strUrl.readText()

    }


    internal fun ElabQualifyJS() {

        // sQualifyJS is a non-null String, so the let always runs, and malformed text makes
        // JSONObject throw JSONException.
        val jsonObj = sQualifyJS?.let { JSONObject(it) }

        // getJSONArray throws if "Times" is missing or is not an array, so the null check below
        // only matters when jsonObj is null.
        val times = jsonObj?.getJSONArray("Times")

        if (times != null) {

            // Array order is taken as grid order.
            for (i in 0 until times.length()) {

                val c = times.getJSONObject(i)

                // 1-based position in the grid
                val iPosition = i + 1

                // Each getString throws JSONException when its key is absent, and it converts
                // numeric values to their text.
                val sIdUser = c.getString("id_user")

                val sNumber = c.getString("NumPilotaWrite")

                val sAuto = c.getString("Auto")

                val sDriver = c.getString("Driver")

                var sTime = c.getString("Time")

                val sDistacco = c.getString("Distacco")

                val sTyres = c.getString("Tyres")

                // Matching the preference id marks the user's own row with "Yes".
                val sYouID = if (sIdUser == sId) "Yes" else "No"

                // The exact time string "5.00.000" is shown as "NQ" instead.
                if (sTime == "5.00.000"){
                    sTime = "NQ"
                }

                // The index picks a drawable from imgCars, whose order matches these cases. For
                // example, "SauberC31" gives 5 and so R.drawable.sauberc31. Any unlisted name
                // falls back to 0 and shows the first image.
                val iAuto = when (sAuto) {
                    "RedBullRB8"            -> 0
                    "FerrariF2012"          -> 1
                    "McLarenMP4-27"         -> 2
                    "LotusE20"              -> 3
                    "MercedesF1W03"         -> 4
                    "SauberC31"             -> 5
                    "ForceIndiaWJM05"       -> 6
                    "WilliamsFW34"          -> 7
                    "ToroRossoSTR7"         -> 8
                    "CaterhamCT01"          -> 9
                    "MarussiaMR01"          -> 10
                    "HRTF112"               -> 11
                    "McLarenMp4-51989"      -> 12
                    "McLarenMp4-131998"     -> 13
                    "WilliamsFW14B1992"     -> 14
                    "BrawnBGP0012009"       -> 15
                    "WilliamsFW191997"      -> 16
                    "BenettonB1951995"      -> 17
                    "Lotus97T1985"          -> 18
                    "BrabhamBT541985"       -> 19
                    "RenaultR262006"        -> 20
                    "RenaultRS101979"       -> 21
                    "Lotus101T1989"         -> 22
                    "AlfaRomeo1791980"      -> 23
                    "BMWSauberF1.072007"    -> 24
                    "ToyotaTF1092009"       -> 25
                    else                    -> 0
                }

                // The two " " arguments fill columns this screen leaves blank. iPosition is the
                // 1-based row, so the first entry shows "1".
                data.add(ItemsViewModelFPQ(iPosition.toString(), " ", " ", sNumber, imgCars[iAuto], sDriver, sTime, sDistacco, sTyres, sYouID))

            }

        }

    }

    internal fun PrintQualify() {

        // The adapter reads the data list that ElabQualifyJS filled, so it must be built after
        // that call.
        val adapter = CustomAdapterFPQ(data, this)

        recyclerview?.adapter = adapter

    }

    /**
     * The raw body is stored unchanged, and the session cases compare it exactly, so any extra
     * whitespace in the reply would match none of them.
     */
    private fun getSession(){

        val strUrl: URL = URL(GlobalData.sProjectUrl + "session2.php")

        sSession = strUrl.readText()

    }

    /**
     * The View argument is not used, and the call just opens FreePracticeDoActivity.
     */
    fun ListProva(view: View) {

        startActivity(Intent(this, FreePracticeDoActivity::class.java))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.nextrace, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id: Int = item.itemId

        when (id) {

            R.id.Home   -> startActivity(Intent(this, HomeLoadedActivity::class.java))

            R.id.Race -> {

                // Session names outside these five open nothing. "Libere" and "Griglia" start a
                // new instance of this same screen on top of the current one.
                when (sSession) {
                    "Libere"    -> startActivity(Intent(this, GridActivity::class.java))
                    "Griglia"   -> startActivity(Intent(this, GridActivity::class.java))
                    "Start"     -> startActivity(Intent(this, FirstCurveViewActivity::class.java))
                    "Gara"      -> startActivity(Intent(this, RaceViewActivity::class.java))
                    "Podio"     -> startActivity(Intent(this, RaceViewActivity::class.java))
                }
            }

            // The session is fetched again at tap time, so the choice follows the server's current
            // state rather than the value read in onCreate.
            R.id.Strategy   -> GlobalScope.launch(GlobalData.exceptionHandler) {

                getSession()

                GlobalScope.launch(Dispatchers.Main) {

                    // Only "Gara" leads to the live strategy screen, and every other value,
                    // including an empty one, opens StrategyActivity.
                    if (sSession == "Gara") {
                        startActivity(Intent(this@GridActivity, StrategyLiveActivity::class.java))
                    } else {
                        startActivity(Intent(this@GridActivity, StrategyActivity::class.java))
                    }

                }
            }

            R.id.Races      -> startActivity(Intent(this, RacesActivity::class.java))

            R.id.FreePractice   -> startActivity(Intent(this, FreePracticeActivity::class.java))

            R.id.Qualify    -> startActivity(Intent(this, QualifyActivity::class.java))

            R.id.Grid       -> startActivity(Intent(this, GridActivity::class.java))

        }

        // Returning false for every item, handled or not, lets the framework continue its own
        // handling of the selection.
        return false

    }

    companion object{

        private const val MY_PREFERENCES       = "MyPref"

        private const val SID         =   "sId"
        private const val SCATEGORIA    =  "sCategoria"

        /**
         * Positions 0 to 25 must stay aligned with the when cases in ElabQualifyJS, because the
         * row picks its image by that index.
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
