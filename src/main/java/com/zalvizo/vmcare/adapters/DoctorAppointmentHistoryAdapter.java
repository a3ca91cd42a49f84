/*
 * Binds a list of doctor-side appointment records into RecyclerView rows. Each row shows the
 * patient's name, speciality, city, consultation type icon, status, formatted date and a rounded
 * profile picture, loaded through the shared Universal Image Loader singleton. The constructor
 * configures that singleton and empties its caches before any row is bound. Each bind stores the
 * row position in the tags of the action icons, and their click listeners read it back and pass
 * it, with an action code, to the AppView listener. That listener must be set through
 * setOnRowItemSelectedListener before any icon is tapped.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.listeners.AppView;
import com.zalvizo.vmcare.models.DoctorAppointmentHistory;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class DoctorAppointmentHistoryAdapter extends RecyclerView.Adapter<DoctorAppointmentHistoryAdapter.RecyclerViewHolders> {
    /**
     * The caller's list, held by reference rather than copied, so positions index straight into
     * the same objects the caller holds.
     */
    private List<DoctorAppointmentHistory.Data> itemList;
    private Context mContext;
    /**
     * Both are filled by initImageLoader from the constructor; options supplies the placeholder,
     * caching and rounding used for every profile picture.
     */
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;
    /**
     * Receives the row actions; stays null until setOnRowItemSelectedListener is called.
     */
    private AppView rowItemSelect;

    public DoctorAppointmentHistoryAdapter(Context context, List<DoctorAppointmentHistory.Data> itemList) {
        this.itemList = itemList;
        this.mContext = context;
        // Runs on every construction, so each new adapter reconfigures the image loader and clears
        // its caches.
        initImageLoader();

    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view is inflated against the parent without attaching, so the root's layout_*
        // attributes from the XML are applied.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doc_appoint_hist, parent, false);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    public void setOnRowItemSelectedListener(AppView rowItemSelect) {
        this.rowItemSelect = rowItemSelect;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolders holder, int position) {

        // Every clickable icon carries the position being bound, and the listeners below read it
        // from the tag at click time.
        final DoctorAppointmentHistory.Data data = itemList.get(position);
        holder.rl_row_item.setTag(position);
        holder.iv_confirm.setTag(position);
        holder.iv_reject.setTag(position);
        holder.iv_phone_app.setTag(position);
        holder.iv_video_app.setTag(position);
        holder.iv_close_app.setTag(position);
        holder.iv_personal_visit.setTag(position);

        DoctorAppointmentHistory.Data.PatientName patientName = data.getPatientName();

        // The name is built from whichever parts are non-null and non-empty, joined by one space,
        // then upper-cased. First "Ann" and last "Lee" gives "ANN LEE"; "Ann" with a null or empty
        // last name gives "ANN"; a null or empty first name with "Lee" gives "LEE". A case no
        // branch covers, such as an empty first name with a null last name, keeps the empty
        // string.
        String username = "";
        if (patientName.getFirstname() != null && patientName.getFirstname().length() > 0 && patientName.getLastname() != null && patientName.getLastname().length() > 0) {
            username = patientName.getFirstname() + " " + patientName.getLastname();
        } else if (patientName.getFirstname() != null && patientName.getFirstname().length() > 0 && (patientName.getLastname() == null || patientName.getLastname().length() == 0)) {
            username = patientName.getFirstname();

        } else if (patientName.getFirstname() != null && patientName.getFirstname().length() == 0 && patientName.getLastname() != null && patientName.getLastname().length() > 0) {
            username = patientName.getLastname();

        } else if (patientName.getFirstname() == null && patientName.getLastname() != null && patientName.getLastname().length() > 0) {
            username = patientName.getLastname();

        } else if (patientName.getFirstname() == null && patientName.getLastname() == null) {
            username = "";

        }
        holder.tv_name.setText(username.toUpperCase());

        // A null speciality is written as empty text so a rebound row does not keep an earlier
        // value.
        if (data.getSpecialitie() != null) {
            holder.tv_speciality.setText(data.getSpecialitie());
        } else {
            holder.tv_speciality.setText("");

        }
        DoctorAppointmentHistory.Data.PatientPersonalInfo address=data.getPatientPersonalInfo();


        // The location is hidden when the personal info, its address or the city is null, and
        // shown otherwise.
        if(address!=null){

            DoctorAppointmentHistory.Data.PatientPersonalInfo.Address address1=address.getAddress();

            if(address1!=null){
                if(address1.getCity()!=null){
                    holder.tv_location.setText(address1.getCity());
                    holder.tv_location.setVisibility(View.VISIBLE);

                }else{
                    holder.tv_location.setVisibility(View.GONE);
                }
            }else{
                holder.tv_location.setVisibility(View.GONE);

            }
        }else{
            holder.tv_location.setVisibility(View.GONE);

        }

        // The consultation id is matched by lower-cased substring in the order phone, video,
        // visit, and the first hit shows its icon and hides the other two. "Video Call" becomes
        // "video call", fails the phone test and shows only the video icon; an id containing both
        // "phone" and "video" shows the phone icon.
        DoctorAppointmentHistory.Data.Fee fee=data.getFee();
        if(fee.getConsultencyId().trim().toLowerCase().indexOf("phone")!=-1){
            holder.iv_phone_app.setVisibility(View.VISIBLE);
            holder.iv_video_app.setVisibility(View.GONE);
            holder.iv_personal_visit.setVisibility(View.GONE);

        }else if(fee.getConsultencyId().trim().toLowerCase().indexOf("video")!=-1){
            holder.iv_video_app.setVisibility(View.VISIBLE);
            holder.iv_phone_app.setVisibility(View.GONE);
            holder.iv_personal_visit.setVisibility(View.GONE);
        }else if(fee.getConsultencyId().trim().toLowerCase().indexOf("visit")!=-1){
            holder.iv_personal_visit.setVisibility(View.VISIBLE);
            holder.iv_video_app.setVisibility(View.GONE);
            holder.iv_phone_app.setVisibility(View.GONE);
        }

        holder.tv_status.setText( data.getStatus());

        // Status is compared after trimming and ignoring case. "open" shows confirm and reject,
        // hides the close icon and paints the status red. "cancel", "close" and "closed" hide the
        // confirmation bar and all three consultation icons. Any other value paints it green and
        // keeps confirm and reject visible.
        if(data.getStatus().trim().equalsIgnoreCase("open")){
            holder.ll_confirmation.setVisibility(View.VISIBLE);
            holder.iv_reject.setVisibility(View.VISIBLE);
            holder.iv_confirm.setVisibility(View.VISIBLE);
            holder.iv_close_app.setVisibility(View.GONE);
            holder.tv_status.setTextColor(Color.parseColor("#ff0000"));


        }else{
            // Finished appointments hide the consultation icons even if the fee check above made
            // one visible, and their opacity is reset to full.
            if(data.getStatus().trim().equalsIgnoreCase("cancel") || data.getStatus().trim().equalsIgnoreCase("close") ||  data.getStatus().trim().equalsIgnoreCase("closed") ){
                holder.ll_confirmation.setVisibility(View.GONE);
                holder.iv_phone_app.setVisibility(View.GONE);
                holder.iv_video_app.setVisibility(View.GONE);
                holder.iv_phone_app.setAlpha(1.0f);
                holder.iv_video_app.setAlpha(1.0f);
                holder.iv_personal_visit.setAlpha(1.0f);
                holder.iv_personal_visit.setVisibility(View.GONE);

            }else{

                holder.tv_status.setTextColor(Color.parseColor("#00ff00"));
                holder.ll_confirmation.setVisibility(View.VISIBLE);

                holder.iv_reject.setVisibility(View.VISIBLE);
                holder.iv_confirm.setVisibility(View.VISIBLE);
                // Confirm stays visible and clickable but drawn at half opacity.
                holder.iv_confirm.setAlpha(0.5f);
                holder.iv_phone_app.setAlpha(1.0f);
                holder.iv_video_app.setAlpha(1.0f);
                holder.iv_personal_visit.setAlpha(1.0f);
            }

        }
        // The date text is upper-cased before Common.getFormatedDate1 formats it.
        holder.tv_date.setText(Common.getFormatedDate1(data.getAppointmentDate().toUpperCase()));
        // Loads asynchronously; the default_doc drawable is shown while loading, when the URL is
        // empty and when loading fails.
        imageLoader.displayImage(data.getProfilepic(), holder.iv_profile_pic, options);
        // Confirm sends only the position; the other icons send the position with an action code:
        // reject 1, phone 2, video 3, personal visit 4, close 5.
        holder.iv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = (Integer) holder.iv_confirm.getTag();
                rowItemSelect.onSelect(pos);

            }
        });
        holder.iv_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = (Integer) holder.iv_reject.getTag();
                rowItemSelect.onSelect(pos,1);

            }
        });
        holder.iv_phone_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = (Integer) holder.iv_phone_app.getTag();
                rowItemSelect.onSelect(pos,2);

            }
        });
        holder.iv_video_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = (Integer) holder.iv_video_app.getTag();
                rowItemSelect.onSelect(pos,3);


            }
        });
        holder.iv_personal_visit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = (Integer) holder.iv_personal_visit.getTag();
                rowItemSelect.onSelect(pos,4);

            }
        });
        holder.iv_close_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = (Integer) holder.iv_close_app.getTag();
                rowItemSelect.onSelect(pos,5);

            }
        });
    }

    /**
     * Sets up the global loader with lower-priority worker threads, one cached size per image in
     * memory, MD5-named files in a 50 MiB disk cache and newest requests served first. It then
     * initialises the singleton, empties both caches and keeps the instance for binding.
     */
    public void initImageLoader() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(mContext);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        // Pictures are decoded as RGB_565, two bytes per pixel instead of four, and drawn with
        // corners of radius 200 pixels.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_doc) // resource or drawable
                .showImageForEmptyUri(R.drawable.default_doc) // resource or drawable
                .showImageOnFail(R.drawable.default_doc) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(200))
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().init(config.build());
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    public DoctorAppointmentHistory.Data getItem(int position) {
        return itemList.get(position);
    }

    /**
     * Returning the position makes every row its own view type, so a holder is created per
     * position and is only recycled for that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Looks up every child view of one inflated row once, so binding only sets text, visibility
     * and listeners.
     */
    public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_name, tv_date, tv_speciality;
        public RelativeLayout rl_row_item, rl_row_item1, ll_consul_types;
        public TextView tv_location, tv_status;
        public ImageView iv_phone_app, iv_video_app, iv_personal_visit, iv_confirm, iv_reject, iv_profile_pic, iv_close_app;
        public LinearLayout ll_confirmation;

        public RecyclerViewHolders(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            rl_row_item = (RelativeLayout) itemView.findViewById(R.id.rl_row_item);
            rl_row_item1 = (RelativeLayout) itemView.findViewById(R.id.rl_row_item1);

            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_speciality = (TextView) itemView.findViewById(R.id.tv_speciality);
            iv_profile_pic = (ImageView) itemView.findViewById(R.id.iv_profile_pic);
            tv_location = (TextView) itemView.findViewById(R.id.tv_location);
            ll_consul_types = (RelativeLayout) itemView.findViewById(R.id.ll_consul_types);
            iv_phone_app = (ImageView) itemView.findViewById(R.id.iv_phone_app);
            iv_video_app = (ImageView) itemView.findViewById(R.id.iv_video_app);
            iv_personal_visit = (ImageView) itemView.findViewById(R.id.iv_personal_visit);
            ll_confirmation = (LinearLayout) itemView.findViewById(R.id.ll_confirmation);
            iv_confirm = (ImageView) itemView.findViewById(R.id.iv_confirm);
            iv_reject = (ImageView) itemView.findViewById(R.id.iv_reject);
            iv_close_app = (ImageView) itemView.findViewById(R.id.iv_close_app);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);


        }

        @Override
        public void onClick(View v) {

        }
    }


}
