package com.dalretra.formulamanager

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {
    companion object {
        private const val MY_PREFERENCES = "MyPref"
        private const val SUSER = "sUser"
    }

    /**
     * Routing only: with no usable network the stored user is ignored, otherwise the stored
     * "sUser" value picks the next screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val sharedPreferences = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE)
        val sUser = sharedPreferences.getString(SUSER, null)
        if (checkForInternet(this)) {
            // A missing value and the string "0" both count as no logged-in user.
            if (sUser != null && sUser != "0") {
                startActivity(Intent(this, HomeLoadedActivity::class.java))
            } else {
                startActivity(Intent(this, AccountAppActivity::class.java))
            }
        } else {
            startActivity(Intent(this, NoConnectionActivity::class.java))
        }
    }

    private fun checkForInternet(context: Context): Boolean {
        val connectivityManager = context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

        // Returns a Network object corresponding to
        // the currently active default data network.
        val network = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With no active default network on API 23+, the device counts as offline.
            connectivityManager.activeNetwork ?: return false
        } else {
            // Before API 23 the answer is NetworkInfo.isConnected alone, so the transport check
            // below runs only on API 23+.
            return connectivityManager.activeNetworkInfo?.isConnected ?: false
        }

        // Representation of the capabilities of an active network.
        val capabilities =
                connectivityManager.getNetworkCapabilities(network) ?: return false

        // Only Wi-Fi and cellular transports count as online; any other transport, such as
        // Ethernet, returns false.
        return when {
            // Indicates this network uses a Wi-Fi transport,
            // or WiFi has network connectivity
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true

            // Indicates this network uses a Cellular transport. or
            // Cellular has network connectivity
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true

            else -> false
        }
    }
}
