package com.dalretra.formulamanager

import android.annotation.SuppressLint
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
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.IOException
import java.net.URL

/**
 * GlobalScope is marked delicate, so this opt-in is needed to call launch on it without a warning.
 */
@DelicateCoroutinesApi
class SelectCarActivity : AppCompatActivity(), CellClickListener {

    /**
     * sAuto, sCGA and sCommentoAssettiJS hold the replies read by getAuto,
     * getCommentoGeneraleAssetti and getCommentoAssettiJSON. The fields after them are filled by
     * ElabCAJS and shown by PrintCAJS.
     */
    var sAuto: String? = null
    var sCGA: String? = null
    var sCommentoAssettiJS: String? = null
    var sAero: String? = null
    var sBalance: String? = null
    var sSuspension: String? = null
    var sGear: String? = null
    var sUnderOverSteer: String? = null
    var sAeroTitle: String? = null
    var sBalanceTitle: String? = null
    var sSuspensionTitle: String? = null
    var sGearTitle: String? = null

    //Variabili globali
    var sUser: String? = null
    var sId: String? = null
    private val MY_PREFERENCES = "MyPref"
    private val SID = "sId"
    private val SUSER = "sUser"
    private val SRACE = "sRace"
    var sRace: String? = null

    var sPrintRookieSelected: String = "You have already chosen the color of your car for this season"
    var sPrintRookieRookie: String = "In order to choose between these cars, you must have completed at least one season with a 2012 car!"
    var sPrintRookieVeteran: String = " "

    var recyclerview: RecyclerView? = null

    //Struttura costante per verificare se è un veteran, rookie o ha già selezionato una vettura per la stagione
    var sCheckRookieSelected: String = "Selected"
    var sCheckRookieRookie: String = "Rookie"
    var sCheckRookieVeteran: String = "Veteran"

    //Variabili di appoggio
    var sCheckRookie: String? = null
    /**
     * The fields up to sBenzina are filled by ElabAssettiJS from the "Assetti" array. sAssettiJS
     * holds the reply read by getAssetti.
     */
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
    var sAssettiJS: String? = null

    var bReadyCA = false //Flag ready commento assetti

    //Stringhe costanti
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

    /**
     * Each drawable's index is the car's position in the list.
     */
    val imgCars: Array<Int> = arrayOf(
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

    /**
     * This order must match the first 12 entries of imgCars. The list position sent to
     * ChangeLiveryActivity follows the same order.
     */
    val DescriptionCars: Array<String> = arrayOf (
        sRB, sF, sMc, sR, sM, sS, sFI, sW, sTR, sC, sMa, sH
    )

    @DelicateCoroutinesApi
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selectcar)

        // These keys must match the ones used when the values were stored. getString returns null
        // for any key that is absent.
        val sharedPreferences =
            getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        sUser = sharedPreferences.getString(SUSER, null)
        sId = sharedPreferences.getString(SID, null)
        sRace = sharedPreferences.getString(SRACE, null)

        recyclerview = findViewById(R.id.recyclerview)

        //Adding the LinearLayoutManager to the recyclerview
        recyclerview?.layoutManager = LinearLayoutManager(this)

        // The network reads run on a background coroutine because a blocking read on the main
        // thread throws NetworkOnMainThreadException. The inner launch switches to Main for the
        // view updates and starts only after CheckRookie returns, so sCheckRookie is already set
        // when SetAdviceRookie reads it.
        GlobalScope.launch(GlobalData.exceptionHandler) {
            CheckRookie()

            GlobalScope.launch(Dispatchers.Main) {
                SetAdviceRookie() //richiamo la funzione che stabilisce la frase da scrivere in caso di rookie o veterano

                DrawAuto() //richiamo la funzione che disegna l'immagine e la descrizione delle auto disponibili
            }

        }
    }

    private fun CheckRookie() {
        val sURL =
            GlobalData.sProjectUrl + "checkrookie.php?id_user=" + sId
        // readText blocks until the whole body arrives, so it must stay off the main thread. A
        // failed read leaves no answer and the cars are still drawn. A null sId is concatenated
        // as the text "null".
        sCheckRookie = try { URL(sURL).readText(Charsets.UTF_8) } catch (e: IOException) { null }
    }

    @SuppressLint("SetTextI18n") //Per consentire di utilizzare la funzione setText
    internal fun SetAdviceRookie() {
        val sPrintAdvice: String //messaggio da stampare
        // Only an exact "Selected" response picks the selected message. "Rookie", "Veteran" and
        // any other response, including null, show the single space text.
        if (sCheckRookie == sCheckRookieSelected) {
            sPrintAdvice = sPrintRookieSelected
        } else
            sPrintAdvice = sPrintRookieVeteran
        val tvRookie: TextView = findViewById(R.id.tvRookie)
        tvRookie.setText(sPrintAdvice)
    }

    @DelicateCoroutinesApi
    internal fun DrawAuto() {
        val data = ArrayList<ItemsViewModelAuto>()
        // The range stops at 11 because DescriptionCars holds 12 names. Index 12 or higher would
        // throw ArrayIndexOutOfBoundsException there, even though imgCars is longer.
        for (i in 0..11) {
            // This loop will create 12 items containing
            // the image and the description of the car
            data.add(ItemsViewModelAuto(imgCars[i],  DescriptionCars[i]))
        }

        // This will pass the ArrayList to our Adapter
        val adapter = CustomAdapterAuto(data, this)

        // Setting the Adapter with the recyclerview
        recyclerview?.adapter = adapter
    }

    /**
     * The clicked position is passed as the "Car" extra. Only the exact "Selected" response blocks
     * the change. A null sCheckRookie, seen before the check has finished or after it failed,
     * lets the click through.
     */
    override fun onCellClickListener(data: ItemsViewModelAuto, position: Int) {
        if (sCheckRookie == sCheckRookieSelected) {
            Toast.makeText(this, sPrintRookieSelected, Toast.LENGTH_SHORT).show()
        } else {
            val intent = Intent(this, ChangeLiveryActivity::class.java)
            intent.putExtra("Car", position)
            startActivity(intent)
        }
    }

    //Load name of car of this user
    fun getAuto() {

        //PARTE RELATIVA ALLE AUTO
        val sURL =
            GlobalData.sProjectUrl + "nomeauto.php?id_user=" + sId
        sAuto = URL(sURL).readText(Charsets.UTF_8)
    }

    @DelicateCoroutinesApi
    fun getCommentoGeneraleAssetti() {
//PARTE RELATIVA AL COMMENTO GENERALE ASSETTI
        val sURL =
            GlobalData.sProjectUrl + "commentoassetti.php?id_user=" + sId +
                    "&race=" + sRace
        sCGA = URL(sURL).readText(Charsets.UTF_8)

    }

    @SuppressLint("SetTextI18n") //Per consentire di utilizzare la funzione setText
    private fun PrintCGA() {
        // A null sCGA is appended as the text "null".
        val sCommento: String = "For this track your car has less " + sCGA
        val tvCommentoGlobale: TextView = findViewById(R.id.tvCommentoGlobale)
        tvCommentoGlobale.setText(sCommento)
    }

    private fun getCommentoAssettiJSON() {
//PARTE RELATIVA AL COMMENTO ASSETTI DI OGNI ELEMENTO
        val sURL =
            GlobalData.sProjectUrl + "commenti1js.php?id_user=" + sId
        sCommentoAssettiJS = URL(sURL).readText(Charsets.UTF_8)
    }

    private fun ElabCAJS() {
        // This throws JSONException if the text is not a JSON object, or if "Commenti" or any
        // listed key is missing.
        val cj = JSONObject(sCommentoAssettiJS)

        val features = cj.getJSONArray("Commenti")

        // Each pass overwrites the same fields, so only the last array element's values remain. An
        // empty array leaves the fields untouched.
        for (i in 0..(features.length() - 1)) {

            val currentFeature = features.getJSONObject(i)
            sUnderOverSteer = currentFeature.getString("UnderOverSteer")
            sAero = currentFeature.getString("Aero")
            sBalance = currentFeature.getString("Balance")
            sSuspension = currentFeature.getString("Suspension")
            sGear = currentFeature.getString("Gear")
            sAeroTitle = currentFeature.getString("AeroTitle")
            sBalanceTitle = currentFeature.getString("BalanceTitle")
            sSuspensionTitle = currentFeature.getString("SuspensionTitle")
            sGearTitle = currentFeature.getString("GearTitle")

        }
    }

    @SuppressLint("SetTextI18n") //Per consentire di utilizzare la funzione setText
    private fun PrintCAJS() {

        val tvUnderOverSteer = findViewById<TextView>(R.id.tvUnderOverSteer)
        tvUnderOverSteer.setText(sUnderOverSteer)
        val tvAero = findViewById<TextView>(R.id.tvAero)
        tvAero.setText(sAero)
        val tvBalance = findViewById<TextView>(R.id.tvBalance)
        tvBalance.setText(sBalance)
        val tvSuspension = findViewById<TextView>(R.id.tvSuspension)
        tvSuspension.setText(sSuspension)
        val tvGear = findViewById<TextView>(R.id.tvGear)
        tvGear.setText(sGear)
        val tvAeroTitle = findViewById<TextView>(R.id.tvAeroTitle)
        tvAeroTitle.setText(sAeroTitle)
        val tvBalanceTitle = findViewById<TextView>(R.id.tvBalanceTitle)
        tvBalanceTitle.setText(sBalanceTitle)
        val tvSuspensionTitle = findViewById<TextView>(R.id.tvSuspensionTitle)
        tvSuspensionTitle.setText(sSuspensionTitle)
        val tvGearTitle = findViewById<TextView>(R.id.tvGearTitle)
        tvGearTitle.setText(sGearTitle)
    }

    private fun getAssetti() {
//PARTE RELATIVA AGLI ASSETTI
        val sURL =
            GlobalData.sProjectUrl + "assetti1.php?id_user=" + sId
        sAssettiJS = URL(sURL).readText(Charsets.UTF_8)
    }

    private fun ElabAssettiJS() {
        // This throws JSONException if the body is not valid JSON or if "Assetti" is missing.
        val cj = JSONObject(sAssettiJS)

        val features = cj.getJSONArray("Assetti")

        // As in ElabCAJS, only the last element of "Assetti" survives, and an empty array changes
        // nothing.
        for (i in 0..(features.length() - 1)) {

            val currentFeature = features.getJSONObject(i)
            sAleAnt = currentFeature.getString("AleAnt")
            sAlePos = currentFeature.getString("AlePos")
            sFreniBil = currentFeature.getString("FreniBil")
            sFreniPre = currentFeature.getString("FreniPre")
            sFreniDim = currentFeature.getString("FreniDim")
            sBilBarAnt = currentFeature.getString("BilBarAnt")
            sBilBarPos = currentFeature.getString("BilBarPos")
            sSospAltAnt = currentFeature.getString("SospAltAnt")
            sSospAltPos = currentFeature.getString("SospAltPos")
            sSospRigAnt = currentFeature.getString("SospRigAnt")
            sSospRigPos = currentFeature.getString("SospRigPos")
            sCambio = currentFeature.getString("Cambio")
            sMotore = currentFeature.getString("Motore")
            sGomme = currentFeature.getString("Gomme")
            sBenzina = currentFeature.getString("Benzina")

        }
    }

    fun SelectHistoricalCar(view: View) {
        val intentSC = Intent(this, SelectHistoricalCarActivity::class.java)
        startActivity(intentSC)
    }

    /**
     * This starts a new instance of this same activity on top of the current one, which reloads
     * the rookie check.
     */
    fun SelectCar(view: View) {
        val intentSC = Intent(this, SelectCarActivity::class.java)
        startActivity(intentSC)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater : MenuInflater = menuInflater
        inflater.inflate(R.menu.factory, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.Team -> startActivity(Intent(this, TeamActivity::class.java))
            R.id.Factory -> startActivity(Intent(this, FactoryActivity::class.java))
            R.id.ReD -> startActivity(Intent(this, ReDActivity::class.java))
            R.id.Home -> startActivity(Intent(this, HomeLoadedActivity::class.java))
        }
        return false
    }
}
