/*
 * Shows the historical cars (entries 12 to 25 of two matching image and name arrays) in a vertical
 * list, and decides what a tap does from a status string the server returns. onCreate reads the
 * user id, user and race from shared preferences. A coroutine then fetches the status over HTTP
 * and, only after that read returns, switches to the main thread to show advice text and build the
 * list. Tapping a cell checks the same status field: two values show a toast, and "Veteran" opens
 * ChangeLiveryActivity with the car's absolute index. The other helpers fill string fields from
 * server responses in fetch, then parse, then print order.
 */
package com.dalretra.formulamanager

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL

/**
 * Implementing CellClickListener lets DrawAuto pass this activity to CustomAdapterAuto, which
 * reports taps back through onCellClickListener.
 */
class SelectHistoricalCarActivity : AppCompatActivity(), CellClickListener {
    var recyclerview: RecyclerView? = null

    /**
     * Holds the raw body of the checkrookie.php response. It is compared by exact equality with
     * the three sCheckRookie* values, so a body with extra whitespace or any other text matches
     * none of them.
     */
    var sCheckRookie: String? = null
    var sAuto: String?=null

    //stringhe per assegnare id - user - race
    var sId: String? = null
    /**
     * Read from shared preferences in onCreate and used in every query string. If the key is
     * missing, Kotlin string concatenation puts the literal text "null" into the URL.
     */
    var sUser: String? = null
    var sRace: String? = null

    //stringhe da visualizzare
    var sCGA: String? = null

    var sAleAnt: String? = null
    var sAlePos: String? = null
    var sFreniBil: String? = null
    var sFreniPre: String? = null
    var sFreniDim: String? = null
    var sBilBarAnt: String? = null
    var sBilBarPos: String? = null
    var sSospAltAnt: String? = null
    var sSospAltPos: String? = null
    var sSospRigAnt: String? = null
    var sSospRigPos: String? = null
    var sCambio: String? = null
    var sMotore: String? = null
    var sGomme: String? = null
    var sBenzina: String? = null

    /**
     * These messages are shared by SetAdviceRookie, which writes them to tvRookie, and by
     * onCellClickListener, which shows them as toasts.
     */
    var sPrintRookieSelected: String = "You have already chosen the color of your car for this season"
    var sPrintRookieRookie: String =
        "In order to choose between these cars, you must have completed at least one season with a 2012 car!"
    var sPrintRookieVeteran: String = " "

    /**
     * These must match the server's response text exactly, because both SetAdviceRookie and
     * onCellClickListener branch on equality with them.
     */
    var sCheckRookieSelected = "Selected"
    var sCheckRookieRookie = "Rookie"
    var sCheckRookieVeteran = "Veteran"

    var bReadyCA: Boolean = false

    var sCommentoAssettiJS: String? = null
    var sUnderOverSteer: String? = null
    var sAero: String? = null
    var sBalance: String? = null
    var sSuspension: String? = null
    var sGear: String? = null
    var sAeroTitle: String? = null
    var sBalanceTitle: String? = null
    var sSuspensionTitle: String? = null
    var sGearTitle: String? = null

    var sAssettiJS: String? = null

    private val MY_PREFERENCES = "MyPref"
    private val SID = "sId"
    private val SUSER = "sUser"
    private val SRACE = "sRace"




    /**
     * Parallel to DescriptionCars: both hold 26 entries, and index i in one names the car drawn at
     * index i in the other. Indices 0 to 11 are the 2012 cars and 12 to 25 are the historical ones
     * shown here.
     */
    val imgCars = arrayOf(
        R.drawable.redbullrb8, R.drawable.ferrarif2012, R.drawable.mclarenmp427,
        R.drawable.lotuse20, R.drawable.mercedesf1w03, R.drawable.sauberc31, R.drawable.forceindiawjm05,
        R.drawable.williamsfw34, R.drawable.tororossostr7, R.drawable.caterhamct01, R.drawable.marussiamr01,
        R.drawable.hrtf112, R.drawable.mclarenmp451989, R.drawable.mclarenmp4131998, R.drawable.williamsfw14b1992,
        R.drawable.brawnbgp0012009, R.drawable.williamsfw191997, R.drawable.benettonb1951995, R.drawable.lotus97t1985,
        R.drawable.brabhambt541985, R.drawable.renaultr262006, R.drawable.renaultrs101979,
        R.drawable.lotus101t1989,
        R.drawable.alfaromeo1791980, R.drawable.bmwsauberf1072007, R.drawable.toyotatf1092009
    )
    val sRB: String = "Red Bull RB8"
    val sF: String = "Ferrari F2012"
    val sMc: String = "McLaren MP4-27"
    val sR: String = "Lotus E20"
    val sM: String = "Mercedes F1 W03"
    val sS: String = "Sauber C31"
    val sFI: String = "Force India WJM05"
    val sW: String = "Williams FW34"
    val sTR: String = "Toro Rosso STR7"
    val sC: String = "Caterham CT01"
    val sMa: String = "Marussia MR01"
    val sH: String = "HRT F112"
    val sMc89: String = "McLaren Mp4-5 1989"
    val sMc98: String = "McLaren Mp4-13 1998"
    val sW92: String = "Williams FW14B 1992"
    val sBrw: String = "Brawn BGP 001 2009"
    val sW97: String = "Williams FW19 1997"
    val sB95: String = "Benetton B195 1995"
    val sL: String = "Lotus 97T 1985"
    val sBra: String = "Brabham BT54 1985"
    val sR6: String = "Renault R26 2006"
    val sR79: String = "Renault RS10 1979"
    val sL89: String = "Lotus 101T 1989"
    val sA: String = "Alfa Romeo 179 1980"
    val sBMW: String = "BMW Sauber F1.07 2007"
    val sT: String = "Toyota TF109 2009"


    /**
     * Kotlin runs property initializers in declaration order, so the name vals above are already
     * set when this array is built. If the array were declared before them, it would pick up
     * nulls.
     */
    val DescriptionCars = arrayOf(
        sRB,
        sF,
        sMc,
        sR,
        sM,
        sS,
        sFI,
        sW,
        sTR,
        sC,
        sMa,
        sH,
        sMc89,
        sMc98,
        sW92,
        sBrw,
        sW97,
        sB95,
        sL,
        sBra,
        sR6,
        sR79,
        sL89,
        sA,
        sBMW,
        sT
    )


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecthistoricalcar)



        // getString with a null default leaves each field null when the key was never stored.
        val sharedPreferences = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        sUser = sharedPreferences.getString(SUSER, null)
        sId = sharedPreferences.getString(SID, null)
        sRace = sharedPreferences.getString(SRACE, null)
        recyclerview = findViewById<RecyclerView>(R.id.recyclerview)
        // this creates a vertical layout Manager
        recyclerview?.layoutManager = LinearLayoutManager(this)
        // CheckRookie blocks on a network read, so it runs inside this coroutine. The nested
        // launch on Dispatchers.Main starts only after CheckRookie returns, so sCheckRookie is
        // already set when the views read it. If the read throws, the nested launch never runs and
        // the list stays empty.
        GlobalScope.launch(GlobalData.exceptionHandler) {
            CheckRookie()
            GlobalScope.launch(Dispatchers.Main) {
                SetAdviceRookie()
                DrawAuto()
            }
        }
    } private fun CheckRookie(){
        // The id is appended without encoding, giving for example sProjectUrl +
        // "checkrookie.php?id_user=7".
        val strLoadURL = GlobalData.sProjectUrl + "checkrookie.php" + "?id_user=" + sId
        val url : URL    = URL(strLoadURL)
        // readBytes loads the whole response body in one blocking call and throws if the
        // connection fails.
        val data : ByteArray = url.readBytes()
        sCheckRookie = data.toString(Charsets.UTF_8)

    }

    /**
     * Touches views, so it must run on the main thread after CheckRookie. Any status outside the
     * three known values shows a single space.
     */
    internal fun SetAdviceRookie() {
        var sPrintRookie: String
        //cambia il testo per segnalare se lo può selezionare o no
        if (sCheckRookie == sCheckRookieSelected)
            sPrintRookie = sPrintRookieSelected
        else if (sCheckRookie == sCheckRookieRookie)
            sPrintRookie = sPrintRookieRookie
        else if (sCheckRookie == sCheckRookieVeteran)
            sPrintRookie = sPrintRookieVeteran
        else sPrintRookie = " "
        findViewById<TextView>(R.id.tvRookie).text = sPrintRookie
    }

    internal fun DrawAuto() {


        // The range 12..25 is inclusive, giving 14 rows, and list position p maps to array index p
        // + 12. For example, position 3 is index 15, "Williams FW14B 1992".
        val listItem = ArrayList<ItemsViewModelAuto>()
        for (i in 12..25) {
            listItem += ItemsViewModelAuto(imgCars[i], DescriptionCars[i])
        }
        // This will pass the ArrayList to our Adapter
        val adapter = CustomAdapterAuto(listItem, this)
        // Setting the Adapter with the recyclerview
        recyclerview?.adapter = adapter
    }

    /**
     * position counts from the first historical car, so adding 12 turns it back into the array
     * index. Position 0 sends Car = 12, the McLaren Mp4-5 1989. A null or unrecognised status does
     * nothing on tap.
     */
    override fun onCellClickListener(data: ItemsViewModelAuto, position: Int) {
        if (sCheckRookie == sCheckRookieSelected)
            Toast.makeText(
                this,
                sPrintRookieSelected, Toast.LENGTH_SHORT
            ).show()
        else if (sCheckRookie == sCheckRookieRookie)
            Toast.makeText(
                this,
                sPrintRookieRookie, Toast.LENGTH_SHORT
            ).show()
        else if (sCheckRookie == sCheckRookieVeteran) {//entra nella pagina di Change Livery
            var intent: Intent = Intent(this, ChangeLiveryActivity::class.java)
            intent.putExtra("Car", position+12)
            startActivity(intent)
        }
    }

    /**
     * Like CheckRookie, this blocks on network I/O, so it must be called off the main thread. It
     * stores the raw body in sAuto.
     */
    fun getAuto() {
        val strLoadURL = GlobalData.sProjectUrl + "nomeauto.php" + "?id_user=" + sId
        val url : URL    = URL(strLoadURL)
        val data : ByteArray = url.readBytes()
        sAuto = data.toString(Charsets.UTF_8)
    }


    fun getCommentoGeneraleAssetti() {
        // Unlike the other queries, this one also sends the race read from preferences.
        val strLoadURL = GlobalData.sProjectUrl + "commentoassetti.php" + "?id_user=" + sId+"&race="+sRace
        val url : URL    = URL(strLoadURL)
        val data : ByteArray = url.readBytes()
        sCGA =  data.toString(Charsets.UTF_8)

    }

    private fun PrintCGA() {
        // If sCGA is still null, the text ends in "less null".
        val sToPrint = "For this track your car has less " + sCGA
        findViewById<TextView>(R.id.tvCommentoGlobale).setText(sToPrint)
    }

    private fun getCommentoAssettiJSON() {
        val strLoadURL = GlobalData.sProjectUrl + "commenti1js.php" + "?id_user=" + sId
        val url : URL    = URL(strLoadURL)
        val data : ByteArray = url.readBytes()
        sCommentoAssettiJS = data.toString(Charsets.UTF_8)

    }

    /**
     * Expects a JSON object with a "Commenti" array. Each element overwrites the same fields, so
     * only the last one survives, and an empty array leaves them unchanged. A missing key makes
     * getString throw JSONException.
     */
    private fun ElabCAJS() {

        val obj: JSONObject = JSONObject(sCommentoAssettiJS)
        val commentoassettijsArray: JSONArray = obj.getJSONArray("Commenti")
        for (i in 0 until commentoassettijsArray.length()) {
            val commentoassetti: JSONObject = commentoassettijsArray.getJSONObject(i)
            sUnderOverSteer = commentoassetti.getString("UnderOverSteer")
            sAero = commentoassetti.getString("Aero")
            sBalance = commentoassetti.getString("Balance")
            sSuspension = commentoassetti.getString("Suspension")
            sGear = commentoassetti.getString("Gear")
            sAeroTitle = commentoassetti.getString("AeroTitle")
            sBalanceTitle = commentoassetti.getString("BalanceTitle")
            sSuspensionTitle = commentoassetti.getString("SuspensionTitle")
            sGearTitle = commentoassetti.getString("GearTitle")

        }

    }

    /**
     * Reads the fields set by ElabCAJS, so it must run after it, on the main thread.
     */
    private fun PrintCAJS() {

        findViewById<TextView>(R.id.tvUnderOverSteer).setText(sUnderOverSteer)
        findViewById<TextView>(R.id.tvAero).setText(sAero)
        findViewById<TextView>(R.id.tvBalance).setText(sBalance)
        findViewById<TextView>(R.id.tvSuspension).setText(sSuspension)
        findViewById<TextView>(R.id.tvGear).setText(sGear)

        findViewById<TextView>(R.id.tvAeroTitle).setText(sAeroTitle)
        findViewById<TextView>(R.id.tvBalanceTitle).setText(sBalanceTitle)
        findViewById<TextView>(R.id.tvSuspensionTitle).setText(sSuspensionTitle)
        findViewById<TextView>(R.id.tvGearTitle).setText(sGearTitle)
    }

    private fun getAssetti() {
        val strLoadURL = GlobalData.sProjectUrl + "assetti1.php"+"?id_user="+sId
        val url : URL    = URL(strLoadURL)
        val data : ByteArray = url.readBytes()
        sAssettiJS = data.toString(Charsets.UTF_8)
    }

    /**
     * Same pattern as ElabCAJS, using the "Assetti" array: the last element wins, and a missing
     * key throws.
     */
    private fun ElabAssettiJS() {
        val obj: JSONObject = JSONObject(sAssettiJS)
        val assettijsArray: JSONArray = obj.getJSONArray("Assetti")
        for (i in 0 until assettijsArray.length()) {
            val assetti: JSONObject = assettijsArray.getJSONObject(i)
            sAleAnt = assetti.getString("AleAnt")
            sAlePos = assetti.getString("AlePos")
            sFreniBil = assetti.getString("FreniBil")
            sFreniPre = assetti.getString("FreniPre")
            sFreniDim = assetti.getString("FreniDim")
            sBilBarAnt = assetti.getString("BilBarAnt")
            sBilBarPos = assetti.getString("BilBarPos")
            sSospAltAnt = assetti.getString("SospAltAnt")
            sSospAltPos = assetti.getString("SospAltPos")
            sSospRigAnt = assetti.getString("SospRigAnt")
            sSospRigPos = assetti.getString("SospRigPos")
            sCambio = assetti.getString("Cambio")
            sMotore = assetti.getString("Motore")
            sGomme = assetti.getString("Gomme")
            sBenzina = assetti.getString("Benzina")
        }

    }

    /**
     * The public signature taking a View is the form Android needs for a handler named in a
     * layout's onClick attribute.
     */
    fun SelectTraditionalCar(view: View) {
        val intent: Intent = Intent(this, SelectCarActivity::class.java)
        startActivity(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = getMenuInflater()
        inflater.inflate(R.menu.factory, menu)
        return true
    }

    /**
     * Each recognised menu id starts its activity, and other ids do nothing. The method returns
     * false in every case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            R.id.Factory -> {
                val FactoryAct: Intent = Intent(
                    this,
                    FactoryActivity::class.java
                )
                startActivity(FactoryAct)
            }
            R.id.Team -> {
                val TeamAct: Intent = Intent(
                    this,
                    TeamActivity::class.java
                )
                startActivity(TeamAct)
            }
            R.id.ReD -> {
                val ReDAct: Intent = Intent(
                    this,
                    ReDActivity::class.java
                )
                startActivity(ReDAct)
            }
            R.id.Home -> {
                val HomeAct: Intent = Intent(
                    this,
                    HomeLoadedActivity::class.java
                )
                startActivity(HomeAct)
            }
        }
        return false
    }
}
