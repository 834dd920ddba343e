/*
 * Binds the saved photos' ImageInfo list to grid rows and keeps the row check marks in step with
 * the selection held in SingleTonClass's static list and counter. setData replaces the list and
 * records its size. onBindViewHolder wires a tap and a long press to toggle, which edits the
 * selection and then calls selectionChanged so a SavedPhotosActivity host can refresh.
 * multipleSavePhotosShareAndDelete applies one action to the whole selection, recounts it from the
 * list, rebinds every row and notifies the host the same way. ImageInfo defines no equals, so
 * contains and remove match only the very same object.
 */
package com.melmerix.imageresizer.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melmerix.imageresizer.R;
import com.melmerix.imageresizer.activities.PhotoPreviewActivity;
import com.melmerix.imageresizer.activities.SavedPhotosActivity;
import com.melmerix.imageresizer.model.ImageInfo;
import com.melmerix.imageresizer.utils.FileUtils;
import com.melmerix.imageresizer.utils.SingleTonClass;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the saved photos. A tap opens the preview, or toggles the photo once a long press has
 * started selecting. The selection lives in the static fields of SingleTonClass, as in
 * ChoosePhotoAdapter, and the screen's toolbar follows each change.
 */
public class SavedPhotosAdapter extends RecyclerView.Adapter<SavedPhotosAdapter.ItemViewHolder> {

    /**
     * Used both to start activities and to reach the host screen; a context that is not a
     * SavedPhotosActivity still works but gets no selection updates.
     */
    private final Context context;
    /**
     * Starts empty so getItemCount returns 0 until setData runs.
     */
    private ArrayList<ImageInfo> data = new ArrayList<>();

    public SavedPhotosAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<ImageInfo> data) {
        // Keeps the caller's list itself, so a delete later removes rows from that same list.
        this.data = data;
        // Stores the row count on the shared instance, where code outside the adapter can read it.
        SingleTonClass.getInstance().countItemsSavedImages = data.size();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_photo_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        final ImageInfo info = data.get(position);
        // Set both ways on every bind because a recycled holder still shows the mark of the row it
        // held before.
        holder.isSelectImg.setVisibility(SingleTonClass.selectedListItem.contains(info) ? View.VISIBLE : View.GONE);

        Glide.with(context).asBitmap().load(info.getFilePath()).into(holder.imageView);

        holder.itemView.setOnClickListener(v -> {
            // With one or more photos selected a tap edits the selection; with the counter at 0 it
            // opens PhotoPreviewActivity with the photo as a parcel extra.
            if (SingleTonClass.countSelectedItems > 0) {
                toggle(holder, info);
            } else {
                Intent intent = new Intent(context, PhotoPreviewActivity.class);
                intent.putExtra("singleImgInfo", info);
                context.startActivity(intent);
            }
        });

        // A long press only adds; it is what starts selecting.
        holder.itemView.setOnLongClickListener(v -> {
            if (!SingleTonClass.selectedListItem.contains(info)) {
                toggle(holder, info);
            }
            // Returning true consumes the long press, so no tap is handled after it.
            return true;
        });
    }

    /**
     * remove returns true only when the photo was in the list, so one call picks the direction:
     * with 2 selected, tapping a selected photo removes it, drops the counter to 1 and hides its
     * mark.
     */
    private void toggle(ItemViewHolder holder, ImageInfo info) {
        if (SingleTonClass.selectedListItem.remove(info)) {
            SingleTonClass.countSelectedItems--;
            holder.isSelectImg.setVisibility(View.GONE);
        } else {
            SingleTonClass.selectedListItem.add(info);
            SingleTonClass.countSelectedItems++;
            holder.isSelectImg.setVisibility(View.VISIBLE);
        }
        selectionChanged();
    }

    private void selectionChanged() {
        if (context instanceof SavedPhotosActivity) {
            ((SavedPhotosActivity) context).saveImageMultipleAction();
        }
    }

    /**
     * "share" sends every selected photo in one intent, "allSelect" and "allUnSelect" change the
     * whole selection, and "delete" removes the selected files and their rows.
     */
    public void multipleSavePhotosShareAndDelete(String action) {
        switch (action) {
            // Share leaves the selection as it was, so it returns before the recount and rebind.
            case "share":
                ArrayList<Uri> uris = new ArrayList<>();
                for (ImageInfo info : SingleTonClass.selectedListItem) {
                    uris.add(FileUtils.getInstant().getImageContentUriFromFile(context, new File(info.getFilePath())));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                sendIntent.setType("image/*");
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                // Lets the app picked in the chooser read each content Uri made by FileUtils.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(sendIntent, context.getText(R.string.send_to)));
                return;
            case "allSelect":
                // A copy of the rows, so editing the selection never changes data.
                SingleTonClass.selectedListItem = new ArrayList<>(data);
                break;
            case "allUnSelect":
                SingleTonClass.selectedListItem = new ArrayList<>();
                break;
            case "delete":
                for (ImageInfo info : SingleTonClass.selectedListItem) {
                    FileUtils.getInstant().deleteFileByPathId(context, info.getFilePath());
                    // Removed by the same object that sits in the selection, which allSelect and
                    // toggle put there.
                    data.remove(info);
                }
                SingleTonClass.selectedListItem = new ArrayList<>();
                // Records the new row count, as setData does.
                SingleTonClass.getInstance().countItemsSavedImages = data.size();
                break;
            // Unknown actions change nothing and skip the recount.
            default:
                return;
        }
        // Recomputed from the list rather than stepped: allSelect on 5 rows gives 5, while
        // allUnSelect and delete give 0.
        SingleTonClass.countSelectedItems = SingleTonClass.selectedListItem.size();
        // Rebinds every row so each mark matches the new selection.
        notifyDataSetChanged();
        selectionChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView isSelectImg;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.select_row_imageID);
            isSelectImg = itemView.findViewById(R.id.isSelectedImageID);
        }
    }
}
