/*
 * Supplies rows for the navigation list from the screen_list string array, delegating count, item
 * and id lookups to a wrapped ArrayAdapter and building each row itself. Each row shows the item's
 * text and an access icon whose visibility depends on the model's app mode and the row position.
 */
package com.bravotec.mosaic.gui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravotec.mosaic.R;
import com.bravotec.mosaic.model.Settings;

public class NavigationAdapter extends BaseAdapter {
    protected ArrayAdapter arrayAdapter;
    protected MosaicActivity activity;


    public NavigationAdapter(MosaicActivity activity) {
        this.activity = activity;
        arrayAdapter = ArrayAdapter.createFromResource(activity,
                R.array.screen_list, android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public int getCount() {
        return arrayAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return arrayAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return arrayAdapter.getItemId(position);
    }

    /**
     * A new row is inflated on every call; convertView is not reused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View row = inflater.inflate(R.layout.navigation_item, parent, false);

        Object item = arrayAdapter.getItem(position);
        TextView textView = (TextView) row.findViewById(R.id.nav_textView);
        textView.setText(item.toString());

        ImageView image = (ImageView) row.findViewById(R.id.nav_access_icon);
        image.setImageResource(R.drawable.ic_access_pro);

        // only show pro icon in FREE mode, for screens from position 5 on
        if (activity.getModel().settings.appMode != Settings.AppMode.FREE || position < 5) {
            image.setVisibility(View.INVISIBLE);
        }

        // hide the entry at position 6 outside DEV mode
        if (activity.getModel().settings.appMode != Settings.AppMode.DEV
                && position == 6) {
            textView.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
        }

        return row;
    }
}
