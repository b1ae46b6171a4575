/*
 * Shows the no-connection screen; its Close button finishes this activity and every activity below
 * it in the same task.
 */
package com.dalretra.formulamanager

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

class NoConnectionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_noconnection)

    }


    fun Close(view: View){
        finishAffinity()
    }


}
