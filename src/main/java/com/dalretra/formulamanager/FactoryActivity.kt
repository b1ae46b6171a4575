/*
 * Inflates the factory menu. Its items start ReDActivity or TeamActivity through the same methods
 * as the screen's click handlers, and can also open this screen again or go home.
 */
package com.dalretra.formulamanager

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * The way into the factory: R&D and team. TeamActivity shares its menu.
 */
open class FactoryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_factory)
    }

    /**
     * Has the View signature of a click handler; the menu passes null, which is harmless since
     * view is never read.
     */
    fun ReD(view: View?) {
        startActivity(Intent(this, ReDActivity::class.java))
    }

    fun Team(view: View?) {
        startActivity(Intent(this, TeamActivity::class.java))
    }

    override fun onCreateOptionsMenu(menu: Menu?):Boolean{
        var inflater : MenuInflater = menuInflater
        inflater.inflate(R.menu.factory,menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            // Starts a new copy of this activity on top of the current one instead of staying put.
            R.id.Factory -> {
                val intent = Intent(this, FactoryActivity::class.java)
                startActivity(intent)
            }
            R.id.Home -> {
                val intent = Intent(this, HomeLoadedActivity::class.java)
                startActivity(intent)
            }
            R.id.ReD -> ReD(null)
            R.id.Team -> Team(null)
        }
        // False is returned even after an activity starts, so no selection is reported as
        // consumed.
        return false
    }
}
