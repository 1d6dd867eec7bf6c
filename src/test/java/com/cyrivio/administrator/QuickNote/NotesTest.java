/*
 * Robolectric tests of the note catalogue. They cover creating notes after the storage permission
 * is asked for, editing a tapped row, deleting with renumbering, and refusing permission. They
 * also check the thread teardown, taps on rows that are animating out, and clearing the last note.
 * Static helpers open the catalogue straight from MyMainView, read row texts out of the
 * RecyclerView and fill the database with Cnote rows before the screen starts. Whether the
 * permission has already been asked for is stored in a CMastermenu row. That flag decides between
 * the permission panel and the short hint.
 */
package com.cyrivio.administrator.QuickNote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrivio.administrator.QuickNote.main.MyMainView;
import com.cyrivio.administrator.QuickNote.main.NoteCatalogView;
import com.cyrivio.administrator.QuickNote.main.NoteditViewAText;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;
import com.cyrivio.administrator.QuickNote.master.Cnote;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class NotesTest extends ScreenTest {

    /**
     * Every storage and media permission the catalogue may ask for; granting all of them lets the
     * check pass whichever set the running API level uses.
     */
    static final String[] STORAGE = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * The catalogue is reached through MyMainView rather than MainActivity, so no agreement dialog
     * is involved.
     */
    static NoteCatalogView openCatalog() throws Exception {
        MyMainView menu = start(MyMainView.class, new Intent());
        menu.findViewById(R.id.main_view_button1).performClick();
        settle();
        return next(menu, NoteCatalogView.class);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View row(NoteCatalogView catalog, int index) {
        RecyclerView list = catalog.findViewById(R.id.catalog_recycler);
        // The row must already be laid out; for a position without a bound holder
        // findViewHolderForAdapterPosition returns null and this throws.
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    static String rowText(NoteCatalogView catalog, int index) {
        return ((TextView) row(catalog, index).findViewById(R.id.catalog_view_recycler_text4)).getText().toString();
    }

    /** Types into the open editor and goes back, as a user does. */
    static void edit(NoteCatalogView catalog, NoteditViewAText editor, String words) throws Exception {
        ((EditText) editor.findViewById(R.id.note_edit_input_text1)).setText(words);
        editor.findViewById(R.id.tileButton).performClick();
        // The editor reports back to the catalogue under request code 3.
        returnTo(catalog, 3, editor);
        settle(); // 合计 is refreshed by the polling thread
    }

    /**
     * Note i gets note_ID i + 1 and text "note" + (i + 1). For the type "1|#5|#3|#1" each digit is
     * replaced, giving file names "f|#f|#f|#f" and minis
     * "minif.png|#minif.png|#minif.png|#minif.png"; an empty type leaves both names empty.
     */
    static void saveNotes(String... types) {
        for (int i = 0; i < types.length; i++) {
            Cnote note = new Cnote(i + 1);
            note.note_text = "note" + (i + 1);
            note.isupdate = true;
            note.note_IVMtype = types[i];
            note.note_IVMfilename = types[i].replaceAll("\\d", "f");
            note.note_IVMfilemini = types[i].replaceAll("\\d", "minif.png");
            note.save();
        }
    }

    /**
     * Grants every storage permission and saves the settings row with the asked flag, so the
     * catalogue treats the question as already answered.
     */
    static void grantStorage(boolean asked) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        CMastermenu master = new CMastermenu();
        master.isREAD_WRITE_EXTERNAL_STORAGEed = asked;
        master.save();
    }

    @Test
    public void newNoteAsksForStorageThenOpensTheEditorAndLaterNotesAreAppended() throws Exception {
        NoteCatalogView catalog = openCatalog();
        // the placeholder note of an empty catalogue is counted as 0 and the list stays hidden
        assertEquals("合计：0条", text(catalog, R.id.catalog_grid_text5));
        // A placeholder note in an empty catalogue counts as 0, and the list stays hidden until a
        // real note exists.
        assertEquals(View.INVISIBLE, catalog.findViewById(R.id.catalog_recycler).getVisibility());

        catalog.findViewById(R.id.catalog_view_edit_button1).performClick();
        settle();
        assertEquals(View.VISIBLE, catalog.findViewById(R.id.Permission).getVisibility());
        // Without a prior grant, the new-note button shows the permission panel and starts the
        // system request under code 124.
        assertEquals(124, shadowOf(catalog).getNextStartedActivityForResult().requestCode); // the system asks

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // A zero-filled results array means PERMISSION_GRANTED for every entry, and the
        // permissions were granted on the shadow application just before.
        catalog.onRequestPermissionsResult(124, STORAGE, new int[STORAGE.length]);
        settle();
        assertEquals(View.INVISIBLE, catalog.findViewById(R.id.Permission).getVisibility());
        edit(catalog, next(catalog, NoteditViewAText.class), "买菜");
        assertEquals("合计：1条", text(catalog, R.id.catalog_grid_text5));
        assertEquals("买菜", rowText(catalog, 0));

        catalog.findViewById(R.id.catalog_view_edit_button1).performClick();
        settle();
        NoteditViewAText editor = next(catalog, NoteditViewAText.class);
        // A second new note takes the next ID, 2, so notes are appended rather than overwriting
        // note 1.
        assertEquals(2, editor.extra_note.note_ID);
        edit(catalog, editor, "洗衣");
        assertEquals("合计：2条", text(catalog, R.id.catalog_grid_text5));
        assertEquals("洗衣", rowText(catalog, 1));
        assertEquals(2, LitePal.findAll(Cnote.class).size());
    }

    @Test
    public void tappingARowEditsThatNoteAndSavesItOntoItsRow() throws Exception {
        // The minis saved by saveNotes all name minif.png, so one 8x8 PNG in the app's files
        // folder serves every thumbnail.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "minif.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        grantStorage(true);
        // Note 1 has no attachments; note 2 has four, of which the row shows only the first three.
        saveNotes("", "1|#5|#3|#1");
        NoteCatalogView catalog = openCatalog();
        assertEquals("合计：2条", text(catalog, R.id.catalog_grid_text5));
        // thumbnails of the first three attachments: picture, music icon, video frame
        View second = row(catalog, 1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.imagefolder_bk1).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.imagefolder_bk2).getVisibility());
        assertEquals(R.drawable.musictubiao,
                shadowOf(((ImageView) second.findViewById(R.id.imagefolder_image2)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, second.findViewById(R.id.imagefolder_bk3).getVisibility());
        // A note with no attachments leaves its first thumbnail frame invisible.
        assertEquals(View.INVISIBLE, row(catalog, 0).findViewById(R.id.imagefolder_bk1).getVisibility());

        row(catalog, 1).findViewById(R.id.catalog_recycler_layout).performClick();
        settle();
        settle(); // the polling thread picks up the tapped note
        NoteditViewAText editor = next(catalog, NoteditViewAText.class);
        assertEquals("note2", text(editor, R.id.note_edit_input_text1));
        assertTrue(text(editor, R.id.note_edit_date).contains(editor.extra_note.textweek));
        ((EditText) editor.findViewById(R.id.note_edit_input_text1)).setText("改过了");
        editor.findViewById(R.id.tileButton).performClick();
        assertEquals(10, shadowOf(editor).getResultIntent().getIntExtra("data_return", -1));
        // data_returnID carries the adapter position of the tapped row, 1, not the note's ID, 2.
        assertEquals(1, shadowOf(editor).getResultIntent().getIntExtra("data_returnID", -1));
        returnTo(catalog, 3, editor);
        settle();
        assertEquals("改过了", rowText(catalog, 1));
        assertEquals("note1", rowText(catalog, 0));
        // The database row with note_ID 2 holds the new text, while row 0 keeps note1.
        assertEquals("改过了", LitePal.where("note_ID = ?", "2").find(Cnote.class).get(0).note_text);
        assertEquals("合计：2条", text(catalog, R.id.catalog_grid_text5));
    }

    /**
     * Presses the row's delete button, checks the dialog title, which tells a delete from a clear,
     * and confirms with the positive button.
     */
    static void deleteRow(NoteCatalogView catalog, int index, String title) throws Exception {
        row(catalog, index).findViewById(R.id.notecatalog_view_del_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 确定
        settle();
    }

    @Test
    public void deleteRenumbersTheLaterNotesAndTheLastOneIsClearedInstead() throws Exception {
        grantStorage(true);
        saveNotes("", "", "");
        NoteCatalogView catalog = openCatalog();
        // Deleting the first of three notes shifts the later ones down: note2 becomes ID 1 and
        // note3 becomes ID 2, with no gap left.
        deleteRow(catalog, 0, "删除该笔记");
        assertEquals("合计：2条", text(catalog, R.id.catalog_grid_text5));
        List<Cnote> left = LitePal.findAll(Cnote.class);
        assertEquals(2, left.size());
        assertEquals("note2", left.get(0).note_text);
        assertEquals(1, left.get(0).note_ID);
        assertEquals(2, left.get(1).note_ID);
        assertEquals("note3", rowText(catalog, 1));

        deleteRow(catalog, 1, "删除该笔记");
        // With one note left, the dialog offers to clear it instead, so a single row with empty
        // text remains and the total drops to 0.
        deleteRow(catalog, 0, "清空笔记内容");
        left = LitePal.findAll(Cnote.class);
        assertEquals(1, left.size());
        assertEquals("", left.get(0).note_text);
        assertEquals("合计：0条", text(catalog, R.id.catalog_grid_text5));
    }

    @Test
    public void refusedStorageShowsTheHintForAboutTwoSecondsAndOpensNothing() throws Exception {
        NoteCatalogView catalog = openCatalog();
        catalog.findViewById(R.id.catalog_view_edit_button1).performClick();
        settle();
        assertEquals(124, shadowOf(catalog).getNextStartedActivityForResult().requestCode);
        // Only one denied result is passed for six permissions; a denial is enough for the
        // catalogue to show the hint instead of the editor.
        catalog.onRequestPermissionsResult(124, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        settle();
        View hint = catalog.findViewById(R.id.temp_Permission);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertNull(shadowOf(catalog).getNextStartedActivityForResult());
        // Waits for at most 30 settles for the hint to hide itself.
        for (int i = 0; i < 30 && hint.getVisibility() == View.VISIBLE; i++) {
            settle();
        }
        assertEquals(View.INVISIBLE, hint.getVisibility());

        // asked once already: a second try shows only the hint, no permission panel
        catalog.findViewById(R.id.catalog_view_edit_button1).performClick();
        settle();
        settle();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.INVISIBLE, catalog.findViewById(R.id.Permission).getVisibility());
        assertNull(shadowOf(catalog).getNextStartedActivityForResult());
    }

    @Test
    public void leavingTheNotesEndsTheirThread() throws Exception {
        // A settings row is saved first so that the catalogue starts with stored settings.
        new CMastermenu().save();
        assertEquals(0, threadsLeftAfterDestroy(NoteCatalogView.class, new Intent()));
    }

    @Test
    public void tapsOnANoteBeingRemovedAreIgnored() throws Exception {
        grantStorage(true);
        saveNotes("", "");
        NoteCatalogView catalog = openCatalog();
        View gone = row(catalog, 0);
        deleteRow(catalog, 0, "删除该笔记");
        // Views captured before the delete keep their listeners, but with no adapter position
        // these taps must neither open the editor nor delete a second note.
        gone.findViewById(R.id.catalog_recycler_layout).performClick(); // still animating out: no position
        gone.findViewById(R.id.notecatalog_view_del_button).performClick();
        settle();
        assertEquals("合计：1条", text(catalog, R.id.catalog_grid_text5));
        assertNull(shadowOf(catalog).getNextStartedActivityForResult());
    }

    @Test
    public void clearingTheLastNoteAlsoClearsItsMediaCounts() throws Exception {
        grantStorage(true);
        saveNotes("1|#5|#3");
        deleteRow(openCatalog(), 0, "清空笔记内容");
        Cnote left = LitePal.findAll(Cnote.class).get(0);
        // Clearing also sets the picture, sound and video counts to zero; the three are joined
        // into one string so a single assertion reports all of them.
        assertEquals("0 0 0", left.imagenum + " " + left.voisenum + " " + left.videonum);
    }
}
