/*
 * Shows a chat list: it downloads a JSON document from the project server's leggichat.php, turns
 * each entry of its Chat array into an IVMChat and hands the list to a RecyclerView through
 * CustomAdapterChat. The download runs on a background coroutine and keeps its text in sChatJS.
 * Parsing and adapter setup then run on the main thread, in that order, once the download has
 * finished. The options menu opens the app's other screens.
 */
package com.dalretra.formulamanager

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class ChatActivity : AppCompatActivity() {
    var recyclerview: RecyclerView? = null
    lateinit var sChatJS: String
    /**
     * Filled by ElabChatJS and shared with the adapter built in WriteChatJS.
     */
    val data  = ArrayList<IVMChat>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        recyclerview = findViewById(R.id.recyclerview)

        // Without a layout manager the RecyclerView lays out no rows.
        recyclerview?.layoutManager = LinearLayoutManager(this)

        // Download in background, then parse and show the messages on the main thread
        GlobalScope.launch(GlobalData.exceptionHandler) {
            // getChat blocks on the network, so it runs here off the main thread. The inner launch
            // starts only after getChat returns, so sChatJS is set before ElabChatJS reads it.
            getChat()
            GlobalScope.launch(Dispatchers.Main + GlobalData.exceptionHandler){
                ElabChatJS()
                WriteChatJS()
            }

        }
    }

    /**
     * Reads the whole response body as UTF-8 text, blocking the calling thread until the download
     * ends.
     */
    private fun getChat () {
            val url = URL (GlobalData.sProjectUrl + "leggichat.php")
            sChatJS = url.readText(Charsets.UTF_8)
    }

       /**
        * Appends one IVMChat per element of the Chat array, reading NomeUtente, Data, Titolo and
        * Messaggio as strings; entries already in data are kept.
        */
       fun ElabChatJS()
    {
        var oJSonChat: JSONObject? = if (sChatJS != null) JSONObject(sChatJS) else null
        val oChat : JSONArray? = oJSonChat?.getJSONArray("Chat")

               if (oChat != null) {
                   for (iOggetto in 0 until oChat.length()) {
                       var oUtente: JSONObject = oChat.getJSONObject(iOggetto)
                       var nomeutente = oUtente.getString("NomeUtente")
                       var data = oUtente.getString("Data")
                       var titolo = oUtente.getString("Titolo")
                       var messaggio = oUtente.getString("Messaggio")
                           // this.data is needed because the local data above shadows the list
                           // field.
                           this.data.add(IVMChat(nomeutente, data, titolo, messaggio))
                   }
               }
           }

    /**
     * Sets a view property, so it has to run on the main thread.
     */
    fun WriteChatJS() {
        val adapter = CustomAdapterChat(data)
        recyclerview?.adapter = adapter
    }

    fun Write(view: View) {
        val intent = Intent(this@ChatActivity, WriteChatActivity::class.java)
        startActivity(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.settings, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {

            R.id.Chat -> {
                val intent = Intent(this@ChatActivity, ChatActivity::class.java)
                startActivity(intent)
            }
            R.id.Rules -> {
                val intent = Intent(this@ChatActivity, RulesActivity::class.java)
                startActivity(intent)
            }
            R.id.UserGuide -> {
                val intent = Intent(this@ChatActivity, UserGuideActivity::class.java)
                startActivity(intent)
            }
            R.id.Home -> {
                val intent = Intent(this@ChatActivity, HomeLoadedActivity::class.java)
                startActivity(intent)
            }
            R.id.Demo -> {
                val intent = Intent(this@ChatActivity, GridViewDemoActivity::class.java)
                startActivity(intent)
            }
            R.id.Account -> {
                val intent = Intent(this@ChatActivity, AccountActivity::class.java)
                startActivity(intent)
            }
            R.id.Settings -> {
                val intent = Intent(this@ChatActivity, SettingsActivity::class.java)
                startActivity(intent)
            }
        }
        // Returns false for every item, after starting the matching screen.
        return false
    }
}
