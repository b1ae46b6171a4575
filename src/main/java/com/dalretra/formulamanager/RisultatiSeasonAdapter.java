/*
 * Supplies a list widget with one row per RisultatiSeason, taken from a list the caller passes in;
 * each row is built from the list_item_col_rs layout with twenty-two text cells. getView inflates
 * a row only when the framework offers none to recycle. It caches the cell lookups in a ViewHolder
 * stored as the row's tag, then copies every field of the item at that position into its cell. The
 * adapter keeps the caller's list rather than a copy, and nothing here calls notifyDataSetChanged.
 */
package com.dalretra.formulamanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class RisultatiSeasonAdapter extends BaseAdapter {

    /**
     * Stored, not copied. getCount, getItem and getView all index into it, so it must not be null
     * and positions must stay below its size.
     */
    private ArrayList<RisultatiSeason> RisultatiSeasonArrayList;

    /**
     * Used only to obtain the layout inflater service.
     */
    private Context context;


    /**
     * Neither argument is checked, so a null list fails on the first getCount call.
     */
    public RisultatiSeasonAdapter(Context context,ArrayList<RisultatiSeason> RisultatiSeasonArrayList)
    {
        this.context = context;
        this.RisultatiSeasonArrayList = RisultatiSeasonArrayList;
    }

    /**
     * The framework reads this once, when the adapter is set. Every row uses the same layout, so
     * there is one view type, whatever the list holds.
     */
    @Override
    public int getViewTypeCount()
    {
       return 1;
    }

    @Override
    public int getCount() {
        // An empty list gives zero, so the list shows no rows.
        return RisultatiSeasonArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the stored object itself. An out-of-range position throws
        // IndexOutOfBoundsException from ArrayList.get.
        return RisultatiSeasonArrayList.get(position);

    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so a click listener's id argument is always 0 and only the
        // position identifies the item.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is of the one view type, so any recycled row can be offered back.
        return 0;
    }


    /**
     * Holds the twenty-two cell views of one inflated row so that recycled rows skip findViewById.
     * It is attached with setTag and read back with getTag, so a row's tag must not be reused for
     * anything else.
     */
    private class ViewHolder {
        protected TextView tvDriver;
        protected TextView tvPosition1;
        protected TextView tvPosition2;
        protected TextView tvPosition3;
        protected TextView tvPosition4;
        protected TextView tvPosition5;
        protected TextView tvPosition6;
        protected TextView tvPosition7;
        protected TextView tvPosition8;
        protected TextView tvPosition9;
        protected TextView tvPosition10;
        protected TextView tvPosition11;
        protected TextView tvPosition12;
        protected TextView tvPosition13;
        protected TextView tvPosition14;
        protected TextView tvPosition15;
        protected TextView tvPosition16;
        protected TextView tvPosition17;
        protected TextView tvPosition18;
        protected TextView tvPosition19;
        protected TextView tvPosition20;
        protected TextView tvPunti;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder viewHolder = null;

        // With no recycled row, a fresh one is inflated and each cell is looked up once. With a
        // recycled row, the holder saved in its tag is reused; this works because every row here
        // was built and tagged by this branch.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflator = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout parameters of the XML root are not
            // resolved against the list. The attach flag has no effect without a parent.
            view = inflator.inflate(R.layout.list_item_col_rs, null, true);

            viewHolder.tvDriver = view.findViewById(R.id.tvDriver);
            viewHolder.tvPosition1 = view.findViewById(R.id.tvPosition1);
            viewHolder.tvPosition2 = view.findViewById(R.id.tvPosition2);
            viewHolder.tvPosition3 = view.findViewById(R.id.tvPosition3);
            viewHolder.tvPosition4 = view.findViewById(R.id.tvPosition4);
            viewHolder.tvPosition5 = view.findViewById(R.id.tvPosition5);
            viewHolder.tvPosition6 = view.findViewById(R.id.tvPosition6);
            viewHolder.tvPosition7 = view.findViewById(R.id.tvPosition7);
            viewHolder.tvPosition8 = view.findViewById(R.id.tvPosition8);
            viewHolder.tvPosition9 = view.findViewById(R.id.tvPosition9);
            viewHolder.tvPosition10 = view.findViewById(R.id.tvPosition10);
            viewHolder.tvPosition11 = view.findViewById(R.id.tvPosition11);
            viewHolder.tvPosition12 = view.findViewById(R.id.tvPosition12);
            viewHolder.tvPosition13 = view.findViewById(R.id.tvPosition13);
            viewHolder.tvPosition14 = view.findViewById(R.id.tvPosition14);
            viewHolder.tvPosition15 = view.findViewById(R.id.tvPosition15);
            viewHolder.tvPosition16 = view.findViewById(R.id.tvPosition16);
            viewHolder.tvPosition17 = view.findViewById(R.id.tvPosition17);
            viewHolder.tvPosition18 = view.findViewById(R.id.tvPosition18);
            viewHolder.tvPosition19 = view.findViewById(R.id.tvPosition19);
            viewHolder.tvPosition20 = view.findViewById(R.id.tvPosition20);
            viewHolder.tvPunti = view.findViewById(R.id.tvPunti);
            // Stored so that a later getView receiving this row as convertView can find its cells
            // again.
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // Each value goes through String.valueOf, so a null field shows as the text "null" instead
        // of failing. The item is fetched from the list again for each of the twenty-two cells.
        viewHolder.tvDriver
                .setText(String.valueOf(RisultatiSeasonArrayList.get(position).getDriver()));
        viewHolder.tvPosition1
                .setText(String.valueOf(RisultatiSeasonArrayList.get(position).getPosition1()));
        viewHolder.tvPosition2
                .setText(String.valueOf(RisultatiSeasonArrayList.get(position).getPosition2()));
        viewHolder.tvPosition3
                .setText(String.valueOf(RisultatiSeasonArrayList.get(position).getPosition3()));
        viewHolder.tvPosition4
                .setText(String.valueOf(RisultatiSeasonArrayList.get(position).getPosition4()));
        viewHolder.tvPosition5
                .setText(String.valueOf(RisultatiSeasonArrayList.get(position).getPosition5()));
        viewHolder.tvPosition6
                .setText(String.valueOf(RisultatiSeasonArrayList.get(position).getPosition6()));
        viewHolder.tvPosition7
                .setText(String.valueOf(RisultatiSeasonArrayList.get(position).getPosition7()));
        viewHolder.tvPosition8
                .setText(String.valueOf(RisultatiSeasonArrayList.get(position).getPosition8()));
        viewHolder.tvPosition9
                .setText(String.valueOf(RisultatiSeasonArrayList.get(position).getPosition9()));
        viewHolder.tvPosition10
                .setText(String.valueOf(RisultatiSeasonArrayList.get(position).getPosition10()));
        viewHolder.tvPosition11
                .setText(String.valueOf(RisultatiSeasonArrayList.get(position).getPosition11()));
        viewHolder.tvPosition12
                .setText(String.valueOf(RisultatiSeasonArrayList.get(position).getPosition12()));
        viewHolder.tvPosition13
                .setText(String.valueOf(RisultatiSeasonArrayList.get(position).getPosition13()));
        viewHolder.tvPosition14
                .setText(String.valueOf(RisultatiSeasonArrayList.get(position).getPosition14()));
        viewHolder.tvPosition15
                .setText(String.valueOf(RisultatiSeasonArrayList.get(position).getPosition15()));
        viewHolder.tvPosition16
                .setText(String.valueOf(RisultatiSeasonArrayList.get(position).getPosition16()));
        viewHolder.tvPosition17
                .setText(String.valueOf(RisultatiSeasonArrayList.get(position).getPosition17()));
        viewHolder.tvPosition18
                .setText(String.valueOf(RisultatiSeasonArrayList.get(position).getPosition18()));
        viewHolder.tvPosition19
                .setText(String.valueOf(RisultatiSeasonArrayList.get(position).getPosition19()));
        viewHolder.tvPosition20
                .setText(String.valueOf(RisultatiSeasonArrayList.get(position).getPosition20()));
        viewHolder.tvPunti
                .setText(String.valueOf(RisultatiSeasonArrayList.get(position).getPunti()));

        // The returned row is either new or recycled. Every cell has just been overwritten, so no
        // text from the row's previous item remains.
        return view;
    }
}
