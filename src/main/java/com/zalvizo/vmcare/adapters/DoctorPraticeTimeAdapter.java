/*
 * Lists the days of a practice schedule as checkbox rows. Ticking a day reveals its morning,
 * afternoon and evening sections, each a nested three-column grid filled by its own adapter built
 * from the day's position and the edit mode. Each day's selected flag in the caller's list is the
 * shared state: binding reads it to restore the box and sections, and the checkbox listener writes
 * it and rebuilds or hides the sections. Mode 1 enables the checkboxes; any other value leaves
 * them disabled, and the same mode is passed to the nested adapters.
 */
package com.zalvizo.vmcare.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.fragments.DoctorPracticeFragment;
import com.zalvizo.vmcare.listeners.AppView;
import com.zalvizo.vmcare.models.Day;

import java.util.List;

public class DoctorPraticeTimeAdapter extends RecyclerView.Adapter<DoctorPraticeTimeAdapter.RecyclerViewHolders> {
    private List<Day> itemList;
    private Context mContext;
    private AppView rowItemSelect;
    /**
     * 1 means the schedule is editable; the value is also handed to each nested adapter.
     */
    public int mIndex = 0;
    DoctorPracticeFragment doctorPracticeFragment;
    /**
     * Each of these fields holds only the adapter created most recently, by whichever row was last
     * bound or ticked.
     */
    private MorningAdapter morningTimeStringAdapter;
    private AfternoonAdapter afternoonTimeStringAdapter;
    private EveningAdapter eveningTimeStringAdapter;

    public DoctorPraticeTimeAdapter(Context context, List<Day> itemList, int state) {
        this.itemList = itemList;
        this.mContext = context;
        doctorPracticeFragment = DoctorPracticeFragment.getInstance();

        this.mIndex = state;
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor_availabilty_time, parent, false);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    public void setOnRowItemSelectedListener(AppView rowItemSelect) {
        this.rowItemSelect = rowItemSelect;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolders holder, final int position) {

        final Day data = itemList.get(position);

        // All three sections start hidden, so a holder does not keep an earlier layout; the
        // selected branch below shows them again.
        holder.rl_afternoon.setVisibility(View.GONE);
        holder.rl_evening.setVisibility(View.GONE);
        holder.rl_morning.setVisibility(View.GONE);

        holder.tv_i_agree.setText(data.getLabel());
        holder.chk_terms.setTag(data);

        if (mIndex == 1) {
            holder.chk_terms.setEnabled(true);
        } else {
            holder.chk_terms.setEnabled(false);
        }
        // A selected day gets fresh nested adapters on every bind, each given the outer position
        // and the mode.
        if (data.isSelected()) {
            holder.chk_terms.setChecked(true);

            holder.rl_afternoon.setVisibility(View.VISIBLE);
            holder.rl_evening.setVisibility(View.VISIBLE);
            holder.rl_morning.setVisibility(View.VISIBLE);

            // Each nested RecyclerView gets its own GridLayoutManager, because a layout manager
            // can be attached to only one RecyclerView at a time; 3 is the column count.
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);

            morningTimeStringAdapter = new MorningAdapter(mContext, position, mIndex);
            holder.rv_mor.setLayoutManager(layoutManager);
            holder.rv_mor.setAdapter(morningTimeStringAdapter);

            GridLayoutManager layoutManager1 = new GridLayoutManager(mContext, 3);

            afternoonTimeStringAdapter = new AfternoonAdapter(mContext, position, mIndex);
            holder.rv_after.setLayoutManager(layoutManager1);
            holder.rv_after.setAdapter(afternoonTimeStringAdapter);

            GridLayoutManager layoutManager2 = new GridLayoutManager(mContext, 3);

            eveningTimeStringAdapter = new EveningAdapter(mContext, position, mIndex);
            holder.rv_eve.setLayoutManager(layoutManager2);
            holder.rv_eve.setAdapter(eveningTimeStringAdapter);

        } else {
            holder.chk_terms.setChecked(false);
            holder.rl_afternoon.setVisibility(View.GONE);
            holder.rl_evening.setVisibility(View.GONE);
            holder.rl_morning.setVisibility(View.GONE);


        }

        // Ticking rebuilds the three grids the same way the selected bind path does; unticking
        // only hides the sections and leaves their adapters attached.
        holder.chk_terms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView == holder.chk_terms) {
                    Day td = (Day) holder.chk_terms.getTag();


                    if (holder.chk_terms.isChecked()) {
                        td.setSelected(true);

                        holder.rl_afternoon.setVisibility(View.VISIBLE);
                        holder.rl_evening.setVisibility(View.VISIBLE);
                        holder.rl_morning.setVisibility(View.VISIBLE);

                        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);

                        morningTimeStringAdapter = new MorningAdapter(mContext, position, mIndex);
                        holder.rv_mor.setLayoutManager(layoutManager);
                        holder.rv_mor.setAdapter(morningTimeStringAdapter);
                        GridLayoutManager layoutManager1 = new GridLayoutManager(mContext, 3);

                        afternoonTimeStringAdapter = new AfternoonAdapter(mContext, position, mIndex);
                        holder.rv_after.setLayoutManager(layoutManager1);
                        holder.rv_after.setAdapter(afternoonTimeStringAdapter);

                        GridLayoutManager layoutManager2 = new GridLayoutManager(mContext, 3);

                        eveningTimeStringAdapter = new EveningAdapter(mContext, position, mIndex);
                        holder.rv_eve.setLayoutManager(layoutManager2);
                        holder.rv_eve.setAdapter(eveningTimeStringAdapter);


                    } else {
                        td.setSelected(false);

                        holder.rl_afternoon.setVisibility(View.GONE);
                        holder.rl_evening.setVisibility(View.GONE);
                        holder.rl_morning.setVisibility(View.GONE);
                    }
                    // The tagged Day was read from this position during bind, so the same object
                    // goes back into its slot with its flag updated.
                    itemList.set(position, td);

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    public Day getItem(int position) {
        return itemList.get(position);
    }

    /**
     * Each position is its own view type, so a holder with nested grids is only recycled for the
     * same day.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_i_agree;
        public CheckBox chk_terms;
        public RelativeLayout rl_check;
        public RecyclerView rv_mor, rv_after, rv_eve;
        public RelativeLayout rl_morning, rl_afternoon, rl_evening;

        /**
         * Looks up the checkbox, label and the three section containers with their grids once per
         * inflated row.
         */
        public RecyclerViewHolders(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            rl_check = (RelativeLayout) itemView.findViewById(R.id.rl_check);
            tv_i_agree = (TextView) itemView.findViewById(R.id.tv_i_agree);
            chk_terms = (CheckBox) itemView.findViewById(R.id.chk_terms);
            rv_mor = (RecyclerView) itemView.findViewById(R.id.rv_mor);
            rv_after = (RecyclerView) itemView.findViewById(R.id.rv_after);
            rv_eve = (RecyclerView) itemView.findViewById(R.id.rv_eve);
            rl_morning = (RelativeLayout) itemView.findViewById(R.id.rl_morning);
            rl_afternoon = (RelativeLayout) itemView.findViewById(R.id.rl_afternoon);
            rl_evening = (RelativeLayout) itemView.findViewById(R.id.rl_evening);

        }

        @Override
        public void onClick(View v) {

        }


    }

}
