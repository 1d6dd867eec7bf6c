/*
 * Drives the video folder screens through the ScreenTest helpers: main menu, folder list, folder
 * editor and full-screen player, with Cnvideofolder rows in LitePal as the shared state. Helpers
 * force a layout to reach RecyclerView cells, confirm AlertDialogs by title, seed rows whose
 * fields join entries with "|#", and answer the picker with a file or document Uri. Tests check
 * the count texts, the row saved when the editor is left with back, thumbnails built from
 * ShadowMediaMetadataRetriever frames, what deleting a last video or folder does, and that
 * destroyed screens leave no thread alive.
 */
package com.cyrivio.administrator.QuickNote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrivio.administrator.QuickNote.main.MyMainView;
import com.cyrivio.administrator.QuickNote.main.NoteVideofolderView;
import com.cyrivio.administrator.QuickNote.main.NoteVideofolderViewEdit;
import com.cyrivio.administrator.QuickNote.main.NoteVideofolderViewEditBig;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;
import com.cyrivio.administrator.QuickNote.master.Cnvideofolder;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;

public class VideoFoldersTest extends ScreenTest {

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a view, then waits for the polling threads to start the next screen (if any). */
    private static void tap(View v) throws InterruptedException {
        v.performClick();
        // Clicks are taken by polling threads, so this settles up to 25 times (about six seconds)
        // until a start is pending. peek does not consume it, so next() still finds it.
        for (int i = 0; i < 25 && shadowOf((Activity) v.getContext()).peekNextStartedActivityForResult() == null; i++) {
            settle();
        }
    }

    /**
     * Under Robolectric the RecyclerView has no view holders until measured and laid out; a
     * position not laid out gives null and a NullPointerException. Both the list and the editor
     * are looked up by this same recycler id.
     */
    private static View cell(Activity a, int pos, int id) {
        RecyclerView rv = a.findViewById(R.id.vclip_nvideofolder_view_recycler);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    /**
     * Fails unless the latest dialog is an AlertDialog with exactly this title; only the positive
     * button is pressed.
     */
    private static void confirm(String title) throws InterruptedException {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static NoteVideofolderView openList() throws InterruptedException {
        MyMainView menu = start(MyMainView.class, new Intent());
        tap(menu.findViewById(R.id.main_view_button4));
        return next(menu, NoteVideofolderView.class);
    }

    private static NoteVideofolderViewEdit openFolder(NoteVideofolderView list, int pos) throws InterruptedException {
        tap(cell(list, pos, R.id.imagefolder_edit_recycler_layout));
        return next(list, NoteVideofolderViewEdit.class);
    }

    /**
     * Creates an empty file, truncating one of the same name.
     */
    private static File file(Activity a, String name) throws Exception {
        File f = new File(a.getExternalFilesDir(null), name);
        new FileOutputStream(f).close();
        return f;
    }

    /** 添加 → (first time: the system's storage request, which the user allows) → the video picker (22). */
    private static void pick(NoteVideofolderViewEdit edit, File video, boolean first) throws InterruptedException {
        // On the first add the screen shows its Permission overlay and asks with request code 124
        // before the picker.
        edit.findViewById(R.id.videofolder_view_edit_button1).performClick();
        if (first) {
            assertEquals(View.VISIBLE, edit.findViewById(R.id.Permission).getVisibility());
            assertEquals(124, shadowOf(edit).getNextStartedActivityForResult().requestCode);
            shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // After granting, the test calls the callback itself, with empty arrays.
            edit.onRequestPermissionsResult(124, new String[0], new int[0]);
        }
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(22, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // Answers the picker with a plain file Uri.
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        settle();
    }

    /**
     * seed(a, 1, "a.mp4", "b.3gp") gives note_imagepath "<dir>/a.mp4|#<dir>/b.3gp", note_imagemini
     * "minia.mp4.jpg|#minib.3gp.jpg", degree "0|#0" and note_num 2. Videos are kept by full path,
     * thumbnails by name only, and both files are empty.
     */
    private static Cnvideofolder seed(Activity a, int id, String... videos) throws Exception {
        Cnvideofolder f = new Cnvideofolder(id);
        for (String v : videos) {
            String sep = f.note_imagepath.isEmpty() ? "" : "|#";
            f.note_imagepath += sep + file(a, v).getPath();
            f.note_imagemini += sep + file(a, "mini" + v + ".jpg").getName();
            f.degree += sep + "0";
        }
        f.note_num = videos.length;
        f.save();
        return f;
    }

    @Test
    public void newFolderIsCountedAndOpensTheEditorAndTappingACardOpensIt() throws Exception {
        NoteVideofolderView list = openList();
        // No row was seeded, so the single folder counted here comes from opening the screens.
        assertEquals("视频收纳夹：1个", text(list, R.id.video_text3));

        tap(list.findViewById(R.id.videofolder_view_edit_button1)); // 新建
        NoteVideofolderViewEdit edit = next(list, NoteVideofolderViewEdit.class);
        // The new folder takes the next ID and its row is saved before the editor comes up.
        assertEquals(2, edit.extra_note.note_ID);
        assertEquals(2, LitePal.findAll(Cnvideofolder.class).size());
        edit.onBackPressed();
        // The editor was started with request code 20.
        returnTo(list, 20, edit);
        assertEquals("视频收纳夹：2个", text(list, R.id.video_text3));

        assertEquals(1, openFolder(list, 0).extra_note.note_ID);
    }

    @Test
    public void addedVideoGetsAFrameThumbnailAndBackSavesTheFolder() throws Exception {
        NoteVideofolderView list = openList();
        NoteVideofolderViewEdit edit = openFolder(list, 0);
        assertEquals("视频主题：", text(edit, R.id.video_text2));
        // Opens the theme input; menu_image2 then applies the typed text.
        edit.findViewById(R.id.folder_input_edit).performClick();
        settle();
        ((EditText) edit.findViewById(R.id.videofoder_edit_input_text1)).setText("旅行");
        edit.findViewById(R.id.menu_image2).performClick();
        settle();
        assertEquals("视频主题：旅行", text(edit, R.id.video_text2));

        File a = file(edit, "a.mp4");
        // The frame at time 1 is what the screen gets as this video's thumbnail source.
        ShadowMediaMetadataRetriever.addFrame(a.getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        pick(edit, a, true);
        assertEquals("视频收纳：1/50条", text(edit, R.id.video_text3));
        File b = file(edit, "b.mp4");
        ShadowMediaMetadataRetriever.addFrame(b.getPath(), 1, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        pick(edit, b, false);
        assertEquals("视频收纳：2/50条", text(edit, R.id.video_text3));

        edit.onBackPressed();
        returnTo(list, 20, edit);
        Cnvideofolder saved = LitePal.findAll(Cnvideofolder.class).get(0);
        assertEquals(2, saved.note_num);
        assertEquals("旅行", saved.note_text);
        assertEquals(a.getPath() + "|#" + b.getPath(), saved.note_imagepath);
        for (String mini : saved.note_imagemini.split("\\|#")) {
            // Each thumbnail name starts with "minivideo" plus the folder's ID, 1 here.
            assertTrue(mini, mini.startsWith("minivideo1") && mini.endsWith(".jpg"));
            assertTrue(new File(edit.getExternalFilesDir(null), mini).length() > 0);
        }
        // 卡片最多显示三张缩略图：两个视频占前两格
        assertEquals(View.VISIBLE, cell(list, 0, R.id.imagefolder_bk2).getVisibility());
        assertEquals(View.INVISIBLE, cell(list, 0, R.id.imagefolder_bk3).getVisibility());
    }

    @Test
    public void tappingTheEmptyTileAsksForStorageThenAddsThePickedVideo() throws Exception {
        NoteVideofolderViewEdit edit = openFolder(openList(), 0);
        tap(cell(edit, 0, R.id.video_edit_recycler_image1)); // the polling thread takes the tap
        assertEquals(View.VISIBLE, edit.findViewById(R.id.Permission).getVisibility());
        ShadowActivity.IntentForResult ask = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(124, ask.requestCode);
        shadowOf(edit.getApplication()).grantPermissions(
                ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        edit.onRequestPermissionsResult(124, new String[0], new int[0]);
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(22, picker.requestCode);
        Bitmap square = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(fromDownloads(edit, "a.mp4", square)));
        settle();
        assertEquals("视频收纳：1/50条", text(edit, R.id.video_text3));
        ImageView thumb = (ImageView) cell(edit, 0, R.id.video_edit_recycler_image1);
        Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        assertEquals(512, shown.getWidth());
        assertFalse(shown.isRecycled()); // a 512 px square frame is its own thumbnail
    }

    /** A video of the media library as the Downloads document provider of recent Android gives it: "msf:" + its id. */
    private static Uri fromDownloads(Activity a, String name, Bitmap frame) throws Exception {
        // Registers a provider for the Downloads documents authority and gives it the
        // documents-provider intent filter.
        String authority = "com.android.providers.downloads.documents";
        ComponentName provider = new ComponentName("com.android.providers.downloads", "DownloadStorageProvider");
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        pm.addProviderIfNotPresent(provider).authority = authority;
        pm.addIntentFilterForProvider(provider, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        Uri media = a.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // The empty video file is created at the path MusicTest.path gives for the new MediaStore
        // row, and the frame is registered under that path.
        File video = new File(MusicTest.path(a, media));
        video.getParentFile().mkdirs();
        video.createNewFile();
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, frame);
        // The document id is "msf:" followed by the row's id.
        return DocumentsContract.buildDocumentUri(authority, "msf:" + ContentUris.parseId(media));
    }

    @Test
    public void tappingAVideoPlaysItAndBackLeavesTheFolderAsItWas() throws Exception {
        MyMainView menu = start(MyMainView.class, new Intent());
        // Rows are seeded before the list opens, so the list reads both videos.
        Cnvideofolder f = seed(menu, 1, "a.mp4", "b.3gp");
        tap(menu.findViewById(R.id.main_view_button4));
        NoteVideofolderViewEdit edit = openFolder(next(menu, NoteVideofolderView.class), 0);

        tap(cell(edit, 1, R.id.video_edit_recycler_image1));
        NoteVideofolderViewEditBig big = next(edit, NoteVideofolderViewEditBig.class);
        // The second of two videos was tapped, so the counter reads 2/2.
        assertEquals("2/2", text(big, R.id.video_image_textID));
        ShadowVideoView video = shadowOf((VideoView) big.findViewById(R.id.video_view));
        assertEquals(f.note_imagepath.split("\\|#")[1], video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        big.onBackPressed();
        // Back sets a result whose data_return extra is 10.
        assertEquals(10, shadowOf(big).getResultIntent().getIntExtra("data_return", -1));
        returnTo(edit, 21, big);
        assertFalse(edit.isFinishing());
        // Playing a video leaves the stored paths untouched.
        assertEquals(f.note_imagepath, LitePal.findAll(Cnvideofolder.class).get(0).note_imagepath);
    }

    @Test
    public void deletingAVideoAsksThenRemovesItAndTheLastIsCleared() throws Exception {
        MyMainView menu = start(MyMainView.class, new Intent());
        seed(menu, 1, "a.mp4", "b.mp4");
        tap(menu.findViewById(R.id.main_view_button4));
        NoteVideofolderView list = next(menu, NoteVideofolderView.class);
        NoteVideofolderViewEdit edit = openFolder(list, 0);

        cell(edit, 0, R.id.video_edit_del_button).performClick();
        confirm("删除该视频");
        assertEquals("视频收纳：1/50条", text(edit, R.id.video_text3));
        // The removed video's thumbnail file, named as seed named it, is deleted with it.
        assertFalse(new File(edit.getExternalFilesDir(null), "minia.mp4.jpg").exists());
        cell(edit, 0, R.id.video_edit_del_button).performClick();
        // Deleting the only video left asks under a different title than deleting one of several.
        confirm("清空视频内容");
        assertEquals("视频收纳：0/50条", text(edit, R.id.video_text3));

        edit.onBackPressed(); // 占位格不计数
        returnTo(list, 20, edit);
        Cnvideofolder saved = LitePal.findAll(Cnvideofolder.class).get(0);
        assertEquals(0, saved.note_num);
        // The cleared folder is saved with no paths and a count of 0.
        assertEquals("", saved.note_imagepath);
    }

    @Test
    public void deletingAFolderAsksThenRemovesItAndTheLastIsCleared() throws Exception {
        MyMainView menu = start(MyMainView.class, new Intent());
        seed(menu, 1, "a.mp4");
        seed(menu, 2, "b.mp4");
        tap(menu.findViewById(R.id.main_view_button4));
        NoteVideofolderView list = next(menu, NoteVideofolderView.class);

        cell(list, 0, R.id.imagefolder_edit_del_button).performClick();
        // Folder 2's row moves into ID 1 after folder 1 is removed.
        confirm("删除该视频收纳夹");
        assertEquals("视频收纳夹：1个", text(list, R.id.video_text3));
        Cnvideofolder left = LitePal.findAll(Cnvideofolder.class).get(0);
        assertEquals(1, left.note_ID); // 后面的收纳夹前移
        assertTrue(left.note_imagepath.endsWith("b.mp4"));

        cell(list, 0, R.id.imagefolder_edit_del_button).performClick();
        // The last folder is cleared, not removed: its row remains with empty paths.
        confirm("清空视频收纳夹内容");
        assertEquals(1, LitePal.findAll(Cnvideofolder.class).size());
        assertEquals("", LitePal.findAll(Cnvideofolder.class).get(0).note_imagepath);
        // Clearing the folder also deletes its thumbnail files.
        assertFalse(new File(list.getExternalFilesDir(null), "minib.mp4.jpg").exists());
    }

    @Test
    public void onlyMp4And3gpAreAddedAndWithoutAFrameTheThumbnailIsImagebk() throws Exception {
        NoteVideofolderView list = openList();
        NoteVideofolderViewEdit edit = openFolder(list, 0);
        assertEquals("视频收纳：0/50条", text(edit, R.id.video_text3)); // 占位格不计数
        // A .avi is refused, yet the first add still goes through the storage request.
        pick(edit, file(edit, "x.avi"), true);
        assertEquals("视频收纳：0/50条", text(edit, R.id.video_text3));
        pick(edit, file(edit, "z.3gp"), false);
        assertEquals("视频收纳：1/50条", text(edit, R.id.video_text3));
        ImageView thumb = (ImageView) cell(edit, 0, R.id.video_edit_recycler_image1);
        // No frame was registered for z.3gp, so the cell shows the screen's own tempbitmap
        // instance.
        assertSame(edit.tempbitmap, ((BitmapDrawable) thumb.getDrawable()).getBitmap());
    }

    @Test
    public void tapsOnAVideoOrFolderBeingRemovedAreIgnoredAndTheVideosLeftAreCounted() throws Exception {
        MyMainView menu = start(MyMainView.class, new Intent());
        seed(menu, 1, "a.mp4", "b.mp4");
        seed(menu, 2, "c.mp4", "d.mp4", "e.mp4");
        tap(menu.findViewById(R.id.main_view_button4));
        NoteVideofolderView list = next(menu, NoteVideofolderView.class);
        NoteVideofolderViewEdit edit = openFolder(list, 0);
        View video = cell(edit, 0, R.id.video_edit_recycler_image1), del = cell(edit, 0, R.id.video_edit_del_button);
        del.performClick();
        confirm("删除该视频");
        video.performClick(); // the cell is still animating out: no position
        // A second delete on the same cell must be ignored; the count staying at 1 shows only one
        // video went.
        del.performClick();
        settle();
        assertEquals("视频收纳：1/50条", text(edit, R.id.video_text3));
        edit.onBackPressed();
        returnTo(list, 20, edit);

        View card = cell(list, 0, R.id.imagefolder_edit_recycler_layout);
        del = cell(list, 0, R.id.imagefolder_edit_del_button);
        del.performClick();
        confirm("删除该视频收纳夹");
        card.performClick();
        // The card's tap and second delete come while it is being removed; the final assertion
        // shows no screen was started.
        del.performClick();
        settle();
        assertEquals("视频收纳夹：1个", text(list, R.id.video_text3));
        assertEquals("视频收纳：3条", text(list, R.id.imagefolder_image_num)); // the videos left, not the folders
        assertNull(shadowOf(list).getNextStartedActivityForResult());
    }

    @Test
    public void screensLeaveNoThreadRunningOnceDestroyed() throws Exception {
        // A CMastermenu row is saved before the list screen is built.
        new CMastermenu().save();
        assertEquals(0, threadsLeftAfterDestroy(NoteVideofolderView.class, new Intent()));
        Bundle bundle = new Bundle();
        // The editor reads its folder from the "extra_note" key of the Bundle held in the "bundle"
        // extra.
        bundle.putSerializable("extra_note", new Cnvideofolder(1));
        assertEquals(0, threadsLeftAfterDestroy(NoteVideofolderViewEdit.class, new Intent().putExtra("bundle", bundle)));
    }
}
