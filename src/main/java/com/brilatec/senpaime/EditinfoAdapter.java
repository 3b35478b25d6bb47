/*
 * Displays read-only profile rows, each a title and its text taken from one Editinfodata item.
 * Recycled row views are reused, and both text fields are set again on every call so they match
 * the current position.
 */
package com.brilatec.senpaime;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class EditinfoAdapter extends ArrayAdapter<Editinfodata> {

    private static final String TAG = "EditinfoAdapter";
    List<Editinfodata> editinfodataList;
    public EditinfoAdapter(Context context, int resource,List<Editinfodata> editinfodataList) {
        super(context, resource, editinfodataList);
        this.editinfodataList = editinfodataList;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Reads from its own field, which is the same list object handed to ArrayAdapter, so the
        // row count and row contents come from one list.
        final Editinfodata Editinfo_data = editinfodataList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.editinfo_list_item, parent, false);
        }

        TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
        tvTitle.setText(Editinfo_data.gettitle());

        TextView tv = (TextView) convertView.findViewById(R.id.item_text);
        tv.setText(Editinfo_data.gettext());


        return convertView;
    }

}
