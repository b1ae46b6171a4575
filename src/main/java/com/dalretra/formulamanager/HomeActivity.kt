/*
 * Reads the stored user id, user name and category from shared preferences, then fetches season,
 * category, grand prix, track, session, race list, user id and next race date from PHP endpoints
 * under GlobalData.sProjectUrl, one after another on a background coroutine. The fetched values go
 * into fields, and a second coroutine on the main thread reads those fields to fill the buttons
 * and write some of them back to preferences, so every get method must finish before the Write,
 * Elab and Save methods run. Days then posts a countdown to handler that repeats every second
 * until onDestroy clears it. The button and menu handlers open other activities, and the Session
 * and NextRace buttons pick their activity from the session code.
 */
package com.dalretra.formulamanager

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class HomeActivity: AppCompatActivity() {
// Define variables
    val TAG = "HomeActivity"
    /**
     * ElabRaces fills this from the race JSON and SaveRaces stores it, with slot i under key
     * sRace(i+1), so index 0 goes to sRace1.
     */
    var Country: Array<String?> = arrayOfNulls(20) // Country of each race
    var sId : String? = null
    var sUser : String? = null
    var sCategoria : String? = null
    /**
     * Two-digit London hour as text, rewritten on each tick of Days and read by its status
     * branches; it is null until the first tick.
     */
    var SOre: String? = null
    var SMinuti: String = "0"
    /**
     * On each tick this holds London's wall-clock time in milliseconds, to be read as if it were
     * UTC.
     */
    var Lts : Long = System.currentTimeMillis()
    /**
     * Session code sent by the server; it sets the WriteSession label, the Days status and the
     * activity chosen by Session and NextRace.
     */
    var sSession : String? =null
    var btnSeason : Button? = null
    var btnCategory : Button? = null
    var btnGP : Button? = null
    var btnGPImage : Button? = null
    var btnSession : Button? = null
    /**
     * These lateinit fields are set by the get methods on the background coroutine; reading one
     * before it is set throws UninitializedPropertyAccessException, so the writers run only after
     * every fetch has returned.
     */
    lateinit var sIdUser: String
    lateinit var sRacesJS: String
    lateinit var simpleProgressBar: ProgressBar
    lateinit var sSeason: String
    lateinit var sGP: String
    lateinit var sTrack: String
    lateinit var sDateNextRace: String

    companion object {
        /**
         * Name of the private preference file that holds all the keys below.
         */
        private const val MY_PREFERENCES = "MyPref"
        private const val SID = "sId"
        private const val SUSER = "sUser"
        private const val SCATEGORIA = "sCategoria"
        /**
         * SRACE stores the raw track code from WriteTrack, and SRACE1 to SRACE20 store the
         * countries of the first twenty races.
         */
        private const val SRACE = "sRace"
        private const val SRACE1 = "sRace1"
        private const val SRACE2 = "sRace2"
        private const val SRACE3 = "sRace3"
        private const val SRACE4 = "sRace4"
        private const val SRACE5 = "sRace5"
        private const val SRACE6 = "sRace6"
        private const val SRACE7 = "sRace7"
        private const val SRACE8 = "sRace8"
        private const val SRACE9 = "sRace9"
        private const val SRACE10 = "sRace10"
        private const val SRACE11 = "sRace11"
        private const val SRACE12 = "sRace12"
        private const val SRACE13 = "sRace13"
        private const val SRACE14 = "sRace14"
        private const val SRACE15 = "sRace15"
        private const val SRACE16 = "sRace16"
        private const val SRACE17 = "sRace17"
        private const val SRACE18 = "sRace18"
        private const val SRACE19 = "sRace19"
        private const val SRACE20 = "sRace20"

    }
    var progress: ProgressDialog? = null
    // Runs the countdown of Days; onDestroy removes what it still has posted.
    val handler = Handler(Looper.getMainLooper())

    private fun resetUI() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // Load data from preferences
        val shre = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        // sId and sUser are appended to query strings by getCategory and getIdUser; a missing
        // value gives null here, and string concatenation turns it into the text null.
        sId = shre.getString(SID, null)
        sUser = shre.getString(SUSER, null)
        sCategoria = shre.getString(SCATEGORIA, null)

        // Reference to ProgressBar in the layout
        simpleProgressBar = findViewById(R.id.simpleProgressBar)

        // The bar stays visible until the main-thread block finishes, or until the fetch coroutine
        // ends with a failure.
        simpleProgressBar.visibility = View.VISIBLE

        // Load first data on coroutines
        GlobalScope.launch(GlobalData.exceptionHandler) {
            // Each fetch blocks until its response is read; if one throws, the later fetches are
            // skipped and the main-thread block is never launched.
            getSeason()
            getCategory()
            getGP()
            getTrack()
            getSession()
            getRaces()
            getIdUser()
            getDateNextRace()

            // Runs on the main thread
            GlobalScope.launch(Dispatchers.Main) {
                WriteSeason()
                WriteCategory()
                WriteGP()
                WriteTrack()
                WriteSession()
                // ElabRaces must run before SaveRaces, because SaveRaces reads Country.
                ElabRaces()
                SaveRaces()
                SaveIdUser()
                // a screen already left starts no countdown, since onDestroy has removed its posts
                if (!isDestroyed) Days()
                simpleProgressBar.visibility = View.INVISIBLE
            }
        }.invokeOnCompletion { if (it != null) runOnUiThread { simpleProgressBar.visibility = View.INVISIBLE } }
    }

    override fun onDestroy() {
        // Passing null removes every callback and message posted to handler, including the
        // countdown task that keeps reposting itself.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun getSeason() {
        val sFilename = "season.php"
        val sUrlWebServer = GlobalData.sProjectUrl + sFilename
        val url = URL(sUrlWebServer)
        // readText opens the URL, reads the whole body as UTF-8 and closes the stream; the text is
        // used untrimmed.
        sSeason = url.readText(Charsets.UTF_8)
    }

    fun WriteSeason() {
        // There is no space before the value, so a server reply of 5 shows as Season5.
        val sSeason1 = "Season$sSeason"
        btnSeason = findViewById(R.id.Season)
        btnSeason?.text = sSeason1
    }


    private fun getCategory() {
        //open connection to server to download
        val sFilename = "category.php"
        val sVars = "?id_user="
        // The id is appended as it stands, with no URL encoding.
        val sUrlWebServer = GlobalData.sProjectUrl + sFilename + sVars +sId
        //downloading
        val url = URL(sUrlWebServer)
        // Replaces the category loaded from preferences in onCreate; WriteCategory then saves the
        // new value under the same key.
        sCategoria = url.readText(Charsets.UTF_8)

    }

    fun WriteCategory() {
        val sCategory = "Category " + sCategoria
        btnCategory = findViewById(R.id.Category)
        btnCategory?.text = sCategory
        val shre = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        val editor = shre.edit()
        editor.putString(SCATEGORIA, sCategoria)
        editor.apply()
        shre.edit().apply()

    }

    private fun getGP(){
        val sFilename = "gp.php"
        val sUrlWebServer = GlobalData.sProjectUrl + sFilename
        val url = URL(sUrlWebServer)
        sGP = url.readText(Charsets.UTF_8)
    }

    fun WriteGP(){
        btnGP = findViewById(R.id.GP)
        btnGP?.text = sGP
    }

    private fun getTrack(){
        val sFilename = "track.php"
        val sUrlWebServer = GlobalData.sProjectUrl + sFilename
        val url = URL(sUrlWebServer)
        sTrack = url.readText(Charsets.UTF_8)
    }

    fun WriteTrack(){
        btnGPImage = findViewById(R.id.GPImage)
        // Matching uses the exact text, so any reply other than the strings 1 to 20 leaves the
        // image button's background unchanged.
        when (sTrack) {
            "1" -> btnGPImage?.setBackgroundResource(R.drawable.albertpark)
            "2" -> btnGPImage?.setBackgroundResource(R.drawable.sepang)
            "3" -> btnGPImage?.setBackgroundResource(R.drawable.shanghai)
            "4" -> btnGPImage?.setBackgroundResource(R.drawable.sakhir)
            "5" -> btnGPImage?.setBackgroundResource(R.drawable.montmelo)
            "6" -> btnGPImage?.setBackgroundResource(R.drawable.montecarlo)
            "7" -> btnGPImage?.setBackgroundResource(R.drawable.montreal)
            "8" -> btnGPImage?.setBackgroundResource(R.drawable.valencia)
            "9" -> btnGPImage?.setBackgroundResource(R.drawable.silverstone)
            "10" -> btnGPImage?.setBackgroundResource(R.drawable.hockenheimring)
            "11" -> btnGPImage?.setBackgroundResource(R.drawable.hungaroring)
            "12" -> btnGPImage?.setBackgroundResource(R.drawable.spa)
            "13" -> btnGPImage?.setBackgroundResource(R.drawable.monza)
            "14" -> btnGPImage?.setBackgroundResource(R.drawable.marinabay)
            "15" -> btnGPImage?.setBackgroundResource(R.drawable.suzuka)
            "16" -> btnGPImage?.setBackgroundResource(R.drawable.yeongam)
            "17" -> btnGPImage?.setBackgroundResource(R.drawable.buddh)
            "18" -> btnGPImage?.setBackgroundResource(R.drawable.yasmarina)
            "19" -> btnGPImage?.setBackgroundResource(R.drawable.circuitoftheamericas)
            "20" -> btnGPImage?.setBackgroundResource(R.drawable.interlagos)
        }
        val shre = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        val editor = shre.edit()
        // The raw code is saved even when no branch above matched.
        editor.putString(SRACE, sTrack)
        editor.apply()
        shre.edit().apply()
    }

    private fun getSession(){
        val sFilename = "session2.php"
        val sUrlWebServer = GlobalData.sProjectUrl + sFilename

        val url = URL(sUrlWebServer)
        sSession = url.readText(Charsets.UTF_8)
    }

    fun WriteSession(){
        // A session code outside the five handled below leaves the label empty.
        var sSessionTxt = ""
        if (sSession == "Libere"){
            sSessionTxt = "Free Practice"
        }

        if (sSession == "Griglia"){
            sSessionTxt = "Grid"
        }

        if (sSession == "Start"){
            sSessionTxt = "Start"
        }
        if (sSession == "Gara"){
            sSessionTxt = "Race"
        }
        if (sSession == "Podio"){
            sSessionTxt = "Results"
        }

        btnSession = findViewById(R.id.Session)
        btnSession?.text = sSessionTxt
    }

    private fun getRaces(){
        val sFilename = "selectraces.php"
        val sUrlWebServer = GlobalData.sProjectUrl + sFilename

        val url = URL(sUrlWebServer)
        sRacesJS = url.readText(Charsets.UTF_8)
    }

    fun ElabRaces(){
        // The reply must be an object with a Races array of objects that each have a Country
        // string; otherwise JSONObject and its getters throw JSONException on the main thread.
        val result = JSONObject(sRacesJS)
        val races = result.getJSONArray("Races")

        // Country holds 20 slots. Races past the 20th are left out, and a shorter list leaves the
        // remaining slots null.
        for (i in 0 until minOf(races.length(), Country.size)) {
            val res = races.getJSONObject(i)
            Country[i] = res.getString("Country")
        }

    }

    fun SaveRaces(){
        val shre = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        val editor = shre.edit()
        // Slots still null are passed to putString, and a null value removes that key from the
        // preferences instead of storing it.
        editor.putString(SRACE1, Country[0])
        editor.putString(SRACE2, Country[1])
        editor.putString(SRACE3, Country[2])
        editor.putString(SRACE4, Country[3])
        editor.putString(SRACE5, Country[4])
        editor.putString(SRACE6, Country[5])
        editor.putString(SRACE7, Country[6])
        editor.putString(SRACE8, Country[7])
        editor.putString(SRACE9, Country[8])
        editor.putString(SRACE10, Country[9])
        editor.putString(SRACE11, Country[10])
        editor.putString(SRACE12, Country[11])
        editor.putString(SRACE13, Country[12])
        editor.putString(SRACE14, Country[13])
        editor.putString(SRACE15, Country[14])
        editor.putString(SRACE16, Country[15])
        editor.putString(SRACE17, Country[16])
        editor.putString(SRACE18, Country[17])
        editor.putString(SRACE19, Country[18])
        editor.putString(SRACE20, Country[19])
        editor.apply()
        shre.edit().apply()
    }

    private fun getIdUser(){
        val sFilename = "iduser.php"
        val sVars = "?UserName="
        val sUrlWebServer = GlobalData.sProjectUrl + sFilename + sVars +sUser
        val url = URL(sUrlWebServer)
        // readText defaults to UTF-8; the reply is not trimmed and is saved by SaveIdUser as sId,
        // so the next onCreate uses it in the category query.
        sIdUser = url.readText()
    }

    fun SaveIdUser(){
        val shre = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        val editor = shre.edit()
        editor.putString(SID, sIdUser)
        editor.apply()
        shre.edit().apply()
    }

    private fun getDateNextRace(){
        val sFilename = "datenextrace.php"
        val sUrlWebServer = GlobalData.sProjectUrl + sFilename
        val url = URL(sUrlWebServer)
        // Trimmed so that the date can be extended with a time and parsed in Days; the code
        // expects a date in the form yyyy-MM-dd.
        sDateNextRace = url.readText().trim()
    }

    fun Days() {
        // Holds the label that each tick writes and the button shows.
        var SNextRaceCompleted = arrayOf("Next Race ")
        var sNextRace = "Next Race "
        val btnNextRace: Button = findViewById(R.id.NextRace)
        val today: Calendar = Calendar.getInstance()
        var int_today: Int = today.get(Calendar.DAY_OF_WEEK)

        // The first tick runs after 10 ms, and each later tick follows a second after the one
        // before.
        handler.postDelayed(object : Runnable {
            override fun run() {

                // Get Timestamp
                Lts = System.currentTimeMillis()
                val ukZone = TimeZone.getTimeZone("Europe/London")
                val now = System.currentTimeMillis()
                // Adds London's current UTC offset to now, so the fields formatted in UTC below
                // read London's clock. In winter the offset is 0 and Lts equals now; in summer it
                // is 3,600,000 ms and Lts is one hour later than now.
                Lts = now + ukZone.getOffset(now)

                // Transform Timestamp to date
                val currentYear = SimpleDateFormat("yyyy", Locale.getDefault())
                currentYear.timeZone = TimeZone.getTimeZone("UTC")
                val sCurrentYear = currentYear.format(Lts)

                val currentMonth = SimpleDateFormat("MM", Locale.getDefault())
                currentMonth.timeZone = TimeZone.getTimeZone("UTC")
                val sCurrentMonth = currentMonth.format(Lts)

                val currentDay = SimpleDateFormat("dd", Locale.getDefault())
                currentDay.timeZone = TimeZone.getTimeZone("UTC")
                val sCurrentDay = currentDay.format(Lts)

                val currentHours = SimpleDateFormat("HH", Locale.getDefault())
                currentHours.timeZone = TimeZone.getTimeZone("UTC")
                SOre = currentHours.format(Lts)

                val currentMinutes = SimpleDateFormat("mm", Locale.getDefault())
                currentMinutes.timeZone = TimeZone.getTimeZone("UTC")
                SMinuti = currentMinutes.format(Lts)

                val currentSeconds = SimpleDateFormat("ss", Locale.getDefault())
                currentSeconds.timeZone = TimeZone.getTimeZone("UTC")
                val sCurrentSeconds = currentSeconds.format(Lts)

                // Set next race date
                var sDateRace = sDateNextRace
                // For example, a reply of 2012-11-25 becomes 2012/11/25 20:00:00.
                sDateRace = sDateRace.replace('-', '/')
                sDateRace += " 20:00:00"
                var START_DATE: Date? = null

                // The race start of 20:00:00 London time is read in UTC, as Lts holds London's
                // clock read in UTC.
                val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                try {
                    START_DATE = sdf.parse(sDateRace)
                } catch (e: ParseException) {
                    e.printStackTrace()
                    // A date the server sent in another form gives no countdown.
                    return
                }

                // Calculate time till next race
                val difference: Long = START_DATE!!.time - Lts

                // Transform time till next race to date ad then to days/hours/minutes/seconds
                val daysYear = SimpleDateFormat("yyyy", Locale.getDefault())
                daysYear.timeZone = TimeZone.getTimeZone("UTC")
                val sdaysYear = daysYear.format(difference)

                val daysMonth = SimpleDateFormat("MM", Locale.getDefault())
                daysMonth.timeZone = TimeZone.getTimeZone("UTC")
                val sdaysMonth = daysMonth.format(difference)

                val daysDay = SimpleDateFormat("dd", Locale.getDefault())
                daysDay.timeZone = TimeZone.getTimeZone("UTC")
                val sdaysDay = daysDay.format(difference)

                // The whole days left, e.g. 2 days 3 h gives 2. A start already passed less than a
                // day ago gives 0.
                val daysBetween = (difference / 86400000).toString()

                val raceHours = SimpleDateFormat("HH", Locale.getDefault())
                raceHours.timeZone = TimeZone.getTimeZone("UTC")
                // Formatting the difference as a UTC time gives its hours, minutes and seconds
                // within a day, so 5,025,000 ms (1 h 23 m 45 s) formats to 01, 23 and 45.
                val sraceHours = raceHours.format(difference)

                val raceMinutes = SimpleDateFormat("mm", Locale.getDefault())
                raceMinutes.timeZone = TimeZone.getTimeZone("UTC")
                val sraceMinutes = raceMinutes.format(difference)

                val raceSeconds = SimpleDateFormat("ss", Locale.getDefault())
                raceSeconds.timeZone = TimeZone.getTimeZone("UTC")
                val sraceSeconds = raceSeconds.format(difference)

                // Next race info on home page
                if (sSession == "Podio"){
                    SNextRaceCompleted[0] = "Race Finished"
                } else if (sSession == "Gara"){
                    SNextRaceCompleted[0] = "Race in progress"
                } else if (daysBetween.toInt() > 0) {
                    SNextRaceCompleted[0] = sNextRace+"in $daysBetween days"
                } else if (SOre!!.toInt() > 19 && SOre!!.toInt() < 23) {
                    SNextRaceCompleted[0] = "Race in Progress"
                } else if (SOre!!.toInt() > 22) {
                    SNextRaceCompleted[0] = sNextRace + "in 7 days"
                } else if (SOre!!.toInt() < 20) {
                    SNextRaceCompleted[0] = sNextRace+"in $sraceHours:$sraceMinutes:$sraceSeconds"
                }

                // Runs on the main looper, so the button can be updated directly.
                btnNextRace.text = SNextRaceCompleted[0]
                // The task reposts itself every second on the main looper until onDestroy removes
                // it.
                handler.postDelayed(this, 1000)

            }
        }, 10)
            // Runs at once, before the first tick, so until then the button shows Next Race.
            btnNextRace.text = SNextRaceCompleted[0]

    }

// ---------------------Menu Buttons-----------------------------------------

    fun Season(@Suppress("UNUSED_PARAMETER")v:View){
        // Each of these button handlers ignores its view and opens a fixed activity.
        val intent = Intent(this, SeasonActivity::class.java)
        startActivity(intent)
    }

// Rankings
    fun Category(@Suppress("UNUSED_PARAMETER")v:View){
        val intent = Intent(this, RankingsActivity::class.java)
        startActivity(intent)
    }

    fun GP(@Suppress("UNUSED_PARAMETER")v:View){
        val intent = Intent(this, TrackActivity::class.java)
        startActivity(intent)
    }

// Session button to next stage for current user and next race
    fun Session(@Suppress("UNUSED_PARAMETER")v:View){
        // An unknown or null session code leaves intent null and nothing opens; Gara and Podio
        // both open RaceViewActivity.
        var intent : Intent? = null
        if (sSession == "Libere"){
            intent = Intent(this, FreePracticeActivity::class.java)
        }

        if (sSession == "Griglia"){
            intent = Intent(this, GridActivity::class.java)
        }

        if (sSession == "Start"){
            intent = Intent(this, FirstCurveViewActivity::class.java)
        }
        if (sSession == "Gara"){
            intent = Intent(this, RaceViewActivity::class.java)
        }
        if (sSession == "Podio") {
            intent = Intent(this, RaceViewActivity::class.java)
        }
        if (intent != null) {
            startActivity(intent)
        }
    }

// Next stage for current user and next race
    fun NextRace(@Suppress("UNUSED_PARAMETER")v:View){
        // Differs from Session only for Libere, which opens QualifyActivity instead of
        // FreePracticeActivity.
        var intent : Intent? = null
        if (sSession == "Libere"){
            intent = Intent(this, QualifyActivity::class.java)
        }
        if (sSession == "Griglia"){
            intent = Intent(this, GridActivity::class.java)
        }

        if (sSession == "Start"){
            intent = Intent(this, FirstCurveViewActivity::class.java)
        }

        if (sSession == "Gara"){
            intent = Intent(this, RaceViewActivity::class.java)
        }

        if (sSession == "Podio"){
            intent = Intent(this, RaceViewActivity::class.java)
        }

        if (intent != null) {
            startActivity(intent)
        }
    }

// ---------------------App bar Menu---------------------------------------

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        // Inflates the app bar items from the main menu resource; returning true shows the menu.
        inflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Each matched item starts its activity on top of this one, while an unmatched item does
     * nothing.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
 // Factory
            R.id.Factory -> {
                val intent = Intent(this, FactoryActivity::class.java)
                startActivity(intent)
            }
            R.id.Home -> {
                val intent = Intent(this, HomeLoadedActivity::class.java)
                startActivity(intent)
            }

// Races
           R.id.Races -> {
                val intent = Intent(this, RacesActivity::class.java)
                startActivity(intent)
            }
            R.id.Season -> {
                val intent = Intent(this, SeasonActivity::class.java)
                startActivity(intent)
            }
            R.id.Settings -> {
                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)
            }
        }
        // Returns false for every item, including those it handled, so the selection is reported
        // as not consumed.
        return false
    }

}
