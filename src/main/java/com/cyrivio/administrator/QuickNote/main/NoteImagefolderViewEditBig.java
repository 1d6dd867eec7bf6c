/*
 * Shows the images of one image-folder note full screen, with swipe paging, an optional looping
 * audio track and a timed slideshow. onCreate reads the note from the intent and splits its
 * "|#"-joined path, thumbnail and rotation strings into parallel arrays and a list of entries
 * whose thumbnails are decoded up front, then shows the selected entry. Two background threads run
 * until the activity is destroyed or ConstantEngine.threadFlag turns false: one fades and slides
 * the title bar away and times the slideshow, the other decodes the full-size original of the
 * current image into the shared BitmapFolder. View changes are posted to MyHandler on the main
 * looper, and bitID, ischanged and statecount are shared by the threads and the handler.
 */
package com.cyrivio.administrator.QuickNote.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.cyrivio.administrator.QuickNote.R;
import com.cyrivio.administrator.QuickNote.assist.BitmapFolder;
import com.cyrivio.administrator.QuickNote.assist.CalculateUtil;
import com.cyrivio.administrator.QuickNote.assist.DisplayUtil;
import com.cyrivio.administrator.QuickNote.init.ConstantEngine;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;
import com.cyrivio.administrator.QuickNote.master.Cnimagefolder;
import com.cyrivio.administrator.QuickNote.master.Dnimagefolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class NoteImagefolderViewEditBig extends Activity implements View.OnClickListener {
    /**
     * Theme rows read through LitePal; only the first row's background id is used, so at least one
     * row must exist.
     */
    public List<CMastermenu> masternotes= new ArrayList<>();
    /**
     * One entry per image in display order, so index i here matches index i of nimagepath,
     * nimagemini and nimagedegree; each entry holds the decoded thumbnail.
     */
    private List<Dnimagefolder> cnoteList=new ArrayList<>();
    /**
     * Note deserialized from the intent's "bundle" extra; its strings supply the image paths,
     * thumbnails, rotations, audio path and title text.
     */
    public Cnimagefolder extra_note=null;
    /**
     * Requested starting index, default 1; it is also returned to the caller as "data_returnID".
     */
    private int extra_data=1;
    private int extra_dataID=1;
    /**
     * Set true when leaving; both loops then keep sleeping but skip all work.
     */
    private boolean isclosethread=false;
    public boolean isfirstlogin =false;
    /**
     * Shared between the decoding thread and MyHandler: isLoaded, bitmap and bitID describe the
     * last decoded original and which image it belongs to.
     */
    public BitmapFolder bitmap= new BitmapFolder();
    public MyHandler handler;
    //图片播放声音设定
    private MediaPlayer myPlayer= new MediaPlayer();
    /**
     * True only after prepare() has succeeded on the current player; startPlay checks it before
     * calling start().
     */
    private boolean isPlayready=false;
    private Uri imageUri;
    /**
     * Gate for message 3: the decoding thread posts only while it is false, and paging or a stale
     * original resets it.
     */
    public boolean ischanged=false;
    public RelativeLayout bitlayout;
    /**
     * Parallel arrays split from the note; their lengths must agree, because initPlanMenu indexes
     * all three with the same i.
     */
    public String[] nimagepath=null;
    public String[] nimagemini=null;
    public String[] nimagedegree=null;
    private GestureDetector gestureDetector;
    /**
     * Toggled by the play button; it both tracks audio state and enables the slideshow in
     * automoveimageview.
     */
    public boolean isplayimage=false;
    /**
     * 40 ms ticks before the title starts to fade: 100 ticks is about 4 seconds.
     */
    public int count=100;
    /**
     * Slideshow tick counter compared against 100 in automoveimageview; reset to 0 by paging and
     * by the end of the zoom-in animation.
     */
    public int statecount=0;
    /**
     * Title fade state: alpha falls by 0.02 per 40 ms tick, so it reaches 0 after about 50 ticks
     * (2 s); once below 0.5, translation also moves up 10 px per tick, and both stop changing when
     * alpha is clamped at 0.
     */
    public float alpha=1.0f;
    public float translation=0.0f;
    //动画控件
    private TranslateAnimation transAnimation;//位移动画
    private ScaleAnimation scaleAnimation;   //缩放动画
    private AlphaAnimation alphaAnimation;   //透明度动画
    private LayoutAnimationController loc; //动画控制
    /**
     * Index of the image on screen; paging wraps it between 0 and nimagepath.length - 1.
     */
    public int bitID=0;
    public LinearLayout layouttile;
    /**
     * Suffix appended to the counter text when the full-size original could not be loaded; empty
     * otherwise.
     */
    public String bigbitnoexit="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: getActivityData fills extra_note before initPlanMenu reads it, and the
        // handler exists before the threads start posting to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_nimagefolder_view_vimage_big);
        //更改状态栏
        setHalfTransparent();
        getActivityData();
        initHandler();
        initPlanMenu();
        //初始化按钮事件
        setViewOnClickListener();
        //启动线程
        ThreadRun();
        ThreadRunCount();
        //手势分析器
        gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener(){
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
            @Override
            public void onLongPress(final MotionEvent e) {

            }
//滑屏时调用返回true
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Horizontal travel over 30 px decides the page; e.g. down at x=200 and up at
                // x=260 gives -60, so moveRight shows the previous image, while 260 to 200 gives
                // +60 and moveLeft shows the next one.
                if (e1.getX() - e2.getX() < 0&&Math.abs ((int)(e1.getX() - e2.getX())) > 30) {
                    moveRight();
                    return true;
                }else if(e1.getX() - e2.getX() > 0 && Math.abs ((int)(e1.getX() - e2.getX())) > 30){
                    moveLeft();
                    return true;
                }
                return false;
            }
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }
            @Override
            public void onShowPress(MotionEvent e) {

            }
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            } } );

    }
    @Override
    public void onClick(View v) {
        // The play button switches audio and the slideshow together; isplayimage flips even when
        // startPlay returns false, so the slideshow can run without sound.
        switch (v.getId()) {
            case R.id.folder_button_play://播放声音
                if (!isplayimage) {
                    isplayimage=true;
                    findViewById(R.id.folder_button_play).setBackgroundResource(R.drawable.bt_voise_pause);
                    startPlay(extra_note.note_imageaudio);
                }else {
                    isplayimage=false;
                    findViewById(R.id.folder_button_play).setBackgroundResource(R.drawable.bt_voise_play);
                    pausePlay();
                }
                break;
        }
    }
    public void ThreadRun(){
        // Title fade and slideshow clock: each 40 ms tick either counts down count or steps the
        // fade, posting message 0 so the main thread applies alpha and translation.
        new Thread() {
            @Override
            public void run() {
                while (ConstantEngine.threadFlag && !isDestroyed()) {
                    if (!isclosethread) {
                        if (count>0){
                            count--;
                        }else {
                            if (alpha>0.0f){
                                alpha-=0.02f;
                                if (alpha<0.5f){
                                    translation-=10.0f;
                                }
                                if (alpha<0.0f){
                                    alpha=0.0f;
                                }
                                handler.sendEmptyMessage(0);
                            }
                        }
                        //判断是否播放下一张图片
                        automoveimageview(100);
                    }
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
    public void ThreadRunCount(){
        // Loader loop: every 20 ms it asks checkCnoteList to decode or publish the current
        // full-size image.
        new Thread() {
            @Override
            public void run() {
                while (ConstantEngine.threadFlag && !isDestroyed()) {
                    if (!isclosethread) {
                        checkCnoteList();
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
    @Override
    public void onBackPressed() {
        isclosethread=true;
        stopPlay(extra_note.note_imageaudio);
        Intent intent = new Intent();
        intent.putExtra("data_return", 10);
        intent.putExtra("data_returnID", extra_data);
        NoteImagefolderViewEditBig.this.setResult(RESULT_OK, intent);
        NoteImagefolderViewEditBig.this.finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Player is released only here, after the activity is torn down.
        myPlayer.release();
    }
    private void setViewOnClickListener() {
        findViewById(R.id.folder_button_play).setOnClickListener(this);
    }
    public void initHandler(){
        handler = new MyHandler(Looper.myLooper(), this);
    }
    /**
     * Appends an entry numbered size + 1 and returns its index, e.g. on an empty list it creates
     * Dnimagefolder(1) and returns 0.
     */
    private int creatnote(){
        int num = cnoteList.size();
        Dnimagefolder note = new Dnimagefolder(num + 1);
        cnoteList.add(note);
        return cnoteList.size() - 1;
    }
    private void initPlanMenu() {
        //读取数据库主题
        LitePal.getDatabase();
        masternotes.clear();
        masternotes=LitePal.findAll(CMastermenu.class);
        DisplayUtil.setmainbackground(masternotes.get(0).main_backgroudID,NoteImagefolderViewEditBig.this);
        //初始化图片列表
        cnoteList.clear();
        if(!extra_note.note_imagepath.equals("")){
            // The regex "\\|#" splits on the literal "|#", e.g. "a.jpg|#b.jpg" yields
            // ["a.jpg","b.jpg"]; each degree piece must parse as an int.
            nimagepath=extra_note.note_imagepath.split("\\|#");
            nimagemini=extra_note.note_imagemini.split("\\|#");
            nimagedegree=extra_note.degree.split("\\|#");
            for (int i=0;i<nimagepath.length;i++){
                creatnote();
                cnoteList.get(i).note_imagepath=nimagepath[i];
                cnoteList.get(i).note_imagemini=nimagemini[i];
                cnoteList.get(i).degree=Integer.parseInt(nimagedegree[i]);
                // Thumbnails are names relative to the app's external files directory; a missing
                // one leaves a null bitmap and the placeholder is shown.
                cnoteList.get(i).bitmap =getBmp(cnoteList.get(i).note_imagemini, cnoteList.get(i).degree);
                cnoteList.get(i).isupdate=true;
                cnoteList.get(i).issavebit =true;
            }
        }
        //加载选中图片
        if (extra_data<nimagepath.length){
            if(!ConstantEngine.checkPermissionResult(this,2)){
                ConstantEngine.verifyPermissions(this,2);
            }
            bitID=extra_data;
        }
        initMediaplayer(extra_note.note_imageaudio);
        initPlanMenutiles();
        // The thumbnail is shown first; the full-size original replaces it later through message
        // 3.
        setimageview(cnoteList.get(bitID).bitmap,bitID);
    }
    private void initPlanMenutiles() {
        ((TextView) findViewById(R.id.menu_tile_text)).setText(
                "照片主题：" + extra_note.note_text); //显示memo的Tag
        layouttile = findViewById(R.id.tile_menu);
    }
    /**
     * An empty path leaves the player and isPlayready untouched; otherwise the old player is
     * released and a new one is prepared synchronously, and a failure leaves isPlayready
     * unchanged.
     */
    private void initMediaplayer(String audiopath) {
        if (!audiopath.equals("")) {
            myPlayer.release();
            myPlayer= new MediaPlayer();
            myPlayer.reset();
            try {
                myPlayer.setDataSource(audiopath);
                myPlayer.prepare();
                isPlayready=true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * When not prepared it only retries preparation and returns false, so sound starts on a later
     * call; once started, the track loops.
     */
    private boolean startPlay(String audiopath) {
        if (isPlayready) {
            myPlayer.start();
            myPlayer.setLooping(true);
            return true;
        } else {
            initMediaplayer(audiopath);
            return false;
        }
    }
    /**
     * pause() keeps the position, so the next start() resumes from there.
     */
    private void pausePlay() {
        if (myPlayer != null) {
            if (myPlayer.isPlaying())
                myPlayer.pause();
        }
    }
    /**
     * Acts only while sound is playing; a paused player is left as it is.
     */
    private void stopPlay(String audiopath) {
        if (isPlayready) {
            if (myPlayer.isPlaying()) {
                try {
                    myPlayer.reset(); // 停止播放
                    initMediaplayer(audiopath);//停止后当前音频文件不能播放，重新准备文件
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Fits the layout to the bitmap's aspect within the screen using integer math, e.g. screen
     * 1080x2160 and image 4000x3000: 3000/4000 < 2160/1080, so height becomes 1080*3000/4000 =
     * 810; a 1000x3000 image gives width 2160*1000/3000 = 720.
     */
    private void setimageview(Bitmap bit,int k) {
        bitlayout = findViewById(R.id.bit_layout);
        ((TextView) findViewById(R.id.bit_image_textID)).setText(
                Integer.toString(k+1)+"/"+Integer.toString(nimagepath.length));
        ImageView bitview =findViewById(R.id.bit_image);
        //获取RelativeLayout的属性
        ViewGroup.LayoutParams params=bitlayout.getLayoutParams();
        //设置屏幕
        params.width=ConstantEngine.SCREEN_WIDTH;
        params.height=ConstantEngine.SCREEN_HEIGHT;
        //重新设定长宽
        if (bit != null) {
            int intwidth = bit.getWidth();
            int intheight = bit.getHeight();
            if(((float) intheight/intwidth)>((float) params.height/params.width)){
                params.width=params.height*intwidth/intheight;
            }else {
                params.height=params.width*intheight/intwidth;
            }
            bitlayout.setLayoutParams(params);
            bitlayout.setGravity(RelativeLayout.CENTER_HORIZONTAL);
            //载入图片
            bitview.setImageBitmap(bit);
        }else {
            bitview.setImageResource(R.drawable.imagebk);
        }
    }
    /**
     * This runs on a background thread every 20 ms. If the loader is empty, it decodes the
     * original for the current bitID. Once the loader is full, it posts message 3 exactly once per
     * image, because ischanged blocks repeats until a swipe or a dropped stale original clears
     * it.
     */
    private void checkCnoteList() {
        if (!bitmap.isLoaded) {
            // Index is copied once so the decoded file and the index handed to the loader always
            // agree, even if paging changes bitID during the slow decode.
            int k = bitID;
            Bitmap bit = getBitmapFromFile(nimagepath[k],Integer.parseInt(nimagedegree[k]));
            bitmap.loadbitmap(bit,k);
        }else if(!ischanged){
            ischanged=true;
            handler.sendEmptyMessage(3);
        }
    }
    private void getActivityData() {

        // Expects a "bundle" extra holding a Serializable "extra_note"; the two int extras fall
        // back to their field defaults.
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        extra_note = (Cnimagefolder) bundle.getSerializable("extra_note");
        extra_data = intent.getIntExtra("extra_data", extra_data);
        extra_dataID = intent.getIntExtra("extra_dataID", extra_dataID);
    }
    /**
     * Same exit as back, but the caller chooses the "data_return" code.
     */
    public void backActivityData(int data){
        isclosethread=true;
        stopPlay(extra_note.note_imageaudio);
        Intent intent = new Intent();
        intent.putExtra("data_return", data);
        intent.putExtra("data_returnID", extra_data);
        NoteImagefolderViewEditBig.this.setResult(RESULT_OK, intent);
        NoteImagefolderViewEditBig.this.finish();
    }
    /**
     * Decodes the full-size image from an absolute path, scales it, then rotates it by degree;
     * returns null when the file is missing or cannot be decoded.
     */
    public Bitmap getBitmapFromFile(String path,int degree) {
        Bitmap bit =null;
        if(new File(path).exists()){
            try {
                FileInputStream in = new FileInputStream(path);
                bit =  BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bit!=null){
                int bitwith=bit.getWidth();
                int bithight=bit.getHeight();
                Matrix matrix=new Matrix();
                float scale = 1.5F;
                // Width cap is 1.5 screen widths, e.g. on a 1080 px screen newmini is 1620, so a
                // 4000 px wide image is scaled by 0.405 while an 800 px wide one is enlarged 1.5
                // times to 1200.
                int newmini=(int)(ConstantEngine.SCREEN_WIDTH*scale);
                if (bitwith>newmini){
                    scale=((float) newmini)/bitwith;
                    matrix.setScale(scale,scale);
                }else {
                    matrix.setScale(1.5F,1.5F);
                }
                Bitmap bitmap1=Bitmap.createBitmap(bit,0, 0,bitwith,bithight,matrix,true);
                //旋转
                int width=bitmap1.getWidth();
                int height=bitmap1.getHeight();
                Matrix matrix2=new Matrix();
                if (degree!=0){
                    //旋转图片 动作
                    matrix2.postRotate(degree);
                }
                // Rotation is applied after scaling, so the cap limits the width before rotation,
                // not after.
                Bitmap bitmap2=Bitmap.createBitmap(bitmap1,0, 0,width,height,matrix2,true);
                //回收内存
                if (!bit.isRecycled()){
                    bit.recycle();
                }
                if (!bitmap1.isRecycled()){
                    bitmap1.recycle();
                }
                return bitmap2;
            }else {
                return null;
            }
        }else {
            return  null;
        }
    }
    /**
     * Name is resolved inside the app's external files directory; any exception counts as not
     * existing.
     */
    public boolean isExistFileData(String name) {
        File d = null;
        boolean exist = false;
        try {
            d = new File(getExternalFilesDir(null), name);
            if (d.exists()) {
                exist=true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            exist=false;
        }
        return exist;
    }
    private Uri getUri(String filenameurl) {
        //图片按照程序文件名生成
        File outputImage = new File(getExternalFilesDir(null), filenameurl);
        try {
            if (!outputImage.exists()) {
                outputImage.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {   //24以下版本使用老方法生成文件
            imageUri = Uri.fromFile(outputImage);
        } else {   //24及以上版本，生成文件使用新的方法
            imageUri = FileProvider.getUriForFile(NoteImagefolderViewEditBig.this, "com.cyrivio.administrator.QuickNote.main.fileprovider", outputImage);
        }
        return imageUri;
    }
    /**
     * Reads a thumbnail through the content resolver; the existence check runs first, so getUri
     * never has to create the file here.
     */
    private Bitmap getBmp(String path,int degree){
        Bitmap bitmap=null;
        if (isExistFileData(path)){
            try {
                InputStream in = this.getContentResolver().openInputStream(getUri(path));
                bitmap=BitmapFactory.decodeStream(in);
                in.close();
                //旋转操作
                if (bitmap!=null){
                    Matrix matrix = new Matrix();
                    matrix.postRotate(0F);
                    try {
                        bitmap = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(), bitmap.getHeight(), matrix,true);
                    }catch (OutOfMemoryError ex){
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
                bitmap=null;
            }
        }
        return bitmap;
    }
    /**
     * Holds the activity weakly so queued messages do not keep a finished screen alive; it runs on
     * the looper taken in initHandler, the main one since that is called from onCreate.
     */
    static class MyHandler extends Handler {
        WeakReference<NoteImagefolderViewEditBig> mactivity;
        public MyHandler(Looper looper, NoteImagefolderViewEditBig act) {
            super(looper);
            mactivity = new WeakReference<>(act);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NoteImagefolderViewEditBig ac = mactivity.get();
            if (ac == null) {
                return;
            }
            switch (msg.what) {
                case 0://刷新UI界面
                    ac.layouttile.setAlpha(ac.alpha);
                    ac.layouttile.setTranslationY(ac.translation);
                    break;
                case 1:
                    // Previous image with wrap-around, e.g. 3 images and bitID 0 becomes 2.
                    ac.bitID=ac.bitID-1;
                    if (ac.bitID<0){
                        ac.bitID=ac.nimagepath.length-1;
                    }
                    ac.setimageview(ac.cnoteList.get(ac.bitID).bitmap,ac.bitID);
                    // The thumbnail goes up at once; clearing the loader and ischanged makes the
                    // loader thread decode the new original, and statecount restarts the slideshow
                    // timer.
                    ac.bitmap.clearbitmap();
                    ac.ischanged=false;
                    ac.statecount=0;
                    break;
                case 2:
                    // Next image with wrap-around, e.g. 3 images and bitID 2 becomes 0.
                    ac.bitID=ac.bitID+1;
                    if (ac.bitID>=ac.nimagepath.length){
                        ac.bitID=0;
                    }
                    ac.setimageview(ac.cnoteList.get(ac.bitID).bitmap,ac.bitID);
                    ac.bitmap.clearbitmap();
                    ac.ischanged=false;
                    ac.statecount=0;
                    break;
                case 3:
                    // A loaded original is used only if it still matches the image on screen.
                    // Otherwise it is dropped and ischanged cleared, so the loader thread decodes
                    // the current image on its next pass and posts it again.
                    if (ac.bitID==ac.bitmap.bitID){
                        if (ac.bitmap.bitmap!=null){
                            ac.setimageview(ac.bitmap.bitmap, ac.bitmap.bitID);
                            ac.bigbitnoexit="";
                        }else {
                            // A null original means the file was missing or undecodable; the
                            // thumbnail stays and the counter gets this suffix.
                            ac.bigbitnoexit="照片原图已被移除";
                        }
                        ((TextView) ac.findViewById(R.id.bit_image_textID)).setText(
                                Integer.toString(ac.bitmap.bitID+1)+"/"+Integer.toString(ac.nimagepath.length)+ac.bigbitnoexit);
                        // Keeps the loader quiet until the next page change.
                        ac.ischanged=true;
                    }else {
                        ac.bitmap.clearbitmap();
                        ac.ischanged=false;
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * A leftward fling slides the content in from the right and shows the next image.
     */
    private void moveLeft() {
        moveimageview(true);
        handler.sendEmptyMessage(2);
    }
    /**
     * A rightward fling slides the content in from the left and shows the previous image.
     */
    private void moveRight() {
        moveimageview(false);
        handler.sendEmptyMessage(1);
    }
    /**
     * Animates bit_layout0, the container around the image; the controller takes effect on its
     * children the next time the container is drawn.
     */
    private void moveimageview(boolean left){
        //滑动图片动画
        RelativeLayout bitlayout = findViewById(R.id.bit_layout0);
        //动画设立
        if (left){
            // 参数1 fromXType 控件在X轴上位置发生变化的类型
            // 参数2 fromXValue 控件在X轴变化之前位置的值
            // 参数3 toXType 控件在X轴上位置发生变化的类型
            // 参数4 toXValue 控件在X轴变化之后位置的值
            // 参数5 fromYType 控件在Y轴上位置发生变化的类型
            // 参数6 fromYValue 控件在Y轴变化之前位置的值
            // 参数7 toYType 控件在Y轴上位置发生变化的类型
            // 参数8 toYValue 控件在Y轴变化之后位置的值
            transAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0f);
            transAnimation.setDuration(500); //动画执行的时间，单位ms
            loc = new LayoutAnimationController(transAnimation, 0.1f);
            //按正常顺序执行各子控件的动画
            loc.setOrder(LayoutAnimationController.ORDER_NORMAL);
        }else {
            // 参数1 fromXType 控件在X轴上位置发生变化的类型
            // 参数2 fromXValue 控件在X轴变化之前位置的值
            // 参数3 toXType 控件在X轴上位置发生变化的类型
            // 参数4 toXValue 控件在X轴变化之后位置的值
            // 参数5 fromYType 控件在Y轴上位置发生变化的类型
            // 参数6 fromYValue 控件在Y轴变化之前位置的值
            // 参数7 toYType 控件在Y轴上位置发生变化的类型
            // 参数8 toYValue 控件在Y轴变化之后位置的值
            transAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0f);
            transAnimation.setDuration(500); //动画执行的时间，单位ms
            loc = new LayoutAnimationController(transAnimation, 0.1f);
            //按正常顺序执行各子控件的动画
            loc.setOrder(LayoutAnimationController.ORDER_NORMAL);
        }
        bitlayout.setLayoutAnimation(loc); //启动动画效果
    }
    /**
     * Runs on the fade thread every 40 ms with tx 100: while playing, the fade fires once when
     * statecount hits tx (about 4 s after a reset) and the counter then runs past it; while
     * stopped, statecount is pinned at tx, so pressing play starts the first transition on the
     * very next tick.
     */
    private void automoveimageview(int tx){
        if (isplayimage){
            if (statecount==tx){
                // 动画线程上调用，界面在主线程上改
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playAlphaAnimationimageview();
                    }
                });
            }
            statecount++;
        }else{
            statecount=tx;
        }
    }
    private void playScaleAnimationimageview(){
        // Zoom pivot is the same fraction of width and height, taken from
        // CalculateUtil.calculate_random(1.0f).
        float randomx=CalculateUtil.calculate_random(1.0f);
        RelativeLayout bitlayout = findViewById(R.id.bit_layout0);
        //动画设立
        // 参数1 fromX 控件在水平轴上起始的缩放比例
        // 参数2 toX 控件在水平轴上结束时的缩放比例
        // 参数3 fromY 控件在垂直轴上起始的缩放比例
        // 参数4 toY 控件在垂直轴上结束时的缩放比例
        // 参数5 pivotXType 缩放中心X坐标的类型
        // 参数6 pivotXValue 缩放中心X坐标的值
        // 参数7 pivotYType 缩放中心Y坐标的类型
        // 参数8 pivotYValue 缩放中心Y坐标的值
        scaleAnimation = new ScaleAnimation( 0.1f, 1f, 0.1f,1f,
                Animation.RELATIVE_TO_SELF,randomx,Animation.RELATIVE_TO_SELF,randomx);
        scaleAnimation.setDuration(1000); //动画执行的时间，单位ms
        loc = new LayoutAnimationController(scaleAnimation, 0.1f);
        //按正常顺序执行各子控件的动画
        loc.setOrder(LayoutAnimationController.ORDER_NORMAL);
        bitlayout.setLayoutAnimation(loc); //启动动画效果
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            //动画监听
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {//动画结束时
                // Restarts the slideshow countdown only after the zoom-in has finished.
                statecount=0;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }); //启动动画监听
    }
    /**
     * Fades the container out over one second, advances to the next image at once through message
     * 2, and when the fade ends starts the zoom-in, so each slideshow step is fade, page change,
     * then zoom.
     */
    private void playAlphaAnimationimageview(){
        CalculateUtil.calculate_random(1.0f);
        RelativeLayout bitlayout = findViewById(R.id.bit_layout0);
        //动画设立
        // 参数1 fromAlpha 控件在透明度开始值
        // 参数2 toAlpha 控件在透明度结束时值
        alphaAnimation = new AlphaAnimation(1f,0f);
        alphaAnimation.setDuration(1000); //动画执行的时间，单位ms
        alphaAnimation.setFillAfter(true);//是否保持动画结果，false时控件恢复原状
        loc = new LayoutAnimationController(alphaAnimation, 0f);
        //按正常顺序执行各子控件的动画
        loc.setOrder(LayoutAnimationController.ORDER_NORMAL);
        bitlayout.setLayoutAnimation(loc); //启动动画效果
        handler.sendEmptyMessage(2);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            //动画监听
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {//动画结束时
                playScaleAnimationimageview();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }); //启动动画监听
    }
    /**
     * True moves the content from its place out by one of its own widths to the right; false
     * brings it in from one width to the right; it animates the bitlayout field that setimageview
     * assigns.
     */
    private void playTransAnimationimageview(boolean bleft){
        if (bleft){
            // 参数1 fromXType 控件在X轴上位置发生变化的类型
            // 参数2 fromXValue 控件在X轴变化之前位置的值
            // 参数3 toXType 控件在X轴上位置发生变化的类型
            // 参数4 toXValue 控件在X轴变化之后位置的值
            // 参数5 fromYType 控件在Y轴上位置发生变化的类型
            // 参数6 fromYValue 控件在Y轴变化之前位置的值
            // 参数7 toYType 控件在Y轴上位置发生变化的类型
            // 参数8 toYValue 控件在Y轴变化之后位置的值
            transAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0f);
        }else {
            // 参数1 fromXType 控件在X轴上位置发生变化的类型
            // 参数2 fromXValue 控件在X轴变化之前位置的值
            // 参数3 toXType 控件在X轴上位置发生变化的类型
            // 参数4 toXValue 控件在X轴变化之后位置的值
            // 参数5 fromYType 控件在Y轴上位置发生变化的类型
            // 参数6 fromYValue 控件在Y轴变化之前位置的值
            // 参数7 toYType 控件在Y轴上位置发生变化的类型
            // 参数8 toYValue 控件在Y轴变化之后位置的值
            transAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0f);
        }
        transAnimation.setDuration(1000); //动画执行的时间，单位ms
        transAnimation.setFillAfter(true);//是否保持动画结果，false时控件恢复原状
        loc = new LayoutAnimationController(transAnimation, 0.1f);
        //按正常顺序执行各子控件的动画
        loc.setOrder(LayoutAnimationController.ORDER_NORMAL);
        bitlayout.setLayoutAnimation(loc); //启动动画效果
        transAnimation.setAnimationListener(new Animation.AnimationListener() {
            //动画监听
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {//动画结束时
                statecount=0;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }); //启动动画监听
    }
    //将触摸事件交给手势分析器处理
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Every touch on the activity goes to the gesture detector, which is how flings reach
        // onFling.
        return gestureDetector.onTouchEvent(e);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    /**
     * Lays content under a fully transparent status bar; setStatusBarColor needs
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to take effect.
     */
    protected void setStatusBarFullTransparent() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //全面屏
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        //设置导航栏颜色
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAppBar));//colorAppBar
    }
    /**
     * Same layout as the fully transparent variant, but tints the status bar with colorStatusBar.
     */
    protected void setHalfTransparent() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //全面屏
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatusBar));
        //设置导航栏颜色
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAppBar));//colorAppBar
    }
}
