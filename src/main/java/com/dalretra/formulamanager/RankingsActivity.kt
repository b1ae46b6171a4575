/*
 * Shows a ranking list for the stored user and category. Three text replies are fetched from the
 * project server one after another on a background coroutine. They are then parsed on the main
 * thread into parallel arrays and typed lists, merged into rows and bound to a ListView.
 * ElabClassificheJS, ElabAnagraficaJS and ElabQualityJS must run before PrintClassifiche, which
 * reads iCountDrivers and all three typed lists by index. The classification reply gives one row
 * per distinct user, sorted by points. The other two replies supply each user's driver name and
 * car image, looked up by user id minus one.
 */
package com.dalretra.formulamanager

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

class RankingsActivity : AppCompatActivity()  {

    private val TAG = "RankingsActivity"

    companion object {
        /**
         * Name of the private preference file and the keys read in onCreate. A missing key leaves
         * the matching field null.
         */
        private const val MY_PREFERENCES = "MyPref"
        private const val SID = "sId"
        private const val SCATEGORIA = "sCategoria"
        private const val SUSER = "sUser"

        /**
         * Car images in the same order as the indices ElabQualityJS assigns, from 0 for RedBullRB8
         * to 25 for ToyotaTF1092009. A row's image is imgCars[iAuto[...]], so a new car needs an
         * entry here and a case there at the same position.
         */
        val imgCars = arrayOf(R.drawable.redbullrb8, R.drawable.ferrarif2012, R.drawable.mclarenmp427, R.drawable.lotuse20, R.drawable.mercedesf1w03,
            R.drawable.sauberc31, R.drawable.forceindiawjm05, R.drawable.williamsfw34, R.drawable.tororossostr7, R.drawable.caterhamct01,
            R.drawable.marussiamr01, R.drawable.hrtf112, R.drawable.mclarenmp451989, R.drawable.mclarenmp4131998, R.drawable.williamsfw14b1992,
            R.drawable.brawnbgp0012009, R.drawable.williamsfw191997, R.drawable.benettonb1951995, R.drawable.lotus97t1985, R.drawable.brabhambt541985,
            R.drawable.renaultr262006, R.drawable.renaultrs101979, R.drawable.lotus101t1989, R.drawable.alfaromeo1791980, R.drawable.bmwsauberf1072007, R.drawable.toyotatf1092009)
    }

    // INIZIO VALORI LETTURA DA SHARED PREFERENCES
    var sId: String? = null
    /**
     * Put into the classification query and copied into every parsed row with !!, so a missing
     * preference throws as soon as a row is parsed.
     */
    var sCategoria: String? = null
    /**
     * Sent as id_user in the classification query; a null value becomes the text null in the URL.
     */
    var sUser: String? = null
    // FINE VALORI LETTURA DA SHARED PREFERENCES

    // INIZIO VALORI LISTVIEW
    private var lv: ListView? = null
    var listView: ListView? = null
    var pDialog: ProgressDialog? = null
    /**
     * Row count of the last parsed reply: ElabAnagraficaJS sets it, then ElabQualityJS overwrites
     * it.
     */
    var iIfF = 0
    /**
     * Number of distinct user ids found in the classification reply, at most 40.
     */
    var iCountUser = 0
    /**
     * Always equal to iCountUser; it bounds every loop that builds or prints rows.
     */
    var iCountDrivers = 0

    var timesList: ArrayList<HashMap<String, String>>? = null
    /**
     * puntiList and anagraficaList get one map per parsed row; the adapter is built from rowItems
     * instead.
     */
    var puntiList: ArrayList<HashMap<String, String>>? = null
    var anagraficaList: ArrayList<HashMap<String, String>>? = null
    var classificaList: ArrayList<HashMap<String, String>>? = null
    var qualityList: ArrayList<HashMap<String, Integer>>? = null
    // INIZIO array custom adapter
    lateinit var sPosition: Array<String>
    lateinit var sIdUser: Array<String>
    lateinit var sDriver: Array<String>
    lateinit var sCategory: Array<String>
    lateinit var sPunti: Array<String>
    /**
     * Indexed by Anagrafica reply row; PrintClassifiche reads sDriverAna at user id minus one.
     */
    lateinit var sIdUserAna: Array<String>
    lateinit var sDriverAna: Array<String>
    lateinit var sTeamAna: Array<String>
    lateinit var sNum1Ana: Array<String>
    /**
     * Sized by the Quality reply; iAuto holds an index into imgCars for each reply row.
     */
    lateinit var sIdUserQua: Array<String>
    lateinit var sAuto: Array<String>
    lateinit var imgAuto: Array<ImageView>
    lateinit var iAuto: IntArray
    // FINE array custom adapter
    // FINE VALORI LISTVIEW

    // INIZIO Altri valori
    lateinit var sClassificheJS: String
    lateinit var sAnagraficaJS: String
    lateinit var sQualityJS: String
    // FINE Altri valori

    var tvTest: TextView? = null

    var ReadyFP: Boolean? = null
    var ReadyAnagrafica: Boolean? = null
    var ReadyQuality: Boolean? = null

    // INIZIO LISTE
    var puntiList2: MutableList<Punti> = mutableListOf()
    var anagraficaList2: MutableList<Anagrafica> = mutableListOf()
    var qualityList2: MutableList<Quality> = mutableListOf()
    // FINE LISTE

    var rowItems: MutableList<RowItem> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Inserisci layout delle classifiche già creato
        setContentView(R.layout.activity_rankings)
        // Lettura da SP
        val pref = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE)
        sId = pref.getString(SID, null)
        sCategoria = pref.getString(SCATEGORIA, null)
        sUser = pref.getString(SUSER, null)

        ReadyFP = false
        ReadyAnagrafica = false
        ReadyQuality = false

        // INIZIO VALORI LISTVIEW
        timesList = ArrayList()
        puntiList = ArrayList()
        anagraficaList = ArrayList()
        classificaList = ArrayList()
        qualityList = ArrayList()

        lv = findViewById<ListView>(R.id.list)
        // FINE VALORI LISTVIEW

        // GETS------------------------------------------------------------------------------------
        GlobalScope.launch(GlobalData.exceptionHandler) {
            getClassifiche()
            getAnagrafica()
            getQuality()

            // Parsing and list setup touch views, so they run on the main thread. They start only
            // after all three reads have returned. If any read throws, or a reply is not the JSON
            // expected, the coroutine ends and the list stays empty.
            GlobalScope.launch(Dispatchers.Main + GlobalData.exceptionHandler) {
                ElabClassificheJS()
                ElabAnagraficaJS()
                ElabQualityJS()
                PrintClassifiche()
            }
        }
    }

    // START CLASSIFICA ---------------------------------------------------------------------------

    private fun getClassifiche() {
        val classificheUrl= GlobalData.sProjectUrl + "classifiche.php?Categoria=$sCategoria&id_user=$sUser"
        // readText blocks until the whole body is read and decodes it as UTF-8. Any I/O error
        // throws and ends the coroutine before parsing starts.
        sClassificheJS = URL(classificheUrl).readText()

    }

    /**
     * Turns the classification reply into one row per distinct user: it gathers the distinct ids,
     * keeps each user's lowest Punti, sorts by points descending and appends the rows to puntiList
     * and puntiList2. It expects an object with a Classifica array whose entries hold Position,
     * id_user, Driver and Punti; a missing key throws JSONException.
     */
    fun ElabClassificheJS(){
        var jArrayC: JSONArray? = null
        var jObjC: JSONObject? = null
        jObjC = if(sClassificheJS != null) JSONObject(sClassificheJS) else null
        if (jObjC != null) {
            jArrayC = jObjC.getJSONArray("Classifica")
        }

        // Working slots for one row per user: slot i of all four arrays belongs to the same user.
        // There are 41 slots, but only indices 0 to 39 are ever filled, so at most 40 distinct
        // users are kept.
        var sIdUserPlayer = Array<String?>(41) {null}
        var sTempPunti = Array<String?>(41) {null}
        var sTempDriver = Array<String?>(41) {null}
        var sTempCategory = Array<String?>(41) {null}
        if (jArrayC != null) {
            val bInserted = BooleanArray(jArrayC.length())
            sPosition = Array<String>(jArrayC.length()){""}
            sIdUser = Array<String>(jArrayC.length()){""}
            sDriver = Array<String>(jArrayC.length()){""}
            sCategory = Array<String>(jArrayC.length()){""}
            sPunti = Array<String>(jArrayC.length()){""}
            // Ciclo
            for (i in 0 until jArrayC.length()) {
                val jo_inside = jArrayC.getJSONObject(i)
                sPosition[i] = jo_inside.getString("Position")
                sIdUser[i] = jo_inside.getString("id_user")
                sDriver[i] = jo_inside.getString("Driver")
                sPunti[i] = jo_inside.getString("Punti")
                sCategory[i] = sCategoria!!
            }

            iCountUser = 0
            for (i in 0 until jArrayC.length()) {
                bInserted[i] = false
            }
            // Collects distinct ids in order of first appearance. An id already in slot i, or in
            // any slot, is marked inserted; the first unmarked id fills the empty slot. Example:
            // ids 3,1,3,2 give slots 3,1,2 and iCountUser 3.
            for (i in 0..39) {
                if (sIdUserPlayer[i] == null) {
                    for (j in 0 until jArrayC.length()) {
                        if (!bInserted[j]) {
                            if (sIdUserPlayer[i] == sIdUser[j]) {
                                bInserted[j] = true
                            } else {
                                for (k in 0..39) {
                                    if (sIdUserPlayer[k] == sIdUser[j]) {
                                        bInserted[j] = true
                                    }
                                }
                            }
                        }
                        if (sIdUserPlayer[i] == null && !bInserted[j]) {
                            sIdUserPlayer[i] = sIdUser[j] //Aggiungi all'array degli utenti
                            bInserted[j] = true //Segna l'utente come effettivamente inserito.
                            iCountUser++
                        }
                    }
                }
            }

            // Each user fills one slot above, whatever the category, so every category counts one
            // row per user.
            if (sCategoria == "5a" || sCategoria == "5b" || sCategoria == "5c" || sCategoria == "5d" || sCategoria == "5e" || sCategoria == "5f" || sCategoria == "5g" || sCategoria == "5h") {
                iCountDrivers = iCountUser
            }
            else {
                iCountDrivers = iCountUser
            }
            // For each user, keeps the data of the row with the lowest Punti. Example: user 3 with
            // rows of 12 and 8 ends with 8 and that row's driver and category.
            for (i in 0 until iCountDrivers) {
                for (j in 0 until jArrayC.length()) {
                    if (sIdUserPlayer[i] == sIdUser[j]) {
                        if (sTempPunti[i] == null) {
                            sTempPunti[i] = sPunti[j]
                            sTempDriver[i] = sDriver[j]
                            sTempCategory[i] = sCategory[j]

                        } // Primo caso
                        else {
                            // toFloat throws NumberFormatException on a non-numeric Punti, which
                            // ends the main-thread coroutine with an empty list.
                            if (sPunti[j].toFloat() < sTempPunti[i]!!.toFloat()) {
                                sTempPunti[i] = sPunti[j]
                                sTempDriver[i] = sDriver[j]
                                sTempCategory[i] = sCategory[j]
                            }
                        }
                    }
                }
            }

            //Riordina gli array
            for (i in 0 until iCountDrivers) {
                for (j in 0 until iCountDrivers) {
                    if (sIdUserPlayer[i] != sIdUserPlayer[j]) {
                        if (sTempPunti[i]!!.toFloat() > sTempPunti[j]!!.toFloat()) {
                            var temp = sTempPunti[i]
                            sTempPunti[i] = sTempPunti[j]
                            sTempPunti[j] = temp

                            temp = sIdUserPlayer[i]
                            sIdUserPlayer[i] = sIdUserPlayer[j]
                            sIdUserPlayer[j] = temp

                            temp = sTempDriver[i]
                            sTempDriver[i] = sTempDriver[j]
                            sTempDriver[j] = temp

                            temp = sTempCategory[i]
                            sTempCategory[i] = sTempCategory[j]
                            sTempCategory[j] = temp
                        }
                    }
                }
            }

            // INIZIO popolazione ListView
        for (i in 0 until iCountDrivers) {
            val map = HashMap<String, String>()
            map["sPosition"] = sPosition[i]
            // Every slot below iCountDrivers was filled above, so these !! do not throw.
            map["sIdUser"] = sIdUserPlayer[i]!!
            map["sDriver"] = sTempDriver[i]!!
            map["sCategory"] = sTempCategory[i]!!
            map["sPunti"] = sTempPunti[i]!!
            puntiList!!.add(map)

            // Riempio la lista globale, da utilizzare in un array con indice...
            val rowObject = Punti(sPosition[i], sIdUserPlayer[i]!!, sTempDriver[i]!!, sTempCategory[i]!!, sTempPunti[i]!!)
            puntiList2.add(rowObject)
        }
        }
        // FINE popolazione ListView


    }

    // END CLASSIFICA ---------------------------------------------------------------------------

    // START ANAGRAFICA ---------------------------------------------------------------------------
    private fun getAnagrafica() {
        val anagraficaUrl= GlobalData.sProjectUrl + "anagrafica.php"
        // No parameters are sent, so the reply covers every user.
        sAnagraficaJS = URL(anagraficaUrl).readText()
    }

    /**
     * Parses the Anagrafica array, whose entries hold id_user, Pilota1, Team and NumPilota1. Reply
     * row i is later read as the data for user id i+1.
     */
    fun ElabAnagraficaJS(){
        var jArray: JSONArray? = null
        var jObj: JSONObject? = null
        jObj = if(sAnagraficaJS != null) JSONObject(sAnagraficaJS) else null
        if (jObj != null) {
            jArray = jObj.getJSONArray("Anagrafica")
        }
        if (jArray != null) {
            iIfF = jArray.length()
            sIdUserAna = Array<String>(iIfF){""}
            sDriverAna = Array<String>(iIfF){""}
            sTeamAna = Array<String>(iIfF){""}
            sNum1Ana = Array<String>(iIfF){""}

            for (i in 0 until jArray.length()) {
                val jo_inside = jArray.getJSONObject(i)
                sIdUserAna[i] = jo_inside.getString("id_user")
                sDriverAna[i] = jo_inside.getString("Pilota1")
                sTeamAna[i] = jo_inside.getString("Team")
                sNum1Ana[i] = jo_inside.getString("NumPilota1")

                val map = HashMap<String, String>()

                map["sIdUser"] = sIdUserAna[i]
                map["sDriver"] = sDriverAna[i]
                // The team is stored under the key sCategory and the driver number under sTime.
                map["sCategory"] = sTeamAna[i]
                map["sTime"] = sNum1Ana[i]

                anagraficaList!!.add(map)

                // Riempio la lista globale, da utilizzare in un array con indice...
                val rowObject = Anagrafica(sIdUserAna[i], sDriverAna[i], sTeamAna[i], sNum1Ana[i])
                anagraficaList2.add(rowObject)
            }
        }

    }

    // END ANAGRAFICA ---------------------------------------------------------------------------

    // START QUALITY ---------------------------------------------------------------------------
    private fun getQuality() {
        val qualityUrl= GlobalData.sProjectUrl + "quality.php"
        sQualityJS = URL(qualityUrl).readText()

    }

    /**
     * Parses the Quality array, whose entries hold id_user and Auto, and turns each car name into
     * an image index.
     */
    fun ElabQualityJS(){
        var jArray: JSONArray? = null
        var jObj: JSONObject? = null
        jObj = if(sQualityJS != null) JSONObject(sQualityJS) else null
        if (jObj != null) {
            jArray = jObj.getJSONArray("Quality")
        }
        if (jArray != null) {
            iIfF = jArray.length()
            sIdUserQua = Array<String>(jArray.length()){""}
            sAuto = Array<String>(jArray.length()){""}
            @Suppress("UNCHECKED_CAST")
            imgAuto = arrayOfNulls<ImageView>(jArray.length()) as Array<ImageView>
            // IntArray entries start at 0, so a car name not matched below keeps index 0 and shows
            // imgCars[0].
            iAuto = IntArray(jArray.length())
            for (i in 0 until jArray.length()) {
                val jo_inside = jArray.getJSONObject(i)
                sIdUserQua[i] = jo_inside.getString("id_user")
                sAuto[i] = jo_inside.getString("Auto")

                val map = HashMap<String, String>()
                map["sIdUser"] = sIdUserQua[i]
                map["sAuto"] = sAuto[i]
                // Exact, case-sensitive match of the car name to its imgCars index. Example:
                // HRTF112 gives 11.
                when (sAuto[i]) {
                    "RedBullRB8" -> {

                        iAuto[i] = 0
                    }
                    "FerrariF2012" -> {

                        iAuto[i] = 1
                    }
                    "McLarenMP4-27" -> {

                        iAuto[i] = 2
                    }
                    "LotusE20" -> {

                        iAuto[i] = 3
                    }
                    "MercedesF1W03" -> {

                        iAuto[i] = 4
                    }
                    "SauberC31" -> {

                        iAuto[i] = 5
                    }
                    "ForceIndiaWJM05" -> {

                        iAuto[i] = 6
                    }
                    "WilliamsFW34" -> {

                        iAuto[i] = 7
                    }
                    "ToroRossoSTR7" -> {

                        iAuto[i] = 8
                    }
                    "CaterhamCT01" -> {

                        iAuto[i] = 9
                    }
                    "MarussiaMR01" -> {

                        iAuto[i] = 10
                    }
                    "HRTF112" -> {

                        iAuto[i] = 11
                    }
                    "McLarenMp4-51989" -> {

                        iAuto[i] = 12
                    }
                    "McLarenMp4-131998" -> {

                        iAuto[i] = 13
                    }
                    "WilliamsFW14B1992" -> {

                        iAuto[i] = 14
                    }
                    "BrawnBGP0012009" -> {

                        iAuto[i] = 15
                    }
                    "WilliamsFW191997" -> {

                        iAuto[i] = 16
                    }
                    "BenettonB1951995" -> {

                        iAuto[i] = 17
                    }
                    "Lotus97T1985" -> {

                        iAuto[i] = 18
                    }
                    "BrabhamBT541985" -> {

                        iAuto[i] = 19
                    }
                    "RenaultR262006" -> {

                        iAuto[i] = 20
                    }
                    "RenaultRS101979" -> {

                        iAuto[i] = 21
                    }
                    "Lotus101T1989" -> {

                        iAuto[i] = 22
                    }
                    "AlfaRomeo1791980" -> {

                        iAuto[i] = 23
                    }
                    "BMWSauberF1.072007" -> {

                        iAuto[i] = 24
                    }
                    "ToyotaTF1092009" -> {

                        iAuto[i] = 25
                    }
                }

                // Riempio la lista globale, da utilizzare in un array con indice...
                val rowObject = Quality(sIdUserQua[i], iAuto[i])
                // Stores only the user id and the image index; the car name is not kept.
                qualityList2.add(rowObject)

        }
        }

    }

    // END QUALITY ---------------------------------------------------------------------------

    fun PrintClassifiche() {
        //Per ogni giocatore inserisca un oggetto row
        for (i in 0 until iCountDrivers) {
            // Copies the sorted rows back into the classification arrays, which hold at least
            // iCountDrivers entries.
            sPosition[i] = puntiList2.get(i).sPosition
            sIdUser[i] = puntiList2.get(i).sIdUser
            sDriver[i] = puntiList2.get(i).sDriver
            sCategory[i] = puntiList2.get(i).sCategory
            sPunti[i] = puntiList2.get(i).sPunti
        }

        // Reads anagraficaList2 and qualityList2 at the first iCountDrivers positions. Either
        // reply having fewer rows throws IndexOutOfBoundsException and leaves the list unset.
        for (i in 0 until iCountDrivers) {
                sIdUserAna[i] = anagraficaList2.get(i).sIdUserAna
                sDriverAna[i] = anagraficaList2.get(i).sDriverAna
                sTeamAna[i] = anagraficaList2.get(i).sTeamAna
                sNum1Ana[i] = anagraficaList2.get(i).sNum1Ana
                sIdUserQua[i] = qualityList2.get(i).sIdUserQua
                iAuto[i] = qualityList2.get(i).iAuto

                // rowItems is replaced on each outer pass, so the adapter gets the list built on
                // the last pass. With no users it keeps its earlier, empty value.
                rowItems = mutableListOf<RowItem>()
                for (i in 0 until iCountDrivers) {
                    // The image and name are found by user id minus one, not by matching id_user.
                    // Example: user 3 gets imgCars[iAuto[2]] and sDriverAna[2]. The ids must be
                    // integers from 1 up to each reply's length. The name shown comes from the
                    // Anagrafica reply, not from Driver.
                    val item = RowItem(imgCars[iAuto[sIdUser[i].toInt() - 1]], sDriverAna[sIdUser[i].toInt() - 1], sPunti[i])
                    rowItems.add(item)
                }
            }
        // Same view as lv; the adapter inflates list_item for each RowItem.
        listView = findViewById<ListView>(R.id.list)
        val adapter = CustomListViewAdapter(this, R.layout.list_item, rowItems)
        listView!!.adapter = adapter
        // A tap shows a short toast with the 1-based position and the row's toString text.
        listView!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val toast = Toast.makeText(
                applicationContext,
                "Item " + (position + 1) + ": " + rowItems[position],
                Toast.LENGTH_SHORT
            )
            toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
            toast.show()
        }
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true makes the inflated menu visible.
        menuInflater.inflate(R.menu.season, menu)
        return true
    }
    /**
     * Each item starts a new activity without finishing this one. Rankings opens a fresh copy of
     * this screen, which fetches everything again.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.Home -> {
                val myIntent = Intent(this@RankingsActivity, HomeLoadedActivity::class.java)
                this@RankingsActivity.startActivity(myIntent)
            }
            R.id.Season -> {
                val myIntent2 = Intent(this@RankingsActivity, SeasonActivity::class.java)
                this@RankingsActivity.startActivity(myIntent2)
            }
            R.id.Rankings -> {
                val myIntent3 = Intent(this@RankingsActivity, RankingsActivity::class.java)
                this@RankingsActivity.startActivity(myIntent3)
            }
            R.id.Calendar -> {
                val myIntent4 = Intent(this@RankingsActivity, CalendarActivity::class.java)
                this@RankingsActivity.startActivity(myIntent4)
            }
        }
        // False is returned even after an item is handled.
        return false
    }
}
