/*
 * Home screen that sends the user to the photo features and holds a navigation drawer with rate,
 * feedback, share and delete-all actions. Storage permissions are requested at launch and checked
 * again before each feature opens; when they are missing, the tap requests them instead of
 * navigating. Compress, resize and rotate/flip set SingleTonClass.intentHome before opening the
 * shared ChoosePhotoActivity. Convert goes through FormatFolderActivity, which sets its own value.
 * A denied permission result offers a shortcut to this app's system settings page.
 */
package com.melmerix.imageresizer.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.melmerix.imageresizer.R;
import com.melmerix.imageresizer.utils.SettingsUtils;
import com.melmerix.imageresizer.utils.SingleTonClass;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    private ImageView savePhotosBtn, resizedPhotosBtn, rotateFlipPhotosBtn, compressPhotosBtn, convertPhotoBtn;
    private ImageView navOptionBtn, homePageRateImage;

    private static final int PICK_IMAGE_REQUEST = 100;
    public SavedPhotosActivity.BroadcastSavedPhotos receiver; // instance of the broadcast receiver class
    private static final int RESULT_LOAD_IMAGE = 200;

    private Uri imageUri;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int STORAGE_PERMISSIONS_CODE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window flags and bar colors are set before super.onCreate and the layout.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the status and navigation bar colors to
        // take effect.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setNavigationBarColor(getResources().getColor(R.color.bottom_navigation_color));
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.home_page_status_bart_color));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initializeView();

        // Asks once at launch; each feature button checks again and asks again when access is
        // still missing.
        if(!checkStoragePermission()){
            requestStoragePermission();
        }

        // Brings the navigation view to the front of the drawer layout so that its items receive
        // taps.
        navigationView.bringToFront();
        navigationView.setNavigationItemSelectedListener(item -> {

            // Every item closes the drawer first, before its action runs.
            drawerLayout.closeDrawers();

            int id_nav = item.getItemId();
            if (id_nav == R.id.nav_RateID) {
                // Launch the application on play_store
                SettingsUtils.getInstant().launchMarket(this);
            }
            else if (id_nav == R.id.nav_feedbackID) {
                // feed back form
                SettingsUtils.getInstant().feedbackfunction(this);
            }
            else if (id_nav == R.id.nav_shareAppID) {
                // Share the application
                SettingsUtils.getInstant().shareApplication(this);
            } else if (id_nav == R.id.nav_DeleteAll) {
                confirmDeleteDialog();
            }

            // Returning true marks the item as handled.
            return true;
        });
    }

    private void initializeView() {

        drawerLayout = findViewById(R.id.drawerLayoutID);
        navigationView = findViewById(R.id.nvView);
        homePageRateImage = findViewById(R.id.homePageRateImageID);
        navOptionBtn = findViewById(R.id.homePageOptionBtnID);
        compressPhotosBtn = findViewById(R.id.compressPhotosBtnID);
        resizedPhotosBtn = findViewById(R.id.resizePhotoBtnID);
        rotateFlipPhotosBtn = findViewById(R.id.rotateFlipPhotosBtnID);
        convertPhotoBtn = findViewById(R.id.converterPhotosBtnID);
        savePhotosBtn = findViewById(R.id.savePhotosBtnID);

        navOptionBtn.setOnClickListener(this);
        compressPhotosBtn.setOnClickListener(this);
        resizedPhotosBtn.setOnClickListener(this);
        rotateFlipPhotosBtn.setOnClickListener(this);
        convertPhotoBtn.setOnClickListener(this);
        savePhotosBtn.setOnClickListener(this);
        homePageRateImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.homePageOptionBtnID:
                // Toggles the drawer: opens it when closed, otherwise closes it.
                if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) drawerLayout.openDrawer(Gravity.LEFT);
                else drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.compressPhotosBtnID:
                if (checkStoragePermission()) {
                    // Set before startActivity so that ChoosePhotoActivity finds the chosen flow
                    // in SingleTonClass.
                    SingleTonClass.getInstance().intentHome = "compress";
                    startActivity(new Intent(MainActivity.this, ChoosePhotoActivity.class));
                }else{
                    requestStoragePermission();
                }
                break;

            case R.id.resizePhotoBtnID:
                if (checkStoragePermission()) {
                    SingleTonClass.getInstance().intentHome = "resize";
                    startActivity(new Intent(MainActivity.this, ChoosePhotoActivity.class));
                }else{
                    requestStoragePermission();
                }
                break;

            case R.id.rotateFlipPhotosBtnID:
                if (checkStoragePermission()) {
                    SingleTonClass.getInstance().intentHome = "rotFlipCrop";
                    startActivity(new Intent(MainActivity.this, ChoosePhotoActivity.class));
                }else{
                    requestStoragePermission();
                }
                break;
            case R.id.converterPhotosBtnID:

                if (checkStoragePermission()) {
                    // intentHome is not set here; FormatFolderActivity sets "convert" after a
                    // format is chosen.
                    startActivity(new Intent(MainActivity.this, FormatFolderActivity.class));
                }else{
                    requestStoragePermission();
                }
                break;

            case R.id.savePhotosBtnID:

                if (checkStoragePermission()) {
                    startActivity(new Intent(MainActivity.this, SavedPhotosActivity.class));
                }else{
                    requestStoragePermission();
                }
                break;

            case R.id.homePageRateImageID:
                SettingsUtils.getInstant().launchMarket(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    /**
     * Asks before deleting every saved photo: "yes" runs SettingsUtils.deleteAllSavedPhotos, and
     * "no" or a tap outside just closes the dialog.
     */
    public void confirmDeleteDialog (){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setMessage(getString(R.string.dialog_text_all_delete));
        dialog.setCancelable(true);

        dialog.setPositiveButton(getString(R.string.dialog_action_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        SettingsUtils.getInstant().deleteAllSavedPhotos(MainActivity.this);
                    }
                });

        dialog.setNegativeButton(getString(R.string.dialog_action_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                    }
                });

        AlertDialog alertDialog = dialog.create();

        alertDialog.show();
    }

    // Permissions related
    private boolean checkStoragePermission() {
        boolean READ_EXTERNAL_PERMISSION = ActivityCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean WRITE_EXTERNAL_PERMISSION = ActivityCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        // Both permissions must be granted for any photo feature to open.
        return READ_EXTERNAL_PERMISSION && WRITE_EXTERNAL_PERMISSION;
    }

    private void requestStoragePermission() {
        // Requests both permissions together; the results come back in the same order, read at
        // index 0 and write at index 1.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSIONS_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores results for any other request code.
        if (requestCode != STORAGE_PERMISSIONS_CODE) {
            return;
        }

        // An empty array means the request was interrupted, and any denial also shows the dialog;
        // for example, [GRANTED, DENIED] shows it.
        if (grantResults.length <= 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED
                || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this)
                    .setTitle("Permission needed")
                    .setMessage("Please grant required permissions in SettingsActivity at first!")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // Opens this app's details page in system settings, addressed by a
                            // "package:" URI, where the user can grant the permissions by hand.
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }
}
