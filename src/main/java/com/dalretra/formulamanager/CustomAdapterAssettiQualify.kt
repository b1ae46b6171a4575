/*
 * Shows one row per setup item in a RecyclerView, each with a name, a value label, a seek bar and
 * plus and minus buttons. Each item keeps its value as a string in Val, so every change parses it,
 * adjusts it, writes it back and then refreshes the label and the seek bar. Pressure and Size hold
 * 1 to 3 on a seek bar of 0 to 2, other items hold 0 to 100, and Fuel cannot be changed from its
 * row. Each change is reported to the given QualifyDoActivity through onCellClickListener with an
 * action id: 1 for plus, 2 for minus and 3 for the seek bar.
 */
package com.dalretra.formulamanager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class CustomAdapterAssettiQualify(
    private val mList: List<ItemsViewModelAssetti>,
    val cellClickListener: QualifyDoActivity
) :
    RecyclerView.Adapter<CustomAdapterAssettiQualify.ViewHolder>() {

    // create new views
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // inflates the card_view_design_assetti view
        // that is used to hold list item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.card_view_design_assetti, parent, false)

        return ViewHolder(view)
    }

    // binds the list items to a view
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val ItemsViewModel = mList[position]

        // sets the text to the textview from our itemHolder class

        holder.tvName.text = ItemsViewModel.Name
        // A recycled holder keeps the previous bind's listener, max and disabled controls, so
        // they are reset first.
        holder.sbVal.setOnSeekBarChangeListener(null)
        holder.sbVal.max = 100
        holder.sbVal.isEnabled = true
        holder.btnPlus.isEnabled = true
        holder.btnMinus.isEnabled = true
        // Val is parsed with toInt, so a non-numeric string throws. A null Val leaves the progress
        // the recycled holder already had.
        var vali = ItemsViewModel.Val
        if (vali != null) {
            holder.sbVal.progress = vali.toInt()
        }
        holder.tvVal.text = ItemsViewModel.Val

        // Pressure and Size go from 1 to 3, shown on a seek bar from 0 to 2
        if (holder.tvName.text == "Pressure") {
            holder.sbVal.max = 2
            var valp = ItemsViewModel.Val
            if (valp != null) {
                // Example: Val "3" gives progress 2, the right end of the bar.
                holder.sbVal.progress = valp.toInt() - 1
            }
        }

        if (holder.tvName.text == "Size") {
            holder.sbVal.max = 2
            var vals = ItemsViewModel.Val
            if (vals != null) {
                holder.sbVal.progress = vals.toInt() - 1
            }
        }

        // Fuel rows still show their value, but the seek bar and buttons cannot change it.
        if (holder.tvName.text == "Fuel") {
            holder.sbVal.isEnabled = false
            holder.btnPlus.isEnabled = false
            holder.btnMinus.isEnabled = false
        }

        // assetto is the same object as ItemsViewModel, and it is the item passed to every
        // callback below.
        var assetto = mList.get(position)

        // Setting progress from code, as the buttons do, also runs onProgressChanged when the
        // progress changes. fromUser is not checked, so a button press can report action 3 as well
        // as its own id.
        holder.sbVal.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                holder.tvVal.setText(seekBar.progress.toString())

                if (holder.tvName.text == "Pressure" || holder.tvName.text == "Size") {
                    holder.tvVal.setText(seekBar.progress.plus(1).toString())
                } else {
                    // Only items other than Pressure and Size write the seek bar value back into
                    // Val. For those two, dragging changes the label while Val changes only
                    // through the buttons.
                    ItemsViewModel.Val = seekBar.progress.toString()
                    holder.tvVal.setText(ItemsViewModel.Val)
                }

                // This passes the value shown, so for Pressure and Size it is progress + 1.
                cellClickListener.onCellClickListener(3, assetto, position, holder.tvVal.text.toString().toInt())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }
            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        holder.btnPlus.setOnClickListener {

            var valuePiu: Int
            var sValuePiu  = ItemsViewModel.Val
            if (sValuePiu != null) {
                valuePiu = sValuePiu.toInt()
            } else {
                valuePiu = 0
            }
            // The cap of 100 matches the seek bar max set on bind. A null Val starts from 0.
            if (valuePiu < 100) {
                if (holder.tvName.text == "Pressure" || holder.tvName.text == "Size") {
                    // Pressure and Size stop at 3. Progress is set to the old value, which equals
                    // the new value minus 1 on the 0 to 2 bar: Val "2" gives progress 2 and then
                    // Val "3".
                    if (valuePiu < 3) {
                        if (ItemsViewModel.Val != null) {
                            holder.sbVal.progress = ItemsViewModel.Val?.toInt() ?: 0
                        }
                        ItemsViewModel.Val = (valuePiu.plus(1)).toString()
                        holder.tvVal.text = ItemsViewModel.Val
                    }

                } else {
                    // Val is written before the seek bar moves, so the onProgressChanged this
                    // triggers writes back the same number.
                    ItemsViewModel.Val = (valuePiu.plus(1)).toString()
                    holder.tvVal.text = ItemsViewModel.Val

                    if (ItemsViewModel.Val != null) {
                        holder.sbVal.progress = ItemsViewModel.Val?.toInt() ?: 0
                    }
                }
            }
            // This runs even when the value is capped and unchanged. A null value counts as 0.
            cellClickListener.onCellClickListener(1, assetto, position, ItemsViewModel.Val?.toInt() ?: 0)

        }

        holder.btnMinus.setOnClickListener {
            var valueMeno: Int
            var sValueMeno  = ItemsViewModel.Val
            if (sValueMeno != null) {
                valueMeno = sValueMeno.toInt()
            } else {
                valueMeno = 0
            }
            // A value of 0 or null stays unchanged, and Pressure and Size also stop at 1.
            if (valueMeno > 0) {
                if (holder.tvName.text == "Pressure" || holder.tvName.text == "Size") {
                    if (valueMeno > 1) {
                        // The old value minus 2 equals the new value minus 1 on the 0 to 2 bar:
                        // Val "3" gives progress 1 and then Val "2".
                        holder.sbVal.progress = ItemsViewModel.Val!!.toInt() - 2
                        ItemsViewModel.Val = (ItemsViewModel.Val?.toInt()?.minus(1)).toString()
                        holder.tvVal.text = ItemsViewModel.Val
                    }

                } else {
                    // Val cannot be null here because the guard above already parsed it, so the
                    // safe calls always yield a number.
                    ItemsViewModel.Val = (ItemsViewModel.Val?.toInt()?.minus(1)).toString()
                    holder.tvVal.text = ItemsViewModel.Val

                    if (ItemsViewModel.Val != null) {
                        holder.sbVal.progress = ItemsViewModel.Val?.toInt() ?: 0
                    }
                }
            }
            // As with plus, this reports even when the value did not change.
            cellClickListener.onCellClickListener(2, assetto, position, ItemsViewModel.Val?.toInt() ?: 0 )

        }

    }

    // return the number of the items in the list
    override fun getItemCount(): Int {
        return mList.size
    }

    // Holds the views of a list item
    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        var sbVal: SeekBar = itemView.findViewById(R.id.sbVal)
        var tvVal: TextView = itemView.findViewById(R.id.tvVal)
        val btnPlus: Button = itemView.findViewById(R.id.btnPiu)
        val btnMinus: Button = itemView.findViewById(R.id.btnMeno)
    }

    /**
     * The adapter calls onCellClickListener with iMyId 1 for plus, 2 for minus and 3 for seek bar
     * changes. iVal is the value after the change.
     */
    interface CellClickListenerAssetti {
        fun onCellClickListener( iMyId: Int, data: ItemsViewModelAssetti, position: Int, iVal: Int )
    }
}
