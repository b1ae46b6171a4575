/*
 * Takes queued background work and, once each job is handled, opens ReDActivity from the service.
 */
package com.dalretra.formulamanager

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

class MyIntentService : JobIntentService() {

    companion object {
        fun enqueueWork(context: Context, intent: Intent) {
            enqueueWork(context, MyIntentService::class.java, 1, intent)
        }
    }

    override fun onHandleWork(intent: Intent) {
        onHandleIntent(intent)

        val redIntent = Intent(this, ReDActivity::class.java)
        // NEW_TASK lets the service start an activity, and CLEAR_TASK empties that task first.
        redIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(redIntent)
    }

    private fun onHandleIntent(intent: Intent)
    {

    }
}
