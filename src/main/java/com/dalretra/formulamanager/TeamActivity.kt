/*
 * Shows the logged-in player's team, driver, number and car as the game server reports them.
 * onCreate reads the player id from the MyPref preferences, then one coroutine, launched with
 * GlobalData.exceptionHandler, runs two reads in order: getAnagrafica fills team, driver and
 * number from the anagrafica.php row whose id_user matches, then nomeauto.php gives the car name.
 * Only after both reads does a nested coroutine on the main dispatcher copy the four fields into
 * the views.
 */
package com.dalretra.formulamanager

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The player's team, driver, number (anagrafica.php, the row of the stored sId) and car
 * (nomeauto.php), with the factory menu.
 */
class TeamActivity : FactoryActivity() {

    private val MY_PREFERENCES = "MyPref"
    private val SID = "sId"
    var sId: String? = null
    var sTeam: String? = null
    var sDriver: String? = null
    var sNumber: String? = null
    var sAuto: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team)

        sId = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE).getString(SID, null)

        GlobalScope.launch(GlobalData.exceptionHandler) {
            getAnagrafica()
            sAuto = URL(GlobalData.sProjectUrl + "nomeauto.php?id_user=" + sId).readText(Charsets.UTF_8)
            GlobalScope.launch(Dispatchers.Main) {
                findViewById<TextView>(R.id.tvTeam).text = sTeam
                findViewById<TextView>(R.id.tvDriver).text = sDriver
                findViewById<TextView>(R.id.tvNumber).text = sNumber
                findViewById<TextView>(R.id.tvCar).text = sAuto
            }
        }
    }

    fun getAnagrafica() {
        val sJS = URL(GlobalData.sProjectUrl + "anagrafica.php").readText(Charsets.UTF_8)
        val anagrafica = JSONObject(sJS).getJSONArray("Anagrafica")
        for (i in 0 until anagrafica.length()) {
            val row = anagrafica.getJSONObject(i)
            // Every row is checked without stopping, so a later row with the same id_user
            // overwrites an earlier one; with no match the three fields stay null.
            if (row.getString("id_user") == sId) {
                sTeam = row.getString("Team")
                sDriver = row.getString("Pilota1")
                sNumber = row.getString("NumPilota1")
            }
        }
    }
}
