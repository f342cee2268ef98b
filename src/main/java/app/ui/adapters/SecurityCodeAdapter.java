package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.core.model.SecurityCode;

import com.dorsano.zcastle.R;

import java.util.List;

/**
 * Rows from security_code_row that show each code's name and access level.
 */
public class SecurityCodeAdapter extends ArrayAdapter<SecurityCode> {
    protected LayoutInflater inflater = null;

    public static class SecurityCodeViewHolder {
        public TextView nameView;
        public TextView typeView;
    }

    public SecurityCodeAdapter(Context context, int textViewResourceId, List<SecurityCode> objects) {
        super(context, textViewResourceId, objects);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        SecurityCodeViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to reinflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.security_code_row, null);

            // Creates a ViewHolder and store references to the two children views
            // we want to bind data to.
            holder = new SecurityCodeViewHolder();
            holder.nameView = convertView.findViewById(R.id.code_name);

            // Bind the data efficiently with the holder.
            convertView.setTag(holder);

            // On a fresh row, typeView is looked up only when the item exists. With a null item it
            // stays null.
            SecurityCode code = getItem(position);
            if (code != null) {
                // Fresh rows tag the name view with the SecurityCode itself, while recycled rows
                // tag it with the name string.
                holder.nameView.setTag(code);
                holder.typeView = convertView.findViewById(R.id.code_type);
            }
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (SecurityCodeViewHolder) convertView.getTag();
            SecurityCode code = getItem(position);
            if (holder != null && code != null) {
                holder.nameView.setTag(code.getName());
                // Recycled rows tag the type view with the access constant's name.
                holder.typeView.setTag(code.getAccess().name());
            }
        }

        SecurityCodeViewHolder viewHolder = (SecurityCodeViewHolder) convertView.getTag();
        SecurityCode item = getItem(position);

        // Update the text
        if (item != null) {
            viewHolder.nameView.setText(item.getName());
            // getAccess() must be non-null for any non-null item.
            viewHolder.typeView.setText(item.getAccess().name());
        }

        return convertView;
    }
}
