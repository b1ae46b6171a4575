/*
 * Renders a fixed list of ItemsViewModel rows into card_view_design cards, like the FPQ adapter,
 * but with one addition. In onBindViewHolder, the car icon is also pushed down by a top margin
 * taken from each row's textDsO value, so the icons drop further as that number grows.
 * onCreateViewHolder inflates the card, and ViewHolder caches the child views once per card.
 */
package com.dalretra.formulamanager

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class CustomAdapterGara(private val mList: List<ItemsViewModel>) : RecyclerView.Adapter<CustomAdapterGara.ViewHolder>() {

    // create new views
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // inflates the card_view_design view
        // that is used to hold list item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.card_view_design, parent, false)

        return ViewHolder(view)
    }

    // binds the list items to a view
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val ItemsViewModel = mList[position]

        // The color is set on both branches so a recycled card never keeps the previous row's red
        // driver name.
        if (ItemsViewModel.MyId == "Yes")
        {
            holder.Driver.setTextColor(
                Color.parseColor("#ff0000")
            );
        }else{
            holder.Driver.setTextColor(
                Color.parseColor("#000000")
            );
        }

        holder.Position.text = ItemsViewModel.textP
        holder.Delta.text = ItemsViewModel.textDt
        holder.BoxDrs.text = ItemsViewModel.textBD
        holder.Number.text = ItemsViewModel.textN
        holder.Auto.setImageResource(ItemsViewModel.imageA)
        holder.Driver.text = ItemsViewModel.textDr
        holder.Time.text = ItemsViewModel.textT
        holder.Distacco.text = ItemsViewModel.textDs
        holder.Gomme.text = ItemsViewModel.textG

        // This cast only works if the parent layout of Auto supplies margin-capable layout params.
        // The same params object is changed and then assigned back, so the view lays out again.
        val params = holder.Auto.layoutParams as ViewGroup.MarginLayoutParams
        // The placeholder "-:--:---", a single space and the empty string all mean no offset. Any
        // other value must parse as a Double.
        if (ItemsViewModel.textDsO != "-:--:---" && ItemsViewModel.textDsO != " " && ItemsViewModel.textDsO != "") {
            // The value is scaled by 10 and truncated toward zero. For example, "1.234" becomes
            // 12.34 and then a 12 px margin, and "45.0" becomes 450, which is capped at 400 below.
            var margine = ((ItemsViewModel.textDsO.toDouble() * 10).toInt())
            if (margine > 400){
                margine = 400
            }
            // Only the top margin is set, so the left, right and bottom margins are cleared to 0.
            params.setMargins(0, margine, 0, 0)
            holder.Auto.layoutParams = params
        } else {
            // A reused holder may keep an earlier row's offset.
            params.setMargins(0, 0, 0, 0)
            holder.Auto.layoutParams = params
        }
    }

    // return the number of the items in the list
    override fun getItemCount(): Int {
        return mList.size
    }

    // Holds the views for adding it to image and text
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val Position : TextView = itemView.findViewById(R.id.Position)
        val Delta : TextView = itemView.findViewById(R.id.Delta)
        val BoxDrs : TextView = itemView.findViewById(R.id.BoxDrs)
        val Number : TextView = itemView.findViewById(R.id.Number)
        val Auto : ImageView = itemView.findViewById(R.id.Auto)
        val Driver : TextView = itemView.findViewById(R.id.Driver)
        val Time : TextView = itemView.findViewById(R.id.Time)
        val Distacco : TextView = itemView.findViewById(R.id.Distacco)
        val Gomme : TextView = itemView.findViewById(R.id.Gomme)
    }
}
