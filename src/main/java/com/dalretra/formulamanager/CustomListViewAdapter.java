/*
 * Binds each RowItem to a row of R.layout.list_item: image resource, driver and text. getView
 * inflates a row only when no recycled view is passed. It keeps the three child views in a
 * ViewHolder stored as the view's tag and reads that holder back for recycled rows, so
 * findViewById runs once per inflated row.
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

public class CustomListViewAdapter extends ArrayAdapter<RowItem> {

    Context context;

    public CustomListViewAdapter(Context context, int resourceId, List<RowItem> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    /*private view holder class*/
    private class ViewHolder {
        ImageView imageView;
        TextView txtDriver;
        TextView txtText;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        RowItem rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Inflated with no parent, so layout params on the list_item root are not applied.
            convertView = mInflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.Auto);
            holder.txtDriver = convertView.findViewById(R.id.Driver);
            holder.txtText = convertView.findViewById(R.id.Text);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // All three fields are set on every call, so a recycled row never keeps the previous
        // item's values.
        holder.imageView.setImageResource(rowItem.getImageId());
        holder.txtDriver.setText(rowItem.getDriver());
        holder.txtText.setText(rowItem.getText());

        return convertView;
    }
}
