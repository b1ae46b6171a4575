/*
 * A SimpleAdapter that, after the normal binding of map values to row views, makes each row's
 * Driver text show a short toast with that row's Country value when tapped.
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

public class CustomAdapter extends SimpleAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<HashMap<String, String>> arrayList;
    public CustomAdapter(Context context, ArrayList<HashMap<String, String>> arrayList, int resource, String[] from, int[] to){
        super(context, arrayList , resource, from, to);
        this.context = context;
        this.arrayList = arrayList;
        LayoutInflater.from(context);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // The parent handles inflation, recycling and binding. The listener is reset on every
        // call, so a recycled row reports the map at its current position.
        convertView = super.getView(position,convertView,parent);
        TextView textView = convertView.findViewById(R.id.Driver);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, arrayList.get(position).get("Country"), Toast.LENGTH_SHORT).show();
            }
        });
        return convertView;
    }
}
