/*
 * Shows notifications in a RecyclerView, one row per NotificationResponse.Data, with sender name,
 * message, relative time, avatar and a delete icon. The constructor configures the shared
 * ImageLoader singleton, and onBindViewHolder then uses that instance and its display options to
 * load each avatar. Unread rows are drawn in a bold font and read rows in a regular one. Tapping
 * the delete icon hands that row's data and position to the AppView listener given to
 * setOnRowItemSelectedListener, which must be set before any tap.
 */
package com.zalvizo.vmcare.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.listeners.AppView;
import com.zalvizo.vmcare.models.NotificationResponse;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.RecyclerViewHolders> {

    private List<NotificationResponse.Data> itemList;
    private Context mContext;
    /**
     * Receives delete taps; it stays null until setOnRowItemSelectedListener is called.
     */
    private AppView rowItemSelect;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;

    public NotificationListAdapter(Context context, List<NotificationResponse.Data> itemList) {
        this.itemList = itemList;
        this.mContext = context;
        initImageLoader();
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_notification, parent, false);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    public void setOnRowItemSelectedListener(AppView listener) {
        this.rowItemSelect = listener;
    }

    /**
     * Binds one row: tags the row and the delete icon with the item, builds the display name,
     * picks the font from the read flag and starts the avatar load.
     */
    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, final int position) {
        final NotificationResponse.Data data = itemList.get(position);
        holder.rl_row_item.setTag(data);
        holder.iv_delete.setTag(data);
        NotificationResponse.Data.Username username = data.getUsername();
        // The name falls back in three steps: both parts joined with a space, then the first name
        // alone, then the last name alone. If both parts are null or empty it stays empty. For
        // example, firstname "sam" with lastname null gives "SAM" after the upper-casing below.
        String userName = "";
        if (username.getFirstname() != null && username.getFirstname().length() > 0 &&
                username.getLastname() != null && username.getLastname().length() > 0) {
            userName = username.getFirstname() + " " + username.getLastname();
        } else if (username.getFirstname() != null && username.getFirstname().length() > 0 &&
                (username.getLastname() == null || username.getLastname().length() == 0)) {
            userName = username.getFirstname();
        } else if ((username.getFirstname() == null || username.getFirstname().length() == 0) &&
                username.getLastname() != null && username.getLastname().length() > 0) {
            userName = username.getLastname();
        }
        holder.tv_doc_name.setText(userName.toUpperCase());
        holder.tv_message.setText(data.getMessage());
        holder.tv_date.setText(Common.getTimePeriod(data.getCreatedAt()));
        // Fonts are loaded from assets on each bind and applied to all three text views, so a
        // recycled row never keeps the previous item's weight.
        if (!data.getRead()) {
            final Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/WorkSans-Bold.ttf");
            holder.tv_doc_name.setTypeface(typeface);
            holder.tv_message.setTypeface(typeface);
            holder.tv_date.setTypeface(typeface);
        } else {
            final Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/WorkSans-Regular.ttf");
            holder.tv_doc_name.setTypeface(typeface);
            holder.tv_message.setTypeface(typeface);
            holder.tv_date.setTypeface(typeface);
        }
        imageLoader.displayImage(data.getAvatar(), holder.iv_profile_pic, options);
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read back from the tag set during binding and is passed together
                // with the bound position.
                NotificationResponse.Data data = (NotificationResponse.Data) holder.iv_delete.getTag();
                rowItemSelect.onSelect(data, position);

            }
        });
    }

    /**
     * Initialises the process-wide ImageLoader singleton with this configuration, then empties its
     * disk and memory caches, so each adapter construction starts avatar loading from an empty
     * cache.
     */
    public void initImageLoader() {

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(mContext);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs(); // Remove for release app
        // Display settings for this list: the default_doc drawable while loading, for empty URIs
        // and on failure; caching in memory and on disk; EXIF orientation honoured; corners
        // rounded with a 200-pixel radius; and RGB_565 bitmaps, which use two bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_doc) // resource or drawable
                .showImageForEmptyUri(R.drawable.default_doc) // resource or drawable
                .showImageOnFail(R.drawable.default_doc) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(200))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().init(config.build());
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public NotificationResponse.Data getItem(int position) {
        return itemList.get(position);
    }

    /**
     * Each position is reported as its own view type, so RecyclerView reuses a row view only for
     * that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the child views of one notification row; its own click handler is empty, so only the
     * delete icon reacts to taps.
     */
    public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout rl_row_item;
        public TextView tv_doc_name, tv_message, tv_date;
        public ImageView iv_profile_pic, iv_delete;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            rl_row_item = (RelativeLayout) itemView.findViewById(R.id.rl_row_item);
            tv_doc_name = (TextView) itemView.findViewById(R.id.tv_doc_name);
            tv_message = (TextView) itemView.findViewById(R.id.tv_message);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            iv_profile_pic = (ImageView) itemView.findViewById(R.id.iv_profile_pic);
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
