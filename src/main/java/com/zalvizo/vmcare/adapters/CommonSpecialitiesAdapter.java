/*
 * Shows the common specialities as rows with a capitalised title and an icon, and reports taps to
 * an AppView listener by row position. The icon is fetched from each item's URL through Universal
 * Image Loader and shown with rounded corners. The placeholder spec_1 appears while loading and
 * when the URL is empty or the load fails. Each adapter instance initialises the shared
 * ImageLoader singleton with the same configuration before storing it. The listener must be set
 * before the first tap.
 */
package com.zalvizo.vmcare.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.listeners.AppView;
import com.zalvizo.vmcare.models.CommonSpecialitiesData;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class CommonSpecialitiesAdapter extends RecyclerView.Adapter<CommonSpecialitiesAdapter.MyViewHolder> {
  public AppView appView;
  private List<CommonSpecialitiesData.CommonSpecialities> appsList;
  protected ImageLoader imageLoader;
  Context context;
  protected DisplayImageOptions options;

  public void setOnRowItemSelectedListener(AppView listener) {
    appView = listener;
  }

  public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView tv_title;
    public ImageView imageView;

    public MyViewHolder(View view) {
      super(view);
      view.setOnClickListener(this);
      tv_title = (TextView) view.findViewById(R.id.tv_title);
      imageView = (ImageView) view.findViewById(R.id.image_view);
    }

    @Override
    public void onClick(View v) {
      // Passes the layout position, which indexes appsList as currently laid out, not a data item.
      appView.onSelect(getLayoutPosition());
    }
  }

  public CommonSpecialitiesAdapter(Context mContext, List<CommonSpecialitiesData.CommonSpecialities> appsList) {
    this.appsList = appsList;
    this.context = mContext;
    initImageLoader();
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_common_spec, parent, false);
    return new MyViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(MyViewHolder holder, int position) {
    CommonSpecialitiesData.CommonSpecialities app = appsList.get(position);
    String title = app.getLabel();
    // Uppercases the first letter and lowercases the rest, for example "CARDIOLOGY" becomes
    // "Cardiology". An empty label throws on substring(0, 1).
    title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();
    holder.tv_title.setText(title);
    // Sets the placeholder at once, so a reused holder does not keep showing the previous row's
    // icon until the new load finishes.
    holder.imageView.setImageResource(R.drawable.spec_1);
    imageLoader.displayImage(app.getIconUrl(), holder.imageView, options);
  }

  @Override
  public int getItemCount() {
    return appsList.size();
  }

  public void initImageLoader() {
    ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
    // NORM_PRIORITY is 5, so loader threads run at priority 3, below normal UI work.
    config.threadPriority(Thread.NORM_PRIORITY - 2);
    config.denyCacheImageMultipleSizesInMemory();
    // Names disk-cache files by the MD5 hash of the image URL, so any URL maps to a valid file
    // name.
    config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
    config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
    // LIFO loads the most recently requested images first, which favours rows that just scrolled
    // into view.
    config.tasksProcessingOrder(QueueProcessingType.LIFO);
    config.writeDebugLogs();

    // Uses the spec_1 placeholder for loading, empty and failed states. Images are cached in
    // memory and on disk. A corner radius of 200 px rounds the icons, and RGB_565 uses 2 bytes per
    // pixel instead of 4.
    options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.spec_1)
        .showImageForEmptyUri(R.drawable.spec_1)
        .showImageOnFail(R.drawable.spec_1)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .displayer(new RoundedBitmapDisplayer(200))
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();

    // Configures the process-wide singleton; every later displayImage call in the app uses this
    // configuration.
    ImageLoader.getInstance().init(config.build());
    imageLoader = ImageLoader.getInstance();
  }
}
