/*
 * Shows a list of images and routes each tap by the mode held in
 * `SingleTonClass.getInstance().intentHome`. In "resize" and "rotFlipCrop" modes, a tap opens the
 * matching editing screen for that one image. In "compress" and "convert" modes, a tap opens
 * `CompressConvertActivity` for a single image, unless a selection is already active; then it
 * toggles that image in the selection. A long press starts a multi-selection. The selection lives
 * in static `SingleTonClass.selectedListItem` and `countSelectedItems`, which other screens share;
 * binding reads them to draw markers, and `compressActivityLaunch` passes the list on.
 */
package com.melmerix.imageresizer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melmerix.imageresizer.R;
import com.melmerix.imageresizer.activities.ChangeDimensionActivity;
import com.melmerix.imageresizer.activities.ChoosePhotoActivity;
import com.melmerix.imageresizer.activities.CompressConvertActivity;
import com.melmerix.imageresizer.activities.RotateFlipCropActivity;
import com.melmerix.imageresizer.model.ImageInfo;
import com.melmerix.imageresizer.utils.LoadingDialog;
import com.melmerix.imageresizer.utils.SingleTonClass;

import java.util.ArrayList;

public class ChoosePhotoAdapter extends RecyclerView.Adapter<ChoosePhotoAdapter.ItemViewHolder> {

    private final Context context;
    private ArrayList<ImageInfo> data;

    /**
     * Starts with an empty list, so `getItemCount` returns 0 until `setData` supplies images.
     */
    public ChoosePhotoAdapter(Context context) {
        this(context, new ArrayList<ImageInfo>());

    }

    public ChoosePhotoAdapter(Context context, ArrayList<ImageInfo> data) {
        this.context = context;
        this.data = data;

    }

    /**
     * Swaps in the caller's list reference and rebinds every row, which also redraws the selection
     * markers from the shared state.
     */
    public void setData(ArrayList<ImageInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.choose_photo_row, parent, false);
        return new ItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        final ImageInfo info = data.get(position);
        final ImageView imageView = holder.imageView;

        holder.index = position;


        // show the selection marker for selected items
        if (SingleTonClass.countSelectedItems > 0 && SingleTonClass.selectedListItem.size() > 0) {
            // Membership is tested with `ArrayList.contains`, so it matches by `ImageInfo.equals`,
            // not necessarily by identity.
            if (SingleTonClass.selectedListItem.contains(info)) {
                holder.isSelectImg.setVisibility(View.VISIBLE);
            } else {
                holder.isSelectImg.setVisibility(View.GONE);
            }

        } else {
            // The marker is hidden explicitly because a recycled holder keeps the visibility it
            // had for its previous row.
            holder.isSelectImg.setVisibility(View.GONE);

        }


        Glide.with(context).asBitmap().load(info.getFilePath()).into(imageView);

        // The mode is read when the click happens, not when the row was bound, so changing
        // `intentHome` takes effect without a rebind.
        holder.itemView.setOnClickListener(v -> {

            if (SingleTonClass.getInstance().intentHome.equals("resize")) {
                Intent intent = new Intent(context, ChangeDimensionActivity.class);
                intent.putExtra("resizeInfo", info);
                context.startActivity(intent);
            } else if (SingleTonClass.getInstance().intentHome.equals("compress")
                    || SingleTonClass.getInstance().intentHome.equals("convert")) {

                // With zero items selected, a tap goes to the single-image branch below; only a
                // non-empty selection turns taps into toggles.
                if (SingleTonClass.countSelectedItems > 0) {
                    if (!SingleTonClass.selectedListItem.contains(info)) {
                        Log.d("TAG:10", "onClick: " + SingleTonClass.countSelectedItems);

                        // The limit check runs before the add, so a rejected tap leaves both the
                        // list and the count unchanged.
                        if (showWarningIfSelectionFull()) {
                            return;
                        }

                        SingleTonClass.selectedListItem.add(info);
                        // The counter is kept in step with the list by hand; every add or remove
                        // here changes both together.
                        SingleTonClass.countSelectedItems++;

                        holder.isSelectImg.setVisibility(View.VISIBLE);


                    } else {
                        SingleTonClass.selectedListItem.remove(info);
                        SingleTonClass.countSelectedItems--;
                        holder.isSelectImg.setVisibility(View.GONE);
                    }

                    // `multipleAction` is static and is called only when this adapter is hosted by
                    // `ChoosePhotoActivity`, letting that screen react to the new selection size.
                    if (context instanceof ChoosePhotoActivity) {
                        ChoosePhotoActivity.multipleAction();
                    }
                } else {
                    Intent intent = new Intent(context, CompressConvertActivity.class);
                    intent.putExtra("isSingle", true);
                    intent.putExtra("singleInfoComConvert", info);
                    context.startActivity(intent);
                }

            } else if (SingleTonClass.getInstance().intentHome.equals("rotFlipCrop")) {
                Intent intent = new Intent(context, RotateFlipCropActivity.class);
                intent.putExtra("rotFlipCropInfo", info);
                context.startActivity(intent);
            }
        });

        // A long press only adds, never removes, and sets `isSelectedMulItem`. Returning true
        // consumes the event so the click listener does not also toggle the same item.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                if (SingleTonClass.getInstance().intentHome.equals("compress")
                        || SingleTonClass.getInstance().intentHome.equals("convert")) {

                    if (!SingleTonClass.selectedListItem.contains(info)) {
                        if (showWarningIfSelectionFull()) {
                            return true;
                        }
                        SingleTonClass.selectedListItem.add(info);
                        SingleTonClass.countSelectedItems++;

                        holder.isSelectImg.setVisibility(View.VISIBLE);
                        SingleTonClass.getInstance().isSelectedMulItem = true;
                        if (context instanceof ChoosePhotoActivity) {
                            ChoosePhotoActivity.multipleAction();
                        }

                    }
                }

                return true;
            }
        });


    }


    /**
     * The size check runs before adding, so at most 10 items can be selected. The 11th tap or
     * long press shows a warning that closes itself after 2 seconds and does not change the
     * selection.
     */
    private boolean showWarningIfSelectionFull() {
        if (SingleTonClass.selectedListItem.size()> 9){
            // The cast requires the adapter's context to be an `Activity`; any other `Context`
            // throws `ClassCastException` here.
            LoadingDialog loadingDialog = new LoadingDialog(((Activity) context));
            loadingDialog.maxSelectWarningDialog();
            new Handler().postDelayed(loadingDialog::dismissDialog, 2000);
            return true;
        }
        return false;
    }

    /**
     * Sends the whole shared selection with `isSingle` false, the flag that separates this batch
     * launch from the single-image launch in the click handler.
     */
    public void compressActivityLaunch() {
        Intent intent = new Intent(context, CompressConvertActivity.class);
        intent.putExtra("isSingle", false);
        intent.putParcelableArrayListExtra("compressInfo", SingleTonClass.selectedListItem);
        context.startActivity(intent);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the thumbnail view and the selection-marker view so binding does not repeat
     * `findViewById`.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        int resourceId;
        int index;
        ImageView isSelectImg;


        public ItemViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.select_row_imageID);
            isSelectImg = itemView.findViewById(R.id.isSelectedImageID);

        }

        public void setImage(int resourceId) {
            imageView.setImageResource(resourceId);
            this.resourceId = resourceId;
        }
    }


}
