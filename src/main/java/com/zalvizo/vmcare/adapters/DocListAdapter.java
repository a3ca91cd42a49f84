/*
 * Binds a list of doctor records into RecyclerView rows. Each row shows an upper-cased name,
 * degree, practice, first speciality, a city/state/country address, a round profile picture and
 * one icon per consultation kind found in the doctor's fees. The constructor stores the list and
 * sets up the shared Universal Image Loader singleton, whose loader and options every bind then
 * uses from fields. Each icon carries the row's record as its view tag, and a tap passes that
 * record plus a kind code to the AppView given to setOnRowItemSelectedListener, which must be
 * registered before the first tap.
 */
package com.zalvizo.vmcare.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.listeners.AppView;
import com.zalvizo.vmcare.models.DoctorListResponse;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class DocListAdapter extends RecyclerView.Adapter<DocListAdapter.RecyclerViewHolders> {
    /**
     * Kept by reference; row positions index straight into it for binding, counting and getItem.
     */
    private List<DoctorListResponse.Data> itemList;
    private Context mContext;
    /**
     * Called directly by the icon click handlers, so it has to be set before any icon can be
     * tapped.
     */
    private AppView rowItemSelect;

    /**
     * Both are filled by initImageLoader during construction; options holds the placeholder,
     * caching and rounding rules used for every profile picture.
     */
    protected DisplayImageOptions options;
    protected ImageLoader imageLoader;


    /**
     * mContext must be stored before initImageLoader runs, because the loader configuration is
     * built from it.
     */
    public DocListAdapter(Context context, List<DoctorListResponse.Data> itemList) {
        this.itemList = itemList;
        this.mContext = context;
        initImageLoader();
    }

    /**
     * The int argument is the view type, which getItemViewType makes equal to the row position;
     * every type inflates the same layout. Passing the parent with attachToRoot false gives the
     * row the parent's layout params while RecyclerView does the attaching.
     */
    @Override
    public DocListAdapter.RecyclerViewHolders onCreateViewHolder(ViewGroup viewGroup, int position) {
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_doctor, viewGroup, false);
        DocListAdapter.RecyclerViewHolders rite = new DocListAdapter.RecyclerViewHolders(layoutView);
        return rite;
    }


    public void setOnRowItemSelectedListener(AppView listener) {
        this.rowItemSelect = listener;
    }

    /**
     * Expects the record's doctor name, specialities list and address to be non-null, since each
     * is dereferenced without a check.
     */
    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {
        DoctorListResponse.Data itemPosition = itemList.get(position);
        // The record is stored as the tag of each clickable view so the click handlers can recover
        // it later.
        holder.rl_row_item.setTag(itemPosition);
        holder.iv_video_app.setTag(itemPosition);
        holder.iv_personal_visit.setTag(itemPosition);
        holder.iv_phone_app.setTag(itemPosition);

        DoctorListResponse.Data.Doctorname doctorname = itemPosition.getDoctorname();
        String full_name = "";
        // Non-empty name parts are joined with a single space only when both exist; for example
        // first "ab" with an empty last name gives "AB", and two missing parts leave the name
        // blank.
        if(doctorname.getFirstname() != null && doctorname.getFirstname().length() > 0
                && doctorname.getLastname() != null && doctorname.getLastname().length() > 0) {
            full_name = doctorname.getFirstname() + " " + doctorname.getLastname();
        } else if(doctorname.getFirstname() != null && doctorname.getFirstname().length() > 0
                && (doctorname.getLastname() == null || doctorname.getLastname().length() == 0)) {
            full_name = doctorname.getFirstname();
        } else if((doctorname.getFirstname() == null || doctorname.getFirstname().length() == 0)
                && doctorname.getLastname() != null && doctorname.getLastname().length() > 0) {
            full_name = doctorname.getLastname();
        }
        holder.tv_doc_name.setText(full_name.toUpperCase());
        holder.tv_degree.setText(itemPosition.getDegree());
        holder.tv_hos_name.setText(itemPosition.getPracticeName());

        List<DoctorListResponse.Data.Specialities> specialities = itemPosition.getSpecialities();
        // Only the first speciality label is shown; an empty list writes an empty string so a
        // reused row shows no earlier label.
        if(specialities.size() > 0) {
            holder.tv_specialty.setText(specialities.get(0).getLabel());
        } else {
            holder.tv_specialty.setText("");
        }

        DoctorListResponse.Data.Address address = itemPosition.getAddress();
        String full_address = "";
        // Null or empty parts are skipped, and the city is followed by a line break; city "Pune",
        // state "MH", country "India" builds "Pune,\nMH, India".
        if(address.getCity() != null && address.getCity().length() > 0) {
            full_address += address.getCity() + ",\n";
        }
        if(address.getState() != null && address.getState().length() > 0) {
            full_address += address.getState() + ", ";
        }
        if(address.getCountry() != null && address.getCountry().length() > 0) {
            full_address += address.getCountry();
        }

        holder.tv_address.setText(full_address);
        // Adds 5 dp of extra spacing, converted to pixels for this screen's density, between the
        // address lines; the multiplier of 1 leaves normal spacing otherwise.
        holder.tv_address.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                5, mContext.getResources().getDisplayMetrics()), 1f);

        // Any non-null fee list shows the icon strip, even an empty one; each fee entry can turn
        // on at most one icon.
        if(itemPosition.getFee() != null)
        {
            holder.ll_consul_types.setVisibility(View.VISIBLE);
            List<DoctorListResponse.Data.Fee> fee_list = itemPosition.getFee();
            for(int i=0; i<fee_list.size();i++)
            {
                // Ids are trimmed, lower-cased and searched for a substring in phone, video, visit
                // order, so " Video Call " turns on the video icon, and an id containing both
                // "phone" and "video" turns on only the phone icon.
                if(fee_list.get(i).getConsultencyId().trim().toLowerCase().indexOf("phone") != -1)
                {
                    holder.iv_phone_app.setVisibility(View.VISIBLE);
                }
                else if(fee_list.get(i).getConsultencyId().trim().toLowerCase().indexOf("video") != -1)
                {
                    holder.iv_video_app.setVisibility(View.VISIBLE);
                }
                else if(fee_list.get(i).getConsultencyId().trim().toLowerCase().indexOf("visit") != -1)
                {
                    holder.iv_personal_visit.setVisibility(View.VISIBLE);
                }
            }

        }
        else
        {
            holder.ll_consul_types.setVisibility(View.GONE);
        }

        // Loads asynchronously, showing the default doctor picture while loading, for an empty url
        // and on failure.
        imageLoader.displayImage(itemPosition.getProfilepic(), holder.iv_profile_pic, options);

        // Selection codes: 1 phone, 2 video, 3 personal visit
        holder.iv_phone_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View swipedView) {
                // The record is read back from the tag written during this bind, then forwarded
                // with code 1.
                DoctorListResponse.Data mPlace = (DoctorListResponse.Data) holder.iv_phone_app.getTag();
                rowItemSelect.onSelect(mPlace, 1);
            }
        });
        holder.iv_video_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View swipedView) {
                DoctorListResponse.Data mPlace = (DoctorListResponse.Data) holder.iv_video_app.getTag();
                rowItemSelect.onSelect(mPlace, 2);
            }
        });
        holder.iv_personal_visit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View swipedView) {
                DoctorListResponse.Data mPlace = (DoctorListResponse.Data) holder.iv_personal_visit.getTag();
                rowItemSelect.onSelect(mPlace, 3);
            }
        });
    }



    @Override
    public int getItemCount() { return itemList.size(); }

    /**
     * Returns the same record the row at that position is bound to; an out-of-range index throws
     * as List.get does.
     */
    public DoctorListResponse.Data getItem(int position){
        return itemList.get(position);
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView reuses a holder
     * only for the position it was created for and inflates a fresh row for each other position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Finds each child view once per inflated row so that binding only has to set values on them.
     */
    public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener{
        public RelativeLayout rl_row_item;
        public TextView tv_doc_name;
        public TextView tv_degree;
        public ImageView iv_profile_pic;
        public TextView tv_specialty;
        public TextView tv_address;
        public TextView tv_hos_name;
        public TextView tv_fee;
        public ImageView iv_phone_app;
        public ImageView iv_video_app;
        public ImageView iv_personal_visit;
        public LinearLayout ll_consul_types;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            rl_row_item = (RelativeLayout)itemView.findViewById(R.id.rl_row_item);
            tv_doc_name = (TextView)itemView.findViewById(R.id.tv_doc_name);
            tv_degree = (TextView)itemView.findViewById(R.id.tv_degree);
            iv_profile_pic = (ImageView)itemView.findViewById(R.id.iv_profile_pic);
            tv_specialty = (TextView)itemView.findViewById(R.id.tv_specialty);
            tv_address = (TextView)itemView.findViewById(R.id.tv_address);
            tv_hos_name = (TextView)itemView.findViewById(R.id.tv_hos_name);
            tv_fee = (TextView)itemView.findViewById(R.id.tv_fee);
            iv_phone_app = (ImageView)itemView.findViewById(R.id.iv_phone_app);
            iv_video_app = (ImageView)itemView.findViewById(R.id.iv_video_app);
            iv_personal_visit = (ImageView)itemView.findViewById(R.id.iv_personal_visit);
            ll_consul_types = (LinearLayout)itemView.findViewById(R.id.ll_consul_types);

        }

        @Override
        public void onClick(View view) {
        }

    }


    /**
     * Configures the process-wide loader with below-normal thread priority, one cached size per
     * image in memory, a 50 MB disk cache with MD5-hashed file names, and newest requests served
     * first. Both caches are then emptied, so each new adapter starts with no cached pictures.
     */
    public void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();


        // RGB_565 drops the alpha channel and uses half the memory of ARGB_8888; EXIF orientation
        // is applied and corners are rounded with a 200-pixel radius.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_doc)
                .showImageForEmptyUri(R.drawable.default_doc)
                .showImageOnFail(R.drawable.default_doc)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(200))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        imageLoader = ImageLoader.getInstance();

    }
}
