/*
 * Tests the rotate, flip and crop screen on a 60 x 40 PNG of four coloured quarters, reached from
 * home and a tap on the only photo. Edits are checked by saving, decoding the saved file and
 * sampling the centre of each quarter, so the expected colours trace where each quarter moved. By
 * the assertions, the upright photo is red and green over blue and white. The crop screen's result
 * is handed back by hand and read from SingleTonClass.cropBitmap. A temporary copy made for an
 * edited photo must be removed when the crop screen is destroyed.
 */
package com.melmerix.imageresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.melmerix.imageresizer.activities.CropActivity;
import com.melmerix.imageresizer.activities.RotateFlipCropActivity;
import com.melmerix.imageresizer.host.AppHost;
import com.melmerix.imageresizer.utils.FileUtils;
import com.melmerix.imageresizer.utils.SingleTonClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RotateCropTest extends AppTestCase {

    /** Home, Rotate, then a tap on the only photo: a 60 x 40 PNG of four coloured quarters. */
    private static RotateFlipCropActivity open() throws Exception {
        photo(pictures(), "quarters.png", 60, 40);
        RotateFlipCropActivity screen = (RotateFlipCropActivity) pickFirst(fromHome(R.id.rotateFlipPhotosBtnID));
        // The photo loads after the screen opens, so this waits for the image view to get a
        // drawable before any edit.
        waitUntil("the photo", () -> ((ImageView) screen.findViewById(R.id.rfcImageViewID)).getDrawable() != null);
        return screen;
    }

    /** Saves and returns the saved image, with its colours at the centres of its quarters. */
    private static int[] saveAndRead(Activity screen, int width, int height) {
        tap(screen, R.id.rtfSaveButtonID);
        // Saving hides the save button until the next edit.
        assertEquals(View.GONE, screen.findViewById(R.id.rtfSaveButtonID).getVisibility());
        File[] saved = savedFiles();
        assertEquals(1, saved.length);
        Bitmap bitmap = BitmapFactory.decodeFile(saved[0].getPath());
        // The file is deleted after decoding, so the next call again finds exactly one saved file.
        saved[0].delete();
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        // The sample points are the quarter centres. For a 40 x 60 result they are (10, 15), (30,
        // 15), (10, 45) and (30, 45).
        return new int[]{bitmap.getPixel(width / 4, height / 4), bitmap.getPixel(width * 3 / 4, height / 4),
                bitmap.getPixel(width / 4, height * 3 / 4), bitmap.getPixel(width * 3 / 4, height * 3 / 4)};
    }

    @Test
    public void rotateFlipAndSaveWriteTheImageAsShown() throws Exception {
        RotateFlipCropActivity screen = open();
        tap(screen, R.id.rotateClockWiseBtnID);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rtfSaveButtonID).getVisibility());
        // A clockwise turn makes the 60 x 40 photo 40 x 60. Blue moves from the bottom-left to the
        // top-left, and red from the top-left to the top-right.
        int[] turned = saveAndRead(screen, 40, 60);
        assertEquals("the bottom-left quarter comes to the top-left", Color.BLUE, turned[0]);
        assertEquals(Color.RED, turned[1]);

        // The flip applies on top of the kept rotation: blue, red over white, green mirrors to
        // red, blue over green, white.
        tap(screen, R.id.flipBtnID2);
        int[] mirrored = saveAndRead(screen, 40, 60);
        assertEquals("a horizontal flip of what is shown", Color.RED, mirrored[0]);
        assertEquals(Color.BLUE, mirrored[1]);
    }

    @Test
    public void flipsFollowTheShownAxesAfterAQuarterTurn() throws Exception {
        RotateFlipCropActivity screen = open();
        // A vertical flip of red, green over blue, white puts blue at the top-left.
        tap(screen, R.id.flipBtnID);
        int[] upright = saveAndRead(screen, 60, 40);
        assertEquals("vertical flip of the upright photo", Color.BLUE, upright[0]);
        // The second flip undoes the first, so the turn starts from the upright photo.
        tap(screen, R.id.flipBtnID);
        tap(screen, R.id.rotateAntiClockWiseBtnID);
        tap(screen, R.id.flipBtnID);
        int[] turned = saveAndRead(screen, 40, 60);
        // Shown after the turn: green, white over red, blue; flipped vertically: red, blue over green, white.
        assertEquals(Color.RED, turned[0]);
        assertEquals(Color.BLUE, turned[1]);
        assertEquals(Color.GREEN, turned[2]);

        // Turning red, blue over green, white clockwise gives green, red over white, blue. The
        // horizontal flip then restores red, green over blue, white.
        tap(screen, R.id.rotateClockWiseBtnID);
        tap(screen, R.id.flipBtnID2);
        assertEquals("upright again, the horizontal flip undoes that mirror", Color.RED, saveAndRead(screen, 60, 40)[0]);
    }

    @Test
    public void leavingWithUnsavedEditsAsksAndNoWritesNothing() throws Exception {
        RotateFlipCropActivity screen = open();
        tap(screen, R.id.rotateClockWiseBtnID);
        screen.onBackPressed();
        idle();
        assertFalse(screen.isFinishing());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
        assertEquals(0, savedFiles().length);
    }

    /** Taps crop, lets the crop screen crop in the mode and hands the result back. */
    private static Bitmap crop(RotateFlipCropActivity screen, int modeButton) {
        // Robolectric only records a started activity, so the crop screen is launched by hand from
        // the intent the rotate screen started.
        tap(screen, R.id.cropBtnID);
        Intent cropIntent = nextIntent();
        CropActivity crop = (CropActivity) AppHost.launch(cropIntent);
        idle();
        tap(crop, modeButton);
        tap(crop, R.id.cropDoneID);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // receiveResult delivers the crop screen's result to the rotate screen's result handling,
        // as the system would on return.
        shadowOf(screen).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        idle();
        // The cropped image is read from a static field, not from the result intent.
        return SingleTonClass.cropBitmap;
    }

    @Test
    public void cropReturnsTheFrameOfTheModeAndItCanBeSaved() throws Exception {
        RotateFlipCropActivity screen = open();
        // A 1:1 frame is limited by the photo's 40 px height, so the square is 40 x 40.
        Bitmap square = crop(screen, R.id.button1_1);
        assertEquals(40, square.getWidth());
        assertEquals(40, square.getHeight());
        int[] saved = saveAndRead(screen, 40, 40);
        assertEquals(Color.RED, saved[0]);
        assertEquals(Color.WHITE, saved[3]);

        Bitmap wide = crop(screen, R.id.button16_9);
        assertEquals(40, wide.getWidth());
        // 16:9 across a 40 px width gives 40 × 9 / 16 = 22.5, so a height of 22 or 23 passes with
        // the tolerance of 1.
        assertEquals(40 * 9 / 16f, wide.getHeight(), 1);

        Bitmap circle = crop(screen, R.id.buttonCircle);
        // Circle mode clears the corners: pixel (0, 0) has alpha 0 while the centre is opaque.
        assertEquals("outside the circle is transparent", 0, Color.alpha(circle.getPixel(0, 0)));
        assertEquals(255, Color.alpha(circle.getPixel(circle.getWidth() / 2, circle.getHeight() / 2)));
    }

    @Test
    public void modeButtonsMoveTheHighlight() throws Exception {
        RotateFlipCropActivity screen = open();
        tap(screen, R.id.cropBtnID);
        CropActivity crop = (CropActivity) AppHost.launch(nextIntent());
        int[] modes = {R.id.buttonFitImage, R.id.buttonFree, R.id.button1_1, R.id.button3_4, R.id.button4_3,
                R.id.button9_16, R.id.button16_9, R.id.buttonCircle};
        // Fit-image starts highlighted. After each tap, only the tapped mode has a background and
        // every other mode has none.
        assertNotNull(crop.findViewById(R.id.buttonFitImage).getBackground());
        for (int mode : modes) {
            tap(crop, mode);
            for (int other : modes) {
                assertEquals(other == mode, crop.findViewById(other).getBackground() != null);
            }
        }
    }

    @Test
    public void cropGetsTheMediaUriUneditedAndATempCopyAfterAnEditDeletedOnClose() throws Exception {
        RotateFlipCropActivity screen = open();
        tap(screen, R.id.cropBtnID);
        // Without an edit, the crop gets a content URI that resolves to the original file in
        // pictures.
        Uri unedited = nextIntent().getParcelableExtra("cropUri");
        assertEquals(new File(pictures(), "quarters.png").getPath(), FileUtils.getContentPath(screen, unedited));

        tap(screen, R.id.rotateClockWiseBtnID);
        // After a turn, the crop gets a different URI, pointing to a copy that already holds the
        // rotated image: 40 px wide instead of 60.
        tap(screen, R.id.cropBtnID);
        Intent cropIntent = nextIntent();
        Uri temp = cropIntent.getParcelableExtra("cropUri");
        assertNotEquals(unedited, temp);
        File copy = new File(FileUtils.getContentPath(screen, temp));
        assertTrue(copy.exists());
        assertEquals(40, bounds(copy.getPath()).outWidth);

        ActivityController<CropActivity> crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup();
        // Backing out and destroying the crop screen must delete the copy and clear the
        // singleton's reference to it.
        crop.get().onBackPressed();
        crop.destroy();
        assertFalse("the temp copy goes when the crop screen closes", copy.exists());
        assertNull(SingleTonClass.getInstance().cropTempFile);

        // A crop screen with no extras must survive setup and a recreate without throwing.
        Robolectric.buildActivity(CropActivity.class, new Intent()).setup().recreate();
    }
}
