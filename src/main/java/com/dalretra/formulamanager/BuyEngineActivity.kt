/*
 * Shows the engine chosen on the previous screen and registers its purchase with the server.
 * onCreate reads the stored user and id, takes the engine index from the intent and writes that
 * engine's name. BuyEngine runs setEngine's network request in a coroutine, then opens the R&D
 * screen.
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
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BuyEngineActivity : AppCompatActivity() {

    private val MY_PREFERENCES = "MyPref"
    private val SUSER = "sUser"
    private val SID = "sId"
    private val SRACE = "sRace"

    /**
     * Index into sName, read from the "Engine" extra. It stays 0 ("Ferri") when the intent has no
     * extras, and must be 0 to 3 or the array lookups throw.
     */
    var iEngine = 0
    var sUser: String? = null
    var sId: String? = null
    var sCGA: String? = null
    var sCA: String? = null
    var sBalance: String? = null
    lateinit var simpleProgressBar : ProgressBar

    /**
     * The chosen name is both shown on screen and sent as the Motore query value.
     */
    val sName = arrayOf("Ferri", "Merk", "Renno", "Oneda")
    val sPrice = arrayOf("2'000K", "2'000K", "2'000K", "500K")

    override fun onCreate( savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buyengine)
        val sharedPreferences : SharedPreferences = getSharedPreferences(MY_PREFERENCES,
            Context.MODE_PRIVATE)
        // Each value stays null when its key was never stored.
        sUser = sharedPreferences.getString(SUSER, null)
        sId = sharedPreferences.getString(SID, null)
        simpleProgressBar=findViewById(R.id.simpleProgressBar)
        val extras = intent.extras
        if (extras != null) {
            iEngine = extras.getInt("Engine")
        }
        WriteEngine()
    }

    private fun WriteEngine()
    {
        val tvEngine: TextView= findViewById(R.id.tvEngine)
        tvEngine.text = sName.get(iEngine)
    }

    fun BuyEngine(view: View) {
        simpleProgressBar.visibility= View.VISIBLE
        // Register the purchase in the background, then open the R&D screen on the main thread
        GlobalScope.launch(GlobalData.exceptionHandler){
            setEngine(
                )
            GlobalScope.launch(Dispatchers.Main){
                val intent = Intent(this@BuyEngineActivity, ReDActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * Sends the purchase as a GET with id_user and Motore; for example, iEngine 3 gives
     * Motore=Oneda. readBytes blocks until the whole UTF-8 body arrives in sCGA, so this must run
     * off the main thread.
     */
    fun setEngine(){
        var sEngine = sName.get(iEngine)
        val url = URL(GlobalData.sProjectUrl + "okmotore.php?id_user="+sId+"&Motore="+sEngine )
        sCGA= url.readBytes().toString(Charsets.UTF_8)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.factory, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Each of the four menu ids starts its screen; any other id does nothing.
            R.id.Home -> startActivity(Intent(this, HomeLoadedActivity::class.java))
            R.id.Factory -> startActivity(Intent(this, FactoryActivity::class.java))
            R.id.ReD -> startActivity(Intent(this, ReDActivity::class.java))
            R.id.Team -> startActivity(Intent(this, TeamActivity::class.java))
        }
        return false
    }
}
