/*
 * Finds the tvId, tvName, tvEmail and linearLayout views of one row once, when the holder is
 * constructed.
 */
package com.dalretra.formulamanager

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

internal class ListRowHolder(row: View?) {
    /**
     * A null row or an absent id gives null, and the cast then throws.
     */
    val tvId: TextView = row?.findViewById<TextView>(R.id.tvId) as TextView
    val tvName: TextView = row?.findViewById<TextView>(R.id.tvName) as TextView
    val tvEmail: TextView = row?.findViewById<TextView>(R.id.tvEmail) as TextView
    val linearLayout: LinearLayout = row?.findViewById<LinearLayout>(R.id.linearLayout) as LinearLayout
}
