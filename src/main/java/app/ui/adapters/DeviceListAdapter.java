package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.dashboard.service.ConnectionListener;

import com.dorsano.zcastle.R;

import java.util.List;

/**
 * Shows each DeviceItem by name in an account_row layout.
 */
public class DeviceListAdapter extends ArrayAdapter<DeviceItem> implements ConnectionListener {
    protected LayoutInflater inflater = null;

    protected static class DeviceViewHolder {
        TextView nameView;
    }

    public DeviceListAdapter(Context context, int textViewResourceId, List<DeviceItem> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        DeviceViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to reinflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            // Reuses account_row, so that layout must keep a TextView with id name.
            convertView = inflater.inflate(R.layout.account_row, null);

            // Creates a ViewHolder and store a reference to the child view
            // we want to bind data to.
            holder = new DeviceViewHolder();
            holder.nameView = convertView.findViewById(R.id.name);

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (DeviceViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        holder.nameView.setTag(getItem(position));

        DeviceViewHolder viewHolder = (DeviceViewHolder) convertView.getTag();
        DeviceItem item = getItem(position);

        // Update the text
        if (item != null) {
            // No null check on the record here, so every item must wrap a non-null DeviceRecord
            // with a device.
            viewHolder.nameView.setText(item.getDevice().getDevice().getName());
        }

        return convertView;
    }

    @Override
    public void onControllerReady() {

    }
}
