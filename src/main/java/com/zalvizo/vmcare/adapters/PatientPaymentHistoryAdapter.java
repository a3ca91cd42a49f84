/*
 * Shows a patient's payment history as a scrollable list with one row per entry. Each row has the
 * doctor's name, practice, fee with currency symbol, payment date, a fixed "SUCCESS" status and
 * the doctor's picture. The constructor first configures the shared Universal Image Loader
 * singleton, and onBindViewHolder then loads each row's picture through it. Rows are tagged with
 * their position, and the holder listens for row clicks with an empty handler.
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
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.listeners.AppView;
import com.zalvizo.vmcare.models.PatientPaymentHistory;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class PatientPaymentHistoryAdapter extends RecyclerView.Adapter<PatientPaymentHistoryAdapter.RecyclerViewHolders> {

    private List<PatientPaymentHistory.Data> itemList;
    private Context mContext;
    protected DisplayImageOptions options;
    protected ImageLoader imageLoader;
    private AppView rowItemSelect;

    public PatientPaymentHistoryAdapter(Context context, List<PatientPaymentHistory.Data> itemList) {
        this.itemList = itemList;
        this.mContext = context;
        // Runs here so that options and imageLoader are set before the first bind.
        initImageLoader();
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_hist, parent, false);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    public void setOnRowItemSelectedListener(AppView listener){
        rowItemSelect = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holders, int position) {
        final PatientPaymentHistory.Data data = itemList.get(position);
        // The tag here is the row's position, not the data object as in the appointment list
        // adapter.
        holders.rl_row_item.setTag(position);

        PatientPaymentHistory.Data.DoctorName docName = data.getDoctorName();

        String docFullName = "";

        // Joins the non-empty name parts; e.g. first "" and last "Smith" takes the third branch
        // and shows "SMITH", and both empty leaves a blank name. getDoctorName() must be non-null.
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

        holders.tv_name.setText(docFullName.toUpperCase());
        // Setting empty text when the practice is null clears text left in a recycled row.
        if(data.getPractice() != null)
            holders.tv_clinic_name.setText(data.getPractice());
        else
            holders.tv_clinic_name.setText("");

        PatientPaymentHistory.Data.Fee fee = data.getFee();

        // Fee text is symbol, space, amount, e.g. "$" and "40" give "$ 40"; getFee() must be
        // non-null.
        holders.tv_fee.setText(fee.getCurrencysymbol()+" "+fee.getFees());

        // The payment date goes to the formatter without the uppercasing applied in the
        // appointment list.
        holders.tv_date.setText(Common.getFormatedDate1(data.getPaymentAt()));
        // Every row shows SUCCESS; no field of the entry decides it.
        holders.tv_status.setText("SUCCESS");

        // Null or empty URLs and failed loads fall back to default_doc.
        imageLoader.displayImage(data.getProfilepic(), holders.iv_profile_pic, options);
    }

    /**
     * Re-initialises the global loader and clears its disk and memory caches each time an adapter
     * is built, so pictures cached earlier are downloaded again.
     */
    public void initImageLoader() {

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(mContext);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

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

    public PatientPaymentHistory.Data getItem(int position) {
        return itemList.get(position);
    }

    /**
     * Each position is its own view type, so holders are not shared between positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout rl_row_item;
        public RelativeLayout rl_row_item1;
        public ImageView iv_profile_pic;
        public TextView tv_name;
        public TextView tv_clinic_name;
        public TextView tv_date;
        public TextView tv_status;
        public TextView tv_fee;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            rl_row_item = (RelativeLayout) itemView.findViewById(R.id.rl_row_item);
            rl_row_item1 = (RelativeLayout) itemView.findViewById(R.id.rl_row_item1);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            // tv_date is bound to the tv_paid_date view of item_payment_hist.
            tv_date = (TextView) itemView.findViewById(R.id.tv_paid_date);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_clinic_name = (TextView) itemView.findViewById(R.id.tv_clinic_name);
            iv_profile_pic = (ImageView) itemView.findViewById(R.id.iv_profile_pic);
            tv_fee = (TextView) itemView.findViewById(R.id.tv_fee);
        }

        @Override
        public void onClick(View view) {
        }
    }
}
