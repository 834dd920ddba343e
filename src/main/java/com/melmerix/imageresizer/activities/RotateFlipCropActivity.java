/*
 * Lets the user rotate one gallery image in quarter turns, mirror it and crop it, then save the
 * result through ImageUtils. Until a save or crop, rotation and flips exist only as the
 * ImageView's rotation and X/Y scale. At that point createNewBitmap renders a new bitmap from the
 * shown bitmap and those values. State shared with other screens lives in SingleTonClass: the
 * quarter-turn counter stateCheckerOfRotate, the view size captured after first layout, the temp
 * crop URI and the cropped bitmap. Crop goes out to CropActivity with request code 120 and comes
 * back through onActivityResult, which resets the view transforms. Unsaved edits are tracked by
 * whether the save button is visible, and back navigation checks that before leaving.
 */
package com.melmerix.imageresizer.activities;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melmerix.imageresizer.R;
import com.melmerix.imageresizer.adsManager.AdMobManager;
import com.melmerix.imageresizer.model.ImageInfo;
import com.melmerix.imageresizer.utils.FileUtils;
import com.melmerix.imageresizer.utils.ImageUtils;
import com.melmerix.imageresizer.utils.SingleTonClass;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public class RotateFlipCropActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * widget Declaration
     */
    private ImageView backBtn, editImageView, clockWiseRotateBtn, antiClockWiseRotateBtn;
    private ImageView flipVerticalBtn, flipHorizontalBtn, cropBtn;
    private Button rtfSaveButton;
    private LinearLayout rfc_ImageViewLinear;
    RelativeLayout.LayoutParams par;
    /**
     * Other global variables
     */
    private ImageInfo imageInfo = new ImageInfo();
    /**
     * Cumulative rotation in degrees, passed straight to the view and never wrapped. Four
     * clockwise taps leave it at 360, and two anticlockwise taps from zero leave it at -180.
     */
    private float rotationValue = 0;
    /**
     * 1 while the view's own Y (flipVertical) or X (flipHorizontal) scale is -1, whichever
     * button flipped it.
     */
    private int flipVertical = 0, flipHorizontal = 0;
    /**
     * beforeCropEdited tells the crop button what to send. When false it sends the untouched
     * MediaStore item; when true it sends a new bitmap rendered from the view's current rotation
     * and scale. Every rotate or flip sets it, and so does a returned crop.
     */
    private boolean beforeCropEdited = false, isAlreadySaved = true, initChange = false;
    private String fileExt;
    private Uri sourceUri;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate_flip_crop);
        // The launching intent must carry an ImageInfo under "rotFlipCropInfo". Its display name
        // supplies the extension that is reused when saving.
        imageInfo = getIntent().getExtras().getParcelable("rotFlipCropInfo");
        fileExt = FileUtils.getInstant().getFileExtension(imageInfo.getDisplayName());

        //initialize
        initializeView();

        loadBannerAds();
    }

    private void loadBannerAds() {
        adView = findViewById(R.id.rotate_flip_Banner_ads_ID);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void initializeView() {
        backBtn = findViewById(R.id.rotateFlipCrop_backButtonId);
        editImageView = findViewById(R.id.rfcImageViewID);
        clockWiseRotateBtn = findViewById(R.id.rotateClockWiseBtnID);
        antiClockWiseRotateBtn = findViewById(R.id.rotateAntiClockWiseBtnID);
        flipVerticalBtn = findViewById(R.id.flipBtnID);
        flipHorizontalBtn = findViewById(R.id.flipBtnID2);
        cropBtn = findViewById(R.id.cropBtnID);
        rtfSaveButton = findViewById(R.id.rtfSaveButtonID);
        rfc_ImageViewLinear = findViewById(R.id.rfc_ImageViewRelativeID);

        //set onClickListener
        backBtn.setOnClickListener(this);
        clockWiseRotateBtn.setOnClickListener(this);
        antiClockWiseRotateBtn.setOnClickListener(this);
        flipHorizontalBtn.setOnClickListener(this);
        flipVerticalBtn.setOnClickListener(this);
        cropBtn.setOnClickListener(this);
        rtfSaveButton.setOnClickListener(this);

        String path =  imageInfo.getFilePath();
        if (path!=null){
            // Glide loads asynchronously, so the drawable that save and crop read becomes this
            // image only once the load has finished.
            Glide.with(this).asBitmap().load(path).into(editImageView);
        }

        // get image view height and width once it has been laid out
        editImageView.post(new Runnable() {
            @Override
            public void run() {
                SingleTonClass.getInstance().rotateLinearWidth = editImageView.getWidth();
                SingleTonClass.getInstance().rotateLinearHeight = editImageView.getHeight();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rotateFlipCrop_backButtonId:
                // A visible save button is the unsaved-changes flag. Every edit shows it, and only
                // a successful save hides it.
                if (rtfSaveButton.getVisibility() == View.VISIBLE) {
                    showSaveImageDialog();
                } else {
                    super.onBackPressed();
                    if (AdMobManager.getInstance().shouldShowAd()) {
                        AdMobManager.getInstance().showInterstitialAd(this, null);
                    }
                    // Resetting the shared counter on exit means the next opening of this screen
                    // starts at zero quarter turns, matching the unrotated view.
                    SingleTonClass.getInstance().stateCheckerOfRotate = 0;
                }
                break;
            case R.id.cropBtnID:
                if (!beforeCropEdited) {
                    // With no edits, the crop works on the original image, addressed by its
                    // MediaStore id in the external images collection.
                    sourceUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageInfo.getId());
                } else {
                    sourceUri = null;
                    try {
                        BitmapDrawable drawable = (BitmapDrawable) editImageView.getDrawable();
                        Bitmap bitmap = drawable.getBitmap();
                        // createNewBitmap receives the accumulated rotation and the ±1 scales, so
                        // the bitmap handed to crop matches what is on screen. For example,
                        // rotation 90 with scaleX -1 yields a turned and mirrored copy.
                        Bitmap rotateFlipCropBitmap = ImageUtils.getInstant().createNewBitmap(bitmap, editImageView.getRotation(), editImageView.getScaleX(), editImageView.getScaleY());
                        if (rotateFlipCropBitmap != null) {
                            // On Android Q and above, the temp copy goes through a MediaStore
                            // insert with a relative path; below Q it uses insertImage. The
                            // resulting URI is also stored in SingleTonClass.cropTempFile for
                            // other code to read.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                sourceUri = saveBitmapToTempUri(this, rotateFlipCropBitmap);
                            } else {
                                sourceUri = getImageUri(this, rotateFlipCropBitmap);
                            }

                            SingleTonClass.getInstance().cropTempFile = sourceUri;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // sourceUri stays null, and the crop screen is not opened, when bitmap creation or
                // the write fails.
                if (sourceUri != null) {
                    Intent intent = new Intent(RotateFlipCropActivity.this, CropActivity.class);
                    intent.putExtra("cropUri", sourceUri);
                    startActivityForResult(intent, 120);
                }
                break;
            case R.id.flipBtnID:
                // Scale applies in the view's own frame before rotation. After an odd number of
                // quarter turns (counter 1 or 3), the view's X axis lies vertically on screen, so
                // flipping what the user sees top to bottom means negating scaleX instead of
                // scaleY.
                if (SingleTonClass.getInstance().stateCheckerOfRotate == 0 || SingleTonClass.getInstance().stateCheckerOfRotate == 2) {
                    if (flipVertical == 0) {
                        editImageView.animate().scaleY(-1).setDuration(200);
                        // setScaleY sets the value at once, so getScaleY, as read by save or crop,
                        // is already final without waiting for the 200 ms animation.
                        editImageView.setScaleY(-1);
                        flipVertical = 1;
                    } else {
                        editImageView.animate().scaleY(1).setDuration(200);
                        editImageView.setScaleY(1);
                        flipVertical = 0;
                    }
                } else {
                    Log.d("TAG:flipVer", "onClick: " + flipVertical);
                    if (flipHorizontal == 0) {
                        editImageView.animate().scaleX(-1).setDuration(200);
                        editImageView.setScaleX(-1);
                        flipHorizontal = 1;
                    } else {
                        editImageView.animate().scaleX(1).setDuration(200);
                        editImageView.setScaleX(1);
                        flipHorizontal = 0;
                    }
                }

                beforeCropEdited = true;
                rtfSaveButton.setVisibility(View.VISIBLE);
                isAlreadySaved = false;
                break;

            case R.id.flipBtnID2:
                // Same logic as the flipBtnID case with the axes exchanged: an even counter
                // negates scaleX, and an odd counter negates scaleY.
                if (SingleTonClass.getInstance().stateCheckerOfRotate == 0 || SingleTonClass.getInstance().stateCheckerOfRotate == 2) {
                    if (flipHorizontal == 0) {
                        editImageView.animate().scaleX(-1).setDuration(200);
                        editImageView.setScaleX(-1);
                        flipHorizontal = 1;
                    } else {
                        editImageView.animate().scaleX(1).setDuration(200);
                        editImageView.setScaleX(1);
                        flipHorizontal = 0;
                    }
                } else {
                    if (flipVertical == 0) {
                        editImageView.animate().scaleY(-1).setDuration(200);
                        editImageView.setScaleY(-1);
                        flipVertical = 1;
                    } else {
                        editImageView.animate().scaleY(1).setDuration(200);
                        editImageView.setScaleY(1);
                        flipVertical = 0;
                    }
                }

                beforeCropEdited = true;
                rtfSaveButton.setVisibility(View.VISIBLE);
                isAlreadySaved = false;
                break;

            case R.id.rotateClockWiseBtnID:
                // Each tap adds 90 degrees to the running total and applies it to the view
                // immediately as well as animating.
                rotationValue = rotationValue + 90;
                editImageView.animate().rotation(rotationValue).setDuration(100);
                editImageView.setRotation(rotationValue);
                beforeCropEdited = true;
                rtfSaveButton.setVisibility(View.VISIBLE);
                isAlreadySaved = false;
                // The counter counts quarter turns modulo 4, with 3 wrapping to 0. Only its parity
                // is read elsewhere, to choose the flip axis and to decide whether width and
                // height are swapped.
                if (SingleTonClass.getInstance().stateCheckerOfRotate == 3) {
                    SingleTonClass.getInstance().stateCheckerOfRotate = 0;
                } else {
                    SingleTonClass.getInstance().stateCheckerOfRotate++;
                }

                // Called after the counter update because it reads the new parity.
                setWidthHeight();
                break;

            case R.id.rotateAntiClockWiseBtnID:
                rotationValue = rotationValue - 90;
                editImageView.animate().rotation(rotationValue).setDuration(100);
                editImageView.setRotation(rotationValue);
                beforeCropEdited = true;
                isAlreadySaved = false;
                rtfSaveButton.setVisibility(View.VISIBLE);
                // Anticlockwise also advances the counter. Because only parity is read, one turn
                // each way gives rotation 0 and counter 2, which is even, so the size stays
                // unswapped and the flips use their normal axes.
                if (SingleTonClass.getInstance().stateCheckerOfRotate == 3) {
                    SingleTonClass.getInstance().stateCheckerOfRotate = 0;
                } else {
                    SingleTonClass.getInstance().stateCheckerOfRotate++;
                }
                setWidthHeight();
                break;

            case R.id.rtfSaveButtonID:
                saveImageByGallery();
                break;
            default:
                break;
        }
    }

    private void saveImageByGallery() {
        // The drawable is cast to BitmapDrawable, so the view must be showing a bitmap when save
        // runs.
        BitmapDrawable drawable = (BitmapDrawable) editImageView.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        Bitmap rotateFlipCropBitmap = ImageUtils.getInstant().createNewBitmap(bitmap, editImageView.getRotation(), editImageView.getScaleX(), editImageView.getScaleY());
        // If rendering returns null, nothing is saved and the save button stays visible, so back
        // still prompts.
        if (rotateFlipCropBitmap != null) {
            // Written with the source file's extension, taken from its display name in onCreate.
            ImageUtils.getInstant().saveImage(this, rotateFlipCropBitmap, fileExt);
            isAlreadySaved = true;
            rtfSaveButton.setVisibility(View.GONE);
            initChange = true;

            //send action for reloading choose view
            sendActionForReloadChooseView();
        }
    }

    private void sendActionForReloadChooseView() {
        // The broadcast goes out 200 ms later through a Handler on the current thread's looper,
        // which is the main thread on both the click and dialog paths.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mIntent = new Intent();
                mIntent.setAction("com.melmerix.ACTION_SOMETHING");
                sendBroadcast(mIntent);
                // When isSaveToCompress is set, the same action is broadcast a second time.
                // onDestroy clears the flag.
                if (SingleTonClass.getInstance().isSaveToCompress) {
                    Intent mIntent2 = new Intent();
                    mIntent2.setAction("com.melmerix.ACTION_SOMETHING");
                    sendBroadcast(mIntent2);
                }
            }
        }, 200);
    }

    private Uri saveBitmapToTempUri(Context context, Bitmap bitmap) throws IOException {
        // The name is TEMP- plus a random number from 0 to 49999, for example TEMP-1234.jpg.
        String fileName = "TEMP-" + new Random().nextInt(50000) + ".jpg";
        ContentResolver resolver = context.getContentResolver();
        Uri contentUri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
        // The file goes under Pictures/ followed by the app's folder_name string on primary
        // external storage.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/" + context.getString(R.string.folder_name));
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        Uri fileUri = null;
        OutputStream imageOutStream = null;
        try {
            // insert creates the MediaStore row first and returns its URI. The stream then writes
            // JPEG bytes at quality 100 into that row.
            fileUri = resolver.insert(contentUri, values);
            if (fileUri == null) {
                throw new IOException("Failed to create new MediaStore record.");
            }
            imageOutStream = resolver.openOutputStream(fileUri);
            if (imageOutStream == null) {
                throw new IOException("Failed to get output stream.");
            }
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageOutStream)) {
                throw new IOException("Failed to save bitmap.");
            }
        } catch (IOException e) {
            // On any failure after the insert, the inserted row is deleted and the exception is
            // rethrown. In onClick the catch then leaves sourceUri null, so the crop screen is not
            // opened.
            if (fileUri != null) {
                resolver.delete(fileUri, null, null);
            }
            throw e;
        } finally {
            // Runs on both success and failure, and a failing close also surfaces as IOException.
            if (imageOutStream != null) {
                imageOutStream.close();
            }
        }

        return fileUri;
    }


    /**
     * insertImage returns null when the insert fails, and so does this method.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage stores the bitmap as a new gallery item titled "Title" and returns its
        // content URI as a string.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return path == null ? null : Uri.parse(path);

    }

    @Override
    public void onBackPressed() {
        // Same logic as the back button in onClick, and it also clears beforeCropEdited, so a
        // later crop would use the MediaStore original.
        if (rtfSaveButton.getVisibility() == View.VISIBLE) {
            showSaveImageDialog();
        } else {
            super.onBackPressed();
            if (AdMobManager.getInstance().shouldShowAd()) {
                AdMobManager.getInstance().showInterstitialAd(this, null);
            }
            SingleTonClass.getInstance().stateCheckerOfRotate = 0;
            beforeCropEdited = false;
        }
    }

    private void showSaveImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Setting Dialog Title
        builder.setTitle(getString(R.string.rtf_dialogTitle));
        // Setting Dialog Message
        builder.setMessage(getString(R.string.rtf_dialogText));

        // Setting Cancelable
        builder.setCancelable(true);

        // Setting Positive "Yes" Button
        builder.setPositiveButton(getString(R.string.dialog_action_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes saves and dismisses only the dialog. The activity stays open, with the save
                // button hidden if the save succeeded.
                saveImageByGallery();
                dialog.cancel();
            }
        });

        // Setting Negative "NO" Button
        builder.setNegativeButton(getString(R.string.dialog_action_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // No discards the edits by finishing, then resets the shared counter so the next
                // opening starts unrotated.
                finish();
                if (AdMobManager.getInstance().shouldShowAd()) {
                    AdMobManager.getInstance().showInterstitialAd(RotateFlipCropActivity.this, null);
                }
                SingleTonClass.getInstance().stateCheckerOfRotate = 0;
                beforeCropEdited = false;
            }
        });
        // Showing Alert Message
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //when this activity destroyed then set again -false- to the global variable of -isSaveToCompress-
        SingleTonClass.getInstance().isSaveToCompress = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 120 matches the request code used when starting CropActivity. A cancelled crop leaves
        // the view and all flags unchanged.
        if (requestCode == 120 && resultCode == RESULT_OK) {
            // The cropped bitmap comes through the static SingleTonClass.cropBitmap field, not
            // through the result intent.
            Bitmap bitmap = SingleTonClass.cropBitmap;
            // The crop source was either the unedited original or a bitmap rendered with the
            // current rotation and flips, so the result already contains them. The view
            // transforms, counter and flip flags are therefore all reset to identity.
            rotationValue = 0;
            editImageView.setScaleX(1);
            editImageView.setScaleY(1);
            editImageView.setRotation(rotationValue);
            rtfSaveButton.setVisibility(View.VISIBLE);
            Glide.with(this).asBitmap().load(bitmap).into(editImageView);
            beforeCropEdited = true;
            isAlreadySaved = false;

            LinearLayout.LayoutParams params;
            if (SingleTonClass.getInstance().stateCheckerOfRotate == 1 || SingleTonClass.getInstance().stateCheckerOfRotate == 3) {
                // Both branches give the size captured after first layout, returning the view to
                // its unrotated box.
                params = new LinearLayout.LayoutParams(SingleTonClass.getInstance().rotateLinearWidth, SingleTonClass.getInstance().rotateLinearHeight);
            } else {
                params = new LinearLayout.LayoutParams(SingleTonClass.getInstance().rotateLinearWidth, SingleTonClass.getInstance().rotateLinearHeight);
            }

            editImageView.setLayoutParams(params);
            // Gravity is set on the same params object after it is attached, and the requestLayout
            // call below applies it.
            params.gravity = Gravity.CENTER;
            editImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            editImageView.requestLayout();
            SingleTonClass.getInstance().stateCheckerOfRotate = 0;
            flipHorizontal = 0;
            flipVertical = 0;
        }
    }

    public void setWidthHeight() {
        LinearLayout.LayoutParams params;
        // An odd counter swaps the stored size. A view laid out at 1080 by 800 gets 800 by 1080,
        // so after a quarter turn it covers the same screen box.
        if (SingleTonClass.getInstance().stateCheckerOfRotate == 1 || SingleTonClass.getInstance().stateCheckerOfRotate == 3) {
            params = new LinearLayout.LayoutParams(SingleTonClass.getInstance().rotateLinearHeight, SingleTonClass.getInstance().rotateLinearWidth);
        } else {
            params = new LinearLayout.LayoutParams(SingleTonClass.getInstance().rotateLinearWidth, SingleTonClass.getInstance().rotateLinearHeight);
        }
        editImageView.setLayoutParams(params);
        params.gravity = Gravity.CENTER;
        // CENTER_INSIDE scales the image down to fit the new box without cropping it.
        editImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        editImageView.requestLayout();
    }
}
