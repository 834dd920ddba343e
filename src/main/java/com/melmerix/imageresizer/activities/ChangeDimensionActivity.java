/*
 * Lets the user resize one image: it decodes the file named by the incoming ImageInfo, applies its
 * EXIF rotation, shows it and fills the width and height fields with its pixel size. Editing a
 * field (optionally tied to the aspect ratio by the checkbox) reveals the resize button. Resizing
 * decodes the latest output or the input file, scales it, writes a new file through ImageUtils and
 * opens a bottom sheet to undo or save. Three paths carry the state: originalImageFile is never
 * deleted, currentImageFilePath is the newest output and undoImageFilePath is the one step back.
 * isResized, isSaved and initImageChangeState decide whether leaving asks to save, and
 * saveOrDeleteImageFileFunction removes unsaved intermediate files on exit.
 */
package com.melmerix.imageresizer.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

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
import com.melmerix.imageresizer.utils.LoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ChangeDimensionActivity extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Suppresses the echo between the two watchers. When one field's watcher writes the other
     * field, it first sets this to 1, so the other watcher only counts it back down to 0 instead
     * of recalculating in return. Being static, its value is held by the class rather than by each
     * activity instance.
     */
    private static int editTextFlag = 0;
    /**
     * Input file path from ImageInfo. resizeBitmap decodes from here when there is no newer
     * output, and the checkbox handler reloads from it.
     */
    private String inputFilePath = "";
    private ImageView backBtn,  heightMenuBtn, widthMenuBtn, resizeBtn;
    private EditText resizeWidthEditText, resizeHeightEditText;
    private CheckBox checkBox;
    private ImageView resizeIv;
    private ImageInfo imageInfo;
    /**
     * undoImageFilePath is the file an undo restores, currentImageFilePath is the newest resized
     * output, and currentPathForDelete is that output as seen by exit cleanup, which clears it
     * once the output is saved. savedImageFilePath is the last output the user kept; like the
     * original, it is never deleted. currentDimension and undoDimension are the "W X H , size"
     * labels shown in the bottom sheet.
     */
    private String undoImageFilePath, currentImageFilePath, currentPathForDelete,
            fileExt, currentDimension, undoDimension, savedImageFilePath;
    /**
     * True once the user touched a field, picked a preset or checked the box. Only then does
     * editTextListenerClickFunc show the resize button. setCurrentFile resets it before filling
     * the fields with values set by the code.
     */
    private boolean isUserEdit;
    /**
     * isResized is true from the moment a new file is written until undo or save, and switches the
     * resize button to opening the save/undo sheet. isSaved records that the user kept the output.
     */
    private boolean isResized, isSaved, isAlreadyResized = false;
    /**
     * Last decoded or scaled bitmap. setOtherSideByAspectRatio reads its width and height as the
     * ratio, so the ratio follows whatever was decoded last.
     */
    private Bitmap bitmap;
    private AdView adView;
    private String originalImageFile;
    private int rotationValue;
    private LoadingDialog loadingDialog = null;
    /**
     * Set by any text change in either field. resizedFunc refuses to run while it is false. Undo
     * and the checkbox reload clear it after their own setText calls have set it.
     */
    private boolean initImageChangeState = false;
    /**
     * Which field a preset from the popup menu writes into. Set by whichever menu button opened
     * the popup.
     */
    private boolean isWidthBtnClick = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_dimension);
        loadingDialog = new LoadingDialog(this);
        // Expects an ImageInfo parcelable under the key "resizeInfo". Without extras, getExtras
        // returns null and this line throws.
        Bundle bundleObj = getIntent().getExtras();
        imageInfo = bundleObj.getParcelable("resizeInfo");
        // Extension taken from the display name, passed to saveImageResized for every file
        // written.
        fileExt = FileUtils.getInstant().getFileExtension(imageInfo.getDisplayName());
        // initializeView fills the fields before setEditTextValueAndCalculate attaches the
        // watchers, so the initial dimensions do not count as a user change.
        initializeView();
        setEditTextValueAndCalculate();
        loadBannerAds();
    }

    private void loadBannerAds() {
        adView = findViewById(R.id.resize_Banner_ads_ID);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    // calculate width to height   and    height to width  value
    private void setEditTextValueAndCalculate(){

        // On finger lift, marks the change as coming from the user and shows the cursor. Returning
        // false leaves normal focus and keyboard handling to the EditText.
        resizeWidthEditText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.d("TAG'", "onTouch: ");
                isUserEdit=true;
                resizeWidthEditText.setCursorVisible(true);
            }
            return false;
        });

        resizeHeightEditText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.d("TAG'", "onTouch: ");
                isUserEdit=true;
                resizeHeightEditText.setCursorVisible(true);
            }
            return false;
        });

        resizeWidthEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Runs for typed text and for every setText made by the code, so preset picks,
                // undo and the checkbox reload all pass through here too.
                isAlreadyResized = false;
                initImageChangeState=true;
                editTextListenerClickFunc();
                if (checkBox.isChecked()) {
                    try {
                        // Example: with a 4000x3000 bitmap and the box checked, typing 800 sets
                        // the flag to 1 and writes 600 into height. The height watcher then sees
                        // flag 1, decrements it to 0 and does not compute width back. An empty
                        // field or non-integer text throws NumberFormatException, which leaves
                        // the other field unchanged and the flag back at 0 for the next edit.
                        if (editTextFlag == 0) {
                            Log.d("TAG:10", "afterTextChanged: width " );
                            editTextFlag = 1;
                            setOtherSideByAspectRatio(Integer.parseInt(s.toString()), "widthValue");
                        } else {
                            editTextFlag--;
                        }
                    } catch (NumberFormatException exception) {
                        editTextFlag = 0;
                    }
                }


            }


        });


        resizeHeightEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirror of the width watcher: with the box checked, a new height writes the
                // matching width, and the flag stops the width watcher from answering back.
                editTextListenerClickFunc();
                isAlreadyResized = false;
                initImageChangeState=true;
                if (checkBox.isChecked()) {
                    try {
                        if (editTextFlag == 0) {
                            Log.d("TAG:10", "afterTextChanged: height " );
                            editTextFlag = 1;
                            setOtherSideByAspectRatio(Integer.parseInt(s.toString()), "heightValue");
                        } else {
                            editTextFlag--;
                        }
                    } catch (NumberFormatException exception) {
                        editTextFlag = 0;
                    }
                }
            }
        });


        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Calling setChecked with the state it already has does not fire this listener
                // again.
                if (isChecked) {
                    checkBox.setChecked(true);
                    isUserEdit=true;
                    editTextListenerClickFunc();

                    // Turning on the aspect lock discards every intermediate file except the
                    // original and the saved output, so the ratio is always taken from the
                    // original image.
                    if(undoImageFilePath!=null && !isKeptFile(undoImageFilePath)) {
                        File file = new File(undoImageFilePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        MediaScannerConnection.scanFile(ChangeDimensionActivity.this, new String[]{file.getAbsolutePath()},
                                null, null);
                    }
                    if(currentPathForDelete!=null && !isKeptFile(currentPathForDelete)) {
                        File file = new File(currentPathForDelete);
                        if (file.exists()) {
                            file.delete();
                        }
                        MediaScannerConnection.scanFile(ChangeDimensionActivity.this, new String[]{file.getAbsolutePath()},
                                null, null);
                    }

                    // Runs 150 ms later on the main thread. setOriginalImageFile re-decodes the
                    // input file into bitmap and resets both fields, and its setText calls go
                    // through the watchers. initImageChangeState is cleared after that call so the
                    // reload does not count as a change. Undo then points at the input file and
                    // there is no current output.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setOriginalImageFile(inputFilePath);
                            initImageChangeState=false;
                            undoImageFilePath = inputFilePath;
                            currentImageFilePath =null;
                        }
                    }, 150);
                } else {
                    checkBox.setChecked(false);
                }
            }
        });
    }

    /**
     * Shows the resize button and re-arms resizing only for changes marked as the user's. When
     * setCurrentFile fills the fields, the flag is false, so isResized stays true.
     */
    private void editTextListenerClickFunc() {
        if (isUserEdit) {
            resizeBtn.setVisibility(View.VISIBLE);
            isResized = false;
        }
    }

    // initialize views
    private void initializeView() {
        backBtn = findViewById(R.id.resize_backButtonId);
        resizeIv = findViewById(R.id.resizeImageViewID);
        resizeWidthEditText = findViewById(R.id.resize_width_EditTextID);
        resizeHeightEditText = findViewById(R.id.resize_height_EditTextID);
        widthMenuBtn = findViewById(R.id.width_menuBtnID);
        heightMenuBtn = findViewById(R.id.height_menuBtnID);
        checkBox = findViewById(R.id.resizeCheckBoxID);
        // The box starts unchecked, so the aspect lock is off until the user turns it on.
        checkBox.setChecked(false);
        resizeBtn = findViewById(R.id.resizeButton_ID);

        backBtn.setOnClickListener(this);
        resizeBtn.setOnClickListener(this);
        widthMenuBtn.setOnClickListener(this);
        heightMenuBtn.setOnClickListener(this);

        inputFilePath = imageInfo.getFilePath();

        if(inputFilePath!=null) {
            // A null path skips loading, which leaves the view empty and the fields unfilled.
            setOriginalImageFile(inputFilePath);
        }

        // Both start at the input path, so the first undo restores the input image. The "not the
        // original" checks then keep every delete away from it.
        undoImageFilePath = originalImageFile=inputFilePath;

    }

    @Override
    public void onBackPressed() {
        // Asks only when an unsaved output exists and a field changed after the last load or undo.
        // Otherwise it closes, runs file cleanup and may show an interstitial. onDestroy runs
        // cleanup again, and by then the files it deleted are gone, so the exists checks skip
        // them.
        if (!isSaved && isResized && initImageChangeState) {
            showSaveImageDialog();
        } else {
            super.onBackPressed();
            saveOrDeleteImageFileFunction();
            if (AdMobManager.getInstance().shouldShowAd()) {
                AdMobManager.getInstance().showInterstitialAd(this, null);
            }

        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveOrDeleteImageFileFunction();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Before a resize this button performs it. Once an output exists, it reopens the
            // save/undo sheet instead.
            case R.id.resizeButton_ID:
                if (!isResized) {
                    resizeHeightEditText.setCursorVisible(false);
                    resizeWidthEditText.setCursorVisible(false);
                    resizedFunc();
                } else {
                    showBottomSheetSaveOrUndo();
                }
                break;
            case R.id.resize_backButtonId:
                // Unlike onBackPressed, this does not check initImageChangeState before asking to
                // save.
                if (isResized && !isSaved) {
                    showSaveImageDialog();
                } else {
                    super.onBackPressed();
                    saveOrDeleteImageFileFunction();
                    if (AdMobManager.getInstance().shouldShowAd()) {
                        AdMobManager.getInstance().showInterstitialAd(this, null);
                    }
                }
                break;
            case R.id.height_menuBtnID:
                isWidthBtnClick = false;
                showMenu_width_height(view);
                break;
            case R.id.width_menuBtnID:
                 isWidthBtnClick = true;
                 showMenu_width_height(view);
                break;

            default:
                break;
        }
    }
    private void showMenu_width_height(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.inflate(R.menu.width_height_menu);
        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // setText fires the field's watcher, which fills the other field by ratio when the box
            // is checked. That watcher ran with the old interaction flag, so the flag is set and
            // editTextListenerClickFunc is called again to show the resize button. The same
            // sequence repeats for each preset size below.
            case R.id.wh_menu240:
                if(isWidthBtnClick){
                    resizeWidthEditText.setText("240");
                }else{
                    resizeHeightEditText.setText("240");
                }
                isUserEdit = true;
                editTextListenerClickFunc();
                return true;
            case R.id.wh_menu360:
                if(isWidthBtnClick){
                    resizeWidthEditText.setText("360");
                }else{
                    resizeHeightEditText.setText("360");
                }
                isUserEdit = true;
                editTextListenerClickFunc();
                return true;

            case R.id.wh_menu480:
                if(isWidthBtnClick){
                    resizeWidthEditText.setText("480");
                }else{
                    resizeHeightEditText.setText("480");
                }
                isUserEdit = true;
                editTextListenerClickFunc();
                return true;
            case R.id.wh_menu720:
                if(isWidthBtnClick){
                    resizeWidthEditText.setText("720");
                }else{
                    resizeHeightEditText.setText("720");
                }
                isUserEdit = true;
                editTextListenerClickFunc();
                return true;
            case R.id.wh_menu1080:
                if(isWidthBtnClick){
                    resizeWidthEditText.setText("1080");
                }else{
                    resizeHeightEditText.setText("1080");
                }
                isUserEdit = true;
                editTextListenerClickFunc();
                return true;
            case R.id.wh_menu1440:
                if(isWidthBtnClick){
                    resizeWidthEditText.setText("1440");
                }else{
                    resizeHeightEditText.setText("1440");
                }
                isUserEdit = true;
                editTextListenerClickFunc();
                return true;
            case R.id.wh_menu2160:
                if(isWidthBtnClick){
                    resizeWidthEditText.setText("2160");
                }else{
                    resizeHeightEditText.setText("2160");
                }
                isUserEdit = true;
                editTextListenerClickFunc();
                return true;
            default:
                break;
        }
        return false;
    }

    // resized button function to calculate  bitmap width and height and image Resize
    private void resizedFunc() {

        // Nothing changed since load or undo, so there is nothing to resize.
        if (!initImageChangeState) {
            Toast.makeText(this, getResources().getString(R.string.no_change), Toast.LENGTH_SHORT).show();
            return;
        }
            if (!isResized) {
                try {
                    String widthValue = String.valueOf(resizeWidthEditText.getText());
                    String heightValue = String.valueOf(resizeHeightEditText.getText());

                // Both fields must hold text. Exactly "0" is rejected below, and either side above
                // 12000 is turned down before any decoding.
                if (widthValue.equals("") || heightValue.equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.no_change), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (widthValue.equals(".") || heightValue.equals(".")) {
                    Toast.makeText(this, getResources().getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (widthValue.equals("0") || heightValue.equals("0")) {
                    Toast.makeText(this, getResources().getString(R.string.greater_than_zero), Toast.LENGTH_SHORT).show();
                    return;
                }
                if ((Integer.parseInt(widthValue) > 12000) || (Integer.parseInt(heightValue) > 12000)) {
                    Toast.makeText(this, getResources().getString(R.string.less_than_12k), Toast.LENGTH_SHORT).show();
                    return;

                }
                // The work is posted 150 ms later on the main thread, so the loading dialog can
                // appear before the decode and scale block it. The dialog is dismissed after
                // resizeBitmap returns.
                loadingDialog.startLoadingDialog();
                new Handler().postDelayed(() -> {
                    resizeBitmap();
                    loadingDialog.dismissDialog();
                }, 150);

            } catch (OutOfMemoryError o) {
                isAlreadyResized = false;
                Toast.makeText(this, getResources().getString(R.string.out_of_memory), Toast.LENGTH_SHORT).show();

            } catch (NumberFormatException e) {
                Toast.makeText(this, getResources().getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // resize image to the entered dimensions and save it as the current file
    private void resizeBitmap() {
        try {

            // Only one undo step is kept: the file two steps back is deleted unless it is the
            // original or the saved output. Trace: the first resize leaves undo=O and writes R1.
            // The second moves undo to R1 (O is never deleted) and writes R2. The third deletes
            // R1, moves undo to R2 and writes R3.
            if (undoImageFilePath != null && !isKeptFile(undoImageFilePath)) {
                File file = new File(undoImageFilePath);
                Log.d("TAG:20", "undo delete : "+undoImageFilePath);
                if (file.exists()) {
                    file.delete();
                }
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
            }
            // The newest output becomes the file that undo restores.
            if (currentImageFilePath != null) {
                undoImageFilePath = currentImageFilePath;
            }

            // Resizes chain: once an output exists, the next resize decodes that output rather
            // than the input file.
            if (currentImageFilePath != null && !currentImageFilePath.equals(inputFilePath)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Log.d("TAG:resize", "bitmap create by current file: ");
                bitmap = BitmapFactory.decodeFile(currentImageFilePath, options);

            // Rotate bitmap
            ExifInterface ei = null;
            try {
                ei = new ExifInterface(currentImageFilePath);

                //orientation getting
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
                Matrix matrix = new Matrix();
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                    default:
                        break;
                }
                // Builds a rotated copy from the EXIF orientation. For 90 and 270 the width and
                // height swap, matching the upright image shown in the fields.
                bitmap = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(),bitmap.getHeight(),matrix,true);
            } catch (IOException e) {
                e.printStackTrace();
            }




        } else if (inputFilePath != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                bitmap = BitmapFactory.decodeFile(inputFilePath, options);

            ExifInterface ei = null;
            try {
                ei = new ExifInterface(inputFilePath);

                //orientation getting
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
                Matrix matrix = new Matrix();
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                    default:
                        break;
                }
                bitmap = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(),bitmap.getHeight(),matrix,true);
            } catch (IOException e) {
                e.printStackTrace();
            }
            }

            // The fields are read again here. Only values that passed resizedFunc's checks reach
            // this point.
            int width = Integer.parseInt(resizeWidthEditText.getText().toString());
            int height = Integer.parseInt(resizeHeightEditText.getText().toString());

            bitmap = ImageUtils.getInstant().scaleBitmap(bitmap, width, height);

            // Builds the "before" label for the sheet from the file that undo would restore.
            setOriginalValue(undoImageFilePath);
            isAlreadyResized = true;
            // currentImageFilePath is cleared, and setCurrentFile then sets it to the file
            // saveImageResized just wrote.
            currentImageFilePath = null;
            setCurrentFile(ImageUtils.getInstant().saveImageResized(getApplicationContext(), bitmap, fileExt));
            isSaved = false;
            showBottomSheetSaveOrUndo();

             } catch (OutOfMemoryError o) {
            Toast.makeText(this, getResources().getString(R.string.out_of_memory), Toast.LENGTH_SHORT).show();

            }
    }
    // resized original value set  undoDimension to use variable for show data size in undo dialog
    private void setOriginalValue(String imagePath) {
        // Decodes the file only to measure it. EXIF rotation applies only to the original, because
        // outputs are written from bitmaps that were already rotated. Example label: "1200 X 900 ,
        // " followed by the size text from FileUtils.
        File file = new File(imagePath);
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options());
        if(originalImageFile.equals(imagePath)) {
            // Rotate bitmap
            ExifInterface ei = null;
            try {
                ei = new ExifInterface(imagePath);

                //orientation getting
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
                Log.d("TAG:orien", "setImageByFilePath: "+orientation);
                Matrix matrix = new Matrix();
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                    default:
                        break;
                }
                bitmap = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(),bitmap.getHeight(),matrix,true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String fileSize = FileUtils.getInstant().getFileSizeByPathId(file);
        undoDimension = bitmap.getWidth() + " X " + bitmap.getHeight() + " , " + fileSize;
    }

    /**
     * Decodes as ARGB_8888, rotates by EXIF, displays the result and writes its dimensions into
     * both fields, which fires the watchers when they are attached. Any failure, such as a missing
     * file, is only printed, which leaves the view and fields as they were.
     */
    public void setOriginalImageFile(String imagePath) {
        try {

            File imgFile = new File(imagePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try (FileInputStream inputStream = new FileInputStream(imgFile)) {
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            }

            // Rotate bitmap
            ExifInterface ei = null;
            try {
                ei = new ExifInterface(imagePath);

                //orientation getting
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
                Log.d("TAG:orien", "setImageByFilePath: "+orientation);
                Matrix matrix = new Matrix();
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                    default:
                        break;
                }
                bitmap = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(),bitmap.getHeight(),matrix,true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            Glide.with(this).load(bitmap).into(resizeIv);
            FileUtils.getInstant().getFileSizeByPathId(imgFile);
            resizeWidthEditText.setText(String.valueOf(bitmap.getWidth()));
            resizeHeightEditText.setText(String.valueOf(bitmap.getHeight()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Decodes and displays a file without EXIF rotation, then records the ImageView's current
     * rotation in rotationValue.
     */
    public void setImageByFilePath(String imagePath) {
        try {

            File imgFile = new File(imagePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(new FileInputStream(imgFile), null, options);
            Glide.with(this).asBitmap().load(bitmap).into(resizeIv);
            FileUtils.getInstant().getFileSizeByPathId(imgFile);

            rotationValue = (int) resizeIv.getRotation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // This function for undo current image to original image
    public void setImageByFilePath_Undo(String imagePath) {

        // Restores the view and fields to an earlier file and sets currentDimension from it. The
        // setText calls mark initImageChangeState, which undoFunc clears after this returns.
        File file = new File(imagePath);
        bitmap = BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options());

            if(originalImageFile.equals(imagePath)) {
                // Rotate bitmap
                ExifInterface ei = null;
                try {
                    ei = new ExifInterface(imagePath);

                    //orientation getting
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED);
                    Log.d("TAG:orien", "setImageByFilePath: " + orientation);
                    Matrix matrix = new Matrix();
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            matrix.postRotate(90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            matrix.postRotate(180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            matrix.postRotate(270);
                            break;
                        case ExifInterface.ORIENTATION_NORMAL:
                        default:
                            break;
                    }
                    bitmap = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
           }
            Glide.with(this).asBitmap().load(bitmap).into(resizeIv);
            String fileSize = FileUtils.getInstant().getFileSizeByPathId(file);
            currentDimension = bitmap.getWidth() + " X " + bitmap.getHeight() + " , " + fileSize;

            resizeWidthEditText.setText(String.valueOf(bitmap.getWidth()));
            resizeHeightEditText.setText(String.valueOf(bitmap.getHeight()));

    }
// show current data size after current resize
    public void setCurrentFile(String imagePath) {
        // Records a newly written output as both the current file and the file to delete on exit,
        // and sets the "after" label.
        try {
            File imgFile = new File(imagePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap;
            try (FileInputStream inputStream = new FileInputStream(imgFile)) {
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            }
             // The flag is cleared before the setText calls below, so their watchers cannot reset
             // isResized, which is set to true just before them.
             isUserEdit = false;
            String fileSize = FileUtils.getInstant().getFileSizeByPathId(imgFile);
            currentImageFilePath = imagePath;
            currentPathForDelete = imagePath;
            currentDimension = bitmap.getWidth() + " X " + bitmap.getHeight() + " , " + fileSize;
            isResized = true;
            Glide.with(this).asBitmap().load(bitmap).into(resizeIv);
            resizeWidthEditText.setText(String.valueOf(bitmap.getWidth()));
            resizeHeightEditText.setText(String.valueOf(bitmap.getHeight()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // This for original value set and undo current  image  to original image
    private void undoFunc() {
        // Deletes the newest output, shows the previous file again and makes it the current one.
        // Undo is then cleared, so a second undo without a new resize does nothing.
        if (undoImageFilePath != null) {
            if (currentImageFilePath != null) {
                File file = new File(currentImageFilePath);
                if (file.exists()) {
                    file.delete();
                    MediaScannerConnection.scanFile(ChangeDimensionActivity.this, new String[]{file.getAbsolutePath()},
                            null, null);
                }

            }

            setImageByFilePath_Undo(undoImageFilePath);
            // The restored file is unsaved again; isKeptFile still spares the original and the
            // saved output.
            currentPathForDelete = undoImageFilePath;
            currentImageFilePath = undoImageFilePath;
            undoImageFilePath = null;
            isResized = false;
            initImageChangeState=false;
            isAlreadyResized = false;
        }
    }

    // bottom sheet dialog
    private void showBottomSheetSaveOrUndo() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View customLayout = LayoutInflater.from(this).inflate(R.layout.resizer_bottom_sheet, null);
        Button undoButton = customLayout.findViewById(R.id.resize_bottom_undo_buttonId);
        Button saveButton = customLayout.findViewById(R.id.resize_bottom_save_buttonId);
        TextView currentText = customLayout.findViewById(R.id.resize_bottom_originalSizeTextID);
        TextView undoText = customLayout.findViewById(R.id.resize_bottom_currentSizeTextID);
        // undoDimension (before) fills the view found by the originalSize id, and currentDimension
        // (after) fills the one found by the currentSize id.
        if (undoDimension != null) {
            currentText.setText(undoDimension);
        }
        if (currentDimension != null) {
            undoText.setText(currentDimension);
        }
        builder.setView(customLayout);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setOnCancelListener(dialog -> {
        });
        alertDialog.setCancelable(true);
        alertDialog.show();
        // These window changes come after show(), when the dialog window exists: full width,
        // transparent background, bottom gravity and the slide animation style.
        alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.BottomSheetDialogAnimation;
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        undoButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 undoFunc();
                 alertDialog.dismiss();
             }
         });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the output: the resize button is hidden until the next field edit.
                // currentPathForDelete is cleared so exit cleanup keeps the file, and a fixed
                // action is broadcast when the kept file exists and is not the original.
                if (!isSaved) {
                    isSaved = true;
                    isResized = false;
                    undoImageFilePath = null;
                    resizeBtn.setVisibility(View.GONE);
                    if (currentImageFilePath != null && !currentImageFilePath.equals(originalImageFile)) {
                        File file = new File(currentImageFilePath);
                        if (file.exists()) {
                            Toast.makeText(ChangeDimensionActivity.this, getResources().getString(R.string.image_saved), Toast.LENGTH_SHORT).show();
                            currentPathForDelete=null;
                            savedImageFilePath = currentImageFilePath;
                            Intent intent = new Intent();
                            intent.setAction("com.melmerix.ACTION_SOMETHING");
                            sendBroadcast(intent);
                        }
                    }
                }
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }


    // show save image alert Dialog

    private void showSaveImageDialog() {
        // Asked when leaving with an unsaved output.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChangeDimensionActivity.this);
        alertDialog.setTitle(getString(R.string.rtf_dialogTitle));
        alertDialog.setMessage(getString(R.string.rtf_dialogText));
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(getString(R.string.dialog_action_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Yes marks the output saved and leaves the user on the screen. As with the
                // sheet's save, currentPathForDelete is cleared, so the output is kept.
                if (!isSaved) {
                    isSaved = true;
                    isResized = false;
                    undoImageFilePath=null;
                    resizeBtn.setVisibility(View.GONE);
                    if (currentImageFilePath != null && !currentImageFilePath.equals(originalImageFile)) {
                        File file = new File(currentImageFilePath);
                        if (file.exists()) {
                            Toast.makeText(ChangeDimensionActivity.this, getResources().getString(R.string.image_saved), Toast.LENGTH_SHORT).show();
                            currentPathForDelete=null;
                            savedImageFilePath = currentImageFilePath;
                        }
                    }
                }
                dialog.cancel();
            }
        });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton(getString(R.string.dialog_action_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // No deletes the unsaved intermediate files, closes the screen and may show an
                // interstitial.
                saveOrDeleteImageFileFunction();
                dialog.cancel();
                finish();
                if (AdMobManager.getInstance().shouldShowAd()) {
                    AdMobManager.getInstance().showInterstitialAd(ChangeDimensionActivity.this, null);
                }
            }
        });

        // Showing Alert Message
        alertDialog.create().show();
    }

    // calculation for finding width to height and  height to width value
    private void setOtherSideByAspectRatio(int enterValue, String whichValue) {

        // Integer arithmetic truncates. Width 1000 on 4000x3000 gives 1000*3000/4000 = 750 for
        // height, and height 500 gives 500*4000/3000 = 666 for width (666.67 cut down).
        if (whichValue.equals("widthValue")) {
            int valueCalculation = (enterValue * bitmap.getHeight()) / bitmap.getWidth();
            resizeHeightEditText.setText(String.valueOf(valueCalculation));
        } else {
            int valueCalculation = (enterValue * bitmap.getWidth()) / bitmap.getHeight();
            resizeWidthEditText.setText(String.valueOf(valueCalculation));
        }
    }


    /**
     * The original and the output the user saved are never deleted.
     */
    private boolean isKeptFile(String path) {
        return path.equals(originalImageFile) || path.equals(savedImageFilePath);
    }

    // save or delete image file function
    private void saveOrDeleteImageFileFunction() {
        // Saved: deletes the leftover undo file, then broadcasts a fixed action. Unsaved: deletes
        // both the undo file and the current output. Neither deletes the original or the saved
        // output.
        // Deleted paths are passed to MediaScannerConnection so the media index is refreshed.
        if (isSaved) {
            if (undoImageFilePath != null && !isKeptFile(undoImageFilePath)) {
                File file = new File(undoImageFilePath);
                if (file.exists()) {
                    file.delete();
                    MediaScannerConnection.scanFile(ChangeDimensionActivity.this, new String[]{file.getAbsolutePath()},
                            null, null);
                }
            }
            Intent intent = new Intent();
            intent.setAction("com.melmerix.ACTION_SOMETHING");
            sendBroadcast(intent);
        } else {
            if (undoImageFilePath != null && !isKeptFile(undoImageFilePath)) {
                File file = new File(undoImageFilePath);
                if (file.exists()) {
                    Log.d("TAG:1", "saveOrDeleteImageFileFunction: ");
                    file.delete();
                    MediaScannerConnection.scanFile(ChangeDimensionActivity.this, new String[]{file.getAbsolutePath()},
                            null, null);
                }
            }
            if (currentPathForDelete != null && !isKeptFile(currentPathForDelete)) {
                File file = new File(currentPathForDelete);
                if (file.exists()) {
                    Log.d("TAG:1", "saveOrDeleteImageFileFunction: 1 ");
                    file.delete();
                    MediaScannerConnection.scanFile(ChangeDimensionActivity.this, new String[]{file.getAbsolutePath()},
                            null, null);
                }
            }

        }
    }
}
