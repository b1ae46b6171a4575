/*
 * Binds a list of ItemsViewModelStrategyLive items to card rows, each with a value seek bar, plus
 * and minus buttons and a tyre spinner. onBindViewHolder reads the row's lap (sLap), its stored
 * value (PitVal) and its max laps. It then enables or locks the controls and installs listeners
 * that write edits straight back into the item objects held in mList. Each edit is reported to the
 * activity through onCellClickListener with a code: 1 plus, 2 minus, 3 seek bar, 4 tyre spinner.
 * Old listeners are detached before bind-time values are set, so a recycled holder does not write
 * into the item it showed before.
 */
package com.dalretra.formulamanager

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * Items are changed in place, so the activity sees edits through the same objects it passed in, as
 * well as through the callback.
 */
class CustomAdapterStrategyLive(private val mList: List<ItemsViewModelStrategyLive>, private val cellClickListener: StrategyLiveActivity, var context: Context) : RecyclerView.Adapter<CustomAdapterStrategyLive.ViewHolder>() {

    interface CellClickListenerStrategyLive
    {
        // iMyId is the control code (1 to 4), and iVal is the value that control produced.
        fun onCellClickListener(iMyId: Int, data: ItemsViewModelStrategyLive, position: Int, iVal: Int)
    }

    // create new views
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // inflates the card_view_design_strategy view
        // that is used to hold list item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.card_view_design_strategy, parent, false)

        return ViewHolder(view)
    }
    // binds the list items to a view
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The array index is the spinner position, and it matches the letter mapping below: 0 is
        // blank, 1 is "M", 2 is "D".
        var sTyres = arrayOf(" ", "Option", "Prime")
        val ItemsViewModel = mList[position]

        holder.spTyresVal.onItemSelectedListener = null
        holder.spTyresVal.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, sTyres);

        // sLap must be non-null and numeric, or binding throws. Every lap comparison below uses
        // iPitLap + 1 as the first lap allowed.
        var iPitLap =  Integer.parseInt(ItemsViewModel.sLap!!)
        // lock the row once the pit lap has already been passed
        if( (iPitLap + 1) > (ItemsViewModel.PitVal?.toInt() ?: 0) && (ItemsViewModel.PitVal?.toInt() ?: 0) > 0)
        {
            // With sLap 10 and PitVal 8 the row locks, because 11 > 8 and 8 > 0. A PitVal of 0 or
            // null never locks.
            holder.spTyresVal.isEnabled = false
            holder.sbVal.isEnabled = false;
            holder.btnPlus.isEnabled = false;
            holder.btnMinus.isEnabled = false
        } else {
            holder.spTyresVal.isEnabled = true
            holder.sbVal.isEnabled = true
            holder.btnPlus.isEnabled = true
            holder.btnMinus.isEnabled = true
        }

        var iTyresEval = 0
        // "0" and any letter other than "M" or "D" select the blank entry.
        if( ItemsViewModel.TyresVal != "0") {
            iTyresEval = if (ItemsViewModel.TyresVal == "M")
                1
            else if (ItemsViewModel.TyresVal == "D")
                2
            else
                0
        }
        holder.spTyresVal.setSelection(iTyresEval)

        // Adding OnItemSelectedListener to the tyres spinner
        holder.spTyresVal.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // iMyPosition must be non-null, and it is reported in place of the adapter
                // position that the other codes pass.
                val iMyPosition = ItemsViewModel.iMyPosition!!
                // ArrayAdapter uses the position as the item id, so this is the selected index 0
                // to 2.
                val iMyItemSelected = holder.spTyresVal.selectedItemId.toInt()
                // Stores the letter code (" ", "M", "D") that the mapping above reads back.
                ItemsViewModel.TyresVal = arrayOf(" ", "M", "D")[iMyItemSelected]
                cellClickListener.onCellClickListener(4, ItemsViewModel, iMyPosition, iMyItemSelected)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        holder.tvName.text = ItemsViewModel.PitName
        // The bar runs from 0 to sMaxLaps - 1, so sMaxLaps 50 gives a max of 49. A null sMaxLaps
        // gives 0.
        val iMaxVal = if(ItemsViewModel.sMaxLaps !== null) (ItemsViewModel.sMaxLaps.toString().toInt() -1) else 0
        holder.sbVal.setOnSeekBarChangeListener(null)
        holder.sbVal.max = iMaxVal
        if(ItemsViewModel.PitVal !== null)
            // This progress is set first. Pressure and Size rows then replace both max and
            // progress just below.
            holder.sbVal.progress = ItemsViewModel.PitVal.toString().toInt()
        holder.tvVal.text = ItemsViewModel.PitVal
        holder.tvTyresName.text = ItemsViewModel.TyresName
        // "Pressure" and "Size" rows use a three-step bar: progress 0..2 shows values 1..3, so
        // PitVal "2" puts progress at 1.
        if (holder.tvName.text == "Pressure" ||  holder.tvName.text == "Size") {
            holder.sbVal.max = 2
            if(ItemsViewModel.PitVal !== null) {
                val iVal = (ItemsViewModel.PitVal.toString().toInt() - 1)
                holder.sbVal.progress = iVal
            }
        }

        // Adding OnSeekBarChangeListener to the seek bar
        holder.sbVal.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // fromUser is not checked, so progress set from code also updates PitVal and notifies
            // the listener.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // This text is a first value, which both branches below overwrite.
                holder.tvVal.text = seekBar.progress.toString()
                // Captured before the snap, so code 3 passes the raw dragged progress rather than
                // the stored PitVal.
                val iVal = seekBar.progress

                if (holder.tvName.text == "Pressure" || holder.tvName.text == "Size") {
                    holder.tvVal.text = (seekBar.progress + 1).toString()
                }
                else {
                    // On lap rows, any progress below the first allowed lap snaps to 0. With
                    // iPitLap 10, dragging to 7 gives 0 and dragging to 11 stays 11. Setting
                    // progress to 0 re-enters this listener once with progress 0. Pressure and
                    // Size rows update only the label here, not PitVal.
                    if( (iPitLap + 1) > seekBar.progress)
                        seekBar.progress = 0
                    ItemsViewModel.PitVal = seekBar.progress.toString()
                    holder.tvVal.text = ItemsViewModel.PitVal
                }

                // position is the value captured when the row was bound.
                cellClickListener.onCellClickListener(3, ItemsViewModel, position, iVal)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        // Adding onClickListener to the button
        holder.btnPlus.setOnClickListener { v ->
            var iVal = 0
            // A null PitVal counts as 0.
            val valVal = if(ItemsViewModel.PitVal !==null) ItemsViewModel.PitVal!!.toInt() else 0

            // Below the first allowed lap, plus jumps straight to iPitLap + 1 (iPitLap 10, PitVal
            // 0 gives 11). Otherwise it adds one while under iMaxVal.
            if( valVal < iPitLap +1 ) {
                // Setting progress here fires onProgressChanged, so code 3 is reported before the
                // code 1 below.
                iVal = iPitLap +1
                ItemsViewModel.PitVal = iVal.toString()
                holder.tvVal.text = ItemsViewModel.PitVal
                if(ItemsViewModel.PitVal !== null)
                    holder.sbVal.progress = ItemsViewModel.PitVal.toString().toInt()
            }
            else if( (if (ItemsViewModel.PitVal !== null) ItemsViewModel.PitVal!!.toInt() else 0) < iMaxVal){
                if (holder.tvName.text == "Pressure" ||  holder.tvName.text == "Size") {
                    if( (if (ItemsViewModel.PitVal !== null) ItemsViewModel.PitVal!!.toInt() else 0) < 3) {
                        if (ItemsViewModel.PitVal !== null)
                            // The bar is set to the old value, which with the one-step offset is
                            // the progress of the new value. PitVal 1 gives progress 1, which
                            // shows 2, and PitVal then becomes 2.
                            holder.sbVal.progress = ItemsViewModel.PitVal.toString().toInt()
                        ItemsViewModel.PitVal = ItemsViewModel.PitVal?.let { it.toInt() + 1 }.toString()
                        holder.tvVal.text = ItemsViewModel.PitVal
                    }
                }
                else {
                    // On lap rows the value goes up by one and the bar follows, which also reports
                    // code 3.
                    ItemsViewModel.PitVal = ItemsViewModel.PitVal?.let { it.toInt() + 1 }.toString()
                    holder.tvVal.text = ItemsViewModel.PitVal
                    if(ItemsViewModel.PitVal !== null)
                        holder.sbVal.progress = ItemsViewModel.PitVal.toString().toInt()
                }
            }
            // This reports the value stored after the change, or 0 when PitVal is null.
            val iMyItemSelected = if(ItemsViewModel.PitVal !== null) ItemsViewModel.PitVal.toString().toInt() else 0
            cellClickListener.onCellClickListener(1, ItemsViewModel, position, iMyItemSelected)
        }

        // Adding OnClickListener to the Minus button
        holder.btnMinus.setOnClickListener { v ->
            var iVal = 0

            val valVal = if(ItemsViewModel.PitVal !==null) ItemsViewModel.PitVal!!.toInt() else 0

            // Minus steps down only while the value is above the first allowed lap. With iPitLap
            // 10, PitVal 12 becomes 11, but PitVal 11 becomes 0.
            if ((valVal > (iPitLap + 1))) {
                if (holder.tvName.text == "Pressure" || holder.tvName.text == "Size") {
                    if (ItemsViewModel.PitVal !== null && ItemsViewModel.PitVal!!.toInt() > 1) {
                        // New value minus one, the progress offset of "Pressure" and "Size" rows,
                        // so PitVal 3 gives progress 1.
                        iVal = ItemsViewModel.PitVal!!.toInt() - 2
                        holder.sbVal.progress = iVal
                        ItemsViewModel.PitVal = ItemsViewModel.PitVal?.let { it.toInt() - 1 }.toString()
                        holder.tvVal.text = ItemsViewModel.PitVal
                    }
                } else {
                    ItemsViewModel.PitVal =
                        ItemsViewModel.PitVal?.let { it.toInt() - 1 }.toString()
                    holder.tvVal.text = ItemsViewModel.PitVal
                    if (ItemsViewModel.PitVal !== null)
                        holder.sbVal.progress = ItemsViewModel.PitVal.toString().toInt()
                }
            }else{
                // A reset to 0 also stops the row from locking the next time it is bound.
                ItemsViewModel.PitVal = "0"
                holder.tvVal.text = ItemsViewModel.PitVal

                if(ItemsViewModel.PitVal !== null)
                    holder.sbVal.progress = ItemsViewModel.PitVal.toString().toInt()
            }
            // As with plus, this reports the stored value after the change, under code 2.
            val iMyItemSelected = if(ItemsViewModel.PitVal !== null) ItemsViewModel.PitVal.toString().toInt() else 0
            cellClickListener.onCellClickListener(2, ItemsViewModel, position, iMyItemSelected)
        }
    }

    // return the number of the items in the list
    override fun getItemCount(): Int {
        // One card is shown per item, in list order.
        return mList.size
    }

    // Holds the views of one list item
    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        /**
         * The views are looked up once per inflated card and reused each time the holder is
         * rebound.
         */
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        var sbVal: SeekBar = itemView.findViewById(R.id.sbVal)
        var tvVal: TextView = itemView.findViewById(R.id.tvVal)
        val btnPlus: Button = itemView.findViewById(R.id.btnPiu)
        val btnMinus: Button = itemView.findViewById(R.id.btnMeno)
        val tvTyresName: TextView = itemView.findViewById(R.id.tvTyresPit)
        val spTyresVal: Spinner = itemView.findViewById(R.id.spTyresPit)
    }
}
