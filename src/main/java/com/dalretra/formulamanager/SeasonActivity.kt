/*
 * Shows a season results grid for the stored user and category. A background coroutine fetches
 * three bodies under GlobalData.sProjectUrl in order: the current race number, the session name
 * and the results JSON. It then hands off to the main thread, where the race number picks the
 * path: 1 builds a single blank row through CreaEmptyRisultati, and any other value parses the
 * JSON through ElabRisultati. Both paths size the shared per-column arrays with iIfF and finish
 * with populateList, which turns each index into one RisultatiSeason row. PrintRisultati then
 * fills the twenty race headers from shared preferences and binds the rows to the list view
 * through RisultatiSeasonAdapter.
 */
package com.dalretra.formulamanager

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

class SeasonActivity : AppCompatActivity() {
    
    private val Products = arrayOf("Pizza", "Burger", "Pasta", "Salad", "Rice", "Sandwich", "Chips")
    private val Qty = intArrayOf(3, 4, 2, 1, 5, 8, 20)
    var rowItems: List<RowItem>? = null

    /**
     * Holds the raw body of race.php, assigned on the background coroutine before the main-thread
     * step reads it. Every read parses it with Integer.parseInt, so any text other than a bare
     * integer, including a trailing newline, throws NumberFormatException.
     */
    lateinit var sRace: String

    /**
     * Has one slot per race header Gara1..Gara20, filled in PrintRisultati from the
     * sRace1..sRace20 preference keys; a missing key leaves that slot null.
     */
    var Country: Array<String?> = arrayOfNulls(20)

    private val TAG = "SeasonActivity"

    /**
     * sDriver, sPunti and sPosition1..sPosition20 are parallel column arrays: index i of each
     * belongs to the same grid row. Both builder methods reallocate them with length iIfF before
     * populateList reads them.
     */
    lateinit var sDriver: Array<String?>
    lateinit var sDriverAna: Array<String?>
    lateinit var sPosition: Array<String?>
    lateinit var sNum1Ana: Array<String?>
    lateinit var sIdUserAna: Array<String?>
    lateinit var sTeamAna: Array<String?>
    lateinit var sIdUserQua: Array<String?>

    lateinit var sCategory: Array<String?>
    lateinit var sPunti: Array<String?>
    lateinit var sIdUser: Array<String?>

    lateinit var sPosition1: Array<String?>
    lateinit var sPosition2: Array<String?>
    lateinit var sPosition3: Array<String?>
    lateinit var sPosition4: Array<String?>
    lateinit var sPosition5: Array<String?>
    lateinit var sPosition6: Array<String?>
    lateinit var sPosition7: Array<String?>
    lateinit var sPosition8: Array<String?>
    lateinit var sPosition9: Array<String?>
    lateinit var sPosition10: Array<String?>
    lateinit var sPosition11: Array<String?>
    lateinit var sPosition12: Array<String?>
    lateinit var sPosition13: Array<String?>
    lateinit var sPosition14: Array<String?>
    lateinit var sPosition15: Array<String?>
    lateinit var sPosition16: Array<String?>
    lateinit var sPosition17: Array<String?>
    lateinit var sPosition18: Array<String?>
    lateinit var sPosition19: Array<String?>
    lateinit var sPosition20: Array<String?>

    lateinit var imgAuto: Array<ImageView>
    lateinit var sAuto: Array<String?>
    lateinit var iAuto: IntArray

    var puntiList2: List<Punti> = ArrayList<Punti>()
    var anagraficaList2: List<Anagrafica> = ArrayList<Anagrafica>()
    var qualityList2: List<Quality> = ArrayList<Quality>()

    private var listViewCol: ListView? = null
    var listView: ListView? = null
    var pDialog: ProgressDialog? = null

    var timesList: ArrayList<HashMap<String, String>>? = null
    var classificaList: ArrayList<HashMap<String, String>>? = null
    var anagraficaList: ArrayList<HashMap<String, String>>? = null
    var puntiList: ArrayList<HashMap<String, String>>? = null
    var qualityList: ArrayList<HashMap<String, Int>>? = null

    /**
     * Holds the raw body of risultatiseason.php. ElabRisultati expects it to be a JSON object with
     * a Risultati array.
     */
    lateinit var sRisultatiJS: String
    /**
     * Holds the raw body of session2.php. It is compared to "Podio" with exact string equality, so
     * any surrounding whitespace or newline makes that test false.
     */
    lateinit var sSession: String
    var sId: String? = null
    var sCategoria: String? = null
    var iCountUser: Int = 0
    var iUsers: Int = 0
    /**
     * Holds the row count shared by the builders and populateList: 1 on the blank path, and the
     * JSON array length otherwise.
     */
    var iIfF: Int = 0

    /**
     * Set to false in onCreate and to true only when ElabRisultati finishes parsing; the blank
     * path leaves it false.
     */
    var ReadyRisultati: Boolean? = null
    var ReadyAnagrafica: Boolean? = null
    var ReadyFP: Boolean? = null
    var ReadyQuality: Boolean? = null

    private var RisultatiSeasonArrayList: ArrayList<RisultatiSeason>? = null
    var risultatiSeasonAdapter:RisultatiSeasonAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_season)
        // sId and sCategoria are placed into the results query, so they have to be loaded before
        // the coroutine below starts.
        val sp = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE)
        sId = sp.getString(SID, null)
        sCategoria = sp.getString(SCATEGORIA, null)

        listViewCol = findViewById<ListView>(R.id.listView)

        ReadyRisultati = false
        timesList = ArrayList()
        puntiList = ArrayList()
        anagraficaList = ArrayList()
        classificaList = ArrayList()
        qualityList = ArrayList()

        // Runs the three fetches one after another off the main thread, because URL.readBytes
        // blocks. An exception in any of them goes to GlobalData.exceptionHandler, and the UI step
        // below is then never launched.
        GlobalScope.launch(GlobalData.exceptionHandler) {
            getRace()
            getSession()
            getRisultati()

            // Views may only be touched on the main thread, so building and binding happen on
            // Dispatchers.Main. Because this launch comes after the three assignments in the outer
            // coroutine, sRace, sSession and sRisultatiJS are all set before it starts.
            GlobalScope.launch(Dispatchers.Main) {
                // A race number of 1 builds one blank row instead of parsing JSON. Any other
                // value, for example 5, takes the JSON path.
                if (Integer.parseInt(sRace) == 1) {
                    CreaEmptyRisultati()
                } else {
                    ElabRisultati()
                }
                PrintRisultati()
            }
        }

    }

    /**
     * Performs a blocking network read, so it must only be called off the main thread. The whole
     * body is decoded as UTF-8 with no trimming.
     */
    private fun getRace() {
        sRace = URL(GlobalData.sProjectUrl + "race.php").readBytes().toString(Charsets.UTF_8)
    }

    private fun getSession() {
        sSession = URL(GlobalData.sProjectUrl + "session2.php").readBytes().toString(Charsets.UTF_8)
    }

    /**
     * The query string is built by plain concatenation, so a null sId or sCategoria is sent as the
     * text "null".
     */
    private fun getRisultati() {
        sRisultatiJS = URL(GlobalData.sProjectUrl + "risultatiseason.php?id_user=" + sId+"&Categoria="+sCategoria).readBytes().toString(Charsets.UTF_8)
    }

    /**
     * Builds exactly one row whose driver, twenty positions and points are each a single space, so
     * the grid shows one empty line. Setting iIfF = 1 keeps populateList within the one-element
     * arrays. This path does not read sRisultatiJS or change ReadyRisultati.
     */
    internal fun CreaEmptyRisultati() {
        iIfF = 1

        sPosition1 = arrayOfNulls(iIfF)
        sPosition2 = arrayOfNulls(iIfF)
        sPosition3 = arrayOfNulls(iIfF)
        sPosition4 = arrayOfNulls(iIfF)
        sPosition5 = arrayOfNulls(iIfF)
        sPosition6 = arrayOfNulls(iIfF)

        sPosition7 = arrayOfNulls(iIfF)
        sPosition8 = arrayOfNulls(iIfF)
        sPosition9 = arrayOfNulls(iIfF)
        sPosition10 = arrayOfNulls(iIfF)

        sPosition11 = arrayOfNulls(iIfF)
        sPosition12 = arrayOfNulls(iIfF)
        sPosition13 = arrayOfNulls(iIfF)
        sPosition14 = arrayOfNulls(iIfF)
        sPosition15 = arrayOfNulls(iIfF)
        sPosition16 = arrayOfNulls(iIfF)
        sPosition17 = arrayOfNulls(iIfF)
        sPosition18 = arrayOfNulls(iIfF)
        sPosition19 = arrayOfNulls(iIfF)
        sPosition20 = arrayOfNulls(iIfF)

        sPunti = arrayOfNulls(iIfF)
        sDriver = arrayOfNulls(iIfF)

        for (i in 0..iIfF - 1) {
            sDriver[i] = " "
            sPosition1[i] = " "
            sPosition2[i] = " "
            sPosition3[i] = " "
            sPosition4[i] = " "
            sPosition5[i] = " "
            sPosition6[i] = " "
            sPosition7[i] = " "
            sPosition8[i] = " "
            sPosition9[i] = " "
            sPosition10[i] = " "
            sPosition11[i] = " "
            sPosition12[i] = " "
            sPosition13[i] = " "
            sPosition14[i] = " "
            sPosition15[i] = " "
            sPosition16[i] = " "
            sPosition17[i] = " "
            sPosition18[i] = " "
            sPosition19[i] = " "
            sPosition20[i] = " "
            sPunti[i] = " "
        }

        RisultatiSeasonArrayList = populateList()

    }

    /**
     * Turns the Risultati JSON array into one row per element. getJSONArray and getString throw
     * JSONException when a key that is read is missing. An empty array gives iIfF = 0 and an empty
     * row list.
     */
    internal fun ElabRisultati() {

        var jsonArray: JSONArray? = null
        val jsonObj = sRisultatiJS.let { JSONObject(it) }
        if (jsonObj != null) {
            jsonArray = jsonObj.getJSONArray("Risultati")
        }

        if (jsonArray != null) {
            iIfF = jsonArray.length()
            // iUsers mirrors iIfF here and sizes sDriver, so the driver column matches the other
            // columns in length.
            iUsers = iIfF

            sDriver = arrayOfNulls(iUsers)

            sPosition1 = arrayOfNulls(iIfF)
            sPosition2 = arrayOfNulls(iIfF)
            sPosition3 = arrayOfNulls(iIfF)
            sPosition4 = arrayOfNulls(iIfF)
            sPosition5 = arrayOfNulls(iIfF)
            sPosition6 = arrayOfNulls(iIfF)

            sPosition7 = arrayOfNulls(iIfF)
            sPosition8 = arrayOfNulls(iIfF)
            sPosition9 = arrayOfNulls(iIfF)
            sPosition10 = arrayOfNulls(iIfF)

            sPosition11 = arrayOfNulls(iIfF)
            sPosition12 = arrayOfNulls(iIfF)
            sPosition13 = arrayOfNulls(iIfF)
            sPosition14 = arrayOfNulls(iIfF)
            sPosition15 = arrayOfNulls(iIfF)
            sPosition16 = arrayOfNulls(iIfF)
            sPosition17 = arrayOfNulls(iIfF)
            sPosition18 = arrayOfNulls(iIfF)
            sPosition19 = arrayOfNulls(iIfF)
            sPosition20 = arrayOfNulls(iIfF)

            sPunti = arrayOfNulls(iIfF)


            for (i in 0..jsonArray.length() - 1) {
                // Every cell starts as a single space, so columns for races not yet reached show
                // blank rather than null.
                sPosition1[i] = " "
                sPosition2[i] = " "
                sPosition3[i] = " "
                sPosition4[i] = " "
                sPosition5[i] = " "
                sPosition6[i] = " "
                sPosition7[i] = " "
                sPosition8[i] = " "
                sPosition9[i] = " "
                sPosition10[i] = " "
                sPosition11[i] = " "
                sPosition12[i] = " "
                sPosition13[i] = " "
                sPosition14[i] = " "
                sPosition15[i] = " "
                sPosition16[i] = " "
                sPosition17[i] = " "
                sPosition18[i] = " "
                sPosition19[i] = " "
                sPosition20[i] = " "

                val jsonObj2 = jsonArray.getJSONObject(i)

                sDriver[i] = jsonObj2.getString("Driver")
                // Column N is read only when the race number is greater than N. With sRace = 4,
                // Position1..Position3 come from the JSON and Position4..Position20 stay blank.
                // Those later keys need not exist in the element, because getString is never
                // called for them.
                if (Integer.parseInt(sRace) > 1) sPosition1[i] = jsonObj2.getString("Position1")
                if (Integer.parseInt(sRace) > 2) sPosition2[i] = jsonObj2.getString("Position2")
                if (Integer.parseInt(sRace) > 3) sPosition3[i] = jsonObj2.getString("Position3")
                if (Integer.parseInt(sRace) > 4) sPosition4[i] = jsonObj2.getString("Position4")
                if (Integer.parseInt(sRace) > 5) sPosition5[i] = jsonObj2.getString("Position5")
                if (Integer.parseInt(sRace) > 6) sPosition6[i] = jsonObj2.getString("Position6")
                if (Integer.parseInt(sRace) > 7) sPosition7[i] = jsonObj2.getString("Position7")
                if (Integer.parseInt(sRace) > 8) sPosition8[i] = jsonObj2.getString("Position8")
                if (Integer.parseInt(sRace) > 9) sPosition9[i] = jsonObj2.getString("Position9")
                if (Integer.parseInt(sRace) > 10) sPosition10[i] = jsonObj2.getString("Position10")
                if (Integer.parseInt(sRace) > 11) sPosition11[i] = jsonObj2.getString("Position11")
                if (Integer.parseInt(sRace) > 12) sPosition12[i] = jsonObj2.getString("Position12")
                if (Integer.parseInt(sRace) > 13) sPosition13[i] = jsonObj2.getString("Position13")
                if (Integer.parseInt(sRace) > 14) sPosition14[i] = jsonObj2.getString("Position14")
                if (Integer.parseInt(sRace) > 15) sPosition15[i] = jsonObj2.getString("Position15")
                if (Integer.parseInt(sRace) > 16) sPosition16[i] = jsonObj2.getString("Position16")
                if (Integer.parseInt(sRace) > 17) sPosition17[i] = jsonObj2.getString("Position17")
                if (Integer.parseInt(sRace) > 18) sPosition18[i] = jsonObj2.getString("Position18")
                if (Integer.parseInt(sRace) > 19) sPosition19[i] = jsonObj2.getString("Position19")
                // The last column needs both sRace > 19 and a session of exactly "Podio". With
                // sRace = 20 and any other session text, Position19 is filled but Position20 stays
                // blank.
                if (Integer.parseInt(sRace) > 19 && sSession == "Podio") sPosition20[i] = jsonObj2.getString("Position20")

                // Punti is read for every row, whatever the race number, so each element must
                // carry it.
                sPunti[i] = jsonObj2.getString("Punti")

            }

            RisultatiSeasonArrayList = populateList()

            ReadyRisultati = true

        }

    }

    /**
     * Must run on the main thread after one of the builders has set RisultatiSeasonArrayList. It
     * fills the twenty headers first and then binds the rows.
     */
    internal fun PrintRisultati() {
        val sp = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE)
        sp.getString(SUSER, null)
        sId = sp.getString(SID, null)
        sCategoria = sp.getString(SCATEGORIA, null)
        // The header race names come from preferences, not from the fetched JSON; keys
        // sRace1..sRace20 map to Country[0..19] in order.
        Country[0] = sp.getString(SRACE1, null)
        Country[1] = sp.getString(SRACE2, null)
        Country[2] = sp.getString(SRACE3, null)
        Country[3] = sp.getString(SRACE4, null)
        Country[4] = sp.getString(SRACE5, null)
        Country[5] = sp.getString(SRACE6, null)
        Country[6] = sp.getString(SRACE7, null)
        Country[7] = sp.getString(SRACE8, null)
        Country[8] = sp.getString(SRACE9, null)
        Country[9] = sp.getString(SRACE10, null)
        Country[10] = sp.getString(SRACE11, null)
        Country[11] = sp.getString(SRACE12, null)
        Country[12] = sp.getString(SRACE13, null)
        Country[13] = sp.getString(SRACE14, null)
        Country[14] = sp.getString(SRACE15, null)
        Country[15] = sp.getString(SRACE16, null)
        Country[16] = sp.getString(SRACE17, null)
        Country[17] = sp.getString(SRACE18, null)
        Country[18] = sp.getString(SRACE19, null)
        Country[19] = sp.getString(SRACE20, null)
        var txtCountry = findViewById<TextView>(R.id.Gara1)
        txtCountry.text = Country[0]
        // Only the first two headers get 1-pixel padding on every side; the others keep whatever
        // padding the layout gives them.
        txtCountry.setPadding(1, 1, 1, 1)
        var txtCountry2 = findViewById<TextView>(R.id.Gara2)
        txtCountry2.text = Country[1]
        txtCountry2.setPadding(1, 1, 1, 1)

        txtCountry = findViewById<TextView>(R.id.Gara3)
        txtCountry.text = Country[2]
        txtCountry = findViewById<TextView>(R.id.Gara4)
        txtCountry.text = Country[3]
        txtCountry = findViewById<TextView>(R.id.Gara5)
        txtCountry.text = Country[4]
        txtCountry = findViewById<TextView>(R.id.Gara6)
        txtCountry.text = Country[5]
        txtCountry = findViewById<TextView>(R.id.Gara7)
        txtCountry.text = Country[6]
        txtCountry = findViewById<TextView>(R.id.Gara8)
        txtCountry.text = Country[7]
        txtCountry = findViewById<TextView>(R.id.Gara9)
        txtCountry.text = Country[8]
        txtCountry = findViewById<TextView>(R.id.Gara10)
        txtCountry.text = Country[9]

        txtCountry = findViewById<TextView>(R.id.Gara11)
        txtCountry.text = Country[10]
        txtCountry = findViewById<TextView>(R.id.Gara12)
        txtCountry.text = Country[11]
        txtCountry = findViewById<TextView>(R.id.Gara13)
        txtCountry.text = Country[12]
        txtCountry = findViewById<TextView>(R.id.Gara14)
        txtCountry.text = Country[13]
        txtCountry = findViewById<TextView>(R.id.Gara15)
        txtCountry.text = Country[14]
        txtCountry = findViewById<TextView>(R.id.Gara16)
        txtCountry.text = Country[15]
        txtCountry = findViewById<TextView>(R.id.Gara17)
        txtCountry.text = Country[16]
        txtCountry = findViewById<TextView>(R.id.Gara18)
        txtCountry.text = Country[17]
        txtCountry = findViewById<TextView>(R.id.Gara19)
        txtCountry.text = Country[18]
        txtCountry = findViewById<TextView>(R.id.Gara20)
        txtCountry.text = Country[19]

        // A new adapter is created on each call and wraps the row list built by whichever builder
        // ran.
        risultatiSeasonAdapter = RisultatiSeasonAdapter(this,RisultatiSeasonArrayList)

        // listViewCol is assigned in onCreate before the coroutine starts, so the !! holds as long
        // as the layout contains R.id.listView.
        listViewCol!!.adapter = risultatiSeasonAdapter

    }

    /**
     * Copies index i of each parallel array into one RisultatiSeason, for i from 0 to iIfF - 1.
     * Every array must have at least iIfF elements, or indexing throws
     * ArrayIndexOutOfBoundsException. Both callers allocate the arrays with iIfF just before
     * calling it, so the lengths match. With iIfF = 0 the range is empty and an empty list is
     * returned.
     */
    private fun populateList(): ArrayList<RisultatiSeason> {

        val list = ArrayList<RisultatiSeason>()

        for (i in 0..iIfF - 1) {
            val risultatiSeason = RisultatiSeason()
            risultatiSeason.driver = sDriver[i]
            risultatiSeason.position1 = sPosition1[i]
            risultatiSeason.position2 = sPosition2[i]
            risultatiSeason.position3 = sPosition3[i]
            risultatiSeason.position4 = sPosition4[i]
            risultatiSeason.position5 = sPosition5[i]
            risultatiSeason.position6 = sPosition6[i]
            risultatiSeason.position7 = sPosition7[i]
            risultatiSeason.position8 = sPosition8[i]
            risultatiSeason.position9 = sPosition9[i]
            risultatiSeason.position10 = sPosition10[i]
            risultatiSeason.position11 = sPosition11[i]
            risultatiSeason.position12 = sPosition12[i]
            risultatiSeason.position13 = sPosition13[i]
            risultatiSeason.position14 = sPosition14[i]
            risultatiSeason.position15 = sPosition15[i]
            risultatiSeason.position16 = sPosition16[i]
            risultatiSeason.position17 = sPosition17[i]
            risultatiSeason.position18 = sPosition18[i]
            risultatiSeason.position19 = sPosition19[i]
            risultatiSeason.position20 = sPosition20[i]
            risultatiSeason.punti = sPunti[i]
            list.add(risultatiSeason)
        }

        return list
    }




    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Adiciona o menu XML na actividade
        val inflater = menuInflater
        inflater.inflate(R.menu.season, menu)
        // Returning true makes the inflated season menu visible.
        return true
    }

    /**
     * Each known item starts its screen with a plain intent; picking Season pushes a fresh
     * SeasonActivity, which fetches everything again. Ids not listed do nothing. It returns false
     * in every case, which tells the framework to continue its own handling of the item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.Calendar -> {
                startActivity(Intent(this, CalendarActivity::class.java))
            }
            R.id.Home -> {
                startActivity(Intent(this, HomeLoadedActivity::class.java))
            }
            R.id.Rankings -> {
                startActivity(Intent(this, RankingsActivity::class.java))
            }
            R.id.Season -> {
                startActivity(Intent(this, SeasonActivity::class.java))
            }
        }
        return false
    }

    /**
     * Preference values are found only if they are stored under exactly these keys in the MyPref
     * file.
     */
    companion object {
        private const val MY_PREFERENCES = "MyPref"
        private const val SCATEGORIA = "sCategoria"
        private const val SID = "sId"
        private const val SRACE1 = "sRace1"
        private const val SRACE10 = "sRace10"
        private const val SRACE11 = "sRace11"
        private const val SRACE12 = "sRace12"
        private const val SRACE13 = "sRace13"
        private const val SRACE14 = "sRace14"
        private const val SRACE15 = "sRace15"
        private const val SRACE16 = "sRace16"
        private const val SRACE17 = "sRace17"
        private const val SRACE18 = "sRace18"
        private const val SRACE19 = "sRace19"
        private const val SRACE2 = "sRace2"
        private const val SRACE20 = "sRace20"
        private const val SRACE3 = "sRace3"
        private const val SRACE4 = "sRace4"
        private const val SRACE5 = "sRace5"
        private const val SRACE6 = "sRace6"
        private const val SRACE7 = "sRace7"
        private const val SRACE8 = "sRace8"
        private const val SRACE9 = "sRace9"
        private const val SUSER = "sUser"

        /**
         * Car drawable resource ids in a fixed order. The array is public on the companion, so
         * code outside this class can reach it as SeasonActivity.imgCars.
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
