/*
 * Exercises the resize screen by typing into its width and height fields and tapping resize. The
 * screen is opened either from home or directly with a 400 x 300 JPEG passed under resizeInfo.
 * Each resize writes a new file into the saved folder and opens a result sheet with save and undo.
 * The tests check the written size and type, the aspect lock's arithmetic and the input checks.
 * They also check which outputs survive undo, save and the leave-without-saving dialog, while the
 * source file must stay untouched.
 */
package com.melmerix.imageresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;

import com.melmerix.imageresizer.activities.ChangeDimensionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResizeTest extends AppTestCase {

    /**
     * Source photo of the current test, kept so each test can assert it is never deleted.
     */
    private File original;

    /**
     * Writes a fresh 400 x 300 photo.jpg and opens the resize screen on it directly. idle lets the
     * screen settle before any field is read.
     */
    private ChangeDimensionActivity open() throws Exception {
        original = photo(pictures(), "photo.jpg", 400, 300);
        ChangeDimensionActivity screen = Robolectric.buildActivity(ChangeDimensionActivity.class,
                new Intent().putExtra("resizeInfo", info(original))).setup().get();
        idle();
        return screen;
    }

    /** Touches the field, as the user does before typing, then types the text. */
    private static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        touch(field);
        field.setText(text);
    }

    private static void resize(Activity screen, String width, String height) {
        type(screen, R.id.resize_width_EditTextID, width);
        type(screen, R.id.resize_height_EditTextID, height);
        tap(screen, R.id.resizeButton_ID);
    }

    @Test
    public void resizeWritesAFileOfTheTypedSizeAndSaveKeepsIt() throws Exception {
        // A PNG source this time, so the output's mime type shows the format is carried over from
        // the input.
        original = photo(pictures(), "photo.png", 400, 300);
        Activity screen = pickFirst(fromHome(R.id.resizePhotoBtnID));
        assertEquals("400", text(screen, R.id.resize_width_EditTextID));
        assertEquals("300", text(screen, R.id.resize_height_EditTextID));

        resize(screen, "123", "45");
        File[] outputs = savedFiles();
        assertEquals(1, outputs.length);
        BitmapFactory.Options out = bounds(outputs[0].getPath());
        assertEquals(123, out.outWidth);
        assertEquals(45, out.outHeight);
        assertEquals("image/png", out.outMimeType);
        // Only the start of each sheet line is compared, so the text after the comma is not pinned
        // here.
        assertTrue(dialogText(R.id.resize_bottom_originalSizeTextID).startsWith("400 X 300 , "));
        assertTrue(dialogText(R.id.resize_bottom_currentSizeTextID).startsWith("123 X 45 , "));

        tapInDialog(R.id.resize_bottom_save_buttonId);
        // After the sheet's save, back finishes the screen at once, and both the output and the
        // source remain.
        screen.onBackPressed();
        idle();
        assertTrue(screen.isFinishing());
        assertTrue("the saved output stays", outputs[0].exists());
        assertTrue(original.exists());
    }

    @Test
    public void aspectLockFillsTheOtherFieldByTheRatio() throws Exception {
        ChangeDimensionActivity screen = open();
        // The lock ties the fields to the 400:300 ratio. Width 200 gives 200 × 300 / 400 = 150,
        // and height 100 gives 100 × 400 / 300 = 133.3, shown as 133.
        tap(screen, R.id.resizeCheckBoxID);
        type(screen, R.id.resize_width_EditTextID, "200");
        assertEquals("150", text(screen, R.id.resize_height_EditTextID));
        type(screen, R.id.resize_height_EditTextID, "100");
        assertEquals("133", text(screen, R.id.resize_width_EditTextID));

        tap(screen, R.id.width_menuBtnID);
        // The 720 preset from the width menu obeys the lock too: 720 × 300 / 400 = 540. The resize
        // button must then be visible.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.wh_menu720, 0);
        assertEquals("720", text(screen, R.id.resize_width_EditTextID));
        assertEquals("540", text(screen, R.id.resize_height_EditTextID));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.resizeButton_ID).getVisibility());

        // Clearing the width must not break the tie: typing 200 afterwards again gives a height of
        // 150.
        type(screen, R.id.resize_width_EditTextID, "");
        type(screen, R.id.resize_width_EditTextID, "200");
        assertEquals("still tied after the field was cleared", "150", text(screen, R.id.resize_height_EditTextID));
    }

    @Test
    public void resizeRejectsEachBadInputWithoutWriting() throws Exception {
        ChangeDimensionActivity screen = open();
        type(screen, R.id.resize_width_EditTextID, "400");
        // Earlier toasts are cleared so the checks read only the loop's own toasts. Each expected
        // message differs from the one before, so a missing toast also fails.
        ShadowToast.reset();
        // inputs and messages are parallel: an empty width, a zero width, a height of 12001 and a
        // lone dot each map to their own message.
        String[][] inputs = {{"", "300"}, {"0", "300"}, {"400", "12001"}, {"400", "."}};
        int[] messages = {R.string.no_change, R.string.greater_than_zero, R.string.less_than_12k, R.string.invalid_number};
        for (int i = 0; i < inputs.length; i++) {
            resize(screen, inputs[i][0], inputs[i][1]);
            assertEquals(screen.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // No rejected input may write a file.
        assertEquals(0, savedFiles().length);
    }

    @Test
    public void undoDeletesOnlyTheOutputAndLeavesNothingToResize() throws Exception {
        ChangeDimensionActivity screen = open();
        resize(screen, "100", "75");
        File output = savedFiles()[0];
        // Undo deletes the output, keeps the source and restores 400 and 300 in the fields.
        // Tapping resize with those values then reports no change.
        tapInDialog(R.id.resize_bottom_undo_buttonId);
        assertFalse(output.exists());
        assertTrue(original.exists());
        assertEquals("400", text(screen, R.id.resize_width_EditTextID));
        assertEquals("300", text(screen, R.id.resize_height_EditTextID));
        ShadowToast.reset();
        tap(screen, R.id.resizeButton_ID);
        assertEquals("nothing changed since the undo", screen.getString(R.string.no_change), ShadowToast.getTextOfLatestToast());

        // Two resizes and one undo: the undo steps back to the 100 x 75 output, and leaving
        // afterwards keeps neither file.
        resize(screen, "100", "75");
        resize(screen, "50", "30");
        tapInDialog(R.id.resize_bottom_undo_buttonId);
        screen.onBackPressed();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals("the output undone back to is not kept either", 0, savedFiles().length);
    }

    @Test
    public void savedOutputsOutliveLaterResizesTheAspectBoxAndLeaving() throws Exception {
        ChangeDimensionActivity screen = open();
        resize(screen, "100", "75");
        // Saving the first output keeps it. The later 50 x 30 resize plus No on the exit dialog
        // must delete only that second output.
        tapInDialog(R.id.resize_bottom_save_buttonId);
        File saved = savedFiles()[0];
        resize(screen, "50", "30");
        latestDialog().dismiss();
        screen.onBackPressed();
        idle();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
        assertTrue(saved.exists());
        assertEquals(1, savedFiles().length);

        saved.delete();
        // A new screen on a rewritten source. This time Yes on the exit dialog keeps the unsaved
        // output, and tapping the aspect checkbox afterwards must not remove it.
        screen = open();
        resize(screen, "100", "75");
        latestDialog().dismiss();
        screen.onBackPressed();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        tap(screen, R.id.resizeCheckBoxID);
        assertEquals("kept by the exit dialog's yes", 1, savedFiles().length);
    }

    @Test
    public void leavingUnsavedAsksAndNoDeletesTheOutputNotTheOriginal() throws Exception {
        ChangeDimensionActivity screen = open();
        resize(screen, "100", "75");
        resize(screen, "50", "30");
        // Two resizes leave two files on disk, although undo only steps back once.
        assertEquals("two outputs, one step of undo", 2, savedFiles().length);
        latestDialog().dismiss();
        screen.onBackPressed();
        idle();
        // Back with unsaved outputs shows a dialog instead of finishing. No then finishes and
        // deletes both outputs, but not the source.
        assertFalse("asks first", screen.isFinishing());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
        assertEquals(0, savedFiles().length);
        assertTrue(original.exists());
    }
}
