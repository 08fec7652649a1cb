/*
 * Runs PaintPadActivity under Robolectric: drawing, tool panels, backgrounds, drafts, the works
 * strip, and leaving through Next or Back. open builds the activity and keeps the PaintView that
 * is the first child of paintViewLayout. stroke sends touches straight to that view, and tool
 * buttons are clicked with the main looper idled afterwards so posted UI work runs. Saves reach
 * the activity as messages on its messageHandler, so awaitSave waits for the message and then runs
 * it. Results are checked through the paint-draft handler's list, the paintpad_info preferences,
 * toasts, and the intents or results the pad leaves.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import com.obsavel.videoeditor.Await;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.paintutil.BitmapSaver;
import com.obsavel.videoeditor.paintviews.PaintView;
import com.obsavel.videoeditor.tool.HorizontalListView;
import com.video.music.show.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.PaintDraftEntity;

import hostmedia.HostMediaProvider;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaintPadActivityTest {
    private PaintPadActivity pad;
    private PaintView paint;

    @Before
    public void mount() {
        // The pad reports error_sd when storage is missing, so storage starts mounted; one test
        // removes and remounts it itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private void open(Intent intent) {
        pad = Robolectric.buildActivity(PaintPadActivity.class, intent).setup().get();
        // Takes the PaintView as child 0 of paintViewLayout; another first child would fail the
        // cast.
        paint = (PaintView) ((ViewGroup) pad.findViewById(R.id.paintViewLayout)).getChildAt(0);
    }

    private void open(String type) {
        // The type extra tells where the pad was opened from. "isFromMainActivity" makes Next open
        // the editor, while "fromEditor" makes it hand the clips back as a result.
        open(new Intent().putExtra("type", type));
    }

    private void click(int id) {
        pad.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void stroke() {
        // One stroke runs diagonally from (10,10) through (40,40) to (60,60), and the pad records
        // it as one undo step.
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 40);
        touch(MotionEvent.ACTION_UP, 60);
    }

    private void touch(int action, float at) {
        // Down and event times are 0 with no meta state. The event is recycled after dispatch
        // because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, at, at, 0);
        paint.dispatchTouchEvent(event);
        event.recycle();
    }

    private boolean shown(int id) {
        return pad.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private int colorOf(int id) {
        // Assumes the view's background is a plain ColorDrawable, as the colour panels use.
        return ((ColorDrawable) pad.findViewById(id).getBackground()).getColor();
    }

    /** Moves the colour bar of the latest dialog (colour positions are 231 apart). */
    private static void dialogColour(int position) {
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.cpsb_color_picker_seekbar))
                .setProgress(position);
    }

    private void seek(int id, int progress) {
        ((SeekBar) pad.findViewById(id)).setProgress(progress);
    }

    private static void dialogButton(int id) {
        // Idles after the click because dialog buttons post their work.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /** Waits for the save that scheduleSave posts from its thread, then runs it. */
    private void awaitSave(int what) {
        // Polls from the test thread until the save's message appears, then advances 100 ms of
        // simulated time so it runs even if posted with a short delay.
        Await.until(() -> pad.messageHandler.hasMessages(what));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String toast() {
        // Some toasts are posted rather than shown at once, so the looper runs first.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private String string(int id) {
        return pad.getString(id);
    }

    private static SharedPreferences prefs() {
        // The preferences where the pad keeps tool settings, such as penSizeProgress and
        // penColorProgress.
        return VideoEditorApplication.getInstance()
                .getSharedPreferences("paintpad_info", Context.MODE_PRIVATE);
    }

    private static List<PaintDraftEntity> drafts() {
        // Drafts as the application's handler lists them, newest first where a test reads index 0.
        return VideoEditorApplication.getInstance().getPaintDraftHandler().getPaintDraftList();
    }

    /** Draws a stroke and saves it through New pad: the strip then holds its clip. */
    private void saveToStrip() {
        stroke();
        // New pad, then its New entry, then OK. The save finishes as message 2, clearing the
        // canvas and adding the clip to the works strip.
        click(R.id.rb_new_draft_paintpad);
        click(R.id.rl_new_paintpad);
        dialogButton(R.id.bt_dialog_ok);
        awaitSave(2);
    }

    @Test
    public void homePageEntryOpensThePad() {
        // Built without the splash. Other activities such as the first-run guide may be started
        // first, so the loop skips queued intents until the pad's appears.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.home_paint_pad).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        String padName = PaintPadActivity.class.getName();
        while (started != null && !started.getComponent().getClassName().equals(padName)) {
            started = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals("isFromMainActivity", started.getStringExtra("type"));
        open(started);
        // A pad from the home page starts with a white background, and Undo and Works disabled.
        assertEquals(Color.WHITE, paint.getBackGroundColor());
        assertFalse(pad.findViewById(R.id.rb_undo_paintpad).isEnabled());
        assertFalse(pad.findViewById(R.id.rb_works_paintpad).isEnabled());
    }

    @Test
    public void drawingClosesPanelsAndEnablesUndo() {
        open("isFromMainActivity");
        click(R.id.rb_pen_size_paintpad);
        assertTrue(shown(R.id.ll_setpenlayout));
        stroke();
        // Drawing closes an open tool panel and enables Undo; Redo stays off until something is
        // undone.
        assertFalse(shown(R.id.ll_setpenlayout));
        assertTrue(pad.findViewById(R.id.rb_undo_paintpad).isEnabled());
        assertFalse(pad.findViewById(R.id.rb_redo_paintpad).isEnabled());
    }

    @Test
    public void undoAndRedoStepThroughStrokesAndANewStrokeDropsRedo() {
        open("isFromMainActivity");
        stroke();
        stroke();
        // After two strokes and one undo, both directions are possible. A second undo empties the
        // undo side.
        click(R.id.rb_undo_paintpad);
        assertTrue(pad.findViewById(R.id.rb_undo_paintpad).isEnabled());
        assertTrue(pad.findViewById(R.id.rb_redo_paintpad).isEnabled());
        click(R.id.rb_undo_paintpad);
        assertFalse(pad.findViewById(R.id.rb_undo_paintpad).isEnabled());
        click(R.id.rb_redo_paintpad);
        assertTrue(paint.canUndo());
        assertTrue(paint.canRedo());
        // A new stroke after a redo clears the redo side.
        stroke();
        assertFalse(paint.canRedo());
        assertFalse(pad.findViewById(R.id.rb_redo_paintpad).isEnabled());
    }

    @Test
    public void colourPanelSetsThePenColourAndLeavesTheEraser() {
        open("isFromMainActivity");
        assertEquals(Color.BLACK, paint.getPenColor());
        // The eraser is chosen first to show that opening the colour panel switches the painter
        // back to the pen (1).
        click(R.id.rb_eraser_size_paintpad);
        click(R.id.rb_color_select_paintpad);
        assertTrue(shown(R.id.rl_color_picker));
        assertEquals(1, paint.getCurrentPainter());
        assertEquals(Color.BLACK, colorOf(R.id.old_color_panel));
        // Per the positions noted above, bar position 231 gives red, which becomes both the pen
        // colour and the new-colour panel.
        seek(R.id.cpsb_color_picker_seekbar, 231);
        assertEquals(Color.RED, paint.getPenColor());
        assertEquals(Color.RED, colorOf(R.id.new_color_panel));
        click(R.id.rb_color_select_paintpad);
        assertFalse(shown(R.id.rl_color_picker));
    }

    @Test
    public void penSizePanelSetsThePenSize() {
        open("isFromMainActivity");
        click(R.id.rb_pen_size_paintpad);
        assertTrue(shown(R.id.ll_setpenlayout));
        seek(R.id.sb_penSizeSeekBar, 30);
        assertEquals(30, paint.getPenSize());
    }

    @Test
    public void eraserPanelSelectsTheEraserEvenWhenItCloses() {
        open("isFromMainActivity");
        // Opening the eraser panel selects painter 2. Its bar sets the private eraserSize, read by
        // reflection.
        click(R.id.rb_eraser_size_paintpad);
        assertTrue(shown(R.id.ll_seteraserlayout));
        assertEquals(2, paint.getCurrentPainter());
        seek(R.id.sb_eraserSizeSeekBar, 70);
        assertEquals(70, (int) ReflectionHelpers.getField(paint, "eraserSize"));
        // Pen opens its panel, eraser replaces it, and a second eraser click closes the eraser
        // panel while the eraser stays selected.
        click(R.id.rb_pen_size_paintpad);
        click(R.id.rb_eraser_size_paintpad);
        click(R.id.rb_eraser_size_paintpad);
        assertFalse(shown(R.id.ll_seteraserlayout));
        assertEquals(2, paint.getCurrentPainter());
    }

    @Test
    public void backgroundColourDialogAppliesOnOkOnly() {
        open("isFromMainActivity");
        click(R.id.rb_bg_select_paintpad);
        assertTrue(shown(R.id.ll_bg_menu_list_paintpad));
        click(R.id.rl_bg_color_paintpad);
        // Position 4 * 231 is cyan in the dialog. Cancel discards it, so the background stays
        // white.
        dialogColour(4 * 231);
        dialogButton(R.id.btn_cancel_dialog);
        assertEquals(Color.WHITE, paint.getBackGroundColor());

        click(R.id.rb_bg_select_paintpad);
        click(R.id.rl_bg_color_paintpad);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialogColour(4 * 231);
        View newPanel = dialog.findViewById(R.id.new_color_panel_dialog);
        // The dialog previews the choice, and only OK applies it to the pad and closes the dialog.
        assertEquals(Color.CYAN, ((ColorDrawable) newPanel.getBackground()).getColor());
        dialogButton(R.id.btn_ok_dialog);
        assertFalse(dialog.isShowing());
        assertEquals(Color.CYAN, paint.getBackGroundColor());
    }

    @Test
    public void pictureAndCameraGoThroughTheCropToTheBackground() throws Exception {
        open("isFromMainActivity");
        click(R.id.rb_bg_select_paintpad);
        click(R.id.rl_bg_select_picture_paintpad);
        // The picture picker is wrapped in a chooser; the real GET_CONTENT request for images is
        // its EXTRA_INTENT.
        Intent chooser = shadowOf(pad).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File picture = new File(Environment.getExternalStorageDirectory(), "pic.jpg");
        assertTrue(picture.createNewFile());
        Intent picked = new Intent().setData(Uri.fromFile(picture));
        shadowOf(pad).receiveResult(chooser, Activity.RESULT_OK, picked);
        // A picked picture is cropped first, and the crop is told to write a .jpg at its output
        // URI.
        Intent crop = shadowOf(pad).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picture), crop.getData());
        Uri output = crop.getParcelableExtra("output");
        assertTrue(output.getPath().endsWith(".jpg"));
        assertNull(ReflectionHelpers.getField(paint, "background"));
        // The crop activity never runs here, so the test writes the pad's snapshot to the output
        // path before replaying the crop's result.
        BitmapSaver.saveBitmap(output.getPath(), paint.getSnapShoot());
        shadowOf(pad).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Only the crop's result sets the background picture; before it the field is still null.
        assertNotNull(ReflectionHelpers.getField(paint, "background"));
        // A colour chosen afterwards replaces the picture, also in the draft.
        click(R.id.rb_bg_select_paintpad);
        click(R.id.rl_bg_color_paintpad);
        dialogButton(R.id.btn_ok_dialog);
        saveToStrip();
        // After the colour replaces the picture, the saved draft records "transparent" rather than
        // a picture path.
        assertEquals("transparent", drafts().get(0).getBackgroundPicturePath());

        // The camera path needs a provider under the "media" authority for its output URI.
        Robolectric.setupContentProvider(HostMediaProvider.class, "media");
        click(R.id.rb_bg_select_paintpad);
        click(R.id.rl_take_photo_paintpad);
        Intent camera = shadowOf(pad).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // A capture result with no data still leads to a crop, this time of the fixed temp.png
        // under PaintDraft/Temp.
        shadowOf(pad).receiveResult(camera, Activity.RESULT_OK, null);
        Uri photo = shadowOf(pad).getNextStartedActivityForResult().intent.getData();
        assertTrue(photo.getPath().endsWith("/PaintDraft/Temp/temp.png"));
    }

    @Test
    public void newPadSavesTheDrawingAsDraftAndClip() {
        open("isFromMainActivity");
        saveToStrip();
        // Saving shows the saving toast, clears undo history, enables Works, and shows the strip
        // with the one clip.
        assertEquals(string(R.string.paintdraft_saving), ShadowToast.getTextOfLatestToast());
        assertFalse(paint.canUndo());
        assertTrue(pad.findViewById(R.id.rb_works_paintpad).isEnabled());
        assertTrue(shown(R.id.horizontalListView_paintpad));
        HorizontalListView strip = pad.findViewById(R.id.horizontalListView_paintpad);
        assertEquals(1, strip.getAdapter().getCount());
        PaintDraftEntity draft = drafts().get(0);
        assertEquals(1, drafts().size());
        // The draft keeps a thumbnail and a foreground picture file on disk. With a plain
        // background it records "transparent", and the pad stays open.
        assertTrue(new File(draft.getThumbnailPath()).isFile());
        assertTrue(new File(draft.getFroegroundPciturePath()).isFile());
        assertEquals("transparent", draft.getBackgroundPicturePath());
        assertFalse(pad.isFinishing());
    }

    @Test
    public void newPadDiscardsOrRefusesAnEmptyPad() {
        open("isFromMainActivity");
        // Confirming New pad on an untouched pad only toasts no_operation.
        click(R.id.rb_new_draft_paintpad);
        click(R.id.rl_new_paintpad);
        dialogButton(R.id.bt_dialog_ok);
        assertEquals(string(R.string.paintpad_no_operation), toast());

        stroke();
        click(R.id.rb_new_draft_paintpad);
        click(R.id.rl_new_paintpad);
        // Cancel in the same dialog throws the strokes away without saving a draft.
        dialogButton(R.id.bt_dialog_cancel);
        assertFalse(paint.canUndo());
        assertTrue(drafts().isEmpty());
    }

    @Test
    public void draftOpensWithItsBackgroundColourAndCountsAsWork() {
        open("isFromMainActivity");
        click(R.id.rb_bg_select_paintpad);
        click(R.id.rl_bg_color_paintpad);
        // Position 2 * 231 is yellow. Saving to the strip then resets the pad to white.
        dialogColour(2 * 231);
        dialogButton(R.id.btn_ok_dialog);
        saveToStrip();
        assertEquals(Color.WHITE, paint.getBackGroundColor());

        click(R.id.rb_new_draft_paintpad);
        click(R.id.rl_draft_paintpad);
        Intent request = shadowOf(pad).getNextStartedActivityForResult().intent;
        assertEquals(PaintDraftActivity.class.getName(), request.getComponent().getClassName());
        PaintDraftActivity list =
                Robolectric.buildActivity(PaintDraftActivity.class, request).setup().get();
        GridView grid = list.findViewById(R.id.gv_paintdraft);
        // Clicking draft 0 finishes the list with RESULT_OK; replaying that result into the pad
        // restores the yellow background and the foreground picture.
        grid.performItemClick(null, 0, 0);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(pad).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(Color.YELLOW, paint.getBackGroundColor());
        assertNotNull(ReflectionHelpers.getField(paint, "foreground"));

        click(R.id.rl_next);
        assertEquals(string(R.string.paintdraft_saving), toast());
        // Next on a loaded draft saves, which finishes as message 1.
        awaitSave(1);

        // A discarded draft no longer counts as work.
        shadowOf(pad).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        click(R.id.rb_new_draft_paintpad);
        click(R.id.rl_new_paintpad);
        dialogButton(R.id.bt_dialog_cancel);
        click(R.id.rb_new_draft_paintpad);
        click(R.id.rl_new_paintpad);
        dialogButton(R.id.bt_dialog_ok);
        assertEquals(string(R.string.paintpad_no_operation), toast());
    }

    @Test
    public void worksStripTogglesAndDeletesClips() {
        open("isFromMainActivity");
        saveToStrip();
        click(R.id.rb_works_paintpad);
        assertFalse(shown(R.id.horizontalListView_paintpad));
        click(R.id.rb_works_paintpad);
        assertTrue(shown(R.id.horizontalListView_paintpad));
        HorizontalListView strip = pad.findViewById(R.id.horizontalListView_paintpad);
        View item = strip.getChildAt(0);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up land 2 px inside the first item's top-right corner, which deletes that
            // clip. With none left, Works is disabled and the strip hidden.
            strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, item.getRight() - 2, 2, 0));
        }
        idle();
        assertEquals(0, strip.getAdapter().getCount());
        assertFalse(pad.findViewById(R.id.rb_works_paintpad).isEnabled());
        assertFalse(shown(R.id.horizontalListView_paintpad));
    }

    @Test
    public void nextSavesAndOpensTheEditorWithTheDrawing() {
        open("isFromMainActivity");
        click(R.id.rb_pen_size_paintpad);
        // The pen size set here must be persisted when the pad closes through Next.
        seek(R.id.sb_penSizeSeekBar, 20);
        stroke();
        click(R.id.rl_next);
        // Next saves the drawing as message 1, then starts the editor with a one-clip project
        // whose file exists and marks the chooser's clips as changed.
        awaitSave(1);
        Intent editor = shadowOf(pad).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        MediaDatabase project = (MediaDatabase) editor.getSerializableExtra("serializableImgData");
        assertEquals(1, project.getClipArray().size());
        assertTrue(new File(project.getClipArray().get(0).path).isFile());
        assertTrue(EditorChooseActivityNew.clipsChanged);
        assertTrue(pad.isFinishing());
        assertEquals(20, prefs().getInt("penSizeProgress", 0));
    }

    @Test
    public void nextFromAnotherScreenHandsTheClipsBackAsResult5() {
        open("fromEditor");
        // From the editor, Next returns the clips as result code 5 instead of starting an
        // activity, and needs no save wait.
        saveToStrip();
        click(R.id.rl_next);
        assertEquals(5, shadowOf(pad).getResultCode());
        MediaDatabase project = (MediaDatabase) shadowOf(pad).getResultIntent()
                .getSerializableExtra("serializableImgData");
        assertEquals(1, project.getClipArray().size());
        assertNull(shadowOf(pad).getNextStartedActivity());
        assertTrue(pad.isFinishing());
    }

    @Test
    public void nextRefusesAnEmptyPadAMissingCardAndAFullProject() {
        // clips_number 100 puts the project at the clip limit.
        open(new Intent().putExtra("type", "isFromMainActivity").putExtra("clips_number", 100));
        click(R.id.rl_next);
        assertEquals(string(R.string.paintpad_no_operation), toast());
        stroke();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With strokes but storage removed, Next reports error_sd.
        click(R.id.rl_next);
        assertEquals(string(R.string.error_sd), toast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(R.id.rl_next);
        // With storage back, the save still runs; the limit is reported only after it, and the pad
        // stays open.
        awaitSave(1);
        assertEquals(string(R.string.exceed_cliplimit), toast());
        assertFalse(pad.isFinishing());
    }

    @Test
    public void savedToolSettingsComeBackOnTheNextVisit() {
        // Stored progress values are read at open: colour progress 0 gives a white pen, and size
        // progress 5 gives pen size 5.
        prefs().edit().putInt("penColorProgress", 0).putInt("penSizeProgress", 5).commit();
        open("isFromMainActivity");
        assertEquals(Color.WHITE, paint.getPenColor());
        assertEquals(5, paint.getPenSize());
    }

    @Test
    public void exitSavesStrokesAsDraftThenCloses() {
        open("isFromMainActivity");
        stroke();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Back is handled on key up, and OK in the exit dialog saves the strokes as message 3. The
        // pad then finishes with RESULT_CANCELED.
        pad.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        dialogButton(R.id.bt_dialog_ok);
        assertEquals(string(R.string.paintdraft_saving), toast());
        awaitSave(3);
        assertEquals(1, drafts().size());
        assertTrue(pad.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pad).getResultCode());
    }

    @Test
    public void exitWithNothingDrawnClosesWithoutADraft() {
        open("isFromMainActivity");
        // With nothing drawn, the back button's confirm closes the pad and saves no draft.
        click(R.id.rl_back);
        dialogButton(R.id.bt_dialog_ok);
        assertTrue(pad.isFinishing());
        assertTrue(drafts().isEmpty());
    }
}
