/*
 * Shows the stored user's "Start Tyres" figure by reading the user id, name and race from the
 * MyPref preferences, then fetching a server text in the background and writing it to a TextView
 * on the main thread. The other server calls follow the same steps: a get method blocks on a URL
 * built from GlobalData.sProjectUrl and stores the raw body in a String field, an Elab method
 * parses that JSON into more fields, and a Print method copies the fields into views. Each step
 * reads what the step before it stored, so they must run in that order. SaveStrategy sends one
 * request and reports the result in a Toast, and the options menu opens other screens.
 */
package com.dalretra.formulamanager

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.URL

/**
 * Every network method here blocks in URL.readBytes, so it must run off the main thread. Android
 * throws NetworkOnMainThreadException for network access on the UI thread.
 */
class ReAActivity : AppCompatActivity() {
    //Assetti Data
    var sAssettiJS: String? = null

    /**
     * These fields are null until ElabAssettiJS copies the same-named keys into them.
     */
    var sAleAnt:String?=null
    var sAlePos:String?=null
    var sFreniBil:String?=null
    var sFreniPre:String?=null
    var sFreniDim:String?=null
    var sBilBarAnt:String?=null
    var sBilBarPos:String?=null
    var sSospAltAnt:String?=null
    var sSospAltPos:String?=null
    var sSospRigAnt:String?=null
    var sSospRigPos:String?=null
    var sCambio:String?=null
    var sMotore:String?=null
    var sGomme:String?=null
    var sBenzina:String?=null

    //Commento Assetti
    var sCommentoAssettiJS: String? = null

    /**
     * These fields are filled by ElabCAJS and shown by PrintCAJS.
     */
    var sUnderOverSteer : String?=null
    var sAero : String?=null
    var sBalance : String?=null
    var sSuspension : String?=null
    var sGear : String?=null
    var sAeroTitle: String? = null
    var sBalanceTitle: String? = null
    var sSuspensionTitle : String?=null
    var sGearTitle : String?=null

    //Gomme Residuo
    var sGommePart: String? = null
    var bReadyCA = false

    //Shared preferences
    private val MY_PREFERENCES = "MyPref"
    /**
     * These are the key names looked up in the MyPref file in onCreate. A missing key yields null.
     */
    private val SID = "sId"
    private val SUSER = "sUser"
    private val SRACE = "sRace"

    /**
     * When a preference is missing, these stay null. Kotlin string concatenation then puts the
     * text "null" into the request URLs.
     */
    var sId: String? = null
    var sUser: String? = null
    var sRace: String? = null
    /**
     * Both getCommentoGeneraleAssetti and setStrategy write this field, so it holds whichever
     * response arrived last.
     */
    var sCGA: String? = null
    /**
     * PrintCGA builds its text in a local with the same name, so this field is not changed there.
     */
    var sCA: String? = null

    /**
     * This is assigned in onCreate after setContentView, before any button can reach SaveStrategy.
     */
    lateinit var simpleProgressBar : ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rea)

        val sharedpreferences = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        sUser = sharedpreferences.getString(SUSER, null)
        sId = sharedpreferences.getString(SID, null)

        sRace = sharedpreferences.getString(SRACE, null)

        // findViewById only finds this view because setContentView has already inflated
        // activity_rea.
        simpleProgressBar = findViewById(R.id.simpleProgressBar) // initiate the progress bar
        // GlobalScope.launch without a dispatcher runs on Dispatchers.Default, which keeps the
        // blocking fetch off the UI thread. If getGommePart throws, the handler receives the
        // exception and the inner launch is never reached, so the text view stays unchanged.
        GlobalScope.launch(GlobalData.exceptionHandler) {
            getGommePart()
            // TextViews may only be changed on the main thread, hence the switch to
            // Dispatchers.Main for printing.
            GlobalScope.launch (Dispatchers.Main){
                PrintGommePart()
            }
        }
    }

    fun getGommePart() {
        // sId is appended as is, without URL encoding. For example, with sId 7 the request ends in
        // gommepart1.php?id_user=7.
        val url = URL(GlobalData.sProjectUrl + ("gommepart1.php?id_user=")+sId)
        // The whole response body is read into memory. A connection or HTTP failure surfaces here
        // as an IOException.
        val bytes = url.readBytes()
        // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
        sGommePart = String(bytes)
    }

    internal fun PrintGommePart() {
        // The raw server body is shown unchanged after the label, so an empty reply prints just
        // "Start Tyres: ".
        val sStartTyres = "Start Tyres: $sGommePart"
        val tvStartTyres : TextView = findViewById(R.id.tvStartTyres)
        tvStartTyres.text = sStartTyres
    }

    /**
     * Like Piu1Pit, this starts a new ReAActivity on top of the current one, which repeats the
     * fetch in onCreate.
     */
    fun Meno1Pit(view: View)
    {
        startActivity(Intent(this, ReAActivity::class.java))
    }
    fun Piu1Pit(view: View)
    {
        startActivity(Intent(this, ReAActivity::class.java))
    }

    fun getCommentoGeneraleAssetti() {

        // The race id is added as a second parameter. With sId 7 and sRace 3, the request ends in
        // commentoassetti.php?id_user=7&race=3.
        val url = URL(GlobalData.sProjectUrl + ("commentoassetti.php?id_user=")+sId+("&race=")+sRace)
        val bytes = url.readBytes()
        sCGA = String(bytes)
    }

    /**
     * Call this on the main thread, only after getCommentoGeneraleAssetti has set sCGA.
     */
    private fun PrintCGA() {
        val sCA = "For this track your car has less $sCGA"
        val tCA : TextView = findViewById(R.id.tvCommentoGlobale)
        tCA.text = sCA
    }

    private fun getCommentoAssettiJSON(){
        val url = URL(GlobalData.sProjectUrl + ("commenti1js.php?id_user=")+sId)
        val bytes = url.readBytes()
        sCommentoAssettiJS = String(bytes)
    }
    private fun ElabCAJS(){
        // The body must be a JSON object with a "Commenti" array. JSONObject throws if the text
        // cannot be parsed.
        val jsonObject = JSONObject(sCommentoAssettiJS)
        val receipeJsonArray = jsonObject.getJSONArray("Commenti")

        // Each array element overwrites the same fields, so only the last element's values remain.
        // An empty array leaves every field as it was. getString throws JSONException when a key
        // is missing.
        for (i in 0 until receipeJsonArray.length()) {

            val receipeJsonObject = receipeJsonArray.getJSONObject(i)
            sUnderOverSteer = receipeJsonObject.getString("UnderOverSteer")
            sAero = receipeJsonObject.getString("Aero")
            sBalance = receipeJsonObject.getString("Balance")
            sSuspension = receipeJsonObject.getString("Suspension")
            sGear = receipeJsonObject.getString("Gear")
            sAeroTitle = receipeJsonObject.getString("AeroTitle")
            sBalanceTitle = receipeJsonObject.getString("BalanceTitle")
            sSuspensionTitle = receipeJsonObject.getString("SuspensionTitle")
            sGearTitle = receipeJsonObject.getString("GearTitle")
        }
    }
    private fun PrintCAJS() {
        // This must run on the main thread after ElabCAJS. A field that is still null appears as
        // empty text.
        val tvUnderOverSteer : TextView = findViewById(R.id.tvUnderOverSteer)
        tvUnderOverSteer.text = sUnderOverSteer
        val tvAero : TextView = findViewById(R.id.tvAero)
        tvAero.text = sAero
        val tvBalance : TextView = findViewById(R.id.tvBalance)
        tvBalance.text = sBalance
        val tvSuspension : TextView = findViewById(R.id.tvSuspension)
        tvSuspension.text = sSuspension
        val tvGear : TextView = findViewById(R.id.tvGear)
        tvGear.text = sGear
        val tvAT : TextView = findViewById(R.id.tvAeroTitle)
        tvAT.text = sAeroTitle
        val tvBT : TextView = findViewById(R.id.tvBalanceTitle)
        tvBT.text = sBalanceTitle
        val tvST : TextView = findViewById(R.id.tvSuspensionTitle)
        tvST.text = sSuspensionTitle
        val tvGT : TextView = findViewById(R.id.tvGearTitle)
        tvGT.text = sGearTitle
    }

    private fun getAssetti(){
        val url = URL(GlobalData.sProjectUrl + ("assetti1.php?id_user=")+sId)
        val bytes = url.readBytes()
        sAssettiJS = String(bytes)
    }
    private fun ElabAssettiJS(){
        // The expected shape is an object holding an "Assetti" array. As in ElabCAJS, the last
        // element wins, and a missing key throws.
        val jsonObject = JSONObject(sAssettiJS)
        val receipeJsonArray = jsonObject.getJSONArray("Assetti")

        for (i in 0 until receipeJsonArray.length()) {

            val receipeJsonObject = receipeJsonArray.getJSONObject(i)
            sAleAnt = receipeJsonObject.getString("AleAnt")
            sAlePos = receipeJsonObject.getString("AlePos")
            sFreniBil = receipeJsonObject.getString("FreniBil")
            sFreniPre = receipeJsonObject.getString("FreniPre")
            sFreniDim = receipeJsonObject.getString("FreniDim")
            sBilBarAnt = receipeJsonObject.getString("BilBarAnt")
            sBilBarPos = receipeJsonObject.getString("BilBarPos")
            sSospAltAnt = receipeJsonObject.getString("SospAltAnt")
            sSospAltPos = receipeJsonObject.getString("SospAltPos")
            sSospRigAnt = receipeJsonObject.getString("SospRigAnt")
            sSospRigPos = receipeJsonObject.getString("SospRigPos")
            sCambio = receipeJsonObject.getString("Cambio")
            sMotore = receipeJsonObject.getString("Motore")
            sGomme = receipeJsonObject.getString("Gomme")
            sBenzina = receipeJsonObject.getString("Benzina")
        }
    }

    fun PitStop(view: View) {
        startActivity(Intent(this, StrategyActivity::class.java))
    }

    fun SaveStrategy(view: View) {
        // The bar is shown on the main thread before the request starts. It is hidden once the
        // request has ended, and a failing request shows "Network Connection Failed".
        simpleProgressBar.visibility = View.VISIBLE // To Show Progress Bar
        // runCatching turns any exception from setStrategy into a failed Result, so this coroutine
        // finishes without reaching an exception handler.
        GlobalScope.launch {
            // bSaved is true only when setStrategy returned without throwing. The response content
            // itself is not checked.
            val bSaved = runCatching { setStrategy() }.isSuccess
            // Hiding the bar and showing the Toast both touch UI, so they run on the main
            // dispatcher.
            GlobalScope.launch(Dispatchers.Main) {
                // To Hide ProgressBar
                simpleProgressBar.visibility = View.INVISIBLE
                Toast.makeText(this@ReAActivity, if (bSaved) "Strategy Saved" else "Network Connection Failed", Toast.LENGTH_SHORT).show()
            }
        }
    }
    fun setStrategy(){
        val url = URL(GlobalData.sProjectUrl + ("setauto.php?id_user=")+sId+ ("&Auto="))
        val bytes = url.readBytes()
        // The reply replaces whatever comment getCommentoGeneraleAssetti stored in sCGA.
        sCGA = String(bytes)
    }

    //Menu setup
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        // The items come from the nextrace menu resource, and their ids are matched in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.nextrace, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.FreePractice -> {
                startActivity(Intent(this, FreePracticeActivity::class.java))
            }
            R.id.Grid -> {
                startActivity(Intent(this, GridActivity::class.java))
            }
            R.id.Qualify -> {
                startActivity(Intent(this, QualifyActivity::class.java))
            }
            R.id.Race -> {
                startActivity(Intent(this, RaceViewActivity::class.java))
            }
            // This opens another instance of this same screen.
            R.id.Strategy -> {
                startActivity(Intent(this, ReAActivity::class.java))
            }
            R.id.Races -> {
                startActivity(Intent(this, RacesActivity::class.java))
            }
            R.id.Home -> {
                startActivity(Intent(this, HomeLoadedActivity::class.java))
            }
        }
        // Returning false even after starting an activity lets Android continue its normal
        // menu-item processing.
        return false
    }
}
