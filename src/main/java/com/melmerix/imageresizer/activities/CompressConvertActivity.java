/*
 * Shows one image, or a list of images, and lets the user compress them at a chosen quality or
 * convert them to another format. onCreate reads the "isSingle" extra. The single path shows a
 * preview and runs the work itself, while the list path hands the images to a
 * CompressConvertAdapter and waits for its compressComplete callback. Mode, quality, chosen format
 * and completion flags live in SingleTonClass and are shared with other screens, and
 * compressCompleted decides what leaving this screen does to ChoosePhotoActivity. The action
 * button opens a bottom sheet whose yes button calls compressOrConvertFunc, which posts the work
 * 200 ms later under a loading dialog. setSingleImageValue then shows the result, and
 * refreshChoosePhotoActivity sends a broadcast.
 */
package com.melmerix.imageresizer.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melmerix.imageresizer.R;
import com.melmerix.imageresizer.adapter.CompressConvertAdapter;
import com.melmerix.imageresizer.adsManager.AdMobManager;
import com.melmerix.imageresizer.model.ImageInfo;
import com.melmerix.imageresizer.utils.FileUtils;
import com.melmerix.imageresizer.utils.ImageUtils;
import com.melmerix.imageresizer.utils.LoadingDialog;
import com.melmerix.imageresizer.utils.SingleTonClass;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Listens to its own buttons through onClick, and to the adapter through compressComplete, which
 * is only wired up in list mode.
 */
public class CompressConvertActivity extends AppCompatActivity implements View.OnClickListener, CompressConvertAdapter.OnCompressCompleteListener {
    private ImageView backBtn;
    private ImageView comConvertedShareBtn;
    private ImageView comConvertedDeleteBtn;
    private ImageView compressButton;
    private TextView compressConvertTitleText;
    private RelativeLayout compress_conv_bottomRel;
    private LoadingDialog loadingDialog;
    /**
     * Static, like empty and compressActivity, so that the static compress_convertMultipleAction
     * can reach them; each onCreate overwrites them with the views and instance of the latest
     * activity.
     */
    private static RecyclerView cRecyclerView;
    private CompressConvertAdapter adapter;
    private static TextView empty;
    private AdView adView;
    /**
     * Output path of the last single-mode run, read by share and delete; null until a run stores a
     * result, and an empty string when a compress run wrote nothing.
     */
    private String editedPath;
    private static Activity compressActivity;

    //all single image item object
    private RelativeLayout singleImageLayout;
    private ImageView singleImageView;
    private LinearLayout compressedBottomLinear;
    private TextView originalSizeTv, singleImageFileName, beforeTv, afterTv;
    /**
     * The two target formats offered by the format sheet, picked from fileExt so that the current
     * format is never among them.
     */
    private String formatImageStr1, formatImageStr2;

    /**
     * Set once from the "isSingle" extra; it selects the preview layout or the list layout and the
     * matching branch of compressOrConvertFunc.
     */
    private boolean isSingle;
    /**
     * Orientation from ImageInfo, passed to compressImage and imageFormatConverter; the PNG
     * compress path does not receive it.
     */
    private int rotationValue;
    private ImageInfo imageInfo;
    /**
     * Extension of the single file, or of the first list item, compared against upper-case names
     * such as "PNG" and "JPEG".
     */
    private String fileExt;
    /**
     * Set when a format button is tapped and cleared only by the no button; in convert mode the
     * yes button needs it to be true.
     */
    private boolean isSelectedFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compress_convert);
        Bundle extras = getIntent().getExtras();
        compressActivity = CompressConvertActivity.this;
        // Must run after setContentView so the lookups find the layout's views, and before either
        // branch below, since both use them.
        initializeView();
        loadingDialog = new LoadingDialog(CompressConvertActivity.this);

        isSingle = extras.getBoolean("isSingle");
        if (isSingle) {
            // Single mode works from one ImageInfo parcelable; its path drives the preview, the
            // size or format text and the later compress or convert call.
            imageInfo = extras.getParcelable("singleInfoComConvert");
            fileExt = FileUtils.getInstant().getFileExtension(imageInfo.getFilePath());
            rotationValue = imageInfo.getOrientation();
            //get single info and set visibility
            cRecyclerView.setVisibility(View.GONE);
            singleImageLayout.setVisibility(View.VISIBLE);

            File comConFile = new File(imageInfo.getFilePath());
            // Any intentHome other than "compress" is treated as convert throughout this class.
            if (SingleTonClass.getInstance().intentHome.equals("compress")) {
                compressConvertTitleText.setText(getResources().getString(R.string.compressActionTitle));
                // Compress mode shows the current file size here, while convert mode shows the
                // current format; setSingleImageValue later hides this line and shows before and
                // after lines instead.
                originalSizeTv.setText("Size            : " + FileUtils.getInstant().getFileSizeByPathId(comConFile));
                compressButton.setImageResource(R.drawable.compress_btn);
            } else {
                originalSizeTv.setText("Format       : " + fileExt);
                compressConvertTitleText.setText(getResources().getString(R.string.convertActionTitle));
                compressButton.setImageResource(R.drawable.convert_btn);
            }

            // Glide loads the preview asynchronously, so onCreate does not wait for decoding.
            Glide.with(this).asBitmap().load(imageInfo.getFilePath()).into(singleImageView);
            singleImageFileName.setText("File Name : " + FileUtils.getInstant().getDisplayNameFromFilePath(imageInfo.getFilePath()));
        } else {
            singleImageLayout.setVisibility(View.GONE);
            cRecyclerView.setVisibility(View.VISIBLE);
            //get multiple info
            ArrayList<ImageInfo> compressPhotosInfoList = extras.getParcelableArrayList("compressInfo");
            // The first item's extension stands for the whole list, so the list is expected to
            // hold at least one item.
            fileExt = FileUtils.getInstant().getFileExtension(compressPhotosInfoList.get(0).getFilePath());

            // Any exception thrown while laying out children is caught and only logged, so a
            // layout failure leaves the list unfilled instead of ending the activity.
            cRecyclerView.setLayoutManager(new LinearLayoutManager(CompressConvertActivity.this) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    try {
                        super.onLayoutChildren(recycler, state);
                    } catch (Exception e) {
                        Log.e("TAG", "meet a IOOBE in RecyclerView");
                    }
                }
            });
            // The adapter owns the batch work; compressOrConvertFunc starts it through
            // compressButtonClicked and it reports back through compressComplete.
            adapter = new CompressConvertAdapter(CompressConvertActivity.this, compressPhotosInfoList);
            adapter.setCompressCompleteListener(this);
            cRecyclerView.setAdapter(adapter);

            if (SingleTonClass.getInstance().intentHome.equals("compress")) {
                compressButton.setImageResource(R.drawable.compress_btn);
                compressConvertTitleText.setText(getResources().getString(R.string.compressActionTitle));
            } else {
                compressButton.setImageResource(R.drawable.convert_btn);
                compressConvertTitleText.setText(getResources().getString(R.string.convertActionTitle));
            }
        }
        // Runs in both modes, after the views are set up.
        loadBannerAds();
    }

    /**
     * Builds a default AdRequest and loads it into the banner view from the layout.
     */
    private void loadBannerAds() {
        adView = findViewById(R.id.compress_con_Banner_ads_ID);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    // All Initialize Action
    private void initializeView() {
        singleImageLayout = findViewById(R.id.singleImageRelID);
        compressedBottomLinear = findViewById(R.id.compressedShareDeleteLinearID);
        singleImageView = findViewById(R.id.singleCompressConvertImageViewID);
        comConvertedShareBtn = findViewById(R.id.compressedConvertedShareBtnID);
        comConvertedDeleteBtn = findViewById(R.id.compressedConvertedDeleteBtnID);
        originalSizeTv = findViewById(R.id.singleImageOriginalTextID);
        singleImageFileName = findViewById(R.id.singleImageFileNameTextID);
        beforeTv = findViewById(R.id.singleImageBeforeTextID);
        afterTv = findViewById(R.id.singleImageAfterTextID);

        // The empty text starts hidden; only compress_convertMultipleAction shows it.
        empty = findViewById(R.id.compressConvertPhotosEmptyTextID);
        backBtn = findViewById(R.id.compress_convert_backBtn_Id);
        cRecyclerView = findViewById(R.id.compressRecycleViewID);
        compressButton = findViewById(R.id.compressButtonID);
        compress_conv_bottomRel = findViewById(R.id.compress_conv_bottomRelID);
        compressConvertTitleText = findViewById(R.id.compress_convert_actionTitleTextID);

        empty.setVisibility(View.GONE);

        // All four buttons route to this activity's onClick, which switches on the view id.
        backBtn.setOnClickListener(this);
        compressButton.setOnClickListener(this);

        comConvertedShareBtn.setOnClickListener(this);
        comConvertedDeleteBtn.setOnClickListener(this);
    }

    /**
     * The completion and save flags are static and shared, so they are reset here; otherwise the
     * next screen to open would start in a finished state.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SingleTonClass.compressCompleted = false;
        SingleTonClass.getInstance().isSaveToCompress = false;
    }

    /**
     * When a result exists and the user did not come from the image preview, the selection is
     * cleared and ChoosePhotoActivity is either finished (convert mode in a format folder) or told
     * through multipleAction; when a result exists and the user came from the preview,
     * isLoadSavedImages is set instead. These flags change before super.onBackPressed closes this
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (SingleTonClass.compressCompleted && !SingleTonClass.intentFromImagePreview) {
            if (SingleTonClass.getInstance().isFormatFolder) {
                if (SingleTonClass.getInstance().intentHome.equals("convert")) {
                    ChoosePhotoActivity.choosePhotoActivity.finish();
                }
                SingleTonClass.countSelectedItems = 0;
                SingleTonClass.selectedListItem = new ArrayList<>();
            } else {
                SingleTonClass.countSelectedItems = 0;
                SingleTonClass.selectedListItem = new ArrayList<>();
                ChoosePhotoActivity.multipleAction();
            }
        } else {
            Log.d("TAG:back", "onBackPressed: 1");
            if (SingleTonClass.compressCompleted) {
                SingleTonClass.isLoadSavedImages = true;
            }
        }
        super.onBackPressed();

        // The interstitial check runs after the screen has been asked to close, and passes this
        // activity with no callback.
        if (AdMobManager.getInstance().shouldShowAd()) {
            AdMobManager.getInstance().showInterstitialAd(CompressConvertActivity.this, null);
        }
    }

    //Click Action
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.compressButtonID:
                Log.d("TAG:ori", "onClick: " + singleImageView.getRotation());
                showBottomSheetDialogConvertCompress();
                break;

            // Mirrors onBackPressed, except that multipleAction is called here even when
            // isFormatFolder is set.
            case R.id.compress_convert_backBtn_Id:
                if (SingleTonClass.compressCompleted && !SingleTonClass.intentFromImagePreview) {
                    if (SingleTonClass.getInstance().isFormatFolder) {
                        if (SingleTonClass.getInstance().intentHome.equals("convert")) {
                            ChoosePhotoActivity.choosePhotoActivity.finish();
                        }
                    }
                    SingleTonClass.selectedListItem = new ArrayList<>();
                    SingleTonClass.countSelectedItems = 0;
                    ChoosePhotoActivity.multipleAction();
                } else {
                    if (SingleTonClass.compressCompleted) {
                        SingleTonClass.isLoadSavedImages = true;
                    }
                }
                super.onBackPressed();

                if (AdMobManager.getInstance().shouldShowAd()) {
                    AdMobManager.getInstance().showInterstitialAd(CompressConvertActivity.this, null);
                }
                break;

            case R.id.compressedConvertedShareBtnID:
                // Share needs a non-null result path, so it does nothing before the first
                // single-mode run stores one.
                if (editedPath != null) {
                    FileUtils.getInstant().singleFileShare(CompressConvertActivity.this, editedPath);
                }
                break;

            case R.id.compressedConvertedDeleteBtnID:
                // Deletion goes through a confirmation sheet; the file is removed only on its yes
                // button.
                showBottomSheetDialogDelete();
                break;
        }
    }

    /**
     * Each single-mode branch shows the loading dialog, then posts the work 200 ms later on the
     * main thread's Handler so the dialog can be drawn before the work blocks that thread. The
     * result path goes to the field and to setSingleImageValue. In list mode the adapter does the
     * work, and only while compressCompleted is false.
     */
    private void compressOrConvertFunc() {
        if (isSingle) {
            if (SingleTonClass.getInstance().intentHome.equals("compress")) {
                // isSaveToCompress picks the route: when false, the extension decides between two
                // methods; when true, every file goes through getCompressedBitmap.
                if (!SingleTonClass.getInstance().isSaveToCompress) {
                    loadingDialog.startLoadingDialog();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decoded right away on the main thread, before the delay; a null result
                    // leaves the output path empty, so setSingleImageValue returns without
                    // changing the view.
                    Bitmap image = BitmapFactory.decodeFile(imageInfo.getFilePath(), options);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The local name hides the field; the value is copied into the field
                            // below, after the compress call.
                            String editedPath = "";
                            // For fileExt "PNG" the file path and quality go to
                            // getCompressedBitmap and rotation is not used; for "JPEG" the decoded
                            // bitmap, quality and rotationValue go to compressImage.
                            if (fileExt.equals("PNG")) {
                                try {
                                    editedPath = ImageUtils.getInstant().getCompressedBitmap(CompressConvertActivity.this, imageInfo.getFilePath(), SingleTonClass.getInstance().qualityValue, fileExt);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (image != null) {
                                    editedPath = ImageUtils.getInstant().compressImage(CompressConvertActivity.this, image, SingleTonClass.getInstance().qualityValue, fileExt, rotationValue);
                                }
                            }
                            // Stored before setSingleImageValue so that share and delete act on
                            // the new file even if the view keeps its old state.
                            CompressConvertActivity.this.editedPath = editedPath;
                            setSingleImageValue(editedPath);
                            loadingDialog.dismissDialog();
                        }
                    }, 200);
                } else {
                    loadingDialog.startLoadingDialog();
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        String editedPath;
                        try {
                            editedPath = ImageUtils.getInstant().getCompressedBitmap(CompressConvertActivity.this, imageInfo.getFilePath(), SingleTonClass.getInstance().qualityValue, fileExt);
                            // If getCompressedBitmap throws, the field is not updated and no result
                            // is shown.
                            CompressConvertActivity.this.editedPath = editedPath;
                            setSingleImageValue(editedPath);

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        loadingDialog.dismissDialog();
                    }, 200);
                }
                // Called straight after the work is posted; its own 200 ms post is queued later
                // than the work's, so the broadcast goes out after the compress runnable has run.
                refreshChoosePhotoActivity();
            } else {
                loadingDialog.startLoadingDialog();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Converts to the format stored by the format sheet;
                        // SingleTonClass.selectedFormat must have been set there before yes can
                        // reach this call.
                        String editedPath = ImageUtils.getInstant().imageFormatConverter(CompressConvertActivity.this, imageInfo.getFilePath(), SingleTonClass.selectedFormat, rotationValue);
                        CompressConvertActivity.this.editedPath = editedPath;
                        setSingleImageValue(editedPath);
                        loadingDialog.dismissDialog();
                        // In convert mode the refresh is requested inside the runnable, after the
                        // result is shown.
                        refreshChoosePhotoActivity();
                    }
                }, 200);
            }
        } else {
            // Once a batch has completed, the button no longer restarts it.
            if (!SingleTonClass.compressCompleted) {
                adapter.compressButtonClicked();
            }
        }
    }

    /**
     * Switches the single view to its result state: it shows before/after sizes (plus formats when
     * converting), hides the action button and sets compressCompleted, which changes what back
     * does. An empty path means nothing was written, and the view stays as it is.
     */
    private void setSingleImageValue(String editedPath) {
        if (editedPath.equals("")) {
            return;
        }
        File originalFile = new File(imageInfo.getFilePath());
        File editedFile = new File(editedPath);

        // Compress mode reloads the preview from the output file and compares sizes; convert mode
        // keeps the original preview and shows format and size side by side, for example "PNG ,  "
        // followed by the size, then "JPEG ,  " followed by the new size.
        if (SingleTonClass.getInstance().intentHome.equals("compress")) {
            String beforeSize = FileUtils.getInstant().getFileSizeByPathId(originalFile);
            String afterSize = FileUtils.getInstant().getFileSizeByPathId(editedFile);

            Glide.with(this).asBitmap().load(editedPath).into(singleImageView);
            // setup value
            beforeTv.setText("Before         :  " + beforeSize);
            afterTv.setText("After            :  " + afterSize);
        } else {
            String beforeSize = FileUtils.getInstant().getFileSizeByPathId(originalFile);
            String afterSize = FileUtils.getInstant().getFileSizeByPathId(editedFile);

            String fileExtBefore = FileUtils.getInstant().getFileExtension(imageInfo.getFilePath());
            String fileExtAfter = FileUtils.getInstant().getFileExtension(editedPath);

            beforeTv.setText("Before         :  " + fileExtBefore + " ,  " + beforeSize);
            afterTv.setText("After            :  " + fileExtAfter + " ,  " + afterSize);
        }
        singleImageFileName.setText("FIlE NAME  :  " + FileUtils.getInstant().getDisplayNameFromFilePath(editedPath));

        originalSizeTv.setVisibility(View.GONE);
        beforeTv.setVisibility(View.VISIBLE);
        afterTv.setVisibility(View.VISIBLE);

        // With the action button gone, share and delete in compressedBottomLinear are the only
        // actions left on this screen.
        compressButton.setVisibility(View.GONE);
        compressConvertTitleText.setVisibility(View.GONE);
        compressedBottomLinear.setVisibility(View.VISIBLE);
        SingleTonClass.compressCompleted = true;
        Toast.makeText(CompressConvertActivity.this, getResources().getString(R.string.image_saved), Toast.LENGTH_SHORT).show();
    }


    /**
     * Static, so it acts on whichever instance last ran onCreate through the static fields: it
     * hides the list, shows the empty text and finishes that activity; onCreate must have run at
     * least once before this call.
     */
    public static void compress_convertMultipleAction() {
        cRecyclerView.setVisibility(View.GONE);
        empty.setVisibility(View.VISIBLE);
        compressActivity.finish();
    }

    /**
     * Adapter callback after a batch finishes: it hides the bottom bar with the action button,
     * hides the title and asks for a refresh.
     */
    @Override
    public void compressComplete() {
        compress_conv_bottomRel.setVisibility(View.GONE);
        compressConvertTitleText.setVisibility(View.GONE);
        refreshChoosePhotoActivity();
    }

    /**
     * After 200 ms, sends an implicit broadcast with a fixed action to any receiver registered for
     * it; when isSaveToCompress is set, it sends a second, identical broadcast.
     */
    private void refreshChoosePhotoActivity() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("com.melmerix.ACTION_SOMETHING");
                sendBroadcast(intent);

                if (SingleTonClass.getInstance().isSaveToCompress) {
                    Intent intent2 = new Intent();
                    intent2.setAction("com.melmerix.ACTION_SOMETHING");
                    sendBroadcast(intent2);
                }
            }
        }, 200);
    }

    /**
     * Builds an AlertDialog from the delete layout and styles its window as a bottom sheet, full
     * width with a transparent background, a slide animation and bottom gravity; here the window
     * is set up before show.
     */
    private void showBottomSheetDialogDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CompressConvertActivity.this);
        //view
        View bottomSheetDelete = LayoutInflater.from(CompressConvertActivity.this).inflate(R.layout.delete_bottom_sheet, null);

        ImageView deleteYesBtn = bottomSheetDelete.findViewById(R.id.bottom_deleteYesBtnID);
        ImageView deleteNoBtn = bottomSheetDelete.findViewById(R.id.bottom_deleteNoBtnID);

        // init alert dialog builder
        builder.setView(bottomSheetDelete);

        // create dialog
        AlertDialog alertDialog = builder.create();

        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // the alert dialog will be canceled
            }
        });
        alertDialog.setCancelable(true);

        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.BottomSheetDialogAnimation;
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        // show alert dialog
        alertDialog.show();

        deleteYesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the current result, then either finishes ChoosePhotoActivity and clears
                // the selection (format folder) or requests a refresh, and closes this screen in
                // both cases.
                FileUtils.getInstant().deleteFileByPathId(CompressConvertActivity.this, editedPath);
                if (SingleTonClass.getInstance().isFormatFolder) {
                    if (SingleTonClass.getInstance().intentHome.equals("convert")) {
                        ChoosePhotoActivity.choosePhotoActivity.finish();
                    }
                    SingleTonClass.countSelectedItems = 0;
                    SingleTonClass.selectedListItem = new ArrayList<>();
                } else {
                    refreshChoosePhotoActivity();
                }
                finish();
            }
        });

        // No only dismisses the dialog; the result file stays.
        deleteNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Builds the compress or convert sheet from one layout, toggling visibility by mode: compress
     * shows a quality seek bar, convert shows two format buttons. Its yes button runs
     * compressOrConvertFunc.
     */
    private void showBottomSheetDialogConvertCompress() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //view
        View bottomSheetCompressOrFormat = LayoutInflater.from(this).inflate(R.layout.compress_bottom_sheet, null);

        //Title Text
        TextView titleText = bottomSheetCompressOrFormat.findViewById(R.id.compress_con_bottom_sheet_title_Text_Id);

        //Btn
        Button yes = bottomSheetCompressOrFormat.findViewById(R.id.compress_bottom_yes_button_id);
        Button no = bottomSheetCompressOrFormat.findViewById(R.id.compress_bottom_no_button_id);
        LinearLayout bottomMainLinear = bottomSheetCompressOrFormat.findViewById(R.id.convert_bottom_sheet_linear_id);

        //seekbar
        SeekBar compressSeekBar = bottomSheetCompressOrFormat.findViewById(R.id.compress_bottom_seekbarID);
        // Tints the progress drawable white with MULTIPLY blending.
        compressSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);

        TextView seekbarPercentageText = bottomSheetCompressOrFormat.findViewById(R.id.compress_bottom_seekbar_percent_TextID);

        LinearLayout bottomView = bottomSheetCompressOrFormat.findViewById(R.id.convertBottomViewID);
        //view
        ImageView formatBtn1 = bottomSheetCompressOrFormat.findViewById(R.id.convert_bottom_choose_formatImage_1_id);
        ImageView formatBtn2 = bottomSheetCompressOrFormat.findViewById(R.id.convert_bottom_choose_formatImage_2_id);
        //init Function
        if (SingleTonClass.getInstance().intentHome.equals("compress")) {
            titleText.setText("Compress Quality");
            //button
            yes.setVisibility(View.VISIBLE);
            no.setVisibility(View.VISIBLE);

            //Seekbar
            bottomMainLinear.setVisibility(View.GONE);
            compressSeekBar.setVisibility(View.VISIBLE);
            seekbarPercentageText.setVisibility(View.VISIBLE);
            seekbarPercentageText.setText(String.valueOf(SingleTonClass.getInstance().qualityValue) + "%");
            // Starts from the shared quality, so the last value chosen is kept between sheets and
            // between screens.
            compressSeekBar.setProgress(SingleTonClass.getInstance().qualityValue);

            compressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                    // Each move writes straight to the shared quality, so the new value remains in
                    // effect even if the sheet is closed with no.
                    SingleTonClass.getInstance().qualityValue = progressValue;
                    seekbarPercentageText.setText(String.valueOf(SingleTonClass.getInstance().qualityValue) + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        } else {
            titleText.setText("Select a Format");

            // seekBar
            bottomMainLinear.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            compressSeekBar.setVisibility(View.GONE);
            seekbarPercentageText.setVisibility(View.GONE);

            // Offers the two formats the file is not in: "JPEG" gives PNG and WEBP, "PNG" gives
            // JPEG and WEBP, and any other extension gives JPEG and PNG.
            if (fileExt.equals("JPEG")) {
                formatImageStr1 = "PNG";
                formatImageStr2 = "WEBP";

                formatBtn1.setImageResource(R.drawable.png_selector_img);
                formatBtn2.setImageResource(R.drawable.webp_selector_img);
            } else if (fileExt.equals("PNG")) {
                formatImageStr1 = "JPEG";
                formatImageStr2 = "WEBP";

                formatBtn1.setImageResource(R.drawable.jpg_selector_img);
                formatBtn2.setImageResource(R.drawable.webp_selector_img);
            } else {
                formatImageStr1 = "JPEG";
                formatImageStr2 = "PNG";

                formatBtn1.setImageResource(R.drawable.jpg_selector_img);
                formatBtn2.setImageResource(R.drawable.png_selector_img);
            }
            formatBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped format goes into the shared selectedFormat read by
                    // imageFormatConverter; the other button is dimmed to 0.3 alpha and the choice
                    // row is hidden.
                    SingleTonClass.selectedFormat = CompressConvertActivity.this.formatImageStr1;
                    isSelectedFormat = true;
                    formatBtn1.setAlpha(1.0f);
                    formatBtn2.setAlpha(0.3f);
                    bottomView.setVisibility(View.GONE);
                    yes.setVisibility(View.VISIBLE);
                    no.setVisibility(View.VISIBLE);
                }
            });

            formatBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the first button, but it stores the second format and dims the first
                    // button.
                    SingleTonClass.selectedFormat = formatImageStr2;
                    isSelectedFormat = true;
                    formatBtn2.setAlpha(1.0f);
                    formatBtn1.setAlpha(0.3f);
                    bottomView.setVisibility(View.GONE);
                    yes.setVisibility(View.VISIBLE);
                    no.setVisibility(View.VISIBLE);
                }
            });
        }

        // init alert dialog builder
        builder.setView(bottomSheetCompressOrFormat);

        // create dialog
        AlertDialog alertDialog = builder.create();

        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // the alert dialog will be canceled
            }
        });
        alertDialog.setCancelable(true);
        // show alert dialog
        alertDialog.show();
        // Unlike the delete sheet, the window is set up after show.
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.BottomSheetDialogAnimation;
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compress runs the work and then dismisses; convert needs a chosen format,
                // dismisses first and then runs, and otherwise shows a toast and leaves the sheet
                // open.
                if (SingleTonClass.getInstance().intentHome.equals("compress")) {
                    compressOrConvertFunc();
                    alertDialog.dismiss();
                } else {
                    // isSelectedFormat is a field, so a format chosen in an earlier opening of the
                    // sheet still counts unless no was tapped.
                    if (isSelectedFormat) {
                        alertDialog.dismiss();
                        compressOrConvertFunc();
                    } else {
                        Toast.makeText(CompressConvertActivity.this, "Select Format", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the flag; SingleTonClass.selectedFormat keeps the last tapped
                // format.
                CompressConvertActivity.this.isSelectedFormat = false;
                alertDialog.dismiss();
            }
        });
    }
}
