/*
 * Binds a list of pit-strategy items to cards that each show a name, a seek bar with plus and
 * minus buttons, a value label and a tyre spinner. Binding reads PitVal, sMaxLaps and TyresVal
 * from the item. The listeners write most changes back into that same item object and then call
 * onCellClickListener on the StrategyActivity with an action code, so the activity and the list
 * share the changed items. Cards named "Pressure" or "Size" use a fixed 1..3 scale instead of the
 * lap range. Each bind detaches old listeners before setting view state, then attaches new ones
 * that capture the current item.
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
 * The entries of mList are changed in place by the listeners below, so the list object stays the
 * same while its items' PitVal and TyresVal change.
 */
class CustomAdapterStrategy(
    private val mList: List<ItemsViewModelStrategy>,
    private val cellClickListener: StrategyActivity,
    var context: Context
) :
    RecyclerView.Adapter<CustomAdapterStrategy.ViewHolder>() {

    /**
     * Action codes sent as iMyId in this adapter are 1 for plus, 2 for minus, 3 for a seek bar
     * change and 4 for a tyre choice, and iVal carries the resulting value.
     */
    interface CellClickListenerStrategy {
        fun onCellClickListener(iMyId: Int, data: ItemsViewModelStrategy, position: Int, iVal: Int)

    }
    // create new views
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.card_view_design_strategy, parent, false)

        return ViewHolder(view)
    }

    // binds the list items to a view
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Spinner labels. Index 1 and 2 pair with the stored codes "M" and "D", and index 0 pairs
        // with a blank.
        val mVet = arrayOf(" ","Option","Prime" )

        val data = mList[position]
        // Detached before the adapter and selection are set, so this setup does not run a listener
        // left from an earlier bind of this recycled holder.
        holder.spTyresVal.onItemSelectedListener = null
        holder.spTyresVal.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, mVet)

        var locItemsViewModelStrategy = mList[position]
        // Maps the stored TyresVal to a spinner index: "M" gives 1, "D" gives 2, and "0" or any
        // other value gives 0.
        var i=0
        if(locItemsViewModelStrategy.TyresVal!="0") {
            if (locItemsViewModelStrategy.TyresVal == "M") {
                i = 1
            } else if (locItemsViewModelStrategy.TyresVal == "D"){
                i = 2
            }
        }
        holder.spTyresVal.setSelection(i)
        holder.spTyresVal.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // Reports the item's own iMyPosition rather than the adapter position, and the !!
                // throws if it is unset.
                val iMyPosition = locItemsViewModelStrategy.iMyPosition!!
                // For an ArrayAdapter the item id equals the row index, so i is 0..2 and indexes
                // the code array directly. For example, "Prime" gives 2 and the code "D".
                val i = holder.spTyresVal.selectedItemId.toInt()

                locItemsViewModelStrategy.TyresVal = arrayOf(" ", "M", "D")[i]
                cellClickListener.onCellClickListener(4, data, iMyPosition, i)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        holder.tvName.text = locItemsViewModelStrategy.PitName
        // Lap items run from 0 to sMaxLaps minus 1, so sMaxLaps "50" gives max 49. With no
        // sMaxLaps the range is only 0.
        var iMaxSeek = 0
        if(locItemsViewModelStrategy.sMaxLaps!=null) {
            iMaxSeek = locItemsViewModelStrategy.sMaxLaps!!.toInt() - 1
        }
        // Removed first so that setting max and progress for the new item does not trigger the
        // previous item's listener.
        holder.sbVal.setOnSeekBarChangeListener(null)
        holder.sbVal.max = iMaxSeek
        if(locItemsViewModelStrategy.PitVal!=null) {
            holder.sbVal.progress = locItemsViewModelStrategy.PitVal!!.toInt()
        }
        holder.tvVal.text = locItemsViewModelStrategy.PitVal
        holder.tvTyresName.text = locItemsViewModelStrategy.TyresName
        // Pressure and Size use a three-step scale where progress 0..2 stands for PitVal 1..3. For
        // example, PitVal "2" becomes progress 1.
        if(holder.tvName.text=="Pressure" || holder.tvName.text=="Size"){
            holder.sbVal.max = 2
            if(locItemsViewModelStrategy.PitVal!=null) {
            holder.sbVal.progress = locItemsViewModelStrategy.PitVal!!.toInt() - 1
            }
        }

        holder.sbVal.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // This also runs for programmatic changes, since fromUser is not checked, so when the
            // plus and minus buttons move the progress this reports code 3 as well.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                holder.tvVal.text = seekBar.progress.toString()
                val i = seekBar.progress


                // On this scale only the label is shifted. PitVal is not updated here, and the
                // reported value stays 0-based.
                if(holder.tvName.text=="Pressure" || holder.tvName.text=="Size"){
                    holder.tvVal.text = (seekBar.progress+1).toString()
                }
                else {
                    locItemsViewModelStrategy.PitVal = seekBar.progress.toString()
                    holder.tvVal.text = locItemsViewModelStrategy.PitVal

                }
                // Here position is the adapter position captured at bind time, not the item's
                // iMyPosition that the spinner reports.
                cellClickListener.onCellClickListener(3, data, position, i)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        holder.btnPlus.setOnClickListener{
            // A null PitVal counts as 0. Plus only acts below iMaxSeek, and on the 1..3 scale also
            // below 3.
            if(locItemsViewModelStrategy.PitVal?.toInt() ?: 0 <iMaxSeek ) {
                if(holder.tvName.text=="Pressure" || holder.tvName.text=="Size"){
                    if(locItemsViewModelStrategy.PitVal?.toInt()?:0 <3) {
                        if (locItemsViewModelStrategy.PitVal != null) {
                            // This uses the old value, which is the new value's 0-based progress.
                            // For example, PitVal 2 gives progress 2 and PitVal "3".
                            holder.sbVal.progress = locItemsViewModelStrategy.PitVal!!.toInt()
                        }

                        locItemsViewModelStrategy.PitVal =
                            (locItemsViewModelStrategy.PitVal?.toInt()?.plus(1)).toString()

                        holder.tvVal.text = locItemsViewModelStrategy.PitVal
                    }
                } else {
                    // Lap items step PitVal first and then move the seek bar to match. For
                    // example, PitVal "4" becomes "5" with progress 5.
                    locItemsViewModelStrategy.PitVal = (locItemsViewModelStrategy.PitVal?.toInt()?.plus(1)).toString()

                    holder.tvVal.text = locItemsViewModelStrategy.PitVal

                    if (locItemsViewModelStrategy.PitVal != null) {
                        holder.sbVal.progress = locItemsViewModelStrategy.PitVal!!.toInt()
                    }
                }
            }
            // The current PitVal is reported even when the bounds blocked the change.
            var i = 0
            if(locItemsViewModelStrategy.PitVal!=null) {
                i = locItemsViewModelStrategy.PitVal!!.toInt()
            }


            cellClickListener.onCellClickListener(1, data, position, i)
        }
        holder.btnMinus.setOnClickListener{
            // Minus acts only when PitVal is above 0, and on the 1..3 scale only above 1, so the
            // value cannot drop below the scale's low end.
            if(locItemsViewModelStrategy.PitVal?.toInt() ?: 0 >0 ) {
                if(holder.tvName.text=="Pressure" || holder.tvName.text=="Size"){
                    if(locItemsViewModelStrategy.PitVal?.toInt()?:0 >1) {
                        if (locItemsViewModelStrategy.PitVal != null) {
                            // Old value minus 2 is the new value's 0-based progress. For example,
                            // PitVal 3 gives progress 1 and PitVal "2".
                            holder.sbVal.progress = locItemsViewModelStrategy.PitVal!!.toInt() - 2
                        }
                        locItemsViewModelStrategy.PitVal =
                            (locItemsViewModelStrategy.PitVal?.toInt()?.minus(1)).toString()

                        holder.tvVal.text = locItemsViewModelStrategy.PitVal
                    }
                } else {
                    // For example, PitVal "5" becomes "4" and the seek bar moves to progress 4.
                    locItemsViewModelStrategy.PitVal = (locItemsViewModelStrategy.PitVal?.toInt()?.minus(1)).toString()

                    holder.tvVal.text = locItemsViewModelStrategy.PitVal
                    if (locItemsViewModelStrategy.PitVal != null) {
                        holder.sbVal.progress = locItemsViewModelStrategy.PitVal!!.toInt()
                    }
                }
            }
            // As with plus, the reported value is the current PitVal after any change, or 0 when
            // PitVal is null.
            var i = 0
            if(locItemsViewModelStrategy.PitVal!=null) {
                i = locItemsViewModelStrategy.PitVal!!.toInt()
            }

            cellClickListener.onCellClickListener(2,data,position,i)
        }

    }

    // return the number of the items in the list
    override fun getItemCount(): Int {
        // The count follows mList.size, and mList is never replaced since it is a val.
        return mList.size
    }

    // Holds the views of a strategy card
    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        /**
         * Views are looked up once per holder and reused across binds, which is why each bind
         * clears and re-sets the listeners.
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
