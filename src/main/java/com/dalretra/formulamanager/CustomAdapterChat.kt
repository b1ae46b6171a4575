package com.dalretra.formulamanager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * Display-only list with no click handling. Each row shows the user, date, title and message of
 * one item.
 */
class CustomAdapterChat(private val mList: List<IVMChat>) :
    RecyclerView.Adapter<CustomAdapterChat.ViewHolder>() {

    // create new views
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // inflates the cvd_chat view
        // that is used to hold list item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.cvd_chat, parent, false)

        return ViewHolder(view)
    }

    // binds the list items to a view
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each field is shown as returned, and no formatting is applied.
        val itemsViewModel = mList[position]
        // sets the text to the textview from our itemHolder class
        holder.tvNomeUtente.text = itemsViewModel.NomeUtente
        holder.tvData.text = itemsViewModel.Data
        holder.tvTitolo.text = itemsViewModel.Titolo
        holder.tvMessaggio.text = itemsViewModel.Messaggio
    }

    // return the number of the items in the list
    override fun getItemCount(): Int {
        return mList.size
    }

    // Holds the views of a list item
    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        val tvNomeUtente: TextView = itemView.findViewById(R.id.tvUser)
        val tvData: TextView = itemView.findViewById(R.id.tvDate)
        val tvTitolo: TextView = itemView.findViewById(R.id.tvTitle)
        val tvMessaggio: TextView = itemView.findViewById(R.id.tvMessage)
    }
}
