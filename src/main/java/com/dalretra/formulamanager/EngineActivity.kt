/*
 * Shows a fixed table of four engines as two lists, a one-row header list and a body list built
 * from parallel arrays, and opens a purchase screen for a tapped row. onCreate gives both
 * RecyclerViews a linear layout before WriteEngines builds and attaches their adapters. The
 * activity passes itself to the body adapter as the cell click listener, so a tap comes back to
 * onCreateOptionsMenu's neighbour onCellClickListener with the row index. The options menu starts
 * the other management screens.
 */
package com.dalretra.formulamanager

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class EngineActivity : AppCompatActivity(), CustomAdapterEngine.CellClickListenerEngine {
    
    var recyclerviewheader: RecyclerView? = null
    var recyclerviewchild: RecyclerView? = null

    /**
     * These five arrays are read in parallel by index, so each must hold at least four entries and
     * keep the same engine at the same index.
     */
    val sName = arrayOf( "Ferri", "Merk", "Renno", "Oneda")
    val sPrice = arrayOf("2'000K" , "2'000K" , "2'000K", "500K")
    val sPower = arrayOf("90" , "100" , "80", "80")
    val sAcceleration = arrayOf("90" , "80" , "100", "80")
    val sLife = arrayOf("100" , "90" , "90", "80")
    
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_engine)

        recyclerviewheader =
            findViewById(R.id.recyclerviewheader)
        recyclerviewheader?.layoutManager = LinearLayoutManager(this)

        recyclerviewchild =
            findViewById(R.id.recyclerviewchild)
        recyclerviewchild?.layoutManager = LinearLayoutManager(this)

        // Runs after both layout managers are set, so the adapters it attaches land on lists that
        // are already configured.
        WriteEngines()
    }


    private fun WriteEngines() {

        val data = ArrayList<ItemsViewModelEngine>()
        val dataheader = ArrayList<ItemsViewModelEngine>()

        // The header reuses the engine row model with column titles in the same five fields, so
        // the header adapter lays them out in the same columns as the body rows.
        dataheader.add(
            ItemsViewModelEngine("Engine", "Price 4 Units", "Power", "Acceleration", "Life") )

        val adapter = CustomAdapterEngineHeader(dataheader)
        recyclerviewheader?.adapter = adapter

       // The range is fixed at four rows. For example, i = 3 builds Oneda, 500K, 80, 80, 80 from
       // index 3 of every array.
       for (i in 0..3) {
            val model = ItemsViewModelEngine(sName[i], sPrice[i], sPower[i], sAcceleration[i], sLife[i])
            data.add(model)
           }

        // Passing this as the listener ties body-row taps to onCellClickListener below.
        val adapter1 = CustomAdapterEngine(data, this)
        recyclerviewchild?.adapter = adapter1

    }

    /**
     * Only the position is forwarded; it is the same 0..3 index used into the arrays, while the
     * tapped model itself is not passed on.
     */
    override fun onCellClickListener(data: ItemsViewModelEngine, position: Int) {
        val editint = Intent(this, BuyEngineActivity::class.java)
        editint.putExtra("Engine", position)
        startActivity(editint)
    }


    // main option menu
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.factory, menu)
        return true
    }


    //Menu Home
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when(item.itemId){
            R.id.Team -> {
                val TeamIntent = Intent(this, TeamActivity::class.java)
                startActivity(TeamIntent)
            }
            R.id.Factory -> {
                val FactoryIntent = Intent(this, FactoryActivity::class.java)
                startActivity(FactoryIntent)
            }
            R.id.ReD -> {
                val ReDIntent = Intent(this, ReDActivity::class.java)
                startActivity(ReDIntent)
            }
            R.id.Home -> {
                val HomeIntent = Intent(this, HomeLoadedActivity::class.java)
                startActivity(HomeIntent)
            }
        }
        
        // Returns false for every item, including the four handled ids, after starting their
        // screen; any other id starts nothing.
        return false
    }

}
