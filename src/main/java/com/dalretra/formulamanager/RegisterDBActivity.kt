/*
 * Registers a new account and, on success, moves on to the login screen. The mail, user name and
 * password come from the launching intent and are POSTed as a form to the registration script on a
 * background coroutine. Back on the main thread, the reply text decides the next step. A reply
 * starting with "OK" triggers a second background request for the user's id, which goes to the
 * login screen with the credentials if it arrives. Any other reply opens the bad-registration
 * screen with a message. sResult and sIdUser pass between background and main-thread steps, so
 * each check is launched only after the request that sets it returns.
 */
package com.dalretra.formulamanager

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RegisterDBActivity : AppCompatActivity() {
    lateinit var sResult: String
    private val MY_PREFERENCES = "MyPref"
    private val SMAIL = "SMAIL"
    private val SUSER = "sUser"
    private val SPW = "sPw"
    var sMail: String? = null
    var sUser: String? = null
    var sPw: String? = null
    var sIdUser: String? = null
    lateinit var simpleProgressBar: ProgressBar
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registerdb)
        // Each !! throws if the intent has no extras, and the later !! in RegisterDB throws if a
        // key is missing.
        sMail = intent.extras!!.getString("sMail")
        sUser = intent.extras!!.getString("sUser")
        sPw = intent.extras!!.getString("sPw")
        simpleProgressBar = findViewById(R.id.simpleProgressBar)
        simpleProgressBar.visibility = View.VISIBLE
        // The main-thread launch starts only after RegisterDB returns, so CheckResult always finds
        // sResult assigned.
        GlobalScope.launch {
            RegisterDB()
            GlobalScope.launch(Dispatchers.Main) {
                CheckResult()

            }
        }
    }

    private fun RegisterDB() {
        var sRegister = "register.php"
        var strUrl = GlobalData.sProjectUrl + sRegister
        // Each value is percent-encoded as UTF-8 so that & or = inside a field cannot split the
        // form body; for example "a&b" is sent as "a%26b".
        var sParams =
            "Mail=" + URLEncoder.encode(sMail!!, "UTF-8") +
                "&UserName=" + URLEncoder.encode(sUser!!, "UTF-8") +
                "&Password=" + URLEncoder.encode(sPw!!, "UTF-8")
        val connection = URL(strUrl).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.doOutput = true
        // An IOException while writing or reading becomes an empty string, which CheckResult sends
        // to its final branch. An HTTP error status counts here, because reading its input stream
        // throws.
        sResult = try {
            connection.outputStream.use { it.write(sParams.toByteArray(Charsets.UTF_8)) }
            connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } catch (e: IOException) {
            ""
        }

    }

    internal fun CheckResult() {
        when {
            // Success is only a prefix check, so "OK" followed by more text still passes, while
            // the two rejection texts must match exactly.
            sResult.startsWith("OK") -> {
                GlobalScope.launch {
                    getIdUser()
                    GlobalScope.launch(Dispatchers.Main) {
                        // sIdUser is null only when the id request threw, so any returned text,
                        // even empty, counts as an id.
                        if (sIdUser != null) GoLogin() else {
                            simpleProgressBar.visibility = View.INVISIBLE
                            Toast.makeText(this@RegisterDBActivity, "Network Connection Failed", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
            sResult == "Mail Existent" -> GoBadRegisterDB("Mail Existent")
            sResult == "User Existent" -> GoBadRegisterDB("User Existent")

            else -> GoBadRegisterDB("Qui")
        }
    }

    private fun getIdUser() {
        var sIdentifier = "iduser.php"
        var strUrl = GlobalData.sProjectUrl + sIdentifier + "?UserName=" + URLEncoder.encode(sUser.toString(), "UTF-8")
        // readText makes a plain GET and returns the whole body.
        sIdUser = try { URL(strUrl).readText(Charsets.UTF_8) } catch (e: IOException) { null }
    }

    protected fun GoLogin() {
        val intent = Intent(this, LoginAppActivity::class.java)
        intent.putExtra("sUser", sUser)
        intent.putExtra("sPw", sPw)
        intent.putExtra("sId", sIdUser)
        startActivity(intent)
    }

    fun GoBadRegisterDB(sMessage: String?) {
        val intent = Intent(this, BadRegisterDBActivity::class.java)
        intent.putExtra("sMessage", sMessage)
        startActivity(intent)
    }
}
