/*
 * Plays the audio tracks stored in one music-folder note, one track at a time, with previous and
 * next buttons, horizontal flings, a seek bar, a rotating icon and a pulsing wave animation. The
 * folder's paths arrive as one "|#"-joined string in a serialized Cnmusicfolder. They are split
 * into nimagepath and mirrored into cnoteList, and bitID indexes both. A background polling thread
 * counts ticks to rotate the icon, request wave halves and auto-start playback. It hands view work
 * to MyHandler on the main looper or to runOnUiThread. moveID, moveID0 and ismoved keep a single
 * completion or tap from changing the track twice. Banner members load an ad into bannerContainer
 * and show or hide it from the listener callbacks.
 */
package com.cyrivio.administrator.QuickNote.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.cyrivio.administrator.QuickNote.R;
import com.cyrivio.administrator.QuickNote.assist.CalculateUtil;
import com.cyrivio.administrator.QuickNote.assist.DisplayUtil;
import com.cyrivio.administrator.QuickNote.demo.DemoUtil;
import com.cyrivio.administrator.QuickNote.init.ConstantEngine;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;
import com.cyrivio.administrator.QuickNote.master.Cnmusicfolder;
import com.cyrivio.administrator.QuickNote.master.Dnmusicfolder;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.LitePal;

/**
 * Listens to clicks on the title button and the three playback buttons, and receives the banner ad
 * callbacks that toggle the ad container's visibility.
 */
public class NoteMusicfolderViewEditBig extends Activity implements View.OnClickListener,UnifiedBannerADListener {

    /**
     * Rows loaded from LitePal in initPlanMenu; only the first row's background ID is read, so at
     * least one row must exist.
     */
    public List<CMastermenu> masternotes = new ArrayList<CMastermenu>();
    /**
     * One entry per split path, in the same order as nimagepath, so a single bitID selects both
     * the label text and the audio path.
     */
    private List<Dnmusicfolder> cnoteList = new ArrayList<Dnmusicfolder>();

    /**
     * Read from the intent bundle in getActivityData; its note_musicpath holds every track path
     * joined by "|#", or is empty for an empty folder.
     */
    public Cnmusicfolder extra_note = null;
    /**
     * Requested starting track index from the intent, defaulting to 1; initPlanMenu uses it only
     * when it is below the track count, otherwise playback starts at index 0.
     */
    private int extra_data = 1;
    private int extra_dataID = 1;
    /**
     * Set by backActivityData so the polling loop stops doing work on its remaining passes.
     */
    private boolean isclosethread = false;

    /**
     * Replaced with a fresh instance by initMediaplayer for every non-empty track path, and set to
     * null by releaseMediaPlayer.
     */
    private MediaPlayer myPlayer = new MediaPlayer();
    /**
     * True only after the current track's synchronous prepare succeeds; startPlay starts the
     * player only when this is set and otherwise retries initialization.
     */
    private boolean isPlayready = false;
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Split track paths; its length is the track count used for wraparound and for the "n/m"
     * position label.
     */
    public String[] nimagepath = null;
    public boolean isplaymusic = false;
    public float alpha = 1;

    /**
     * Zero-based index of the current track into nimagepath and cnoteList.
     */
    public int bitID = 0;
    private ImageView imageicon ;
    private RelativeLayout imagewave ;
    /**
     * Vertical scale bounds of the wave animation; moveimageview re-rolls one of them on each
     * half-cycle.
     */
    private float wavemax = 1;
    private float wavemin = 0;
    /**
     * isturn selects which half of the wave cycle runs next; isreturn becomes true when a half
     * ends, so the polling thread queues the next one.
     */
    private boolean isturn = true;
    private boolean isreturn = true;
    public boolean isfirstlogin = false;
    private ScaleAnimation scaleAnimation ;
    private LayoutAnimationController loc ;
    private ScaleAnimation scaleAnimation1 ;
    private LayoutAnimationController loc1 ;
    /**
     * Polling-loop tick counter; every fifth tick advances the icon rotation.
     */
    private int count = 0;
    /**
     * Icon rotation in degrees, kept in 0..359 while playing and reset to 0 when not.
     */
    private int angle = 0;
    private GestureDetector gestureDetector;

    /**
     * True while the user drags the seek bar, so the progress timer does not overwrite the thumb
     * position mid-drag.
     */
    private boolean isChanging=false;
    private SeekBar seekbar;

    /**
     * A track change counts as fresh only when moveID equals moveID0 and ismoved is false. ismoved
     * stays true from a change request until the handler has finished loading the new track.
     */
    private long moveID0 = 0;
    private long moveID = 0;
    private boolean ismoved = false;

    /**
     * True until the first play; the first message 2 then keeps bitID instead of advancing, so
     * starting playback does not skip the initial track.
     */
    private boolean isFirst = true;
    /**
     * Auto-start is pending while this is true; any button, fling, pause or stop clears it.
     */
    private boolean isFirstplaystart = true;
    /**
     * Ticks waited before auto-start; 100 ticks with a 5 ms sleep each gives at least about half a
     * second.
     */
    private int startcount = 0;

    public MyHandler handler;

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a finished
     * activity alive, and runs all four message kinds on the looper given to it.
     */
    static class MyHandler extends Handler {
        WeakReference<NoteMusicfolderViewEditBig> mactivity;
        public MyHandler(Looper myLooper,NoteMusicfolderViewEditBig activity) {
            super(myLooper);
            mactivity = new WeakReference<NoteMusicfolderViewEditBig>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //0 旋转图标  1 上一首  2 下一首  3 波形动画
            NoteMusicfolderViewEditBig currentActivity = mactivity.get();
            // The activity may already have been collected when a delayed message arrives.
            if (currentActivity == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Pivot is recomputed from the current size so the rotation stays centred even
                    // if the icon was resized.
                    currentActivity.imageicon.setPivotX(currentActivity.imageicon.getWidth()/2);
                    currentActivity.imageicon.setPivotY(currentActivity.imageicon.getHeight()/2);
                    currentActivity.imageicon.setRotation(currentActivity.angle);
                    break;
                // Previous track, wrapping below zero to the last index: with three tracks, bitID
                // 0 becomes -1 and then 2.
                case 1:
                    currentActivity.stopPlay();
                    currentActivity.bitID = currentActivity.bitID-1;
                    if(currentActivity.bitID<0){
                        currentActivity.bitID =currentActivity.nimagepath.length-1;
                    }
                    currentActivity.setimageview();
                    // A failed load leaves isPlayready false, so the button block below is skipped
                    // and the new track stays silent.
                    try {
                        currentActivity.initMediaplayer(currentActivity.cnoteList.get(currentActivity.bitID).note_musicpath);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The button image follows isplaymusic only when the new track prepared;
                    // playing continues automatically on the new track if it was playing before.
                    if(currentActivity.isPlayready){
                        if(currentActivity.isplaymusic){
                            currentActivity.findViewById(R.id.music_button_play).setBackgroundResource(R.drawable.bt_voise_pause);
                            currentActivity.startPlay(currentActivity.cnoteList.get(currentActivity.bitID).note_musicpath);
                        }
                        else{
                            currentActivity.findViewById(R.id.music_button_play).setBackgroundResource(R.drawable.bt_voise_play);
                        }
                    }
                    // Clearing ismoved re-enables the completion listener's auto-advance for the
                    // newly loaded track.
                    currentActivity.ismoved = false;
                    break;
                case 2:
                    currentActivity.stopPlay();

                    // On the very first play this consumes isFirst and reloads the current track
                    // without moving bitID.
                    if(currentActivity.isFirst)
                        currentActivity.isFirst = false;
                    else{
                        currentActivity.bitID = currentActivity.bitID+1;
                        // Wraps past the end to the first track: with three tracks, bitID 2
                        // becomes 3 and then 0.
                        if(currentActivity.bitID>=currentActivity.nimagepath.length){
                            currentActivity.bitID = 0;
                        }
                    }

                    currentActivity.setimageview();
                    try {
                        currentActivity.initMediaplayer(currentActivity.cnoteList.get(currentActivity.bitID).note_musicpath);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(currentActivity.isPlayready){
                        if(currentActivity.isplaymusic){
                            currentActivity.findViewById(R.id.music_button_play).setBackgroundResource(R.drawable.bt_voise_pause);
                            currentActivity.startPlay(currentActivity.cnoteList.get(currentActivity.bitID).note_musicpath);
                        }
                        else{
                            currentActivity.findViewById(R.id.music_button_play).setBackgroundResource(R.drawable.bt_voise_play);
                        }
                    }
                    currentActivity.ismoved = false;
                    break;
                case 3:
                    // Runs one half of the wave animation; the next half is requested by the
                    // polling thread once isreturn is set again.
                    currentActivity.moveimageview();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getActivityData must run before initPlanMenu, which reads extra_note, and initHandler
        // must run before ThreadRun, whose loop posts to the handler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_nmusicfolder_view_vmusic_big);
        setHalfTransparent();
        getActivityData();
        initHandler();
        initPlanMenu();
        setViewOnClickListener();
        ThreadRun();

        // Only onFling has an effect; every other gesture callback returns false or does nothing.
        gestureDetector = new GestureDetector(this,new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
            }

            @Override
            public boolean onFling(MotionEvent firstEvent, MotionEvent secondEvent, float velocityX, float velocityY) {
                // Finger moving right by more than 30 px selects the previous track: a fling from
                // x=100 to x=200 gives 100-200=-100, so movelast runs. A leftward fling of the
                // same size runs movenext.
                if (firstEvent.getX() - secondEvent.getX() < 0
                        && Math.abs((int) (firstEvent.getX() - secondEvent.getX())) > 30) {
                    movelast();
                    return true;
                }
                else if (firstEvent.getX() - secondEvent.getX() > 0
                        && Math.abs((int) (firstEvent.getX() - secondEvent.getX())) > 30) {
                    movenext();
                    return true;
                }
                return false;
            }
        });
        isfirstlogin = ConstantEngine.Isfirstlogin;
    }

    @Override
    public void onClick(View v) {
        // Every branch clears isFirstplaystart, so any button press cancels the pending
        // auto-start.
        switch (v.getId()) {
            case R.id.tileButton:
                isFirstplaystart = false;
                backActivityData();
                break;
            case R.id.music_button_last:
                isFirstplaystart = false;
                movelast();
                break;
            case R.id.music_button_play:
                isFirstplaystart = false;
                // Toggles playback; pausing keeps the player's position so the next startPlay
                // resumes from it.
                if(isplaymusic){
                    isplaymusic = false;
                    findViewById(R.id.music_button_play).setBackgroundResource(R.drawable.bt_voise_play);
                    pausePlay();
                }
                else{
                    // Message 2 is handled only after this method returns, so startPlay below runs
                    // first. The message then stops the player, clears isFirst without moving
                    // bitID, reloads the same track and starts it again because isplaymusic is
                    // already true.
                    if(isFirst)
                    handler.sendEmptyMessage(2);
                    isplaymusic = true;
                    // Starts the wave cycle; the polling thread queues further halves through
                    // isreturn.
                    handler.sendEmptyMessage(3);
                    findViewById(R.id.music_button_play).setBackgroundResource(R.drawable.bt_voise_pause);
                    startPlay(cnoteList.get(bitID).note_musicpath);
                }
                break;
            case R.id.music_button_next:
                isFirstplaystart = false;
                movenext();
                break;
        }
    }

    /**
     * Polling loop that runs while ConstantEngine.threadFlag is set and the activity is not
     * destroyed, and skips its work once isclosethread is true. Each pass sleeps 5 ms.
     */
    public void ThreadRun() {
        new Thread() {
            public void run() {
                while (ConstantEngine.threadFlag && !isDestroyed()) {
                    if (!isclosethread) {

                        // Rotation advances one degree per five ticks, so one turn takes at least
                        // 360 × 5 × 5 ms, about nine seconds.
                        count++;
                        if(count>=5){
                            count = 0;
                            checkmusicplayvisible();
                        }

                        // 进入界面后稍等片刻自动开始播放
                        if (isFirstplaystart){
                            // The wait is counted in loop passes, not in clock time.
                            if(startcount<100){
                                startcount++;
                            }else{
                                // If the current track failed to prepare, auto-start stays pending
                                // until a user action clears isFirstplaystart.
                                if(isPlayready){
                                    isFirstplaystart = false;
                                    if(!isplaymusic){
                                        // Clearing isFirst here means the first manual track
                                        // change moves bitID instead of reloading the same track.
                                        if(isFirst){
                                            isFirst = false;
                                        }
                                        isplaymusic = true;
                                        handler.sendEmptyMessage(3);
                                        // 按钮在主线程上更换
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                findViewById(R.id.music_button_play).setBackgroundResource(R.drawable.bt_voise_pause);
                                            }
                                        });
                                        // Runs on this background thread, while the button image
                                        // change is posted to the main thread.
                                        startPlay(cnoteList.get(bitID).note_musicpath);
                                    }
                                }
                            }
                        }

                        // isreturn admits at most one queued wave message at a time; the
                        // animation's end listener sets it back to true.
                        if(isplaymusic){
                            if(isreturn){
                                isreturn = false;
                                handler.sendEmptyMessage(3);
                            }
                        }

                    }
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
        }.start();
    }

    @Override
    public void onBackPressed() {
        // Back leaves through the same path as the title button, which stops playback and returns
        // a result.
        backActivityData();
    }

    private void setViewOnClickListener() {
        Button tile = findViewById(R.id.tileButton);
        tile.setBackgroundResource(R.drawable.bt_background_tile_back);
        tile.setOnClickListener(this);
        findViewById(R.id.music_button_last).setOnClickListener(this);
        findViewById(R.id.music_button_play).setOnClickListener(this);
        findViewById(R.id.music_button_next).setOnClickListener(this);
    }

    public void initHandler() {
        // onCreate runs on the main thread, so Looper.myLooper() here is the main looper and
        // handler messages run on the UI thread.
        handler = new MyHandler(Looper.myLooper(), this);
    }

    /**
     * Appends an entry built with its 1-based position and returns its zero-based index; on an
     * empty list it builds Dnmusicfolder(1) and returns 0.
     */
    private int creatnote() {
        int num = cnoteList.size();
        Dnmusicfolder note = new Dnmusicfolder(num + 1);
        cnoteList.add(note);
        return cnoteList.size() - 1;
    }

    private void initPlanMenu() {
        // Opens or creates the LitePal database before the query below.
        LitePal.getDatabase();
        //读取主界面信息
        masternotes.clear();
        masternotes = LitePal.findAll(CMastermenu.class);
        DisplayUtil.setmainbackground(masternotes.get(0).main_backgroudID,this);

        cnoteList.clear();
        // The split pattern escapes '|' because split takes a regex, so "a.mp3|#b.mp3" yields two
        // paths.
        if (!extra_note.note_musicpath.equals("")) {
            nimagepath = extra_note.note_musicpath.split("\\|#");
            for(int i=0;i<nimagepath.length;i++){
                int bit = creatnote();
                cnoteList.get(bit).note_musicpath = nimagepath[i];
                cnoteList.get(bit).isupdate = true;
                cnoteList.get(bit).issavebit = true;
            }
        }
        else{
            // 空收纳夹：和编辑界面一样留一个空条目
            nimagepath = new String[]{""};
            creatnote();
        }
        // Out-of-range start indices are ignored: with three paths, extra_data 5 leaves bitID and
        // moveID at 0. Permission type 2 is checked only when the index is in range.
        if(extra_data<nimagepath.length){
            if(!ConstantEngine.checkPermissionResult(this,2)){
                ConstantEngine.verifyPermissions(this, 2);
            }
            moveID = bitID = extra_data;
        }
        setimageview();
        initPlanMenutiles();
        // An empty path makes initMediaplayer return at once, so an empty folder leaves
        // isPlayready false and play attempts do nothing.
        initMediaplayer(cnoteList.get(bitID).note_musicpath);
    }

    /**
     * Sets the title texts, applies ConstantEngine.TOPMARGIN to the content layout, hides the
     * default title bar and binds the icon, wave and seek bar views that playback code relies on.
     */
    private void initPlanMenutiles() {
        TextView mTitle1 = findViewById(R.id.menu_tile_text1);
        mTitle1.setText("精灵剪辑");
        TextView mTitle2 = findViewById(R.id.menu_tile_musictext);
        //设置顶部边距
        LinearLayout linearLayout = findViewById(R.id.vclip_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        layoutParams.topMargin = ConstantEngine.TOPMARGIN;
        linearLayout.setLayoutParams(layoutParams);

        RelativeLayout relativeLayout = findViewById(R.id.title_layout);
        relativeLayout.setVisibility(View.GONE);

        mTitle2.setText("首页->音乐收纳目录->音乐收纳夹->播放音乐");
        imageicon = findViewById(R.id.music_tubiao1);
        imagewave = findViewById(R.id.music_tubiao3);

        seekbar = findViewById(R.id.seekbar);
        seekbar.setOnSeekBarChangeListener(new MySeekbar());
    }

    /**
     * Called from the polling thread, so it only updates angle and queues message 0; the view is
     * rotated on the main thread.
     */
    private void checkmusicplayvisible() {
        if(isplaymusic){
            angle++;
            if(angle==360)
                angle = 0;
        }else{
            angle = 0;
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * Animates two wave layouts in opposite directions. On the isturn half, music_tubiao3 scales
     * vertically from wavemin up to a freshly rolled wavemax and music_tubiao4 scales back down.
     * On the other half a new wavemin is rolled and the directions swap. Each half's duration is a
     * random CalculateUtil value added to 200 ms or 400 ms.
     */
    private void moveimageview() {
        final RelativeLayout cyrivio_wave1_layout = findViewById(R.id.music_tubiao3);
        final RelativeLayout cyrivio_wave2_layout = findViewById(R.id.music_tubiao4);

        cyrivio_wave1_layout.setVisibility(View.INVISIBLE);
        cyrivio_wave2_layout.setVisibility(View.INVISIBLE);

        if(isturn){
            wavemax = CalculateUtil.calculate_random_pm(0.2f)+0.8f;
            int time = (int)CalculateUtil.calculate_random_pm(100)+200;
            scaleAnimation = new ScaleAnimation(1, 1, wavemin, wavemax,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
            scaleAnimation.setDuration(time);
            loc = new LayoutAnimationController(scaleAnimation);
            loc.setOrder(LayoutAnimationController.ORDER_REVERSE);

            scaleAnimation1 = new ScaleAnimation(1, 1, wavemax, wavemin,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
            scaleAnimation1.setDuration(time);
            loc1 = new LayoutAnimationController(scaleAnimation1);
            loc1.setOrder(LayoutAnimationController.ORDER_REVERSE);
        }
        else{
            wavemin = CalculateUtil.calculate_random_pm(0.2f)+0.3f;
            int time = (int)CalculateUtil.calculate_random_pm(50)+400;
            scaleAnimation = new ScaleAnimation(1, 1, wavemax, wavemin,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
            scaleAnimation.setDuration(time);
            loc = new LayoutAnimationController(scaleAnimation);
            loc.setOrder(LayoutAnimationController.ORDER_REVERSE);

            scaleAnimation1 = new ScaleAnimation(1, 1, wavemin, wavemax,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
            scaleAnimation1.setDuration(time);
            loc1 = new LayoutAnimationController(scaleAnimation1);
            loc1.setOrder(LayoutAnimationController.ORDER_REVERSE);
        }
        cyrivio_wave1_layout.setLayoutAnimation(loc);
        cyrivio_wave1_layout.setVisibility(View.VISIBLE);

        cyrivio_wave2_layout.setLayoutAnimation(loc1);
        cyrivio_wave2_layout.setVisibility(View.VISIBLE);

        // Only this animation's end flips isturn and raises isreturn, which lets the polling
        // thread request the next half.
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(isturn)
                    isturn = false;
                else
                    isturn = true;
                isreturn = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Does nothing for an empty path, keeping the previous player and isPlayready. Otherwise it
     * releases the old player and timer, then prepares the new file synchronously before reporting
     * ready.
     */
    private void initMediaplayer(String audiopath) {

        if (!audiopath.equals("")) {
            releaseMediaPlayer();
            try {
                myPlayer = new MediaPlayer();
                myPlayer.reset();
                myPlayer.setDataSource(audiopath);
                myPlayer.prepare();
                isPlayready = true;
                myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        moveID0 = moveID;
                        ismoved = false;
                        isPlayready = true;
                    }
                });
                // Seek bar units are milliseconds, matching getCurrentPosition and seekTo.
                seekbar.setMax(myPlayer.getDuration());
                mTimer=new Timer();
                // Runs on the Timer's own thread every 10 ms, starting immediately, and copies the
                // playback position into the seek bar unless the user is dragging it.
                mTimerTask=new TimerTask() {
                    @Override
                    public void run() {
                        if(isChanging){
                            return;
                        }
                        seekbar.setProgress(myPlayer.getCurrentPosition());
                    }
                };
                mTimer.schedule(mTimerTask,0,10);
            } catch (Exception e) {
                // 读不了的音乐：新播放器没有准备好
                isPlayready = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Nulling mTimer after cancel makes repeated calls harmless.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * The timer is cancelled before release so its task stops reading the player's position before
     * the player goes away.
     */
    private void releaseMediaPlayer() {
        cancelTimer();
        if (myPlayer != null) {
            myPlayer.release();
            myPlayer = null;
        }
    }

    /**
     * Returns true when playback started. When the track is not ready, it retries initMediaplayer
     * and returns false without playing, so a later call is needed to start it.
     */
    private boolean startPlay(String audiopath) {
        if(isPlayready){
            myPlayer.start();
            myPlayer.setLooping(false);
            myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The track advances on completion only while playing and when no change is
                    // pending; moveID++ and ismoved then block duplicate advances until the
                    // handler finishes.
                    if(isplaymusic && moveID==moveID0 && !ismoved){
                        moveID++;
                        ismoved = true;
                        handler.sendEmptyMessage(2);
                    }
                }
            });
            return true;
        }else{
            initMediaplayer(audiopath);
            return false;
        }
    }

    /**
     * Pauses only a player that is currently playing.
     */
    private void pausePlay() {
        isFirstplaystart = false;
        if (myPlayer != null && myPlayer.isPlaying())
            myPlayer.pause();
    }


    /**
     * After stop the player must be prepared again; callers follow this with initMediaplayer or
     * with release.
     */
    private void stopPlay() {
        isFirstplaystart = false;
        if (myPlayer != null)
            myPlayer.stop();
    }

    /**
     * Cancels the progress timer and releases the player on exit, leaving myPlayer set.
     */
    private void releasePlay() {
        isFirstplaystart = false;
        cancelTimer();
        if (myPlayer != null)
            myPlayer.release();
    }

    /**
     * Both branches queue message 1; they differ only in bookkeeping. A fresh change while playing
     * bumps moveID, and any other case resyncs moveID0 to moveID. Either way ismoved blocks
     * completion auto-advance until the handler clears it.
     */
    private void movelast(){
            isFirstplaystart = false;
            if(isplaymusic && moveID==moveID0 && !ismoved){
                moveID++;
                ismoved = true;
                handler.sendEmptyMessage(1);
            }else{
                moveID0 = moveID;
                ismoved = true;
                handler.sendEmptyMessage(1);
            }
    }

    /**
     * Same bookkeeping as movelast, but it queues message 2 to move forward.
     */
    private void movenext(){
            isFirstplaystart = false;
            if(isplaymusic && moveID==moveID0 && !ismoved){
                moveID++;
                ismoved = true;
                handler.sendEmptyMessage(2);
            }else{
                moveID0 = moveID;
                ismoved = true;
                handler.sendEmptyMessage(2);
            }
    }


    /**
     * Shows the 1-based position, e.g. bitID 1 of three tracks gives "2/3", and the file name
     * after the last '/'. A path without '/' is shown whole because lastIndexOf returns -1 and +1
     * gives 0.
     */
    private void setimageview(){
        ((TextView) findViewById(R.id.music_image_textID)).setText(Integer.toString(bitID+1) + "/"+Integer.toString(nimagepath.length));
        TextView musicmp= findViewById(R.id.music_text);
        String name = cnoteList.get(bitID).note_musicpath;
        name = name.substring(name.lastIndexOf("/")+1);
        musicmp.setText(name);
        Typeface font= Typeface.createFromAsset(getAssets(),"fonts/typeface10.ttf");
        musicmp.setTypeface(font);
    }

    //得到数据
    private void getActivityData() {
        Intent intent = getIntent();
        // Expects a "bundle" extra holding a serialized "extra_note"; the int extras keep their
        // defaults when absent.
        Bundle bundle = intent.getBundleExtra("bundle");
        extra_note = (Cnmusicfolder) bundle.getSerializable("extra_note");
        extra_data = intent.getIntExtra("extra_data", extra_data);
        extra_dataID = intent.getIntExtra("extra_dataID", extra_dataID);
    }

    //返回当前数据
    public void backActivityData() {
        isplaymusic = false;
        stopPlay();
        releasePlay();
        isclosethread = true;
        Intent intent = new Intent();
        intent.putExtra("data_return", 10);
        setResult(RESULT_OK, intent);
        finish();
        onDestroy();
    }

    /**
     * Looks in the app-specific external files directory and reports false both when the file is
     * absent and when the check throws.
     */
    public boolean isExistFileData(String filename) {
        try {
            File file = new File(getExternalFilesDir(null), filename);
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
    }

    // 得到Uri 兼容7.0+
    private Uri getUri(String filename) {
        Uri imageUri = null;
        File outputImage = new File(getExternalFilesDir(null), filename);
        try {
            if (!outputImage.exists()) {
                outputImage.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(outputImage);
        } else {
            imageUri = FileProvider.getUriForFile(NoteMusicfolderViewEditBig.this, "com.cyrivio.administrator.QuickNote.main.fileprovider", outputImage);
        }
        return imageUri;
    }

    /**
     * Seeks only when the drag ends, so intermediate thumb positions never move playback.
     */
    class MySeekbar implements SeekBar.OnSeekBarChangeListener{

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isChanging=true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            myPlayer.seekTo(seekbar.getProgress());
            isChanging=false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        return gestureDetector.onTouchEvent(event);
    }


    /**
     * Lays content under a fully transparent status bar, with the colour changes guarded for
     * Lollipop and later.
     */
    protected void setStatusBarFullTransparent() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(option);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(ContextCompat.getColor(this,R.color.colorAppBar));
        }
    }

    /**
     * Lays content under the status bar and colours the status and navigation bars from app
     * resources.
     */
    protected void setHalfTransparent() {
        Window window = getWindow();
        //去掉真实的全屏
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatusBar));
        window.setNavigationBarColor(ContextCompat.getColor(this,R.color.colorAppBar));
    }


    //横幅广告Begin
    String posId;
    ViewGroup bannerContainer;
    UnifiedBannerView bv;
    /**
     * Initializes the ad SDK with the app ID, then loads a banner into bannerContainer.
     */
    public void initADBanner(){
        GDTAdSdk.init(this, "YOUR_GDT_APP_ID");
        bannerContainer = this.findViewById(R.id.bannerContainer);
        getBanner().loadAD();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 界面销毁时释放播放器和进度计时器
        releaseMediaPlayer();
        // The banner exists only if initADBanner or getBanner ran.
        if (bv != null) {
            bv.destroy();
        }
    }

    /**
     * Reuses the current banner when the placement ID is unchanged. Otherwise it removes and
     * destroys the old one and adds a new banner with this activity as its listener. The bv null
     * check comes first, so posId is not read before it is set.
     */
    protected UnifiedBannerView getBanner() {
        String posId = getPosID();
        if (this.bv != null && this.posId.equals(posId)) {
            return this.bv;
        }
        if (this.bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        this.posId = posId;
        this.bv = new UnifiedBannerView(NoteMusicfolderViewEditBig.this, posId, this);
        bannerContainer.addView(this.bv, getUnifiedBannerLayoutParams());
        return this.bv;
    }

    /**
     * Width is the screen width minus 10 px and height is width/6.4 rounded: a 1080 px screen
     * gives 1070 by 169.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x - 10, Math.round(screenSize.x / 6.4F));
    }

    /**
     * Hides the soft keyboard before reloading the banner ad.
     */
    private void doRefreshBanner() {
        DemoUtil.hideSoftInput(NoteMusicfolderViewEditBig.this);
        getBanner().loadAD();
    }

    /**
     * Empties the container and destroys the banner, so the next getBanner builds a new one.
     */
    private void doCloseBanner() {
        bannerContainer.removeAllViews();
        if (bv != null) {
            bv.destroy();
            bv = null;
        }
    }

    /**
     * The banner placement is the second entry of ConstantEngine.ADID.
     */
    private String getPosID() {
        return ConstantEngine.ADID[1];
    }

    @Override
    public void onADReceive() {
        // The container is shown once an ad is received or displayed, and hidden when the ad is
        // closed or none is available.
        bannerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onADExposure() {
        bannerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onADClosed() {
        bannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onNoAD(AdError adError) {
        bannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADLeftApplication() {
    }
    //横幅广告End
}
