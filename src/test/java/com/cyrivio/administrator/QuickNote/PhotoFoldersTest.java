/*
 * Robolectric tests, run with native graphics, of the photo folders. The list screen
 * NoteImagefolderView holds folder cards. The edit screen NoteImagefolderViewEdit adds photos
 * through MultiImageSelectorActivity and music through the audio picker, and writes minimage*.jpg
 * thumbnails into the app's files folder. NoteImagefolderViewEditBig shows one photo at a time,
 * can be swiped and plays the music. The screens do their work on polling threads, so the helpers
 * settle repeatedly until a condition holds and only then read the views or the Cnimagefolder
 * rows. A folder's photo paths, thumbnail names and rotation degrees are stored as strings joined
 * with "|#". The tests check that they are saved in step with one another.
 */
package com.cyrivio.administrator.QuickNote;

import static android.Manifest.permission.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrivio.administrator.QuickNote.main.MyMainView;
import com.cyrivio.administrator.QuickNote.main.NoteImagefolderView;
import com.cyrivio.administrator.QuickNote.main.NoteImagefolderViewEdit;
import com.cyrivio.administrator.QuickNote.main.NoteImagefolderViewEditBig;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;
import com.cyrivio.administrator.QuickNote.master.Cnimagefolder;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFoldersTest extends ScreenTest {

    /**
     * Every storage and media permission the screens may ask for, granted together so the check
     * passes on any API level.
     */
    private static final String[] STORAGE = {READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, READ_MEDIA_AUDIO,
            READ_MEDIA_VISUAL_USER_SELECTED, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** 照片收纳夹/收纳 count of a screen, or the viewer's k/N. */
    private static String count(Activity a) {
        // The list and edit screens both show their count in image_text3; the viewer shows its
        // position in bit_image_textID.
        return text(a.findViewById(a instanceof NoteImagefolderViewEditBig ? R.id.bit_image_textID : R.id.image_text3));
    }

    private static void click(View v) throws InterruptedException {
        v.performClick();
        settle();
    }

    /** Settles until the screens' polling threads have done their part. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Settles at most 40 times; if the condition is still false the loop just ends, and the
        // next assertion reports the failure.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            settle();
        }
    }

    private static <T extends Activity> T opened(Activity from, Class<T> type) throws InterruptedException {
        // Screens started from a polling thread may start the next activity only after a few
        // settles, so this waits for the intent before next() takes it.
        await(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        return next(from, type);
    }

    /** The grid cell at pos: a folder card or a photo. */
    private static View cell(Activity a, int pos) {
        // The list screen holds folder cards in one RecyclerView; the edit screen and the viewer
        // hold photos in another.
        RecyclerView rv = a.findViewById(a instanceof NoteImagefolderView
                ? R.id.vclip_nimagefolder_view_recycler : R.id.vclip_nimagefolder_view_vimage_recycler);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static NoteImagefolderView openList() throws InterruptedException {
        MyMainView menu = start(MyMainView.class, new Intent());
        click(menu.findViewById(R.id.main_view_button3));
        return opened(menu, NoteImagefolderView.class);
    }

    private static NoteImagefolderViewEdit openFolder(NoteImagefolderView list, int pos) throws Exception {
        click(cell(list, pos).findViewById(R.id.imagefolder_edit_recycler_layout));
        return opened(list, NoteImagefolderViewEdit.class);
    }

    /** A 640x512 PNG in the app's files folder (short side 512: its thumbnail keeps the size). */
    private static String photo(Context c, String name) throws Exception {
        File f = new File(c.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(640, 512, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    private static int minis(Context c) {
        // Counts the thumbnail files the edit screen writes; addPhotos and the delete tests
        // compare this number before and after.
        return c.getExternalFilesDir(null).list((d, n) -> n.startsWith("minimage") && n.endsWith(".jpg")).length;
    }

    /** 添加 → storage permission asked and granted → MultiImageSelector (39) returns new photos. */
    private static ArrayList<String> addPhotos(NoteImagefolderViewEdit edit, String... names) throws Exception {
        // The count before is kept so that the wait below ends when exactly names.length new
        // thumbnails exist, for example 0 + 4 = 4 for four photos.
        int before = minis(edit);
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            paths.add(photo(edit, name));
        }
        click(edit.findViewById(R.id.imagefolder_view_edit_button1));
        assertEquals(View.VISIBLE, edit.permission.getVisibility());
        shadowOf(edit.getApplication()).grantPermissions(STORAGE);
        // Zero-filled results mean every permission was granted; the edit screen then starts the
        // picker with code 39.
        edit.onRequestPermissionsResult(124, STORAGE, new int[STORAGE.length]);
        settle();
        IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(39, picker.requestCode);
        // The picker is answered with the absolute paths of the PNGs just written, under the
        // select_result key.
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", paths));
        await(() -> minis(edit) == before + names.length);
        return paths;
    }

    /** Background music through the audio picker (request 23), answered with a file:// Uri. */
    private static File addMusic(NoteImagefolderViewEdit edit) throws Exception {
        File song = new File(edit.getExternalFilesDir(null), "song.mp3");
        song.createNewFile();
        click(edit.findViewById(R.id.folder_input_music));
        IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(23, pick.requestCode);
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        settle();
        return song;
    }

    private static AlertDialog deleteAsks(Activity a, int pos, String title) {
        // The list screen and the edit screen use different delete-button IDs; the dialog is
        // returned unanswered so a test can choose either button.
        cell(a, pos).findViewById(a instanceof NoteImagefolderView
                ? R.id.imagefolder_edit_del_button : R.id.image_edit_del_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private static void confirm(AlertDialog dialog) throws InterruptedException {
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static Cnimagefolder folder(int id) {
        // Takes the first row with that note_ID and fails when there is none.
        return LitePal.where("note_ID=?", Integer.toString(id)).find(Cnimagefolder.class).get(0);
    }

    /**
     * One horizontal swipe at height 900: down at fromX, a move to the midpoint 10 ms later, and
     * up at toX 20 ms after the start. A move from 900 to 100 goes to the next photo.
     */
    private static void fling(Activity a, float fromX, float toX) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 900, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 900, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 900, 0));
        settle();
    }

    /** Width of the picture shown once the loader's original has replaced the thumbnail. */
    private static int originalWidth(NoteImagefolderViewEditBig big) throws InterruptedException {
        ImageView image = big.findViewById(R.id.bit_image);
        // The first bitmap shown is the thumbnail; the wait ends once the view shows the loader's
        // bitmap held in big.bitmap.
        await(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() == big.bitmap.bitmap);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void newFolderGetsATheme() throws Exception {
        var list = openList();
        // A new list already contains one folder, which is the one openFolder(list, 0) opens in
        // the other tests.
        assertEquals("照片收纳夹：1个", count(list));
        click(list.findViewById(R.id.imagefolder_view_edit_button1)); // 新建
        var edit = next(list, NoteImagefolderViewEdit.class);
        View input = edit.findViewById(R.id.imagefoder_edit_input_layout);
        click(edit.findViewById(R.id.folder_input_edit));
        click(edit.findViewById(R.id.menu_image2)); // empty input is ignored
        assertEquals(View.VISIBLE, input.getVisibility());
        ((EditText) edit.findViewById(R.id.imagefoder_edit_input_text1)).setText("春游");
        click(edit.findViewById(R.id.menu_image2));
        assertEquals(View.GONE, input.getVisibility());

        edit.onBackPressed();
        // The edit screen reports back to the list under request code 16, and the new folder is
        // saved as row 2.
        returnTo(list, 16, edit);
        assertEquals("照片收纳夹：2个", count(list));
        assertEquals("春游", folder(2).note_text);
        assertEquals("照片主题：春游", text(openFolder(list, 1).findViewById(R.id.image_text2)));
    }

    @Test
    public void addPhotosAndMusicDeleteOneAndSave() throws Exception {
        var list = openList();
        var edit = openFolder(list, 0);
        var paths = addPhotos(edit, "a.png", "b.png", "c.png", "d.png");
        assertEquals("收纳：4/50张", count(edit));
        assertEquals(4, minis(edit));
        File song = addMusic(edit);
        assertEquals("背景音乐：song.mp3", text(edit.findViewById(R.id.image_text4)));
        // Deleting cell 1 removes b.png and its thumbnail, leaving 3 items and 3 minis.
        confirm(deleteAsks(edit, 1, "删除该照片"));
        assertEquals(3, edit.recyclerView.getAdapter().getItemCount());
        assertEquals(3, minis(edit));

        edit.onBackPressed();
        returnTo(list, 16, edit);
        Cnimagefolder row = folder(1);
        // The remaining paths keep their order, 0, 2, 3, joined by "|#", and there is one
        // thumbnail name and one degree of 0 for each.
        assertEquals(paths.get(0) + "|#" + paths.get(2) + "|#" + paths.get(3), row.note_imagepath);
        assertEquals(3, row.note_imagemini.split("\\|#").length);
        assertEquals("0|#0|#0", row.degree);
        assertEquals(3, row.note_num);
        assertEquals(song.getPath(), row.note_imageaudio);
        View card = cell(list, 0);
        assertEquals("收纳：3张", text(card.findViewById(R.id.imagefolder_image_num)));
        // With three photos saved, the card's third thumbnail frame is shown.
        assertEquals(View.VISIBLE, card.findViewById(R.id.imagefolder_bk3).getVisibility());
    }

    @Test
    public void viewerLoadsOriginalsSwipesFadesAndPlays() throws Exception {
        var edit = openFolder(openList(), 0);
        addPhotos(edit, "a.png", "b.png", "c.png");
        File song = addMusic(edit);
        // MediaInfo(5000, 0) gives the song a 5000 ms duration and no preparation delay, so the
        // player can start playing at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // The listener keeps the last MediaPlayer created, which is the one the play button
        // drives.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);

        click(cell(edit, 1).findViewById(R.id.image_edit_recycler_image1));
        var big = opened(edit, NoteImagefolderViewEditBig.class);
        assertEquals("2/3", count(big));
        // The original is drawn 1.5 times wider than the 640 px file, 640 × 1.5 = 960, while the
        // thumbnail would stay at 640.
        assertEquals(960, originalWidth(big)); // the original at 1.5, not the 640 px thumbnail
        fling(big, 900, 100);
        assertEquals("3/3", count(big));
        assertEquals(960, originalWidth(big));
        // Swiping left from the last photo wraps to the first: 2/3, 3/3, then 1/3. The swipe to
        // the right below wraps back from 1/3 to 3/3.
        fling(big, 900, 100);
        assertEquals("1/3", count(big));
        fling(big, 100, 900);
        assertEquals("3/3", count(big));

        View title = big.findViewById(R.id.tile_menu);
        // Settles at most 100 times until the title bar starts to fade.
        for (int i = 0; i < 100 && title.getAlpha() == 1f; i++) {
            settle();
        }
        assertTrue(title.getAlpha() < 1f);

        View play = big.findViewById(R.id.folder_button_play);
        click(play);
        assertTrue(player[0].isPlaying());
        // The button's background shows the pause icon while playing and the play icon again after
        // the second tap.
        assertEquals(R.drawable.bt_voise_pause, shadowOf(play.getBackground()).getCreatedFromResId());
        click(play);
        assertFalse(player[0].isPlaying());
        assertEquals(R.drawable.bt_voise_play, shadowOf(play.getBackground()).getCreatedFromResId());
    }

    @Test
    public void deleteAsksAndTheLastFolderIsCleared() throws Exception {
        var list = openList();
        var edit = openFolder(list, 0);
        addPhotos(edit, "a.png");
        edit.onBackPressed();
        returnTo(list, 16, edit);
        click(list.findViewById(R.id.imagefolder_view_edit_button1));
        var second = next(list, NoteImagefolderViewEdit.class);
        second.onBackPressed();
        returnTo(list, 16, second);

        // The negative button closes the dialog without deleting, so both rows remain.
        click(deleteAsks(list, 1, "删除该照片收纳夹").getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(2, LitePal.findAll(Cnimagefolder.class).size());
        confirm(deleteAsks(list, 1, "删除该照片收纳夹"));
        assertEquals("照片收纳夹：1个", count(list));
        assertEquals(1, LitePal.findAll(Cnimagefolder.class).size());

        // With one folder left, the delete button clears it instead: the count goes to 0, its
        // thumbnails are removed from the files folder and the card's first frame hides.
        confirm(deleteAsks(list, 0, "清空照片收纳夹内容"));
        assertEquals(0, folder(1).note_num);
        assertEquals(0, minis(list));
        assertEquals(View.INVISIBLE, cell(list, 0).findViewById(R.id.imagefolder_bk1).getVisibility());
    }

    @Test
    public void pathsMinisAndDegreesRoundTrip() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Cnimagefolder row = new Cnimagefolder(1);
        row.note_imagepath = "/sd/p1.jpg|#/sd/p2.jpg";
        // Thumbnails are stored by file name only, and those files must exist in the app's files
        // folder for the edit screen to load them.
        row.note_imagemini = new File(photo(app, "m1.jpg")).getName() + "|#" + new File(photo(app, "m2.jpg")).getName();
        row.degree = "90|#0";
        row.save();

        var edit = openFolder(openList(), 0);
        assertEquals("收纳：2/50张", count(edit));
        edit.onBackPressed();
        Cnimagefolder saved = folder(1);
        // Leaving the edit screen must write back the paths, minis and degrees unchanged, 90
        // included; the three strings are concatenated so one assertion compares all of them.
        assertEquals(row.note_imagepath + row.note_imagemini + row.degree,
                saved.note_imagepath + saved.note_imagemini + saved.degree);
    }

    @Test
    public void capacityFollowsSpriteLevelAndTheLonePlaceholderCountsAsNone() throws Exception {
        var list = openList();
        CMastermenu master = LitePal.findAll(CMastermenu.class).get(0);
        // The capacity shown depends on petsprite_level: 150 at level 3, 100 at level 7, and 50
        // for the row as first saved.
        master.petsprite_level = 3;
        master.save();
        var edit = openFolder(list, 0);
        assertEquals("收纳：0/150张", count(edit));
        addPhotos(edit, "a.png"); // fills the placeholder in place
        assertEquals("收纳：1/150张", count(edit));
        assertEquals(1, edit.recyclerView.getAdapter().getItemCount());
        // Deleting the only photo clears the placeholder instead of removing it, and the label
        // then reads with the 照片 prefix.
        confirm(deleteAsks(edit, 0, "清空照片内容"));
        assertEquals("照片收纳：0/150张", count(edit));
        edit.onBackPressed();
        returnTo(list, 16, edit);
        assertEquals(0, folder(1).note_num);

        master.petsprite_level = 7;
        master.save();
        assertEquals("收纳：0/100张", count(openFolder(list, 0)));
    }

    @Test
    public void tappingTheEmptyPlaceholderAsksForStorage() throws Exception {
        var edit = openFolder(openList(), 0);
        click(cell(edit, 0).findViewById(R.id.image_edit_recycler_image1));
        // The permission request is made from the polling thread, so the test waits until it has
        // been recorded.
        await(() -> shadowOf(edit).getLastRequestedPermission() != null);
        assertEquals(124, shadowOf(edit).getLastRequestedPermission().requestCode);
        assertEquals(View.VISIBLE, edit.permission.getVisibility());
    }

    @Test
    public void leavingTheScreensEndsTheirThreadsAndReleasesThePlayers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new CMastermenu().save();
        assertEquals(0, threadsLeftAfterDestroy(NoteImagefolderView.class, new Intent()));
        // Row 1 was saved when the list screen started above, and it is filled here with one
        // photo, its thumbnail name and a music path.
        Cnimagefolder row = folder(1);
        row.note_imagepath = photo(app, "a.png");
        row.note_imagemini = "a.png";
        row.degree = "0";
        row.note_imageaudio = new File(app.getExternalFilesDir(null), "song.mp3").getPath();
        // The music file itself is never written; registering media info for its path is enough
        // for the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(row.note_imageaudio), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_note", row);
        // Both screens take the folder row serialized in a Bundle under extra_note, plus
        // extra_data 0.
        Intent intent = new Intent().putExtra("bundle", bundle).putExtra("extra_data", 0);
        assertEquals(0, threadsLeftAfterDestroy(NoteImagefolderViewEdit.class, intent));
        List<MediaPlayer> players = new ArrayList<>();
        // The listener is set only before the viewer runs, so exactly its two players are
        // collected, and both must reach END after destroy.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p)); // the screen's own and the music's
        assertEquals(0, threadsLeftAfterDestroy(NoteImagefolderViewEditBig.class, intent));
        assertEquals(List.of(ShadowMediaPlayer.State.END, ShadowMediaPlayer.State.END),
                players.stream().map(p -> shadowOf(p).getState()).toList());
    }

    @Test
    public void tapsOnAFolderBeingRemovedAreIgnoredAndThePhotosLeftAreCounted() throws Exception {
        for (int id = 1; id <= 2; id++) {
            Cnimagefolder row = new Cnimagefolder(id);
            // Folder 1 holds 2 photos and folder 2 holds 3, so the label left after deleting
            // folder 1 reads 3.
            row.note_num = id + 1;
            row.save();
        }
        var list = openList();
        View card = cell(list, 0).findViewById(R.id.imagefolder_edit_recycler_layout);
        View del = cell(list, 0).findViewById(R.id.imagefolder_edit_del_button);
        confirm(deleteAsks(list, 0, "删除该照片收纳夹"));
        // The card and delete views captured before the delete have no adapter position any more,
        // so these taps must neither open a folder nor delete another one.
        click(card); // the card is still animating out: no position
        click(del);
        assertEquals("照片收纳夹：1个", count(list));
        assertEquals("收纳：3张", text(list.findViewById(R.id.imagefolder_image_num))); // the photos left, not the folders
        assertNull(shadowOf(list).getNextStartedActivityForResult());
    }
}
