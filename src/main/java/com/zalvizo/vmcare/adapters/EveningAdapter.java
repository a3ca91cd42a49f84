/*
 * Lists one day's evening time slots as chips that a tap toggles between selected (white on dark
 * blue) and unselected (black on light blue). The slot list is read from, and written back to, the
 * day at a given position in the DoctorPracticeFragment singleton's dayVec. Selections therefore
 * land in that shared model and are not reported through a listener. The count array mirrors each
 * slot's selected flag and is resynced from the model on every bind. Taps work only when the
 * adapter was created with index 1.
 */
package com.zalvizo.vmcare.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.fragments.DoctorPracticeFragment;
import com.zalvizo.vmcare.listeners.AppView;
import com.zalvizo.vmcare.models.Day;

import java.util.List;

public class EveningAdapter extends RecyclerView.Adapter<EveningAdapter.RecyclerViewHolders> {
    private AppView rowItemSelect;
    private List<Day.Evening> itemList;
    private Context mContext;
    /**
     * Shared singleton whose dayVec owns the slot lists; this adapter reads and writes it
     * directly.
     */
    DoctorPracticeFragment doctorPracticeFragment;
    /**
     * 1 binds rows enabled for tapping; any other value binds them disabled, and disabled views do
     * not deliver clicks, so they are display only.
     */
    int mIndex = 0;
    int mPosition;
    /**
     * One entry per slot: 1 when selected, 0 when not. It is sized once in the constructor, so the
     * day's evening list must keep its length while this adapter is in use.
     */
    int[] count;

    public EveningAdapter(Context context, int position, int index) {
        this.mContext = context;
        this.mPosition = position;
        doctorPracticeFragment = DoctorPracticeFragment.getInstance();
        // position must be a valid index into dayVec, or get throws.
        this.itemList = doctorPracticeFragment.dayVec.get(position).getEvenings();
        this.mIndex = index;
        count = new int[itemList.size()];
        for (int i = 0; i < itemList.size(); i++) {
            count[i] = 0;
        }
    }

    @Override
    public EveningAdapter.RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_time, null);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    public void setOnRowItemSelectedListener(AppView rowItemSelect) {
        this.rowItemSelect = rowItemSelect;
    }

    @Override
    public void onBindViewHolder(final EveningAdapter.RecyclerViewHolders holder, final int i) {
        final Day.Evening evening = itemList.get(i);
        if (mIndex == 1) {
            holder.rl_row_item.setEnabled(true);
        } else {
            holder.rl_row_item.setEnabled(false);
        }
        holder.rl_row_item.setTag(evening);
        holder.tv_time.setText(evening.getLabel());


        // Bind copies the model's flag into count[i], so a redrawn chip starts from the saved
        // selection rather than from an earlier tap.
        if (evening.isSelected()) {
            count[i] = 1;
            holder.tv_time.setTextColor(Color.WHITE);
            holder.tv_time.setBackgroundResource(R.drawable.rounded_corners_dark_blue);

        } else {
            count[i] = 0;
            holder.tv_time.setTextColor(Color.BLACK);
            holder.tv_time.setBackgroundResource(R.drawable.rounded_corners_blue);
        }

        holder.rl_row_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (view == holder.rl_row_item) {
                    Day.Evening evening = (Day.Evening) holder.rl_row_item.getTag();
                    // An unselected slot has count[i] 0, so a tap sets its flag true, count[i] to
                    // 1 and the dark style. A second tap takes the else branch and reverts all
                    // three.
                    if (count[i] == 0) {
                        evening.setSelected(true);
                        count[i] = 1;
                        holder.tv_time.setTextColor(Color.WHITE);
                        holder.tv_time.setBackgroundResource(R.drawable.rounded_corners_dark_blue);

                    } else {
                        evening.setSelected(false);
                        count[i] = 0;
                        holder.tv_time.setTextColor(Color.BLACK);
                        holder.tv_time.setBackgroundResource(R.drawable.rounded_corners_blue);
                    }
                    // Stores the slot back at its index and hands the list to the day at
                    // mPosition. The fragment's day then holds the change whether or not
                    // getEvenings returned its own list.
                    itemList.set(i, evening);
                    doctorPracticeFragment.dayVec.get(mPosition).setEvenings(itemList);

                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout rl_row_item;
        public TextView tv_time;

        public RecyclerViewHolders(View itemView) {
            super(itemView);

            // Clicks on the bare item view go to the empty onClick; the toggle is bound to
            // rl_row_item during bind.
            itemView.setOnClickListener(this);


            rl_row_item = (RelativeLayout) itemView.findViewById(R.id.rl_row_item);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }

        @Override
        public void onClick(View view) {

        }

    }


    public Day.Evening getItem(int pos) {
        return itemList.get(pos);
    }

    /**
     * One view type per position, so a holder is reused only at its own row.
     */
    @Override
    public int getItemViewType(int pos) {
        return pos;
    }

}
