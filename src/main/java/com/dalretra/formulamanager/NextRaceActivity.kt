/*
 * Shows the next-race screen and sends the user to the practice, qualifying, strategy, grid and
 * race screens. Some of those targets depend on the current session name, which is fetched from
 * the server. getSession runs inside a GlobalScope coroutine, off the main thread, and stores the
 * trimmed response in sSession. Strategy and Race then compare that string with fixed names to
 * pick an activity. The button handlers use whatever sSession holds at the moment of the tap. The
 * Strategy menu entry fetches the session again and starts its activity from a main-thread
 * coroutine once that fetch returns.
 */
package com.dalretra.formulamanager

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NextRaceActivity : AppCompatActivity() {

    /**
     * Set by getSession from the server response; empty until then, or when the fetch failed.
     */
    var sSession: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nextrace)



        // The network read runs in a GlobalScope coroutine with the shared exception handler; if
        // URL or readBytes throws, the coroutine ends before sSession is assigned.
        GlobalScope.launch(GlobalData.exceptionHandler){

            getSession()

            GlobalScope.launch(Dispatchers.Main){

            }
        }

    }


    /**
     * Blocking call: it opens the URL, reads the whole body into memory and decodes it as UTF-8,
     * so it is called only from background coroutines.
     */
    private fun getSession(){

        // The response body, without surrounding whitespace, is compared as the session name,
        // e.g. "Gara".
        val sURLSession: String = GlobalData.sProjectUrl + "session2.php"
        val urlsession = URL(sURLSession)
        val bytesession: ByteArray = urlsession.readBytes()
        sSession = bytesession.toString(Charsets.UTF_8).trim()
    }


    fun FreePractice (view: View){
        val IntFreePractice = Intent(this, FreePracticeActivity::class.java)
        startActivity(IntFreePractice)
    }


    fun Qualify (view: View){
        val IntQualify = Intent(this, QualifyActivity::class.java)
        startActivity(IntQualify)
    }

    /**
     * Uses the cached sSession without fetching it again. "Gara" opens the live strategy screen,
     * and any other value, including one read before the fetch has finished, opens the ordinary
     * strategy screen.
     */
    fun Strategy (view: View){
        if (sSession == "Gara") {
            val IntStrategyLive = Intent(this, StrategyLiveActivity::class.java)
            startActivity(IntStrategyLive)
        } else {
            val IntStrategy = Intent(this, StrategyActivity::class.java)
            startActivity(IntStrategy)
        }
    }

    fun Grid (view: View){
        val IntGrid = Intent(this, GridActivity::class.java)
        startActivity(IntGrid)
    }

    /**
     * Maps the session name to a screen with exact, case-sensitive matches; for example "Start"
     * opens FirstCurveViewActivity and "Podio" opens RaceViewActivity.
     */
    fun Race (view: View){

        val IntRace = when {
            (sSession == "Libere") -> Intent(this, GridActivity::class.java)
            (sSession == "Griglia") -> Intent(this, GridActivity::class.java)
            (sSession == "Start") -> Intent(this, FirstCurveViewActivity::class.java)
            (sSession == "Gara") -> Intent(this, RaceViewActivity::class.java)
            (sSession == "Podio") -> Intent(this, RaceViewActivity::class.java)
            else -> null
        }
        // Any unlisted session name, including the value held before the fetch sets sSession,
        // leaves IntRace null, so the tap does nothing.
        if (IntRace != null) startActivity(IntRace)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        // Inflates the nextrace menu; returning true lets it be shown.
        inflater.inflate(R.menu.nextrace, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            R.id.Home ->{
                val IntHome = Intent(this, HomeLoadedActivity::class.java)
                startActivity(IntHome)
            }
            R.id.FreePractice ->{
                val IntFreePractice = Intent(this, FreePracticeActivity::class.java)
                startActivity(IntFreePractice)
            }
            R.id.Qualify ->{
                val IntQualify = Intent(this, QualifyActivity::class.java)
                startActivity(IntQualify)
            }
            R.id.Strategy ->{

                // Unlike the Strategy button, this entry fetches the session again in the
                // background before choosing, then hands the choice to a main-thread coroutine.
                GlobalScope.launch(GlobalData.exceptionHandler){

                    getSession()

                    GlobalScope.launch(Dispatchers.Main){

                        if (sSession == "Gara") {
                            // Inside the coroutine lambda, this is the CoroutineScope, so the
                            // activity must be named explicitly as the Intent context.
                            val IntStrategyLive = Intent(this@NextRaceActivity, StrategyLiveActivity::class.java)
                            startActivity(IntStrategyLive)
                        } else {
                            val IntStrategy = Intent(this@NextRaceActivity, StrategyActivity::class.java)
                            startActivity(IntStrategy)
                        }
                    }
                }
            }
            R.id.Grid ->{
                val IntGrid = Intent(this, GridActivity::class.java)
                startActivity(IntGrid)
            }
            R.id.Races ->{
                val IntRaces = Intent(this, RacesActivity::class.java)
                startActivity(IntRaces)
            }
            R.id.Race ->{

                // Same session-to-screen mapping as the Race button, using the cached sSession.
                var IntRace = when {
                    (sSession == "Libere") -> Intent(this, GridActivity::class.java)
                    (sSession == "Griglia") -> Intent(this, GridActivity::class.java)
                    (sSession == "Start") -> Intent(this, FirstCurveViewActivity::class.java)
                    (sSession == "Gara") -> Intent(this, RaceViewActivity::class.java)
                    (sSession == "Podio") -> Intent(this, RaceViewActivity::class.java)
                    else -> null
                }
                if (IntRace != null) startActivity(IntRace)
            }

        }
        // False is returned for every item, whether it was handled or not.
        return false
    }

}
