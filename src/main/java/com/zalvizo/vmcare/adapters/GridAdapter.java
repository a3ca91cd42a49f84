/*
 * Shows a list of strings as grid cells whose tick mark and tap behaviour depend on mIndex. With
 * 1, a tap removes the cell. With 2, the tick mark is hidden and taps do nothing. With 3, the cell
 * is bound disabled. Removal edits the caller's list in place and then redraws the whole grid.
 */
package com.zalvizo.vmcare.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvizo.vmcare.R;

import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.RecyclerViewHolders> {
    private List<String> itemList;
    private Context mContext;
    /**
     * Values other than 1, 2 and 3 leave the cell as inflated and make taps do nothing.
     */
    private int mIndex;
    
    public GridAdapter(Context context, List<String> itemList, int index) {
        this.itemList = itemList;
        this.mContext = context;
        this.mIndex = index;
    }
    
    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_row, parent, false);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }
    
    @Override
    public void onBindViewHolder(RecyclerViewHolders holders, final int position) {
        holders.title.setText(itemList.get(position));
        
        if(mIndex == 2){
            holders.tick_mark.setVisibility(View.GONE);
        } else if(mIndex == 3){
            holders.ll_skills.setEnabled(false);
        }else if(mIndex == 1){
            holders.ll_skills.setEnabled(true);
        }
        
        holders.ll_skills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIndex == 1 || mIndex == 3){
                    // position is the one captured at bind; notifyDataSetChanged then rebinds
                    // every cell, so each listener picks up its shifted position. For example,
                    // removing index 1 from ["a","b","c"] leaves ["a","c"], and "c" is rebound at
                    // 1.
                    itemList.remove(position);
                    notifyDataSetChanged();
                }
            }
        });
        
    }
    
    @Override
    public int getItemCount() {
        return this.itemList.size();
    }
    
    public class RecyclerViewHolders extends RecyclerView.ViewHolder {
        
        public TextView title;
        public LinearLayout ll_skills;
        public ImageView tick_mark;
        
        public RecyclerViewHolders(View itemView) {
            super(itemView);
            
            ll_skills = (LinearLayout)itemView.findViewById(R.id.ll_skills);
            title = (TextView) itemView.findViewById(R.id.title);
            tick_mark = (ImageView) itemView.findViewById(R.id.tick_mark);
        }
    }
    
    /**
     * Reads straight from the caller's list; an out-of-range pos throws.
     */
    public String getItem(int pos) {
        return itemList.get(pos);
    }
    
    /**
     * Overrides the adapter method even without the annotation; one view type per position keeps
     * each holder tied to its row.
     */
    public int getItemViewType(int pos) {
        return pos;
    }
}
