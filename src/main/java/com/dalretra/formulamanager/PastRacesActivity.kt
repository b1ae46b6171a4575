/*
 * Lists the circuits of past races in a spinner and opens the grid review for the one the user
 * picks. In onCreate, a background coroutine reads a race count from the server into iRaces, and a
 * main-thread coroutine then builds the spinner from it. Go reads the spinner selection and passes
 * it on as a 1-based race number. getRaces must set iRaces before PopulateSpinner or Go read it.
 */
package com.dalretra.formulamanager

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PastRacesActivity : AppCompatActivity() {

    lateinit var spinRaces: Spinner

    lateinit var aRaces: Array<String?>

    val sMotori = arrayOfNulls<String>(5)

    var iRaces = 0



    var sRace: String? = null

    var sMotore: String? = null

    var sCGA: String? = null



    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pastraces)

        spinRaces = findViewById<Spinner>(R.id.spinnerRaces)

        // The fetch runs off the main thread; PrintRaces is launched on Dispatchers.Main because
        // it touches views.
        GlobalScope.launch(GlobalData.exceptionHandler) {
            getRaces()
            GlobalScope.launch(Dispatchers.Main) {

                PrintRaces()

            }
        }
    }


    /**
     * Blocking network read, called only from the background coroutine in onCreate. toInt throws
     * if the body is not a plain integer, such as text with a trailing newline, and that ends the
     * coroutine before PrintRaces runs.
     */
    private fun getRaces(){

        val sURLRace: String = GlobalData.sProjectUrl + "track.php"
        val urlrace = URL(sURLRace)
        val bytesrace: ByteArray = urlrace.readBytes()
        sRace = bytesrace.toString(Charsets.UTF_8)

        iRaces = sRace!!.toInt()
    }


    internal fun PrintRaces() {

        PopulateSpinner()

        val adapterRaces = ArrayAdapter<String?>(this, android.R.layout.simple_spinner_item, aRaces)
        adapterRaces.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinRaces.setAdapter(adapterRaces)
        // Preselects the last listed circuit: with iRaces = 4 the list has three entries, and
        // index 2 is shanghai.
        spinRaces.setSelection(iRaces - 2)

    }

    /**
     * The circuit names are in calendar order, and the first iRaces - 1 of them count as past.
     * With iRaces = 4, aRaces becomes albertpark, sepang, shanghai.
     */
    fun PopulateSpinner(){

        val sRaces = arrayOf("albertpark", "sepang", "shanghai", "sakhir", "montmelo", "montecarlo", "montreal",
                            "valencia", "silverstone", "hockenheimring", "hungaroring", "spa", "monza", "marinabay",
                            "suzuka", "yeongam", "buddh", "yasmarina", "circuitoftheamericas", "interlagos")

        // With no past races, one slot is kept for the "no races" message
        aRaces = arrayOfNulls(if (iRaces == 1) 1 else iRaces - 1)

        if (iRaces == 1){

            aRaces[0] = "There are not races availables"

        }

        for (i in 0 until iRaces - 1){

            aRaces[i] = sRaces[i]

        }

        // With iRaces == 1 the loop above runs zero times, and the Go button is disabled so the
        // placeholder message cannot be submitted.
        if (iRaces == 1) {

            aRaces[0] = "There are not races availables"

            val btn = findViewById<Button>(R.id.btnGo)
            btn.isEnabled = false
        }
    }



    fun Go (view: View){

        // Go checks the count again, so a tap does nothing when there are no past races.
        if (iRaces > 1) {

            // For an ArrayAdapter the item id equals the position, so selecting sepang (position
            // 1) sends Race = 2.
            val iUserRace = spinRaces.getSelectedItemId().toInt()
            val intent = Intent(this, GridReViewActivity::class.java)
            intent.putExtra("Race", iUserRace + 1)

            startActivity(intent)
        }

    }



    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.races, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            R.id.Home -> {
                val IntHome = Intent(this, HomeLoadedActivity::class.java)
                startActivity(IntHome)
            }
            R.id.NextRace -> {
                val IntNextRace = Intent(this, NextRaceActivity::class.java)
                startActivity(IntNextRace)
            }
            R.id.PastRaces -> {
                val IntPastRaces = Intent(this, PastRacesActivity::class.java)
                startActivity(IntPastRaces)
            }

        }
        // False is returned for every item, whether it was handled or not.
        return false
    }

    companion object {
        private val MY_PREFERENCES = "MyPref"
        private val SUSER = "sUser"

    }

}
