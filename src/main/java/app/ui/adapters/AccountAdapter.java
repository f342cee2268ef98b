package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorsano.zcastle.R;

import java.util.List;

/**
 * Lists accounts with account_row. Each row's name view is tagged with its AccountItem.
 */
public class AccountAdapter extends ArrayAdapter<AccountItem> {
    protected LayoutInflater inflater = null;

    public AccountAdapter(Context context, int textViewResourceId, List<AccountItem> objects) {
        super(context, textViewResourceId, objects);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        AccountViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to reinflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            // Inflating with a null parent means the layout params of the row's root element are
            // not applied.
            convertView = inflater.inflate(R.layout.account_row, null);

            // Creates a ViewHolder and store a reference to the child view
            // we want to bind data to.
            holder = new AccountViewHolder();
            holder.nameView = convertView.findViewById(R.id.name);

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (AccountViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        holder.nameView.setTag(getItem(position));

        // Same holder as above, read back from the tag.
        AccountViewHolder viewHolder = (AccountViewHolder) convertView.getTag();
        AccountItem item = getItem(position);

        // Update the text
        if (item != null) {
            // The text comes from AccountItem.toString: the username, or the uuid when the
            // username is empty, followed by the platform.
            viewHolder.nameView.setText(item.toString());
        }

        return convertView;
    }

    public static class AccountViewHolder {
        public TextView nameView;
    }

}
