/*
 * Screen where the user picks JPEG, PNG or WEBP as the target format for converting photos. Each
 * choice writes the convert flow's state into SingleTonClass (the isFormatFolder flag,
 * selectedFormat and intentHome = "convert") and then opens ChoosePhotoActivity, so the state is
 * in place before that screen starts. onDestroy resets the flag and the format. A native ad is
 * requested in onCreate and shown in a small or medium template, depending on screen height.
 */
package com.melmerix.imageresizer.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.melmerix.imageresizer.R;
import com.melmerix.imageresizer.utils.SingleTonClass;

public class FormatFolderActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backBtn;
    private RelativeLayout jpgFolderBtn, pngFolderBtn, webpFolderBtn;
    /**
     * Kept so that onDestroy can release the loaded ad.
     */
    private NativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formater_folder);
        initialize();
        load_Template_nativeAds();
    }

    private void load_Template_nativeAds() {
        Log.d("TAG:", "load_Template_nativeAds: ");
        // Initializes the Mobile Ads SDK before the ad request below is built.
        MobileAds.initialize(this);
        AdLoader adLoader = new AdLoader.Builder(this, getResources().getString(R.string.convert_folder_native_Ad_ID))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Stores the ad in the activity field, which the lambda parameter of the
                        // same name would otherwise shadow.
                        FormatFolderActivity.this.nativeAd = nativeAd;
                        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                        TemplateView template;
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int screenSize = metrics.heightPixels;
                        Log.d("TAG::", "onNativeAdLoaded: screenSize :  " + screenSize);
                        // Heights under 1400 pixels use the small template and all others the
                        // medium one; 1280 gives small and 2340 gives medium. Only the chosen
                        // template is made visible.
                        if(screenSize < 1400){
                            template = findViewById(R.id.native_template_small);
                            template.setVisibility(View.VISIBLE);
                            template.setStyles(styles);
                            template.setNativeAd(nativeAd);
                        }else {
                            template = findViewById(R.id.native_template_medium);
                            template.setVisibility(View.VISIBLE);
                            template.setStyles(styles);
                            template.setNativeAd(nativeAd);
                        }

                    }
                })
                .build();

        // The listener above runs only when an ad loads. No failure listener is set, so on failure
        // both templates keep their layout visibility.
        adLoader.loadAd(new AdRequest.Builder().build());
    }


    private void initialize() {
        backBtn = findViewById(R.id.formatFolder_backButtonId);
        jpgFolderBtn = findViewById(R.id.jpgFolderBtnID);
        pngFolderBtn = findViewById(R.id.pngFolderBtnID);
        webpFolderBtn = findViewById(R.id.webpFolderBtnID);

        backBtn.setOnClickListener(this);
        jpgFolderBtn.setOnClickListener(this);
        pngFolderBtn.setOnClickListener(this);
        webpFolderBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.formatFolder_backButtonId:
                // Calls the superclass directly, which normally finishes this screen and returns
                // to the previous one.
                super.onBackPressed();
                break;

            case R.id.jpgFolderBtnID:
                // The lines below run whatever permissionFunc finds.
                permissionFunc();
                // Set before startActivity, so the next screen finds the convert state when it
                // starts.
                SingleTonClass.getInstance().isFormatFolder = true;
                // selectedFormat is a static field; its value names the format chosen on this
                // screen.
                SingleTonClass.selectedFormat = "JPEG";

                // MainActivity uses "compress", "resize" and "rotFlipCrop" for its flows; this
                // value marks the convert flow.
                SingleTonClass.getInstance().intentHome = "convert";
                startActivity(new Intent(FormatFolderActivity.this, ChoosePhotoActivity.class));
                break;

            case R.id.pngFolderBtnID:
                permissionFunc();
                SingleTonClass.getInstance().isFormatFolder = true;
                SingleTonClass.selectedFormat = "PNG";

                SingleTonClass.getInstance().intentHome = "convert";
                startActivity(new Intent(FormatFolderActivity.this, ChoosePhotoActivity.class));
                break;

            case R.id.webpFolderBtnID:
                permissionFunc();
                SingleTonClass.getInstance().isFormatFolder = true;
                SingleTonClass.selectedFormat = "WEBP";

                SingleTonClass.getInstance().intentHome = "convert";
                startActivity(new Intent(FormatFolderActivity.this, ChoosePhotoActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reset runs only when this screen is destroyed, so the convert state stays set while
        // ChoosePhotoActivity is open on top of it.
        SingleTonClass.getInstance().isFormatFolder = false;
        SingleTonClass.selectedFormat = "";
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    // Permissions related
    private boolean checkStoragePermission() {
        boolean READ_EXTERNAL_PERMISSION = ActivityCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean WRITE_EXTERNAL_PERMISSION = ActivityCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;


        // True only when both read and write access are granted.
        return READ_EXTERNAL_PERMISSION && WRITE_EXTERNAL_PERMISSION;
    }

    private void permissionFunc() {
        // Below API 30 the check covers runtime read/write permissions; from API 30 on, it asks
        // whether all-files access is granted.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            if (!checkStoragePermission()) {
            }

        } else {
            if (!Environment.isExternalStorageManager()) {
            }
        }
    }
}
