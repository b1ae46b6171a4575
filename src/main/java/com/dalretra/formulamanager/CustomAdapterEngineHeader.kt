package com.dalretra.formulamanager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * Each element of mList becomes one card, in list order.
 */
class CustomAdapterEngineHeader (private val mList: List<ItemsViewModelEngine>) : RecyclerView.Adapter<CustomAdapterEngineHeader.ViewHolder>() {

    // create new views
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // inflates the card_view_design_engine_header view
        // that is used to hold list item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.card_view_design_engine_header, parent, false)

        return ViewHolder(view)
    }

    // binds the list items to a view
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val ItemsViewModel = mList[position]

        // Every field is written on each bind, so a recycled card never keeps text from the row it
        // showed before.
        holder.tvName.text = ItemsViewModel.Name
        holder.tvPrice.text = ItemsViewModel.Price
        holder.tvPower.text = ItemsViewModel.Power
        holder.tvAcceleration.text = ItemsViewModel.Acceleration
        holder.tvLife.text = ItemsViewModel.Life

    }

    // return the number of the items in the list
    override fun getItemCount(): Int {
        return mList.size
    }

    // Holds the views for adding it to text
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * These lookups run once per holder, not per bind. Each ID must exist in
         * card_view_design_engine_header, or assigning the result to a non-null TextView throws.
         */
        val tvName : TextView = itemView.findViewById(R.id.tvEngine)
        val tvPrice : TextView = itemView.findViewById(R.id.tvPrice)
        val tvPower : TextView = itemView.findViewById(R.id.tvPower)
        val tvAcceleration : TextView = itemView.findViewById(R.id.tvAcceleration)
        val tvLife : TextView = itemView.findViewById(R.id.tvLife)

    }
}
