package com.cyrivio.administrator.QuickNote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrivio.administrator.QuickNote.assist.FileUtils;
import com.cyrivio.administrator.QuickNote.main.MyMainView;
import com.cyrivio.administrator.QuickNote.main.NoteMusicfolderView;
import com.cyrivio.administrator.QuickNote.main.NoteMusicfolderViewEdit;
import com.cyrivio.administrator.QuickNote.main.NoteMusicfolderViewEditBig;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;
import com.cyrivio.administrator.QuickNote.master.Cnmusicfolder;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Music folders: the list, the folder editor and the player, driven by taps, with the permission
 * request and the audio picker answered by hand.
 */
public class MusicTest extends ScreenTest {

    /** A 2 s silent WAV in the music library; its content Uri is what the audio picker gives. */
    static Uri song(Context context, String name) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // The insert decides the file path, and the file is written afterwards at the DATA path
        // the row reports, so the picked Uri and the file match.
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        File file = new File(path(context, uri));
        // The parent folder may not exist yet in the test file system.
        file.getParentFile().mkdirs();
        // 44 header bytes plus 16000 data bytes; the RIFF size written below is the file length
        // minus 8, so 16044 - 8 = 16036.
        byte[] wav = new byte[44 + 16000]; // PCM, mono, 8 kHz, 8 bit
        ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(36 + 16000)
                .put("WAVEfmt ".getBytes()).putInt(16).putInt(0x10001).putInt(8000).putInt(8000).putInt(0x80001)
                .put("data".getBytes()).putInt(16000);
        Files.write(file.toPath(), wav);
        // ShadowMediaPlayer takes the length from this MediaInfo (2000 ms, checked as the seekbar
        // maximum), not from the file, and rejects a data source with nothing registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        return uri;
    }

    static String path(Context context, Uri uri) {
        // Use only for a Uri that has a row: on an empty cursor getString throws.
        try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static View item(Activity a, int recycler, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so a
        // NullPointerException here means the list has not shown that item.
        return ((RecyclerView) a.findViewById(recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    static NoteMusicfolderView openList() throws Exception {
        MyMainView menu = start(MyMainView.class, new Intent().putExtra("extra_data", false));
        menu.findViewById(R.id.main_view_button5).performClick();
        settle();
        return next(menu, NoteMusicfolderView.class);
    }

    static NoteMusicfolderViewEdit openFolder(NoteMusicfolderView list, int position) throws Exception {
        item(list, R.id.vclip_nmusicfolder_view_recycler, position).findViewById(R.id.imagefolder_edit_recycler_layout).performClick();
        settle();
        return next(list, NoteMusicfolderViewEdit.class);
    }

    /** 添加 for each song, answered by the picker; the first time asks for the permission. */
    static void add(NoteMusicfolderViewEdit edit, Uri... songs) throws Exception {
        for (Uri song : songs) {
            edit.findViewById(R.id.musicfolder_view_edit_button1).performClick();
            settle();
            ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
            // 124 is the permission request, which comes only while storage is not yet granted;
            // the picker request follows it.
            if (pick.requestCode == 124) {
                assertEquals(View.VISIBLE, edit.findViewById(R.id.Permission).getVisibility());
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions( // all that is asked for
                        pick.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
                // Empty arrays are enough here because the grant above is what the screen reads.
                edit.onRequestPermissionsResult(124, new String[0], new int[0]);
                settle();
                pick = shadowOf(edit).getNextStartedActivityForResult();
            }
            // 23 is the audio pick, and its result carries the song's content Uri.
            assertEquals(23, pick.requestCode);
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
            shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(song));
            settle();
        }
    }

    @Test
    public void newFolderOpensItsEditorAndTheThemeIsSavedOntoTheNewRow() throws Exception {
        NoteMusicfolderView list = openList();
        // A fresh list holds one folder, so 新建 makes folder 2.
        assertEquals("音乐收纳夹：1个", text(list, R.id.music_text3));
        list.findViewById(R.id.musicfolder_view_edit_button1).performClick(); // 新建
        settle();
        NoteMusicfolderViewEdit edit = next(list, NoteMusicfolderViewEdit.class);
        assertEquals("音乐收纳：0/50首", text(edit, R.id.music_text3));
        edit.findViewById(R.id.folder_input_edit).performClick();
        settle();
        ((TextView) edit.findViewById(R.id.musicfoder_edit_input_text1)).setText("晨曲");
        edit.findViewById(R.id.menu_image2).performClick();
        settle();
        assertEquals("音乐主题：晨曲", text(edit, R.id.music_text2));
        edit.findViewById(R.id.tileButton).performClick();
        // 28 is the request code under which the list opened the editor.
        returnTo(list, 28, edit);

        assertEquals("音乐收纳夹：2个", text(list, R.id.music_text3));
        // The new folder takes the next note_ID, which is 2 here.
        Cnmusicfolder row = LitePal.where("note_ID = ?", "2").find(Cnmusicfolder.class).get(0);
        assertEquals("晨曲", row.note_text);
        assertEquals(0, row.note_num); // the empty placeholder is no song
        // Position 1 is the new folder, and reopening it must show the saved theme.
        assertEquals("音乐主题：晨曲", text(openFolder(list, 1), R.id.music_text2));
    }

    @Test
    public void pickedSongsAreAddedAndSavedJoinedOntoTheFolder() throws Exception {
        NoteMusicfolderView list = openList();
        NoteMusicfolderViewEdit edit = openFolder(list, 0);
        Uri a = song(edit, "a.wav"), b = song(edit, "b.wav");
        add(edit, a, b);
        assertEquals("音乐收纳：2/50首", text(edit, R.id.music_text3));
        assertEquals(new File(path(edit, b)).getName(), text(item(edit, R.id.vclip_nmusicfolder_view_vmusic_recycler, 1), R.id.music_text));

        edit.findViewById(R.id.musicfolder_view_edit_button2).performClick(); // 保存
        returnTo(list, 28, edit);
        Cnmusicfolder row = LitePal.findAll(Cnmusicfolder.class).get(0);
        // Paths are stored in the order picked, joined by |#, with no trailing separator.
        assertEquals(path(edit, a) + "|#" + path(edit, b), row.note_musicpath);
        assertEquals(2, row.note_num);
        assertEquals("收纳：2首", text(item(list, R.id.vclip_nmusicfolder_view_recycler, 0), R.id.imagefolder_image_num));
    }

    @Test
    public void tappingTheEmptyCardAsksForStorageThenAddsThePickedSong() throws Exception {
        NoteMusicfolderViewEdit edit = openFolder(openList(), 0);
        item(edit, R.id.vclip_nmusicfolder_view_vmusic_recycler, 0).findViewById(R.id.music_edit_recycler_image1).performClick();
        // The tap is read by a polling thread, so settle up to 10 times until the request appears.
        for (int i = 0; i < 10 && shadowOf(edit).peekNextStartedActivityForResult() == null; i++) {
            settle(); // the polling thread takes the tap
        }
        assertEquals(View.VISIBLE, edit.findViewById(R.id.Permission).getVisibility());
        ShadowActivity.IntentForResult ask = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(124, ask.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        edit.onRequestPermissionsResult(124, new String[0], new int[0]);
        settle();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(23, pick.requestCode);
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(song(edit, "a.wav")));
        settle();
        assertEquals("音乐收纳：1/50首", text(edit, R.id.music_text3));
    }

    @Test
    public void thePlayerPlaysTheTappedSongPausesFollowsSeeksAndChangesTrack() throws Exception {
        NoteMusicfolderViewEdit edit = openFolder(openList(), 0);
        Uri a = song(edit, "a.wav"), b = song(edit, "b.wav");
        add(edit, a, b);
        item(edit, R.id.vclip_nmusicfolder_view_vmusic_recycler, 1).findViewById(R.id.music_edit_recycler_image1).performClick();
        settle();
        NoteMusicfolderViewEditBig big = next(edit, NoteMusicfolderViewEditBig.class);
        assertEquals(new File(path(edit, b)).getName(), text(big, R.id.music_text)); // in fonts/typeface10.ttf
        assertEquals("2/2", text(big, R.id.music_image_textID));

        View play = big.findViewById(R.id.music_button_play);
        // Playback starts after a delay; settle up to 40 times until the pause icon shows it is
        // playing.
        for (int i = 0; i < 40 && button(play) != R.drawable.bt_voise_pause; i++) {
            settle(); // it starts playing by itself after a moment
        }
        assertEquals(R.drawable.bt_voise_pause, button(play));
        SeekBar seekbar = big.findViewById(R.id.seekbar);
        assertEquals(2000, seekbar.getMax());
        int at = seekbar.getProgress();
        // Moving the clock 500 ms advances the player's position and lets the seekbar update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
        assertTrue(seekbar.getProgress() >= at + 500); // it follows playback

        play.performClick();
        assertEquals(R.drawable.bt_voise_play, button(play));
        settle();
        // x sits three quarters along the track inside the padding: 2000 ms * 3/4 = 1500 ms, with
        // 10 ms allowed for pixel rounding.
        int x = seekbar.getPaddingLeft() + (seekbar.getWidth() - seekbar.getPaddingLeft() - seekbar.getPaddingRight()) * 3 / 4;
        long t = SystemClock.uptimeMillis();
        seekbar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        seekbar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
        settle();
        assertTrue(Math.abs(seekbar.getProgress() - 1500) <= 10); // the player went there
        play.performClick();
        assertEquals(R.drawable.bt_voise_pause, button(play));

        // From the last song (2/2), next wraps round to the first (1/2), and last wraps back
        // again.
        big.findViewById(R.id.music_button_next).performClick();
        settle();
        assertEquals("1/2", text(big, R.id.music_image_textID));
        assertEquals(new File(path(edit, a)).getName(), text(big, R.id.music_text));
        big.findViewById(R.id.music_button_last).performClick();
        settle();
        assertEquals("2/2", text(big, R.id.music_image_textID));
        // A fling to the left moves to the next song; a fling to the right goes back.
        fling(big, 600, 100); // to the left: next
        assertEquals("1/2", text(big, R.id.music_image_textID));
        fling(big, 100, 600); // to the right: back
        assertEquals("2/2", text(big, R.id.music_image_textID));
        big.findViewById(R.id.tileButton).performClick();
        returnTo(edit, 29, big);
    }

    @Test
    public void thePlayerOpensAnEmptyFolderAndBackReturns() throws Exception {
        new CMastermenu().save();
        Bundle bundle = new Bundle();
        // A folder with no songs must still open and close without playing anything.
        bundle.putSerializable("extra_note", new Cnmusicfolder(1));
        NoteMusicfolderViewEditBig big = start(NoteMusicfolderViewEditBig.class, new Intent().putExtra("bundle", bundle));
        big.findViewById(R.id.tileButton).performClick();
        assertEquals(10, shadowOf(big).getResultIntent().getIntExtra("data_return", -1));
    }

    @Test
    public void anUnreadableTrackIsNotStartedAndTheNextOnePlays() throws Exception {
        NoteMusicfolderViewEdit edit = openFolder(openList(), 0);
        Uri a = song(edit, "a.wav"), b = song(edit, "b.wav");
        add(edit, a, b);
        // b's data source fails with an IOException; the listener collects every MediaPlayer
        // created so the newest one can be checked.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path(edit, b)), new IOException("unreadable"));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device: a wrong call is an error
            players.add(p);
        });
        item(edit, R.id.vclip_nmusicfolder_view_vmusic_recycler, 0).findViewById(R.id.music_edit_recycler_image1).performClick();
        settle();
        NoteMusicfolderViewEditBig big = next(edit, NoteMusicfolderViewEditBig.class);
        for (int i = 0; i < 40 && button(big.findViewById(R.id.music_button_play)) != R.drawable.bt_voise_pause; i++) {
            settle(); // autoplay
        }
        big.findViewById(R.id.music_button_next).performClick(); // b cannot be read
        settle();
        // The player given the unreadable file must stay IDLE: it is never prepared or started.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(players.get(players.size() - 1)).getState());
        big.findViewById(R.id.music_button_next).performClick();
        settle();
        // One more next skips past b, and the newest player must be playing.
        assertTrue(players.get(players.size() - 1).isPlaying());
    }

    static int button(View v) {
        // Tells which drawable resource the background was built from: the play icon or the pause
        // icon.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    static void fling(Activity a, float from, float to) throws Exception {
        long t = SystemClock.uptimeMillis();
        // y is taken from music_tubiao1 so the gesture stays on one line; from and to are 500 px
        // apart, covered in 40 ms.
        float y = a.findViewById(R.id.music_tubiao1).getBottom();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, y, 0));
        settle();
    }

    @Test
    public void deleteAsksThenRemovesAndTheLastOneIsCleared() throws Exception {
        NoteMusicfolderView list = openList();
        list.findViewById(R.id.musicfolder_view_edit_button1).performClick();
        settle();
        NoteMusicfolderViewEdit edit = next(list, NoteMusicfolderViewEdit.class); // folder 2
        Uri b = song(edit, "b.wav");
        // a is added first and then b, so deleting position 0 removes a and leaves b.
        add(edit, song(edit, "a.wav"), b);
        del(edit, R.id.vclip_nmusicfolder_view_vmusic_recycler, R.id.music_edit_del_button, "删除该音乐");
        assertEquals("音乐收纳：1/50首", text(edit, R.id.music_text3));
        edit.findViewById(R.id.musicfolder_view_edit_button2).performClick();
        returnTo(list, 28, edit);

        // Deleting folder 1 moves folder 2 down to note_ID 1, along with its songs.
        del(list, R.id.vclip_nmusicfolder_view_recycler, R.id.imagefolder_edit_del_button, "删除该音乐收纳夹");
        assertEquals("音乐收纳夹：1个", text(list, R.id.music_text3));
        Cnmusicfolder row = LitePal.findAll(Cnmusicfolder.class).get(0);
        assertEquals(1, row.note_ID); // folder 2 is now 1
        assertEquals(path(list, b), row.note_musicpath);
        assertEquals(1, row.note_num);
        // With one folder left, delete asks to clear it instead, and the row stays, emptied.
        del(list, R.id.vclip_nmusicfolder_view_recycler, R.id.imagefolder_edit_del_button, "清空音乐收纳夹内容");
        row = LitePal.findAll(Cnmusicfolder.class).get(0);
        assertEquals("", row.note_musicpath);
        assertEquals(0, row.note_num);
    }

    /** Deletes the first item after its dialog, titled {@code title}, is confirmed. */
    static void del(Activity a, int recycler, int button, String title) throws Exception {
        item(a, recycler, 0).findViewById(button).performClick();
        // The dialog is read straight after the tap, with no settle in between.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void getPathGivesTheFileOfAFileOrMediaUriAndNullWithoutOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A file Uri gives its path unchanged; a media Uri gives its DATA column; a media id with
        // no row gives null.
        assertEquals("/sdcard/Music/a.mp3", FileUtils.getPath(context, Uri.parse("file:///sdcard/Music/a.mp3")));
        Uri media = song(context, "c.wav");
        assertEquals(path(context, media), FileUtils.getPath(context, media));
        assertNull(FileUtils.getPath(context, Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "99")));
    }

    @Test
    public void deletingAFolderCountsTheSongsLeftAndTapsOnItWhileItGoesAreIgnored() throws Exception {
        for (int id = 1; id <= 3; id++) {
            Cnmusicfolder row = new Cnmusicfolder(id);
            // note_num is 1, 2 and 3, so deleting folder 1 should leave 2 + 3 = 5 songs.
            row.note_num = id;
            row.save();
        }
        NoteMusicfolderView list = openList();
        View card = item(list, R.id.vclip_nmusicfolder_view_recycler, 0);
        del(list, R.id.vclip_nmusicfolder_view_recycler, R.id.imagefolder_edit_del_button, "删除该音乐收纳夹");
        // A card that is still animating out has no adapter position, so its taps must neither
        // open a folder nor delete again.
        card.findViewById(R.id.imagefolder_edit_recycler_layout).performClick(); // still animating out: no position
        card.findViewById(R.id.imagefolder_edit_del_button).performClick();
        settle();
        assertEquals("音乐收纳夹：2个", text(list, R.id.music_text3));
        assertEquals("收纳：5首", text(list, R.id.imagefolder_image_num)); // the songs left, not the folders
        assertNull(shadowOf(list).getNextStartedActivityForResult());
    }

    @Test
    public void screensLeaveNoThreadRunningOnceDestroyed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new CMastermenu().save();
        assertEquals(0, threadsLeftAfterDestroy(NoteMusicfolderView.class, new Intent()));
        Cnmusicfolder folder = new Cnmusicfolder(1);
        folder.note_musicpath = path(context, song(context, "a.wav"));
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_note", folder);
        Intent intent = new Intent().putExtra("bundle", bundle);
        assertEquals(0, threadsLeftAfterDestroy(NoteMusicfolderViewEdit.class, intent));
        // The player is held in an array so the lambda can store it.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        assertEquals(0, threadsLeftAfterDestroy(NoteMusicfolderViewEditBig.class, intent));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState()); // released with the screen
    }
}
