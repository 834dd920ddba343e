/*
 * Drives the photo chooser, the saved-photos list, the photo preview and the by-format converter
 * on a 360 x 640 dp screen, starting each flow from a home-screen button through fromHome. Test
 * images are written into the pictures or saved folder with photo. Each test then checks what the
 * screens list, how taps and selections change them, and which screen and extras the next intent
 * carries, read through nextIntent. Deletes and reloads are checked against the folder itself
 * through savedFiles or File.exists, not only against the list.
 */
package com.melmerix.imageresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melmerix.imageresizer.activities.ChangeDimensionActivity;
import com.melmerix.imageresizer.activities.ChoosePhotoActivity;
import com.melmerix.imageresizer.activities.CompressConvertActivity;
import com.melmerix.imageresizer.activities.FormatFolderActivity;
import com.melmerix.imageresizer.activities.PhotoPreviewActivity;
import com.melmerix.imageresizer.activities.RotateFlipCropActivity;
import com.melmerix.imageresizer.activities.SavedPhotosActivity;
import com.melmerix.imageresizer.host.AppHost;
import com.melmerix.imageresizer.model.ImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest extends AppTestCase {

    @Test
    public void chooserListsEveryPhotoNewestFirstInFourColumns() throws Exception {
        // The timestamps decide the order by modification time, not by folder. The newer file sits
        // in the saved folder yet must come first, and the two rows show the chooser lists both
        // folders together.
        photo(pictures(), "old.jpg", 60, 40).setLastModified(1_000_000L);
        photo(savedFolder(), "new.png", 30, 50).setLastModified(2_000_000L);
        Activity chooser = fromHome(R.id.resizePhotoBtnID);
        RecyclerView list = chooser.findViewById(R.id.selectImg_RecyclerViewID);
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(2, rows(chooser, R.id.selectImg_RecyclerViewID));
        assertEquals(View.GONE, chooser.findViewById(R.id.selectPhotosEmptyTextID).getVisibility());

        // item is called with false here. The multi-select test passes true for the tap that
        // starts a selection.
        item(chooser, R.id.selectImg_RecyclerViewID, 0, false);
        Intent resize = nextIntent();
        assertEquals(ChangeDimensionActivity.class.getName(), resize.getComponent().getClassName());
        ImageInfo newest = resize.getParcelableExtra("resizeInfo");
        assertEquals("new.png", newest.getDisplayName());
        // Width and height are checked separately because the test image is taller than wide, so a
        // swapped pair would fail.
        assertEquals("width stays width", 30, newest.getW());
        assertEquals(50, newest.getH());
    }

    @Test
    public void chooserShowsTheEmptyTextWithoutPhotos() {
        // No image is written, so the chooser has nothing to list and must show its empty text
        // instead of the grid.
        Activity chooser = fromHome(R.id.compressPhotosBtnID);
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.selectPhotosEmptyTextID).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.selectImg_RecyclerViewID).getVisibility());
    }

    @Test
    public void tapOpensTheScreenOfEachMode() throws Exception {
        photo(pictures(), "a.jpg", 20, 20);
        item(fromHome(R.id.compressPhotosBtnID), R.id.selectImg_RecyclerViewID, 0, false);
        Intent compress = nextIntent();
        assertEquals(CompressConvertActivity.class.getName(), compress.getComponent().getClassName());
        // A single tap in compress mode sets isSingle to true. The batch path further down expects
        // false.
        assertTrue(compress.getBooleanExtra("isSingle", false));
        // Each mode needs a fresh chooser from its own home button. The same first photo is reused
        // for both.
        item(fromHome(R.id.rotateFlipPhotosBtnID), R.id.selectImg_RecyclerViewID, 0, false);
        assertEquals(RotateFlipCropActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void multiSelectStopsAtTenAndDoneOpensTheBatch() throws Exception {
        // Eleven photos, one more than the selection cap, so the last tap has something to reject.
        for (int i = 0; i < 11; i++) {
            photo(pictures(), "p" + i + ".jpg", 20, 20);
        }
        Activity chooser = fromHome(R.id.compressPhotosBtnID);
        // The selection starts with item's flag set to true. After that, plain taps at positions 1
        // to 10 add to it.
        item(chooser, R.id.selectImg_RecyclerViewID, 0, true);
        assertEquals("1 selected", text(chooser, R.id.multipleItemCountTextID));
        assertTrue(chooser.findViewById(R.id.multiple_Compress_okBtnID).isShown());
        assertTrue(chooser.findViewById(R.id.multi_select_crossButtonId).isShown());
        for (int i = 1; i < 11; i++) {
            item(chooser, R.id.selectImg_RecyclerViewID, i, false);
        }
        // Position 10 would be the eleventh pick, so the count stays at 10 and a warning dialog
        // shows instead.
        assertEquals("the 11th is not added", "10 selected", text(chooser, R.id.multipleItemCountTextID));
        assertTrue("the max-select warning shows", latestDialog().isShowing());
        // idle lets the warning's pending close run; the assertion message gives its delay as 2 s.
        idle();
        assertFalse("and closes itself after 2 s", latestDialog().isShowing());

        // Position 9 is already selected, so tapping it again removes it: 10 minus 1 gives 9.
        item(chooser, R.id.selectImg_RecyclerViewID, 9, false);
        assertEquals("a tap unselects", "9 selected", text(chooser, R.id.multipleItemCountTextID));
        tap(chooser, R.id.multiple_Compress_okBtnID);
        Intent batch = nextIntent();
        // The default passed to getBooleanExtra is true, so a missing extra fails the check
        // instead of passing by default.
        assertFalse(batch.getBooleanExtra("isSingle", true));
        ArrayList<ImageInfo> selected = batch.getParcelableArrayListExtra("compressInfo");
        assertEquals(9, selected.size());

        // The cross button ends selection mode, and the count text must disappear with it.
        tap(chooser, R.id.multi_select_crossButtonId);
        assertFalse(chooser.findViewById(R.id.multipleItemCountTextID).isShown());
        item(chooser, R.id.selectImg_RecyclerViewID, 0, true);
        // Back with an active selection must only clear it. The screen stays open and the normal
        // title shows again.
        chooser.onBackPressed();
        idle();
        assertFalse("back clears the selection first", chooser.isFinishing());
        assertTrue(chooser.findViewById(R.id.selectItem_actionTitleID).isShown());
    }

    @Test
    public void savedPhotosListOnlyTheSavedFolder() throws Exception {
        // One gallery photo and one saved photo; only the saved folder's file may appear in this
        // list.
        photo(pictures(), "gallery.jpg", 20, 20);
        photo(savedFolder(), "saved.jpg", 20, 20);
        Activity saved = fromHome(R.id.savePhotosBtnID);
        assertEquals(1, rows(saved, R.id.savedImage_RecyclerViewID));
        assertEquals(4, ((GridLayoutManager) ((RecyclerView) saved.findViewById(R.id.savedImage_RecyclerViewID)).getLayoutManager()).getSpanCount());
        item(saved, R.id.savedImage_RecyclerViewID, 0, false);
        Intent preview = nextIntent();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // A tap on a saved photo opens the preview, not an editing screen, with the photo passed
        // under singleImgInfo.
        assertEquals("saved.jpg", ((ImageInfo) preview.getParcelableExtra("singleImgInfo")).getDisplayName());
    }

    @Test
    public void savedPhotosSelectAllShareAndDelete() throws Exception {
        // Three files in three formats, so sharing and deleting are checked across mixed types.
        File[] files = {photo(savedFolder(), "a.jpg", 20, 20), photo(savedFolder(), "b.png", 20, 20), photo(savedFolder(), "c.webp", 20, 20)};
        SavedPhotosActivity saved = (SavedPhotosActivity) fromHome(R.id.savePhotosBtnID);
        item(saved, R.id.savedImage_RecyclerViewID, 0, true);
        assertEquals("1 selected", text(saved, R.id.savedImageSelectCountTextID));
        // Select-all toggles. This tap selects all 3, and the second tap further down clears the
        // selection.
        tap(saved, R.id.save_photo_all_selectButtonId);
        assertEquals("3 selected", text(saved, R.id.savedImageSelectCountTextID));

        tap(saved, R.id.save_multipleShareButtonId);
        // The started intent carries the real share intent as its EXTRA_INTENT, as a chooser
        // intent does, so the action and the stream list are read from inside it.
        Intent share = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(3, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        tap(saved, R.id.save_photo_all_selectButtonId);
        assertFalse("unselect all", saved.findViewById(R.id.savedImageSelectCountTextID).isShown());
        item(saved, R.id.savedImage_RecyclerViewID, 0, true);
        tap(saved, R.id.save_photo_multi_crossButtonId);
        assertFalse("cancel", saved.findViewById(R.id.savedImageSelectCountTextID).isShown());
        item(saved, R.id.savedImage_RecyclerViewID, 0, true);
        // A broadcast with this action makes the screen reload, and the assertion checks that the
        // selection does not survive the reload.
        saved.sendBroadcast(new Intent("com.melmerix.ACTION_SOMETHING"));
        idle();
        assertFalse("a reload clears the selection with its marks", saved.findViewById(R.id.savedImageSelectCountTextID).isShown());
        // Two of the three photos are picked, so a confirmed delete must leave exactly one file on
        // disk and one row in the list.
        item(saved, R.id.savedImage_RecyclerViewID, 0, true);
        item(saved, R.id.savedImage_RecyclerViewID, 1, false);
        tap(saved, R.id.save_multipleDeleteButtonId);
        // The delete goes through only after the positive button of the confirm dialog.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, savedFiles().length);
        assertEquals(1, rows(saved, R.id.savedImage_RecyclerViewID));

        // Deleting the last remaining photo must switch the screen to its empty text.
        item(saved, R.id.savedImage_RecyclerViewID, 0, true);
        tap(saved, R.id.save_multipleDeleteButtonId);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, savedFiles().length);
        assertTrue(saved.findViewById(R.id.savePhotosEmptyTextID).isShown());
        // The screen's own back button must finish it.
        tap(saved, R.id.save_backButtonId);
        assertTrue(saved.isFinishing());
    }

    @Test
    public void previewShowsInfoSharesAndDeletesThenTheListReloads() throws Exception {
        File kept = photo(savedFolder(), "kept.jpg", 20, 20);
        File doomed = photo(savedFolder(), "doomed.png", 64, 48);
        // Five seconds newer, so doomed sorts first and position 0 opens it.
        doomed.setLastModified(kept.lastModified() + 5000);
        Activity saved = fromHome(R.id.savePhotosBtnID);
        assertEquals(2, rows(saved, R.id.savedImage_RecyclerViewID));
        item(saved, R.id.savedImage_RecyclerViewID, 0, false);
        // The preview screen comes from AppHost.startNext. idle lets it finish loading before its
        // title is read.
        Activity preview = AppHost.startNext();
        idle();
        assertEquals("doomed.png", text(preview, R.id.imageDetails_actionTitleTextID));

        tap(preview, R.id.imgDetails_InfoImageID);
        // The info sheet must report the 64 x 48 size written by photo, the PNG type and the
        // absolute path.
        assertEquals("64 x 48", dialogText(R.id.bottom_sheet_DimensionText2));
        assertEquals("PNG", dialogText(R.id.bottom_sheet_FormatText2));
        assertEquals(doomed.getAbsolutePath(), dialogText(R.id.bottom_sheet_pathText2));

        tap(preview, R.id.imgDetails_ShareImageID);
        assertEquals(Intent.ACTION_SEND, ((Intent) nextIntent().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // No must leave the file in place; Yes must delete it and close the preview.
        tap(preview, R.id.imgDetails_DeleteImageID);
        tapInDialog(R.id.bottom_deleteNoBtnID);
        assertTrue(doomed.exists());
        tap(preview, R.id.imgDetails_DeleteImageID);
        tapInDialog(R.id.bottom_deleteYesBtnID);
        assertFalse(doomed.exists());
        assertTrue(preview.isFinishing());
        // The saved list, which is still open, drops to one row without being reopened, so the
        // delete must reach it.
        assertEquals("the saved list reloads", 1, rows(saved, R.id.savedImage_RecyclerViewID));
    }

    @Test
    public void previewOfAnUnreadablePhotoOpensWithoutItsDimensions() throws Exception {
        savedFolder().mkdirs();
        // Plain text saved under a .jpg name, so the file is listed but cannot be decoded as an
        // image.
        Files.write(new File(savedFolder(), "broken.jpg").toPath(), "not an image".getBytes());
        item(fromHome(R.id.savePhotosBtnID), R.id.savedImage_RecyclerViewID, 0, false);
        Activity preview = AppHost.startNext();
        idle();
        tap(preview, R.id.imgDetails_InfoImageID);
        // An undecodable file leaves the dimension line blank, while the title still shows the
        // file name, and the preview still opens.
        assertEquals("", dialogText(R.id.bottom_sheet_DimensionText2));
        assertEquals("broken.jpg", dialogText(R.id.bottom_sheet_TitleText2));
    }

    @Test
    public void previewEditSheetOpensEachTool() throws Exception {
        ImageInfo photo = info(photo(savedFolder(), "e.jpg", 20, 20));
        // Built directly with the extra, skipping home and the list, so only the edit sheet is
        // exercised.
        Activity preview = Robolectric.buildActivity(PhotoPreviewActivity.class,
                new Intent().putExtra("singleImgInfo", photo)).setup().get();
        // The three arrays are parallel: the button at index i must open screens[i] and pass the
        // photo under extras[i]. Compress and convert share one screen and one extra key.
        int[] buttons = {R.id.bottom_resize_btnID, R.id.bottom_compress_btnID, R.id.bottom_cropRotateFlip_btnID, R.id.bottom_convert_btnID};
        Class<?>[] screens = {ChangeDimensionActivity.class, CompressConvertActivity.class, RotateFlipCropActivity.class, CompressConvertActivity.class};
        String[] extras = {"resizeInfo", "singleInfoComConvert", "rotFlipCropInfo", "singleInfoComConvert"};
        for (int i = 0; i < buttons.length; i++) {
            // The edit button is tapped on every pass, so each tool is reached from a newly opened
            // sheet.
            tap(preview, R.id.imgDetails_editImageID);
            tapInDialog(buttons[i]);
            Intent intent = nextIntent();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Only the file path is compared, which is enough to show the same photo was passed
            // on.
            assertEquals(photo.getFilePath(), ((ImageInfo) intent.getParcelableExtra(extras[i])).getFilePath());
        }
        // Checked after the loop, whose last tap was the convert button.
        assertEquals("convert", com.melmerix.imageresizer.utils.SingleTonClass.getInstance().intentHome);
    }

    @Test
    public void convertByFormatListsOnlyThatFormat() throws Exception {
        // One photo per format, so each format's chooser must list exactly one row.
        photo(pictures(), "a.jpg", 20, 20);
        photo(pictures(), "b.png", 20, 20);
        photo(pictures(), "c.webp", 20, 20);
        FormatFolderActivity formats = (FormatFolderActivity) fromHome(R.id.converterPhotosBtnID);
        String[] titles = {"JPEG", "PNG", "WEBP"};
        int[] buttons = {R.id.jpgFolderBtnID, R.id.pngFolderBtnID, R.id.webpFolderBtnID};
        String[] names = {"a.jpg", "b.png", "c.webp"};
        for (int i = 0; i < 3; i++) {
            // titles, buttons and names are parallel arrays read at the same index i.
            tap(formats, buttons[i]);
            Activity chooser = AppHost.startNext();
            idle();
            assertEquals(titles[i], text(chooser, R.id.selectItem_actionTitleID));
            assertEquals(1, rows(chooser, R.id.selectImg_RecyclerViewID));
            item(chooser, R.id.selectImg_RecyclerViewID, 0, false);
            Intent convert = nextIntent();
            assertEquals(names[i], ((ImageInfo) convert.getParcelableExtra("singleInfoComConvert")).getDisplayName());
        }
        // The view with id native_template_small is expected to stay hidden on the format screen.
        assertEquals(View.GONE, formats.findViewById(R.id.native_template_small).getVisibility());
    }
}
