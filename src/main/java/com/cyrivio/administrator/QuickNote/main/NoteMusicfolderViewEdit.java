/*
 * Edits one music folder record handed in through the launching intent and shows its tracks as
 * cards in a three-column staggered grid. The record's path string is split on "|#" into
 * Dnmusicfolder cards in cnoteList, and savenotefolder joins them back and writes the LitePal row
 * with the same note_ID. A background thread polls every 200 ms for a card whose isedit flag is
 * set. It then either starts the system audio picker, when the folder holds only the empty
 * placeholder card, or opens NoteMusicfolderViewEditBig for that card. Results arrive in
 * onActivityResult. isclosethread pauses polling and issend blocks a second launch while another
 * screen is open. MyHandler runs title edits and the permission hint on the main thread.
 */
package com.cyrivio.administrator.QuickNote.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cyrivio.administrator.QuickNote.R;
import com.cyrivio.administrator.QuickNote.assist.DisplayUtil;
import com.cyrivio.administrator.QuickNote.assist.FileUtils;
import com.cyrivio.administrator.QuickNote.demo.DemoUtil;
import com.cyrivio.administrator.QuickNote.init.ConstantEngine;
import com.cyrivio.administrator.QuickNote.master.Adapter_nmusicr;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;
import com.cyrivio.administrator.QuickNote.master.Cnmusicfolder;
import com.cyrivio.administrator.QuickNote.master.Dnmusicfolder;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class NoteMusicfolderViewEdit extends  Activity implements View.OnClickListener,UnifiedBannerADListener {
    /*****************
     * 页面变量区
     **************/
    public MyHandler handler;                                       //消息处理
    /**
     * Prompt shown while the storage permission request is pending; hidden again in
     * onRequestPermissionsResult.
     */
    public LinearLayout permission;                                //申请权限提示
    public RecyclerView recyclerView;                               //卡片显示
    public Bitmap bitmap = null;                                    //传递bitmap
    /*****************
     * 运营数据
     *****************/
    public List<CMastermenu> masternotes = new ArrayList<CMastermenu>();                  //记录主界面数据
    /**
     * Cards backing the adapter; the adapter holds this same list object, so it must be changed in
     * place and never reassigned. After initPlanMenu it always holds at least one card, which
     * checkCnoteList's do-while relies on.
     */
    private List<Dnmusicfolder> cnoteList = new ArrayList<Dnmusicfolder>();             //记录运营小卡
    /**
     * Folder being edited; its note_musicpath, note_num and note_text are rewritten by
     * savenotefolder and the title handler before being copied to the database row.
     */
    public Cnmusicfolder extra_note = null;                         //传递注册界面的菜单属性值
    /**
     * Caller's id, echoed back as data_returnID and forwarded to the big editor; stays 1 when the
     * intent carries no extra_data.
     */
    private int extra_data = 1;                                     //记录调用该类的ID
    /*************
     * 功能开关
     **************/
    private boolean isclosethread = false;                          //关闭线程开关
    /**
     * Set when a picker or editor screen is launched and cleared in onActivityResult, so repeated
     * polls or taps start only one screen at a time.
     */
    private boolean issend = false;                                 //关闭多次连续发送开关
    public boolean isfirstlogin = false;                           //记录首次登陆
    /**
     * Paths split out of extra_note.note_musicpath by initPlanMenu.
     */
    public String[] nimagepath= null;
    /**
     * While true, the polling thread drives the "permission missing" hint: message 87 on the first
     * tick, then message 88 once countPermission reaches 10, roughly two seconds at 200 ms per
     * tick.
     */
    public boolean isPermission = false;
    public int countPermission = 0;
    /******************
     * 页面UI区
     *******************/
    TextView texttile,textnum;                                                      //主题加号
    ImageView textsend,textedit;                                                    //沟通按钮
    LinearLayout inputlayout;
    EditText textinput;
    ViewGroup bannerContainer;
    private Adapter_nmusicr adapter;

    /**************************
     * 创建所需要的方法
     **************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: extra_note must be read before initPlanMenu uses it, masternotes must be
        // loaded before initPlanMenutiles reads row 0, and the handler and RecyclerView must exist
        // before the polling thread starts using them.
        super.onCreate(savedInstanceState);
       this.setContentView(R.layout.note_nmusicfolder_view_vmusic);
       permission = findViewById(R.id.Permission);
       setHalfTransparent();
        //获取主界面传递过来的数据
        getActivityData();
        //初始化handler
        initHandler();
        //加载基础表数据
        initBase();
        //运营数据
        initPlanMenu();
        //设置按键的监听事件
        setViewOnClickListener();
        //设置RecyclerView
        setRecyclerView();
        //开启线程，实时检查
        ThreadRun();
        //检测是否首次登陆
        isfirstlogin = ConstantEngine.Isfirstlogin;
    }

    /*************************
     * 加载基础表数据
     * ***********************/
    public void initBase(){

        // Every later use reads only row 0 of this table, so it must hold at least one row before
        // this page opens.
        LitePal.getDatabase();
        masternotes.clear();
        masternotes = LitePal.findAll(CMastermenu.class);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode即所声明的权限申请码
        switch (requestCode) {
            // Each case sets the stored flag whatever grantResults says, so the flag records that
            // the request was made, not that it was granted.
            case ConstantEngine.REQUEST_RECORD_AUDIO:
                //录音权限
                masternotes.get(0).isRECORD_AUDIOed = true;
                masternotes.get(0).save();
                break;
            case ConstantEngine.REQUEST_READ_WRITE_EXTERNAL_STORAGE:
                //读写权限
                permission.setVisibility(View.INVISIBLE);
                masternotes.get(0).isREAD_WRITE_EXTERNAL_STORAGEed = true;
                masternotes.get(0).save();
                // The real grant is checked again here: when granted the picker opens at once,
                // otherwise the temporary hint is started through the polling thread.
                if(ConstantEngine.checkPermissionResult(NoteMusicfolderViewEdit.this, 2)){
                    sendActivityData(2,0);
                }else{
                    isPermission = true;
                    countPermission = 0;
                }
                break;
            case ConstantEngine.REQUEST_ACCESS_COARSE_LOCATION:
                //定位权限
                masternotes.get(0).isACCESS_COARSE_LOCATIONed = true;
                masternotes.get(0).save();
                break;
            case ConstantEngine.REQUEST_READ_PHONE_STATE:
                masternotes.get(0).isREAD_PHONE_STATEed = true;
                masternotes.get(0).save();
                //手机权限
                break;
        }
    }
    /*********************************
     * 按键监听事件的触发方法
     *********************************/
    @Override
    public void onClick(View v) {
        // The title buttons post messages 0 and 1 so the title edit runs inside MyHandler.
        switch (v.getId()) {
            case R.id.menu_image2:
                handler.sendEmptyMessage(0);
                break;
            case R.id.folder_input_edit:
                handler.sendEmptyMessage(1);
                break;
            case R.id.musicfolder_view_edit_button1:
                //获取读写权限后选择音乐
                if(!masternotes.get(0).isREAD_WRITE_EXTERNAL_STORAGEed) {
                    permission.setVisibility(View.VISIBLE);
                    ConstantEngine.verifyPermissions(NoteMusicfolderViewEdit.this, 2);
                }else {
                    if(ConstantEngine.checkPermissionResult(NoteMusicfolderViewEdit.this, 2)){
                        sendActivityData(2,0);
                    }else {
                        isPermission = true;
                        countPermission = 0;
                    }
                }
                break;
            case  R.id.musicfolder_view_edit_button2:
                //保存并返回
                backActivityData(10);
                break;
            case R.id.tileButton:
                onBackPressed();
                break;
        }
    }
    /**
     * 设置权限提示
     * @param type 0隐藏，1显示
     */
    public void renderPermission(int type) {
        // Any type other than 0 or 1 leaves the hint unchanged.
        TextView temp_Permission = findViewById(R.id.temp_Permission);
        switch (type){
            case 0:
                temp_Permission.setVisibility(View.INVISIBLE);
                break;
            case 1:
                temp_Permission.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * 开启线程
     */
    public void ThreadRun(){
        new Thread() {
            @Override
            public void run() {
                // The loop lives as long as the global flag, until the page is destroyed.
                // isclosethread only pauses polling while another screen is open or the page is
                // closing. onActivityResult clears it again.
                while (ConstantEngine.threadFlag && !isDestroyed()) {
                    // When polling is paused the loop still sleeps and rechecks, so it resumes as
                    // soon as onActivityResult clears the flag.
                    if (!isclosethread) {
                        if(isPermission){
                            if(countPermission == 0)
                                handler.sendEmptyMessage(87);
                            countPermission++;
                            // Example: the tick with count 0 posts 87 and the count becomes 1; the
                            // tenth tick reaches 10 and posts 88. The handler then resets the
                            // count and isPermission on the main thread.
                            if(countPermission >= 10)
                                handler.sendEmptyMessage(88);
                        }
                        //轮询检查
                        checkCnoteList();
                    }
                    try {
                        // 200 ms is the polling period that sets both card-tap latency and the
                        // hint duration.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
    @Override
    public void onBackPressed() {
        // Polling stops before saving so the thread cannot start another screen while the page is
        // finishing.
        isclosethread = true;
        //保存数据
        savenotefolder();
        Intent intent = new Intent();
        intent.putExtra("data_return", 10);
        intent.putExtra("data_returnID",extra_data);
        setResult(RESULT_OK, intent);
        finish();
    }
    /********************************
     * 回调方法
     *********************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning screen re-enables launching; polling is resumed at the end of each case.
        issend = false;
        switch (requestCode) {
            case ConstantEngine.REQUEST_CODE_CHOOSE_AUDIO:
                // 选择音乐
                if(resultCode == RESULT_OK && data != null){
                    issend = false;
                    Uri audioUri = data.getData();
                    File music = new File(audioUri.toString());
                    // A null path means the picked item could not be mapped to a file; only the
                    // counter and cards are refreshed and no card is added.
                    String mMusicPath = FileUtils.getPath(this, audioUri);
                    if(mMusicPath != null) {
                        int position = 0;
                        boolean isinserted = false;
                        //只有一个空卡片时替换，否则新建一个卡片
                        if(cnoteList.size() == 1 &&
                                cnoteList.get(0).isupdate == false){
                            position = 0;
                        }else {
                            position =creatnote();
                            isinserted = true;
                        }
                        cnoteList.get(position).note_musicpath = mMusicPath;
                        cnoteList.get(position).isupdate = true;
                        // Marks the card as not yet saved; savenotefolder sets it back to true.
                        cnoteList.get(position).issavebit = false;
                        textnum.setText("音乐收纳："+ Integer.toString(cnoteList.size())+ "/" + Integer.toString(ConstantEngine.CREATNUMAX) + "首");
                        if(isinserted ) {
                            adapter.notifyItemInserted(position);
                        }
                        // Rebinding every card, not just the new one, also refreshes cards whose
                        // numbering or placeholder state changed.
                        adapter.notifyItemRangeChanged(0,cnoteList.size());
                    }else{
                        textnum.setText("音乐收纳："+ Integer.toString(cnoteList.size()) + "/" + Integer.toString(ConstantEngine.CREATNUMAX) + "首");
                        adapter.notifyItemRangeChanged(0,cnoteList.size());
                    }
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                }
                // Runs for cancelled picks too, so polling always resumes after the picker closes.
                isclosethread =false;
                break;
            case ConstantEngine.REQUEST_CODE_MUSICFOLDER_VIEW:
                if(resultCode == RESULT_OK) {
                    issend = false;
                    // Only event 10 from the big editor triggers a redraw; cnoteList itself is not
                    // reloaded here.
                    int returnedData = data.getIntExtra("data_return",-1);
                    if (returnedData == 10) {
                        adapter.notifyDataSetChanged();
                    }
                }
                isclosethread =false;
                break;
        }
    }

    /*********************************
     * 设置按键的监听事件
     *********************************/
    private void setViewOnClickListener() {

        // Both buttons, the back tile and the two title icons all route to onClick on this
        // activity.
        Button startButton = findViewById(R.id.musicfolder_view_edit_button1);
        startButton.setOnClickListener(this);

        Button startButton2 = findViewById(R.id.musicfolder_view_edit_button2);
        startButton2.setOnClickListener(this);

        Button tileButton = findViewById(R.id.tileButton);
        tileButton.setBackgroundResource(R.drawable.bt_background_tile_back);
        tileButton.setOnClickListener(this);

        textsend = findViewById(R.id.menu_image2);
        textsend.setOnClickListener(this);

        textedit = findViewById(R.id.folder_input_edit);
        textedit.setOnClickListener(this);
    }

    /*******************************
     * 设置瀑布流管理器
     ********************************/
    private void setRecyclerView() {
        recyclerView = this.findViewById(R.id.vclip_nmusicfolder_view_vmusic_recycler);
        // Three vertical columns with staggered heights.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Keeps up to 100 off-screen card views so scrolling back does not rebind them.
        recyclerView.setItemViewCacheSize(100);
        // The adapter shares cnoteList, so creatnote and path edits show up after the notify calls
        // in onActivityResult.
        adapter = new Adapter_nmusicr(cnoteList,this);
        recyclerView.setAdapter(adapter);
    }

    /*********************************
     * 创建小卡
     **********************************/
    private int creatnote(){

        // Cards are numbered from 1 by position: an empty list creates Dnmusicfolder(1) and
        // returns index 0.
        int m_num = cnoteList.size();
        Dnmusicfolder cnote = new Dnmusicfolder(m_num+1);
        cnoteList.add(cnote);
        return cnoteList.size() - 1;
    }
    public void initHandler() {
        // Called from onCreate, so this is the main looper and every message runs on the UI
        // thread.
        handler = new MyHandler(Looper.myLooper(), this);
    }
    /*********************************
     * 运营数据
     *********************************/
    private void initPlanMenu(){

        // An empty path string means a new folder, which gets one placeholder card with isupdate
        // false; the rest of the code treats that state as "no music yet".
        cnoteList.clear();
        //运营小卡片
        if(!extra_note.note_musicpath.equals("")){
            // The pipe is escaped because split takes a regex. Example: "a.mp3|#b.mp3" gives two
            // cards at indices 0 and 1; Java's split drops trailing empty parts, so "a.mp3|#"
            // gives one.
            nimagepath = extra_note.note_musicpath.split("\\|#");
            for(int i = 0;i<nimagepath.length;i++){
                creatnote();
                cnoteList.get(i).note_musicpath = nimagepath[i];
                cnoteList.get(i).isupdate = true;
                // Loaded cards are already in the database, so they start as saved and updated.
                cnoteList.get(i).issavebit = true;
            }
        }else{
            creatnote();
        }
        initPlanMenutiles();
    }
    /**********************************
     * 计划表菜单显示
     **********************************/
    private void initPlanMenutiles() {

        // Background choice comes from the master row's stored id.
        DisplayUtil.setmainbackground(masternotes.get(0).main_backgroudID,this);

        LinearLayout vclip_layout = findViewById(R.id.vclip_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vclip_layout.getLayoutParams();
        layoutParams.topMargin = ConstantEngine.TOPMARGIN;
        vclip_layout.setLayoutParams(layoutParams);
        // Writes the shared static limit, so other screens reading ConstantEngine.CREATNUMAX see
        // this level's value; here it is only shown in the counter text. Unknown levels fall back
        // to 100.
        switch (masternotes.get(0).petsprite_level){
            case 1:
                ConstantEngine.CREATNUMAX = 50;
                break;
            case 2:
                ConstantEngine.CREATNUMAX = 100;
                break;
            case 3:
                ConstantEngine.CREATNUMAX = 150;
                break;
            case 4:
                ConstantEngine.CREATNUMAX = 200;
                break;
            case 5:
                ConstantEngine.CREATNUMAX = 300;
                break;
            default:
                ConstantEngine.CREATNUMAX = 100;
                break;
        }
        TextView tile1 = findViewById(R.id.menu_tile_text1);
        tile1.setText("精灵剪辑");

        TextView tile2 = findViewById(R.id.menu_tile_text2);
        tile2.setText("首页->音乐收纳目录->音乐收纳夹");

        texttile = findViewById(R.id.music_text2);
        texttile.setText("音乐主题："+extra_note.note_text);

        textinput = findViewById(R.id.musicfoder_edit_input_text1);

        textnum = findViewById(R.id.music_text3);
        // The placeholder card alone counts as zero tracks, e.g. "0/100" rather than "1/100".
        if(cnoteList.size() == 1 &&
                cnoteList.get(0).isupdate == false){
            textnum.setText("音乐收纳："+ "0/"+ Integer.toString(ConstantEngine.CREATNUMAX) +"首");
        }else {
            textnum.setText("音乐收纳："+ Integer.toString(cnoteList.size())+ "/" + Integer.toString(ConstantEngine.CREATNUMAX) + "首");
        }


        inputlayout = findViewById(R.id.musicfoder_edit_input_layout);
        // Title input stays hidden until message 1 opens it.
        inputlayout.setVisibility(View.GONE);


    }



    /*************************************************************
     * 文件处理区
     ************************************************************/

    public boolean isExistFileData(String mFilePath) {
        // The path is resolved under the app-specific external files directory; any exception is
        // printed and reported as false.
        boolean isexist = false;
        File file = null;
        try {
            file = new File(this.getExternalFilesDir(null), mFilePath);
            isexist = file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isexist;
    }
    /******************************************************************************************************
     * 页面跳转管理区域
     ******************************************************************************************************/
    /*********************************
     * 检查是否小卡在更新
     *********************************/
    private void checkCnoteList() {
        // At most one card is handled per call: the first with isedit set. Other flagged cards
        // wait for later ticks.
        int i = 0;
        boolean isbreak = false;
        do {
            if(cnoteList.get(i).isedit) {
                // Cleared before acting so a single tap triggers only one launch.
                cnoteList.get(i).isedit = false;
                // Tapping the placeholder in an empty folder adds music; tapping any other card
                // opens it in the big editor at index i.
                if(cnoteList.size() == 1 &&
                        cnoteList.get(0).isupdate == false) {
                    //添加音乐
                    if(!masternotes.get(0).isREAD_WRITE_EXTERNAL_STORAGEed){
                        // 这里在轮询线程上，提示在主线程上显示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                permission.setVisibility(View.VISIBLE);
                            }
                        });
                        ConstantEngine.verifyPermissions(NoteMusicfolderViewEdit.this, 2);
                    }else {
                        if(ConstantEngine.checkPermissionResult(NoteMusicfolderViewEdit.this, 2)){
                            sendActivityData(2,0);
                        }else {
                            isPermission = true;
                            countPermission = 0;
                        }
                    }
                }else{
                    //编辑更改
                    sendActivityData(1,i);
                }
                isbreak = true;
            }
            i++;
        }while (i<cnoteList.size() && !isbreak);
    }
    /**
     * 发送数据给精准剪辑
     * @param extra_event 1编辑小卡，2选择音乐
     * @param extra_note_Ebigclip 小卡位置
     */
    public void sendActivityData(int extra_event, int extra_note_Ebigclip) {
        // Save first so the serialized extra_note carries the current joined path list to the big
        // editor.
        if(!issend){
            issend = true;
            isclosethread = true;
            savenotefolder();
            Intent intent = null;

            switch (extra_event) {
                case 1:
                    // The editor receives the folder, the tapped card's index and this page's
                    // caller id.
                    intent = new Intent(NoteMusicfolderViewEdit.this,NoteMusicfolderViewEditBig.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_note",extra_note);
                    intent.putExtra("bundle",bundle);
                    intent.putExtra("extra_data",extra_note_Ebigclip);
                    intent.putExtra("extra_dataID",extra_data);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent, ConstantEngine.REQUEST_CODE_MUSICFOLDER_VIEW);
                    break;
                case 2:
                    // Single-item pick from external audio in the media store; the result comes
                    // back under REQUEST_CODE_CHOOSE_AUDIO.
                    intent = new Intent(Intent.ACTION_PICK,null);
                    intent.setType("audio/mp3");
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                    intent.setData(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent,ConstantEngine.REQUEST_CODE_CHOOSE_AUDIO);
                    break;
            }
        }
    }
    /**
     * 获得启动该页面时传来的数据
     */
    private void getActivityData() {

        // The caller must supply a "bundle" extra holding extra_note; initPlanMenu and the title
        // handler read it without null checks.
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        extra_note = (Cnmusicfolder) bundle.getSerializable("extra_note");
        extra_data = intent.getIntExtra("extra_data", extra_data);
    }
    /**
     * 这个方法，返回不同情况的数据
     * @param extra_event 返回给调用方的事件值
     */
    public void backActivityData(int extra_event) {
        // Pauses polling and saves before returning, like onBackPressed but with the event chosen
        // by the caller.
        isclosethread = true;
        savenotefolder();
        Intent intent = new Intent();
        intent.putExtra("data_return", extra_event);
        intent.putExtra("data_returnID",extra_data);
        setResult(RESULT_OK, intent);
        finish();
    }

    /*****************************************************************
     * 通用区
     ******************************************************************/
    public void updatenote(Cnmusicfolder old,  Cnmusicfolder newclip){

        // note_ID is left alone, so the loaded row keeps its identity when saved.
        old.note_musicpath = newclip.note_musicpath;
        old.note_num = newclip.note_num;
        old.note_text = newclip.note_text;
    }
    //保存数据
    public void savenotefolder(){
        // Rebuilds the path string as the inverse of initPlanMenu's split. Example: cards "a",
        // "b", "c" become "a|#b|#c".
        for(int i = 0;i<cnoteList.size();i++){

            if(i == 0){
                extra_note.note_musicpath = cnoteList.get(i).note_musicpath;
            }else{
                extra_note.note_musicpath = extra_note.note_musicpath + new String("|#") + cnoteList.get(i).note_musicpath;
            }
            if(cnoteList.get(i).issavebit == false) {
                cnoteList.get(i).issavebit = true;
            }
        }
        // The lone placeholder stores a count of 0; otherwise the count is the number of cards.
        if(cnoteList.size() == 1 &&
                cnoteList.get(0).isupdate == false){
            extra_note.note_num = 0;
        }else {
            extra_note.note_num = cnoteList.size();
        }
        List<Cnmusicfolder> notes = new ArrayList<Cnmusicfolder>();
        LitePal.getDatabase();
        notes.clear();
        // Looks up the stored row by id, copies the edited fields into it and saves; at least one
        // matching row must exist because get(0) is read directly.
        notes = LitePal.where("note_ID="+ Integer.toString(extra_note.note_ID)).find(Cnmusicfolder.class);
        updatenote(notes.get(0),extra_note);
        notes.get(0).save();
    }

    private String handleAudioOnKitKat0(Intent data){
        String mMusicPath = null;
        Uri uri = data.getData();
        // Document Uris are resolved through their provider. Media documents carry ids such as
        // "audio:42", whose part after the colon becomes an _ID selection. Download documents
        // carry a numeric id appended to the public downloads Uri, and Long.valueOf throws on a
        // non-numeric id.
        if(DocumentsContract.isDocumentUri(this,uri)){
            // 如果是document类型的Uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())){
                String id = docId.split(":")[1]; // 解析出数字格式的id
                String selection = MediaStore.Audio.Media._ID + "=" + id;
                mMusicPath = getAudioPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,selection);
            }else if("com.android.providers.downloads.documents".equals(uri.getAuthority())){
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                mMusicPath = getAudioPath(contentUri, null);
            }
        }else if("content".equalsIgnoreCase(uri.getScheme())){
            // 如果不是document类型的Uri，则使用普通方式处理
            mMusicPath = getAudioPath(uri, null);
        }else if ("file".equalsIgnoreCase(uri.getScheme())){
            //如果是file类型的Uri,直接获取路径即可
            mMusicPath = uri.getPath();
        }
        return mMusicPath;
    }

    /**
     * Delegates to getRealPathFromUri for the picked Uri.
     */
    private String handleAudioOnKitKat(Intent data){
        String mMusicPath = getRealPathFromUri(NoteMusicfolderViewEdit.this,data.getData());
        return mMusicPath;
    }
    /**
     * 低版本的处理音频的方法
     * @param data 选择结果
     * @return 音频路径
     */
    private String handleAudioBeforeKitKat(Intent data){
        Uri uri = data.getData();
        String mMusicPath = getAudioPath(uri, null);
        return mMusicPath;
    }
    /**
     * 根据音频Uri和selection获取音频path
     * @param uri 音频Uri
     * @param selection 查询条件
     * @return 音频路径
     */
    private String getAudioPath(Uri uri, String selection){
        // Reads the DATA column of the first matching row, falling back to column 0 when that
        // column is absent; null when nothing matches or the query returns no cursor.
        String mMusicPath = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if(cursor != null){
            if(cursor.moveToFirst()){
                int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                if(columnIndex < 0){
                    columnIndex = 0;
                }
                mMusicPath = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return mMusicPath;
    }
    /**
     * 根据URI 解析真实路径
     * @param context 上下文
     * @param contentUri 文件Uri
     * @return 文件路径
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        // A Uri with no scheme or a file scheme yields its path; a content Uri is queried for the
        // DATA column; any other scheme yields "".
        String scheme = contentUri.getScheme();
        String data;
        if (scheme == null)
            data = contentUri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = contentUri.getPath();
        } else {
            data = "";
            if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                String[] proj = { MediaStore.Images.ImageColumns.DATA };
                Cursor cursor = context.getContentResolver().query(contentUri, proj, null,
                        null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        // getColumnIndexOrThrow throws IllegalArgumentException if the provider
                        // has no DATA column.
                        data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                    }
                    cursor.close();
                }
                // An empty result retries with an unrestricted projection before giving up.
                if (TextUtils.isEmpty(data)) {
                    data = getFilePathForNonMediaUri(context,contentUri);
                }
            }
        }

        return data;
    }

    private static String getFilePathForNonMediaUri(Context context, Uri contentUri) {
        String data = "";
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
            }
            cursor.close();
        }

        return data;
    }
    /******************************************************
     * 界面UI
     *******************************************************/
    /**
     * 全透明状态栏
     */
    protected void setStatusBarFullTransparent() {
        // Differs from setHalfTransparent only in the status bar colour: fully transparent here, a
        // theme colour there.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);//全透明状态栏
        window.setNavigationBarColor(ContextCompat.getColor(this,R.color.colorAppBar));//导航栏颜色
    }

    /**
     * 半透明
     */
    protected void setHalfTransparent() {
        // Content is laid out under the status bar while the bar keeps a tinted colour.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorStatusBar));//半透明状态栏
        window.setNavigationBarColor(ContextCompat.getColor(this,R.color.colorAppBar));//导航栏颜色
    }
    /**************************************************
     * 广告
     * ##################################
     * banner2.0广告
     * ##################################
     **************************************************/
    /**
     * 初始化广告
     *
     */
    UnifiedBannerView bv;
    /**
     * Slot id of the current banner, compared in getBanner to decide whether the view must be
     * rebuilt.
     */
    String posId;
    /**
     * The SDK is initialised and bannerContainer found before getBanner, because getBanner adds
     * the new banner view to that container.
     */
    public void initADBanner() {
        GDTAdSdk.init(this, "YOUR_GDT_APP_ID");
        // 1. 获取广告容器
        bannerContainer = this.findViewById(R.id.bannerContainer);
        getBanner().loadAD(); // 加载广告
    }
    @Override
    protected void onDestroy() {
        // Releases the banner so the SDK view does not outlive the page.
        super.onDestroy();
        if (bv != null) {
            bv.destroy();    //※ 释放广告
        }
    }
    protected UnifiedBannerView getBanner() {
        String posId = getPosID();
        // On the first call bv is null, so the comparison against the still-null posId field is
        // never evaluated.
        if (bv == null || !this.posId.equals(posId)) {
            if (bv != null) {
                bannerContainer.removeView(bv);
                bv.destroy();
            }
            this.posId = posId;
            // ※总是使用activity作为context
            bv = new UnifiedBannerView(this, posId, this);
            // A replaced banner is removed and destroyed first, so the container holds one banner
            // at a time.
            bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
        }
        return bv;
    }
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Width is the screen minus 10 pixels and height is the screen width divided by 6.4: on a
        // 1080-pixel-wide screen, 1070 by 169.
        return new FrameLayout.LayoutParams(screenSize.x - 10, Math.round(screenSize.x / 6.4f));
    }
    /**
     * Hides the soft keyboard, then reloads, reusing the existing banner unless its slot id
     * changed.
     */
    private void doRefreshBanner() {
        DemoUtil.hideSoftInput(this);
        getBanner().loadAD();
    }
    /**
     * Nulls bv so the next getBanner builds a fresh view.
     */
    private void doCloseBanner() {
        bannerContainer.removeAllViews();
        if (bv != null) {
            bv.destroy();
            bv = null;
        }
    }

    private String getPosID() {
        // This page uses the slot at index 1 of the shared id table.
        return ConstantEngine.ADID[1];
    }
    @Override
    public void onADReceive() {
        // The container stays visible while an ad is received or shown, and is hidden when the ad
        // is closed or none is available.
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
    public void onADClicked() {

    }
    @Override
    public void onADLeftApplication() {
    }
    @Override
    public void onNoAD(AdError error) {
        bannerContainer.setVisibility(View.GONE);
    }
    /*************************************************************
     * 界面消息处理
     ************************************************************/

    static  class MyHandler extends Handler {
        /**
         * Weak reference so messages still queued after the page is gone do not keep it alive;
         * handleMessage simply returns once it has been collected.
         */
        WeakReference<NoteMusicfolderViewEdit> mactivity;
        public MyHandler(Looper looper, NoteMusicfolderViewEdit activity) {
            super(looper);
            mactivity = new WeakReference<NoteMusicfolderViewEdit>(activity);
        }
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            NoteMusicfolderViewEdit noteActivity = mactivity.get();
            if(noteActivity == null){
                return;
            }
            switch (msg.what) {
                case 0:
                    // An empty input leaves the panel open and the title unchanged. Otherwise the
                    // new title goes into extra_note, which savenotefolder writes to the database
                    // later.
                    if(!noteActivity.textinput.getText().toString().equals("")) {
                        noteActivity.texttile.setText("音乐主题："+noteActivity.textinput.getText());
                        noteActivity.extra_note.note_text = noteActivity.textinput.getText().toString();
                        noteActivity.textinput.setText("");
                        noteActivity.inputlayout.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    // Prefills the input with the current title before showing the panel.
                    if(!noteActivity.extra_note.note_text.equals("")) {
                        noteActivity.textinput.setText(noteActivity.extra_note.note_text);
                    }
                    noteActivity.inputlayout.setVisibility(View.VISIBLE);
                    break;
                case 87:
                    noteActivity.renderPermission(1);
                    break;
                // Ends the hint and resets both fields so the polling thread stops counting.
                case 88:
                    noteActivity.renderPermission(0);
                    noteActivity.isPermission = false;
                    noteActivity.countPermission = 0;
                    break;
            }

        }
    }

}
