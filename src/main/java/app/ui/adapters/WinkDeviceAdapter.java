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
 * Shows each WinkDeviceItem by name in a wink_account_row layout.
 */
public class WinkDeviceAdapter extends ArrayAdapter<WinkDeviceItem> implements ConnectionListener {
    protected LayoutInflater inflater = null;

    protected static class WinkDeviceViewHolder {
        TextView nameView;
    }

    public WinkDeviceAdapter(Context context, int textViewResourceId, List<WinkDeviceItem> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        WinkDeviceViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to reinflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            // Uses wink_account_row, which must contain a TextView with id name.
            convertView = inflater.inflate(R.layout.wink_account_row, null);

            // Creates a ViewHolder and store a reference to the child view
            // we want to bind data to.
            holder = new WinkDeviceViewHolder();
            holder.nameView = convertView.findViewById(R.id.name);

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (WinkDeviceViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        holder.nameView.setTag(getItem(position));

        WinkDeviceViewHolder viewHolder = (WinkDeviceViewHolder) convertView.getTag();
        WinkDeviceItem item = getItem(position);

        // Update the text
        if (item != null) {
            // An item with a null record leaves the recycled view showing the text it last had.
            if (item.getDevice() != null) {
                viewHolder.nameView.setText(item.getDevice().getDevice().getName());
            }

        }

        return convertView;
    }

    @Override
    public void onControllerReady() {

    }
}
