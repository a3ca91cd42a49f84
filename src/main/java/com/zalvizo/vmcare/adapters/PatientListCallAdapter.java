/*
 * Shows a scrollable list of patient appointments, one row per entry of the list given to the
 * constructor. Each row has the patient's name, profile picture, appointment date, a fixed green
 * "Confirmed" status and an icon for the consultation type. The constructor sets up the shared
 * Universal Image Loader instance, and each bind loads the row's picture through it. Each bind
 * also stores the row's data object as a tag on the row and on its phone, close and video icons.
 * The icons' click handlers read that tag back and pass it, with a numeric action code, to the
 * listener set through setOnRowItemSelectedListener.
 */
package com.zalvizo.vmcare.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.zalvizo.vmcare.models.PatientListResponse;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class PatientListCallAdapter extends RecyclerView.Adapter<PatientListCallAdapter.RecyclerViewHolders> {

    /**
     * Backing list read by position in onBindViewHolder and getItem; its size is the item count,
     * so it must be non-null.
     */
    private List<PatientListResponse.Data> itemList;
    private Context mContext;
    protected DisplayImageOptions options;
    protected ImageLoader imageLoader;
    /**
     * Receives icon taps and is dereferenced inside the click handlers, so it must be set before a
     * user can tap an icon.
     */
    private AppView rowItemSelect;

    public PatientListCallAdapter(Context context, List<PatientListResponse.Data> itemList) {
        this.itemList = itemList;
        this.mContext = context;
        // Runs during construction so options and imageLoader are ready before onBindViewHolder
        // first uses them.
        initImageLoader();
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_patient_call, parent, false);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    public void setOnRowItemSelectedListener(AppView listener){
        rowItemSelect = listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolders holder, int position) {
        // The entry is stored as a tag on the row and on each icon, and the click handlers below
        // read it back from the tag.
        final PatientListResponse.Data data = itemList.get(position);
        holder.rl_row_item.setTag(data);
        holder.iv_phone_app.setTag(data);
        holder.iv_close_app.setTag(data);
        holder.iv_video_app.setTag(data);

        // getPatientname() must not return null, since each branch below calls its getters.
        PatientListResponse.Data.Patientname docName = data.getPatientname();

        // Stays empty when both parts are null or empty; e.g. first "Ana" and last "" takes the
        // second branch and gives "Ana", shown as "ANA".
        String docFullName = "";
        if (docName.getFirstname() != null && docName.getFirstname().length() > 0
                && docName.getLastname() != null && docName.getLastname().length() > 0
                ) {
            docFullName = docName.getFirstname() + " " + docName.getLastname();
        }
        else if (docName.getFirstname() != null && docName.getFirstname().length() > 0
                && (docName.getLastname() == null || docName.getLastname().length() == 0)
                ) {
            docFullName = docName.getFirstname();
        }
        else if ((docName.getFirstname() == null || docName.getFirstname().length() == 0) &&
                docName.getLastname() != null && docName.getLastname().length() > 0) {
            docFullName = docName.getLastname();
        }

        holder.tv_name.setText(docFullName.toUpperCase());

        // A null or empty URL, and any failed load, shows the default_doc drawable set in
        // initImageLoader.
        imageLoader.displayImage(data.getProfilepic(), holder.iv_profile_pic, options);

        PatientListResponse.Data.Fee fee = data.getFee();

        // Matches substrings of the trimmed, lowercased type in the order phone, video, visit, so
        // " Video Call " shows only the video icon. getConsultencyId() must be non-null. When no
        // keyword matches, this bind changes none of the three icons' visibility.
        if (fee.getConsultencyId().trim().toLowerCase().indexOf("phone") != -1) {
            holder.iv_phone_app.setVisibility(View.VISIBLE);
            holder.iv_video_app.setVisibility(View.GONE);
            holder.iv_personal_visit.setVisibility(View.GONE);

        } else if (fee.getConsultencyId().trim().toLowerCase().indexOf("video") != -1) {
            holder.iv_video_app.setVisibility(View.VISIBLE);
            holder.iv_phone_app.setVisibility(View.GONE);
            holder.iv_personal_visit.setVisibility(View.GONE);

        } else if (fee.getConsultencyId().trim().toLowerCase().indexOf("visit") != -1) {
            holder.iv_personal_visit.setVisibility(View.VISIBLE);
            holder.iv_video_app.setVisibility(View.GONE);
            holder.iv_phone_app.setVisibility(View.GONE);
        }

        // The appointment date is uppercased before being passed to Common.getFormatedDate1;
        // getAppointmentDate() must be non-null.
        holder.tv_date.setText(Common.getFormatedDate1(data.getAppointmentDate().toUpperCase()));
        // Every row shows the same status text and colour, whatever the entry holds.
        holder.tv_status.setText("Confirmed");
        holder.tv_status.setTextColor(Color.parseColor("#00ff00"));

        // Action codes passed to onSelect are 1 for phone, 5 for close and 0 for video; the
        // personal-visit icon gets no handler here.
        holder.iv_phone_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatientListResponse.Data data = (PatientListResponse.Data) holder.iv_phone_app.getTag();
                rowItemSelect.onSelect(data, 1);

            }
        });

        holder.iv_close_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatientListResponse.Data data = (PatientListResponse.Data) holder.iv_close_app.getTag();
                rowItemSelect.onSelect(data, 5);
            }
        });

        holder.iv_video_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatientListResponse.Data data = (PatientListResponse.Data) holder.iv_video_app.getTag();
                rowItemSelect.onSelect(data, 0);
            }
        });
    }

    /**
     * Configures the global ImageLoader singleton, so every adapter constructed calls init on the
     * same instance and empties its disk and memory caches, and pictures are then fetched again.
     */
    public void initImageLoader() {

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(mContext);
        // Loader threads run two steps below normal priority, and LIFO order loads the most
        // recently requested images first, which favours rows just scrolled into view.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        // Applied to every displayImage call: default_doc while loading, for empty URLs and on
        // failure; caching in memory and on disk; EXIF rotation; corners rounded with radius 200;
        // and RGB_565 bitmaps, which use two bytes per pixel instead of four.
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
        return this.itemList.size();
    }

    public PatientListResponse.Data getItem(int position) {
        return itemList.get(position);
    }

    /**
     * Returning the position gives each row its own view type, so a ViewHolder is reused only for
     * the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Caches the row's child views, looked up once per holder from item_list_patient_call.
     */
    public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout rl_row_item;
        public RelativeLayout rl_row_item1;
        public ImageView iv_profile_pic;
        public TextView tv_name;
        public TextView tv_location;
        public RelativeLayout ll_consul_types;
        public ImageView iv_phone_app;
        public ImageView iv_close_app;
        public ImageView iv_video_app;
        public ImageView iv_personal_visit;
        public TextView tv_date;
        public TextView tv_status;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            // The holder registers itself as the whole row's click listener, but its onClick is
            // empty, so only the icon handlers act on taps.
            itemView.setOnClickListener(this);

            rl_row_item = (RelativeLayout) itemView.findViewById(R.id.rl_row_item);
            rl_row_item1 = (RelativeLayout) itemView.findViewById(R.id.rl_row_item1);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            iv_profile_pic = (ImageView) itemView.findViewById(R.id.iv_profile_pic);
            tv_location = (TextView) itemView.findViewById(R.id.tv_location);
            ll_consul_types = (RelativeLayout) itemView.findViewById(R.id.ll_consul_types);
            iv_phone_app = (ImageView) itemView.findViewById(R.id.iv_phone_app);
            iv_close_app = (ImageView) itemView.findViewById(R.id.iv_close_app);
            iv_video_app = (ImageView) itemView.findViewById(R.id.iv_video_app);
            iv_personal_visit = (ImageView) itemView.findViewById(R.id.iv_personal_visit);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
        }

        @Override
        public void onClick(View view) {
        }
    }
}
