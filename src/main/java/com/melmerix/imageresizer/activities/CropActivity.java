/*
 * Lets the user crop one image, whose URI arrives in the "cropUri" intent extra, with the
 * SimpleCropView CropImageView, and hands the cropped bitmap back through the static
 * SingleTonClass.cropBitmap field instead of the result intent. onCreate loads the image into the
 * crop view, reusing a saved frame when the activity is recreated. onClick switches crop modes or
 * starts the crop, and mCropCallback stores the result, sets the activity result and finishes. A
 * temporary file referenced by SingleTonClass.cropTempFile is deleted and rescanned after a crop
 * succeeds or fails and again in onDestroy. A banner ad loads with the views, and an interstitial
 * may follow a back press.
 */
package com.melmerix.imageresizer.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mayank.simplecropview.CropImageView;
import com.mayank.simplecropview.callback.CropCallback;
import com.mayank.simplecropview.callback.LoadCallback;
import com.mayank.simplecropview.callback.SaveCallback;
import com.melmerix.imageresizer.R;
import com.melmerix.imageresizer.adsManager.AdMobManager;
import com.melmerix.imageresizer.utils.FileUtils;
import com.melmerix.imageresizer.utils.SingleTonClass;

import java.io.File;

public class CropActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Bundle keys written by onSaveInstanceState; onCreate reads the frame rect back under
     * KEY_FRAME_RECT.
     */
    private static final String KEY_SOURCE_URI = "SourceUri";
    private static final String KEY_FRAME_RECT = "FrameRect";

    private ImageView backBtn;
    private ImageView btnFit, btnFree, btnCircle, btn1_1, btn3_4, btn4_3, btn9_16, btn16_9;
    /**
     * The one crop mode button now drawn with the highlight background; onClick clears it before
     * highlighting another.
     */
    private ImageView selectedModeBtn;
    /**
     * Set by deleteTempFileFromBitmapCreated to the parent directory of the temp file it removed.
     */
    private String tempFolderPath;

    private AdView adView;

    private CropImageView mCropView;

    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.PNG;
    /**
     * Null unless restored from saved state; passed as the initial frame of the load request.
     */
    private RectF mFrameRect = null;
    /**
     * Image being cropped, taken from the intent and given to both load() and crop().
     */
    private Uri mSourceUri = null;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_crop);

        // Without the extra, onCreate returns before any view is looked up, so mCropView stays
        // null and onSaveInstanceState skips its work.
        mSourceUri = getIntent().getParcelableExtra("cropUri");
        if(mSourceUri == null) return;

        initializeView();

        // icicle is non-null only when the activity is being recreated, for example after a
        // rotation.
        if (icicle != null) {
            mFrameRect = icicle.getParcelable(KEY_FRAME_RECT);
        }

        // The load runs through the crop view and reports to mLoadCallback.
        mCropView.load(mSourceUri)
                .initialFrameRect(mFrameRect)
                .useThumbnail(true)
                .execute(mLoadCallback);
    }

    private void initializeView() {
        backBtn = findViewById(R.id.crop_backButtonId);
        mCropView = findViewById(R.id.cropImageView);
        btnFit = findViewById(R.id.buttonFitImage);
        btnFree = findViewById(R.id.buttonFree);
        btnCircle = findViewById(R.id.buttonCircle);
        btn1_1 = findViewById(R.id.button1_1);
        btn3_4 = findViewById(R.id.button3_4);
        btn4_3 = findViewById(R.id.button4_3);
        btn9_16 = findViewById(R.id.button9_16);
        btn16_9 = findViewById(R.id.button16_9);

        // The fit button starts highlighted and becomes selectedModeBtn, so the first crop mode tap
        // clears this highlight.
        btnFit.setBackground(this.getDrawable(R.drawable.crop_btn_shape));
        selectedModeBtn = btnFit;

        backBtn.setOnClickListener(this);

        loadBannerAds();
    }

    /**
     * Finds the banner view in this layout and requests an ad with default targeting.
     */
    private void loadBannerAds() {
        adView = findViewById(R.id.crop_Banner_ads_ID);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // delete cropTempFile from MEDIA
        deleteTempFileFromBitmapCreated();
        // Cleared even when the delete was skipped, for example because the path could not be
        // resolved, so no later screen sees a stale reference.
        SingleTonClass.getInstance().cropTempFile = null;
    }

    @Override
    public void onBackPressed() {
        // The superclass call normally finishes this activity, so the interstitial, shown with a
        // null callback, appears over the previous screen.
        super.onBackPressed();
        // show interstitial ad
        if (AdMobManager.getInstance().shouldShowAd()) {
            AdMobManager.getInstance().showInterstitialAd(this, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Used by onCreate as the initial frame on recreation. Without a source URI no view was
        // looked up, so there is no frame to keep.
        if (mCropView != null) {
            // The current crop frame is saved so that onCreate can pass it as the initial frame
            // when the activity is recreated.
            outState.putParcelable(KEY_FRAME_RECT, mCropView.getActualCropRect());
            outState.putParcelable(KEY_SOURCE_URI, mCropView.getSourceUri());
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {

            // Crop done button
            case R.id.cropDoneID:

                // Starts the crop; the outcome arrives in mCropCallback.
                cropImage();
                break;

            // Back button
            case R.id.crop_backButtonId:

                // Routed through onBackPressed so the on-screen back button gets the same
                // interstitial check as the system back key.
                onBackPressed();
                break;


            // CropMode buttons
            case R.id.buttonFree:
                // Each mode case clears the old highlight, sets the new one and then moves
                // selectedModeBtn, so exactly one button stays highlighted.
                mCropView.setCropMode(CropImageView.CropMode.FREE);
                if (selectedModeBtn != null) {
                    selectedModeBtn.setBackground(null);
                }
                btnFree.setBackground(this.getDrawable(R.drawable.crop_btn_shape));
                selectedModeBtn = btnFree;
                break;
            case R.id.buttonFitImage:
                mCropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                if (selectedModeBtn != null) {
                    selectedModeBtn.setBackground(null);
                }
                findViewById(R.id.buttonFitImage).setBackground(this.getDrawable(R.drawable.crop_btn_shape));
                selectedModeBtn = btnFit;
                break;
            case R.id.button1_1:
                mCropView.setCropMode(CropImageView.CropMode.SQUARE);
                if (selectedModeBtn != null) {
                    selectedModeBtn.setBackground(null);
                }
                btn1_1.setBackground(this.getDrawable(R.drawable.crop_btn_shape));
                selectedModeBtn = btn1_1;
                break;
            case R.id.button3_4:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                if (selectedModeBtn != null) {
                    selectedModeBtn.setBackground(null);
                }
                btn3_4.setBackground(this.getDrawable(R.drawable.crop_btn_shape));
                selectedModeBtn = btn3_4;
                break;
            case R.id.button4_3:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                if (selectedModeBtn != null) {
                    selectedModeBtn.setBackground(null);
                }
                btn4_3.setBackground(this.getDrawable(R.drawable.crop_btn_shape));
                selectedModeBtn = btn4_3;
                break;
            case R.id.button9_16:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                if (selectedModeBtn != null) {
                    selectedModeBtn.setBackground(null);
                }
                btn9_16.setBackground(this.getDrawable(R.drawable.crop_btn_shape));
                selectedModeBtn = btn9_16;
                break;
            case R.id.button16_9:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                if (selectedModeBtn != null) {
                    selectedModeBtn.setBackground(null);
                }
                btn16_9.setBackground(this.getDrawable(R.drawable.crop_btn_shape));
                selectedModeBtn = btn16_9;
                break;
            case R.id.buttonCircle:
                mCropView.setCropMode(CropImageView.CropMode.CIRCLE);
                if (selectedModeBtn != null) {
                    selectedModeBtn.setBackground(null);
                }
                btnCircle.setBackground(this.getDrawable(R.drawable.crop_btn_shape));
                selectedModeBtn = btnCircle;
                break;
            default: break;
        }
    }

    public void dismissProgress() {}

    // Callbacks for loading, cropping and saving
    private final LoadCallback mLoadCallback = new LoadCallback() {

        @Override
        public void onSuccess() {

        }

        @Override
        public void onError(Throwable e) {

        }
    };

    /**
     * Receives the result of the crop started by cropImage.
     */
    private final CropCallback mCropCallback = new CropCallback() {

        @Override
        public void onSuccess(final Bitmap cropped) {

            // The result intent carries no image, so a caller that receives RESULT_OK reads the
            // bitmap from this static field.
            SingleTonClass.cropBitmap = cropped;

            //creating the resulted intent
            Intent returnIntent = new Intent();
            //setting result as RESULT_OK and returning back data
            setResult(RESULT_OK, returnIntent);
            // Deleting here removes the temp file as soon as the crop is done; because a
            // successful delete nulls cropTempFile, the call in onDestroy then finds nothing to
            // do.
            deleteTempFileFromBitmapCreated();
            //finishing the activity
            finish();

            Log.d("TAG:crop", "done");

        }

        @Override
        public void onError(Throwable e) {
            final Intent data = new Intent();
            // getMessage() may be null, in which case the "error" extra holds null.
            data.putExtra("error", e.getMessage());
            // A failed crop comes back as a cancel, so the caller keeps its image.
            setResult(RESULT_CANCELED, data);

            deleteTempFileFromBitmapCreated();
            finish();
        }
    };

    /**
     * Both handlers only call dismissProgress.
     */
    private final SaveCallback mSaveCallback = new SaveCallback() {

        @Override
        public void onSuccess(Uri outputUri) {
            dismissProgress();

        }

        @Override
        public void onError(Throwable e) {
            dismissProgress();
        }
    };

    // Cropping
    public void cropImage() {

        // Crops the image loaded from mSourceUri with the current frame and mode, then calls
        // mCropCallback with the bitmap or the error.
        mCropView.crop(mSourceUri).execute(mCropCallback);

    }

    /**
     * Returns the path of a "simplecropview" folder under the external storage root, creating it
     * if needed. It returns "" when the root or the folder cannot be written; for example, a root
     * of /storage/emulated/0 gives /storage/emulated/0/simplecropview.
     */
    public static String getDirPath() {

        String dirPath = "";
        File imageDir;

        File extBaseDir = Environment.getExternalStorageDirectory();

        if (extBaseDir.canWrite()) {

            imageDir = new File(extBaseDir.getPath() + "/simplecropview");

        } else {

            imageDir = null;
        }

        if (imageDir != null) {

            if (!imageDir.exists()) {
                // The result of mkdirs is not checked; if creation fails, the canWrite test below
                // leaves dirPath as "".
                imageDir.mkdirs();
            }

            if (imageDir.canWrite()) {
                dirPath = imageDir.getPath();
            }
        }

        return dirPath;
    }

    /**
     * Turns the content URI in SingleTonClass.cropTempFile into a file path with
     * FileUtils.getContentPath. If that returns null or the file no longer exists, nothing is
     * deleted and the reference is kept.
     */
    private void deleteTempFileFromBitmapCreated(){
        if(SingleTonClass.getInstance().cropTempFile!= null){
            Log.d("TAG:crop", "delete 0: " + SingleTonClass.getInstance().cropTempFile);
            //deleting the file
            String tempFilePath = FileUtils.getContentPath(this, SingleTonClass.getInstance().cropTempFile);
            if(tempFilePath != null){
                // Cuts the path at its last slash: "/storage/emulated/0/Pictures/tmp.jpg" gives
                // "/storage/emulated/0/Pictures".
                tempFolderPath = tempFilePath.substring(0, tempFilePath.lastIndexOf("/"));
                File fdelete = new File(tempFilePath);
                if (fdelete.exists()) {
                    fdelete.delete();
                    // The reference is dropped once the delete is attempted; the boolean result of
                    // delete() is not checked.
                    SingleTonClass.getInstance().cropTempFile = null;
                    // notify to MEDIA to update edited cache or any file
                    MediaScannerConnection.scanFile(this, new String[] { tempFilePath }, null, null);
                }
            }
        }
    }

}
