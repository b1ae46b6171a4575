/*
 * Loads a user's car setup, engine wear, track comments and session state from PHP endpoints,
 * shows them in six RecyclerViews and two spinners, and submits one qualifying attempt. The get*
 * methods block on network reads and store raw response text in fields. The Elab* methods parse
 * that text into sAssetti, sMotori and the comment fields, and the Print* methods render those
 * fields, so each step must follow the previous one. Row edits come back through
 * onCellClickListener into sAssetti. Run then calls TryLap, which sends sAssetti plus the spinner
 * choices when the session is "Libere" and no qualifying attempt is recorded.
 */
package com.dalretra.formulamanager

import android.content.Context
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
 * Passes itself to every CustomAdapterAssettiQualify it builds; onCellClickListener is the
 * CellClickListenerAssetti callback that receives their row events.
 */
class QualifyDoActivity : AppCompatActivity(), CustomAdapterAssetti.CellClickListenerAssetti{
    /**
     * Keys into the "MyPref" shared preferences, read once in onCreate for the user, id, category
     * and race.
     */
    private val MY_PREFERENCES = "MyPref"
    private val SID = "sId"
    private val SCATEGORIA = "sCategoria"
    private val SUSER = "sUser"
    private val SRACE = "sRace"
    var bReadyCA = false
    var sUser: String? = null
    var sId: String? = null
    var sCategoria: String? = null
    var sRace: String? = null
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
    lateinit var spinEngine: Spinner;
    lateinit var aEngines: Array<String>;
    lateinit var spinTyres: Spinner;
    lateinit var aTyres: Array<String>;
    var iEngine = 0;
    var iTyres = 0;
    /**
     * Holds the session name text from getSession; it stays empty until that fetch returns, and
     * every comparison treats empty as matching no session.
     */
    var sSession: String = "";
    /**
     * Raw response text of the attempt counters, parsed with toInt only where it is checked; a
     * null value counts as 0.
     */
    var sTry: String? = null
    var sTryQualify: String? = null
    var sCGA:String?=null;
    var sAssettiJS: String? = null
    var sCommentoAssettiJS: String? = null
    var sUnderOverSteer: String? = null
    var sAero: String? = null
    var sAeroTitle: String? = null
    var sBalance: String? = null
    var sBalanceTitle: String? = null
    var sSuspension: String? = null
    var sSuspensionTitle: String? = null
    var sGear: String? = null
    var sGearTitle: String? = null
    var sUsuraMotoriJS : String?= null
    /**
     * Slot i holds the setup value for sAssettiName[i]. ElabAssettiJS fills slots 0 to 14, and
     * onCellClickListener overwrites a slot found by row name.
     */
    val sAssetti = arrayOfNulls<String>(16)
    /**
     * Wear text per engine, filled from the "Motori" array in order, so index 0 is engine 1.
     */
    val sMotori = arrayOfNulls<String>(5)
    //setup Adapters
    var recyclerviewAero: RecyclerView?=null;
    var recyclerviewBrakes: RecyclerView?=null;
    var recyclerviewBalance: RecyclerView?=null;
    var recyclerviewSuspensions: RecyclerView?=null;
    var recyclerviewGear: RecyclerView?=null;
    var recyclerviewFuel: RecyclerView?=null;

    /**
     * The position of each name is the sAssetti slot it labels, and the Print* methods pick rows
     * by these positions.
     */
    val sAssettiName = arrayOf<String>("Front Wing","Rear Wing","Balance","Pressure","Size","Front anti-roll bar","Rear anti-roll bar","Height Front","Height Rear","Front Spring force","Rear Spring force","Gear","Engine","Tyres","Fuel")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_freepracticedo)
        val sharedPreferences= getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        // A missing key yields null, which string concatenation turns into the text "null" in
        // every request URL built from these fields.
        sUser = sharedPreferences.getString(SUSER, null)
        sId = sharedPreferences.getString(SID, null)
        sCategoria = sharedPreferences.getString(SCATEGORIA, null)
        sRace = sharedPreferences.getString(SRACE, null)
        spinEngine= findViewById<Spinner>(R.id.spinnerEngine);
        spinTyres= findViewById<Spinner>(R.id.spinnerTyres);
        recyclerviewAero=findViewById<RecyclerView>(R.id.recyclerviewAero);
        recyclerviewAero?.layoutManager=LinearLayoutManager(this)
        recyclerviewBrakes=findViewById<RecyclerView>(R.id.recyclerviewBrakes);
        recyclerviewBrakes?.layoutManager=LinearLayoutManager(this)
        recyclerviewBalance=findViewById<RecyclerView>(R.id.recyclerviewBalance);
        recyclerviewBalance?.layoutManager=LinearLayoutManager(this)
        recyclerviewSuspensions=findViewById<RecyclerView>(R.id.recyclerviewSuspensions);
        recyclerviewSuspensions?.layoutManager=LinearLayoutManager(this)
        recyclerviewGear=findViewById<RecyclerView>(R.id.recyclerviewGear);
        recyclerviewGear?.layoutManager=LinearLayoutManager(this)
        recyclerviewFuel=findViewById<RecyclerView>(R.id.recyclerviewFuel);
        recyclerviewFuel?.layoutManager=LinearLayoutManager(this)
        // Runs the fetches off the main thread. Each nested launch starts at the end of the block
        // before it, so network reads finish before the UI work that reads their fields.
        GlobalScope.launch(GlobalData.exceptionHandler) {
            getSession();
            getTryQualify();
            getTry();
            GlobalScope.launch(Dispatchers.Main) {
                GlobalScope.launch(GlobalData.exceptionHandler) {
                    // Comments are fetched only when the first attempt counter parses above 0;
                    // text that is not an integer makes toInt throw inside this coroutine.
                    if((sTry?.toInt() ?: 0)>0){
                        getCommentoAssettiJSON();
                    }
                    getCommentoGeneraleAssetti();
                    getAssetti();
                    getUsuraMotori();
                    // sTry is fetched again, so the check below uses this newer value. If it
                    // turned positive after the check above skipped the fetch, ElabCAJS finds null
                    // text and leaves every comment field unchanged.
                    getTry();
                    GlobalScope.launch(Dispatchers.Main) {
                        if((sTry?.toInt() ?: 0)>0){
                            ElabCAJS();
                            PrintCAJS();
                        }
                        PrintCGA();  //print comments on tracks
                        // Parsing must precede PrintAssetti, because the Print* methods and the
                        // spinners read sAssetti, sMotore, sGomme and sMotori.
                        ElabAssettiJS();
                        ElabUsuraMotoriJS();
                        PrintAssetti();
                        PrintAero();
                    }
                }
            }
        }
    }



    /**
     * Reads the whole response body on the calling thread, so it must run off the main thread, as
     * both callers do.
     */
    private fun getSession() {
        val sURL = GlobalData.sProjectUrl + "session2.php"

        val url = URL(sURL)
        sSession = url.readText()
    }

    /**
     * Stores the track comment text that PrintCGA shows; TryLap later reuses sCGA for its own
     * response.
     */
    fun getCommentoGeneraleAssetti(){
        val sURL =GlobalData.sProjectUrl +  "commentoassetti.php?id_user="+ sId +"&race="+sRace

        val url = URL(sURL)
        sCGA = url.readText()
    }
    fun PrintCGA(){

        // A null sCGA is rendered by the string template as the text "null".
        val s = "For this track your car has less $sCGA"

        val tvCommentoGlobale = findViewById<TextView>(R.id.tvCommentoGlobale)
        tvCommentoGlobale.setText(s)

    }


    fun getCommentoAssettiJSON(){
        val sURL =GlobalData.sProjectUrl +  "commenti1js.php?id_user="+ sId +"&race="+sRace
        val url = URL(sURL)
        sCommentoAssettiJS = url.readText()
    }
    /**
     * Only the last element of "Commenti" survives, because each pass overwrites the same fields;
     * with two entries, the values come from index 1. A null text or an empty array leaves the
     * fields as they were, and a missing key makes getString throw.
     */
    fun ElabCAJS(){

        val oObj = sCommentoAssettiJS?.let { JSONObject(it) }
        val oArray = oObj?.getJSONArray("Commenti")
        val iLimit = oArray?.length()
        if (oArray != null && iLimit != null) {
            for (i in 0 until iLimit) {
                val jObject = oArray.getJSONObject(i)
                sUnderOverSteer = jObject.getString("UnderOverSteer")
                sAero = jObject.getString("Aero")
                sBalance = jObject.getString("Balance")
                sSuspension = jObject.getString("Suspension")
                sGear= jObject.getString("Gear")
                sAeroTitle = jObject.getString("AeroTitle")
                sBalanceTitle = jObject.getString("BalanceTitle")
                sSuspensionTitle = jObject.getString("SuspensionTitle")
                sGearTitle= jObject.getString("GearTitle")
            }
        }
    }
    /**
     * Writes the nine fields set by ElabCAJS into their TextViews, and must run on the main thread
     * after ElabCAJS.
     */
    fun PrintCAJS(){
        val tvUnderOverSteer = findViewById<TextView>(R.id.tvUnderOverSteer)
        tvUnderOverSteer.setText(sUnderOverSteer)
        val tvAero = findViewById<TextView>(R.id.tvAero)
        tvAero.setText(sAero)
        val tvBalance= findViewById<TextView>(R.id.tvBalance)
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


    fun getAssetti(){
        val sURL =GlobalData.sProjectUrl +  "assetti1.php?id_user="+ sId
        val url = URL(sURL)
        sAssettiJS = url.readText()
    }
    /**
     * Like ElabCAJS, the last "Assetti" element wins, and an empty array leaves sAssetti all null,
     * so every row shows null.
     */
    fun ElabAssettiJS(){

        val oObj = sAssettiJS?.let { JSONObject(it) }
        val oArray = oObj?.getJSONArray("Assetti")
        val iLimit = oArray?.length()
        if (oArray != null && iLimit != null) {
            for (i in 0 until iLimit) {
                val jObject = oArray.getJSONObject(i)
                sAleAnt = jObject.getString("AleAnt")
                sAlePos = jObject.getString("AlePos")
                sFreniBil = jObject.getString("FreniBil")
                sFreniPre = jObject.getString("FreniPre")
                sFreniDim = jObject.getString("FreniDim")
                sBilBarAnt = jObject.getString("BilBarAnt")
                sBilBarPos = jObject.getString("BilBarPos")
                sSospAltAnt = jObject.getString("SospAltAnt")
                sSospAltPos = jObject.getString("SospAltPos")
                sSospRigAnt = jObject.getString("SospRigAnt")
                sSospRigPos = jObject.getString("SospRigPos")
                sCambio = jObject.getString("Cambio")
                sMotore = jObject.getString("Motore")
                sGomme = jObject.getString("Gomme")
                sBenzina = jObject.getString("Benzina")
                // The server's Benzina value is replaced by "3" right after it is read.
                sBenzina="3"
                sAssetti.set(0,sAleAnt)
                sAssetti.set(1,sAlePos)
                sAssetti.set(2,sFreniBil)
                sAssetti.set(3,sFreniPre)
                sAssetti.set(4,sFreniDim)
                sAssetti.set(5,sBilBarAnt)
                sAssetti.set(6,sBilBarPos)
                sAssetti.set(7,sSospAltAnt)
                sAssetti.set(8,sSospAltPos)
                sAssetti.set(9,sSospRigAnt)
                sAssetti.set(10,sSospRigPos)
                sAssetti.set(11,sCambio)
                sAssetti.set(12,sMotore)
                sAssetti.set(13,sGomme)
                // Slot 14, the Fuel row and the value TryLap sends, is set to "3" whatever the
                // response holds.
                sAssetti.set(14,"3")
            }
        }
    }

    /**
     * Copies each engine's "Usura" into sMotori at the same index; a sixth entry would make set
     * throw, because sMotori has five slots.
     */
    fun ElabUsuraMotoriJS(){

        val oObj = sUsuraMotoriJS?.let { JSONObject(it) }
        val oArray = oObj?.getJSONArray("Motori")
        val iLimit = oArray?.length()
        if (oArray != null && iLimit != null) {
            for (i in 0 until iLimit) {
                val jObject = oArray.getJSONObject(i)
                sMotori.set(i,jObject.getString("Usura"))
            }
        }
    }

    /**
     * Rebuilds every setup widget from the current fields. Sections come from fixed slot ranges of
     * sAssetti; engine (slot 12) and tyres (slot 13) use spinners instead of rows.
     */
    fun PrintAssetti(){
        PrintAero()
        PrintBrakes()
        PrintBalance()
        PrintSuspensions()
        PrintGear()
        PrintEngines()
        PrintTyres()
        PrintFuel()
    }
    //PRINT AERO ASSETTI MODIFICABILE
    fun PrintAero() {
        // Slots 0 and 1, the two wings.
        val newArray = ArrayList<ItemsViewModelAssetti>()
        for (i: Int in 0..1){
            newArray.add(ItemsViewModelAssetti(sAssettiName[i], sAssetti[i]))
        }
        // Each call creates a new adapter over a new list, so the rows show the sAssetti values as
        // they were when it ran.
        val adapter = CustomAdapterAssettiQualify(newArray, this);
        recyclerviewAero?.adapter = adapter;
    }


    //PRINT BRAKES MODIFICABILE
    private fun PrintBrakes(){
        // Slots 2 to 4, the brake settings.
        val newArray = ArrayList<ItemsViewModelAssetti>()
        for (i: Int in 2..4){
            newArray.add(ItemsViewModelAssetti(sAssettiName[i], sAssetti[i]))
        }
        var adapter = CustomAdapterAssettiQualify(newArray,this);
        recyclerviewBrakes?.adapter = adapter;
    }


    //PRINT BALANCE MODIFICABILE
    private fun PrintBalance(){
        // Slots 5 and 6, the anti-roll bars.
        val newArray = ArrayList<ItemsViewModelAssetti>()
        for (i: Int in 5..6){
            newArray.add(ItemsViewModelAssetti(sAssettiName[i], sAssetti[i]))
        }
        var adapter = CustomAdapterAssettiQualify(newArray,this);
        recyclerviewBalance?.adapter = adapter;
    }

    //PRINT SUSPENSIONS MODIFICABILE
    private fun PrintSuspensions(){

        // Slots 7 to 10, ride heights and spring forces.
        val newArray = ArrayList<ItemsViewModelAssetti>()
        for (i: Int in 7..10){
            newArray.add(ItemsViewModelAssetti(sAssettiName[i], sAssetti[i]))
        }
        var adapter = CustomAdapterAssettiQualify(newArray,this);
        recyclerviewSuspensions?.adapter = adapter;
    }

    //PRINT GEAR MODIFICABILE
    private fun PrintGear(){

        val newArray = ArrayList<ItemsViewModelAssetti>()
        // Slot 11 only, the gear setting.
        newArray.add(ItemsViewModelAssetti(sAssettiName[11], sAssetti[11]))
        var adapter = CustomAdapterAssettiQualify(newArray,this);
        recyclerviewGear?.adapter = adapter;
    }

    //PRINT ENGINE MODIFICABILE
    private fun PrintEngines(){
        // Must run before the adapter is built, because it fills aEngines.
        PopulateSpinnerEngine();
        var adapter = ArrayAdapter(this,android.R.layout.simple_spinner_item,aEngines);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinEngine.adapter=adapter;
        // Engine numbers start at 1 and spinner positions at 0: sMotore "3" selects position 2,
        // and a null sMotore selects position 0. TryLap applies the reverse mapping.
        spinEngine.setSelection((sMotore?.toInt() ?: 1) - 1)
    }
    //PRINT TYRES MODIFICABILE
    private fun PrintTyres() {
        PopulateSpinnerTyres();
        var adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, aTyres);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinTyres.adapter=adapter;
        // "M" maps to position 0, "Option". Any other value, null included, selects position 1,
        // "Prime", which TryLap sends back as "D".
        if(sGomme=="M"){
            spinTyres.setSelection(0);
        }else{
            spinTyres.setSelection(1);
        }
    }
    //PRINT FUEL MODIFICABILE
    private fun PrintFuel(){
        val newArray = ArrayList<ItemsViewModelAssetti>()
        // Slot 14, the fuel value fixed at "3" by ElabAssettiJS until a row edit changes it.
        newArray.add(ItemsViewModelAssetti(sAssettiName[14], sAssetti[14]))
        var adapter = CustomAdapterAssettiQualify(newArray,this);
        recyclerviewFuel?.adapter = adapter;
    }

    /**
     * Stores the raw engine-wear JSON that ElabUsuraMotoriJS parses.
     */
    fun getUsuraMotori(){
        val sURL =GlobalData.sProjectUrl +  "usuramotori.php?id_user="+ sId
        val url = URL(sURL)
        sUsuraMotoriJS = url.readText()
    }



    /**
     * Only events with id 3 change the setup. The new value is stored as text at
     * the slot of its name in sAssettiName.
     */
    override fun onCellClickListener (iMyId: Int, data: ItemsViewModelAssetti, position: Int, iVal: Int) {
        if(iMyId==3){
            // Rows are matched by name, not by position, so all the section adapters share one
            // array. A name not found in sAssettiName gives index -1, and set then throws.
            sAssetti.set(sAssettiName.indexOf(data.Name),iVal.toString())
        }

    }
    fun PopulateSpinnerEngine(){
        // Five entries are offered only when the current engine is "5"; any other value, null
        // included, offers four.
        val iNumberEngines: Int = if (sMotore == "5") {
            5
        } else {
            4
        }
        aEngines = Array<String>(iNumberEngines) { "" };
        for (i in 0 until iNumberEngines) {
            // Entries read like "3 Wear 40" for engine 3; an engine with no parsed wear shows
            // "null".
            aEngines[i] = ((i+1).toString()+" Wear " + sMotori[i]);
        }
    }
    fun PopulateSpinnerTyres(){
        aTyres = Array<String>(2) { "" };
        aTyres[0] = "Option";
        aTyres[1] = "Prime";
    }
    /**
     * Stores the attempt counter text that onCreate checks to decide whether comments are fetched
     * and shown.
     */
    fun getTry(){
        val sURL =GlobalData.sProjectUrl +  "gettry.php?id_user="+ sId
        val url = URL(sURL)
        sTry = url.readText()
    }
    /**
     * Fetched once in onCreate; neither Run nor TryLap refreshes it.
     */
    private fun getTryQualify() {
        val sURL = GlobalData.sProjectUrl + "gettryqualify.php?id_user=" + sId

        val url = URL(sURL)
        sTryQualify = url.readText()
    }
    fun Run(view: View){

        // TryLap does its network read in the background, and the Main launch then picks the
        // screen or message from the same session and counter values.
        GlobalScope.launch(GlobalData.exceptionHandler) {
            TryLap();
            GlobalScope.launch(Dispatchers.Main) {
                // sSession is only set by getSession(). Before the fetch in onCreate has
                // finished it is empty, so the session counts as closed.
                if(sSession=="Libere"){
                    // A null sTryQualify counts as 0. The value
                    // checked is the one fetched in onCreate, because TryLap does not refresh it.
                    if((sTryQualify?.toInt() ?: 0)<1){
                        val intent = Intent(this@QualifyDoActivity, QualifyActivity::class.java)
                        startActivity(intent)
                    } else{
                        Toast.makeText(this@QualifyDoActivity, "You have already did the qualify attempt", Toast.LENGTH_SHORT).show()
                    }
                } else{
                    Toast.makeText(this@QualifyDoActivity, "The Qualify session is closed", Toast.LENGTH_SHORT).show()
                }
            }
        }

    }
    fun TryLap(){


        // Same condition as the one Run checks afterwards, so a request is sent exactly when Run
        // goes on to open QualifyActivity.
        if(sSession=="Libere" && (sTryQualify?.toInt() ?: 0) <1){

            // Spinner choices replace sMotore and sGomme before sending, so the engine and tyre
            // values come from the spinners, not from sAssetti slots 12 and 13.
            sMotore=(spinEngine.selectedItemPosition+ 1).toString();
            if(spinTyres.selectedItemPosition==0){
                sGomme="M"
            }else{
                sGomme="D"
            }
            // Query parameters carry the sAssetti slots under the server's field names, with
            // category and user id, and values go in as they are.
            val sURL = GlobalData.sProjectUrl + "qualify1.php?id_user=" + sId + "&Categoria=" + sCategoria + "&AleAnt=" + sAssetti.get(0) + "&AlePos=" + sAssetti.get(1) + "&FreniBil=" + sAssetti.get(2) + "&FreniPre=" + sAssetti.get(3) + "&FreniDim=" + sAssetti.get(4) + "&BilBarAnt=" + sAssetti.get(5) + "&BilBarPos=" + sAssetti.get(6) + "&SospAltAnt=" + sAssetti.get(7) + "&SospAltPos=" + sAssetti.get(8) + "&SospRigAnt=" + sAssetti.get(9) + "&SospRigPos=" + sAssetti.get(10) + "&Cambio=" + sAssetti.get(11) + "&Motore=" + sMotore + "&Gomme=" + sGomme + "&Benzina=" + sAssetti.get(14)
            val url = URL(sURL)
            // The response replaces sCGA, but PrintCGA is not called again, so the track text
            // already on screen stays.
            sCGA = url.readText()

        }
    }
//menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // Uses the same "nextrace" menu for navigation between the race screens.
        val inflater = menuInflater
        inflater.inflate(R.menu.nextrace, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var intent: Intent? = null

        when (item.itemId) {
            R.id.Races -> {
                intent = Intent(this, RacesActivity::class.java)
                this.startActivity(intent)
            }R.id.Grid -> {

            intent = Intent(this, GridActivity::class.java)
            this.startActivity(intent)
        }R.id.Qualify -> {

            intent = Intent(this, QualifyActivity::class.java)
            this.startActivity(intent)
        }R.id.FreePractice -> {

            intent = Intent(this, FreePracticeActivity::class.java)
            this.startActivity(intent)
        }
            R.id.Strategy -> {
                // Strategy fetches the session again before choosing, so it reflects the current
                // state rather than the value loaded in onCreate.
                GlobalScope.launch(GlobalData.exceptionHandler) {
                    getSession();
                    GlobalScope.launch(Dispatchers.Main) {
                        if(sSession=="Gara"){
                            val intent = Intent(this@QualifyDoActivity, StrategyLiveActivity::class.java)
                            startActivity(intent)
                        }else {
                            val intent = Intent(this@QualifyDoActivity, StrategyActivity::class.java)
                            startActivity(intent)
                        }
                    }
                }
            }R.id.Home -> {

                intent = Intent(this, HomeLoadedActivity::class.java)
                this.startActivity(intent)
            }R.id.Race -> {
            // Race uses the sSession loaded in onCreate. Both "Libere" and "Griglia" lead to
            // GridActivity, and an unlisted or empty session leaves intent null.
            if(sSession=="Libere"){
                intent = Intent(this, GridActivity::class.java)
            }else if(sSession=="Griglia") {
                intent = Intent(this, GridActivity::class.java)
            }else if(sSession=="Start") {
                intent = Intent(this, FirstCurveViewActivity::class.java)
            }else if(sSession=="Gara") {
                intent = Intent(this, RaceViewActivity::class.java)
            }else if(sSession=="Podio") {
                intent = Intent(this, RaceViewActivity::class.java)
            }
            if (intent != null) this.startActivity(intent)
        }

            else -> {
        }
        }
        // Returns false for every item, including the ones that started an activity.
        return false
    }
}
