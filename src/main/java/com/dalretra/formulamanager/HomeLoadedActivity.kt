/*
 * Loads the home screen's race data from the server, shows it on buttons, and keeps a countdown to
 * the next race start running. onCreate starts a background coroutine that calls the get methods
 * in order, each reading one server URL into a field. Once all of them return, a main-thread
 * coroutine runs the Write and Save methods, which fill the buttons and copy several values into
 * shared preferences, and then Days starts a countdown that the handler reposts every second.
 * Click and menu handlers open other screens, picking by the session code where needed.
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
import java.net.URLEncoder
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

class HomeLoadedActivity : AppCompatActivity() {
    val TAG = "HomeLoadedActivity"

    var progress: ProgressDialog? = null
    // Runs the countdown of Days; onDestroy removes what it still has posted.
    val handler = Handler(Looper.getMainLooper())

    /**
     * Country names from the races list, by position; SaveRaces copies slot i to key sRace(i+1).
     */
    var Country: Array<String?> = arrayOfNulls(20)
    /**
     * The countdown writes SOre and SMinuti on each tick; only SOre is read again, by the race-day
     * branches.
     */
    var SOre: String? = null
    var SMinuti: String = "0"
    /**
     * Holds the current instant shifted by London's offset, so that formatting it in UTC gives
     * London's wall clock.
     */
    var Lts = System.currentTimeMillis()

    /**
     * The lateinit fields are set only by their get methods, so reading one before its fetch has
     * returned throws UninitializedPropertyAccessException.
     */
    lateinit var sTrack: String
    var sSession: String? = null
    lateinit var sSeason: String
    var sCategoria: String? = null
    lateinit var sGP: String

    /**
     * sId and sUser come from preferences in onCreate; sId is overwritten in preferences by
     * SaveIdUser.
     */
    var sUser: String? = null
    var sId: String? = null
    lateinit var sDateNextRace: String
    lateinit var sRacesJS: String
    lateinit var sIdUser: String

    /**
     * Each Write method looks up and stores its button, and skips setting it if the layout lacks
     * that id.
     */
    var btnSeason: Button? = null
    var btnCategory: Button? = null
    var btnGP: Button? = null
    var btnGPImage: Button? = null
    var btnSession: Button? = null

    lateinit var simpleProgressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // The category read here is replaced by getCategory before it is ever shown.
        val sharedPreferences = this.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        sId = sharedPreferences.getString(SID, null)
        sUser = sharedPreferences.getString(SUSER, null)
        sCategoria = sharedPreferences.getString(SCATEGORIA, null)

        // Shown while the data is being loaded
        simpleProgressBar = findViewById(R.id.simpleProgressBar)
        simpleProgressBar.setVisibility(View.VISIBLE)

        // With no dispatcher given, the fetches run in order on a background thread and block it
        // on each network read. Order matters: getCategory sends the sId read from preferences
        // above, which is the id stored by SaveIdUser on an earlier run, since getIdUser comes
        // later. A failed read throws, stops the chain, and goes to GlobalData.exceptionHandler.
        // GlobalScope ties neither coroutine to this activity's lifecycle.
        GlobalScope.launch(GlobalData.exceptionHandler) {
            getSeason()
            getCategory()
            getGP()
            getTrack()
            getSession()
            getRaces()
            getIdUser()
            getDateNextRace()

            // This block is launched only after all fetches have returned. If any fetch throws,
            // the coroutine ends before this point, none of the views are filled and the bar is
            // hidden.
            GlobalScope.launch(Dispatchers.Main) {
                // ElabRaces must run before SaveRaces, which reads the Country slots it fills.
                // This coroutine is a separate GlobalScope job, so an error in it reaches neither
                // the outer handler nor invokeOnCompletion.
                WriteSeason()
                WriteCategory()
                WriteGP()
                WriteTrack()
                WriteSession()
                ElabRaces()
                SaveRaces()
                SaveIdUser()
                // a screen already left starts no countdown, since onDestroy has removed its posts
                if (!isDestroyed) Days()
                simpleProgressBar.setVisibility(View.INVISIBLE)
            }
        }.invokeOnCompletion { if (it != null) runOnUiThread { simpleProgressBar.setVisibility(View.INVISIBLE) } }
    }

    override fun onDestroy() {
        // Passing null removes every callback and message this handler has posted, including the
        // pending countdown, so it is not posted again.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }


    // get Season
    private fun getSeason() {
        // URL.readText reads the whole response as text and throws IOException on a network
        // failure; the value is stored as returned.
        val urlString = GlobalData.sProjectUrl + "season.php"
        val url: URL = URL(urlString)
        this.sSeason = url.readText()
    }

    fun WriteSeason() {
        val tSeason = "Season" + sSeason
        btnSeason = findViewById(R.id.Season)

        if (null != btnSeason) {
            btnSeason!!.text = tSeason
        }
    }


    // get sCategoria
    private fun getCategory() {
        // If no id is stored yet, Kotlin string concatenation puts the text null into the query.
        val urlString = GlobalData.sProjectUrl + "category.php?id_user=" + sId
        val url: URL = URL(urlString)
        this.sCategoria = url.readText()
    }

    fun WriteCategory() {
        val tCategory = "Category " + sCategoria

        btnCategory = findViewById(R.id.Category)

        if (null != btnCategory) {
            btnCategory!!.text = tCategory
        }
        // The category is saved so that later starts begin with the last value fetched.
        val sharedPreferences = this.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()

        editor.putString(SCATEGORIA, sCategoria)

        editor.apply()
        sharedPreferences.edit().apply()
    }

    // get GP
    private fun getGP() {
        val urlString = GlobalData.sProjectUrl + "gp.php"
        val url: URL = URL(urlString)
        this.sGP = url.readText()
    }

    fun WriteGP() {
        btnGP = findViewById(R.id.GP)

        if (null != btnGP) {
            btnGP!!.text = sGP
        }
    }

    // get sTrack
    private fun getTrack() {
        val urlString = GlobalData.sProjectUrl + "track.php"
        val url: URL = URL(urlString)
        this.sTrack = url.readText()
    }

    fun WriteTrack() {
        btnGPImage = findViewById(R.id.GPImage)

        // Maps the track code to its drawable; a code outside "1" to "20" leaves the background
        // unchanged.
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
        val sharedPreferences = this.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // The track code is stored under sRace, a key separate from the per-race country keys
        // sRace1 to sRace20.
        editor.putString(SRACE, sTrack)
        editor.apply()
        sharedPreferences.edit().apply()
    }

    // get sSession
    private fun getSession() {
        val urlString = GlobalData.sProjectUrl + "session2.php"
        val url: URL = URL(urlString)
        this.sSession = url.readText()
    }

    fun WriteSession() {
        var tSession: String? = ""
        // Turns the server's session code into an English label; any other code, or null, leaves
        // the button text empty.
        when (sSession) {
            "Libere" -> tSession = "Free Practice"
            "Gara" -> tSession = "Race"
            "Podio" -> tSession = "Results"
            "Start" -> tSession = "Start"
            "Griglia" -> tSession = "Grid"
        }

        btnSession = findViewById(R.id.Session)

        if (null != btnSession) {
            btnSession!!.text = tSession
        }
    }


    // get sRacesJS
    private fun getRaces() {
        val urlString = GlobalData.sProjectUrl + "selectraces.php"
        val url: URL = URL(urlString)
        this.sRacesJS = url.readText()
    }


    fun ElabRaces() {

        // JSONObject throws JSONException on text that is not a JSON object, and getJSONArray
        // throws if there is no "Races" key.
        val jsonObj = sRacesJS?.let { JSONObject(it) }
        val jsonArray = jsonObj?.getJSONArray("Races")

        if (jsonArray != null) {
            // Country has 20 slots. Races past the 20th are left out, and with fewer races the
            // later slots stay null.
            for (i in 0..minOf(jsonArray.length(), Country.size) - 1) {
                // With 22 races the loop covers indices 0 to 19; with an empty array it runs 0..-1
                // and does nothing. A race object without "Country" makes getString throw.
                val json_data = jsonArray.getJSONObject(i)

                Country[i] = json_data.getString("Country")
            }
        }
    }

    fun SaveRaces() {
        // Save races
        val sharedPreferences = this.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()

        // A null slot is passed as null, which SharedPreferences treats as removing that key, so
        // an earlier season's extra countries do not remain.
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
        sharedPreferences.edit().apply()
    }

    // get Id User
    private fun getIdUser() {
        // The user name is form-encoded as UTF-8, so "a b" is sent as "a+b".
        val urlString = GlobalData.sProjectUrl + "iduser.php?UserName=" + sUser?.let { URLEncoder.encode(it, "UTF-8") }
        val url: URL = URL(urlString)
        this.sIdUser = url.readText()
    }

    fun SaveIdUser() {
        // Save Id User
        val sharedPreferences = this.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()

        // Stores the fetched id under the same key onCreate reads, so the next getCategory sends
        // this id.
        editor.putString(SID, sIdUser)
        editor.apply()
        sharedPreferences.edit().apply()
    }

    // get Date Next Race
    private fun getDateNextRace() {
        val urlString = GlobalData.sProjectUrl + "datenextrace.php"
        val url: URL = URL(urlString)
        // Trimmed so that appending " 20:00:00" gives a string that parses; the countdown expects
        // the form yyyy-MM-dd.
        this.sDateNextRace = url.readText().trim()
    }

    fun Days() {
        // R.id.NextRace must be a Button, or this throws.
        val btnNextRace: Button = findViewById(R.id.NextRace)

        val TXT = "Next Race "
        // A one-element array holding the label; "Next Race " is shown until the countdown first
        // sets its own text.
        var TXT1 = arrayOf(TXT)
        val mdate = Calendar.getInstance()

        val weekday: Int = mdate.get(Calendar.DAY_OF_WEEK)

        // Each run rebuilds all values from the clock and the stored date, then reposts itself one
        // second later.
        val countdown: Runnable = object : Runnable {
            override fun run() {
                Lts = System.currentTimeMillis()
                val tz =
                    TimeZone.getTimeZone("Europe/London")
                val nowMillis = System.currentTimeMillis()
                // Shifts now on by the London offset, so the fields formatted in UTC below read
                // London's clock. During British Summer Time the offset is 3 600 000 ms, so Lts is
                // one hour ahead of the current instant. In winter the offset is 0.
                Lts = nowMillis + tz.getOffset(nowMillis)

                var sdf: SimpleDateFormat = SimpleDateFormat("yyyy", Locale.getDefault())
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                val sAnno = sdf.format(Lts)

                sdf = SimpleDateFormat("MM", Locale.getDefault())
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                val sMese = sdf.format(Lts)

                sdf = SimpleDateFormat("dd", Locale.getDefault())
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                val sGiorno = sdf.format(Lts)

                sdf = SimpleDateFormat("HH", Locale.getDefault())
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                // SOre is the hour in London, 00 to 23. The race-day branches below test only this
                // hour.
                SOre = sdf.format(Lts)

                sdf = SimpleDateFormat("mm", Locale.getDefault())
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                SMinuti = sdf.format(Lts)

                sdf = SimpleDateFormat("ss", Locale.getDefault())
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                val sSecondi = sdf.format(Lts)

                var nDate = sDateNextRace.replace('-', '/')

                // Every race is taken to start at 20:00 on its date.
                nDate = "$nDate 20:00:00"
                val format = "yyyy/MM/dd HH:mm:ss"

                // The start is London time, read in UTC as Lts is.
                val sdf2 = SimpleDateFormat(format)
                sdf2.timeZone = TimeZone.getTimeZone("UTC")
                var dateEnd: Date? = null
                try {
                    dateEnd = sdf2.parse(nDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                    // A date the server sent in another form gives no countdown.
                    return
                }

                // RaceStart and Lts are both London wall clock read as UTC, so their difference is
                // the real time left. Example: two days and 10 hours before the start, the
                // difference is 208 800 000 ms.
                val RaceStart = dateEnd!!.time
                val difference = RaceStart - Lts
                sdf = SimpleDateFormat("yyyy", Locale.getDefault())
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                val sAnno1 = sdf.format(difference)

                sdf = SimpleDateFormat("MM", Locale.getDefault())
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                val sMese1 = sdf.format(difference)

                sdf = SimpleDateFormat("dd", Locale.getDefault())
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                val sGiorno1 = sdf.format(difference)
                // The whole days left: in the example above, 2. A start already passed less than a
                // day ago gives 0.
                val sGiorno2 = (difference / 86400000).toString()

                sdf = SimpleDateFormat("HH", Locale.getDefault())
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                // Formatting the difference as a UTC time gives the hours, minutes and seconds
                // left within the current day. For example, 18 187 000 ms shows as 05, 03 and 07.
                val sOre1 = sdf.format(difference)

                sdf = SimpleDateFormat("mm", Locale.getDefault())
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                val sMinuti1 = sdf.format(difference)

                sdf = SimpleDateFormat("ss", Locale.getDefault())
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                val sSecondi1 = sdf.format(difference)

                // Sessione In corso
                if (sSession == "Podio") {
                    TXT1[0] = "Race Finished"
                } else if (sSession == "Gara") {
                    TXT1[0] = "Race in progress"
                } else {

                    // Prossima gara in
                    if (Integer.parseInt(sGiorno2) > 0) {
                        TXT1[0] = TXT + "in " + sGiorno2 + " days"
                    } else {

                        // Avviso Gara in corso
                        if (Integer.parseInt(SOre!!) > 19 && Integer.parseInt(SOre!!) < 23) {
                            TXT1[0] = "Race in Progress"
                            btnNextRace.text = TXT1[0]
                            handler.postDelayed(this, 1000)
                            return
                        }
                        // Avviso Prossima gara in 7 giorni
                        if (Integer.parseInt(SOre!!) > 22) {
                            TXT1[0] = TXT + "in " + 7 + " days"
                        } else {
                            // Avvisa ore residue per la partenza gara
                            if (Integer.parseInt(SOre!!) < 20) {
                                TXT1[0] = TXT + "in " + sOre1 + ":" + sMinuti1 + ":" + sSecondi1
                            }
                        }
                    }
                }
                btnNextRace.text = TXT1[0]
                // Runs again every second on the main looper, until onDestroy.
                handler.postDelayed(this, 1000)
            }
        }

        // The first run comes after 10 ms, while the line below shows the starting text at once.
        handler.postDelayed(countdown, 10)
        btnNextRace.text = TXT1[0]
    }

    /**
     * These four handlers take a View and ignore it; each starts the screen named in it.
     */
    fun Season(v: View?) {
        val intent = Intent(this, SeasonActivity::class.java)
        startActivity(intent)
    }

    fun Category(v: View?) {
        val intent = Intent(this, RankingsActivity::class.java)
        startActivity(intent)
    }

    fun GP(v: View?) {
        val intent = Intent(this, TrackActivity::class.java)
        startActivity(intent)
    }

    /**
     * Chooses the screen from the session code; "Gara" and "Podio" both open RaceViewActivity, and
     * null or any other code opens nothing.
     */
    fun Session(v: View?) {
        var intent: Intent? = null

        if (sSession == "Libere") {
            intent = Intent(this, FreePracticeActivity::class.java)
        } else if (sSession == "Griglia") {
            intent = Intent(this, GridActivity::class.java)
        } else if (sSession == "Start") {
            intent = Intent(this, FirstCurveViewActivity::class.java)
        } else if (sSession == "Gara") {
            intent = Intent(this, RaceViewActivity::class.java)
        } else if (sSession == "Podio") {
            intent = Intent(this, RaceViewActivity::class.java)
        }
        if (intent != null) startActivity(intent)
    }

    fun NextRace(v: View?) {
        var intent: Intent? = null

        // Same mapping as Session except that "Libere" opens QualifyActivity instead of
        // FreePracticeActivity.
        if (sSession == "Libere") {
            intent = Intent(this, QualifyActivity::class.java)
        } else if (sSession == "Griglia") {

            intent = Intent(this, GridActivity::class.java)
        } else if (sSession == "Start") {
            intent = Intent(this, FirstCurveViewActivity::class.java)
        } else if (sSession == "Gara") {
            intent = Intent(this, RaceViewActivity::class.java)
        } else if (sSession == "Podio") {
            intent = Intent(this, RaceViewActivity::class.java)
        }
        if (intent != null) startActivity(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Home starts a new instance of this screen, which runs every fetch again. The method returns
     * false in every case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.Factory -> {
                val intent = Intent(this, FactoryActivity::class.java)
                startActivity(intent)
            }
            R.id.Home -> {
                val intent = Intent(this, HomeLoadedActivity::class.java)
                startActivity(intent)
            }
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
        return false
    }

    private fun resetUI() {}

    companion object {

        // Shared Preferences
        private const val MY_PREFERENCES = "MyPref"
        /**
         * The keys below name entries in the "MyPref" preferences file that this screen reads or
         * writes.
         */
        private const val SID = "sId"
        private const val SUSER = "sUser"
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
        private const val SCATEGORIA = "sCategoria"
        private const val SRACE = "sRace"

    }

}
