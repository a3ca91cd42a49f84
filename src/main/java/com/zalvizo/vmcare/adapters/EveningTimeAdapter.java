/*
 * Lists a doctor's evening availability slots for picking. Booked slots are drawn grey and ignore
 * taps. A tap on a free slot flips its entry in count between highlighted and plain, restyles the
 * chip, and reports the slot to the AppView listener with code 3. Highlight state lives only in
 * the count array and not in the slot objects. The listener therefore receives both selecting and
 * clearing taps and has to track which one happened itself.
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
import com.zalvizo.vmcare.listeners.AppView;
import com.zalvizo.vmcare.models.DoctorAvailabiltyResponse;

import java.util.List;

public class EveningTimeAdapter extends RecyclerView.Adapter<com.zalvizo.vmcare.adapters.EveningTimeAdapter.RecyclerViewHolders> {
    private AppView rowItemSelect;
    private List<DoctorAvailabiltyResponse.Data.Avaliability.Time.Evening> itemList;
    private Context mContext;
    /**
     * One entry per slot, 1 while highlighted, starting at 0. It is sized from the list passed in,
     * so that list's length must stay fixed for the adapter's life.
     */
    int[] count;

    public EveningTimeAdapter(Context context, List<DoctorAvailabiltyResponse.Data.Avaliability.Time.Evening> itemList) {
        // Held by reference, not copied.
        this.itemList = itemList;
        this.mContext = context;
        count = new int[itemList.size()];
        for(int i=0; i < itemList.size(); i++){
            count[i] = 0;
        }
    }

    @Override
    public EveningTimeAdapter.RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_time, null);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    public void setOnRowItemSelectedListener(AppView rowItemSelect) {
        this.rowItemSelect = rowItemSelect;
    }

    @Override
    public void onBindViewHolder(final EveningTimeAdapter.RecyclerViewHolders holder, final int i) {
        final DoctorAvailabiltyResponse.Data.Avaliability.Time.Evening evening = itemList.get(i);

        // The tag lets the click handler fetch the slot bound to this holder at tap time.
        holder.rl_row_item.setTag(evening);
        holder.tv_time.setText(evening.getLabel());


        // Booked slots and highlighted slots are restyled at bind time. Other unbooked slots
        // keep the layout's own colours or whatever a tap last set.
        if(evening.getBooked()){
            holder.tv_time.setTextColor(Color.WHITE);
            holder.tv_time.setBackgroundResource(R.drawable.rounded_corners_grey);
        } else if (count[i] == 1){
            holder.tv_time.setTextColor(Color.WHITE);
            holder.tv_time.setBackgroundResource(R.drawable.rounded_corners_dark_blue);
        }


        holder.rl_row_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoctorAvailabiltyResponse.Data.Avaliability.Time.Evening evening = (DoctorAvailabiltyResponse.Data.Avaliability.Time.Evening) holder.rl_row_item.getTag();
                // A booked slot ignores the tap entirely: no restyle and no listener call.
                if(!evening.getBooked()){
                    if (count[i] == 0){
                        count[i] = 1;
                        holder.tv_time.setTextColor(Color.WHITE);
                        holder.tv_time.setBackgroundResource(R.drawable.rounded_corners_dark_blue);

                    } else {
                        count[i] = 0;
                        holder.tv_time.setTextColor(Color.BLACK);
                        holder.tv_time.setBackgroundResource(R.drawable.rounded_corners_blue);
                    }
                    // Runs after both branches with the same arguments, so the listener gets an
                    // identical call whether the slot was just highlighted or cleared.
                    rowItemSelect.onSelect(evening,3);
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

            // The item view's clicks go to the empty onClick; slot taps are handled by the
            // listener set on rl_row_item.
            itemView.setOnClickListener(this);


            rl_row_item = (RelativeLayout) itemView.findViewById(R.id.rl_row_item);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }

        @Override
        public void onClick(View view) {

        }

    }



    /**
     * Returns the slot at pos from the list passed in; an out-of-range pos throws.
     */
    public DoctorAvailabiltyResponse.Data.Avaliability.Time.Evening getItem(int pos) {
        return itemList.get(pos);
    }

    /**
     * One view type per position, so a holder only ever comes back to its own slot, and the style
     * a tap left on it stays with that slot.
     */
    @Override
    public int getItemViewType(int pos) {
        return pos;
    }

}
