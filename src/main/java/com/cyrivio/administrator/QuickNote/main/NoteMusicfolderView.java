/*
 * Shows the stored music folders in a two-column grid, lets the user add a folder or reset the
 * first one, and opens NoteMusicfolderViewEdit for the chosen folder. onCreate loads all
 * Cnmusicfolder and CMastermenu rows through LitePal into cnoteList, and only then builds the
 * adapter from that list, so the order of its steps matters. A background thread polls cnoteList
 * for an item whose isedit flag is set and launches the editor for it. isclosethread pauses that
 * polling while the editor is open, and onActivityResult resumes it after copying the saved row
 * back into memory. Both exit paths return data_return 10 to the caller, and the class is also the
 * listener for a banner ad.
 */
package com.cyrivio.administrator.QuickNote.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cyrivio.administrator.QuickNote.R;
import com.cyrivio.administrator.QuickNote.assist.DisplayUtil;
import com.cyrivio.administrator.QuickNote.demo.DemoUtil;
import com.cyrivio.administrator.QuickNote.init.ConstantEngine;
import com.cyrivio.administrator.QuickNote.master.Adapter_view_musicfolder;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;
import com.cyrivio.administrator.QuickNote.master.Cnmusicfolder;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class NoteMusicfolderView extends Activity implements View.OnClickListener,UnifiedBannerADListener {

    //容器，用来保存实体数据
    public List<CMastermenu> masternotes = new ArrayList<>();   //自定义菜单栏的数据
    //每一条note叫cnote，每一个note下面的holder叫tile
    private List<Cnmusicfolder> cnoteList = new ArrayList<>();  //音乐收纳夹列表
    //回传的数据定义
    private int extra_data = 1; //接受的主菜单传来的动作值
    /**
     * Set to true whenever the editor opens or this screen leaves, and back to false in
     * onActivityResult; while it is true the polling thread keeps looping but skips
     * checkCnoteList.
     */
    private boolean isclosethread = false;  //判断线程是否工作
    //要使用的适配器
    public RecyclerView recyclerView;
    private Adapter_view_musicfolder adapter;
    public boolean isfirstlogin = false;    //是否是第一次进入工作频道
    //AD
    ViewGroup bannerContainer;
    UnifiedBannerView bv;
    String posId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_nmusicfolder_view);
        setHalfTransparent();//设置半透明
        getActivityData();//获得数据
        initPlanMenu();//初始化界面的主菜单和磁帖
        setViewOnClickListener();//设置按钮响应
        setRecyclerView();//管理卡片列表的创建
        ThreadRun();//启动线程
        isfirstlogin = ConstantEngine.Isfirstlogin;
    }

    /**
     * Folder count as of the last setTextnum call; creatnote does not update it, so after new
     * folders are added it can be smaller than cnoteList.size().
     */
    int notenum = 0;

    //空间的按键响应
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //新建或重置收纳夹并进入编辑
            case R.id.musicfolder_view_edit_button1:
                // The index returned by either branch picks which folder sendActivityData opens in
                // the editor.
                int number = 0;
                if (notenum == 0) {
                    //重置第一个收纳夹的信息
                    number = noncreatnote();
                    setTextnum();
                    adapter.notifyDataSetChanged();
                } else {
                    //创建笔记,新建该磁贴的信息
                    number = creatnote();
                    // creatnote returns the new item's index, e.g. 3 when three folders already
                    // existed; the range refresh then rebinds every item.
                    adapter.notifyItemInserted(number);
                    adapter.notifyItemRangeChanged(0, cnoteList.size());
                }
                sendActivityData(number);
                break;
            case R.id.musicfolder_view_edit_button2:
                // Gives the caller the same result as the back key, data_return 10, and finishes.
                backActivityData(10);
                break;
            case R.id.tileButton:
                //返回上一界面
                onBackPressed();
                break;
        }
    }


    //线程，定时检测刷新信息
    public void ThreadRun() {
        new Thread() {
            @Override
            public void run() {
                // Polls every 200 ms until the global ConstantEngine.threadFlag is cleared or this
                // activity is destroyed; isclosethread only skips the check.
                while (ConstantEngine.threadFlag && !isDestroyed()) {
                    if (!isclosethread) {
                        checkCnoteList();//检测当前的cnoteList状态
                    }
                    /*检测完成后，程序的休息周期，当前设定为0.2秒*/
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }


    //重构系统回退事件
    @Override
    public void onBackPressed() {
        // Keeps the poller from opening the editor again while this activity finishes.
        this.isclosethread = true;
        Intent intent = new Intent();
        intent.putExtra("data_return", 10);
        setResult(RESULT_OK, intent);
        finish();
    }

    //接受返回的固定值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Polling resumes for any returning request, even a cancelled one.
        isclosethread = false;
        switch (requestCode) {
            case ConstantEngine.REQUEST_CODE_MUSICFOLDER_EDIT: //笔记编辑返回时处理
                if (resultCode == RESULT_OK) {
                    List<Cnmusicfolder> notes = new ArrayList<>();
                    LitePal.getDatabase();
                    // A missing data_return falls back to -1 and fails the check below; a missing
                    // data_returnID falls back to index 0.
                    int return_data = data.getIntExtra("data_return", -1); //返回值
                    int id_data = data.getIntExtra("data_returnID", 0); //对应ID
                    if (return_data == 10) { //返回类型正确
                        TextView textView3 = findViewById(R.id.music_text3);
                        textView3.setText("音乐收纳夹：" + Integer.toString(cnoteList.size()) + "个");
                        //查找数据库里所有符合给定要求的记录
                        notes.clear();
                        // Re-reads the row by the in-memory folder's note_ID so the copy reflects
                        // what the editor saved; only the first match is used.
                        notes = LitePal.where("note_ID=" + Integer.toString(cnoteList.get(id_data).note_ID)).find(Cnmusicfolder.class);
                        //根据ID更新IDnote信息
                        updatenote(cnoteList.get(id_data), notes.get(0));
                        //刷新列表
                        adapter.notifyDataSetChanged();
                        // Scrolls to the last item, e.g. position 4 when five folders are shown.
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }
                break;
            default:
                break;
        }
    }

    //为当前界面注册一下可触发的组件
    private void setViewOnClickListener() {
        Button button1 = findViewById(R.id.musicfolder_view_edit_button1);
        button1.setOnClickListener(this);
        Button button2 = findViewById(R.id.musicfolder_view_edit_button2);
        button2.setOnClickListener(this);
        //为当前界面的toolbar注册可触发控件
        Button button3 = findViewById(R.id.tileButton);
        button3.setBackgroundResource(R.drawable.bt_background_tile_back);//根据需求更改磁贴的样式
        button3.setOnClickListener(this);
    }

    //初始化列表，包括构建适配器
    private void setRecyclerView(){
        recyclerView = findViewById(R.id.vclip_nmusicfolder_view_recycler);
        // Two columns, scrolling vertically; items of different heights are packed into whichever
        // column is shorter.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Keeps up to 100 off-screen item views cached so scrolling back to them needs no
        // rebinding.
        recyclerView.setItemViewCacheSize(100);
        // This runs after initPlanMenu, which replaces cnoteList with a new list object, so the
        // adapter receives the loaded list rather than the empty initial one.
        adapter = new Adapter_view_musicfolder(cnoteList,NoteMusicfolderView.this);
        recyclerView.setAdapter(adapter);
    }

    //构建一条新的Notemessage在内存集合中，cnoteList接口确定新的编号
    private int creatnote(){
        int noteID;
        // The new folder is built with one more than the current count, e.g. with 3 folders it
        // gets 4 and, once saved, sits at index 3.
        noteID = cnoteList.size();  //当前的个数即为编号
        Cnmusicfolder cnmusicfolder = new Cnmusicfolder(noteID+1);
        cnmusicfolder.save();
        // Only a folder that saved successfully joins the list; if saving fails, the returned
        // index points at the previous last folder.
        if(cnmusicfolder.isSaved()) {
            cnoteList.add(cnmusicfolder);   //新建笔记储存到内存副本中
        }
        return (cnoteList.size() - 1);
    }

    //清空并重置第一个收纳夹，返回末尾的编号
    private int noncreatnote(){
        // Clears the first folder, refills it through insertfolder(1), marks it updated and saves
        // it; the list length does not change.
        cnoteList.get(0).clearfolder();
        cnoteList.get(0).insertfolder(1);
        cnoteList.get(0).isupdate = true;
        cnoteList.get(0).save();
        return (cnoteList.size() - 1);
    }



    //初始化数据、背景和主菜单
    private void initPlanMenu(){
        //获得当前这一页记录下来的文件数量
        LitePal.getDatabase();
        cnoteList.clear();
        //查找数据库里所有的记录
        cnoteList = LitePal.findAll(Cnmusicfolder.class);
        masternotes.clear();
        masternotes = LitePal.findAll(CMastermenu.class);
       // The background comes from the first menu row, so at least one CMastermenu row must exist.
       DisplayUtil.setmainbackground(masternotes.get(0).main_backgroudID, this);
        //当前note集合的数量为0时，强制在cnoteList中新建一条判断末尾的记录
        if (cnoteList.size() <= 0) {
            //创建笔记,新建该磁贴的信息
            creatnote();
        }
        //设置当前页面的所有的主菜单
        initPlanMenutiles();
    }
    //初始化主菜单的几个组成部分
    private void initPlanMenutiles() {
        //设置菜单头部的内容
        TextView textView1 = findViewById(R.id.menu_tile_text1);
        textView1.setText("精灵剪辑");
        textView1 = findViewById(R.id.menu_tile_text2);
        textView1.setText("首页->音乐收纳目录");
        //设置主菜单的tile栏的上边距
        LinearLayout linearLayout = findViewById(R.id.vclip_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        // setHalfTransparent lets the layout extend under the status bar; this margin pushes the
        // tile bar down by ConstantEngine.TOPMARGIN.
        layoutParams.topMargin = ConstantEngine.TOPMARGIN;
        linearLayout.setLayoutParams(layoutParams);
        //设置tile2当中的文字
        setTextnum();
    }

    //文件存储存在否，filename是文件全名包含后缀名
    public boolean isExistFileData(String filename){
        try {
            // Looks only in the app-specific external files directory; any exception is treated as
            // a missing file.
            File dir = getExternalFilesDir(null);   //配置各文件存储目录
            File file = new File(dir, filename);    //配置对应文件名的存储地址
            if (file.exists()) {
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return false;
    }


    private void setTextnum() {
        TextView textView3 = findViewById(R.id.music_text3);
        // Keeps notenum in step with the count shown in the text.
        notenum = cnoteList.size();
        textView3.setText("音乐收纳夹：" + Integer.toString(notenum) + "个");
    }


    //=============================================================================
    //每隔一定的周期，检测cnoteList的状况，判断tile需不需要编辑
    private void checkCnoteList(){
        boolean isedit = false;
        int i=0;
        // The do-while reads index 0 before it tests the size, so the list must not be empty; it
        // stops at the first flagged item, so at most one editor launch happens per pass.
        do{
            if(cnoteList.get(i).isedit){
                // The flag is cleared before launching, so the next pass does not open the same
                // folder again.
                cnoteList.get(i).isedit = false;
                isedit = true;
                sendActivityData(i);
            }
            i++;
        }while(i<cnoteList.size() && isedit==false);
    }

    //发送值到另一个Activity
    public void sendActivityData(int id){
        // Pauses polling until onActivityResult runs.
        isclosethread = true;
        Intent intent = new Intent(NoteMusicfolderView.this, NoteMusicfolderViewEdit.class);
        Bundle bundle = new Bundle();
        // The folder travels serialized; its index goes along as extra_data, and the result's
        // data_returnID is read back as an index into cnoteList.
        bundle.putSerializable("extra_note",cnoteList.get(id));//class 传递的一定要序列化才行
        intent.putExtra("bundle",bundle);
        intent.putExtra("extra_data", id);
        // Brings an existing editor instance to the front instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, ConstantEngine.REQUEST_CODE_MUSICFOLDER_EDIT);
    }

    //获得穿过来的固定值
    private void getActivityData() {
        Intent intent = getIntent();
        extra_data = intent.getIntExtra("extra_data", extra_data);
    }

    //把自己本身的数据返回，传到初始那端根据ID更新当前值
    public void backActivityData(int id) {
        isclosethread = true;
        Intent intent = new Intent();
        intent.putExtra("data_return", id);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void updatenote(Cnmusicfolder note,Cnmusicfolder note1){
        // Only the path, count and text are copied; the other fields keep their in-memory values.
        note.note_musicpath = note1.note_musicpath;
        note.note_num = note1.note_num;
        note.note_text = note1.note_text;
    }

    //设置全透明状态栏
    protected void setStatusBarFullTransparent() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(option);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAppBar));
    }

    /**
     * Lets content draw behind the status bar, colors it colorStatusBar and colors the navigation
     * bar colorAppBar.
     */
    protected void setHalfTransparent() {
        Window window = getWindow();
        //取消全屏
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //添加Flag把状态栏设为可绘制模式
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatusBar));
        //设置虚拟导航键颜色
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAppBar));
    }

    public void initADBanner(){
        // The SDK is initialised before the banner is built and loaded.
        GDTAdSdk.init(this, "YOUR_GDT_APP_ID");
        bannerContainer = this.findViewById(R.id.bannerContainer);
        this.getBanner().loadAD();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bv != null) {
            // The polling thread ends on its own once isDestroyed() turns true.
            bv.destroy();
        }
    }

    protected UnifiedBannerView getBanner() {
        String posID = getPosID();
        // 如果已经有实例了，并且posID没变，就直接返回这个实例
        if (bv != null && posId.equals(posID)) {
            return bv;
        }
        if (bv != null) { // 如果posID改变，清除这个旧的实例
            bannerContainer.removeView(bv);
            bv.destroy();
        }

        posId = posID;

        // This activity is the listener, so the callbacks below show or hide the container.
        bv = new UnifiedBannerView(this, posID, this);
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
        return bv;
    }

    //自定义布局器
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // The width is 10 px less than the screen and the height is width / 6.4 rounded, e.g. a
        // 1080 px screen gives 1070 by 169.
        return new FrameLayout.LayoutParams(screenSize.x-10,
                Math.round(screenSize.x / 6.4f));//宽高比6.4：1
    }

    private void doRefreshBanner() {
        // Hides the soft keyboard before reloading the ad.
        DemoUtil.hideSoftInput(this);
        getBanner().loadAD();
    }

    private void doCloseBanner() {
        bannerContainer.removeAllViews();
        if (bv != null) {
            bv.destroy();
            // Clearing bv makes the next getBanner call build a new banner.
            bv = null;
        }
    }

    private String getPosID() {

        return ConstantEngine.ADID[1];
    }

    @Override
    public void onADReceive() {
        // The container is shown when an ad arrives or is exposed, and hidden when none is
        // available or it is closed.
        if (bannerContainer.getVisibility() != View.VISIBLE) {
            bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNoAD(AdError error) {
        if (bannerContainer.getVisibility() == View.VISIBLE) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADExposure() {
        if (bannerContainer.getVisibility() != View.VISIBLE) {
            bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onADClosed() {
        if (bannerContainer.getVisibility() == View.VISIBLE) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onADLeftApplication() {
    }
}
