/*
 * Shows a list of EMR document records in a RecyclerView, one row per record, with its original
 * name and an icon picked from its file type. Each bind stores the record on the row layout and
 * the position on the delete icon as view tags. The click handlers read those tags back and call
 * the AppView listener: onSelect(index) for a delete tap and onSelect(data, 0) for a row tap.
 * Constructing the adapter also sets up the shared ImageLoader singleton and clears its caches.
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
import com.zalvizo.vmcare.models.EMRDocumentResponse;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class EMRDocsAdapter extends RecyclerView.Adapter<EMRDocsAdapter.RecyclerViewHolders> {
    /**
     * Receives both row and delete taps, so it has to be set through setOnRowItemSelectedListener
     * before rows can be tapped.
     */
    private AppView rowItemSelect;
    protected DisplayImageOptions options;
    protected ImageLoader imageLoader;
    /**
     * Held by reference rather than copied, so the caller's later edits to this list are what the
     * adapter shows on its next rebind.
     */
    private List<EMRDocumentResponse.Data> itemList;
    private Context mContext;

    public EMRDocsAdapter(Context context, List<EMRDocumentResponse.Data> itemList) {
        this.itemList = itemList;
        this.mContext = context;
        // Runs on every construction, so each new adapter repeats the ImageLoader setup and
        // empties the app-wide image caches.
        initImageLoader();

    }

    @Override
    public EMRDocsAdapter.RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params without adding it to the parent here; RecyclerView attaches it itself.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emr_docs, parent, false);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    public void setOnRowItemSelectedListener(AppView rowItemSelect) {
        this.rowItemSelect = rowItemSelect;
    }

    @Override
    public void onBindViewHolder(final EMRDocsAdapter.RecyclerViewHolders holder, final int i) {

        final EMRDocumentResponse.Data data = itemList.get(i);
        // The tags let the listeners below read the bound record and position from the holder at
        // tap time.
        holder.rl_emr.setTag(data);
        holder.iv_emr_delete.setTag(i);
        holder.tv_title.setText(data.getOriginalname());

        // Any file type whose lowercased text contains "word", "doc", "docx" or "pdf" gets the
        // document icon. For example "application/pdf" matches "pdf", while "image/png" matches
        // none and falls through to the image icon. getFileType must return non-null, since it is
        // lowercased here.
        if(data.getFileType().toLowerCase().indexOf("word") != -1 || data.getFileType().toLowerCase().indexOf("doc") != -1
                || data.getFileType().toLowerCase().indexOf("docx") != -1 || data.getFileType().toLowerCase().indexOf("pdf") != -1){
            holder.image_view.setImageResource(R.drawable.deafult_document);

        }else{
            holder.image_view.setImageResource(R.drawable.default_image_1);
        }

        holder.iv_emr_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is the bind-time position stored in the tag, not a position looked up
                // at tap time.
                int index = (int) holder.iv_emr_delete.getTag();
                // Any exception the listener throws is printed and not rethrown, so it does not
                // escape the click dispatch.
                try {
                    rowItemSelect.onSelect(index);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        holder.rl_emr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EMRDocumentResponse.Data data = (EMRDocumentResponse.Data) holder.rl_emr.getTag();
                // Unlike the delete tap, this call has no try/catch, so an exception from the
                // listener propagates.
                rowItemSelect.onSelect(data, 0);
            }
        });

    }
    public void initImageLoader()
    {
        // Sets worker priority to NORM_PRIORITY-2 (5 − 2 = 3), keeps one in-memory size per image,
        // names disk files by MD5 hash, and caps the disk cache at 50 × 1024 × 1024 = 52,428,800
        // bytes. LIFO loads the most recently queued image first.
        ImageLoaderConfiguration.Builder config=new ImageLoaderConfiguration.Builder(mContext);
        config.threadPriority(Thread.NORM_PRIORITY-2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50*1024*1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        // Loading, empty-URI and failed loads all show the same placeholder. RGB_565 uses 2 bytes
        // per pixel instead of ARGB_8888's 4.
        options= new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_image) // resource or drawable
                .showImageForEmptyUri(R.drawable.default_image) // resource or drawable
                .showImageOnFail(R.drawable.default_image) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The clears follow init directly, so every adapter starts with empty memory and disk
        // caches for the whole app.
        ImageLoader.getInstance().init(config.build());
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        imageLoader=ImageLoader.getInstance();
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tv_title;
        public ImageView image_view;
        public ImageView iv_emr_delete;
        public RelativeLayout rl_emr;

        public RecyclerViewHolders(View itemView) {
            super(itemView);

            // The item view's own clicks reach the empty onClick below; the handlers that act are
            // the ones bound to rl_emr and the delete icon.
            itemView.setOnClickListener(this);

            rl_emr = (RelativeLayout) itemView.findViewById(R.id.rl_emr);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            image_view = (ImageView) itemView.findViewById(R.id.image_view);
            iv_emr_delete = (ImageView) itemView.findViewById(R.id.iv_emr_delete);

        }

        @Override
        public void onClick(View view) {

        }

    }

    /**
     * Reads straight from the backing list; an out-of-range pos throws IndexOutOfBoundsException.
     */
    public EMRDocumentResponse.Data getItem(int pos) {
        return itemList.get(pos);
    }

    /**
     * Each position is its own view type, so RecyclerView reuses a holder only at the same
     * position and never across rows.
     */
    @Override
    public int getItemViewType(int pos) {
        return pos;
    }

}
