/*
 * Shows a list of domain strings in a list view, one row per string. Each string is bound into the
 * domain text view of the domain_list layout, and recycled row views are reused.
 */
package tw.com.dorraro.powereip.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tw.com.dorraro.powereip.CommonApplication;
import tw.com.dorraro.powereip.R;

public class Domain_adapter extends BaseAdapter {
    private List<String> domainList;

    public Domain_adapter(Context context, List<String> domainList) {
        this.domainList = domainList;

    }

    @Override
    public int getCount() {
        return domainList.size();
    }

    @Override
    public Object getItem(int position) {
        return domainList.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers cannot tell rows apart by id and must use the
        // position instead.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is and only a fresh one is inflated. The inflater comes from
        // CommonApplication's context because the constructor does not keep its own context.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) CommonApplication.getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.domain_list, null);
        }
        TextView txtName = convertView.findViewById(R.id.domain);
        String model = (String) getItem(position);
        Log.e("cursor", model);
        txtName.setText(model);

        return convertView;

    }


}
