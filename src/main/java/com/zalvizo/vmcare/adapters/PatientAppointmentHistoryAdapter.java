/*
 * Lists a patient's appointments in a RecyclerView, one row per PatientAppointmentHistory.Data,
 * with doctor name, speciality, status, date, photo and action icons. onBindViewHolder tags each
 * clickable view with the row position and picks which consultation icon to show from the fee's
 * consultency id. It then sets icon visibility, opacity and status colour from the status text. A
 * tap on the reject icon calls the AppView listener with the position alone, while the phone,
 * video and visit icons call it with the position plus 1, 2 or 3. The constructor sets up the
 * shared ImageLoader singleton used for the doctor photos.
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
import com.zalvizo.vmcare.models.PatientAppointmentHistory;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class PatientAppointmentHistoryAdapter extends RecyclerView.Adapter<PatientAppointmentHistoryAdapter.RecyclerViewHolders> {

    /**
     * Appointments to display; getItemCount and getItem read this list directly.
     */
    private List<PatientAppointmentHistory.Data> itemList;
    private Context mContext;
    /**
     * Listener for the icon taps; it must be set through setOnRowItemSelectedListener before any
     * tap, because the click handlers call it directly.
     */
    private AppView rowItemSelect;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;

    public PatientAppointmentHistoryAdapter(Context context, List<PatientAppointmentHistory.Data> itemList) {
        this.itemList = itemList;
        this.mContext = context;
        initImageLoader();
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_appoint_hist, parent, false);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    public void setOnRowItemSelectedListener(AppView listener) {
        this.rowItemSelect = listener;
    }

    /**
     * Binds one appointment row; the position tags let the click handlers report which row was
     * tapped.
     */
    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {
        final PatientAppointmentHistory.Data data = itemList.get(position);
        holder.rl_row_item.setTag(position);
        holder.iv_reject.setTag(position);
        holder.iv_phone_app.setTag(position);
        holder.iv_video_app.setTag(position);
        holder.iv_personal_visit.setTag(position);
        PatientAppointmentHistory.Data.DoctorName docotrName = data.getDoctorName();
        // The name falls back from both parts joined with a space to whichever single part is
        // non-empty, and stays empty otherwise; firstname "ana" with lastname "" shows "ANA".
        String userName = "";
        if (docotrName.getFirstname() != null && docotrName.getFirstname().length() > 0 &&
                docotrName.getLastname() != null && docotrName.getLastname().length() > 0) {
            userName = docotrName.getFirstname() + " " + docotrName.getLastname();
        } else if (docotrName.getFirstname() != null && docotrName.getFirstname().length() > 0 &&
                (docotrName.getLastname() == null || docotrName.getLastname().length() == 0)) {
            userName = docotrName.getFirstname();
        } else if ((docotrName.getFirstname() == null || docotrName.getFirstname().length() == 0) &&
                docotrName.getLastname() != null && docotrName.getLastname().length() > 0) {
            userName = docotrName.getLastname();
        }
        holder.tv_name.setText(userName.toUpperCase());
        if (data.getSpecialitie() != null) {
            holder.tv_speciality.setText(data.getSpecialitie());
        } else {
            holder.tv_speciality.setText("");
        }

        if (data.getSpecialitie() != null) {
            holder.tv_speciality.setText(data.getSpecialitie());
        } else {
            holder.tv_speciality.setText("");
        }

        // A null status hides the status label instead of showing blank text.
        if (data.getStatus() != null) {
            holder.tv_status.setText(data.getStatus().toUpperCase());
        } else {
            holder.tv_status.setVisibility(View.GONE);
        }

        // The first keyword found in the trimmed, lower-cased consultency id decides the icon,
        // checked in the order phone, video, visit. For example, " Video Call " becomes "video
        // call", matches "video" and shows only the video icon. If no keyword matches, the three
        // icons keep whatever visibility the view already had.
        final PatientAppointmentHistory.Data.Fee fee = data.getFee();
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

        // Cancelled or closed appointments show no action icons at all, overriding the
        // consultation icon chosen above; the status comparisons ignore case and surrounding
        // spaces.
        if (data.getStatus() != null && (data.getStatus().trim().equalsIgnoreCase("cancel") ||
                data.getStatus().trim().equalsIgnoreCase("close"))) {
            holder.iv_reject.setVisibility(View.GONE);
            holder.iv_phone_app.setVisibility(View.GONE);
            holder.iv_video_app.setVisibility(View.GONE);
            holder.iv_personal_visit.setVisibility(View.GONE);
        } else {
            // An open appointment shows its status in red and keeps the reject icon, while the
            // consultation icons are half transparent and disabled so they cannot be tapped.
            if (data.getStatus() != null && data.getStatus().trim().equalsIgnoreCase("Open")) {
                holder.iv_reject.setVisibility(View.VISIBLE);
                holder.tv_status.setTextColor(Color.parseColor("#ff0000"));
                holder.iv_phone_app.setAlpha(0.5f);
                holder.iv_phone_app.setEnabled(false);
                holder.iv_video_app.setAlpha(0.5f);
                holder.iv_video_app.setEnabled(false);
                holder.iv_personal_visit.setAlpha(0.5f);
                holder.iv_personal_visit.setEnabled(false);
            } else {
                // Any other status, including a null one, is shown in green with the reject icon
                // visible and the consultation icons fully opaque.
                holder.tv_status.setTextColor(Color.parseColor("#00ff00"));
                holder.iv_reject.setVisibility(View.VISIBLE);
                holder.iv_phone_app.setAlpha(1f);
                holder.iv_video_app.setAlpha(1f);
                holder.iv_personal_visit.setAlpha(1f);
            }

        }
        // Common.getFormatedDate1 turns the appointment date into the displayed date text.
        holder.tv_date.setText(Common.getFormatedDate1(data.getAppointmentDate()));
        imageLoader.displayImage(data.getProfilepic(), holder.iv_profile_pic, options);
        holder.iv_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the tag set at bind time and passed on its own, with
                // no consultation code.
                int position = (Integer) holder.iv_reject.getTag();
                rowItemSelect.onSelect(position);

            }
        });
        // Consultation taps pass the row position with a code: 3 for a personal visit, and below,
        // 1 for phone and 2 for video.
        holder.iv_personal_visit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) holder.iv_personal_visit.getTag();
                rowItemSelect.onSelect(position, 3);

            }
        });
        holder.iv_phone_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) holder.iv_phone_app.getTag();
                rowItemSelect.onSelect(position, 1);

            }
        });
        holder.iv_video_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) holder.iv_video_app.getTag();
                rowItemSelect.onSelect(position, 2);
            }
        });
    }

    /**
     * Configures and initialises the global ImageLoader, clears its disk and memory caches, and
     * keeps the instance and the display options for onBindViewHolder.
     */
    public void initImageLoader() {

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(mContext);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs(); // Remove for release app
        // Photos show default_doc while loading, for an empty URI and on failure. They are cached
        // in memory and on disk, follow EXIF orientation, get corners rounded with a 200-pixel
        // radius and decode as RGB_565.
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

    public PatientAppointmentHistory.Data getItem(int position) {
        return itemList.get(position);
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView reuses a row view
     * only for that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the child views of one appointment row; the item view's click handler does nothing, so
     * only the icon listeners react to taps.
     */
    public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout rl_row_item, rl_row_item1;
        public TextView tv_name, tv_date, tv_speciality, tv_status;
        public ImageView iv_profile_pic, iv_reject, iv_phone_app, iv_video_app, iv_personal_visit;
        public RelativeLayout ll_consul_types;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            rl_row_item = (RelativeLayout) itemView.findViewById(R.id.rl_row_item);
            rl_row_item1 = (RelativeLayout) itemView.findViewById(R.id.rl_row_item1);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_speciality = (TextView) itemView.findViewById(R.id.tv_speciality);
            iv_profile_pic = (ImageView) itemView.findViewById(R.id.iv_profile_pic);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            ll_consul_types = (RelativeLayout) itemView.findViewById(R.id.ll_consul_types);
            iv_phone_app = (ImageView) itemView.findViewById(R.id.iv_phone_app);
            iv_video_app = (ImageView) itemView.findViewById(R.id.iv_video_app);
            iv_personal_visit = (ImageView) itemView.findViewById(R.id.iv_personal_visit);
            iv_reject = (ImageView) itemView.findViewById(R.id.iv_reject);

        }

        @Override
        public void onClick(View v) {
        }
    }
}
