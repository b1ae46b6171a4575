/*
 * Lets SimpleAdapter fill each row from its from/to keys, then attaches a click listener to the
 * row's Giorno text. The list handed to the superclass is also kept here, so the adapter position
 * indexes the same map for both binding and the toast text.
 */
package com.dalretra.formulamanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds each map in arrayList to a row, then lets a tap on the Giorno view show that row's
 * "sGiorno" value as a short toast.
 */
public class CustomAdapterCalendar extends SimpleAdapter {
	 
	ArrayList<HashMap<String, String>> arrayList;
	Context context;
	LayoutInflater inflater;
	
    public CustomAdapterCalendar(Context context, ArrayList<HashMap<String, String>> arrayList, int resource, String[] from, int[] to) {
        super(context, arrayList, resource, from, to);

        this.context = context;
        this.arrayList = arrayList;
        LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and binds it. A reused row gets a new listener
        // that replaces the old one, so the toast follows the current position.
        View view = super.getView(position, convertView, parent);

        TextView textview = view.findViewById(R.id.Giorno);
        textview.setOnClickListener(new View.OnClickListener() { 

            @Override
            public void onClick(View v) {
                // The final position captured above selects the map whose "sGiorno" entry is
                // shown.
                Toast.makeText(context, arrayList.get(position ).get("sGiorno"), Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }
}
