package tw.com.dorraro.powereip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.dorraro.powereip.R;
import tw.com.dorraro.powereip.model.Db_offlinePunch;

/**
 * Adapter for cached offline punches. It passes 0 as the layout resource because getView inflates
 * its own row layout.
 */
public class offline_punch_adapter extends ArrayAdapter {


    public offline_punch_adapter(Context context, ArrayList<Db_offlinePunch> Punch) {
        super(context, 0, Punch);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Db_offlinePunch Punch = (Db_offlinePunch) getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.offline_punch_item, null);
        }
        // Lookup view for data population
        TextView txtType = convertView.findViewById(R.id.txt_type);
        TextView txtTime = convertView.findViewById(R.id.txt_time);
        // Populate the data into the template view using the data object
        txtTime.setText(Punch.leaveDate);
        // Only type "A" is shown as on-duty. Any other value, including null, is shown as
        // off-duty.
        if ("A".equals(Punch.type)) {
            txtType.setText(getContext().getResources().getString(R.string.on_duty));
        } else {
            txtType.setText(getContext().getResources().getString(R.string.off_duty));
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
