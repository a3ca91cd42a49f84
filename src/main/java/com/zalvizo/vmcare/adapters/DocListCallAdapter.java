/*
 * Binds doctor records into RecyclerView rows for calling. Each row shows an upper-cased name,
 * degree, practice, first speciality, a comma-joined full address, a round profile picture and
 * voice and video call buttons. The constructor stores the list and readies the shared Universal
 * Image Loader singleton used on every bind. Each button carries its row's record as a tag, and a
 * tap hands that record and a call code to the AppView set through setOnRowItemSelectedListener,
 * which must be registered before the first tap.
 */
package com.zalvizo.vmcare.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class DocListCallAdapter extends RecyclerView.Adapter<DocListCallAdapter.RecyclerViewHolders> {
    /**
     * Held by reference and indexed directly by position on each bind, count and getItem.
     */
    private List<DoctorListResponse.Data> itemList;
    private Context mContext;
    /**
     * The call-button handlers invoke this without a check, so it must be set before a button is
     * tapped.
     */
    private AppView rowItemSelect;

    protected DisplayImageOptions options;
    protected ImageLoader imageLoader;


    /**
     * The context is saved first because initImageLoader builds its configuration from mContext.
     */
    public DocListCallAdapter(Context context, List<DoctorListResponse.Data> itemList) {
        this.itemList = itemList;
        this.mContext = context;
        initImageLoader();
    }

    /**
     * Inflates the call-row layout without attaching it; the int is the view type, equal to the
     * position because of getItemViewType.
     */
    @Override
    public DocListCallAdapter.RecyclerViewHolders onCreateViewHolder(ViewGroup viewGroup, int position) {
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_doctor_call, viewGroup, false);
        DocListCallAdapter.RecyclerViewHolders rite = new DocListCallAdapter.RecyclerViewHolders(layoutView);
        return rite;
    }


    public void setOnRowItemSelectedListener(AppView listener) {
        this.rowItemSelect = listener;
    }

    /**
     * Expects the doctor name, specialities list and address on each record to be non-null, as all
     * three are dereferenced.
     */
    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {
        DoctorListResponse.Data itemPosition = itemList.get(position);
        // Tagging the row and both call buttons with the record lets the click handlers fetch it
        // back.
        holder.rl_row_item.setTag(itemPosition);
        holder.rl_voice_call.setTag(itemPosition);
        holder.rl_video_call.setTag(itemPosition);

        DoctorListResponse.Data.Doctorname doctorname = itemPosition.getDoctorname();
        String full_name = "";
        // Non-empty name parts are joined with one space; a single part stands alone, and with
        // neither the name stays empty.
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
        // Shows only the first speciality; an empty list clears the text so a reused row keeps no
        // old label.
        if(specialities.size() > 0) {
            holder.tv_specialty.setText(specialities.get(0).getLabel());
        } else {
            holder.tv_specialty.setText("");
        }

        DoctorListResponse.Data.Address address = itemPosition.getAddress();
        String full_address = "";
        // Each non-empty part from street to country is followed by a comma, and the pincode
        // closes the text. For example street "12 Main St", city "Pune", country "India" and no
        // state or pincode builds "12 Main St,Pune,India," and then drops the final comma.
        if(address.getStreetaddress() != null && address.getStreetaddress().length() > 0) {
            full_address += address.getStreetaddress() + ",";
        }
        if(address.getCity() != null && address.getCity().length() > 0) {
            full_address += address.getCity() + ",";
        }
        if(address.getState() != null && address.getState().length() > 0) {
            full_address += address.getState() + ",";
        }
        if(address.getCountry() != null && address.getCountry().length() > 0) {
            full_address += address.getCountry() + ",";
        }
        if(address.getPincode() != null && address.getPincode().length() > 0) {
            full_address += address.getPincode();
        } else if(full_address.endsWith(",")) {
            full_address = full_address.substring(0, full_address.length() - 1);
        }

        holder.tv_address.setText(full_address);

        // Loads the picture asynchronously, with the default doctor image for loading, an empty
        // url and failure.
        imageLoader.displayImage(itemPosition.getProfilepic(), holder.iv_profile_pic, options);

        // Selection codes: 0 video call, 1 voice call
        holder.rl_video_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View swipedView) {
                // Reads the record from the tag set during binding and forwards it with code 0.
                DoctorListResponse.Data mPlace = (DoctorListResponse.Data) holder.rl_video_call.getTag();
                rowItemSelect.onSelect(mPlace, 0);
            }
        });
        holder.rl_voice_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View swipedView) {
                DoctorListResponse.Data mPlace = (DoctorListResponse.Data) holder.rl_voice_call.getTag();
                rowItemSelect.onSelect(mPlace, 1);
            }
        });
    }



    @Override
    public int getItemCount() { return itemList.size(); }

    /**
     * Returns the record bound at that position; an index outside the list throws as List.get
     * does.
     */
    public DoctorListResponse.Data getItem(int position){
        return itemList.get(position);
    }

    /**
     * One view type per position means a holder is reused only for the position it was first
     * created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Looks up each child view once per inflated row, so binding only assigns values.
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
        public RelativeLayout rl_voice_call;
        public RelativeLayout rl_video_call;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            rl_row_item = (RelativeLayout)itemView.findViewById(R.id.rl_row_item);
            tv_doc_name = (TextView)itemView.findViewById(R.id.tv_doc_name);
            tv_degree = (TextView)itemView.findViewById(R.id.tv_degree);
            iv_profile_pic = (ImageView)itemView.findViewById(R.id.iv_profile_pic);
            tv_specialty = (TextView)itemView.findViewById(R.id.tv_specialty);
            tv_address = (TextView)itemView.findViewById(R.id.tv_address);
            rl_voice_call = (RelativeLayout)itemView.findViewById(R.id.rl_voice_call);
            rl_video_call = (RelativeLayout)itemView.findViewById(R.id.rl_video_call);
            tv_hos_name = (TextView)itemView.findViewById(R.id.tv_hos_name);
            tv_fee = (TextView)itemView.findViewById(R.id.tv_fee);
        }

        @Override
        public void onClick(View view) {
        }

    }


    /**
     * Sets up the singleton loader with lowered thread priority, a single cached size per image in
     * memory, a 50 MB disk cache named by MD5 hash, and last-in-first-out loading. It then empties
     * the disk and memory caches, so each construction of this adapter discards previously cached
     * pictures.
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


        // Uses the default doctor image as placeholder, caches in memory and on disk, honours EXIF
        // rotation, rounds corners by 200 pixels and decodes as RGB_565 to halve bitmap memory.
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
