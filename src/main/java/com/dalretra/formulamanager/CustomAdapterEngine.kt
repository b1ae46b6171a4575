/*
 * Lists engine options in a RecyclerView and fills each card with the item's name, price, power,
 * acceleration and life strings. Only a tap on the name view reports a choice. That tap passes the
 * item and its position to the CellClickListenerEngine given to the constructor.
 */
package com.dalretra.formulamanager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class CustomAdapterEngine(private val mList: List<ItemsViewModelEngine>, private val cellClickListener: CellClickListenerEngine) :
    RecyclerView.Adapter<CustomAdapterEngine.ViewHolder>() {

    // create new views
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // inflates the card_view_design_engine view
        // that is used to hold list item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.card_view_design_engine, parent, false)

        return ViewHolder(view)
    }

    // binds the list items to a view
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Each field is shown exactly as the item holds it, with no formatting.
        val ItemsViewModel = mList[position]

        holder.btnName.text = ItemsViewModel.Name
        holder.tvPrice.text = ItemsViewModel.Price
        holder.tvPower.text = ItemsViewModel.Power
        holder.tvAcceleration.text = ItemsViewModel.Acceleration
        holder.tvLife.text = ItemsViewModel.Life
        val clickedOption = mList[position]
        // Only the name view takes clicks, so a tap elsewhere on the card reports nothing. The
        // position passed is the one captured when the row was bound.
        holder.btnName.setOnClickListener{
            cellClickListener.onCellClickListener(clickedOption, position)
        }
    }



    // return the number of the items in the list
    override fun getItemCount(): Int {
        return mList.size
    }

    // Holds the views of a list item
    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        /**
         * The declared type is TextView, which also fits a Button, because Button extends
         * TextView.
         */
        val btnName: TextView = itemView.findViewById(R.id.btnEngine)
        val tvPrice: TextView = itemView.findViewById(R.id.tvPrice)
        val tvPower: TextView = itemView.findViewById(R.id.tvPower)
        val tvAcceleration: TextView = itemView.findViewById(R.id.tvAcceleration)
        val tvLife: TextView = itemView.findViewById(R.id.tvLife)
    }

    /**
     * Receives the tapped engine item and its bind-time position.
     */
    interface CellClickListenerEngine {
        fun onCellClickListener(data: ItemsViewModelEngine, position: Int)
    }
}
