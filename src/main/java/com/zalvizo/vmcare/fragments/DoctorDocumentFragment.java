/*
 * Shows a doctor's three verification documents (registration, qualification and photo ID proof)
 * from a profile passed in the arguments, and lets the user replace each one with a camera or
 * gallery image that is then cropped. Touching a document's action area sets cam_index to 1, 2 or
 * 3, and that value steers every later step for that document. The chooser dialog sets isCamera
 * and goes through the permission check, which starts either the camera (request 102) or a gallery
 * pick (request 101). Both results lead to a square crop (request 100), whose output file path is
 * written by getTempUri and shown when the crop returns. The image Uris, the path fields,
 * cam_index and isCamera are all shared state that must survive the round trips to other
 * activities, and setDocumentData turns the collected paths into bare file names.
 */
package com.zalvizo.vmcare.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.helper.CustomBox;
import com.zalvizo.vmcare.imageprocessing.GetBitmap;
import com.zalvizo.vmcare.imageprocessing.ImageLoadingUtils;
import com.zalvizo.vmcare.models.DoctorProfile;
import com.zalvizo.vmcare.utils.VMCareSettings;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DoctorDocumentFragment extends Fragment {
    /**
     * Set in initViews and cleared in onDestroy, so getInstance returns null before the view is
     * first set up and after this fragment is destroyed.
     */
    private static DoctorDocumentFragment instance;
    /**
     * Per-document source Uris: a file Uri from openCamera or a content Uri from a gallery pick,
     * later handed to performCrop as the image to crop.
     */
    private Uri selectedregImage;
    private Uri selectedqualiImage;
    private Uri selectedphotoimage;
    /**
     * Remembers the chooser choice across the asynchronous permission request, so that either path
     * through requestPermissions or onRequestPermissionsResult opens the right source.
     */
    private boolean isCamera = false;
    /*
     * Instance Variables
     */

    public String mPictureregPath = "";
    /**
     * Local file paths of the chosen images, one per document; an empty string means no new image,
     * and that is the value setDocumentData tests for.
     */
    public String mPictureqaliPath = "";
    public String mPicturephotoPath = "";

    private ImageLoadingUtils utils;

    /**
     * All of these views are bound by ButterKnife.bind in onCreateView. Each document has an image
     * container with its delete icon, shown when an image exists, and an action area shown when
     * none does.
     */
    @BindView(R.id.rl_reg_proof_image)
    RelativeLayout rl_reg_proof_image;
    @BindView(R.id.iv_reg_proof_image)
    ImageView iv_reg_proof_image;
    @BindView(R.id.iv_reg_delete)
    ImageView iv_reg_delete;
    @BindView(R.id.rl_reg_proof_action)
    RelativeLayout rl_reg_proof_action;
    @BindView(R.id.rl_qualification_proof_image)
    RelativeLayout rl_qualification_proof_image;
    @BindView(R.id.iv_qualification_proof_image)
    ImageView iv_qualification_proof_image;
    @BindView(R.id.iv_qualification_delete)
    ImageView iv_qualification_delete;
    @BindView(R.id.rl_qualification_proof_action)
    RelativeLayout rl_qualification_proof_action;
    @BindView(R.id.rl_photo_proof_image)
    RelativeLayout rl_photo_proof_image;
    @BindView(R.id.iv_photo_proof_image)
    ImageView iv_photo_proof_image;
    @BindView(R.id.iv_photo_delete)
    ImageView iv_photo_delete;
    @BindView(R.id.rl_photo_proof_action)
    RelativeLayout rl_photo_proof_action;
    @BindView(R.id.rl_photo_proof)
    RelativeLayout rl_photo_proof;
    @BindView(R.id.rl_qualification_proof)
    RelativeLayout rl_qualification_proof;
    @BindView(R.id.rl_reg_proof)
    RelativeLayout rl_reg_proof;
    @BindView(R.id.tv_photo_label)
    TextView tv_photo_label;
    @BindView(R.id.tv_quali_label)
    TextView tv_quali_label;
    @BindView(R.id.tv_reg_label)
    TextView tv_reg_label;

    @BindView(R.id.rl_main)
    RelativeLayout rl_main;

    /**
     * Both fields are filled by initImageLoader and used by setData to load the server images into
     * the three image views.
     */
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;

    /**
     * Configures the library's global ImageLoader singleton and keeps a reference to it; it runs
     * on every initViews, so each new view starts with empty disk and memory caches.
     */
    public void initImageLoader() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                getActivity());
        // Thread priorities run from 1 to 10 with 5 as normal, so decoding runs below normal
        // priority.
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 × 1024 × 1024 = 52,428,800 bytes of disk cache.
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO serves the most recently requested image first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        // Every loading, empty-Uri and failure case shows the same default image; RGB_565 uses 2
        // bytes per pixel instead of 4, halving bitmap memory.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_image)
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().init(config.build());
        // Clearing both caches right after init forces the three documents to be fetched again
        // rather than shown from an older cache.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * A null bundle still yields an empty arguments bundle, and setData depends on arguments
     * having been set here.
     */
    public static Fragment newInstance(Bundle aRefreshBundle) {
        final Bundle args = new Bundle();
        if (aRefreshBundle != null)
            args.putAll(aRefreshBundle);

        DoctorDocumentFragment mFragment = new DoctorDocumentFragment();
        mFragment.setArguments(args);

        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_doctor_document_profile, container, false);
        // Must run before onViewCreated, because initViews and setData use the bound views.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    public static DoctorDocumentFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment keeps its fields when the activity is recreated after a
        // configuration change, so cam_index, isCamera and the pending Uris and paths are still
        // there when the camera, gallery or crop result arrives.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points to this object, so destroying an
        // older fragment never wipes a newer one's reference.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }

    public void initViews() {
        // Publishes this fragment for getInstance before any listener can fire.
        instance = this;
        // Must run before setData, which calls displayImage on the loader and options set here.
        initImageLoader();
        utils = new ImageLoadingUtils(getActivity());

        // The listener fires only on ACTION_UP, so one tap opens one dialog; returning true
        // consumes down and move events, so no click handling is needed.
        rl_reg_proof_action.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                if (v == rl_reg_proof_action) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Writes the field before the call because the onActivityResult and
                        // openGallery steps read the field, not the parameter.
                        cam_index = 1;
                        captureImage(cam_index);
                    }
                }
                return true;
            }
        });

        rl_qualification_proof_action
                .setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {

                        if (v == rl_qualification_proof_action) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                cam_index = 2;
                                captureImage(cam_index);
                            }
                        }
                        return true;
                    }
                });

        rl_photo_proof_action.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                if (v == rl_photo_proof_action) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        cam_index = 3;
                        captureImage(cam_index);
                    }
                }
                return true;
            }
        });

        // Deleting only clears the local selection and shows the action area again; regImageUrl is
        // left as it was, and setDocumentData ignores it anyway.
        iv_reg_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                rl_reg_proof_image.setVisibility(View.GONE);
                rl_reg_proof_action.setVisibility(View.VISIBLE);

                mPictureregPath = "";
                selectedregImage = null;

            }
        });

        iv_qualification_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                rl_qualification_proof_image.setVisibility(View.GONE);
                rl_qualification_proof_action.setVisibility(View.VISIBLE);

                mPictureqaliPath = "";
                selectedqualiImage = null;

            }
        });

        iv_photo_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                rl_photo_proof_image.setVisibility(View.GONE);
                rl_photo_proof_action.setVisibility(View.VISIBLE);

                mPicturephotoPath = "";
                selectedphotoimage = null;

            }
        });

        // Runs last so the listeners exist before setData disables the views they are attached to.
        setData();
    }

    /**
     * Undoes the disabling in setData. A disabled view neither delivers touches to its
     * OnTouchListener nor performs clicks, so this is what reopens capture and delete.
     */
    public void enableFields() {
        rl_reg_proof_action.setEnabled(true);
        rl_reg_proof_image.setEnabled(true);
        iv_reg_delete.setEnabled(true);

        rl_photo_proof_action.setEnabled(true);
        rl_photo_proof_image.setEnabled(true);
        iv_photo_delete.setEnabled(true);

        rl_qualification_proof_action.setEnabled(true);
        rl_qualification_proof_image.setEnabled(true);
        iv_qualification_delete.setEnabled(true);
    }

    /**
     * URLs of the server-side documents as last loaded by setData; an empty string means the
     * profile had none.
     */
    public String regImageUrl = "";
    public String qualificationimageurl = "";
    public String photoimageUrl = "";

    public void setData() {

        // Reset first so a missing profile or missing document list leaves no URL from an earlier
        // call.
        regImageUrl = "";
        qualificationimageurl = "";
        photoimageUrl = "";
        // Reads the DoctorProfile stored under "DATA" in the arguments; with empty arguments this
        // is null and nothing below runs.
        DoctorProfile _DoctorProfile = (DoctorProfile) getArguments()
                .getSerializable("DATA");
        if (_DoctorProfile != null && _DoctorProfile.getData() != null) {
            if (_DoctorProfile.getData().getVerfication_documents() != null) {

                DoctorProfile.Data.Verfication_documents mVerfication_documents = _DoctorProfile
                        .getData().getVerfication_documents();

                // For each document, a non-null URL shows the remote image and hides the action
                // area; null shows the default image and the action area so the user can add one.
                if (mVerfication_documents.getRegistrationProof() != null) {
                    regImageUrl = mVerfication_documents
                            .getRegistrationProof();
                    imageLoader.displayImage(regImageUrl, iv_reg_proof_image, options);
                    rl_reg_proof_action.setVisibility(View.GONE);
                    rl_reg_proof_image.setVisibility(View.VISIBLE);
                } else {
                    regImageUrl = "";
                    iv_reg_proof_image.setImageResource(R.drawable.default_image);
                    rl_reg_proof_action.setVisibility(View.VISIBLE);
                    rl_reg_proof_image.setVisibility(View.GONE);

                }
                if (mVerfication_documents.getQulificationProof() != null) {
                    qualificationimageurl = mVerfication_documents
                            .getQulificationProof();
                    imageLoader.displayImage(qualificationimageurl, iv_qualification_proof_image, options);
                    rl_qualification_proof_action.setVisibility(View.GONE);
                    rl_qualification_proof_image.setVisibility(View.VISIBLE);

                } else {
                    qualificationimageurl = "";
                    iv_qualification_proof_image
                            .setImageResource(R.drawable.default_image);
                    rl_qualification_proof_action.setVisibility(View.VISIBLE);
                    rl_qualification_proof_image.setVisibility(View.GONE);

                }

                if (mVerfication_documents.getIdProof() != null) {
                    photoimageUrl = mVerfication_documents.getIdProof();
                    imageLoader.displayImage(photoimageUrl, iv_photo_proof_image, options);
                    rl_photo_proof_action.setVisibility(View.GONE);
                    rl_photo_proof_image.setVisibility(View.VISIBLE);

                } else {
                    photoimageUrl = "";
                    iv_photo_proof_image
                            .setImageResource(R.drawable.default_image);
                    rl_photo_proof_action.setVisibility(View.VISIBLE);
                    rl_photo_proof_image.setVisibility(View.GONE);

                }
            }

            // Whenever a profile is present, all capture and delete controls are disabled, even
            // for missing documents, so the screen is read-only until enableFields runs.
            rl_reg_proof_action.setEnabled(false);
            rl_reg_proof_image.setEnabled(false);
            iv_reg_delete.setEnabled(false);

            rl_photo_proof_action.setEnabled(false);
            rl_photo_proof_image.setEnabled(false);
            iv_photo_delete.setEnabled(false);

            rl_qualification_proof_action.setEnabled(false);
            rl_qualification_proof_image.setEnabled(false);
            iv_qualification_delete.setEnabled(false);
        }

    }

    /**
     * The dialog passes the tapped position as which, so positions 0, 1 and 2 match these three
     * labels.
     */
    private CharSequence[] mPicOptions = new CharSequence[]{"Take Picture",
            "Choose from Gallery", "Cancel"};

    /**
     * 1 = registration proof, 2 = qualification proof, 3 = photo ID proof; 0 means nothing has
     * been chosen yet.
     */
    int cam_index = 0;

    /**
     * The parameter shadows the field of the same name; the touch listeners set both to the same
     * value before calling.
     */
    private void captureImage(int cam_index) {
        CharSequence title = "";
        // Any other index leaves the empty title.
        if (cam_index == 1) {
            title = "Choose Medical Proof";
        } else if (cam_index == 2) {
            title = "Choose Degree Proof";
        } else if (cam_index == 3) {
            title = "Choose Photo ID Proof";
        }

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(),
                R.style.AppCompatAlertDialogStyle);
        mBuilder.setTitle(title);
        // The listener compares the tapped label with string resources, so the resource text has
        // to match these labels exactly for a branch to run.
        mBuilder.setItems(mPicOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Take picture
                if (mPicOptions[which].equals(getString(R.string.take_picture))) {
                    // Both source choices go through the same permission check; only isCamera
                    // differs.
                    isCamera = true;
                    requestPermissions();
                } else if (mPicOptions[which]
                        .equals(getString(R.string.choose_from_gallery))) {
                    // choose gallery
                    isCamera = false;
                    requestPermissions();

                } else if (mPicOptions[which].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        mBuilder.show();
    }

    /**
     * Requests the {@link android.Manifest.permission#WRITE_EXTERNAL_STORAGE} permission.
     * If an additional rationale should be displayed, the user has to launch the request from
     * a SnackBar that includes additional information.
     */
    private void requestPermissions() {
        // Permission has not been granted and must be requested.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // LENGTH_INDEFINITE keeps the rationale up until the user taps OK. The
                // two-argument requestPermissions called inside is the Fragment method, not this
                // private one, and its result returns to onRequestPermissionsResult with code 101.
                Snackbar.make(rl_main, R.string.permission_external_storage_rationale,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Request the permission
                                requestPermissions(VMCareSettings.CAM_PERMISSION,
                                        101);
                            }
                        })
                        .show();
            } else {
                // Request the permission. The result will be received in onRequestPermissionResult()
                requestPermissions(VMCareSettings.CAM_PERMISSION,
                        101);
            }
        } else {
            // Permission is already available, open the camera or the gallery
            if (isCamera == true) {
                openCamera(cam_index);
            } else {
                // Code 101 is also the permission request code; permission results and activity
                // results arrive through different callbacks, so the shared number does not clash.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent,
                        101);
            }
        }
    }

    /**
     * Launches the camera with request code 102 and a file Uri chosen here. The file goes to
     * external storage if it is mounted and has more than 50 MiB free; otherwise it goes under the
     * system root directory.
     */
    public void openCamera(int cam_index) {

        // The string value put here is replaced by the later putExtra with the same key, so the
        // camera receives the file Uri.
        Intent inent = new Intent("android.media.action.IMAGE_CAPTURE");
        inent.putExtra(MediaStore.EXTRA_OUTPUT,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());

        File img = null;

        // Recomputed on every call, so a card removed or mounted between captures changes where
        // the next file goes.
        Boolean isSDPresent = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);

        // The name is the media folder name, an underscore, an eight-digit date, an underscore, a
        // six-digit time and ".jpg", so two captures in the same second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        String imageFileName = VMCareSettings.Media.FOLDER_NAME + "_" + timeStamp + ".jpg";

        if (isSDPresent) {

            StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                    .getPath());
            // Both factors are widened to long before multiplying, because an int product
            // overflows past 2 GiB. getAvailableBlocks counts only free blocks, so this is the
            // volume's free space. For example, 4096-byte blocks × 25,600 free blocks = 104,857,600
            // bytes = 100 MiB, which passes the 50 MiB check.
            long bytesAvailable = (long) stat.getBlockSize()
                    * (long) stat.getAvailableBlocks();
            // Integer division drops the remainder: 52,428,799 bytes gives 49 MiB, and 53,477,376
            // bytes gives exactly 51.
            long megAvailable = bytesAvailable / 1048576;

            System.out.println("Megs :" + megAvailable);

            // Strictly greater, so exactly 50 MiB free selects the root-directory branch.
            if (megAvailable > 50) {
                img = new File(
                        Environment.getExternalStorageDirectory().toString()
                                + "/" + imageFileName);
            } else {
                img = new File(Environment.getRootDirectory().toString() + "/"
                        + imageFileName);
            }
        } else {
            img = new File(Environment.getRootDirectory().toString() + "/"
                    + imageFileName);
        }

        // The target path is recorded before the camera starts, because the camera returns no path
        // of its own; case 102 in onActivityResult crops this Uri.
        if (cam_index == 1) {
            selectedregImage = Uri.fromFile(img);
            mPictureregPath = img.getAbsolutePath().toString();
        } else if (cam_index == 2) {
            selectedqualiImage = Uri.fromFile(img);
            mPictureqaliPath = img.getAbsolutePath().toString();
        } else if (cam_index == 3) {
            selectedphotoimage = Uri.fromFile(img);
            mPicturephotoPath = img.getAbsolutePath().toString();

        }

        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            inent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(img));
            // On RESULT_OK, code 102 sends the picture to performCrop in onActivityResult.
            startActivityForResult(inent, 102);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            // The path and Uri set above stay filled even when no camera app exists.
            CustomBox.messageDialog(getActivity(), getActivity().getString(R.string.your_device_doesnt_support_camera), "Failed");
        }

    }

    /**
     * Builds the crop output file and records its path for the current cam_index, so once a crop
     * has been requested the path field names the crop output rather than the camera or gallery
     * source.
     */
    public Uri getTempUri() {
        Uri mTempUri = null;

        Boolean isSDPresent = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        String imageFileName = VMCareSettings.Media.FOLDER_NAME + "_" + timeStamp + ".jpg";

        File img = null;
        // Unlike openCamera, no free-space check is made; a mounted external volume is always
        // chosen.
        if (isSDPresent) {
            img = new File(Environment.getExternalStorageDirectory() + "/"
                    + imageFileName);

            // With cam_index 0 the Uri is still returned, but no path field changes.
            mTempUri = Uri.fromFile(img);
            if (cam_index == 1) {
                mPictureregPath = img.getAbsolutePath();
            } else if (cam_index == 2) {
                mPictureqaliPath = img.getAbsolutePath();
            } else if (cam_index == 3) {
                mPicturephotoPath = img.getAbsolutePath();

            }
        } else {
            img = new File(Environment.getRootDirectory() + "/" + imageFileName);
            mTempUri = Uri.fromFile(img);
            if (cam_index == 1) {
                mPictureregPath = img.getAbsolutePath();
            } else if (cam_index == 2) {
                mPictureqaliPath = img.getAbsolutePath();
            } else if (cam_index == 3) {
                mPicturephotoPath = img.getAbsolutePath();

            }

        }

        return mTempUri;
    }

    /**
     * The request is made through this fragment, so the activity passes the result on to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only code 101 is handled; results of other permission requests are ignored here.
        if (requestCode == 101) {
            boolean isPermGranted = grantResults.length > 0;
            // An empty grantResults array, which the platform delivers when the request is
            // interrupted, skips the loop and leaves isPermGranted false.
            if (grantResults.length > 0) {
                // Stops at the first denied entry, so one denial among several permissions blocks
                // both camera and gallery.
                for (int i = 0; i < grantResults.length; i++) {
                    Log.d("granstresults...", String.valueOf(grantResults[i]));
                    Log.d("permission...", String.valueOf(permissions[i]));
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isPermGranted = false;
                        break;
                    }
                }
            }
            // Repeats the branch from requestPermissions, because after a request the flow resumes
            // here instead of there.
            if (isPermGranted) {
                if (isCamera == true) {
                    openCamera(cam_index);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent,
                            101);
                }
            } else {
                // Tell the user that the permissions were not granted
                Snackbar.make(rl_main, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT)
                        .show();
            }
        }

    }

    /**
     * Resolves the picked content Uri for the current document into a local path, or, for certain
     * provider authorities, hands it to GetBitmap instead. It runs before performCrop, which
     * replaces the path again through getTempUri.
     */
    private void openGallery() {
        // Only the DATA column, which holds the file path, is asked for.
        String[] projection = {MediaStore.Images.Media.DATA};
        if (cam_index == 1) {
            // The query uses the Uri as picked, before the authority rewrite below.
            Cursor cursor = getActivity().getContentResolver().query(
                    selectedregImage, projection, null, null, null);

            // An old gallery authority is rewritten to the newer one, so the prefix test below
            // also catches it.
            if (selectedregImage.toString().startsWith(
                    "content://com.android.gallery3d.provider")) {
                selectedregImage = Uri.parse(selectedregImage.toString()
                        .replace("com.android.gallery3d",
                                "com.google.android.gallery3d"));
            }

            // A provider that cannot answer gives a null cursor; the path is then left unchanged.
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA);
                if (selectedregImage.toString().startsWith(
                        "content://com.google.android.gallery3d")) {
                    // get name from the cursor name column
                    int nameIndex = cursor
                            .getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                    // getColumnIndex returns -1 when the column is not in the cursor. The
                    // projection asks only for DATA, so this depends on the provider adding the
                    // display-name column on its own.
                    if (nameIndex != -1) {
                        GetBitmap bitmap = new GetBitmap(getActivity(),
                                selectedregImage);
                        bitmap.execute();
                    }
                } else if (selectedregImage.toString().startsWith(
                        "content://com.google.android.apps.photos.content")) {
                    // Photos-app Uris go to GetBitmap without a path being set here.
                    GetBitmap bitmap = new GetBitmap(getActivity(),
                            selectedregImage);
                    bitmap.execute();
                } else {
                    // Reads the path from the first row; DATA was the only column asked for, so
                    // column_index is its position.
                    cursor.moveToFirst();
                    mPictureregPath = cursor.getString(column_index);
                }
                // The cursor is closed in every branch that had one.
                cursor.close();
            }
        } else if (cam_index == 2) {
            // Same steps as the first branch, for the qualification proof.
            Cursor cursor = getActivity().getContentResolver().query(
                    selectedqualiImage, projection, null, null, null);

            if (selectedqualiImage.toString().startsWith(
                    "content://com.android.gallery3d.provider")) {
                selectedqualiImage = Uri.parse(selectedqualiImage.toString()
                        .replace("com.android.gallery3d",
                                "com.google.android.gallery3d"));
            }

            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA);
                if (selectedqualiImage.toString().startsWith(
                        "content://com.google.android.gallery3d")) {
                    // get name from the cursor name column
                    int nameIndex = cursor
                            .getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                    if (nameIndex != -1) {
                        GetBitmap bitmap = new GetBitmap(getActivity(),
                                selectedqualiImage);
                        bitmap.execute();
                    }
                } else if (selectedqualiImage.toString().startsWith(
                        "content://com.google.android.apps.photos.content")) {
                    GetBitmap bitmap = new GetBitmap(getActivity(),
                            selectedqualiImage);
                    bitmap.execute();
                } else {
                    cursor.moveToFirst();
                    mPictureqaliPath = cursor.getString(column_index);
                }
                cursor.close();
            }
        } else if (cam_index == 3) {
            // Same steps as the first branch, for the photo ID proof.
            Cursor cursor = getActivity().getContentResolver().query(
                    selectedphotoimage, projection, null, null, null);

            if (selectedphotoimage.toString().startsWith(
                    "content://com.android.gallery3d.provider")) {
                selectedphotoimage = Uri.parse(selectedphotoimage.toString()
                        .replace("com.android.gallery3d",
                                "com.google.android.gallery3d"));
            }

            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA);
                if (selectedphotoimage.toString().startsWith(
                        "content://com.google.android.gallery3d")) {
                    // get name from the cursor name column
                    int nameIndex = cursor
                            .getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                    if (nameIndex != -1) {
                        GetBitmap bitmap = new GetBitmap(getActivity(),
                                selectedphotoimage);
                        bitmap.execute();
                    }
                } else if (selectedphotoimage.toString().startsWith(
                        "content://com.google.android.apps.photos.content")) {
                    GetBitmap bitmap = new GetBitmap(getActivity(),
                            selectedphotoimage);
                    bitmap.execute();
                } else {
                    cursor.moveToFirst();
                    mPicturephotoPath = cursor.getString(column_index);
                }
                cursor.close();
            }
        }
    }

    /**
     * Starts the crop action on the given image and asks it to write a square JPEG to a new file
     * from getTempUri, with result code 100.
     */
    private void performCrop(Uri mUri) {
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(mUri, "image/*");
            cropIntent.putExtra("crop", "true");
            // aspectX and aspectY of 1 and 1 fix the crop frame to a square.
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);

            // getTempUri runs while the intent is being built, so the path field is replaced even
            // if no crop activity exists and the catch below runs.
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
            cropIntent.putExtra("setWallpaper", false);
            cropIntent.putExtra("outputFormat",
                    Bitmap.CompressFormat.JPEG.toString());

            // On RESULT_OK, code 100 makes onActivityResult show the file at the new path.
            startActivityForResult(cropIntent,
                    100);

        } catch (ActivityNotFoundException anfe) {
            // display an error message
            CustomBox.messageDialog(getActivity(), getActivity().getString(R.string.image_cropping_not_supported), "Failed");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera, gallery or crop given up leaves no picture, so the document keeps no path.
        if (resultCode != Activity.RESULT_OK) {
            if (cam_index == 1) {
                mPictureregPath = "";
            } else if (cam_index == 2) {
                mPictureqaliPath = "";
            } else if (cam_index == 3) {
                mPicturephotoPath = "";
            }
        }
        // 101 is a gallery pick, 102 a camera capture and 100 a finished crop; each is acted on
        // only with RESULT_OK.
        switch (requestCode) {
            case 101:

                if (resultCode == Activity.RESULT_OK) {
                    if (cam_index == 1) {
                        // The gallery returns the chosen image's content Uri in the result
                        // intent's data.
                        selectedregImage = data.getData();
                        // Called after the Uri is stored, because openGallery reads the selected
                        // Uri field.
                        openGallery();
                        if (resultCode != getActivity().RESULT_CANCELED) {
                            // Gallery images go straight to cropping, with the picked content Uri
                            // as the input.
                            performCrop(selectedregImage);
                        }
                    } else if (cam_index == 2) {
                        selectedqualiImage = data.getData();
                        openGallery();
                        if (resultCode != getActivity().RESULT_CANCELED) {
                            performCrop(selectedqualiImage);
                        }
                    } else if (cam_index == 3) {
                        selectedphotoimage = data.getData();
                        openGallery();
                        if (resultCode != getActivity().RESULT_CANCELED) {
                            performCrop(selectedphotoimage);
                        }
                    }
                }
                break;
            // The camera has already written to the file Uri chosen in openCamera, so that Uri is
            // what gets cropped.
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    if (resultCode != getActivity().RESULT_CANCELED) {
                        if (cam_index == 1) {
                            performCrop(selectedregImage);
                        } else if (cam_index == 2) {
                            performCrop(selectedqualiImage);
                        } else if (cam_index == 3) {
                            performCrop(selectedphotoimage);
                        }
                    }
                }

                break;
            // Shows the cropped file. The stored value is a plain path with no scheme, which
            // ImageView.setImageURI loads as a file path.
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    if (resultCode != getActivity().RESULT_CANCELED) {
                        if (cam_index == 1) {
                            rl_reg_proof_image.setVisibility(View.VISIBLE);
                            rl_reg_proof_action.setVisibility(View.GONE);
                            iv_reg_proof_image.setImageURI(Uri
                                    .parse(mPictureregPath));
                        } else if (cam_index == 2) {
                            rl_qualification_proof_image
                                    .setVisibility(View.VISIBLE);
                            rl_qualification_proof_action
                                    .setVisibility(View.GONE);
                            iv_qualification_proof_image.setImageURI(Uri
                                    .parse(mPictureqaliPath));

                        } else if (cam_index == 3) {
                            rl_photo_proof_image.setVisibility(View.VISIBLE);
                            rl_photo_proof_action.setVisibility(View.GONE);
                            iv_photo_proof_image.setImageURI(Uri
                                    .parse(mPicturephotoPath));

                        }
                    } else {
                        if (cam_index == 1) {
                            rl_reg_proof_image.setVisibility(View.GONE);
                            rl_reg_proof_action.setVisibility(View.VISIBLE);
                        } else if (cam_index == 2) {
                            rl_qualification_proof_image.setVisibility(View.GONE);
                            rl_qualification_proof_action.setVisibility(View.VISIBLE);

                        } else if (cam_index == 3) {
                            rl_photo_proof_image.setVisibility(View.GONE);
                            rl_photo_proof_action.setVisibility(View.VISIBLE);

                        }

                    }
                }
                break;

        }

    }

    /**
     * Builds a fresh verification-documents object holding only the file names of newly chosen
     * images; a document with an empty path leaves its field unset, and server URLs are never
     * copied in.
     */
    public DoctorProfile.Data.Verfication_documents setDocumentData() {
        DoctorProfile _DoctorProfile = new DoctorProfile();
        DoctorProfile.Data mData = _DoctorProfile.new Data();
        DoctorProfile.Data.Verfication_documents mVerfication_documents = mData.new Verfication_documents();

        if (mPictureregPath.length() > 0) {
            // Keeps the text after the last slash: "/a/b/c.jpg" has its last slash at index 4, so
            // substring(5) gives "c.jpg"; a path with no slash gives -1 + 1 = 0 and is kept whole.
            mVerfication_documents.setRegistrationProof(mPictureregPath.substring(mPictureregPath.lastIndexOf("/") + 1));
        }
        if (mPictureqaliPath.length() > 0) {
            mVerfication_documents.setQulificationProof(mPictureqaliPath.substring(mPictureqaliPath.lastIndexOf("/") + 1));
        }
        if (mPicturephotoPath.length() > 0) {
            mVerfication_documents.setIdProof(mPicturephotoPath.substring(mPicturephotoPath.lastIndexOf("/") + 1));
        }

        // The object is created through a new DoctorProfile and Data only because the inner
        // classes need outer instances; those outer objects are not returned.
        return mVerfication_documents;
    }

}
