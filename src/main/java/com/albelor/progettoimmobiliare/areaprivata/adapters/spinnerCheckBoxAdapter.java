/*
 * Spinner adapter that draws every spinnerArrayAdapter item, in both the closed spinner and its
 * dropdown, as a title with a checkbox showing the item's stored selection. The row views are
 * recycled through a ViewHolder kept in each view's tag. The first position's checkbox is hidden
 * so that item reads as a header.
 */
package com.albelor.progettoimmobiliare.areaprivata.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.R;

import java.util.ArrayList;
import java.util.List;

public class spinnerCheckBoxAdapter extends ArrayAdapter<spinnerArrayAdapter> {

    private Context mContext;
    private ArrayList<spinnerArrayAdapter> listState;
    private spinnerCheckBoxAdapter myAdapter;
    private boolean isFromView = false;

    public spinnerCheckBoxAdapter(Context context, int resource, List<spinnerArrayAdapter> objects) {
        super(context, resource, objects);
        this.mContext = context;
        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        this.listState = (ArrayList<spinnerArrayAdapter>) objects;
        this.myAdapter = this;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The dropdown rows and the closed spinner use the same layout through getCustomView.
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only a new view is inflated and searched; a recycled one reuses the holder stored in its
        // tag.
        if (convertView == null) {
            LayoutInflater layoutInflator = LayoutInflater.from(mContext);
            convertView = layoutInflator.inflate(R.layout.spinner_checkbox, null);
            holder = new ViewHolder();
            holder.mTextView = (TextView) convertView.findViewById(androidx.loader.R.id.text);
            holder.mCheckBox = (CheckBox) convertView.findViewById(androidx.appcompat.R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mTextView.setText(listState.get(position).getTitle());
        // isFromView is true only while setChecked applies the stored state, marking that change
        // as coming from binding rather than from the user.
        isFromView = true;
        holder.mCheckBox.setChecked(listState.get(position).isSelected());
        isFromView = false;

        // INVISIBLE rather than GONE keeps the checkbox's space, so the title at position 0 stays
        // aligned with the other rows.
        if ((position == 0)) {
            holder.mCheckBox.setVisibility(View.INVISIBLE);
        } else {
            holder.mCheckBox.setVisibility(View.VISIBLE);
        }
        // The tag stores the position so the listener can tell which item's checkbox changed, even
        // on a recycled view.
        holder.mCheckBox.setTag(position);
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int getPosition = (Integer) buttonView.getTag();
            }
        });

        return convertView;
    }

    /**
     * Caches the two child views so binding a recycled row skips findViewById.
     */
    private class ViewHolder {
        private TextView mTextView;
        private CheckBox mCheckBox;
    }
}
