/*
 * Displays the afternoon time labels of one day taken from the DoctorPracticeFragment singleton
 * and lets the user toggle each one. The day is found by its index in that fragment's dayVec. Taps
 * change the Day.Afternoon model and store the list back into the same day, so the fragment sees
 * the selections without any callback. A parallel int array holds the per-row state that the click
 * handler reads. Rows can only be tapped when the adapter was built with index 1.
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

public class AfternoonAdapter extends RecyclerView.Adapter<AfternoonAdapter.RecyclerViewHolders> {

  private List<Day.Afternoon> itemList;
  private Context mContext;
  /**
   * mPostion is the day index into dayVec, fixed at construction; mIndex decides whether rows are
   * enabled.
   */
  int mPostion,mIndex=0;
  private AppView rowItemSelect;
  DoctorPracticeFragment doctorPracticeFragment;
  /**
   * One flag per row: 1 for selected and 0 for not selected, kept in step with the model's
   * isSelected.
   */
  int[] count;

  public AfternoonAdapter(Context context, int position,int index) {
    this.mContext = context;
    doctorPracticeFragment = DoctorPracticeFragment.getInstance();
    mPostion = position;
    // The day must already exist in dayVec; an index past its size throws here.
    itemList = doctorPracticeFragment.dayVec.get(mPostion).getAfternoons();
    mIndex = index;
    // The array is sized once from the list's length at construction, so the list must not grow
    // later or bind and click will index past its end.
    count = new int[itemList.size()];
    for (int i = 0; i < itemList.size(); i++) {
      count[i] = 0;
    }
  }

  @Override
  public RecyclerViewHolders onCreateViewHolder(ViewGroup parent,
                                                int viewType) {
    // Inflating with a null parent means the row's root layout parameters from XML are not
    // applied.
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
    final Day.Afternoon data = itemList.get(position);
    holder.rl_row_item.setTag(data);
    holder.tv_time.setText(data.getLabel());
    if (mIndex == 1) {
      holder.rl_row_item.setEnabled(true);
    } else {
      holder.rl_row_item.setEnabled(false);
    }
    // Rebinding takes the flag from the model, so a row that scrolls back into view shows the
    // selection saved earlier.
    if (data.isSelected()) {
      count[position] = 1;
      holder.tv_time.setTextColor(Color.WHITE);
      holder.tv_time.setBackgroundResource(R.drawable.rounded_corners_dark_blue);
    } else {
      count[position] = 0;
      holder.tv_time.setTextColor(Color.BLACK);
      holder.tv_time.setBackgroundResource(R.drawable.rounded_corners_blue);
    }

    holder.rl_row_item.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Always true for this listener, since it is attached only to rl_row_item.
        if (v == holder.rl_row_item) {
          Day.Afternoon day = (Day.Afternoon) holder.rl_row_item.getTag();
          // Toggles on each tap: with the flag at 0, the first tap marks the slot selected and
          // dark blue; a second tap clears it back to blue and 0.
          if (count[position] == 0) {
            day.setSelected(true);
            count[position] = 1;
            holder.tv_time.setTextColor(Color.WHITE);
            holder.tv_time.setBackgroundResource(R.drawable.rounded_corners_dark_blue);
          } else {
            day.setSelected(false);
            count[position] = 0;
            holder.tv_time.setTextColor(Color.BLACK);
            holder.tv_time.setBackgroundResource(R.drawable.rounded_corners_blue);
          }
          // Writes the changed item back and reassigns the list to the same day, keeping the
          // fragment's day data as the shared record of selections.
          itemList.set(position, day);
          doctorPracticeFragment.dayVec.get(mPostion).setAfternoons(itemList);
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return this.itemList.size();
  }

  public Day.Afternoon getItem(int position) {
    return itemList.get(position);
  }

  @Override
  public int getItemViewType(int position) {
    // Returning the position gives every row its own view type, so holders are never reused across
    // positions.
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
     * Intentionally empty; row taps are handled by the listener attached to rl_row_item in
     * onBindViewHolder.
     */
    @Override
    public void onClick(View v) {
    }
  }
}
