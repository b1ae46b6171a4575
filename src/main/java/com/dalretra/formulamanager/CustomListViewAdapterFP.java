/*
 * Fills list rows from RowItemFP items using a view holder. A row view is inflated from
 * list_item_fp only when no recycled view is offered. Its six child views are looked up once and
 * stored in the view's tag. Every call then sets five texts and one image from the item at that
 * position.
 */
package com.dalretra.formulamanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CustomListViewAdapterFP extends ArrayAdapter<RowItemFP> {

    /**
     * Kept to obtain the layout inflater service in getView.
     */
    Context context;

    public CustomListViewAdapterFP(Context context, int resourceId, List<RowItemFP> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    /*private view holder class*/
    private class ViewHolder {
        /**
         * Cached child views of one row, so findViewById runs only when the row is first inflated.
         */
        TextView txtPosition;
        TextView txtNumber;
        ImageView imageViewAuto;
        TextView txtDriver;
        TextView txtTime;
        TextView txtDistacco;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        RowItemFP rowItemFP = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_fp, null);
            holder = new ViewHolder();
            holder.txtPosition = convertView.findViewById(R.id.Position);
            holder.txtNumber = convertView.findViewById(R.id.Number);
            holder.imageViewAuto = convertView.findViewById(R.id.Auto);
            holder.txtDriver = convertView.findViewById(R.id.Driver);
            holder.txtTime = convertView.findViewById(R.id.Time);
            holder.txtDistacco = convertView.findViewById(R.id.Distacco);
            // The else branch relies on each recycled view having been tagged here with its
            // holder.
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Every child is rewritten on each call, so a recycled row keeps nothing from its previous
        // item.
        holder.txtPosition.setText(rowItemFP.getSriPosition());
        holder.txtNumber.setText(rowItemFP.getSriNumber());
        // Takes a resource id, so getImageIdAuto must return a drawable resource id.
        holder.imageViewAuto.setImageResource(rowItemFP.getImageIdAuto());
        holder.txtDriver.setText(rowItemFP.getSriDriver());
        holder.txtTime.setText(rowItemFP.getSriTime());
        holder.txtDistacco.setText(rowItemFP.getSriDistacco());

        return convertView;
    }
}
