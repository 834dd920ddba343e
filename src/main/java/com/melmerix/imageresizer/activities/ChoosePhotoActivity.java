/*
 * Shows the device's images in a four-column grid and manages the header for selecting several
 * images. The selection count, the selected list and the multi-select flag live in static fields
 * of SingleTonClass, which this class reads and resets. onCreate binds the views, builds the
 * adapter and starts the image load, then registers a receiver whose broadcast repeats both steps.
 * The public static multipleAction switches the header between the title and the count views
 * without needing an instance. Clearing the selection by the cross button, a back press or
 * destruction resets that shared state.
 */
package com.melmerix.imageresizer.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melmerix.imageresizer.R;
import com.melmerix.imageresizer.adapter.ChoosePhotoAdapter;
import com.melmerix.imageresizer.loader.ImageInfoLoader;
import com.melmerix.imageresizer.model.ImageInfo;
import com.melmerix.imageresizer.utils.SingleTonClass;

import java.util.ArrayList;

public class ChoosePhotoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These fields are static so that the static multipleAction can reach them; each onCreate or
     * reload overwrites them with the current instance's views and adapter.
     */
    private static ChoosePhotoAdapter adapter;
    private static TextView actionTitle,multipleSelectCountText,selectPhotoEmptyText;
    private static ImageView backBtn,multiple_crossBtn;
    private static Button multipleDoneBtn;
    private RecyclerView sRecyclerView;
    /**
     * Set to the running instance in onCreate so other code can reach it statically.
     */
    public static Activity choosePhotoActivity;
    private MyBroadcastRcvForReloadChoosePhtAct receiver;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_photo);
        choosePhotoActivity=this;
        initializeView();
        setAdapterMethod();
        receiver =new MyBroadcastRcvForReloadChoosePhtAct();
        IntentFilter filter=new IntentFilter(MyBroadcastRcvForReloadChoosePhtAct.ACTION);
        // The receiver registered here is unregistered in onDestroy; the two calls must stay
        // paired or the receiver outlives the activity.
        registerReceiver(receiver,filter);
    }

    /**
     * Declared as an inner, non-static class so that onReceive can call this activity's private
     * methods.
     */
    public class MyBroadcastRcvForReloadChoosePhtAct extends BroadcastReceiver {

       public static final String ACTION="com.melmerix.ACTION_SOMETHING";

        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast rebinds every view and builds a new adapter with a fresh load, replacing
            // the static adapter.
            initializeView();
            setAdapterMethod();

        }
    }


    private void setAdapterMethod() {


        sRecyclerView = findViewById(R.id.selectImg_RecyclerViewID);

        adapter = new ChoosePhotoAdapter(this);
        sRecyclerView.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        sRecyclerView.setLayoutManager(gridLayoutManager);

        // The decoration leaves outRect unchanged, so grid items get no extra spacing; each call
        // of this method adds one more decoration.
        sRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets (Rect outRect, View view,
                                        RecyclerView parent, RecyclerView.State state)
            {
            }
        });

        // The load result comes back through the listener, and the view fields must already be
        // bound by initializeView when it arrives.
        ImageInfoLoader loader = new ImageInfoLoader(this, "allLoad");
        loader.loadFromPhoto(new ImageInfoLoader.ImageInfoLoaderListener() {
            @Override
            public void onComplete(ArrayList<ImageInfo> imageInfoArrayList) {


                // A non-empty result shows the grid and an empty one shows the empty text; the
                // list is handed to the adapter in both cases.
                if (imageInfoArrayList.size()>0){
                    selectPhotoEmptyText.setVisibility(View.GONE);
                    sRecyclerView.setVisibility(View.VISIBLE);
                }else {
                    sRecyclerView.setVisibility(View.GONE);
                    selectPhotoEmptyText.setVisibility(View.VISIBLE);
                }


                adapter.setData(imageInfoArrayList);
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the adapter keeps whatever data it already had, and only the
                // visibility changes.
                sRecyclerView.setVisibility(View.GONE);
                selectPhotoEmptyText.setVisibility(View.VISIBLE);
            }
        });

    }

    private void initializeView() {

        backBtn = findViewById(R.id.selectItem_backButtonId);
        multiple_crossBtn = findViewById(R.id.multi_select_crossButtonId);
        sRecyclerView = findViewById(R.id.selectImg_RecyclerViewID);
        multipleSelectCountText = findViewById(R.id.multipleItemCountTextID);
        actionTitle = findViewById(R.id.selectItem_actionTitleID);
        multipleDoneBtn = findViewById(R.id.multiple_Compress_okBtnID);
        selectPhotoEmptyText = findViewById(R.id.selectPhotosEmptyTextID);

        multipleDoneBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        multiple_crossBtn.setOnClickListener(this);

        // In format mode any selectedFormat other than "JPEG" or "PNG" falls through to the "WEBP"
        // title.
        if (SingleTonClass.getInstance().isFormatFolder){

            if (SingleTonClass.selectedFormat.equals("JPEG")){
                actionTitle.setText("JPEG");
            }else if (SingleTonClass.selectedFormat.equals("PNG")) {
                actionTitle.setText("PNG");
            }else {
                actionTitle.setText("WEBP");
            }
        }else {
            actionTitle.setText("Select Photo");
        }

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.selectItem_backButtonId:
                super.onBackPressed();
                break;
            case R.id.multi_select_crossButtonId:
                // The cross button acts only while something is selected: it clears the shared
                // selection, restores the title and back button, and redraws so that every
                // selection mark disappears.
                if (SingleTonClass.countSelectedItems > 0) {
                    SingleTonClass.countSelectedItems = 0;
                    SingleTonClass.selectedListItem = new ArrayList<>();
                    multipleSelectCountText.setVisibility(View.GONE);
                    multipleDoneBtn.setVisibility(View.GONE);
                    actionTitle.setVisibility(View.VISIBLE);
                    backBtn.setVisibility(View.VISIBLE);
                    multiple_crossBtn.setVisibility(View.GONE);
                    SingleTonClass.getInstance().isSelectedMulItem = false;
                    adapter.notifyDataSetChanged();
                }

                break;

            case R.id.multiple_Compress_okBtnID:
                if (SingleTonClass.countSelectedItems > 0) {
                   // Launching the compression screen is left to the adapter and happens only when
                   // at least one item is selected.
                   adapter.compressActivityLaunch();// Compress multiple
                }

                break;
        }


    }

    /**
     * Updates the header from SingleTonClass.countSelectedItems. A count above zero shows "N
     * selected", and zero restores the normal header and redraws the grid.
     */
    public static void multipleAction() {


        if (SingleTonClass.countSelectedItems > 0) {
            // Views are switched only for counts 1 to 3. At 4 or more only the text changes, so
            // going from 4 to 5 items just rewrites "5 selected".
            if (SingleTonClass.countSelectedItems < 4) {
                actionTitle.setVisibility(View.GONE);
                multipleSelectCountText.setVisibility(View.VISIBLE);
                multipleDoneBtn.setVisibility(View.VISIBLE);
                backBtn.setVisibility(View.INVISIBLE);
                multiple_crossBtn.setVisibility(View.VISIBLE);
            }
            multipleSelectCountText.setText(SingleTonClass.countSelectedItems + " selected");

        } else {
            multipleSelectCountText.setVisibility(View.GONE);
            backBtn.setVisibility(View.VISIBLE);
            multiple_crossBtn.setVisibility(View.INVISIBLE);
            multipleDoneBtn.setVisibility(View.GONE);
            actionTitle.setVisibility(View.VISIBLE);
            SingleTonClass.getInstance().isSelectedMulItem =false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting the shared selection here means the next visit to the screen starts with
        // nothing selected.
        SingleTonClass.selectedListItem=new ArrayList<>();
        SingleTonClass.countSelectedItems=0;
        SingleTonClass.getInstance().isSelectedMulItem=false;
        unregisterReceiver(receiver);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // This condition holds for any list size, so the grid is redrawn on every resume.
        if (SingleTonClass.selectedListItem.size()>=0){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // While items are selected, a back press only clears the selection. A second press is
        // needed to leave the screen.
        if (SingleTonClass.countSelectedItems > 0) {
            SingleTonClass.countSelectedItems = 0;
            SingleTonClass.selectedListItem = new ArrayList<>();
            multipleSelectCountText.setVisibility(View.GONE);
            multipleDoneBtn.setVisibility(View.GONE);
            actionTitle.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.VISIBLE);
            multiple_crossBtn.setVisibility(View.INVISIBLE);
            SingleTonClass.getInstance().isSelectedMulItem = false;
            adapter.notifyDataSetChanged();
        }else {

            super.onBackPressed();
        }
    }


}
