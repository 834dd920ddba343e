/*
 * Lists the images chosen for batch compression or format conversion, and runs the batch with a
 * polling progress dialog. `compressButtonClicked` opens the dialog and queues one background
 * runnable per image; each runnable appends its output path, or "noConvert", to `pathArrayList`.
 * `updatePerValue` repeats every 20 ms on `handlerProgress`, drawing progress from
 * `pathArrayList.size()` against `selectedItemList.size()`. When the two are equal, it sets the
 * static `SingleTonClass.compressCompleted`, rebinds rows to show before/after details and share
 * buttons, closes the dialog after a second and calls `OnCompressCompleteListener`. Callers must
 * register that listener first, because it is invoked without a null check.
 */
package com.melmerix.imageresizer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melmerix.imageresizer.R;
import com.melmerix.imageresizer.activities.ChoosePhotoActivity;
import com.melmerix.imageresizer.activities.CompressConvertActivity;
import com.melmerix.imageresizer.model.ImageInfo;
import com.melmerix.imageresizer.utils.FileUtils;
import com.melmerix.imageresizer.utils.ImageUtils;
import com.melmerix.imageresizer.utils.SingleTonClass;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class CompressConvertAdapter extends RecyclerView.Adapter<CompressConvertAdapter.ItemViewHolder> {

    private Context context;
    private ArrayList<ImageInfo> selectedItemList;

    /**
     * Holds one output entry per finished item; its size is the progress count, and rows read it
     * by adapter position after completion.
     */
    private ArrayList<String> pathArrayList;
    private TextView progressTextView;
    private TextView progressTextViewPer;
    private ProgressBar progressBar;
    /**
     * Shared by every compress runnable; each one overwrites it with its own decoded image.
     */
    private Bitmap bitmap;
    private AlertDialog alertDialog;

    private ImageView dialogCancelBtn;

    private OnCompressCompleteListener mCallback;

    /**
     * The `Handler` binds to the looper of the thread that constructs the adapter, and
     * `updatePerValue` touches views, so construction must happen on the UI thread.
     */
    public Handler handlerProgress = new Handler();

    public Runnable updatePerValue = new Runnable() {

        @Override
        public void run() {
            // Reschedules itself first, so the loop keeps running every 20 ms until
            // `removeCallbacks` on the completion path stops it.
            handlerProgress.postDelayed(this, 20);

            progressBar.setMax(selectedItemList.size());
            progressBar.setProgress(pathArrayList.size());
            // The integer division floors the percentage: for example, 3 of 8 done gives 300 / 8 =
            // 37%. The divisor is non-zero because the loop only starts when `selectedItemList` is
            // non-empty.
            int progressPer = (pathArrayList.size() * 100 / selectedItemList.size());
            progressTextView.setText(pathArrayList.size() + "/" + selectedItemList.size());
            progressTextViewPer.setText(progressPer + "%");


            // Completion means one output entry exists for every selected item; the `!= 0` guard
            // stops an empty list from counting as finished.
            if (selectedItemList.size() != 0 && selectedItemList.size() == pathArrayList.size()) {
                if (SingleTonClass.getInstance().intentHome.equals("convert")) {
                    // Only a conversion sets `isLoadSavedImages`; a compression sets just the
                    // completion flag.
                    SingleTonClass.isLoadSavedImages = true;
                }
                SingleTonClass.compressCompleted = true;
                // Rebinding with `compressCompleted` now true switches every row to its finished
                // layout.
                notifyDataSetChanged();

                progressTextView.setText("Completed");

                progressTextViewPer.setText("100%");


                // This is required to end the loop, because the callback has already been reposted
                // above in this run.
                handlerProgress.removeCallbacks(updatePerValue);
                progressTextView.setTextSize(16);
                progressTextViewPer.setTextSize(16);
                // The dialog stays non-dismissable while the work runs, and becomes dismissable
                // only once everything is done.
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setCancelable(true);

                // The one-second delay keeps "Completed" and "100%" visible before the dialog
                // closes and the toast appears.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        dialogCancelBtn.setVisibility(View.VISIBLE);
                        alertDialog.dismiss();
                        Toast.makeText(context, context.getResources().getString(R.string.image_saved), Toast.LENGTH_SHORT).show();

                    }
                }, 1000);


                // Called right away, before the delayed dismiss runs; a missing listener makes
                // this line throw.
                mCallback.compressComplete();

            }


        }
    };

    public CompressConvertAdapter(Context context, ArrayList<ImageInfo> selectedItemList) {
        this.context = context;
        this.selectedItemList = selectedItemList;
        // Starts empty, so progress begins at 0 of n for a new adapter.
        pathArrayList = new ArrayList<>();
    }

    public void setCompressCompleteListener(OnCompressCompleteListener listener) {
        mCallback = listener;
    }

    @Override
    public int getItemCount() {
        return selectedItemList.size();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.compress_row, parent, false);
        return new ItemViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {

        final ImageInfo info = selectedItemList.get(position);

        Glide.with(context).asBitmap().load(info.getFilePath()).into(holder.imageView);
        holder.compressTitle.setText(info.getDisplayName());



        // A stored size of 0 is treated as unknown, and the size is read from the file on disk
        // instead.
        if (info.getSize() == 0) {
            File file = new File(info.getFilePath());
            String size = FileUtils.getInstant().getFileSizeByPathId(file);
            holder.fileSize.setText(size);
        } else {
            holder.fileSize.setText(FileUtils.getInstant().getByteToKb_MB(info.getSize()));
        }



        // `compressCompleted` is static, so its value is seen by every adapter instance until
        // something resets it.
        if (SingleTonClass.compressCompleted) {
            holder.compressCancel.setVisibility(View.GONE);
            holder.beforeFileSize.setVisibility(View.VISIBLE);
            holder.afterSize.setVisibility(View.VISIBLE);
            holder.compressShare.setVisibility(View.VISIBLE);

            if (SingleTonClass.getInstance().intentHome.equals("compress")) {

                if (info.getSize() == 0) {
                    File file = new File(info.getFilePath());
                    String size = FileUtils.getInstant().getFileSizeByPathId(file);
                    holder.beforeFileSize.setText("Before : " + size);
                } else {
                    holder.beforeFileSize.setText("Before : " + FileUtils.getInstant().getByteToKb_MB(info.getSize()));
                }

                // The "after" size is read from the output file at this row's position; `fileSize`
                // is hidden so only the before/after pair shows.
                if (pathArrayList.size() > 0) {
                    File file = new File(pathArrayList.get(holder.getAdapterPosition()));
                    String afterSize = FileUtils.getInstant().getFileSizeByPathId(file);
                    holder.fileSize.setVisibility(View.GONE);
                    holder.afterSize.setText("After    :  " + afterSize);
                }


            }else {
                String fileExt = FileUtils.getInstant().getFileExtension(info.getFilePath());
                holder.beforeFileSize.setText("Original : " + fileExt);

                if (pathArrayList.size() > 0) {
                    // "noConvert" marks an image already in the target format, so no output file
                    // exists to measure.
                    if (pathArrayList.get(holder.getAdapterPosition()).equals("noConvert")){
                        holder.afterSize.setText("Current:  null..");
                    }else {
                        File file = new File(pathArrayList.get(holder.getAdapterPosition()));
                        String fileSize = FileUtils.getInstant().getFileSizeByPathId(file);
                        holder.fileSize.setText(fileSize);
                        String afterSize = FileUtils.getInstant().getFileExtension(pathArrayList.get(holder.getAdapterPosition()));
                        holder.afterSize.setText("Current : " + afterSize);
                    }

                }
            }


        } else {
            holder.compressShare.setVisibility(View.GONE);
            holder.compressCancel.setVisibility(View.VISIBLE);
            holder.beforeFileSize.setVisibility(View.GONE);
            holder.afterSize.setVisibility(View.GONE);
        }


        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Removes the item at the same position from both the adapter list and the shared
        // selection, so the two lists are expected to share an order.
        holder.compressCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItemList.remove(holder.getAdapterPosition());
                SingleTonClass.selectedListItem.remove(holder.getAdapterPosition());
                notifyItemRemoved(holder.getAdapterPosition());

                SingleTonClass.countSelectedItems--;

                // Once the count falls to zero or below, the hosting activity gets a chance to
                // react to the empty selection; the chooser screen is refreshed either way.
                if (SingleTonClass.countSelectedItems <=0) {
                    CompressConvertActivity.compress_convertMultipleAction();
                }

                ChoosePhotoActivity.multipleAction();

            }
        });

        holder.compressShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shares the output file produced for this row, which exists only after
                // completion, when the share button is visible.
                FileUtils.getInstant().singleFileShare(context, pathArrayList.get(holder.getAdapterPosition()));
            }
        });

    }


    /**
     * Does nothing when the list is empty; convert mode also needs a chosen target format, or it
     * shows a toast and starts no work.
     */
    public void compressButtonClicked() {
        if (selectedItemList.size() > 0) {
            if (SingleTonClass.getInstance().intentHome.equals("compress")) {
                progressDialogBox();

                for (int i = 0; i < selectedItemList.size(); i++) {
                    int finalI = i;

                    // `AsyncTask.execute(Runnable)` uses the default serial executor, so the
                    // runnables run one at a time in loop order off the UI thread.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {

                            // `path` stays "" if decoding fails or the PNG branch throws, yet it
                            // is still appended, so the progress count still reaches the total.
                            String path = "";
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            bitmap = BitmapFactory.decodeFile(selectedItemList.get(finalI).getFilePath(), options);

                            String imgFormat = FileUtils.getInstant().getFileExtension(selectedItemList.get(finalI).getDisplayName());

                            // PNG files are compressed straight from their file path; other
                            // formats need the decoded bitmap and the stored orientation.
                            if (imgFormat.equals("PNG")) {
                                try {
                                    path = ImageUtils.getInstant().getCompressedBitmap(context, selectedItemList.get(finalI).getFilePath(),
                                            SingleTonClass.getInstance().qualityValue, imgFormat);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else if (bitmap != null) {
                                path = ImageUtils.getInstant().compressImage(context, bitmap, SingleTonClass.getInstance().qualityValue,
                                        imgFormat, selectedItemList.get(finalI).getOrientation());
                            }

                            pathArrayList.add(path);

                        }
                    });
                }
            } else {
                if (SingleTonClass.selectedFormat != null) {
                    progressDialogBox();
                    for (int i = 0; i < selectedItemList.size(); i++) {
                        int finalI = i;
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                String imgFormat = FileUtils.getInstant().getFileExtension(selectedItemList.get(finalI).getFilePath());

                                // An image already in the chosen format still adds an entry, so it
                                // counts toward completion without producing a file.
                                if (SingleTonClass.selectedFormat.equals(imgFormat)) {
                                    pathArrayList.add("noConvert");
                                } else {
                                    String path = ImageUtils.getInstant().imageFormatConverter(context, selectedItemList.get(finalI).getFilePath(),
                                            SingleTonClass.selectedFormat, selectedItemList.get(finalI).getOrientation());

                                    pathArrayList.add(path);
                                }


                            }
                        });
                    }
                } else {
                    Toast.makeText(context,"You haven't  selected any format",Toast.LENGTH_SHORT).show();
                }

            }

        }

    }


    /**
     * `post` only queues `updatePerValue`, so when this runs on the handler's own thread, the
     * first tick runs after the dialog views below have been assigned.
     */
    public void progressDialogBox() {

        handlerProgress.post(updatePerValue);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.multiple_progress_dialog, null);
        progressTextView = view.findViewById(R.id.progress_text);
        progressTextViewPer = view.findViewById(R.id.progress_text_percent);
        progressBar = view.findViewById(R.id.progress_bar);
        dialogCancelBtn = view.findViewById(R.id.dialogCrossBtnID);


        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be cancelled by back or outside touches until completion, when
        // `updatePerValue` re-enables both.
        alertDialog.setCancelable(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        // The full-screen size is applied after `show()`, once the dialog's window has been set
        // up.
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        // The cross button only dismisses the dialog; it neither stops the queued runnables nor
        // the progress loop.
        dialogCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();
            }
        });

    }


    /**
     * Caches the row's thumbnail, title, size texts and the cancel/share containers that binding
     * toggles between the running and finished states.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        int resourceId;
        int index;
        RelativeLayout compressCancel;

        RelativeLayout compressShare;
        TextView compressTitle;
        TextView fileSize;
        TextView beforeFileSize;
        TextView afterSize;


        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.compress_row_iconID);
            compressCancel = itemView.findViewById(R.id.compress_row_cross_btnID);
            compressShare = itemView.findViewById(R.id.compress_row_shareID);
            compressTitle = itemView.findViewById(R.id.compress_row_title);
            fileSize = itemView.findViewById(R.id.compress_row_fileSize_TextID);
            beforeFileSize = itemView.findViewById(R.id.compress_beforeTextID);
            afterSize = itemView.findViewById(R.id.compress_afterTextID);
        }

        public void setImage(int resourceId) {
            imageView.setImageResource(resourceId);
            this.resourceId = resourceId;
        }
    }

    /**
     * Fired from `updatePerValue` when every selected item has an output entry, immediately before
     * the polling loop stops.
     */
    public interface OnCompressCompleteListener {
        void compressComplete();
    }

}
