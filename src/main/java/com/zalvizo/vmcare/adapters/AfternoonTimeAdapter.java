/*
 * Lists the afternoon slots of a doctor-availability response. Booked slots are shown in grey and
 * ignore taps. A free slot toggles a dark-blue highlight on each tap and reports the tapped item
 * to the AppView listener. The highlight is tracked only in the adapter's int array and is not
 * written into the response model. The caller must set the listener before any free slot is
 * tapped.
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

public class AfternoonTimeAdapter extends RecyclerView.Adapter<AfternoonTimeAdapter.RecyclerViewHolders> {

  private List<DoctorAvailabiltyResponse.Data.Avaliability.Time.Afternoon> itemList;
  private Context mContext;
  private AppView rowItemSelect;
  /**
   * Per-row highlight flag: 1 for highlighted and 0 for plain. Every row starts at 0.
   */
  int[] count;

  public AfternoonTimeAdapter(Context context, List<DoctorAvailabiltyResponse.Data.Avaliability.Time.Afternoon> feedItemList) {
    this.itemList = feedItemList;
    this.mContext = context;
    // Sized from the list given to the constructor; the list must keep that length for the flags
    // to line up with rows.
    count = new int[feedItemList.size()];
    for (int i = 0; i < feedItemList.size(); i++) {
      count[i] = 0;
    }
  }

  @Override
  public RecyclerViewHolders onCreateViewHolder(ViewGroup parent,
                                                int viewType) {
    View layoutView = LayoutInflater.from(parent.getContext()).inflate(
        R.layout.item_list_time, null);
    RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
    return rcv;
  }

  public void setOnRowItemSelectedListener(AppView listener) {
    rowItemSelect = listener;
  }

  @Override
  public void onBindViewHolder(final RecyclerViewHolders holder, final int position) {
    final DoctorAvailabiltyResponse.Data.Avaliability.Time.Afternoon data = itemList.get(position);
    holder.rl_row_item.setTag(data);
    holder.tv_time.setText(data.getLabel());
    // Booked rows and highlighted rows are restyled here; other free rows keep the item layout's
    // default look.
    if (data.getBooked()) {
      holder.tv_time.setTextColor(Color.WHITE);
      holder.tv_time.setBackgroundResource(R.drawable.rounded_corners_grey);
    } else if (count[position] == 1) {
      holder.tv_time.setTextColor(Color.WHITE);
      holder.tv_time.setBackgroundResource(R.drawable.rounded_corners_dark_blue);
    }
    holder.rl_row_item.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DoctorAvailabiltyResponse.Data.Avaliability.Time.Afternoon dataItem = (DoctorAvailabiltyResponse.Data.Avaliability.Time.Afternoon) holder.rl_row_item.getTag();
        // Booked rows do nothing, so neither the highlight nor the listener changes for them.
        if (!dataItem.getBooked()) {
          // A free slot with flag 0 turns dark blue and its flag becomes 1; a second tap restores
          // black text on blue and sets the flag back to 0.
          if (count[position] == 0) {
            count[position] = 1;
            holder.tv_time.setTextColor(Color.WHITE);
            holder.tv_time.setBackgroundResource(R.drawable.rounded_corners_dark_blue);
          } else {
            count[position] = 0;
            holder.tv_time.setTextColor(Color.BLACK);
            holder.tv_time.setBackgroundResource(R.drawable.rounded_corners_blue);
          }
          // Runs for both selecting and deselecting with the same constant 2, so the receiver gets
          // the item but not which way it toggled.
          rowItemSelect.onSelect(dataItem, 2);
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return this.itemList.size();
  }

  public DoctorAvailabiltyResponse.Data.Avaliability.Time.Afternoon getItem(int position) {
    return itemList.get(position);
  }

  @Override
  public int getItemViewType(int position) {
    // Gives each position its own view type, so holders are not recycled between rows and stale
    // highlights are not carried over.
    return position;
  }

  public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
    public RelativeLayout rl_row_item;
    public TextView tv_time;

    public RecyclerViewHolders(View itemView) {
      super(itemView);
      itemView.setOnClickListener(this);
      rl_row_item = (RelativeLayout) itemView.findViewById(R.id.rl_row_item);
      tv_time = (TextView) itemView.findViewById(R.id.tv_time);
    }

    /**
     * Empty on purpose; the working click listener is the one set on rl_row_item during binding.
     */
    @Override
    public void onClick(View v) {
    }
  }
}
