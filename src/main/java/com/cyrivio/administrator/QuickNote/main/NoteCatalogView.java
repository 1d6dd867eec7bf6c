/*
 * Shows the notes stored with LitePal as a three-column staggered grid, with a note count and up
 * to three attachment thumbnails per note, and opens the editing activity for a chosen or newly
 * created note. A background thread ticks every 200 ms. On each tick it looks for a note flagged
 * for editing, runs the permission-hint timer and asks for a count refresh. It only sends message
 * codes to a Handler on the main looper, which does the UI and permission work. Permission
 * requests are recorded on the first CMastermenu row. A result from the edit screen reloads that
 * note from the database into the shared list. Banner-ad helpers create, reload and remove a
 * banner inside bannerContainer.
 */
package com.cyrivio.administrator.QuickNote.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cyrivio.administrator.QuickNote.R;
import com.cyrivio.administrator.QuickNote.assist.DisplayUtil;
import com.cyrivio.administrator.QuickNote.demo.DemoUtil;
import com.cyrivio.administrator.QuickNote.init.ConstantEngine;
import com.cyrivio.administrator.QuickNote.master.Adapter_Cnotecatalog;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;
import com.cyrivio.administrator.QuickNote.master.Cnote;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class NoteCatalogView extends Activity implements View.OnClickListener, UnifiedBannerADListener {

    /**
     * Built over the same cnoteList object in setRecyclerView; onClick and onActivityResult notify
     * it after they change that list or its items.
     */
    private   Adapter_Cnotecatalog adapter;//注入适配器
    public TextView textnum;//全局笔记数
    public RecyclerView recyclerView;//录取数据
    /**
     * Only index 0 is ever read. It holds the background id and the permission-requested flags, so
     * the table must hold at least one row.
     */
    public List<CMastermenu> masternotes = new ArrayList<>();
    /**
     * Shared by the adapter, the main thread and the polling thread. A note's position here is the
     * id passed around as noteID.
     */
    private List<Cnote> cnoteList = new ArrayList<>();
    /**
     * Keeps the default of 1 unless the launching intent supplies "extra_data".
     */
    private  int extra_data = 1;
    /**
     * Count shown to the user. A lone note that was never updated is the placeholder and counts as
     * 0.
     */
    int notenum = 0;//当前的笔记个数
    public  MyHandler handler;
    /**
     * Hint timer state. Setting isPermission true with countPermission 0 makes the polling thread
     * show the hint, then hide it after 10 ticks (about 2 s at 200 ms each).
     */
    public boolean isPermission = false;
    public boolean isfirstlogin = false;
    public int countPermission = 0;
    public LinearLayout permission;
    public float scale = 0.2F;
    /**
     * Holds the last URI built by getImageUri.
     */
    private Uri imageUri;

    /**
     * Position in cnoteList of the note being opened. Written by checkCnoteList and onClick, read
     * by handler case 3 and onActivityResult.
     */
    public int noteID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_catalog_view);
        permission = findViewById(R.id.Permission);

        setHalfTransparent();

        // Order matters here. The handler must exist before ThreadRun posts to it. cnoteList must
        // be loaded by initNoteCatalogs before setRecyclerView gives it to the adapter and the
        // polling thread starts reading it.
        getActivityData();
        initHandler();
        initNoteCatalogs();
        setViewOnClickListener();
        setRecyclerView();
        ThreadRun();

        // Copied from ConstantEngine after the polling thread has already started.
        isfirstlogin = ConstantEngine.Isfirstlogin;

    }

    public void initHandler() {
        // onCreate runs on the main thread, so this looper is the main looper and handleMessage
        // can touch views.
        handler = new MyHandler(Looper.myLooper(), this);
    }

    private void setViewOnClickListener() {
        findViewById(R.id.catalog_view_edit_button1).setOnClickListener(this);
        findViewById(R.id.catalog_view_edit_button2).setOnClickListener(this);
        Button button = findViewById(R.id.tileButton);
        button.setBackgroundResource(R.drawable.bt_background_tile_back);
        button.setOnClickListener(this);
    }

    /**
     * Turns the numeric codes sent by the polling thread, onClick and the permission callback into
     * UI work or permission requests on the main thread.
     */
    static class MyHandler extends Handler {
        /**
         * Lets the activity be collected while messages are still queued; handleMessage then drops
         * them.
         */
        WeakReference<NoteCatalogView> mactivity;//弱引用，避免内存泄漏

        public MyHandler(Looper looper, NoteCatalogView activity)
        {
            super(looper);
            mactivity = new WeakReference<NoteCatalogView>(activity);
        }

        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            NoteCatalogView activity = mactivity.get();
            if(activity == null)
            {
                return;
            }
            // 13 refreshes the count. 91 to 94 forward kinds 1 to 4 to
            // ConstantEngine.verifyPermissions. 3 opens the note if kind 2 is granted. 87 and 88
            // show and hide the hint. Other codes, including 0, fall to the empty default.
            switch (msg.what){
                case 13://update UI
                    activity.setTextnum();
                    break;
                case 91:
                    ConstantEngine.verifyPermissions(activity,1);
                    break;
                case 92://READ_WRITE_EXTERNAL_STORAGE
                    // Shows the permission panel before the kind-2 request.
                    // onRequestPermissionsResult hides it again when the storage answer arrives.
                    activity.permission.setVisibility(View.VISIBLE);
                    ConstantEngine.verifyPermissions(activity,2);
                    break;
                case 93:
                    ConstantEngine.verifyPermissions(activity,3);
                    break;
                case 94:
                    ConstantEngine.verifyPermissions(activity,4);
                    break;
                case 3:
                    // Re-checks the real grant instead of trusting the callback. If it is still
                    // denied, restarting the timer makes the next tick show the hint.
                    if(ConstantEngine.checkPermissionResult(activity,2)){
                        activity.sendActivityData(0,activity.noteID);
                    } else {
                        activity.isPermission = true;
                        activity.countPermission = 0;
                    }
                    break;
                case 87:
                    // Sent by the polling thread on the tick where countPermission is still 0.
                    activity.renderPermission(1);//开始呈现受到权限还没有开通时的界面
                    break;
                case 88:
                    // Sent once countPermission reaches 10. Clearing both fields stops the timer
                    // until something sets isPermission again.
                    activity.renderPermission(0);//恢复正常界面
                    activity.isPermission = false;
                    activity.countPermission = 0;
                    break;
                default:
            }
        }
    }


    /**
     * 权限提示显示效果--防止个别用户拒绝后没有提示
     */
    public void renderPermission(int i){
        // INVISIBLE (rather than GONE) keeps the hint's space in the layout, so surrounding views
        // do not shift when it toggles.
        TextView temp_permission = findViewById(R.id.temp_Permission);
        switch (i){
            case 0:
                temp_permission.setVisibility(View.INVISIBLE);
                break;
            case 1:
                temp_permission.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }



    /**
     * 监听权限回调的方法
     *
     * @param requestCode  请求码--判断是什么请求
     * @param permissions  权限--获取什么权限
     * @param grantResults 授权结果--通过，失败
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each branch marks the permission as requested on the master row and saves it, whatever
        // grantResults holds. The request codes then chain: audio leads to the storage request
        // (92), storage leads to the open-or-hint check (3), and location leads to kind 4 (94).
        switch (requestCode) {
            case ConstantEngine.REQUEST_RECORD_AUDIO://麦克风
                masternotes.get(0).isRECORD_AUDIOed = true;
                masternotes.get(0).save();
                handler.sendEmptyMessage(92);
                break;
            // Hides the panel shown by case 92 before message 3 decides whether to open the note
            // or start the hint timer.
            case ConstantEngine.REQUEST_READ_WRITE_EXTERNAL_STORAGE://存储
                permission.setVisibility(View.INVISIBLE);
                masternotes.get(0).isREAD_WRITE_EXTERNAL_STORAGEed = true;
                masternotes.get(0).save();
                handler.sendEmptyMessage(3);
                break;
            case ConstantEngine.REQUEST_ACCESS_COARSE_LOCATION://定位权限
                masternotes.get(0).isACCESS_COARSE_LOCATIONed = true;
                masternotes.get(0).save();
                handler.sendEmptyMessage(94);
                break;
            case ConstantEngine.REQUEST_READ_PHONE_STATE://电话权限
                masternotes.get(0).isREAD_PHONE_STATEed = true;
                masternotes.get(0).save();
                break;
        }
    }


    /**
     *  后台轮询线程：每0.2秒检查权限提示状态和待编辑的笔记，并刷新界面
     */
    public void ThreadRun(){
        // Not kept in a field. It stops by itself once ConstantEngine.threadFlag is false or the
        // activity is destroyed.
        Thread thread = new Thread(){
            public void run(){
                // Runs until ConstantEngine.threadFlag turns false or this activity is destroyed.
                // All UI work is posted to handler as messages so views are touched only on the
                // main looper.
                while(ConstantEngine.threadFlag && !isDestroyed()){
                    // The hint timer counts ticks. Count 0 sends 87 (show), and every tick from
                    // the tenth on sends 88 (hide) until the handler clears isPermission.
                    // Afterwards checkCnoteList runs and message 13 re-runs setTextnum about five
                    // times a second.
                    if(isPermission){
                        if(countPermission == 0){
                            handler.sendEmptyMessage(87);
                        }
                        countPermission++;
                        if(countPermission >= 10){
                            handler.sendEmptyMessage(88);
                        }
                    }
                    //查找被标记为编辑的笔记
                    checkCnoteList();
                    //update UI
                    handler.sendEmptyMessage(13);

                    // The 200 ms sleep sets both the refresh rate and the hint duration of 10 ×
                    // 200 ms. An interrupt only ends the sleep early; the loop keeps going.
                    try{
                        Thread.sleep(200);
                    }catch(InterruptedException e){
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * 查找第一个被标记为编辑的笔记，
     * 没有存储权限时申请权限，否则打开编辑页面
     */
    private void checkCnoteList() {
        // istrig stays true until a flagged note is found, so at most one note is handled per
        // tick.
        boolean istrig = true;
        int i = 0;
        // The do-while reads index 0 before testing the size, so cnoteList must not be empty;
        // initNoteCatalogs creates a note when the table has none.
        do {
            // The flag is cleared at once so the same note is not opened again on the next tick.
            // For example, with flags at positions 2 and 4, position 2 is handled now and position
            // 4 about 200 ms later.
            if(cnoteList.get(i).isedit){
                cnoteList.get(i).isedit = false;
                istrig = false;
                noteID = i;
                // If storage was never requested, message 92 asks for it. Otherwise message 3
                // checks the grant, then opens the note or shows the hint.
                if(!masternotes.get(0).isREAD_WRITE_EXTERNAL_STORAGEed){
                    handler.sendEmptyMessage(92);
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
            i++;
        }while(i < cnoteList.size() && istrig);
    }


    /**
     * Appends a new saved note and returns its position for the adapter and sendActivityData.
     */
    private int creatnote(){
        //创建一个--notelist
        int num = cnoteList.size();
        // The constructor gets list size plus one; with 3 notes it receives 4.
        Cnote cnote = new Cnote(num+1);
        cnote.save();
        // Only a note that LitePal saved is added. If saving fails, the list is unchanged and the
        // returned index is the previous last position.
        if(cnote.isSaved()){
            cnoteList.add(cnote);
        }
        return cnoteList.size()-1;//新生成的textview
    }

    /**
     *  更新数据
     *  直接本身更新
     */
    private int  noncreatnote(){
        // Reuses the placeholder at index 0 instead of adding a row. This is reached only when
        // notenum is 0, which means the list holds exactly that one note.
        cnoteList.get(0).clearnote();
        cnoteList.get(0).insertnotetop(1);
        // Marking it updated makes setTextnum count it, so the next new-note click goes through
        // creatnote.
        cnoteList.get(0).isupdate = true;
        cnoteList.get(0).save();// 更新数据库
        // With the single placeholder this is 0, the position just reused.
        return cnoteList.size()-1;
    }

    /**
     * NoteCatalog
     */
    private void initNoteCatalogs() {

        // Opens or creates the LitePal database before the first query.
        LitePal.getDatabase();//初始化
        masternotes.clear();
        // findAll returns a new list, so the clear above only empties the old one. Later code must
        // use this reference.
        masternotes = LitePal.findAll(CMastermenu.class);
        // The screen background comes from the first master row.
        DisplayUtil.setmainbackground(masternotes.get(0).main_backgroudID,this);
        //找到并显示所有的笔记
        cnoteList.clear();
        // This reference is the one setRecyclerView later hands to the adapter. Replacing
        // cnoteList after that would leave the adapter on the old list.
        cnoteList = LitePal.findAll(Cnote.class);
        // Ensures the list is never empty; checkCnoteList, noncreatnote and setTextnum all read
        // index 0.
        if(cnoteList.size() <= 0){
            creatnote();
        }
        initNoteCatalogtiles();

    }


    /**
     * 设置标题、顶部边距和笔记数量
     */
    private void initNoteCatalogtiles(){
        TextView tttitle = findViewById(R.id.menu_tile_text1);
        tttitle.setText("精灵记事本");
        TextView ttabout = findViewById(R.id.menu_tile_text2);
        ttabout.setText("首页->笔记目录");

        // 顶部：  TOPMARGIN
        LinearLayout vclip_layout = findViewById(R.id.vclip_layout);
        // Applies the shared top margin from ConstantEngine to the content container.
        LinearLayout.LayoutParams lp =   (LinearLayout.LayoutParams) vclip_layout.getLayoutParams();
        lp.topMargin=ConstantEngine.TOPMARGIN;
        vclip_layout.setLayoutParams(lp);

        setTextnum();
        // -1 builds thumbnails for every note.
        setImageFolderBmp(-1);
    }


    /**
     * 为笔记加载前三个附件的小图，音频附件只做标记
     * index为-1时处理全部笔记
     */
    private void setImageFolderBmp(int index){
        // Reused scratch lists, cleared before each note's attachment strings are split.
        List<String> bmpfilemini = new ArrayList<>();
        List<String> bmpfiletype = new ArrayList<>();
        int imatype = 0;
        // -1 rebuilds every note. Any other value rebuilds only that position. Both branches first
        // reset all three thumbnail and music slots, so stale entries never survive.
        if(index == -1){
            for(int i = 0; i < cnoteList.size(); i++){
                cnoteList.get(i).bitmap1 = null;
                cnoteList.get(i).bitmap2 = null;
                cnoteList.get(i).bitmap3 = null;
                cnoteList.get(i).ismusic1 = false;
                cnoteList.get(i).ismusic2 = false;
                cnoteList.get(i).ismusic3 = false;
                 // A note with no attachment filename keeps the empty slots set just above.
                 if(!cnoteList.get(i).note_IVMfilename.equals("")) {
                    bmpfilemini.clear();
                    bmpfiletype.clear();
                    // note_IVMfilemini and note_IVMtype are parallel lists joined by "|#" (the
                    // regex escapes the pipe). The type list needs at least as many entries as the
                    // mini list, and numeric ones, or get or parseInt throws.
                    String[] str_mini = cnoteList.get(i).note_IVMfilemini.split("\\|#");
                    String[] str_type = cnoteList.get(i).note_IVMtype.split("\\|#");
                    for (String s : str_mini) {
                        bmpfilemini.add(s);
                    }
                    for (String s : str_type) {
                        bmpfiletype.add(s);
                    }
                    // Only the first three attachments get slots. Types 1 to 4 decode a thumbnail,
                    // types 5 and 6 only set the music flag, and any other type leaves the slot
                    // empty.
                    if (bmpfilemini.size() >= 1) {
                        imatype =  Integer.parseInt(bmpfiletype.get(0));
                        // For example, filemini "a.jpg|#b.mp3" with types "1|#5" gives bitmap1
                        // decoded from a.jpg, ismusic2 true, and slot 3 empty.
                        switch (imatype) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                // getImageBmp returns null for a missing or undecodable file, so
                                // bitmap1 can stay null even for an image type.
                                cnoteList.get(i).bitmap1 = getImageBmp(bmpfilemini.get(0));//loading..
                                break;
                            case 5:
                            case 6:
                                cnoteList.get(i).ismusic1 = true;//loading音乐
                                cnoteList.get(i).bitmap1 = null;
                                break;
                            default:
                                break;
                        }
                    }
                    if(bmpfilemini.size() >= 2){
                        imatype =  Integer.parseInt(bmpfiletype.get(1));
                        switch (imatype){
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                cnoteList.get(i).bitmap2 = getImageBmp(bmpfilemini.get(1));//loading..
                                break;
                            case 5:
                            case 6:
                                cnoteList.get(i).ismusic2 = true;//loading音乐
                                cnoteList.get(i).bitmap2 = null;
                                break;
                            default:
                                break;
                        }
                    }
                    if(bmpfilemini.size() >= 3) {
                        imatype =  Integer.parseInt(bmpfiletype.get(2));
                        switch (imatype){
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                cnoteList.get(i).bitmap3 = getImageBmp(bmpfilemini.get(2));//loading..
                                break;
                            case 5:
                            case 6:
                                cnoteList.get(i).ismusic3 = true;//loading音乐
                                cnoteList.get(i).bitmap3 = null;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        } else {
            // Single-note path with the same rules, used after returning from the edit screen.
            cnoteList.get(index).bitmap1 = null;
            cnoteList.get(index).bitmap2 = null;
            cnoteList.get(index).bitmap3 = null;
            cnoteList.get(index).ismusic1 = false;
            cnoteList.get(index).ismusic2 = false;
            cnoteList.get(index).ismusic3 = false;

           if(!cnoteList.get(index).note_IVMfilename.equals("")) {
                bmpfilemini.clear();
                bmpfiletype.clear();
                String[] str_mini = cnoteList.get(index).note_IVMfilemini.split("\\|#");
                String[] str_type = cnoteList.get(index).note_IVMtype.split("\\|#");
                for (String s : str_mini) {
                    bmpfilemini.add(s);
                }
                for (String s : str_type) {
                    bmpfiletype.add(s);
                }
                if (bmpfilemini.size() >= 1) {
                    imatype =  Integer.parseInt(bmpfiletype.get(0));
                    switch (imatype) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            cnoteList.get(index).bitmap1 = getImageBmp(bmpfilemini.get(0));//loading..
                            break;
                        case 5:
                        case 6:
                            cnoteList.get(index).ismusic1 = true;//loading音乐
                            cnoteList.get(index).bitmap1 = null;
                            break;
                        default:
                            break;
                    }
                }
                if(bmpfilemini.size() >= 2){
                    imatype =  Integer.parseInt(bmpfiletype.get(1));
                    switch (imatype){
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            cnoteList.get(index).bitmap2 = getImageBmp(bmpfilemini.get(1));//loading..
                            break;
                        case 5:
                        case 6:
                            cnoteList.get(index).ismusic2 = true;//loading音乐
                            cnoteList.get(index).bitmap2 = null;
                            break;
                        default:
                            break;
                    }
                }
                if(bmpfilemini.size() >= 3) {
                    imatype =  Integer.parseInt(bmpfiletype.get(2));
                    switch (imatype){
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            cnoteList.get(index).bitmap3 = getImageBmp(bmpfilemini.get(2));//loading..
                            break;
                        case 5:
                        case 6:
                            cnoteList.get(index).ismusic3 = true;//loading音乐
                            cnoteList.get(index).bitmap3 = null;
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    }

    /**
     * setTextnum
     */
    private void setTextnum(){
        // Also looks up recyclerView here, because this runs every tick and in onClick, not only
        // at startup.
        textnum = findViewById(R.id.catalog_grid_text5);
        notenum = cnoteList.size();//如果只有一个到底是不是实际笔记。
        // A list whose only note was never updated is the placeholder, shown as 0 notes and hidden
        // from the grid.
        if(cnoteList.size() == 1 && !cnoteList.get(0).isupdate){
            notenum = 0;
        }
        for(int i = 0 ; i< cnoteList.size(); i++){
            // Runs calnum on every note each time the count refreshes, about five times a second
            // from the polling thread's message 13.
            checknoteFile(cnoteList.get(i));
        }
        textnum.setText("合计："+Integer.toString(notenum)+"条");
        recyclerView = findViewById(R.id.catalog_recycler);
        // Only ever makes the grid visible; nothing here hides it again.
        if(notenum != 0){
            recyclerView.setVisibility(View.VISIBLE);
        }
    }


    private void setRecyclerView(){//注入原数据，并初始化recyclerview相关的属性
        //recyclerview加载数据
        RecyclerView catalogRecycler = findViewById(R.id.catalog_recycler);

        // Three columns, with items flowing vertically in the staggered layout.
        StaggeredGridLayoutManager manager =  new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL);
        catalogRecycler.setLayoutManager(manager);//设置LayoutManager
        // Keeps up to 100 off-screen item views bound, so scrolling back does not rebind
        // thumbnails.
        catalogRecycler.setItemViewCacheSize(100);

        //创建并设置Adapter
        adapter = new Adapter_Cnotecatalog(cnoteList,this,0.47F,false);
        catalogRecycler.setAdapter(adapter);
    }




    /**
     * 新建笔记并打开编辑页面，或返回上一页面
     * @param v
     */
    @Override
    public void onClick(View v){
        // tileButton and edit_button2 both close the screen with result 10; edit_button1 adds a
        // note and opens it.
        switch (v.getId()){
            case R.id.tileButton:
                onBackPressed();
                break;
            case R.id.catalog_view_edit_button1:
                // Kind 2 is the storage check that handler case 3 also uses.
                if(ConstantEngine.checkPermissionResult(this,2)){
                    int note_id = 0;
                    // With notenum 0 the placeholder is reused and the whole adapter refreshed.
                    // Otherwise a row is appended.
                    if(notenum == 0){
                        note_id = noncreatnote();
                        setTextnum();
                        adapter.notifyDataSetChanged();
                    } else {
                        note_id = creatnote();
                        // After the insert, every position is rebound so items that depend on the
                        // count redraw.
                        adapter.notifyItemInserted(note_id);
                        adapter.notifyItemRangeChanged(0,cnoteList.size());
                    }
                    // Keeps noteID in step with the opened position so onActivityResult refreshes
                    // this note's thumbnails.
                    noteID = note_id;
                    handler.sendEmptyMessage(0);
                    sendActivityData(0,note_id);

                }  else {
                        // If storage was never requested, ask now through 92. If it was requested
                        // and then refused, start the hint timer instead.
                        if(!masternotes.get(0).isREAD_WRITE_EXTERNAL_STORAGEed){
                            handler.sendEmptyMessage(92);
                        } else {
                            isPermission = true;
                            countPermission = 0;
                        }

                }
                break;
            case R.id.catalog_view_edit_button2:
                backActivityData(10);
                break;
            default:

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected  void onActivityResult(int requestCode,int resultCode,Intent data){
        switch (requestCode){
            case ConstantEngine.REQUEST_CODE_NOTEDITVIEW :
                // Results 10, 11 and 12 all reload the note; other values and non-OK results
                // change nothing.
                if(resultCode == RESULT_OK){
                    int back =  data.getIntExtra("data_return",-1);
                    int note_id = data.getIntExtra("data_returnID",-1);//最新的
                    switch (back){
                        case 12:
                        case 11:
                        case 10:
                            //update and re set UI
                            List<Cnote> copynoteList = new ArrayList<>();
                            LitePal.getDatabase();//初始化
                            copynoteList.clear();
                            // Re-reads the edited row by its note_ID, taken from the in-memory
                            // note at note_id, so note_id must be a valid position.
                            copynoteList = LitePal.where("note_ID="+Integer.toString(cnoteList.get(note_id).note_ID) ).find(Cnote.class);
                            checknoteFile(copynoteList.get(0));
                            // Copies the fresh row into the object already in cnoteList, so the
                            // adapter keeps showing that same object.
                            updatenote(cnoteList.get(note_id),copynoteList.get(0));
                            adapter.notifyDataSetChanged();
                            // Rebuilds thumbnails for noteID, the position opened by
                            // sendActivityData or checkCnoteList.
                            setImageFolderBmp(noteID);

                    }
                }
                break;
            default:
        }
    }

    @Override
    public void onBackPressed(){
       // Back behaves like edit_button2: it returns 10 to the caller and finishes.
       backActivityData(10);
    }


    /**
     * 打开笔记编辑页面
     * @param data
     * @param noteid
     */
    public void sendActivityData(int data,int noteid){
        switch (data){
           case  0:
               // Bitmap does not implement Serializable, so the thumbnails are cleared before the
               // note goes into the Bundle. setImageFolderBmp rebuilds them when the editor
               // returns.
               cnoteList.get(noteid).clearbitmap();
               Intent next_intent = new Intent(this, NoteditViewAText.class);
               // Brings an existing editor instance to the front instead of stacking another one.
               next_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
               Bundle bundle = new Bundle();
               bundle.putSerializable("extra_note",cnoteList.get(noteid));
               next_intent.putExtra("bundle",bundle);
               // The editor's reply arrives in onActivityResult under REQUEST_CODE_NOTEDITVIEW.
               startActivityForResult(next_intent,ConstantEngine.REQUEST_CODE_NOTEDITVIEW);
               break;
        }
    }

    /**
     * 返回上一页面并带回结果
     */
    public void backActivityData(int back){
        // The caller reads the code from "data_return"; finish follows so this screen closes right
        // after.
        Intent intent = new Intent();
        intent.putExtra("data_return",back);
        setResult(RESULT_OK,intent);
        finish();
    }


    public void updatenote(Cnote cnote,Cnote catchcnote){
        cnote.updatenote(catchcnote);
    }

    public void checknoteFile(Cnote cnote){
        cnote.calnum();
    }


    /**
     * 检查文件夹下有没有需要的文件
     * @param fileup
     */
    public boolean isExistFileData(String fileup){
        try{
            // The path is relative to the app's external files directory. Any exception is
            // reported as not existing.
            File file = new File(getExternalFilesDir(null),fileup);
            if (file.exists()){
                return true;
            } else {
                return false;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检查文件是否存在
     * @param fileup
     * @param status 0表示应用外部文件夹下的相对路径，1表示完整路径
     */
    public boolean isExistFileData(String fileup,int status){
        try{
            switch (status){
                case 0:
                    // Status 0 is relative to the app's external files directory, status 1 is an
                    // absolute path, and any other value gives false.
                    return new File(getExternalFilesDir(null),fileup).exists();
                case 1:
                    return new File(fileup).exists();
                default:
                    return false;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 读取图片数据URI
     * statusfolder为2时重新创建文件
     */
    private  Uri getImageUri(String imageurl,int statusfolder){
        // Builds a URI for a file under the app's external files directory.
        File outputImage = new File(this.getExternalFilesDir(null), imageurl);
        try{
            // A missing file is created empty so the URI always points at a real file. Status 2
            // replaces an existing file with an empty one; getImageBmp passes 1, which keeps it.
            if(!outputImage.exists()){
                outputImage.createNewFile();
            } else if(statusfolder == 2){
                outputImage.delete();
                outputImage.createNewFile();
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(outputImage);
        } else {
            imageUri = FileProvider.getUriForFile(this, "com.cyrivio.administrator.QuickNote.main.fileprovider", outputImage);
        }

        return  imageUri;
    }

    /**
     * 根据路径名字形成bitmap
     * @param s
     * s:文件夹/filname
     * @return
     */

    private Bitmap getImageBmp(String s){
        Bitmap bmp =null;
        // Checking existence first stops getImageUri from creating an empty file for a missing
        // attachment.
        if(isExistFileData(s,0)){
            int degree = 0;
            try{
                // Reads through the content resolver using the same URI form that getImageUri
                // builds for the running Android version.
                InputStream in = this.getContentResolver().openInputStream(getImageUri(s,1));
                bmp = BitmapFactory.decodeStream(in);
                in.close();
                // decodeStream returns null for data it cannot decode; that null is returned
                // unchanged.
                if(bmp != null) {
                    degree = readPictureDegree(s,0);
                    float scaleWidth;
                    float scaleHeight;
                    Matrix matrix = new Matrix();
                    // Images wider than 1.2 × screen width are shrunk to that width, and narrower
                    // ones are enlarged by 1.2. With SCREEN_WIDTH 1080 the limit is 1296, so a
                    // 2592-wide photo scales by 0.5 and an 800-wide one becomes 960.
                    int widthras = (int) (ConstantEngine.SCREEN_WIDTH * 1.2F);

                    if (bmp.getWidth() > widthras) {
                        scaleWidth = ((float) widthras) / bmp.getWidth();
                        scaleHeight = scaleWidth;
                        matrix.setScale(scaleWidth, scaleHeight);
                    } else {
                        matrix.setScale(1.2F, 1.2F);
                    }
                    matrix.postScale(1f, 1f);
                    // The rotation from the EXIF tag is applied after the scale, so portrait
                    // photos show upright.
                    matrix.postRotate(degree);
                    try {
                        // If scaling runs out of memory, the error is swallowed and the unscaled
                        // decoded bitmap is returned.
                        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                    } catch (OutOfMemoryError e) {

                    }
                }
            }catch (Exception e) {
                // Any exception while reading or decoding gives null instead of a partial bitmap.
                e.printStackTrace();
                return null;
            }
        }

        return bmp;
    }

    /**
     * 读取图片的旋转角度
     * @param status 0表示应用外部文件夹下的相对路径，1表示完整路径
     */
    private int readPictureDegree(String path,int status) {
        // Maps the EXIF orientation to 0, 90, 180 or 270 degrees. Mirrored or transposed
        // orientations, unknown status values and read errors all give 0.
        File file;
        int degree = 0;
        // Status 0 resolves the path under the app's external files directory, status 1 uses it as
        // an absolute path.
        switch (status) {
            case 0:
                file = new File(this.getExternalFilesDir(null), path);
                try {
                    ExifInterface exifInterface = new ExifInterface(file.getPath());
                    int orientation = exifInterface.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            degree = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            degree = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            degree = 270;
                            break;
                        default:
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                //根据路径就在本地
                file = new File(path);
                ExifInterface exifInterface;
                try {
                    exifInterface = new ExifInterface(file.getPath());
                    int orientation = exifInterface.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            degree = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            degree = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            degree = 270;
                            break;
                        default:
                            break;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
        }
        return degree;
    }

    /**
     * 从上个页面传送数据过来
     */
    private void  getActivityData(){
        Intent intent = getIntent();
        // A missing "extra_data" extra leaves the field at 1.
        extra_data = intent.getIntExtra("extra_data",extra_data);//抓取数据源
    }

    /**
     * 状态栏全透明
     */
    protected void setStatusBarFullTransparent() {
        // Lets the layout extend under a fully transparent status bar, with the navigation bar
        // colored from resources.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  //不设计隐藏状态栏
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//开启Flag
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAppBar));

        //WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS--0x80000000表示支持系统来画背景色
    }

    /**
     * Used by onCreate. Same layout flags as the fully transparent version, but the status bar
     * gets the colorStatusBar resource.
     */
    protected void setHalfTransparent(){
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  //不设计隐藏状态栏
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//开启Flag
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatusBar));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAppBar));

    }


    /**
     * uniform  advertisement ID integration
     * 1.init ADsdk,must with id;
     * 2.loadAD,must with ADclient;    mUnifiedBannerView.loadAD();
     */
    ViewGroup bannerContainer;
    /**
     * The current banner view, destroyed in onDestroy and doCloseBanner. posId records the
     * position id it was built for.
     */
    UnifiedBannerView bv;
    public void initADBanner(){
        // The ad SDK must be initialised with an app id before a banner is created or loaded.
        GDTAdSdk.init(this, "YOUR_GDT_APP_ID");

        // bannerContainer must be set before getBanner, which adds the banner view to it.
        bannerContainer = this.findViewById(R.id.bannerContainer);

        getBanner().loadAD();
    }

    @Override
    protected  void onDestroy(){
        // Destroying bv releases the banner's resources once the activity ends.
        super.onDestroy();
        if (this.bv != null) {
            this.bv.destroy();
        }

    }


    String posId;
    protected UnifiedBannerView getBanner() {

        String posID = this.getPosID();
        // Reuses the current banner only while the position id is unchanged; bv and posId are
        // always assigned together.
        if (this.bv != null && this.posId.equals(posID)) {
            return this.bv;
        }

        // A banner for a different id is taken out of the container and destroyed before the new
        // one replaces it.
        if (this.bv != null) {
            this.bannerContainer.removeView(this.bv);
            this.bv.destroy();
        }

        this.posId = posID;
        // 创建新 banner 前会将之前的 banner 移除

        this.bv = new UnifiedBannerView(this, posID, this);
        this.bannerContainer.addView(this.bv, this.getUnifiedBannerLayoutParams());
        return this.bv;
    }
    /**
     * The banner is 10 px narrower than the screen, with its height set to screen width / 6.4. On
     * a 1080-px-wide screen that gives 1070 × 169.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x-10,
                Math.round(screenSize.x / 6.4f));
    }

    private void doRefreshBanner() {
        // Hides the soft keyboard, then reloads the ad into the current or a rebuilt banner.
        DemoUtil.hideSoftInput(this);

        this.getBanner().loadAD();
    }

    /**
     * Nulling bv makes the next getBanner call build a fresh banner.
     */
    private void doCloseBanner() {
        bannerContainer.removeAllViews();
        if (this.bv != null) {
            this.bv.destroy();
            this.bv = null;
        }
    }

    private String getPosID() {
        // The banner uses the second entry of ConstantEngine.ADID.
        return ConstantEngine.ADID[1];
    }



    /**
     * Receiving or exposing an ad makes the container visible; closing or getting no ad hides it
     * with GONE so it takes no space.
     */
    @Override
    public void onADReceive() {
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
    public void onNoAD(AdError adError) {
        bannerContainer.setVisibility(View.GONE);
    }
}
