/*
 * Shows one car from a fixed catalogue and lets the user save it as their car on a remote server.
 * onCreate reads the user id from shared preferences and the car index from the "Car" intent
 * extra. It then draws that car's picture and name from two parallel arrays. SaveLivery runs the
 * blocking HTTP call in setAuto on a background coroutine, then returns to the main thread to open
 * ReDActivity on success or show a toast on failure. The options menu starts the other main
 * screens.
 */
package com.dalretra.formulamanager

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ChangeLiveryActivity : AppCompatActivity() {

    var sId: String? = null //variabile x contenere l'id
    var sUser: String? = null
    var sRace: String? = null
    lateinit var simpleProgressBar: ProgressBar
    private val MY_PREFERENCES = "MyPref"
    var sCA: String? = null
    var sBalance: String? = null
    var sCGA: String? = null
    var sGomme: String? = null
    var sAuto: String? = null
    var iCar = 0
    var bReadyCA = false
    private val SUSER = "sUser"
    private val SID = "sId"
    private val SRACE = "sRace"

    /**
     * imgCars and NameCar are parallel arrays of 26 entries each, so iCar must lie in 0..25 and
     * picks both the picture and the label. A new car has to be added at the same position in both
     * arrays.
     */
    val imgCars = arrayOf(R.drawable.redbullrb8, R.drawable.ferrarif2012, R.drawable.mclarenmp427,
        R.drawable.lotuse20, R.drawable.mercedesf1w03,
        R.drawable.sauberc31, R.drawable.forceindiawjm05, R.drawable.williamsfw34, R.drawable.tororossostr7,
        R.drawable.caterhamct01, R.drawable.marussiamr01, R.drawable.hrtf112, R.drawable.mclarenmp451989,
        R.drawable.mclarenmp4131998, R.drawable.williamsfw14b1992, R.drawable.brawnbgp0012009, R.drawable.williamsfw191997,
        R.drawable.benettonb1951995, R.drawable.lotus97t1985, R.drawable.brabhambt541985, R.drawable.renaultr262006,
        R.drawable.renaultrs101979, R.drawable.lotus101t1989, R.drawable.alfaromeo1791980, R.drawable.bmwsauberf1072007,
        R.drawable.toyotatf1092009)
    val sRB = "Red Bull RB8"
    val sF = "Ferrari F2012"
    val sMc = "McLaren MP4-27"
    val sR = "Lotus E20"
    val sM = "Mercedes F1 W03"
    val sS = "Sauber C31"
    val sFI = "Force India WJM05"
    val sW = "Williams FW34"
    val sTR = "Toro Rosso STR7"
    val sC = "Caterham CT01"
    val sMa = "Marussia MR01"
    val sH = "HRT F112"
    val sMc89 = "McLaren Mp4-5 1989"
    val sMc98 = "McLaren Mp4-13 1998"
    val sW92 = "Williams FW14B 1992"
    val sBrw = "Brawn BGP 001 2009"
    val sW97 = "Williams FW19 1997"
    val sB95 = "Benetton B195 1995"
    val sL = "Lotus 97T 1985"
    val sBra = "Brabham BT54 1985"
    val sR6 = "Renault R26 2006"
    val sR79 = "Renault RS10 1979"
    val sL89 = "Lotus 101T 1989"
    val sA = "Alfa Romeo 179 1980"
    val sBMW = "BMW Sauber F1.07 2007"
    val sT = "Toyota TF109 2009"
    val NameCar = arrayOf(sRB, sF, sMc, sR, sM, sS, sFI, sW, sTR, sC, sMa, sH, sMc89, sMc98, sW92, sBrw, sW97, sB95, sL, sBra,
        sR6, sR79, sL89, sA, sBMW, sT)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_changelivery)

        val sharedPreferences = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        sUser = sharedPreferences.getString(SUSER, null) //prendo dallo sharedpreferences username
        sId = sharedPreferences.getString(SID, null) //prendo dallo sharedpreferences l'id del pilota
        sRace = sharedPreferences.getString(SRACE, null) //prendo la categoria in cui iscritto
        simpleProgressBar = findViewById(R.id.simpleProgressBar) // initiate the progress bar

        // Without extras, or without a "Car" key, iCar stays 0, so the first entry (Red Bull RB8)
        // is shown and saved.
        val extras = intent.extras
        if (extras != null) {
            iCar = extras.getInt("Car") //prendo l'id dell'auto
        }
        // Both helpers read iCar, so they must run after the extra has been read.
        DrawAuto()
        PrintNomeAuto()
    }

    private fun DrawAuto() {
        val btnAuto = findViewById<Button>(R.id.btnAutoImg) // declare the button variable
        btnAuto.setBackgroundResource(imgCars[iCar])
    }

    private fun PrintNomeAuto() {
        val tvNomeAuto = findViewById<TextView>(R.id.tvNomeAuto)
        tvNomeAuto.text = NameCar[iCar]
    }

    fun SaveLivery(view: View) {
        simpleProgressBar.visibility = View.VISIBLE
        GlobalScope.launch { //non aspetta la fine della subrutine, e' un processo in parallelo al flusso principale
         // runCatching turns any exception from setAuto, such as a connection error, into a false
         // flag instead of crashing the coroutine.
         val bSaved = runCatching { setAuto() }.isSuccess
          // Views and startActivity must be used on the main thread, so the result is handed to a
          // coroutine on Dispatchers.Main.
          GlobalScope.launch(Dispatchers.Main) { // Updating the UI on the main thread
                val intent = Intent(this@ChangeLiveryActivity, ReDActivity::class.java)
                if (bSaved) startActivity(intent) else {
                    // The bar is hidden only on failure, so the user can try again; on success the
                    // activity moves on with it still visible.
                    simpleProgressBar.visibility = View.INVISIBLE
                    Toast.makeText(this@ChangeLiveryActivity, "Network Connection Failed", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    fun setAuto() {
        // All whitespace is removed before the name goes into the query string, so "Red Bull RB8"
        // is sent as "RedBullRB8".
        sAuto = NameCar[iCar].replace("\\s+".toRegex(), "")
        val URLsetAuto =  GlobalData.sProjectUrl + "setauto.php?id_user=" + sId + "&Auto=" + sAuto
        val url = URL(URLsetAuto)
        // readBytes opens the connection and blocks until the whole response is read. That is why
        // setAuto is called from a background coroutine and not from the UI thread.
        val bytes = url.readBytes()
        sCGA = bytes.toString(Charsets.UTF_8)
    }

    fun SelectTraditionalCar(view: View) {
        val intent = Intent(this, SelectCarActivity::class.java)
        startActivity(intent)
    }

    // creo i menu a tendina
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.factory, menu)
        return true
    }

    /**
     * Each known menu id starts its screen and other ids do nothing. Returning false lets the
     * framework continue its usual handling of the item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.Home -> startActivity(Intent(this, HomeLoadedActivity::class.java))
            R.id.Factory -> startActivity(Intent(this, FactoryActivity::class.java))
            R.id.ReD -> startActivity(Intent(this, ReDActivity::class.java))
            R.id.Team -> startActivity(Intent(this, TeamActivity::class.java))
        }
        return false
    }
}
