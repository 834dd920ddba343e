/*
 * Shows the saved images in a four-column grid and runs a multi-select mode whose selection lives
 * in static fields of SingleTonClass, shared with SavedPhotosAdapter. setAdapterMethod clears that
 * selection, builds a new adapter and loads the images through ImageInfoLoader, whose callback
 * switches between the grid and the empty text. The toolbar has two modes: back button and title
 * when nothing is selected, and cross, count, select-all, share and delete while items are
 * selected. saveImageMultipleAction, onClick and onBackPressed switch between these modes. Two
 * receivers are registered in onCreate and released in onDestroy; on a broadcast they either hide
 * the grid or rebuild it.
 */
package com.melmerix.imageresizer.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melmerix.imageresizer.R;
import com.melmerix.imageresizer.adapter.SavedPhotosAdapter;
import com.melmerix.imageresizer.adsManager.AdMobManager;
import com.melmerix.imageresizer.loader.ImageInfoLoader;
import com.melmerix.imageresizer.model.ImageInfo;
import com.melmerix.imageresizer.utils.SingleTonClass;

import java.util.ArrayList;

public class SavedPhotosActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Reached by the nested receivers and callbacks; each call to setAdapterMethod replaces it
     * with the current layout's view.
     */
    private RecyclerView recyclerView;
    private SavedPhotosAdapter adapter;
    private TextView emptyText;
    private ImageView backBtn, multiCrossBtn,allSelectBtn,mulShare,mulDelete;
    private TextView countText;
    private TextView actionTitle;
    /**
     * Mirrors the select-all icon. It becomes true after an "allSelect" action or when the
     * selected count equals the shared saved-image count, and it is reset to false whenever the
     * selection is cleared, so the next press of the button does the opposite action.
     */
    private boolean isAllSelected;
    /**
     * Kept in fields so onDestroy unregisters exactly the instances registered in onCreate.
     */
    private BroadcastSavedPhotos receiver;
    private MyBroadcastReceiverRefreshSavePhotoActivity refreshReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_photos);

        // Must run before setAdapterMethod, because saveImageMultipleAction inside it sets
        // visibility on these toolbar views and would fail on null fields.
        initializeView();
        setAdapterMethod();

        // Both receivers filter on the same action string, so one broadcast of it is delivered to
        // both of them.
        receiver = new BroadcastSavedPhotos();
        registerReceiver(receiver, new IntentFilter(BroadcastSavedPhotos.ACTION));
        refreshReceiver = new MyBroadcastReceiverRefreshSavePhotoActivity();
        registerReceiver(refreshReceiver, new IntentFilter(MyBroadcastReceiverRefreshSavePhotoActivity.ACTION));
    }

    private void initializeView() {
        backBtn = findViewById(R.id.save_backButtonId);
        multiCrossBtn = findViewById(R.id.save_photo_multi_crossButtonId);
        emptyText = findViewById(R.id.savePhotosEmptyTextID);
        countText = findViewById(R.id.savedImageSelectCountTextID);
        allSelectBtn = findViewById(R.id.save_photo_all_selectButtonId);
        actionTitle = findViewById(R.id.savedImageActionTitleID);
        mulShare = findViewById(R.id.save_multipleShareButtonId);
        mulDelete = findViewById(R.id.save_multipleDeleteButtonId);

        backBtn.setOnClickListener(this);
        multiCrossBtn.setOnClickListener(this);
        mulShare.setOnClickListener(this);
        mulDelete.setOnClickListener(this);
        allSelectBtn.setOnClickListener(this);
    }

    /**
     * Builds a fresh adapter and reloads images each time it runs (create, resume with the reload
     * flag set, refresh broadcast), so adapter state and selection marks are not carried over;
     * the shared selection and the toolbar are cleared with them.
     */
    private void setAdapterMethod() {
        recyclerView = findViewById(R.id.savedImage_RecyclerViewID);
        // Clears the shared selection before the new adapter exists, so the toolbar update on the
        // next call sees zero and shows the normal mode.
        SingleTonClass.selectedListItem = new ArrayList<>();
        SingleTonClass.countSelectedItems = 0;
        // With a count of zero this takes the else branch. If the shared saved-image count is also
        // zero, the grid stays hidden until onComplete reports a non-empty list.
        saveImageMultipleAction();
        adapter = new SavedPhotosAdapter(this);
        recyclerView.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(this,4);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

            }
        });

        //add data to recyclerView
        new ImageInfoLoader(SavedPhotosActivity.this,"specificFolder").loadFromPhoto(new ImageInfoLoader.ImageInfoLoaderListener() {
            @Override
            public void onComplete(ArrayList<ImageInfo> list) {
                Log.d("TAG:ss", "onComplete: "+list.size());
                if (list.size()>0){
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }else {
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
                adapter.setData(list);
            }
            @Override
            public void onFailure(Exception e) {
                // The adapter was created just above and was never given data, so only the empty
                // text is shown.
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.save_backButtonId:
                // Calls the base class directly, so the selection check in this class's
                // onBackPressed is skipped. The interstitial is requested after finishing has
                // already begun.
                super.onBackPressed();
                if (AdMobManager.getInstance().shouldShowAd()) {
                    AdMobManager.getInstance().showInterstitialAd(this, null);
                }
                break;
            case R.id.save_multipleDeleteButtonId:
                confirmDeleteDialog();
                break;
            case R.id.save_multipleShareButtonId:
                // Share needs at least one selected item. Delete checks the same condition inside
                // the dialog's yes button instead.
                if(SingleTonClass.countSelectedItems>0){
                    adapter.multipleSavePhotosShareAndDelete("share");
                }
                break;
            case R.id.save_photo_all_selectButtonId:
                Log.d("TAG:sss", "onClick: "+isAllSelected);
                // The first press selects every photo and marks the icon. The second press clears
                // the selection and restores the normal toolbar, using the same steps as the cross
                // button and as back with a selection.
                if (!isAllSelected){
                    Log.d("TAG:sss", "onClick: 000"+isAllSelected);
                    //if select all button is unselected then select all photo
                    adapter.multipleSavePhotosShareAndDelete("allSelect");
                    allSelectBtn.setImageResource(R.drawable.all_select);
                    isAllSelected = true;
                }else {
                    //if select all button is selected then unselect all photo
                    Log.d("TAG:sss", "onClick: 11"+isAllSelected);
                    allSelectBtn.setImageResource(R.drawable.all_unselect);
                    adapter.multipleSavePhotosShareAndDelete("allUnSelect");
                    multiCrossBtn.setVisibility(View.INVISIBLE);
                    backBtn.setVisibility(View.VISIBLE);
                    countText.setVisibility(View.GONE);
                    allSelectBtn.setVisibility(View.GONE);
                    actionTitle.setVisibility(View.VISIBLE);
                    mulShare.setVisibility(View.GONE);
                    mulDelete.setVisibility(View.GONE);
                    isAllSelected = false;
                }
                break;
            case R.id.save_photo_multi_crossButtonId:
                allSelectBtn.setImageResource(R.drawable.all_unselect);
                adapter.multipleSavePhotosShareAndDelete("allUnSelect");
                multiCrossBtn.setVisibility(View.INVISIBLE);
                backBtn.setVisibility(View.VISIBLE);
                countText.setVisibility(View.GONE);
                allSelectBtn.setVisibility(View.GONE);
                actionTitle.setVisibility(View.VISIBLE);
                mulShare.setVisibility(View.GONE);
                mulDelete.setVisibility(View.GONE);
                isAllSelected = false;
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The selection fields are static and outlive this activity, so they are reset here to
        // keep a later instance from starting with stale selections.
        SingleTonClass.selectedListItem = new ArrayList<>();
        SingleTonClass.countSelectedItems = 0;
        unregisterReceiver(receiver);
        unregisterReceiver(refreshReceiver);
    }


    @Override
    public void onBackPressed() {
        // Back with a selection only leaves selection mode. For example, with 2 items selected,
        // the first back clears them and the second back closes the screen.
        if(SingleTonClass.countSelectedItems>0){
            allSelectBtn.setImageResource(R.drawable.all_unselect);
            adapter.multipleSavePhotosShareAndDelete("allUnSelect");
            multiCrossBtn.setVisibility(View.INVISIBLE);
            backBtn.setVisibility(View.VISIBLE);
            countText.setVisibility(View.GONE);
            allSelectBtn.setVisibility(View.GONE);
            actionTitle.setVisibility(View.VISIBLE);
            mulShare.setVisibility(View.GONE);
            mulDelete.setVisibility(View.GONE);
            isAllSelected = false;
        }else {
            super.onBackPressed();
            if (AdMobManager.getInstance().shouldShowAd()) {
                AdMobManager.getInstance().showInterstitialAd(this, null);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds only when the shared flag is set. Otherwise the current adapter and its
        // selection stay as they were.
        if(SingleTonClass.isLoadSavedImages){
            initializeView();
            setAdapterMethod();
        }
    }

    public class BroadcastSavedPhotos extends BroadcastReceiver {
        // Constant
        public static final String ACTION = "com.melmerix.ACTION_SOMETHING";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only swaps visibility. The adapter's data is left untouched, so a later rebuild is
            // what refills the grid.
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    //on selected item visibility
    public void saveImageMultipleAction(){
        // The toolbar is switched into selection mode only for counts 1 to 3. At 4 or more, only
        // the count text and the select-all icon are updated, and the visibility set at lower
        // counts stays in place.
        if (SingleTonClass.countSelectedItems>0){
            if(SingleTonClass.countSelectedItems < 4){
                backBtn.setVisibility(View.INVISIBLE);
                multiCrossBtn.setVisibility(View.VISIBLE);
                actionTitle.setVisibility(View.GONE);
                countText.setVisibility(View.VISIBLE);
                allSelectBtn.setVisibility(View.VISIBLE);
                mulShare.setVisibility(View.VISIBLE);
                mulDelete.setVisibility(View.VISIBLE);
            }


            countText.setText(SingleTonClass.countSelectedItems+" selected");
            allSelectBtn.setImageResource(R.drawable.all_unselect);
            isAllSelected = false;
            Log.d("TAG:sss", "saveImageMultipleAction: dukse "+ SingleTonClass.getInstance().countItemsSavedImages
                    +" -- "+ SingleTonClass.countSelectedItems);
            // Selecting every loaded image marks select-all. For example, with 5 saved and 5
            // selected the icon becomes all_select, and the next press unselects all.
            if (SingleTonClass.getInstance().countItemsSavedImages == SingleTonClass.countSelectedItems){
                Log.d("TAG:sss", "saveImageMultipleAction: dukse ");
                allSelectBtn.setImageResource(R.drawable.all_select);
                isAllSelected =true;
            }

        }else{
            multiCrossBtn.setVisibility(View.INVISIBLE);
            backBtn.setVisibility(View.VISIBLE);
            countText.setVisibility(View.GONE);
            allSelectBtn.setVisibility(View.GONE);
            actionTitle.setVisibility(View.VISIBLE);
            mulShare.setVisibility(View.GONE);
            mulDelete.setVisibility(View.GONE);

            // With nothing selected and no saved images at all, the empty text replaces the grid.
            if(SingleTonClass.getInstance().countItemsSavedImages==0){
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    //delete confirm alert dialog
    public void confirmDeleteDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Exactly one selected item gets the singular message; zero or more than one get the
        // plural one.
        if(SingleTonClass.countSelectedItems == 1) {
            builder.setMessage(getString(R.string.saved_single_image_delete));
        }
        else{
            builder.setMessage(getString(R.string.saved_selected_image_delete));
        }
        builder.setCancelable(true);
        builder.setPositiveButton(
                getString(R.string.dialog_action_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The count is checked again when yes is pressed. Only share and delete
                        // are hidden here; the rest of the toolbar is not changed by this
                        // listener.
                        if(SingleTonClass.countSelectedItems>0){
                            adapter.multipleSavePhotosShareAndDelete("delete");
                            mulShare.setVisibility(View.GONE);
                            mulDelete.setVisibility(View.GONE);
                        }

                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(
                getString(R.string.dialog_action_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


    //refresh Broadcast again
    public class MyBroadcastReceiverRefreshSavePhotoActivity extends BroadcastReceiver {
        public static final String ACTION = "com.melmerix.ACTION_SOMETHING";
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TAG:action", "get action in savePHotos: ");
            // Views are looked up again and the adapter is rebuilt, which also clears the shared
            // selection and reloads the images.
            initializeView();
            setAdapterMethod();
        }
    }
}
