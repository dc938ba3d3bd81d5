/*
 * Feeds a list of Country objects to a ListView, one text row per country, with alternating grey
 * and white backgrounds. It holds the CountryListFragment that created it and calls that
 * fragment's showSection with the tapped country's name and code. Rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package com.zallalio.apps.elearning.enrollment;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.utils.AppHelper;

import java.util.ArrayList;

public class CountryAdapter extends BaseAdapter {
    private ArrayList<Country> countries = new ArrayList<Country>();
    private Context context;
    private LayoutInflater inflater;
    private CountryListFragment fragment;

    public CountryAdapter(FragmentActivity context,CountryListFragment fragment) {
        this.context = context;
        this.fragment=fragment;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public Country getCountry(int pos){
        return countries.get(pos);
    }

    /**
     * A null list is ignored and the previous one stays shown. Otherwise the caller's own list
     * object is stored, not a copy, and the view is told to redraw.
     */
    public void setCountries(ArrayList<Country> newCountries) {
        if (newCountries != null) {
            countries = null;
            countries = newCountries;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int pos) {
        return getCountry(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its typeface set only when there is no recycled view; recycled
        // rows keep both and only get new text, colour and listener.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_country_list, parent, false);
            holder.countryName = (TextView)convertView.findViewById(R.id.txt_countryName);
            ((TextView) convertView.findViewById(R.id.txt_countryName)).setTypeface(AppHelper.getRegularTypeface(context));
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        //Set color in listView
        if(position%2 == 0)
        {
            // The colour depends only on the row's position, so a recycled view is recoloured on
            // every bind: row 0 is grey, row 1 white, row 2 grey again.
            convertView.setBackgroundColor(Color.rgb(238,233,233));
        }
        else
        {
            convertView.setBackgroundColor(Color.rgb(255, 255, 255 ));

        }
        if (holder != null) {
            holder.countryName.setText(countries.get(position).getName());


            // The click is caught on the text view rather than through the list's item click, and
            // a new listener is set on every bind. This matters because recycled rows must report
            // the position they now show, not the one they were first built for.
            holder.countryName.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fragment.showSection(countries.get(position).getName(),countries.get(position).getCode());
                        }
                    }
            );
        }
        return convertView;
    }

    public static class ViewHolder
    {
        TextView countryName;

    }
}
