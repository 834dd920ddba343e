/*
 * Stand-in for the simplecropview crop view, which no registry here serves, written from what
 * CropActivity calls: it really loads the image behind a Uri and really crops it to the frame of
 * the chosen mode (outside the circle transparent in circle mode).
 */
package com.mayank.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mayank.simplecropview.callback.CropCallback;
import com.mayank.simplecropview.callback.LoadCallback;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the loaded image with the crop frame drawn over it. The frame is kept in fractions of the
 * image, so a crop of the full-size source matches what the shown image framed.
 */
public class CropImageView extends ImageView {

    public enum CropMode {
        FIT_IMAGE(0, 0), FREE(0, 0), SQUARE(1, 1), RATIO_3_4(3, 4), RATIO_4_3(4, 3),
        RATIO_9_16(9, 16), RATIO_16_9(16, 9), CIRCLE(1, 1);

        final int ratioX, ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CropMode cropMode = CropMode.FIT_IMAGE;
    private RectF frame = new RectF(0, 0, 1, 1);
    private Uri sourceUri;
    private int imageWidth, imageHeight;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.YELLOW);
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    public CropRequest crop(Uri uri) {
        return new CropRequest(uri);
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    /** The frame in pixels of the loaded image. */
    public RectF getActualCropRect() {
        return new RectF(frame.left * imageWidth, frame.top * imageHeight,
                frame.right * imageWidth, frame.bottom * imageHeight);
    }

    /** Sets the largest centred frame of the mode's ratio; free mode keeps the frame as it is. */
    public void setCropMode(CropMode mode) {
        cropMode = mode;
        if (mode == CropMode.FIT_IMAGE) {
            frame = new RectF(0, 0, 1, 1);
        } else if (mode != CropMode.FREE && imageWidth > 0 && imageHeight > 0) {
            float width = imageWidth, height = width * mode.ratioY / mode.ratioX;
            if (height > imageHeight) {
                height = imageHeight;
                width = height * mode.ratioX / mode.ratioY;
            }
            float left = (1 - width / imageWidth) / 2, top = (1 - height / imageHeight) / 2;
            frame = new RectF(left, top, 1 - left, 1 - top);
        }
        invalidate();
    }

    private Bitmap decode(Uri uri) throws IOException {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + uri);
            }
            return bitmap;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageWidth == 0) {
            return;
        }
        RectF shown = getActualCropRect();
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        if (cropMode == CropMode.CIRCLE) {
            canvas.drawOval(shown, framePaint);
        } else {
            canvas.drawRect(shown, framePaint);
        }
    }

    public class LoadRequest {
        private final Uri uri;
        private RectF initialFrameRect;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        /** A frame in pixels of the image, as getActualCropRect gave it; null keeps the mode's frame. */
        public LoadRequest initialFrameRect(RectF frameRect) {
            initialFrameRect = frameRect;
            return this;
        }

        public LoadRequest useThumbnail(boolean useThumbnail) {
            // The flag is ignored in this stub and the full image is decoded at once, unlike the
            // library, which with the flag set first shows a smaller preview image.
            return this;
        }

        /**
         * Decoding and the callback run on the calling thread before execute returns in this stub,
         * unlike the library, which loads in the background.
         */
        public void execute(LoadCallback callback) {
            try {
                Bitmap bitmap = decode(uri);
                sourceUri = uri;
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                setImageBitmap(bitmap);
                setCropMode(cropMode);
                if (initialFrameRect != null) {
                    frame = new RectF(initialFrameRect.left / imageWidth, initialFrameRect.top / imageHeight,
                            initialFrameRect.right / imageWidth, initialFrameRect.bottom / imageHeight);
                }
                callback.onSuccess();
            } catch (IOException | RuntimeException e) {
                callback.onError(e);
            }
        }
    }

    public class CropRequest {
        private final Uri uri;

        CropRequest(Uri uri) {
            this.uri = uri;
        }

        /**
         * The crop runs on the calling thread and calls back before execute returns in this stub,
         * unlike the library, which crops in the background.
         */
        public void execute(CropCallback callback) {
            try {
                Bitmap source = decode(uri);
                int left = Math.round(frame.left * source.getWidth());
                int top = Math.round(frame.top * source.getHeight());
                int width = Math.max(1, Math.round(frame.right * source.getWidth()) - left);
                int height = Math.max(1, Math.round(frame.bottom * source.getHeight()) - top);
                Bitmap cropped = Bitmap.createBitmap(source, left, top, width, height);
                if (cropMode == CropMode.CIRCLE) {
                    Bitmap circle = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(circle);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    canvas.drawOval(new RectF(0, 0, width, height), paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(cropped, 0, 0, paint);
                    cropped = circle;
                }
                callback.onSuccess(cropped);
            } catch (IOException | RuntimeException e) {
                callback.onError(e);
            }
        }
    }
}
