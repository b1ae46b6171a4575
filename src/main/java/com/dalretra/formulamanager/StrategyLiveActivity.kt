/*
 * Shows and edits a player's live race pit strategy: up to five pit-stop laps, each with a tyre
 * code, plus the start tyres. onCreate fetches the session, current lap, qualify flag, start
 * tyres, lap count and saved strategy as text from server scripts on a background coroutine. It
 * then parses the strategy JSON on the main thread into five parallel arrays and binds them to a
 * RecyclerView. List cells report edits through onCellClickListener, which writes into those
 * arrays, and CheckStrategy validates them and sends them through setStrategy only if the lap has
 * not changed meanwhile. A timer restarts the activity every minute so all data is fetched again.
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

import java.net.URL
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class StrategyLiveActivity : AppCompatActivity(), CustomAdapterStrategyLive.CellClickListenerStrategyLive {
    var sId: String?=null
    var sUser: String?=null
    var sAttemptQualify: String?=null
    var sGommePart: String?=null
    var sStrategyJS: String?=null


    /**
     * Assigned only by getLap; because it is lateinit, reading it before the first fetch returns,
     * as PrintStrategy and CheckStrategy do, throws UninitializedPropertyAccessException.
     */
    lateinit var sLap:String

    var sMaxLaps:String?=null


    /**
     * Stays empty until getSession returns, so until then the Race menu item matches no session
     * and starts nothing.
     */
    var sSession:String = ""

    var sPit1: String?=null
    var sPit2: String?=null
    var sPit3: String?=null
    var sPit4: String?=null
    var sPit5: String?=null

    var sGomme1:String?=null
    var sGomme2:String?=null
    var sGomme3:String?=null
    var sGomme4:String?=null
    var sGomme5:String?=null


    var recyclerviewStrategy: RecyclerView? = null

    private var autoUpdate: Timer? = null

    /**
     * Lets the timer skip its immediate first tick; it is never reset to false, so after a pause
     * and resume of the same instance the zero-delay tick refreshes at once.
     */
    var bFirst: Boolean = false

    private val MY_PREFERENCES = "MyPref"
    private val SID = "sId"
    private val SUSER = "sUser"
    private val SRACE = "sRace"
    var sRace: String?=null


    lateinit var tvErrorStrategy: TextView
    /**
     * sStrategy, sStrategyName, sTyres, sTyresName and iMyPosition are parallel: index i describes
     * pit stop i+1.
     */
    val sStrategy: Array<String?> = arrayOfNulls(5)
    val sStrategyName: Array<String?> = arrayOfNulls(5)
    val sTyres: Array<String?> = arrayOfNulls(5)
    val sTyresName: Array<String?> = arrayOfNulls(5)
    val iMyPosition: Array<Int?> = arrayOfNulls(5)

    lateinit var simpleProgressBar: ProgressBar



    // Reloads the screen every minute, skipping the first tick
    override fun onResume() {
        super.onResume()
        // A new Timer is made on each resume because onPause cancels the old one, and a cancelled
        // java.util.Timer refuses new tasks.
        this.autoUpdate = Timer()

        // Zero delay, 60000 ms period; TimerTask runs on the timer's own thread, so the refresh,
        // which starts an activity, is posted to the UI thread.
        this.autoUpdate!!.schedule(object : TimerTask() {
            override fun run() {

                if(bFirst) {
                    runOnUiThread {
                        updateActivity()
                    }
                }else{
                    bFirst=true
                }
            }
        }, 0, 60000)
    }
    private fun updateActivity(){

        Refresh()
    }
    override fun onPause() {
        // autoUpdate is set in onResume, which the lifecycle always runs before onPause, so the
        // non-null assertion holds.
        autoUpdate!!.cancel()
        super.onPause()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_strategy)

        tvErrorStrategy=findViewById(R.id.tvStrategyFailed)

        val sharedPreferences = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        sUser = sharedPreferences.getString(SUSER, null)
        sId = sharedPreferences.getString(SID, null)
        sRace = sharedPreferences.getString(SRACE, null)

        recyclerviewStrategy = findViewById(R.id.recyclerviewStrategy)


        recyclerviewStrategy?.layoutManager = LinearLayoutManager(this)

        simpleProgressBar=findViewById(R.id.simpleProgressBar)

        // Order matters: getLap fills the lateinit sLap and getStrategy fills sStrategyJS, both
        // read on the main thread below. Each readText blocks this background thread until its
        // reply arrives.
        GlobalScope.launch(GlobalData.exceptionHandler) {
            getSession()
            getLap()
            searchGommePart()
            getGommePart()
            getMaxLaps()
            getStrategy()

            // Views may only be touched on the main thread; ElabStrategyJS must fill the arrays
            // before PrintStrategy copies them into list items.
            GlobalScope.launch(Dispatchers.Main + GlobalData.exceptionHandler) {
                PrintGommePart()
                ElabStrategyJS()
                PrintStrategy()
            }
        }
    }
    private fun getSession() {
        val sUrl: String = GlobalData.sProjectUrl + "session2.php"

        val url = URL(sUrl)
        // The raw reply is kept as-is and later compared with session names such as Gara in the
        // options menu.
        sSession = url.readText(Charsets.UTF_8)

    }
    fun getLap() {
        val sUrl: String = GlobalData.sProjectUrl + "getlap.php"

        val url = URL(sUrl)
        sLap = url.readText(Charsets.UTF_8)

    }
    //Fetching the qualify attempt flag
    fun searchGommePart() {
        getLapQualify()
    }

    private fun getLapQualify() {
        val sUrl: String = GlobalData.sProjectUrl + "gettryqualify.php?id_user=" + sId

        val url = URL(sUrl)
        sAttemptQualify = url.readText(Charsets.UTF_8)
    }

    fun getGommePart() {
        val sUrl: String = GlobalData.sProjectUrl + "gommepart1.php?id_user=" + sId

        val url = URL(sUrl)
        sGommePart = url.readText(Charsets.UTF_8)

    }
    //Printing Gomme Part
    fun PrintGommePart() {

        // Only a flag equal to 1 shows the fetched start tyres; any other number shows a dash.
        var sStart:String=if(sAttemptQualify?.toInt() == 1) {
            "Start Tyres: " + sGommePart
        } else {
            "Start Tyres: - "
        }

        findViewById<TextView>(R.id.tvStartTyres).text=sStart

    }
    /**
     * Reloads the screen by starting a new instance of this same activity on top of the current
     * one.
     */
    fun Meno1Pit(view: View) {

        val intent: Intent = Intent(this, StrategyLiveActivity::class.java)
        startActivity(intent)
    }

    /**
     * Behaves exactly like Meno1Pit.
     */
    fun Piu1Pit(view: View) {

        val intent: Intent = Intent(this, StrategyLiveActivity::class.java)
        startActivity(intent)
    }
    fun getMaxLaps() {
        val sUrl: String = GlobalData.sProjectUrl + "getmaxlaps.php"

        val url = URL(sUrl)
        sMaxLaps = url.readText(Charsets.UTF_8)

    }
    private fun getStrategy() {
        val sUrl: String = GlobalData.sProjectUrl + "pit11.php?id_user=" + sId

        val url = URL(sUrl)
        sStrategyJS = url.readText(Charsets.UTF_8)
    }

    fun ElabStrategyJS() {
        // A reply without a Strategy array throws JSONException, which ends this main-thread
        // coroutine before PrintStrategy runs.
        val jsonarray= JSONObject(sStrategyJS).getJSONArray("Strategy")

        val size:Int =jsonarray.length()

        // Every element overwrites the same ten fields, so with several elements the last one
        // wins; with none, the fields keep their earlier values and the tyre slots below stay
        // null.
        for (i in 0..size - 1) {
            val jsonobject=jsonarray.getJSONObject(i)

            sPit1=jsonobject.getString("Pit1")
            sPit2=jsonobject.getString("Pit2")
            sPit3=jsonobject.getString("Pit3")
            sPit4=jsonobject.getString("Pit4")
            sPit5=jsonobject.getString("Pit5")


            sGomme1 =jsonobject.getString("Gomme1")
            sGomme2 =jsonobject.getString("Gomme2")
            sGomme3 =jsonobject.getString("Gomme3")
            sGomme4 =jsonobject.getString("Gomme4")
            sGomme5 =jsonobject.getString("Gomme5")



        }

        sStrategyName[0]="1° Pit"
        sStrategy[0]=sPit1
        sStrategyName[1]="2° Pit"
        sStrategy[1]=sPit2
        sStrategyName[2]="3° Pit"
        sStrategy[2]=sPit3
        sStrategyName[3]="4° Pit"
        sStrategy[3]=sPit4
        sStrategyName[4]="5° Pit"
        sStrategy[4]=sPit5

        sTyresName[0]="1° Pit Tyres"
        sTyres[0]=sGomme1
        sTyresName[1]="2° Pit Tyres"
        sTyres[1]=sGomme2
        sTyresName[2]="3° Pit Tyres"
        sTyres[2]=sGomme3
        sTyresName[3]="4° Pit Tyres"
        sTyres[3]=sGomme4
        sTyresName[4]="5° Pit Tyres"
        sTyres[4]=sGomme5


        // Example: a Pit3 value of "" becomes "0", while its tyre code is kept as sent.
        for (i in 0..4){
            iMyPosition[i]=i+1
            // an empty or missing lap is no stop
            if (sStrategy[i]?.toIntOrNull() == null) sStrategy[i] = "0"
        }

    }

    fun PrintStrategy(){
        // Populate list
        val data = ArrayList<ItemsViewModelStrategyLive>()

        // Every item also carries the total laps and current lap, which are the same for all five
        // rows.
        for (i in 0..4) {
            data.add(
                ItemsViewModelStrategyLive(
                    sStrategyName[i],
                    sStrategy[i],
                    sTyresName[i],
                    sTyres[i],
                    iMyPosition[i],
                    sMaxLaps,
                    sLap
                )
            )
        }

        // Passing this activity as the listener routes cell edits into onCellClickListener.
        val adapter = CustomAdapterStrategyLive(data,this,this)


        recyclerviewStrategy?.adapter = adapter
    }

    fun ReA(view: View) {

        val intent: Intent = Intent(this, ReAActivity::class.java)
        startActivity(intent)
    }

    fun SaveStrategy(view: View) {
        // Sends the arrays as they are, without the checks CheckStrategy makes.
        simpleProgressBar.visibility = View.VISIBLE

        GlobalScope.launch(GlobalData.exceptionHandler) {
            setStrategy()

            GlobalScope.launch(Dispatchers.Main) {

                simpleProgressBar.visibility = View.INVISIBLE
                Toast.makeText(this@StrategyLiveActivity, "Strategy Saved", Toast.LENGTH_SHORT).show()
            }
        }
    }



        override fun onCellClickListener(iMyId: Int, data: ItemsViewModelStrategyLive, position: Int, iVal:Int) {

            // iMyId tells which control in the cell fired; only 3 and 4 change data. 3 stores the
            // chosen lap as text, e.g. iVal 23 gives "23". For 4, iVal 0, 1 and 2 map to blank, M
            // and D in the tyre slot one before the cell, e.g. position 2 with iVal 1 sets
            // sTyres[1] to M; position 0 changes nothing.
            when(iMyId){
                1->sStrategy[position]=sStrategy[position]
                2->sStrategy[position]=sStrategy[position]
                3->sStrategy[position]=iVal.toString()
                4-> if(position>0){when(iVal){
                    0->sTyres[position-1]=" "
                    1->sTyres[position-1]="M"
                    2->sTyres[position-1]="D"
                }
                }
            }

        }



    fun CheckStrategy(view: View) {

        // Each check below overwrites sCheck, so when several fail, only the message of the last
        // failing one is shown.
        var sCheck="OK"

        //Check just Pit Tyres setting in Strategy
        if(sAttemptQualify?.toInt() == 1){

            //Tyre model of the start tyres
            var sTyresModelRequired=if(sGommePart=="Option") {
                "M"
            } else {
                "D"
            }


            // Becomes true when a filled tyre code differs from the start model, or when
            // consecutive filled codes differ.
            var bBothModels=false


            // Example with start tyres Option (required M): tyres D then blank give i=0 a filled D
            // followed by a blank, and D is not M, so the rule passes; tyres M then blank leave it
            // false and set the message.
            for (i in 0..3) {

                if(sTyres[i]!=" " && (sTyres[i+1]==" " || sTyres[i]==sTyres[i+1])){
                    if(sTyres[i] != sTyresModelRequired){
                        //other tyre model mounted
                        bBothModels=true

                    }
                }else if (sTyres[i]!=" "){
                    bBothModels=true
                }
            }

            if(bBothModels==false) {
                sCheck = "You have to mount both tyres model in 1 race"
            }


        }

        //Check Pit Station Tyres

        for (i in 0..4) {
            //checking if tyres not filled

            if(sTyres[i]==" " && (sStrategy[i]?.toInt() ?: 0) >0){
                sCheck="You have to set Tyres model for the "+ (i + 1) +"° Pit-Stop"
            }
        }

        // Check if the Pit Stops are before

        for (i in 0..3) {
            // Example: stops 10, 8, 0, 0, 0 give i=0 with 8 > 0 and 10 >= 8, so the message asks
            // for the 2° stop after the 1°.
            if((sStrategy[i+1]?.toInt() ?: 0) >0 && (sStrategy[i]?.toInt() ?: 0) >= (sStrategy[i+1]?.toInt() ?: 0)) {
                sCheck = "The " + (i + 2) + "° Pit-Stop has to do after the " + (i + 1) + "° Pit-Stop"
            }
        }


        for (i in 0..3) {

            // Example: stops 0, 12, 0, 0, 0 give i=0 with 12 > 0 and a zero first stop, so the
            // message asks to set the 1° stop.
            if((sStrategy[i+1]?.toInt() ?: 0) >0 && (sStrategy[i]?.toInt() ?: 0) == 0){
                sCheck="You have to set the " + (i + 1) + "° Pit-Stop"
            }

        }

        //1 Almost
        var iPitStopSettled: Int =0

        for (i in 0..4) {
            // Sums the stop laps; the sum is 0 when every stop is 0.
            iPitStopSettled+=sStrategy[i]?.toInt() ?:0
        }

        if(iPitStopSettled==0){
            sCheck="You have to do 1 Pit-Stop almost"
        }
        //Save Strategy if Nothing has to fixed
            if(sCheck=="OK") {

                // Runs off the main thread because getLap and setStrategy block on the network.
                GlobalScope.launch(GlobalData.exceptionHandler) {

                    // Snapshots the lap before refetching it; a changed lap means the car passed
                    // the pit lane during editing, so nothing is sent.
                    var sLapBefore: String=sLap

                    getLap()

                    if (sLapBefore == sLap) {
                        setStrategy()
                    }else runOnUiThread {
                        Toast.makeText(this@StrategyLiveActivity,"Your car has passed the Pit-Lane. Retry with the next lap", Toast.LENGTH_SHORT).show()
                        tvErrorStrategy.visibility = View.VISIBLE
                        PrintStrategy()
                    }

                    // Reloads only after a send; the branch above keeps the current screen and
                    // shows the error text.
                    GlobalScope.launch(Dispatchers.Main) {
                        if (sLapBefore == sLap) {
                            Refresh()

                        }
                    }



                }

            }else{
                // Shows the failing check's message and sends nothing.
                Toast.makeText(this@StrategyLiveActivity,sCheck, Toast.LENGTH_SHORT).show()
                tvErrorStrategy.visibility = View.VISIBLE
            }




    }




    /**
     * Blocks on the network, so callers run it off the main thread, as both SaveStrategy and
     * CheckStrategy do.
     */
    fun setStrategy() {
        //GETTING DRY GOMME MODEL
        var sGommeModel:String = if(sGommePart=="Option") {
            "M"
        } else {
            "D"
        }

        //send strategy
        val sUrl: String = GlobalData.sProjectUrl + "setstrategy.php?id_user=" +
                sId + "&Gomme=" + sGommeModel+
                "&Pit1=" +
                sStrategy[0] +
                "&Gomme1=" +
                sTyres[0] +
                "&Pit2=" +
                sStrategy[1] +
                "&Gomme2=" +
                sTyres[1] +
                "&Pit3=" +
                sStrategy[2] +
                "&Gomme3=" +
                sTyres[2] +
                "&Pit4=" +
                sStrategy[3] +
                "&Gomme4=" +
                sTyres[3] +
                "&Pit5=" +
                sStrategy[4] +
                "&Gomme5=" +
                sTyres[4]


        val url = URL(sUrl)
        // The reply is read only so the request is made; its text is discarded.
        url.readText(Charsets.UTF_8)

    }
    fun Refresh() {
        // Starting a new instance and finishing this one reloads every value from the server.
        val intent = Intent(this, StrategyLiveActivity::class.java)
        startActivity(intent)
        finish()
    }

    fun InfoStartTyres(view: View) {
        Toast.makeText(
            this@StrategyLiveActivity,
            "The Start Tyres will be the same used in the qualify lap", Toast.LENGTH_SHORT).show()
    }




    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = getMenuInflater()
        inflater.inflate(R.menu.nextrace, menu)
        return true

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        var intent: Intent? =null
        // Handle item selection
        when (item.itemId) {
            R.id.Home-> {

                intent = Intent(this, HomeLoadedActivity::class.java)
                startActivity(intent)
            }

            R.id.Grid -> {
                intent = Intent(this, GridActivity::class.java)
                startActivity(intent)
            }

            R.id.Race -> {
                // Maps the fetched session text to a screen: Libere and Griglia open the grid,
                // Start the first curve, Gara and Podio the race view.
                if(sSession=="Libere"){
                    intent = Intent(this, GridActivity::class.java)
                }else if(sSession=="Griglia"){
                    intent = Intent(this, GridActivity::class.java)
                }else if(sSession=="Start"){
                    intent = Intent(this, FirstCurveViewActivity::class.java)
                }else if(sSession=="Gara"){
                    intent = Intent(this, RaceViewActivity::class.java)
                }else if(sSession=="Podio"){
                    intent = Intent(this, RaceViewActivity::class.java)
                }
                // Any other session text, including the empty default, leaves intent null and
                // nothing is started.
                if (intent != null) startActivity(intent)
            }

            R.id.Qualify -> {
                intent = Intent(this, QualifyActivity::class.java)
                startActivity(intent)
            }
            R.id.FreePractice -> {
                intent = Intent(this, FreePracticeActivity::class.java)
                startActivity(intent)
            }

            R.id.Strategy -> {
                // Refetches the session first, so the choice between the live and the plain
                // strategy screen uses the current value.
                GlobalScope.launch(GlobalData.exceptionHandler) {
                    getSession()

                    GlobalScope.launch(Dispatchers.Main) {
                        if(sSession=="Gara"){
                            val intent = Intent(this@StrategyLiveActivity, StrategyLiveActivity::class.java)
                            startActivity(intent)
                        }else{
                            val intent = Intent(this@StrategyLiveActivity, StrategyActivity::class.java)
                            startActivity(intent)
                        }
                    }
                }
            }

            R.id.Races -> {
                intent = Intent(this, RacesActivity::class.java)
                startActivity(intent)
            }


        }

        // Returns false even after an item has been handled.
        return false
    }
}
