/*
 * Robolectric tests on a 360 by 640 dp mdpi screen, with native graphics so bitmaps really encode
 * and decode, that drive CompressConvertActivity through its compress and convert sheets. Some run
 * one photo passed as an extra; others run a batch picked in ChoosePhotoActivity. Each checks the
 * files in the saved folder by decoded type, size and length, plus the texts and share intents the
 * screen shows. single and batch set SingleTonClass.intentHome to "compress" or "convert" before
 * building the screens, and each test expects the mode it set.
 */
package com.melmerix.imageresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melmerix.imageresizer.activities.ChoosePhotoActivity;
import com.melmerix.imageresizer.activities.CompressConvertActivity;
import com.melmerix.imageresizer.host.AppHost;
import com.melmerix.imageresizer.model.ImageInfo;
import com.melmerix.imageresizer.utils.FileUtils;
import com.melmerix.imageresizer.utils.SingleTonClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressConvertTest extends AppTestCase {

    private static Activity single(String mode, ImageInfo info) {
        // Set before the screen is built, so the screen starts in that mode.
        SingleTonClass.getInstance().intentHome = mode;
        Activity screen = Robolectric.buildActivity(CompressConvertActivity.class, new Intent()
                .putExtra("isSingle", true).putExtra("singleInfoComConvert", info)).setup().get();
        idle();
        return screen;
    }

    private static File onlyOutput() {
        File[] outputs = savedFiles();
        // Exactly one file must be saved, so a helper that runs twice in one test deletes its copy
        // in between.
        assertEquals(1, outputs.length);
        return outputs[0];
    }

    /** Converts a copy of the photo with the sheet's first or second format and returns the copy's type. */
    private String convert(File photo, int formatButton) {
        Activity screen = single("convert", info(photo));
        tap(screen, R.id.compressButtonID);
        tapInDialog(formatButton);
        tapInDialog(R.id.compress_bottom_yes_button_id);
        // The type is read from the file's header, not its name, so a wrong encoder with the right
        // extension still fails.
        String type = bounds(onlyOutput().getPath()).outMimeType;
        // Removed so the next convert in the same test again finds a single output.
        onlyOutput().delete();
        return type;
    }

    @Test
    public void compressOneWritesASmallerCopyThatCanBeSharedAndDeleted() throws Exception {
        File original = photo(pictures(), "big.jpg", 400, 300);
        Activity screen = pickFirst(fromHome(R.id.compressPhotosBtnID));

        tap(screen, R.id.compressButtonID);
        SeekBar quality = latestDialog().findViewById(R.id.compress_bottom_seekbarID);
        // The sheet opens at 40; setting 10 is what gets saved in qualityValue, as checked at the
        // end.
        assertEquals(40, quality.getProgress());
        assertEquals("40%", dialogText(R.id.compress_bottom_seekbar_percent_TextID));
        quality.setProgress(10);
        tapInDialog(R.id.compress_bottom_yes_button_id);

        File copy = onlyOutput();
        BitmapFactory.Options out = bounds(copy.getPath());
        assertEquals("image/jpeg", out.outMimeType);
        assertEquals(400, out.outWidth);
        // Quality 10 must give fewer bytes than the quality 95 original while keeping the width of
        // 400.
        assertTrue(copy.length() < original.length());
        // Both labels must end with FileUtils' own size text for each file.
        assertTrue(text(screen, R.id.singleImageBeforeTextID).endsWith(FileUtils.getInstant().getFileSizeByPathId(original)));
        assertTrue(text(screen, R.id.singleImageAfterTextID).endsWith(FileUtils.getInstant().getFileSizeByPathId(copy)));

        tap(screen, R.id.compressedConvertedShareBtnID);
        // The started intent is the chooser; the real send intent sits in its EXTRA_INTENT.
        Intent share = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM) != null);

        tap(screen, R.id.compressedConvertedDeleteBtnID);
        tapInDialog(R.id.bottom_deleteYesBtnID);
        assertFalse(copy.exists());
        // Deleting removes the copy only and then closes the screen.
        assertTrue(original.exists());
        assertTrue(screen.isFinishing());
        assertEquals(10, SingleTonClass.getInstance().qualityValue);
    }

    private static BitmapFactory.Options compressOnce(ImageInfo info) {
        Activity screen = single("compress", info);
        tap(screen, R.id.compressButtonID);
        tapInDialog(R.id.compress_bottom_yes_button_id);
        File copy = onlyOutput();
        BitmapFactory.Options out = bounds(copy.getPath());
        copy.delete();
        return out;
    }

    @Test
    public void compressFitsPngIntoTheBoxAndTurnsOtherFormatsByTheirOrientation() throws Exception {
        // PNG is scaled to fit: 2000 by 1000 becomes 1080 wide, and 1000 × 1080 / 2000 gives 540
        // high.
        BitmapFactory.Options png = compressOnce(info(photo(pictures(), "wide.png", 2000, 1000)));
        assertEquals("image/png", png.outMimeType);
        assertEquals(1080, png.outWidth);
        assertEquals(540, png.outHeight);

        ImageInfo turned = info(photo(pictures(), "turned.webp", 400, 300));
        // Orientation 90 turns the 400 by 300 WEBP into a 300 by 400 output.
        turned.setOrientation(90);
        BitmapFactory.Options webp = compressOnce(turned);
        assertEquals("image/webp", webp.outMimeType);
        assertEquals(300, webp.outWidth);
        assertEquals(400, webp.outHeight);
    }

    @Test
    public void compressOfAnUnreadablePngShowsNoResult() throws Exception {
        File broken = new File(pictures(), "broken.png");
        // Text saved under a .png name, so decoding fails.
        Files.write(broken.toPath(), "not an image".getBytes());
        Activity screen = single("compress", info(broken));
        tap(screen, R.id.compressButtonID);
        tapInDialog(R.id.compress_bottom_yes_button_id);
        // After the failure the loading dialog is closed, no completion is flagged, the button
        // stays and nothing is written.
        assertFalse("the loading dialog closes", latestDialog().isShowing());
        assertFalse(SingleTonClass.compressCompleted);
        assertTrue(screen.findViewById(R.id.compressButtonID).isShown());
        assertEquals(0, savedFiles().length);
    }

    /** Selects the photos in the chooser of the mode and opens the batch screen with them. */
    private static Activity batch(String mode, int count) {
        SingleTonClass.getInstance().intentHome = mode;
        Activity chooser = Robolectric.buildActivity(ChoosePhotoActivity.class).setup().get();
        idle();
        // A long press on row 0 starts selecting; plain taps then add rows 1 to count - 1.
        item(chooser, R.id.selectImg_RecyclerViewID, 0, true);
        for (int i = 1; i < count; i++) {
            item(chooser, R.id.selectImg_RecyclerViewID, i, false);
        }
        // Confirming opens the batch screen with the selection.
        tap(chooser, R.id.multiple_Compress_okBtnID);
        Activity screen = AppHost.startNext();
        idle();
        return screen;
    }

    private static View rowView(Activity screen, int row, int id) {
        RecyclerView list = screen.findViewById(R.id.compressRecycleViewID);
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    private static String rowText(Activity screen, int row, int id) {
        return ((TextView) rowView(screen, row, id)).getText().toString();
    }

    @Test
    public void compressManyGivesEachPhotoItsOwnOutput() throws Exception {
        int[] widths = {300, 200, 100};
        for (int i = 0; i < 3; i++) {
            // Older times for higher numbers: p0 gets 3,000,000 ms and p2 1,000,000, so rows list
            // p0, p1, p2, as the removal test checks.
            photo(pictures(), "p" + i + ".jpg", widths[i], 100).setLastModified(1_000_000L * (3 - i));
        }
        Activity screen = batch("compress", 3);
        tap(screen, R.id.compressButtonID);
        tapInDialog(R.id.compress_bottom_yes_button_id);
        waitUntil("the batch", () -> SingleTonClass.compressCompleted);
        File[] outputs = savedFiles();
        assertEquals(3, outputs.length);
        for (int row = 0; row < 3; row++) {
            String title = rowText(screen, row, R.id.compress_row_title);
            // The title's second character is its index: "p1.jpg" gives '1' and width 200, and the
            // distinct widths tie each output to its row.
            int width = widths[title.charAt(1) - '0'];
            File own = null;
            for (File output : outputs) {
                if (bounds(output.getPath()).outWidth == width) {
                    own = output;
                }
            }
            // The spacing in the label must match exactly.
            assertEquals(title, "After    :  " + FileUtils.getInstant().getFileSizeByPathId(own),
                    rowText(screen, row, R.id.compress_afterTextID));
        }
        // When the batch is done the bottom bar is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.compress_conv_bottomRelID).getVisibility());

        // Share is tapped on the middle row, and it must open a chooser for ACTION_SEND.
        touch(rowView(screen, 1, R.id.compress_row_shareID));
        Intent share = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }

    @Test
    public void convertManySkipsPhotosAlreadyInTheFormatAndRowsCanBeRemoved() throws Exception {
        // a.jpg is newer so it is row 0; b.png is already PNG and is the row that must be skipped.
        photo(pictures(), "a.jpg", 20, 20).setLastModified(2_000_000L);
        photo(pictures(), "b.png", 20, 20).setLastModified(1_000_000L);
        Activity screen = batch("convert", 2);
        tap(screen, R.id.compressButtonID);
        tapInDialog(R.id.convert_bottom_choose_formatImage_1_id);
        tapInDialog(R.id.compress_bottom_yes_button_id);
        waitUntil("the batch", () -> SingleTonClass.compressCompleted);
        File[] outputs = savedFiles();
        assertEquals("only a.jpg is converted", 1, outputs.length);
        assertEquals("image/png", bounds(outputs[0].getPath()).outMimeType);
        assertEquals("Current : PNG", rowText(screen, 0, R.id.compress_afterTextID));
        // The skipped row's text is checked as the screen writes it.
        assertEquals("Current:  null..", rowText(screen, 1, R.id.compress_afterTextID));
    }

    @Test
    public void removingARowDropsThatPhotoFromTheBatch() throws Exception {
        for (int i = 0; i < 3; i++) {
            photo(pictures(), "p" + i + ".jpg", 20, 20).setLastModified(1_000_000L * (3 - i));
        }
        Activity screen = batch("compress", 3);
        // The cross on row 1 removes p1, leaving p0 and p2 in order, so only 2 outputs are
        // written.
        touch(rowView(screen, 1, R.id.compress_row_cross_btnID));
        assertEquals(2, rows(screen, R.id.compressRecycleViewID));
        assertEquals("p0.jpg", rowText(screen, 0, R.id.compress_row_title));
        assertEquals("p2.jpg", rowText(screen, 1, R.id.compress_row_title));
        tap(screen, R.id.compressButtonID);
        tapInDialog(R.id.compress_bottom_yes_button_id);
        waitUntil("the batch", () -> SingleTonClass.compressCompleted);
        assertEquals(2, savedFiles().length);
    }

    @Test
    public void convertOneNeedsAFormatAndWritesThatFormat() throws Exception {
        File jpeg = photo(pictures(), "a.jpg", 60, 40);
        Activity screen = single("convert", info(jpeg));
        tap(screen, R.id.compressButtonID);
        tapInDialog(R.id.compress_bottom_yes_button_id);
        // Confirming before a format is picked shows the toast and writes nothing.
        assertEquals("Select Format", ShadowToast.getTextOfLatestToast());
        assertEquals(0, savedFiles().length);
        tapInDialog(R.id.convert_bottom_choose_formatImage_1_id);
        tapInDialog(R.id.compress_bottom_yes_button_id);
        // The output is PNG and keeps the 60 px width.
        BitmapFactory.Options out = bounds(onlyOutput().getPath());
        assertEquals("image/png", out.outMimeType);
        assertEquals(60, out.outWidth);
        assertTrue(text(screen, R.id.singleImageBeforeTextID).contains("JPEG"));
        assertTrue(text(screen, R.id.singleImageAfterTextID).contains("PNG"));
    }

    @Test
    public void convertOffersTheTwoOtherFormats() throws Exception {
        File jpeg = photo(pictures(), "a.jpg", 20, 20);
        File png = photo(pictures(), "b.png", 20, 20);
        File webp = photo(pictures(), "c.webp", 20, 20);
        // The two buttons offer the other formats in a fixed order: JPEG gives PNG then WEBP, PNG
        // gives JPEG then WEBP, and WEBP gives JPEG then PNG.
        int first = R.id.convert_bottom_choose_formatImage_1_id, second = R.id.convert_bottom_choose_formatImage_2_id;
        assertEquals("image/png", convert(jpeg, first));
        assertEquals("image/webp", convert(jpeg, second));
        assertEquals("image/jpeg", convert(png, first));
        assertEquals("image/webp", convert(png, second));
        assertEquals("image/jpeg", convert(webp, first));
        assertEquals("image/png", convert(webp, second));
    }
}
