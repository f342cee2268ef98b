/*
 * Feeds device items to a spinner using the same row layout and label id as the scene adapter,
 * keeping each row's label in a holder tagged on the view so recycled rows reuse it. Rows show the
 * device name from VeraItem.toString.
 */
package com.dorsano.zcastle.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorsano.zcastle.R;

import java.util.List;

public class VeraAdapter extends ArrayAdapter<VeraItem> {

    public VeraAdapter(Context context, int resource, List<VeraItem> objects) {
        super(context, resource, objects);
    }

    private static class ViewHolder {
        private TextView label;
    }

    ViewHolder holder ;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates only when there is no view to recycle; otherwise the tag set here returns the
        // holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.scene_widget_config_vera_item, parent, false);
            holder =new ViewHolder();
            holder.label = convertView.findViewById(R.id.scene_cfg_vera_item);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VeraItem item = getItem(position);
        // A null item leaves the row's previous label text in place.
        if (item != null) {
            // My layout has only one TextView
            holder.label.setText(item.toString());
        }

        return convertView;
    }

}
