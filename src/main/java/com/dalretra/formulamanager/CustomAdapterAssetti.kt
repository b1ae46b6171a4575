/*
 * Binds a list of named numeric settings to cards, each with a name, a slider, a value label and
 * plus/minus buttons, and reports every change to the hosting activity. Each item stores its value
 * as a string, which the buttons edit directly while the slider and label are kept in step by
 * hand. Pressure and Size take values 1 to 3, shown on a slider of 0 to 2. Fuel cannot go below 3,
 * and the other items run from 0 to 100.
 */
package com.dalretra.formulamanager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * mList is indexed by adapter position, and cellClickListener receives every change with an action
 * id, the item, its position at bind time and the new value.
 */
class CustomAdapterAssetti(
    private val mList: List<ItemsViewModelAssetti>,
    private val cellClickListener: FreePracticeDoActivity
) : RecyclerView.Adapter<CustomAdapterAssetti.ViewHolder>() {

    // create new views
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // attachToRoot is false because RecyclerView attaches the item view itself.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.card_view_design_assetti, parent, false)
        return ViewHolder(view)
    }

    // binds the list items to a view
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val ItemsViewModel = mList[position]

        // sets the text to the textview from our itemHolder class
        holder.tvName.text = ItemsViewModel.Name
        // A recycled holder keeps the previous bind's listener and max, so both are reset first.
        holder.sbVal.setOnSeekBarChangeListener(null)
        // Max goes back to 100 before progress is set, so a holder reused from a Pressure or Size
        // card, whose max is 2, doesn't clamp the new progress to 2.
        holder.sbVal.max = 100
        // The listener is attached only further down, so these progress assignments send no
        // callback while binding.
        ItemsViewModel.Val?.let { holder.sbVal.progress = it.toInt() }
        holder.tvVal.text = ItemsViewModel.Val
        if(holder.tvName.text == "Pressure" || holder.tvName.text == "Size"){
            holder.sbVal.max = 2
            // Val "3" gives progress 2, and onProgressChanged adds the 1 back for the label.
            ItemsViewModel.Val?.let { holder.sbVal.progress = it.toInt() - 1 }
        }

        //Modifica valore sbVal quando viene mosso
        val data = mList.get(position)
        holder.sbVal.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // vuoto
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // vuoto
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // This runs for user drags and also for each progress change made in code,
                // including the button handlers below.
                holder.tvVal.text = seekBar.progress.toString()
                if (holder.tvName.text == "Pressure" || holder.tvName.text == "Size") {
                    // Pressure and Size only relabel here, so only the buttons change their Val.
                    holder.tvVal.text = (seekBar.progress + 1).toString()
                }else{
                    if(holder.tvName.text == "Fuel"){
                        if (seekBar.progress < 3) {
                            // Setting progress re-enters this listener with 3, so the label ends
                            // at 3 and the callback reports 3.
                            seekBar.progress = 3
                        }
                    }else{
                        // For the other items Val follows the slider.
                        ItemsViewModel.Val = seekBar.progress.toString()
                        holder.tvVal.text = ItemsViewModel.Val
                    }
                }

                // Action id 3 means a slider change and passes the value shown, progress + 1 for
                // Pressure and Size.
                cellClickListener.onCellClickListener(3, data, position, holder.tvVal.text.toString().toInt())
            }
        })

        //Click su tasti +/- per settare il valore
        val btnPlus = holder.btnPlus
        btnPlus.setOnClickListener {
            // Elvis binds tighter than <, so a null Val compares as 0. The callback below is still
            // sent when Val is already at its limit and nothing changed.
            if(ItemsViewModel.Val?.toInt() ?: 0 < 100){
                if(holder.tvName.text == "Pressure" || holder.tvName.text == "Size"){
                    if(ItemsViewModel.Val?.toInt() ?: 0 < 3) {
                        // Progress is taken from the old Val, which is the new Val minus 1. For
                        // example, Val "2" sets progress 2, then Val becomes "3".
                        ItemsViewModel.Val?.let { it1 -> holder.sbVal.progress = it1.toInt() }
                        ItemsViewModel.Val = ((ItemsViewModel.Val?.toInt() ?: 0) + 1).toString()
                        holder.tvVal.text = ItemsViewModel.Val
                    }
                }else {
                    ItemsViewModel.Val = ((ItemsViewModel.Val?.toInt() ?: 0) + 1).toString()
                    holder.tvVal.text = ItemsViewModel.Val
                    // Setting progress can fire onProgressChanged, which sends an action 3
                    // callback before the action 1 callback below.
                    ItemsViewModel.Val?.let { it1 -> holder.sbVal.progress = it1.toInt() }
                }
            }

            // Action id 1 means plus; a null val counts as 0.
            cellClickListener.onCellClickListener(1, data, position, ItemsViewModel.Val?.toInt() ?: 0)
        }

        val btnMinus = holder.btnMinus
        btnMinus.setOnClickListener {
            if(ItemsViewModel.Val?.toInt() ?: 0 > 0) {
                if (holder.tvName.text == "Pressure" || holder.tvName.text == "Size") {
                    if (ItemsViewModel.Val?.toInt() ?: 0 > 1) {
                        // Val above 1 is never null, so !! cannot throw here. Val "3" sets
                        // progress 1 and then becomes "2".
                        holder.sbVal.progress = ItemsViewModel.Val!!.toInt() - 2
                        ItemsViewModel.Val =
                            ItemsViewModel.Val?.let { it1 -> it1.toInt() - 1 }.toString()
                        holder.tvVal.text = ItemsViewModel.Val
                    }
                }else {
                    if(holder.tvName.text == "Fuel"){
                        // Fuel stops at 3, the same floor that onProgressChanged enforces on the
                        // slider.
                        if (ItemsViewModel.Val?.toInt() ?: 0 > 3) {
                            ItemsViewModel.Val = ItemsViewModel.Val?.let { it1 -> it1.toInt() - 1 }.toString()
                            holder.tvVal.text = ItemsViewModel.Val
                            ItemsViewModel.Val?.let { it1 -> holder.sbVal.progress = it1.toInt() }
                        }
                    }else {
                        ItemsViewModel.Val =
                            ItemsViewModel.Val?.let { it1 -> it1.toInt() - 1 }.toString()
                        holder.tvVal.text = ItemsViewModel.Val
                        ItemsViewModel.Val?.let { it1 -> holder.sbVal.progress = it1.toInt() }
                    }
                }
            }

            // Action id 2 means minus, and like plus it is sent even when the value was not
            // lowered.
            cellClickListener.onCellClickListener(2, data, position, ItemsViewModel.Val?.toInt() ?: 0)
        }
    }

    // return the number of the items in the list
    override fun getItemCount(): Int {
        return mList.size
    }

    // Holds the views of a single list item
    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        var sbVal: SeekBar = itemView.findViewById(R.id.sbVal)
        var tvVal: TextView = itemView.findViewById(R.id.tvVal)
        val btnPlus: Button = itemView.findViewById(R.id.btnPiu)
        val btnMinus: Button = itemView.findViewById(R.id.btnMeno)
    }

    /**
     * The action ids are 1 for plus, 2 for minus and 3 for a slider change, and iVal is the value
     * after the change.
     */
    interface CellClickListenerAssetti {
        fun onCellClickListener(iMyId: Int, data: ItemsViewModelAssetti, position: Int, iVal: Int)
    }
}
