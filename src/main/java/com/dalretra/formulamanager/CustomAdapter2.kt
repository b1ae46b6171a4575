/*
 * Binds a list of Model entries to adapter_layout rows for an AdapterView, showing each entry's
 * name, email and id.
 */
package com.dalretra.formulamanager

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

class CustomAdapter2(context: Context, private val arrayListDetails: ArrayList<Model>) :
    BaseAdapter() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount() = arrayListDetails.size

    override fun getItem(position: Int): Any = arrayListDetails[position]

    /**
     * The position doubles as the id, so ids follow list order rather than Model identity.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val view: View
        val listRowHolder: ListRowHolder
        // Inflates and tags a new row only when no recycled view is given. Otherwise it reuses the
        // ListRowHolder stored in the tag, so each row view looks up its text views only once.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.adapter_layout, parent, false)
            listRowHolder = ListRowHolder(view)
            view.tag = listRowHolder
        } else {
            view = convertView
            listRowHolder = view.tag as ListRowHolder
        }

        listRowHolder.tvName.text = arrayListDetails.get(position).name

        listRowHolder.tvEmail.text = arrayListDetails.get(position).email

        listRowHolder.tvId.text = arrayListDetails.get(position).id

        return view
    }
}
