/*
 * Shows one image handed over in the launching intent in a zoomable view, with buttons to go back,
 * edit, view details, share or delete it. onCreate reads the ImageInfo extra, and initializeView
 * wires the buttons, works out the dimension and size texts once, and starts loading the image;
 * the info sheet later shows those cached texts. The edit sheet sets shared flags in
 * SingleTonClass before opening another editing screen, and onDestroy resets the selection list
 * and the preview flag. Deleting removes the file, finishes the activity and, after a short delay,
 * sends a broadcast with a custom action.
 */
package com.melmerix.imageresizer.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.jsibbold.zoomage.ZoomageView;
import com.melmerix.imageresizer.R;
import com.melmerix.imageresizer.adsManager.AdMobManager;
import com.melmerix.imageresizer.model.ImageInfo;
import com.melmerix.imageresizer.utils.FileUtils;
import com.melmerix.imageresizer.utils.SingleTonClass;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PhotoPreviewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The image on screen, taken from the "singleImgInfo" extra; every action reads its file path
     * from here.
     */
    private ImageInfo imageInfo;
    /**
     * Dimension text built once in initializeView and only read by the info sheet; it stays null
     * when the width is 0 and the file can't be decoded.
     */
    private String widthHeight;
    /**
     * Size text built once in initializeView and only read by the info sheet.
     */
    private String fileSize;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);

        // The launching intent must carry an ImageInfo under "singleImgInfo", because
        // initializeView dereferences it straight away.
        imageInfo = this.getIntent().getExtras().getParcelable("singleImgInfo");

        // Must run after imageInfo is set, since every step in it reads that field.
        initializeView();
    }

    private void initializeView() {
        TextView actionBarTitle = findViewById(R.id.imageDetails_actionTitleTextID);
        ImageView backBtn = findViewById(R.id.imageDetails_backButtonId);


        ZoomageView myZoomageView = findViewById(R.id.myZoomageView);
        ImageView editImage = findViewById(R.id.imgDetails_editImageID);
        ImageView infoImage = findViewById(R.id.imgDetails_InfoImageID);
        ImageView shareImage = findViewById(R.id.imgDetails_ShareImageID);
        ImageView deleteImage = findViewById(R.id.imgDetails_DeleteImageID);

        backBtn.setOnClickListener(this);
        editImage.setOnClickListener(this);
        infoImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        deleteImage.setOnClickListener(this);


        actionBarTitle.setText(imageInfo.getDisplayName());

        // Logs the stored height, width and size, which the checks below treat as unknown when
        // they are 0.
        Log.d("TAG:d", "initializeView: " + imageInfo.getH());
        Log.d("TAG:d", "initializeView: " + imageInfo.getW());
        Log.d("TAG:d", "initializeView: " + imageInfo.getSize());


        // set height, width and size
        if (imageInfo.getW() == 0) {
            // dimensions unknown, read them from the decoded bitmap
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The default Options decode the full bitmap just to read its size. decodeFile returns
            // null when the path can't be decoded, and then the dimension stays unknown.
            Bitmap bitmap = BitmapFactory.decodeFile(imageInfo.getFilePath(), options);
            // The text is built width first, e.g. 1920 wide and 1080 high gives "1920 x 1080".
            if (bitmap != null)
                widthHeight = bitmap.getWidth() + " x " + bitmap.getHeight();
        } else widthHeight = imageInfo.getW() + " x " + imageInfo.getH();

        // A stored size of 0 counts as unknown, so the size is read from the file on disk;
        // otherwise the stored byte count is formatted by getByteToKb_MB.
        if (imageInfo.getSize() == 0) {
            File file = new File(imageInfo.getFilePath());
            fileSize = FileUtils.getInstant().getFileSizeByPathId(file);
        } else {
            fileSize = FileUtils.getInstant().getByteToKb_MB(imageInfo.getSize());
        }


        // Glide loads the file path as a bitmap into the zoomable view off the main thread, so
        // onCreate returns before the image appears.
        Glide.with(this).asBitmap().load(imageInfo.getFilePath()).into(myZoomageView);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the five cases match the five views registered in
        // initializeView.
        switch (v.getId()) {
            case R.id.imageDetails_backButtonId:
                // Calls the superclass method rather than this class's onBackPressed, so the ad
                // check below runs only once for this button; the activity is closed first and the
                // interstitial may show afterwards.
                super.onBackPressed();
                if (AdMobManager.getInstance().shouldShowAd())
                    AdMobManager.getInstance().showInterstitialAd(this, null);
                break;
            case R.id.imgDetails_editImageID:
                showBottomSheetDialog_edit();
                break;
            case R.id.imgDetails_InfoImageID:
                showBottomSheetDialog_info();
                break;
            case R.id.imgDetails_ShareImageID:
                // Sharing needs no confirmation and goes straight to FileUtils with the file path.
                FileUtils.getInstant().singleFileShare(this, imageInfo.getFilePath());
                break;
            case R.id.imgDetails_DeleteImageID:
                showBottomSheetDialog_delete();
                break;
        }
    }

    /**
     * Builds the delete confirmation from delete_bottom_sheet inside an AlertDialog styled to look
     * like a bottom sheet.
     */
    private void showBottomSheetDialog_delete() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = LayoutInflater.from(this).inflate(R.layout.delete_bottom_sheet, null);
        ImageView deleteYes = mView.findViewById(R.id.bottom_deleteYesBtnID);
        ImageView deleteNo = mView.findViewById(R.id.bottom_deleteNoBtnID);

        mBuilder.setView(mView);
        AlertDialog dialog = mBuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        // The empty listener means cancelling by back or an outside touch only closes the dialog;
        // nothing is deleted.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog2) {

            }
        });
        dialog.setCancelable(true);
        dialog.show();
        // These window settings are applied after show(): full width, content height, a
        // transparent background so the layout's own shape shows, the sheet animation style, and
        // bottom gravity.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomSheetDialogAnimation;
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        // Order matters here: the file is deleted, the dialog is dismissed before finish() so its
        // window does not outlive the activity, and the reload broadcast is scheduled last.
        deleteYes.setOnClickListener(view -> {
            // delete selected photo
            FileUtils.getInstant().deleteFileByPathId(this, imageInfo.getFilePath());
            dialog.dismiss();
            finish();
            sendActionSavePhotosForReload();
        });
        // delete is cancel
        deleteNo.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * System back behaves like the on-screen back button: the activity closes, then an
     * interstitial shows only when AdMobManager allows it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (AdMobManager.getInstance().shouldShowAd())
            AdMobManager.getInstance().showInterstitialAd(this, null);
    }

    @Override
    protected void onDestroy() {
        // Resets the shared state this screen touches: a fresh empty selection list, and the
        // preview flag that the edit sheet sets to true.
        super.onDestroy();
        finish();
        SingleTonClass.selectedListItem = new ArrayList<>();
        SingleTonClass.intentFromImagePreview = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Edit sheet with four actions; each one starts another screen with this ImageInfo and then
     * dismisses the sheet.
     */
    private void showBottomSheetDialog_edit() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = LayoutInflater.from(this).inflate(R.layout.edit_bottom_sheet, null);

        RelativeLayout bottom_resize_btn = mView.findViewById(R.id.bottom_resize_btnID);
        RelativeLayout bottom_compress_btnID = mView.findViewById(R.id.bottom_compress_btnID);
        RelativeLayout rotFlipCrop = mView.findViewById(R.id.bottom_cropRotateFlip_btnID);
        RelativeLayout convertBtn = mView.findViewById(R.id.bottom_convert_btnID);

        // The flag is set as soon as the sheet opens, even if the user cancels, and stays set
        // until onDestroy clears it.
        SingleTonClass.intentFromImagePreview = true;

        mBuilder.setView(mView);
        AlertDialog dialog = mBuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog2) {

            }
        });
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomSheetDialogAnimation;
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        bottom_resize_btn.setOnClickListener(view -> {
            // Set before the resize screen starts, so that screen and later ones can read it.
            SingleTonClass.isLoadSavedImages = true;
            Intent resizeIntent = new Intent(this, ChangeDimensionActivity.class);
            resizeIntent.putExtra("resizeInfo", imageInfo);
            startActivity(resizeIntent);
            dialog.dismiss();
        });
        bottom_compress_btnID.setOnClickListener(view -> {
            // Compress and convert open the same activity with the same extras; only intentHome
            // ("compress" or "convert") tells them apart, and compress also sets isSaveToCompress.
            SingleTonClass.getInstance().intentHome = "compress";
            SingleTonClass.getInstance().isSaveToCompress = true;
            Intent compressIntent = new Intent(this, CompressConvertActivity.class);
            compressIntent.putExtra("isSingle", true);
            compressIntent.putExtra("singleInfoComConvert", imageInfo);
            startActivity(compressIntent);
            dialog.dismiss();
        });
        rotFlipCrop.setOnClickListener(view -> {
            // Rotate, flip and crop sets no shared flags and passes the ImageInfo under its own
            // key.
            Intent rotFlipCropIntent = new Intent(this, RotateFlipCropActivity.class);
            rotFlipCropIntent.putExtra("rotFlipCropInfo", imageInfo);
            startActivity(rotFlipCropIntent);
            dialog.dismiss();
        });
        convertBtn.setOnClickListener(view -> {
            SingleTonClass.getInstance().intentHome = "convert";
            Intent convertIntent = new Intent(this, CompressConvertActivity.class);
            convertIntent.putExtra("isSingle", true);
            convertIntent.putExtra("singleInfoComConvert", imageInfo);
            startActivity(convertIntent);
            dialog.dismiss();
        });

    }

    /**
     * Info sheet that fills six text fields from imageInfo, the file on disk and the texts cached
     * by initializeView.
     */
    private void showBottomSheetDialog_info() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = LayoutInflater.from(this).inflate(R.layout.info_bottom_sheet, null);
        TextView infoTitle = mView.findViewById(R.id.bottom_sheet_TitleText2);
        TextView infoPath = mView.findViewById(R.id.bottom_sheet_pathText2);
        TextView infoDimension = mView.findViewById(R.id.bottom_sheet_DimensionText2);
        TextView infoSize = mView.findViewById(R.id.bottom_sheet_SizeText2);
        TextView infoFormat = mView.findViewById(R.id.bottom_sheet_FormatText2);
        TextView infoModifiedDate = mView.findViewById(R.id.bottom_sheet_ModifiedDateText2);

        File file = new File(imageInfo.getFilePath());
        // Initialize a simple date format
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");

        infoTitle.setText(imageInfo.getDisplayName());
        infoPath.setText(imageInfo.getFilePath());
        // Reuses the texts from initializeView instead of decoding or measuring the file again.
        infoDimension.setText(widthHeight);
        infoSize.setText(fileSize);
        infoFormat.setText(FileUtils.getInstant().getFileExtension(imageInfo.getFilePath()));
        // lastModified() returns epoch milliseconds as a long, which DateFormat.format accepts as
        // a Number.
        infoModifiedDate.setText(simpleDateFormat.format(file.lastModified()));

        mBuilder.setView(mView);
        AlertDialog dialog = mBuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomSheetDialogAnimation;
        dialog.getWindow().setGravity(Gravity.BOTTOM);

    }

    /**
     * Posts the broadcast on a Handler tied to the calling thread's looper, 200 ms after finish()
     * was requested; the intent carries only the action and no extras.
     */
    private void sendActionSavePhotosForReload() {
        new Handler().postDelayed(() -> {
            Intent intent = new Intent();
            intent.setAction("com.melmerix.ACTION_SOMETHING");
            sendBroadcast(intent);
        }, 200L);
    }
}
