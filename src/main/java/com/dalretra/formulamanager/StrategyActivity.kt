/*
 * Shows and edits a five-stop pit strategy for the user whose id is stored in shared preferences.
 * onCreate reads that id. A background coroutine then fetches, in order, the session, the
 * qualify-attempt flag, the starting tyre, the maximum laps and the saved strategy JSON, and only
 * then switches to the main thread to fill the views. The strategy lives in five-slot parallel
 * arrays indexed by pit number, and list cell callbacks edit those arrays in place. CheckStrategy
 * validates the arrays, and if they pass, setStrategy sends them back and the screen restarts. A
 * toolbar menu opens the other screens, and some of its choices depend on the fetched session
 * string.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL

/**
 * Acts as the adapter's cell listener, so row edits come back through onCellClickListener and are
 * written into sStrategy and sTyres.
 */
class StrategyActivity : AppCompatActivity(),CustomAdapterStrategy.CellClickListenerStrategy {

    /**
     * Name of the private preferences file and the keys read in onCreate; a missing key makes
     * getString return its null default.
     */
    private val MY_PREFERENCES = "MyPref"
    private val SID = "sId"
    private val SUSER = "sUser"
    private val SRACE = "sRace"

    /**
     * Filled from preferences; sId is appended to each per-user request URL.
     */
    var sId:String?=null
    var sUser:String?=null
    var sRace:String?=null

    var sMaxLaps:String?=null
    /**
     * Starts empty, so choosing Race before the session fetch finishes matches no branch and does
     * nothing.
     */
    var sSession: String = ""
    /**
     * Raw response text; PrintGommePart and CheckStrategy treat it as a recorded qualify only when
     * it parses to 1.
     */
    var sAttemptQualify:String?=null
    /**
     * Starting tyre name from the server; Option maps to M and any other value maps to D in
     * CheckStrategy and setStrategy.
     */
    var sGommePart:String?=null

    var sStrategyJS:String?=null
    /**
     * Five parallel slots where index i is pit i+1: sStrategy holds the lap as text, sTyres the
     * tyre code, the Name arrays the row labels, and iMyPosition the 1-based pit number.
     */
    val sStrategy = arrayOfNulls<String>(5)
    val sStrategyName = arrayOfNulls<String>(5)
    val sTyres = arrayOfNulls<String>(5)
    val sTyresName = arrayOfNulls<String>(5)
    val iMyPosition = arrayOfNulls<Int>(5)

    /**
     * Scratch copies of the last JSON entry, moved into the arrays by ElabStrategyJS.
     */
    var sPit1:String?=null
    var sPit2:String?=null
    var sPit3:String?=null
    var sPit4:String?=null
    var sPit5:String?=null

    var sGomme1:String?=null
    var sGomme2:String?=null
    var sGomme3:String?=null
    var sGomme4:String?=null
    var sGomme5:String?=null

    lateinit var tvErrorStrategy: TextView
    var recyclerviewStrategy: RecyclerView? = null
    lateinit var simpleProgressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_strategy)

        // messaggio di errore della strategia
        tvErrorStrategy = findViewById(R.id.tvStrategyFailed)

        // recupera i dati salvati nelle preferenze
        val sharedPreferences = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        sUser = sharedPreferences.getString(SUSER, null)
        sId = sharedPreferences.getString(SID, null)
        sRace = sharedPreferences.getString(SRACE, null)



        recyclerviewStrategy = findViewById(R.id.recyclerviewStrategy)
        recyclerviewStrategy?.layoutManager = LinearLayoutManager(this)

        simpleProgressBar = findViewById(R.id.simpleProgressBar)

        // start a coroutine
        GlobalScope.launch(GlobalData.exceptionHandler) {

            // get the session
            getSession()
            searchGommePart()

            getGommePart()
            getMaxLaps()

            getStrategy()

            // update the UI
            GlobalScope.launch(Dispatchers.Main + GlobalData.exceptionHandler) {

                PrintGommePart()
                ElabStrategyJS()
                PrintStrategy()

            }
        }

    }

    private fun getSession() {
        val m_Url: String = GlobalData.sProjectUrl + "session2.php"
        // readText blocks and returns the whole body; the text is later compared with Libere,
        // Griglia, Start, Gara and Podio.
        sSession = URL(m_Url).readText()
    }

    fun searchGommePart() {

        getLapQualify()

    }

    private fun getLapQualify() {
        // vedo se esiste un tempo registrato
        val m_Url: String = GlobalData.sProjectUrl +"gettryqualify.php?id_user=" + sId
        sAttemptQualify = URL(m_Url).readText()


    }

    fun getGommePart() {

            val m_Url: String = GlobalData.sProjectUrl +"gommepart1.php?id_user=" + sId

            sGommePart = URL(m_Url).readText()

    }

    internal fun PrintGommePart() {

        var sGomme = ""
        // For example, a response of 1 with sGommePart Option shows "Start Tyres: Option"; any
        // other number shows the dash.
        if (sAttemptQualify?.toInt() == 1) {
            sGomme = "Start Tyres: " + sGommePart
        } else {
            sGomme = "Start Tyres: - "

        }
        // mostra le gomme di partenza
        val m_textview = findViewById<TextView>(R.id.tvStartTyres)
        m_textview.setText(sGomme)
    }

    /**
     * Meno1Pit and Piu1Pit both only start another instance of this activity, which repeats the
     * whole load from the server.
     */
    fun Meno1Pit(view:View) {

                val intent = Intent(this, StrategyActivity::class.java)
                startActivity(intent)

    }

    fun Piu1Pit(view:View) {

            val intent = Intent(this, StrategyActivity::class.java)
            startActivity(intent)

    }

    fun getMaxLaps() {

        val m_Url: String = GlobalData.sProjectUrl + "getmaxlaps.php"
        sMaxLaps = URL(m_Url).readText()
    }

    private fun getStrategy() {
        // recupera la strategia salvata
        val m_Url: String = GlobalData.sProjectUrl + "pit11.php?id_user=" + sId

        sStrategyJS = URL(m_Url).readText()

    }

    /**
     * Expects a JSON object whose Strategy array holds objects with Pit1..Pit5 and Gomme1..Gomme5.
     * Each entry overwrites the sPit and sGomme fields, so the last entry wins, and an empty array
     * leaves them null. A missing key makes org.json throw JSONException, which reaches the
     * coroutine's exception handler.
     */
    internal fun ElabStrategyJS() {

        // legge l'array json
        val jsonObj = JSONObject(sStrategyJS)

        val arrays: JSONArray = jsonObj.getJSONArray("Strategy")

        for (n in 0 until arrays.length()) {

            val child: JSONObject = arrays.getJSONObject(n)

            sPit1 = child.getString("Pit1")
            sPit2 = child.getString("Pit2")
            sPit3 = child.getString("Pit3")
            sPit4 = child.getString("Pit4")
            sPit5 = child.getString("Pit5")
            sGomme1 = child.getString("Gomme1")
            sGomme2 = child.getString("Gomme2")
            sGomme3 = child.getString("Gomme3")
            sGomme4 = child.getString("Gomme4")
            sGomme5 = child.getString("Gomme5")

        }

        sStrategyName[0] = "1° Pit"
        sStrategy[0] = sPit1
        sStrategyName[1] = "2° Pit"
        sStrategy[1] = sPit2
        sStrategyName[2] = "3° Pit"
        sStrategy[2] = sPit3
        sStrategyName[3] = "4° Pit"
        sStrategy[3] = sPit4
        sStrategyName[4] = "5° Pit"
        sStrategy[4] = sPit5

        sTyresName[0] = "1° Pit Tyres"
        sTyres[0] = sGomme1
        sTyresName[1] = "2° Pit Tyres"
        sTyres[1] = sGomme2
        sTyresName[2] = "3° Pit Tyres"
        sTyres[2] = sGomme3
        sTyresName[3] = "4° Pit Tyres"
        sTyres[3] = sGomme4
        sTyresName[4] = "5° Pit Tyres"
        sTyres[4] = sGomme5

        // For example, an empty or null Pit3 fails toIntOrNull and becomes "0", so the later toInt
        // calls in CheckStrategy can parse every slot.
        for (i in 0..4) {

            iMyPosition[i] = i+1
            // an empty or missing lap is no stop
            if (sStrategy[i]?.toIntOrNull() == null) sStrategy[i] = "0"

        }

    }

    /**
     * Builds one row per slot, each carrying the same maximum laps; this activity is passed for
     * both of the adapter's other arguments.
     */
    internal fun PrintStrategy() {

        // prepara le righe della lista
        val data = ArrayList<ItemsViewModelStrategy>()
        for (i in 0..4) {

            data.add(ItemsViewModelStrategy(sStrategyName[i],sStrategy[i],sTyresName[i],sTyres[i],iMyPosition[i],sMaxLaps))

        }
        val adapter = CustomAdapterStrategy(data, this,this)
        recyclerviewStrategy?.adapter = adapter

    }

    fun ReA(view:View) {

        val intent = Intent(this, ReAActivity::class.java)
        startActivity(intent)

    }

    /**
     * Saves without running CheckStrategy; the progress bar shows before the request and is
     * hidden, with a toast, once the request returns.
     */
    fun SaveStrategy(view:View) {

        // update the UI
        simpleProgressBar.visibility = View.VISIBLE
        // start a coroutine
        GlobalScope.launch(GlobalData.exceptionHandler) {

            // salva la strategia
            setStrategy()

            // update the UI
            GlobalScope.launch(Dispatchers.Main) {

                simpleProgressBar.visibility = View.INVISIBLE
                Toast.makeText(this@StrategyActivity, "Strategy Saved", Toast.LENGTH_SHORT).show()

            }
        }

    }

    /**
     * iMyId picks the kind of edit. Id 3 stores iVal as that row's lap. Id 4 maps iVal 0, 1, 2 to
     * blank, M, D and writes it to sTyres[position-1], so a tyre choice on the first row changes
     * nothing. Other ids and other iVal values leave the arrays as they are.
     */
    override fun onCellClickListener(iMyId: Int, data: ItemsViewModelStrategy, position: Int, iVal:Int) {

        when (iMyId) {

            1 -> {

                sStrategy[position] = sStrategy[position]


            }
            2 -> {

                sStrategy[position] = sStrategy[position]

            }
            // laps
            3 -> {
                sStrategy[position] = iVal.toString()

            }
            // gomme
            4 -> {

                when (iVal) {

                    0 -> { if (position >0) sTyres[position-1] = " "}
                    1 -> { if (position >0) sTyres[position-1] = "M" }
                    2 -> { if (position >0) sTyres[position-1] = "D" }

                }

            }

        }

    }

    /**
     * The checks run in turn, and each failure overwrites sMessage, so only the last failing
     * check's text is shown. For example, laps 10, 5, 0, 0, 0 with tyres set report that the
     * second stop must come after the first.
     */
    fun CheckStrategy(view: View) {

        var sMessage: String = "OK"

        // controlla i dati
        // recupera quali gomme sono da mettere
        if (sAttemptQualify?.toInt() == 1) {
            // controlla il numero di Gomme utilizzate
            var sMyTyres: String = ""
            if (sGommePart == "Option") {
                // usa la gomma M
                sMyTyres = "M"
            } else {
                // usa la gomma D
                sMyTyres = "D"
            }

            var isOk: String = "KO"
            // controlla la validità delle gomme
            for (i in 0..3) {

                //prende il primo valore
                if (sTyres[i] != " ") {

                    //se il successivo è vuoto basta una gomma diversa da quella di partenza
                    if (sTyres[i + 1] == " ") {

                        if (sTyres[i] != sMyTyres) isOk = "OK"
                        //se il successivo è lo stesso basta una gomma diversa da quella di partenza
                    } else if (sTyres[i] == sTyres[i + 1]) {

                        if (sTyres[i] != sMyTyres) isOk = "OK"
                        //se il successivo è diverso sono montate entrambe le gomme
                    } else {

                        isOk = "OK"

                    }

                }

            }
            if (isOk == "KO") {

                sMessage = "You have to mount both tyres model in 1 race"

            }
        }

        // controlla che tutti i pit stop che faccio abbiano le gomme assegnate
        for (i in 0..4) {

            // controlla se mancano le gomme
            if ( sTyres[i] == " ") {

                // controlla se ha i giri
                if ((sStrategy[i]?.toInt() ?: 0) > 0) {

                    sMessage = "You have to set Tyres model for the " + (i+1).toString() + "° Pit-Stop"

                }

            }

        }

        // controlla che SP sia sempre crescente
        for (i in 0..3) {

            // la prossima posizione sia valorizzata
            if ((sStrategy[(i+1)]?.toInt() ?: 0) > 0) {

                // se la posizione corrente è >= della prossima
                if ((sStrategy[(i)]?.toInt() ?: 0) >= (sStrategy[(i+1)]?.toInt() ?: 0)) {
                    sMessage =
                        "The " + (i + 2).toString() + "° Pit-Stop has to do after the " + (i + 1).toString() + "° Pit-Stop"

                }
            }

        }

        // controlla che non si facciano altri SP dopo uno = 0
        for (i in 0..3) {

            // la prossima posizione sia valorizzata
            if ((sStrategy[(i+1)]?.toInt() ?: 0) > 0) {

                // se la posizione corrente è = 0
                if ((sStrategy[(i)]?.toInt() ?: 0) == 0) {
                    sMessage =
                        "You have to set the " + (i + 1).toString() + "° Pit-Stop"

                }
            }

        }

        // controlla che CI SIA ALMENO UN SP
        var iSum = 0
        // Sums all laps, so only an all-zero strategy fails here.
        for (i in 0..4) {

            iSum += sStrategy[i]?.toInt() ?: 0

        }
        if (iSum == 0) {
            sMessage = "You have to do 1 Pit-Stop almost"
        }

        // On success it saves and then restarts the screen through Refresh, which reloads the
        // saved data; on failure it shows the message and the error label.
        if (sMessage == "OK") {

            GlobalScope.launch(GlobalData.exceptionHandler) {

                // salva la strategia
                setStrategy()

                // update the UI
                GlobalScope.launch(Dispatchers.Main) {

                    Refresh()

                }

            }

        } else {

            Toast.makeText(this, sMessage, Toast.LENGTH_SHORT).show()
            tvErrorStrategy.visibility = View.VISIBLE

        }

    }

    /**
     * Sends the start tyre code (M for Option, otherwise D) and all five lap and tyre slots as
     * query parameters of one GET; the response body is read and discarded. It must run off the
     * main thread, as both of its callers do.
     */
    fun setStrategy() {

        val sTyre: String

        if (sGommePart == "Option") {
            // usa la gomma M
            sTyre = "M"
        } else {
            // usa la gomma D
            sTyre = "D"
        }

        // la inserisce
        val m_Url: String = (GlobalData.sProjectUrl + "setstrategy.php?id_user=" + sId + "&Gomme=" + sTyre
                + "&Pit1=" + sStrategy[0]
                + "&Gomme1=" + sTyres[0]
                + "&Pit2=" + sStrategy[1]
                + "&Gomme2=" + sTyres[1]
                + "&Pit3=" + sStrategy[2]
                + "&Gomme3=" + sTyres[2]
                + "&Pit4=" + sStrategy[3]
                + "&Gomme4=" + sTyres[3]
                + "&Pit5=" + sStrategy[4]
                + "&Gomme5=" + sTyres[4])

        URL(m_Url).readText()

    }

    /**
     * Reloads by starting another instance of this activity.
     */
    fun Refresh() {

        val intent = Intent(this, StrategyActivity::class.java)
        startActivity(intent)

    }

    fun InfoStartTyres(view: View) {

        Toast.makeText(this, "The Start Tyres will be the same used in the qualify lap", Toast.LENGTH_SHORT).show()

    }
    // from here start the menu toolbar
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        // Returning true makes the nextrace menu show in the toolbar.
        inflater.inflate(R.menu.nextrace, menu)
        return true
    }

    /**
     * Always returns false, even after handling an item. Strategy fetches the session again before
     * choosing between the live and planning screens. Race uses the sSession value already stored
     * and does nothing when it matches none of the five names.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var i: Intent? = null
        when (item.itemId) {
            //noinspection SimplifiableIfStatement
            R.id.FreePractice -> {
                i = Intent(this, FreePracticeActivity::class.java)
                startActivity(i)
            }
            R.id.Qualify -> {
                i = Intent(this, QualifyActivity::class.java)
                startActivity(i)
            }
            R.id.Strategy -> {
                // verifica se è la sessione Gara se si manda a strategia live
                // get session and go to the right activity
                GlobalScope.launch(GlobalData.exceptionHandler) {

                    // get the session
                    getSession()

                    // update the UI
                    GlobalScope.launch(Dispatchers.Main) {

                        // Gara opens the live strategy screen; any other session reopens this
                        // screen.
                        if  (sSession.equals("Gara")) {
                            val i = Intent(this@StrategyActivity, StrategyLiveActivity::class.java)
                            startActivity(i)
                        } else {
                            val i = Intent(this@StrategyActivity, StrategyActivity::class.java)
                            startActivity(i)
                        }
                    }
                }


            }
            R.id.Race -> {
                // rileva la sessione per demandare al giusto schema
                if (sSession.equals("Libere"))  {

                    i = Intent(this, GridActivity::class.java)
                    startActivity(i)

                } else if (sSession.equals("Griglia"))  {

                    i = Intent(this, GridActivity::class.java)
                    startActivity(i)

                } else if (sSession.equals("Start"))  {

                    i = Intent(this, FirstCurveViewActivity::class.java)
                    startActivity(i)

                }else if (sSession.equals("Gara"))  {

                    i = Intent(this, RaceViewActivity::class.java)
                    startActivity(i)

                }else if (sSession.equals("Podio"))  {

                    i = Intent(this, RaceViewActivity::class.java)
                    startActivity(i)

                }


            }
            R.id.Grid -> {
                i = Intent(this, GridActivity::class.java)
                startActivity(i)
            }
            R.id.Races -> {
                i = Intent(this, RacesActivity::class.java)
                startActivity(i)
            }
            R.id.Home -> {
                i = Intent(this, HomeLoadedActivity::class.java)
                startActivity(i)
            }
        }
        return false
    }

}
