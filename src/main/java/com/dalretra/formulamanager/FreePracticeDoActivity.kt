/*
 * Shows a car's current settings for a race and lets the user edit them and submit a practice
 * attempt to the server. On creation it reads user identifiers from SharedPreferences and fetches
 * session state, attempt counts, comments, settings and engine wear as plain text from
 * GlobalData.sProjectUrl inside GlobalScope coroutines. It then switches to Dispatchers.Main to
 * parse the JSON into fields and fill TextViews, RecyclerViews and two Spinners. Setting values
 * live in sAssetti, indexed in step with sAssettiName; row clicks update it and TryLap sends it
 * back as query parameters. Each Elab and Print method reads fields that an earlier get method
 * filled, so the fetch-then-parse order matters.
 */
package com.dalretra.formulamanager

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Implements CustomAdapterAssetti.CellClickListenerAssetti so that every settings adapter it
 * builds reports row edits back through onCellClickListener.
 */
class FreePracticeDoActivity : AppCompatActivity(),CustomAdapterAssetti.CellClickListenerAssetti{
    /**
     * Name of the SharedPreferences file, followed by the keys onCreate reads from it; they must
     * match the keys used wherever these values are written.
     */
    private val MY_PREFERENCES = "MyPref"
    private val SID: String = "sId"
    private val SCATEGORIA: String = "sCategoria"
    private val SUSER: String = "sUser"
    private val SRACE: String = "sRace"
    /**
     * Identifiers loaded in onCreate; any may be null, and then the URLs built from them contain
     * the text null.
     */
    var sId: String?=null
    var sCategoria: String?=null
    var sUser: String?=null
    var sRace: String?=null
    var recyclerviewAero: RecyclerView? = null
    var recyclerviewBrakes: RecyclerView? = null
    var recyclerviewBalance: RecyclerView? = null
    var recyclerviewSuspensions: RecyclerView? = null
    var recyclerviewGear: RecyclerView? = null
    var recyclerviewFuel: RecyclerView? = null
    /**
     * Raw JSON from commenti1js.php, fetched only when sTry is above zero; ElabCAJS parses it into
     * the comment and title strings below.
     */
    var sCommentoAssettiJS:String?=null
    var sUnderOverSteer:String?=null
    var sAero:String?=null
    var sBalance:String?=null
    var sSuspension:String?=null
    var sGear:String?=null
    /**
     * Raw text from session2.php. It stays empty until getSession returns, so before then every
     * comparison against "Libere", "Gara" and the other literals fails.
     */
    var sSession:String = ""
    /**
     * Text from commentoassetti.php shown by PrintCGA; TryLap later overwrites it with the submit
     * response.
     */
    var sCGA:String?=null
    var sCA:String?=null
    var sAeroTitle:String?=null
    var sBalanceTitle:String?=null
    var sSuspensionTitle:String?=null
    var sGearTitle:String?=null
    var sAssettiJS:String?=null
    /**
     * Per-setting strings filled by ElabAssettiJS. sMotore and sGomme also pick the spinner
     * selections, and TryLap overwrites them from the spinners before submitting.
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
    /**
     * Counts come back as text and are parsed with toInt where used: null counts as 0, and
     * non-numeric text throws NumberFormatException.
     */
    var sUsuraMotoriJS:String?=null
    var sTry:String?=null
    var sTryQualify:String?=null
    lateinit var spinEngine:Spinner
    lateinit var spinTyres:Spinner
    var sMotore1:String?=null
    var sMotore2:String?=null
    var sMotore3:String?=null
    var sMotore4:String?=null
    var sMotore5:String?=null
    var iEngine: Int = 0
    var iTyres: Int = 0

    /**
     * Current setting values. ElabAssettiJS fills indices 0 to 14 in the same order as
     * sAssettiName, onCellClickListener edits them, and the Print methods and TryLap read them.
     */
    val sAssetti: Array<String?> = arrayOfNulls<String>(16)
    /**
     * Wear text per engine from ElabUsuraMotoriJS; with five slots, a sixth JSON entry would throw
     * ArrayIndexOutOfBoundsException.
     */
    val sMotori: Array<String?> = arrayOfNulls<String>(5)

    /**
     * Row labels whose position is the matching sAssetti index. onCellClickListener finds the
     * index by label, so the labels must stay unique.
     */
    val sAssettiName = arrayOf("Front Wing", "Rear Wing", "Balance", "Pressure", "Size", "Front anti-roll bar", "Rear anti-roll bar", "Height Front", "Height Rear", "Front Spring force", "Rear Spring force", "Gear", "Engine", "Tyres", "Fuel")
    /**
     * Spinner contents assigned by PopulateSpinnerTyres and PopulateSpinnerEngine; reading them
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var aTyres: Array<String>
    lateinit var aEngines: Array<String>

    var bReadyCA :Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_freepracticedo)

        // Recupero dati da SharedPreferences
        val prefs= getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE)
        sUser = prefs.getString(SUSER, null)
        sId = prefs.getString(SID, null)
        sCategoria = prefs.getString(SCATEGORIA, null)
        sRace = prefs.getString(SRACE, null)
        // Looked up here because they are lateinit and both PrintEngines/PrintTyres and TryLap use
        // them.
        spinEngine = findViewById<Spinner>(R.id.spinnerEngine)
        spinTyres = findViewById<Spinner>(R.id.spinnerTyres)

        // Each RecyclerView gets a vertical LinearLayoutManager now; the Print methods attach the
        // adapters once the data has arrived.
        recyclerviewAero = findViewById(R.id.recyclerviewAero)
        recyclerviewAero?.layoutManager = LinearLayoutManager(this)

        recyclerviewBrakes = findViewById(R.id.recyclerviewBrakes)
        recyclerviewBrakes?.layoutManager = LinearLayoutManager(this)

        recyclerviewBalance = findViewById(R.id.recyclerviewBalance)
        recyclerviewBalance?.layoutManager = LinearLayoutManager(this)

        recyclerviewSuspensions = findViewById(R.id.recyclerviewSuspensions)
        recyclerviewSuspensions?.layoutManager = LinearLayoutManager(this)

        recyclerviewGear = findViewById(R.id.recyclerviewGear)
        recyclerviewGear?.layoutManager = LinearLayoutManager(this)

        recyclerviewFuel = findViewById(R.id.recyclerviewFuel)
        recyclerviewFuel?.layoutManager = LinearLayoutManager(this)

        // The first round fetches session, attempt count and qualify count. The second round needs
        // sTry to decide whether the comment JSON exists.
        GlobalScope.launch(GlobalData.exceptionHandler) {
            getSession()
            getTry()
            getTryQualify()
            GlobalScope.launch(Dispatchers.Main)
            {
                // Fetches in the order the parse step needs. getTry runs again so that the sTry
                // used below is current.
                GlobalScope.launch(GlobalData.exceptionHandler) {
                    // For example, sTry "0" or null skips the fetch, so sCommentoAssettiJS stays
                    // null and the comment block below is skipped too.
                    if ((sTry?.toInt() ?: 0)>0)
                        getCommentoAssettiJSON() //Legge il commento alle modifiche fatte dall'ultima volta che si è lavorato sul setting

                    getCommentoGeneraleAssetti()
                    getAssetti()
                    getUsuraMotori()
                    getTry()

                    GlobalScope.launch(Dispatchers.Main)
                    {
                        // Parsing must follow the fetches. ElabAssettiJS sets sMotore and sGomme,
                        // and ElabUsuraMotoriJS fills sMotori, before PrintAssetti builds the
                        // spinners from them.
                        if ((sTry?.toInt() ?: 0) > 0)
                        {
                            ElabCAJS()
                            PrintCAJS()
                        }
                        PrintCGA()
                        ElabAssettiJS()
                        ElabUsuraMotoriJS()
                        PrintAssetti()
                        PrintAero()
                    }
                }
            }
        }
    }

    //==================================================================================
    private fun getSession()
    //==================================================================================
    {
        // readText blocks until the whole response arrives, which is why every get method runs
        // inside a coroutine rather than directly on the main thread.
        val sAddress = GlobalData.sProjectUrl+"session2.php"
        val urlSession = URL(sAddress)
        sSession=urlSession.readText()
    }
    //==================================================================================
    internal fun getCommentoGeneraleAssetti()
    //==================================================================================
    {
        val sAddress = GlobalData.sProjectUrl+"commentoassetti.php?id_user="+sId+"&race="+sRace
        val urlFunction = URL(sAddress)
        sCGA=urlFunction.readText()

    }
    //==================================================================================
    internal fun PrintCGA()
    //==================================================================================
    {
        // If sCGA is null, string concatenation appends the text null.
        val sPhrase="For this track your car has less "+ sCGA
        findViewById<TextView>(R.id.tvCommentoGlobale).text = sPhrase
    }
    //==================================================================================
    internal fun getCommentoAssettiJSON()
    //==================================================================================
    {
        val sAddress = GlobalData.sProjectUrl+"commenti1js.php?id_user="+sId+"&race="+sRace
        val urlFunction = URL(sAddress)
        sCommentoAssettiJS=urlFunction.readText()
    }
    //==================================================================================
    internal fun ElabCAJS()
    //==================================================================================
    {
        // Null text skips parsing and leaves j at 0. Each array element overwrites the same
        // fields, so with two entries the second one's values remain, and an empty array leaves
        // earlier values untouched. Invalid JSON or a missing key throws JSONException.
        val jsonObj = sCommentoAssettiJS?.let { JSONObject(it) }
        var jsonArray = jsonObj?.getJSONArray("Commenti")
        var j = 0
        if (jsonArray != null) {
            j = jsonArray.length()
        }
        for (i in 0..j - 1) {
            val jspopulation = jsonArray!!.getJSONObject(i)

            sUnderOverSteer = jspopulation.getString("UnderOverSteer")
            sAero = jspopulation.getString("Aero")
            sBalance = jspopulation.getString("Balance")
            sSuspension = jspopulation.getString("Suspension")
            sGear = jspopulation.getString("Gear")

            sAeroTitle = jspopulation.getString("AeroTitle")
            sBalanceTitle = jspopulation.getString("BalanceTitle")
            sSuspensionTitle = jspopulation.getString("SuspensionTitle")
            sGearTitle = jspopulation.getString("GearTitle")
        }
    }
    //==================================================================================
    internal fun PrintCAJS()
    //==================================================================================
    {
        findViewById<TextView>(R.id.tvUnderOverSteer).text = sUnderOverSteer
        findViewById<TextView>(R.id.tvAero).text = sAero
        findViewById<TextView>(R.id.tvBalance).text = sBalance
        findViewById<TextView>(R.id.tvSuspension).text = sSuspension
        findViewById<TextView>(R.id.tvGear).text = sGear
        findViewById<TextView>(R.id.tvAeroTitle).text = sAeroTitle
        findViewById<TextView>(R.id.tvBalanceTitle).text = sBalanceTitle
        findViewById<TextView>(R.id.tvSuspensionTitle).text = sSuspensionTitle
        findViewById<TextView>(R.id.tvGearTitle).text = sGearTitle
    }

    //==================================================================================
    internal fun getAssetti()
    //==================================================================================
    {
        val sAddress = GlobalData.sProjectUrl+"assetti1.php?id_user="+sId
        val urlAssetti = URL(sAddress)
        sAssettiJS=urlAssetti.readText()
    }
    //==================================================================================
    internal fun ElabAssettiJS()
    //==================================================================================
    {
        // Same last-element-wins loop as ElabCAJS. A missing key throws JSONException and leaves
        // sAssetti partly updated.
        val jsonObj = sAssettiJS?.let { JSONObject(it) }
        var jsonArray = jsonObj?.getJSONArray("Assetti")
        var j = 0
        if (jsonArray != null) {
            j = jsonArray.length()
        }
        for (i in 0..j - 1) {
            val jspopulation = jsonArray!!.getJSONObject(i)

            sAleAnt = jspopulation.getString("AleAnt")
            sAlePos = jspopulation.getString("AlePos")
            sFreniBil = jspopulation.getString("FreniBil")
            sFreniPre = jspopulation.getString("FreniPre")
            sFreniDim = jspopulation.getString("FreniDim")
            sBilBarAnt = jspopulation.getString("BilBarAnt")
            sBilBarPos = jspopulation.getString("BilBarPos")
            sSospAltAnt = jspopulation.getString("SospAltAnt")
            sSospAltPos = jspopulation.getString("SospAltPos")
            sSospRigAnt = jspopulation.getString("SospRigAnt")
            sSospRigPos = jspopulation.getString("SospRigPos")
            sCambio = jspopulation.getString("Cambio")
            sMotore = jspopulation.getString("Motore")
            sGomme = jspopulation.getString("Gomme")
            sBenzina = jspopulation.getString("Benzina")
            // Each key lands at the index of its label in sAssettiName. For example, AleAnt goes
            // to 0, "Front Wing", and Motore goes to 12, "Engine".
            sAssetti.set(0, sAleAnt)
            sAssetti.set(1,sAlePos)
            sAssetti.set(2,sFreniBil)
            sAssetti.set(3,sFreniPre)
            sAssetti.set(4,sFreniDim)
            sAssetti.set(5,sBilBarAnt)
            sAssetti.set(6,sBilBarPos)
            sAssetti.set(7,sSospAltAnt)
            sAssetti.set(8,sSospAltPos)
            sAssetti.set(10,sSospRigPos)
            sAssetti.set(9,sSospRigAnt)
            sAssetti.set(11,sCambio)
            sAssetti.set(12,sMotore)
            sAssetti.set(13,sGomme)
            sAssetti.set(14,sBenzina)
        }
    }
    //==================================================================================
    internal fun ElabUsuraMotoriJS()
    //==================================================================================
    {
        // Entry i writes sMotori[i], so JSON order decides which engine each wear value belongs
        // to.
        val jsonObj = sUsuraMotoriJS?.let { JSONObject(it) }
        var jsonArray = jsonObj?.getJSONArray("Motori")
        var j = 0
        if (jsonArray != null) {
            j = jsonArray.length()
        }
        for (i in 0..j - 1) {
            val jspopulation = jsonArray!!.getJSONObject(i)

            sMotori.set(i, jspopulation.getString("Usura"))
        }

    }
    //==================================================================================
    internal fun PrintAssetti()
    //==================================================================================
    {
        // Indices 12 and 13, Engine and Tyres, appear in spinners; the other values go into
        // RecyclerViews.
        PrintAero()
        PrintBrakes()
        PrintBalance()
        PrintSuspensions()
        PrintGear()
        PrintEngines()
        PrintTyres()
        PrintFuel()
    }
    //==================================================================================
    internal fun PrintAero()
    //==================================================================================
    {
        // Shows indices 0 and 1, the two wings. A new adapter is built on every call, with this
        // activity as its click listener.
        val data = ArrayList<ItemsViewModelAssetti>()

        for (i in 0..1) {
            data.add(ItemsViewModelAssetti(sAssettiName[i], sAssetti[i]))
        }

        val adapter = CustomAdapterAssetti(data,this)

        recyclerviewAero?.adapter = adapter
    }
    //==================================================================================
    private fun PrintBrakes()
    //==================================================================================
    {
        // Shows indices 2 to 4: Balance, Pressure, Size.
        val data = ArrayList<ItemsViewModelAssetti>()

        for (i in 2..4) {
            data.add(ItemsViewModelAssetti(sAssettiName[i], sAssetti[i]))
        }

        val adapter = CustomAdapterAssetti(data,this)

        recyclerviewBrakes?.adapter = adapter
    }
    //==================================================================================
    private fun PrintBalance()
    //==================================================================================
    {
        // Shows indices 5 and 6, the anti-roll bars.
        val data = ArrayList<ItemsViewModelAssetti>()

        for (i in 5..6) {
            data.add(ItemsViewModelAssetti(sAssettiName[i], sAssetti[i]))
        }

        val adapter = CustomAdapterAssetti(data,this)

        recyclerviewBalance?.adapter = adapter
    }
    //==================================================================================
    private fun PrintSuspensions()
    //==================================================================================
    {
        // Shows indices 7 to 10, heights and spring forces.
        val data = ArrayList<ItemsViewModelAssetti>()

        for (i in 7..10) {
            data.add(ItemsViewModelAssetti(sAssettiName[i], sAssetti[i]))
        }

        val adapter = CustomAdapterAssetti(data,this)

        recyclerviewSuspensions?.adapter = adapter
    }
    //==================================================================================
    private fun PrintGear()
    //==================================================================================
    {
        val data = ArrayList<ItemsViewModelAssetti>()

        // Shows index 11 only, Gear.
        for (i in 11..11) {
            data.add(ItemsViewModelAssetti(sAssettiName[i], sAssetti[i]))
        }

        val adapter = CustomAdapterAssetti(data,this)

        recyclerviewGear?.adapter = adapter

    }
    //==================================================================================
    private fun PrintEngines()
    //==================================================================================
    {
        // Must run first because the adapter reads aEngines, which PopulateSpinnerEngine assigns.
        PopulateSpinnerEngine()
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item ,aEngines)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinEngine.setAdapter(adapter)
        // sMotore "3" selects position 2, and null selects position 0. The position has to fit
        // aEngines, which has five entries only when sMotore is "5".
        val iEngine = (sMotore?.toInt() ?: 1) - 1
        spinEngine.setSelection(iEngine)
    }
    //==================================================================================
    private fun PrintTyres()
    //==================================================================================
    {
        PopulateSpinnerTyres()
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item ,aTyres)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinTyres.setAdapter(adapter)

        // "M" selects position 0, "Option"; any other value, including null, selects 1, "Prime".
        // TryLap applies the reverse mapping.
        var iTyres = 0
        if (sGomme=="M")
            iTyres = 0
        else
            iTyres = 1
        spinTyres.setSelection(iTyres)
    }
    //==================================================================================
    private fun PrintFuel()
    //==================================================================================
    {
        // Shows index 14 only, Fuel.
        val data = ArrayList<ItemsViewModelAssetti>()

        for (i in 14..14) {
            data.add(ItemsViewModelAssetti(sAssettiName[i], sAssetti[i]))
        }

        val adapter = CustomAdapterAssetti(data,this)

        recyclerviewFuel?.adapter = adapter

    }
    //==================================================================================
    internal fun getUsuraMotori()
    //==================================================================================
    {
        val sAddress = GlobalData.sProjectUrl+"usuramotori.php?id_user="+sId
        val urlUsuraMotori = URL(sAddress)
        sUsuraMotoriJS=urlUsuraMotori.readText()
    }
    //==================================================================================
    override fun onCellClickListener(iMyId: Int, data: ItemsViewModelAssetti, position: Int, iVal: Int) {
        // Only event id 3 changes a value. A row named "Rear Wing" with iVal 7 sets sAssetti[1] to
        // "7". A name missing from sAssettiName gives indexOf -1, and the write throws
        // ArrayIndexOutOfBoundsException.
        if (iMyId==3)
        {
            sAssetti[sAssettiName.indexOf(data.Name)]=iVal.toString()
        }
    }
    //==================================================================================
    fun PopulateSpinnerEngine() {
        // Builds four entries unless sMotore is "5". Labels join the number with the wear text,
        // for example "2 Wear 35" when sMotori[1] is "35"; a null slot shows as null.
        var iNumberEngines : Int = 4
        if (sMotore=="5")
            iNumberEngines = 5
        aEngines = Array(iNumberEngines) { "" }
        for ( i in 0..iNumberEngines-1)
        {
            aEngines[i]=(i+1).toString()+" Wear "+sMotori[i]
        }

    }
    //==================================================================================
    fun PopulateSpinnerTyres() {
        // Position order must match the "M"/"D" mapping in PrintTyres and TryLap: 0 is Option, 1
        // is Prime.
        aTyres = Array(2) { "" }
        aTyres[0]="Option"
        aTyres[1]="Prime"
    }
    //==================================================================================
    internal fun getTry()
    //==================================================================================
    {
        // Returns the attempt count as text, parsed later by onCreate, Run and TryLap.
        val sAddress = GlobalData.sProjectUrl+"gettry.php?id_user="+sId
        val urlTry = URL(sAddress)
        sTry = urlTry.readText()
    }
    //==================================================================================
    fun Run(view: View) {
    //==================================================================================
        GlobalScope.launch(GlobalData.exceptionHandler) {
            // TryLap blocks on the network here, then the main-thread block checks the same
            // conditions again to open FreePracticeActivity or explain why nothing was sent. It
            // uses the sTry and sTryQualify values held in the fields.
            TryLap()
            GlobalScope.launch(Dispatchers.Main)
            {
                // Outcomes: "Libere", under 5 attempts and no qualify attempt opens
                // FreePracticeActivity. Any qualify attempt gives the qualify toast. 5 or more
                // attempts gives the laps toast. Any other session gives the closed toast.
                if (sSession=="Libere")
                {
                    if ((sTry?.toInt() ?: 0)<5)
                    {
                        if ((sTryQualify?.toInt() ?: 0)<1) {
                            val intent = Intent(this@FreePracticeDoActivity, FreePracticeActivity::class.java)
                            startActivity(intent)
                        }
                        else {
                            Toast.makeText(this@FreePracticeDoActivity, "You have already did the qualify attempt", Toast.LENGTH_SHORT).show()
                        }
                    }
                    else
                    {
                        if ((sTryQualify?.toInt() ?: 0)>0) {
                            Toast.makeText(this@FreePracticeDoActivity, "You have already did the qualify attempt", Toast.LENGTH_SHORT).show()
                        }
                        else{
                        Toast.makeText(this@FreePracticeDoActivity, "You have already did 5 laps", Toast.LENGTH_SHORT).show()
                    }
                    }
                }
                else {
                    Toast.makeText(this@FreePracticeDoActivity, "The Qualify session is closed", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    //==================================================================================
    fun TryLap() {
    //==================================================================================
        if (sSession=="Libere")
        {
            // Submits only under the same three conditions Run checks; in every other case it
            // returns without a request.
            if ((sTry?.toInt() ?: 0)<5)
            {
                if ((sTryQualify?.toInt() ?: 0)<1) {
                    // Spinner position 2 becomes "3", the reverse of PrintEngines, so the
                    // submitted engine is whatever the user picked.
                    sMotore = (spinEngine.selectedItemPosition + 1).toString()

                    if (spinTyres.selectedItemPosition == 0)
                        sGomme = "M"
                    else
                        sGomme = "D"

                    // Motore and Gomme come from the spinner-derived fields, not from sAssetti[12]
                    // and [13]. Every value is appended as it stands, so null entries are sent as
                    // the text null.
                    val address = GlobalData.sProjectUrl + "provelibere1.php?id_user=" + sId +
                            "&Categoria=" + sCategoria +
                            "&AleAnt=" +sAssetti[0] +
                            "&AlePos=" +sAssetti[1] +
                            "&FreniBil=" +sAssetti[2] +
                            "&FreniPre=" +sAssetti[3] +
                            "&FreniDim=" +sAssetti[4] +
                            "&BilBarAnt=" +sAssetti[5] +
                            "&BilBarPos=" +sAssetti[6] +
                            "&SospAltAnt=" +sAssetti[7] +
                            "&SospAltPos=" +sAssetti[8] +
                            "&SospRigAnt=" +sAssetti[9] +
                            "&SospRigPos=" +sAssetti[10] +
                            "&Cambio=" +sAssetti[11] +
                            "&Motore=" + sMotore +
                            "&Gomme=" + sGomme +
                            "&Benzina=" +sAssetti[14]

                    val urlRun = URL(address)
                    // The server response replaces sCGA, but nothing here shows it on screen.
                    sCGA = urlRun.readText()
                 }
            }
        }
    }
    //==================================================================================
    private fun getTryQualify()
    //==================================================================================
    {
        // Returns the qualify attempt count as text; any value above 0 blocks TryLap and Run.
        val sAddress = GlobalData.sProjectUrl+"gettryqualify.php?id_user="+sId
        val urlTryQualify = URL(sAddress)
        sTryQualify = urlTryQualify.readText()
    }
    //==================================================================================
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        //==================================================================================
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.nextrace, menu)
        // Returning true makes the inflated menu visible.
        return true
    }
    //==================================================================================
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //==================================================================================
        var intent: Intent? = null

        // Most items start their activity directly. Race and Strategy choose the target from the
        // session state.
        when (item.itemId) {
            R.id.FreePractice -> {
                intent = Intent(this, FreePracticeActivity::class.java)
                startActivity(intent)
            }
            R.id.Grid -> {
                intent = Intent(this, GridActivity::class.java)
                startActivity(intent)
            }
            R.id.Home -> {
                intent = Intent(this, HomeLoadedActivity::class.java)
                startActivity(intent)
            }
            R.id.Qualify -> {
                intent = Intent(this, QualifyActivity::class.java)
                startActivity(intent)
            }
            R.id.Race -> {
                // "Libere" and "Griglia" go to GridActivity, "Start" to FirstCurveViewActivity,
                // and "Gara" and "Podio" to RaceViewActivity. Any other session leaves intent
                // null, so nothing starts.
                if (sSession == "Libere")
                    intent = Intent(this, GridActivity::class.java)
                else if (sSession == "Griglia")
                    intent = Intent(this, GridActivity::class.java)
                else if (sSession == "Start")
                    intent = Intent(this, FirstCurveViewActivity::class.java)
                else if (sSession == "Gara")
                    intent = Intent(this, RaceViewActivity::class.java)
                else if (sSession == "Podio")
                    intent = Intent(this, RaceViewActivity::class.java)

                if (intent != null) startActivity(intent)
            }
            R.id.Races -> {
                intent = Intent(this, RacesActivity::class.java)
                startActivity(intent)
            }
            R.id.Strategy ->
            {
                // Fetches the session again before choosing, so the choice does not depend on the
                // value read in onCreate. "Gara" opens StrategyLiveActivity, and anything else
                // opens StrategyActivity.
                GlobalScope.launch(GlobalData.exceptionHandler) {
                    getSession()

                    GlobalScope.launch(Dispatchers.Main)
                    {
                        if (sSession=="Gara") {
                            intent = Intent(this@FreePracticeDoActivity, StrategyLiveActivity::class.java)
                            startActivity(intent)
                        }
                        else
                        {
                            intent = Intent(this@FreePracticeDoActivity, StrategyActivity::class.java)
                            startActivity(intent)
                        }
                    }
                }
            }
            else -> {

            }
        }
        // Returns false for every item, after any navigation has already started.
        return false
    }
//==================================================================================
}
//==================================================================================
