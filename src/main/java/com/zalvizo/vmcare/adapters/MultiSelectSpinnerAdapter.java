/*
 * Backs a spinner drop-down whose rows are either selectable specialities or plain text values.
 * getView inflates or reuses a row through ViewHolder, binds the item and attaches a click
 * listener to the row layout. For SpecialitiesData.Specialities items the check icon's visibility
 * mirrors the item's is_Selected flag, and a tap flips both. For any other item a tap passes the
 * row text to the hosting activity's notifySpinnerData. After each tap notifyDataSetChanged
 * redraws the list so the shown icons follow the flags.
 */
package com.zalvizo.vmcare.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.activities.Doctor_Appointment_History_Activity;
import com.zalvizo.vmcare.activities.Doctor_Profile_Activity;
import com.zalvizo.vmcare.activities.Patient_Appointment_History_Activity;
import com.zalvizo.vmcare.activities.Patient_Profile_Activity;
import com.zalvizo.vmcare.activities.Sign_up_Activity;
import com.zalvizo.vmcare.models.SpecialitiesData;

import java.util.List;

public class MultiSelectSpinnerAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Backing list, kept by reference, so changes the caller makes to it show up on the next
     * redraw.
     */
    private List<? extends Object> listObject;
    /**
     * Item most recently bound by getView; being an instance field, it is overwritten on every
     * getView call and read again inside the click listeners.
     */
    private Object object;

    public MultiSelectSpinnerAdapter(Context context, List<? extends Object> cities) {
        mContext = context;
        listObject = cities;
    }

    @Override
    public int getCount() {
        return listObject.size();
    }

    @Override
    public Object getItem(int position) {
        return listObject.get(position);
    }

    /**
     * Returns 0 for every position, so item ids cannot tell items apart.
     */
    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        object = listObject.get(position);
        final ImageView checkBox;
        final TextView textViewTitle;
        final LinearLayout layout;
        // A new row is inflated only when no recycled view is supplied; the holder stored in the
        // tag saves repeated findViewById lookups when a view is reused.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_spinner_checkbox, null, false);
            checkBox = (ImageView) convertView.findViewById(R.id.chk_spinner);
            textViewTitle = (TextView) convertView.findViewById(R.id.tv_title);
            layout = (LinearLayout) convertView.findViewById(R.id.ll_object);
            ViewHolder holder = new ViewHolder(checkBox, textViewTitle, layout);
            convertView.setTag(holder);

        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            checkBox = holder.getCheckBox();
            textViewTitle = holder.getTextViewTitle();
            layout = holder.getLayout();
        }
        // The icon carries its row's item so the click listener can fetch and update that same
        // item later.
        checkBox.setTag(object);
        if (object instanceof SpecialitiesData.Specialities) {
            SpecialitiesData.Specialities state = (SpecialitiesData.Specialities) object;
            // Visibility is reset from the flag on every bind, because a recycled row may still
            // show the previous item's icon.
            if (state.isIs_Selected()) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            textViewTitle.setText(state.getLabel());
        } else {
            checkBox.setVisibility(View.GONE);
            // Plain values may wrap across lines, and their text comes from toString.
            textViewTitle.setSingleLine(false);
            textViewTitle.setText(object.toString());
        }
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (object instanceof SpecialitiesData.Specialities) {
                    // Toggle: a visible icon means selected, so hiding it clears is_Selected and
                    // showing it sets it; the change is written to the item object itself, which
                    // stays in listObject.
                    SpecialitiesData.Specialities state = (SpecialitiesData.Specialities) checkBox.getTag();
                    if (checkBox.getVisibility() == View.VISIBLE) {
                        checkBox.setVisibility(View.GONE);
                        state.setIs_Selected(false);
                    } else {
                        checkBox.setVisibility(View.VISIBLE);
                        state.setIs_Selected(true);
                    }
                } else {
                    // Only these five activity types receive the chosen text; with any other
                    // context the tap does nothing except the redraw below.
                    if (mContext instanceof Sign_up_Activity) {
                        ((Sign_up_Activity) mContext).notifySpinnerData(textViewTitle.getText().toString());
                    } else if (mContext instanceof Patient_Profile_Activity) {
                        ((Patient_Profile_Activity) mContext).notifySpinnerData(textViewTitle.getText().toString());
                    } else if (mContext instanceof Doctor_Profile_Activity) {
                        ((Doctor_Profile_Activity) mContext).notifySpinnerData(textViewTitle.getText().toString());
                    } else if (mContext instanceof Doctor_Appointment_History_Activity) {
                        ((Doctor_Appointment_History_Activity) mContext).notifySpinnerData(textViewTitle.getText().toString());
                    } else if (mContext instanceof Patient_Appointment_History_Activity) {
                        ((Patient_Appointment_History_Activity) mContext).notifySpinnerData(textViewTitle.getText().toString());
                    }
                }
                // Rebinds all rows so every icon matches the updated flags.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Caches the three child views of one inflated row and is stored as that row's tag.
     */
    class ViewHolder {
        private TextView textViewTitle;
        private ImageView checkBox;
        LinearLayout ll_layout;

        public ViewHolder(ImageView checkBox, TextView textViewTitle, LinearLayout ll_layout) {
            this.checkBox = checkBox;
            this.textViewTitle = textViewTitle;
            this.ll_layout = ll_layout;
        }

        public LinearLayout getLayout() {
            return ll_layout;
        }

        public ImageView getCheckBox() {
            return checkBox;
        }

        public TextView getTextViewTitle() {
            return textViewTitle;
        }
    }
}
