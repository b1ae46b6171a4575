/*
 * Lets the user post a chat message and then shows the chat list. onCreate loads the stored user
 * id from the "MyPref" preferences. The Send handler sends the title and message in a background
 * coroutine, then opens the chat screen on the main thread. Exceptions from that coroutine go to
 * GlobalData.exceptionHandler. The options menu opens one screen per item.
 */
package com.dalretra.formulamanager

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WriteChatActivity : AppCompatActivity() {
    private val MY_PREFERENCES = "MyPref"
    var sUser: String? = null
    private val SID = "sId"
    var sId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_writechat)
        val sharedPref = getSharedPreferences(
            MY_PREFERENCES, Context.MODE_PRIVATE
        )
        // With nothing stored under "sId", sId stays null and the text null is placed in the
        // request URL.
        sId = sharedPref.getString(SID, null)
    }

    fun Send(arg0: View?) {
        GlobalScope.launch(GlobalData.exceptionHandler) {
            WriteChat()
            // This launch is reached only if WriteChat returned normally, so a failed request
            // leaves the user on this screen.
            GlobalScope.launch(Dispatchers.Main)
            {
                val intent = Intent(this@WriteChatActivity, ChatActivity::class.java)
                startActivity(intent)
            }
        }
    }

    fun WriteChat() {
        val etTitle = findViewById<EditText>(R.id.etTitle)
        val sTitle = etTitle.text.toString()
        val etMessage = findViewById<EditText>(R.id.etMessage)
        val sMessage = etMessage.text.toString()
        // Only title and message are URL-encoded; the id goes into the query as it is.
        var sLink =
            GlobalData.sProjectUrl + "writechat.php?id_user=" + sId +
                "&Title=" + URLEncoder.encode(sTitle, "UTF-8") +
                "&Message=" + URLEncoder.encode(sMessage, "UTF-8")
        // readText sends the GET and waits for the full response, which is then discarded, so only
        // an exception reports failure.
        URL(sLink).readText(Charsets.UTF_8)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.settings, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        when (item.getItemId()) {
            R.id.Rules -> startActivity(Intent(this, RulesActivity::class.java))
            R.id.UserGuide -> startActivity(Intent(this, UserGuideActivity::class.java))
            R.id.Home -> startActivity(Intent(this, HomeLoadedActivity::class.java))
            R.id.Account -> startActivity(Intent(this, AccountActivity::class.java))
            R.id.Chat -> startActivity(Intent(this, ChatActivity::class.java))
            R.id.Demo -> startActivity(Intent(this, GridViewDemoActivity::class.java))
            R.id.Settings -> startActivity(Intent(this, SettingsActivity::class.java))
        }
        // Returning false even after starting a screen lets default menu handling continue, and
        // unmatched item ids simply do nothing here.
        return false
    }
}
