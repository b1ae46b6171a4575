/*
 * Shows the research-and-development screen for the player's car and lets the player raise one of
 * its seventeen component levels. onCreate reads the user id, category and race from shared
 * preferences. A background coroutine then makes several blocking HTTP requests in a fixed order,
 * storing each plain-text reply in a field. When all have returned, a main-thread coroutine shows
 * the car image, stats, engine and balance, parses the quality JSON into sQuality and sReDPrice,
 * and binds them to the list. A tap on a row sends one upgrade request and then reopens this
 * screen, so every value is fetched again.
 */
package com.dalretra.formulamanager

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as its own CellClickListenerReD: WriteReD passes this activity to CustomAdapterReD as the
 * listener.
 */
class ReDActivity : AppCompatActivity(), CellClickListenerReD {

    /**
     * Name of the private preferences file; the four keys below are read from it in onCreate.
     */
    private val MY_PREFERENCES = "MyPref"

    private val SID = "sId"
    private val SCATEGORIA = "sCategoria"
    private val SUSER = "sUser"
    private val SRACE = "sRace"


    /**
     * Shown while requests run; it is hidden on the main thread once they finish or when a tap is
     * rejected.
     */
    lateinit var simpleProgressBar: ProgressBar

    /**
     * Each get method overwrites one of these fields with the raw response text. The matching
     * Print method reads it later on the main thread.
     */
    var sCategoria: String? = null
    var sUser: String? = null
    var sId: String? = null
    var sRace: String? = null
    var sAuto: String? = null
    var sPower: String? = null
    var sAcceleration: String? = null
    var sGrip: String? = null
    var sEngine: String? = null
    var sSaldo: String? = null
    var sCA: String? = null
    var sCGA: String? = null
    var bReadyCA: Boolean = false
    var sQualityJS: String? = null

    /**
     * Per-component levels parsed from the quality JSON. They are copied into sQuality in the same
     * order as sQualityText and sQua.
     */
    var sChassis: String? = null
    var sDepAleAnt: String? = null
    var sDepAlePos: String? = null
    var sResAleAnt: String? = null
    var sResAlePos: String? = null
    var sKers: String? = null
    var sDRS: String? = null
    var sFlatBottom: String? = null
    var sSides: String? = null
    var sCooling: String? = null
    var sGear: String? = null
    var sSuspensions: String? = null
    var sElectronic: String? = null
    var sExhaustPipes: String? = null
    var sFDuct: String? = null
    var sMonkeySeat: String? = null
    var sDiffuser: String? = null

    /**
     * Both hold 17 slots indexed alike: slot i is the level and the research price of the
     * component named sQualityText[i]. They stay null until ElabQualityJS runs.
     */
    val sQuality: Array<String?> = arrayOfNulls(17)
    val sReDPrice: Array<String?> = arrayOfNulls(17)


    /**
     * Car images in the order of the indices chosen by PrintAuto; the 26 entries cover indices 0
     * to 25.
     */
    val imgCars = arrayOf(
        R.drawable.redbullrb8,                  // 0
        R.drawable.ferrarif2012,               // 1
        R.drawable.mclarenmp427,             // 2
        R.drawable.lotuse20,                // 3
        R.drawable.mercedesf1w03,          // 4
        R.drawable.sauberc31,            // 5
        R.drawable.forceindiawjm05,     // 6
        R.drawable.williamsfw34,       // 7
        R.drawable.tororossostr7,     // 8
        R.drawable.caterhamct01,     // 9
        R.drawable.marussiamr01,    // 10
        R.drawable.hrtf112,        // 11
        R.drawable.mclarenmp451989,       // 12
        R.drawable.mclarenmp4131998,     // 13
        R.drawable.williamsfw14b1992,   // 14
        R.drawable.brawnbgp0012009,    // 15
        R.drawable.williamsfw191997,  // 16
        R.drawable.benettonb1951995, // 17
        R.drawable.lotus97t1985,        // 18
        R.drawable.brabhambt541985,     // 19
        R.drawable.renaultr262006,      // 20
        R.drawable.renaultrs101979,     // 21
        R.drawable.lotus101t1989,       // 22
        R.drawable.alfaromeo1791980,    // 23
        R.drawable.bmwsauberf1072007,   // 24
        R.drawable.toyotatf1092009      // 25
    )


    /**
     * Row labels for the list; index i must match sQua[i] and the JSON key copied into
     * sQuality[i].
     */
    val sQualityText = arrayOf(
        "Chassis",
        "Downforce Front Wing",
        "Downforce Rear Wing",
        "Air Resistance Front Wing",
        "Air Resistance Rear Wing",
        "Kers",
        "DRS",
        "Flat Bottom",
        "Sides",
        "Cooling",
        "Gear",
        "Suspensions",
        "Electronic",
        "Exhaust Pipes",
        "FDuct",
        "Monkey Seat",
        "Diffuser"
    )


    /**
     * Component identifiers sent as the Qua parameter of the upgrade request. The tapped row
     * position picks the entry, so position 3 sends "resaleant".
     */
    val sQua = arrayOf(
        "telaio",       // 0
        "depaleant",    // 1
        "depalepos",    // 2
        "resaleant",    // 3
        "resalepos",    // 4
        "kers",         // 5
        "drs",          // 6
        "fondopia",     // 7
        "fiancate",     // 8
        "raffreddamento",   // 9
        "cambio",           // 10
        "sospensioni",      // 11
        "elettronica",      // 12
        "scarichi",         // 13
        "fduct",            // 14
        "monkeyseat",       // 15
        "diffusore"         // 16
    )

    var recyclerview: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_red)

        // A key missing from the preferences leaves its field null. String concatenation then puts
        // the text "null" into the request URLs.
        val sharedPreferences: SharedPreferences = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)

        sUser = sharedPreferences.getString(SUSER,null)
        sId = sharedPreferences.getString(SID,null)
        sCategoria = sharedPreferences.getString(SCATEGORIA,null)
        sRace = sharedPreferences.getString(SRACE,null)


        recyclerview = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerview?.layoutManager = LinearLayoutManager(this)


        simpleProgressBar = findViewById(R.id.simpleProgressBar)


        // Launched without a dispatcher, so the block runs on Dispatchers.Default, off the main
        // thread, as the blocking readBytes calls require. GlobalData.exceptionHandler receives
        // any exception thrown by the requests.
        GlobalScope.launch(GlobalData.exceptionHandler) {
            runOnUiThread { simpleProgressBar.visibility = View.VISIBLE }

            // Requests run one after another, and each blocks until its whole reply is read.
            getAuto()
            getCarCharacters()
            getEngine()
            getSaldo()
            getQuality()


            // View updates need the main thread. ElabQualityJS must run before WriteReD, which
            // reads the arrays it fills.
            GlobalScope.launch(Dispatchers.Main) {
                simpleProgressBar.visibility = View.INVISIBLE
                PrintAuto()
                PrintCarCharacters()
                PrintEngine()
                PrintSaldo()
                ElabQualityJS()
                WriteReD()
            }
        }
    }

    /**
     * Fetches the name of the user's car as plain text. readBytes reads the whole response body,
     * and String decodes it with the default charset.
     */
    fun getAuto(){
        val sURL = GlobalData.sProjectUrl + "nomeauto.php?id_user=" + sId
        val url = URL(sURL)
        val bytes = url.readBytes()
        sAuto = String(bytes)
    }


    /**
     * Maps the car name to an imgCars index. A name not listed, including null, keeps index 0 and
     * so shows the first image.
     */
    fun PrintAuto(){
        var index = 0
        when(sAuto){
            "RedBullRB8" -> index = 0
            "FerrariF2012" -> index = 1
            "McLarenMP4-27" -> index = 2
            "LotusE20" -> index = 3
            "MercedesF1W03" -> index = 4
            "SauberC31" -> index = 5
            "ForceIndiaWJM05" -> index = 6
            "WilliamsFW34" -> index = 7
            "ToroRossoSTR7" -> index = 8
            "CaterhamCT01" -> index = 9
            "MarussiaMR01" -> index = 10
            "HRTF112" -> index = 11
            "McLarenMp4-51989" -> index = 12
            "McLarenMp4-131998" -> index = 13
            "WilliamsFW14B1992" -> index = 14
            "BrawnBGP0012009" -> index = 15
            "WilliamsFW191997" -> index = 16
            "BenettonB1951995" -> index = 17
            "Lotus97T1985" -> index = 18
            "BrabhamBT541985" -> index = 19
            "RenaultR262006" -> index = 20
            "RenaultRS101979" -> index = 21
            "Lotus101T1989" -> index = 22
            "AlfaRomeo1791980" -> index = 23
            "BMWSauberF1.072007" -> index = 24
            "ToyotaTF1092009" -> index = 25
        }
        findViewById<Button>(R.id.btnAutoImg).setBackgroundResource(imgCars[index])
    }

    /**
     * Makes three sequential requests, filling sPower, sAcceleration and sGrip in that order.
     */
    fun getCarCharacters(){
        getPower()
        getAcceleration()
        getGrip()
    }

    /**
     * Follows the same pattern as getAuto, with a different endpoint and target field.
     */
    fun getPower(){
        val sURL = GlobalData.sProjectUrl + "potenza.php?id_user=" + sId
        val url = URL(sURL)
        val bytes = url.readBytes()
        sPower = String(bytes)
    }

    fun getAcceleration(){
        val sURL = GlobalData.sProjectUrl + "accelerazione.php?id_user=" + sId
        val url = URL(sURL)
        val bytes = url.readBytes()
        sAcceleration = String(bytes)
    }

    fun getGrip(){
        val sURL = GlobalData.sProjectUrl + "guidabilita.php?id_user=" + sId
        val url = URL(sURL)
        val bytes = url.readBytes()
        sGrip = String(bytes)
    }

    /**
     * Shows the three reply texts unchanged.
     */
    fun PrintCarCharacters(){
        findViewById<TextView>(R.id.tvPowerVal).setText(sPower)
        findViewById<TextView>(R.id.tvAccelerationVal).setText(sAcceleration)
        findViewById<TextView>(R.id.tvGripVal).setText(sGrip)
    }

    fun getEngine(){
        val sURL = GlobalData.sProjectUrl + "engine.php?id_user=" + sId
        val url = URL(sURL)
        val bytes = url.readBytes()
        sEngine = String(bytes)
    }

    /**
     * Falls back to a message when sEngine is null.
     */
    fun PrintEngine(){
        if( sEngine == null){
            sEngine = "You have to buy an engine"
        }
        findViewById<TextView>(R.id.tvEngine).setText(sEngine)
    }

    /**
     * Unlike the other requests, the balance request also sends the category read from
     * preferences.
     */
    fun getSaldo(){
        val sURL = GlobalData.sProjectUrl + "saldo.php?id_user=" + sId + "&Categoria=" + sCategoria
        val url = URL(sURL)
        val bytes = url.readBytes()
        sSaldo = String(bytes)
    }

    fun PrintSaldo(){
        // Appends "K" to the reply, so a reply of "1.500" shows as "1.500K".
        val text = sSaldo + "K"
        findViewById<TextView>(R.id.tvSaldo).setText(text)
    }

    /**
     * Stores the raw JSON text, which ElabQualityJS parses later on the main thread.
     */
    private fun getQuality(){
        val sURL = GlobalData.sProjectUrl + "qualityred.php?id_user=" + sId
        val url = URL(sURL)
        val bytes = url.readBytes()
        sQualityJS = String(bytes)
    }

    /**
     * Expects an object with a "Quality" array whose elements hold the 17 keys read below;
     * getString throws if a key is missing. Every element overwrites the same fields, so after the
     * loop the values come from the last element. An empty array leaves sQuality and sReDPrice
     * null.
     */
    fun ElabQualityJS(){

        val jObject = JSONObject(sQualityJS)
        val jArray: JSONArray = jObject.getJSONArray("Quality")

        for (i in 0 until jArray.length()) {
            val `object` = jArray.getJSONObject(i)

            sChassis = `object`.getString("Telaio")
            sDepAleAnt = `object`.getString("DepAleAnt")
            sDepAlePos = `object`.getString("DepAlePos")
            sResAleAnt = `object`.getString("ResAleAnt")
            sResAlePos = `object`.getString("ResAlePos")
            sKers = `object`.getString("Kers")
            sDRS = `object`.getString("DRS")
            sFlatBottom = `object`.getString("FondoPia")
            sSides = `object`.getString("Fiancate")
            sCooling = `object`.getString("Raffreddamento")
            sGear = `object`.getString("Cambio")
            sSuspensions = `object`.getString("Sospensioni")
            sElectronic = `object`.getString("Elettronica")
            sExhaustPipes = `object`.getString("Scarichi")
            sFDuct = `object`.getString("FDuct")
            sMonkeySeat = `object`.getString("MonkeySeat")
            sDiffuser = `object`.getString("Diffusore")

            sQuality[0] = sChassis
            sQuality[1] = sDepAleAnt
            sQuality[2] = sDepAlePos
            sQuality[3] = sResAleAnt
            sQuality[4] = sResAlePos
            sQuality[5] = sKers
            sQuality[6] = sDRS
            sQuality[7] = sFlatBottom
            sQuality[8] = sSides
            sQuality[9] = sCooling
            sQuality[10] = sGear
            sQuality[11] = sSuspensions
            sQuality[12] = sElectronic
            sQuality[13] = sExhaustPipes
            sQuality[14] = sFDuct
            sQuality[15] = sMonkeySeat
            sQuality[16] = sDiffuser

            // The research price is the next level, in K
            sReDPrice[0] = ((sChassis?.toInt() ?: 0) + 1).toString() + "K"
            // Worked example: a level text of "4" gives "5K", and a null field counts as 0 and
            // gives "1K". Text that is not an integer makes toInt throw.
            sReDPrice[1] = ((sDepAleAnt?.toInt() ?: 0) + 1).toString() + "K"
            sReDPrice[2] = ((sDepAlePos?.toInt() ?: 0) + 1).toString() + "K"
            sReDPrice[3] = ((sResAleAnt?.toInt() ?: 0) + 1).toString() + "K"
            sReDPrice[4] = ((sResAlePos?.toInt() ?: 0) + 1).toString() + "K"
            sReDPrice[5] = ((sKers?.toInt() ?: 0) + 1).toString() + "K"
            sReDPrice[6] = ((sDRS?.toInt() ?: 0) + 1).toString() + "K"
            sReDPrice[7] = ((sFlatBottom?.toInt() ?: 0) + 1).toString() + "K"
            sReDPrice[8] = ((sSides?.toInt() ?: 0) + 1).toString() + "K"
            sReDPrice[9] = ((sCooling?.toInt() ?: 0) + 1).toString() + "K"
            sReDPrice[10] = ((sGear?.toInt() ?: 0) + 1).toString() + "K"
            sReDPrice[11] = ((sSuspensions?.toInt() ?: 0) + 1).toString() + "K"
            sReDPrice[12] = ((sElectronic?.toInt() ?: 0) + 1).toString() + "K"
            sReDPrice[13] = ((sExhaustPipes?.toInt() ?: 0) + 1).toString() + "K"
            sReDPrice[14] = ((sFDuct?.toInt() ?: 0) + 1).toString() + "K"
            sReDPrice[15] = ((sMonkeySeat?.toInt() ?: 0) + 1).toString() + "K"
            sReDPrice[16] = ((sDiffuser?.toInt() ?: 0) + 1).toString() + "K"

        }
    }

    /**
     * Builds one row per component, 0 to 16, pairing label, level and price by their shared index.
     */
    fun WriteReD(){
        val data = ArrayList<ItemsViewModelReD>()
        for(i in 0..16){
            data.add(ItemsViewModelReD(sQualityText[i],sQuality[i],sReDPrice[i]))
        }
        val adapter = CustomAdapterReD(data,this)
        recyclerview?.adapter = adapter
    }


    /**
     * Called on a row tap; position is the row index and is used directly to index sQuality and
     * sQua.
     */
    override fun onCellClickListener(data: ItemsViewModelReD, position: Int) {

        simpleProgressBar.visibility = View.VISIBLE

        // Removes dots so "1.500" parses as 1500. The balance check that follows rejects only a
        // negative value.
        var saux: String = sSaldo?.replace(".", "") ?: " "

        if(saux.toInt()<0){
            simpleProgressBar.visibility = View.INVISIBLE
            Toast.makeText(this,"You don't have enough money for research new components",Toast.LENGTH_SHORT).show()
        }else{
            // Level 100 is the cap, so a row already at 100 is refused without any request.
            if(sQuality[position]!!.toInt() == 100){
                simpleProgressBar.visibility = View.INVISIBLE
                Toast.makeText(this,"You have reached the max level",Toast.LENGTH_SHORT).show()
            }else{
                // The upgrade request runs off the main thread. Afterwards a new ReDActivity is
                // started, so all values are fetched and shown again.
                GlobalScope.launch(GlobalData.exceptionHandler) {
                    UpdateReD(position)
                    GlobalScope.launch(Dispatchers.Main) {
                        simpleProgressBar.visibility = View.INVISIBLE
                        val intent = Intent(this@ReDActivity, ReDActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        }

    }

    /**
     * Asks the server to raise one component for this user and category; the reply text is kept in
     * sCGA.
     */
    fun UpdateReD(position: Int){

    val sURL = GlobalData.sProjectUrl + "aumenta.php?id_user=" + sId + "&Categoria=" + sCategoria + "&Qua=" + sQua[position]
    val url = URL(sURL)
    val bytes = url.readBytes()
    sCGA = String(bytes)
}


    /**
     * Navigation handlers take a View so they match the signature a layout click handler needs.
     */
    fun SelectCar(view: View) {
        val intent = Intent(this, SelectCarActivity::class.java)
        startActivity(intent)

    }

    fun Engine(view: View) {
        val intent = Intent(this, EngineActivity::class.java)
        startActivity(intent)
    }

    /**
     * Inflates the factory menu; returning true makes it shown.
     */
    override fun onCreateOptionsMenu(menu: Menu?):Boolean{
        var inflater : MenuInflater = menuInflater
        inflater.inflate(R.menu.factory,menu)
        return true
    }

    /**
     * Each menu item starts a new activity, including this same screen for ReD. The method returns
     * false in every case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.Factory -> {
                val intent = Intent(this, FactoryActivity::class.java)
                startActivity(intent)
            }
            R.id.Home -> {
                val intent = Intent(this, HomeLoadedActivity::class.java)
                startActivity(intent)
            }
            R.id.ReD -> {
                val intent = Intent(this, ReDActivity::class.java)
                startActivity(intent)
            }
            R.id.Team -> {
                val intent = Intent(this, TeamActivity::class.java)
                startActivity(intent)
            }
        }
        return false
    }
}
