/*
 * Shows consultation types as checkbox rows labelled with the type name and either a note or a
 * price, and records each tick directly in the model objects of the caller's list. The mode passed
 * to the constructor decides whether the boxes can change: 1 enables them, and any other value
 * leaves them disabled. Selected state lives in each item's Is_Selected flag, which binding reads
 * to restore the box and the checkbox listener writes when the user changes it.
 */
package com.zalvizo.vmcare.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.listeners.AppView;
import com.zalvizo.vmcare.models.ConsultationTypesData;

import java.util.List;

public class DoctorConsultationTypeAdapter extends RecyclerView.Adapter<DoctorConsultationTypeAdapter.RecyclerViewHolders> {
    private List<ConsultationTypesData.ConsultationTypes> itemList;
    private Context mContext;
    private AppView rowItemSelect;
    /**
     * 1 means editable; set from the constructor's state argument and read on every bind.
     */
    public int mIndex = 0;

    public DoctorConsultationTypeAdapter(Context context, List<ConsultationTypesData.ConsultationTypes> itemList, int state) {
        this.itemList = itemList;
        this.mContext = context;
        this.mIndex = state;
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor_practice_type, parent, false);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    public void setOnRowItemSelectedListener(AppView rowItemSelect) {
        this.rowItemSelect = rowItemSelect;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolders holder, final int position) {

        final ConsultationTypesData.ConsultationTypes data = itemList.get(position);
        holder.tv_i_agree.setText(data.getConsType());

        // A fee of exactly "0" after trimming shows the note instead of a price, so note "Free"
        // gives " (Free)". Otherwise symbol "$" and fee "500" give " ($500)".
        if(data.getFees()!=null && data.getFees().trim().equalsIgnoreCase("0")){
            holder.tv_notes.setText(" ("+data.getNots()+")");

        }else{
            holder.tv_notes.setText(" ("+data.getCurrencysymbol()+data.getFees()+")");
        }
        // The tag carries the item itself, so the listener updates that model object without
        // looking it up again.
        holder.chk_terms.setTag(data);

        // The box is restored from the model before this bind's listener is attached.
        if (data.isIs_Selected()) {
            holder.chk_terms.setChecked(true);

        } else {
            holder.chk_terms.setChecked(false);

        }
        if (mIndex == 1) {
            holder.chk_terms.setEnabled(true);
        } else {
            holder.chk_terms.setEnabled(false);
        }

        // Writes the new state into the tagged item and stores it back at the position captured by
        // this bind.
        holder.chk_terms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView == holder.chk_terms) {
                    ConsultationTypesData.ConsultationTypes td = (ConsultationTypesData.ConsultationTypes) holder.chk_terms.getTag();


                    if (holder.chk_terms.isChecked()) {
                        td.setIs_Selected(true);

                    } else {
                        td.setIs_Selected(false);

                    }
                    itemList.set(position, td);

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    public ConsultationTypesData.ConsultationTypes getItem(int position) {
        return itemList.get(position);
    }

    /**
     * Each position is its own view type, so holders are only recycled for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_i_agree,tv_notes;
        public CheckBox chk_terms;
        public RelativeLayout rl_check;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            rl_check = (RelativeLayout) itemView.findViewById(R.id.rl_check);
            tv_i_agree = (TextView) itemView.findViewById(R.id.tv_i_agree);
            tv_notes= (TextView) itemView.findViewById(R.id.tv_notes);
            chk_terms = (CheckBox) itemView.findViewById(R.id.chk_terms);

        }

        @Override
        public void onClick(View v) {

        }


    }

}
