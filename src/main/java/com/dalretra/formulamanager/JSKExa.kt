/*
 * Fetches lap data as JSON when the screen is created: onCreate shows activity_main, then run
 * sends an asynchronous OkHttp GET to GlobalData.sProjectUrl plus gara.php?Lap=1. The callback
 * runs on OkHttp's worker thread, reads the whole body, and parses it as an object holding a Gara
 * array. It resets arrayList_details to an empty list before walking that array, and any view work
 * has to go through runOnUiThread.
 */
package com.dalretra.formulamanager

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JSKExa : AppCompatActivity() {
    var arrayList_details: ArrayList<Times> = ArrayList()

    val client = OkHttpClient()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        run(GlobalData.sProjectUrl+"gara.php?Lap=1")
    }

    fun run(url: String) {

        val request = Request.Builder().url(url).build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {

                // string() reads the whole body and can only be called once; a null body makes !!
                // throw.
                val stringResponse = response.body!!.string()
                // A body that is not a JSON object holding a "Gara" array ends the callback here.
                val ob1 = try { JSONObject(stringResponse) } catch (e: JSONException) { e.printStackTrace(); return }
                val arr: JSONArray = ob1.optJSONArray("Gara") ?: return

                val numberOfItemsInResp = arr.length();

                arrayList_details = ArrayList<Times>()
                // Each entry is only read; nothing is added to the list yet
                for (i in 0..numberOfItemsInResp-1) {
                    // getJSONObject throws JSONException when an element is not a JSON object.
                    val jsonObject = arr.getJSONObject(i)
                }


                runOnUiThread {
                }

            }
        })

    }
}
