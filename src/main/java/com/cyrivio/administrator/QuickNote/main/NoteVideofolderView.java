/*
 * Shows the saved video folders (Cnvideofolder rows read through LitePal) in a two-column
 * staggered grid, each folder with up to three thumbnail bitmaps, and opens the edit screen for a
 * chosen folder. onCreate loads the rows, builds the adapter over cnoteList and starts a polling
 * thread that looks for a folder whose isedit flag is set, then launches NoteVideofolderViewEdit
 * with startActivityForResult. onActivityResult reads that folder back from the database and
 * refreshes the thumbnails. isclosethread is shared by the UI and the poll thread: it is set
 * before leaving for the edit screen or finishing, and cleared when a result returns. A banner-ad
 * section creates or reuses a UnifiedBannerView sized to the screen width and shows or hides its
 * container from the ad callbacks.
 */
package com.cyrivio.administrator.QuickNote.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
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
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cyrivio.administrator.QuickNote.R;
import com.cyrivio.administrator.QuickNote.assist.DisplayUtil;
import com.cyrivio.administrator.QuickNote.demo.DemoUtil;
import com.cyrivio.administrator.QuickNote.init.ConstantEngine;
import com.cyrivio.administrator.QuickNote.master.Adapter_view_videofolder;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;
import com.cyrivio.administrator.QuickNote.master.Cnvideofolder;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

//视频收纳夹信息
public class NoteVideofolderView extends Activity implements View.OnClickListener, UnifiedBannerADListener
{
    public RecyclerView                 recyclerView;
    public List<CMastermenu>            masternotes = new ArrayList<CMastermenu>();
    /**
     * initPlanMenu replaces this reference before setRecyclerView builds the adapter, so the
     * adapter holds the loaded list; updatenote edits elements in place so that the adapter keeps
     * seeing the same objects.
     */
    private List<Cnvideofolder>         cnoteList = new ArrayList<Cnvideofolder>();				                          //视频收纳夹列表
    private Adapter_view_videofolder adapter;										                              //RecyclerView的适配器
    public Cnvideofolder extra_note = null;                                                                               //获取的Cnote
    /**
     * Takes the "extra_data" value from the starting Intent and stays 1 when the Intent carries
     * none.
     */
    private int extra_data=1;																					  //接收功能码
    /**
     * When true, the poll thread skips checkCnoteList, so a set isedit flag is not acted on while
     * the edit screen is open or the activity is finishing.
     */
    private boolean isclosethread=false;
    public boolean isfirstlogin=false;

    /**
     * Cached folder count written by setTextnum; onClick uses 0 to choose between resetting the
     * first folder and appending a new one.
     */
    int notenum = 0;                                                                                                //note数量

    //打开数据库和加载佈局，获取Intent数据值
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because every later step looks up views in it.
        setContentView(R.layout.note_nvideofolder_view);
        setHalfTransparent();
        getActivityData();
        // Must run before setRecyclerView, which hands the list loaded here to the adapter, and
        // before ThreadRun, whose loop reads that list.
        initPlanMenu();
        setViewOnClickListener();
        setRecyclerView();
        ThreadRun();
        isfirstlogin = ConstantEngine.Isfirstlogin;
    }

    //按键
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tileButton:
                onBackPressed();
                break;
            case R.id.videofolder_view_edit_button1://添加or创建
                int ID;
                // With no folders counted, the first folder is cleared and reused and the whole
                // grid is redrawn; otherwise a folder is appended. Example: with 3 folders,
                // creatnote returns 3, row 3 is inserted, and the edit screen opens for position
                // 3.
                if(notenum==0) {
                    ID = noncreatnote();
                    setTextnum();
                    adapter.notifyDataSetChanged();
                }
                else {
                     ID = creatnote();
                     adapter.notifyItemInserted(ID);
                     adapter.notifyItemRangeChanged(0, cnoteList.size());
                 }
             // ID is the list index of the folder to edit and is sent as extra_data.
             sendActivityData(ID);
                break;
            case R.id.videofolder_view_edit_button2://返回
                backActivityData(10);
                break;
            default:
                break;
        }
    }

    /**
     * Polls every 200 ms while ConstantEngine.threadFlag is true and the activity is not destroyed;
     * isclosethread only pauses the check. The loop touches cnoteList off the UI thread, and
     * sendActivityData is then called from this background thread.
     */
    public void ThreadRun(){
        new Thread(){
            @Override
            public void run() {
                // The loop ends once ConstantEngine.threadFlag is cleared elsewhere or the
                // activity is destroyed.
                while (ConstantEngine.threadFlag && !isDestroyed()) {
                    if(!isclosethread)
                    {
                        checkCnoteList();
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } .start();
    }

    //返回给调用方的值：功能码 10
    @Override
    public void onBackPressed(){
        // Set first so the poll thread stops launching the edit screen while this activity
        // finishes; result code 10 matches backActivityData(10).
        isclosethread=true;
        Intent intent = new Intent();
        intent.putExtra("data_return",10);
        setResult(RESULT_OK, intent);
        finish();
    }

    //获取编辑界面返回值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
           // Cleared on every result, even one that is not OK, so polling resumes after any return
           // from the edit screen.
           isclosethread=false;
        if (requestCode == ConstantEngine.REQUEST_CODE_VIDEOFOLDER_EDIT && resultCode == RESULT_OK) {
            // Only code 10 is handled; a missing value reads as -1 and changes nothing.
            int cmd=data.getIntExtra("data_return",-1);
            int pos=data.getIntExtra("data_returnID",0);
            if(cmd==10)
            {
                TextView video_text3 = findViewById(R.id.video_text3);
                video_text3.setText("视频收纳夹："+Integer.toString(cnoteList.size())+"个");

                List<Cnvideofolder> notes = new ArrayList<Cnvideofolder>();
                LitePal.getDatabase();
                notes.clear();
                // Reloads the edited folder by note_ID. pos comes from data_returnID with a
                // default of 0, and notes.get(0) assumes the row still exists.
                notes =LitePal.where("note_ID="+Integer.toString(cnoteList.get(pos).note_ID)).find(Cnvideofolder.class);
                // Copies the stored fields into the existing list element rather than replacing
                // it, so the adapter's item stays the same object.
                updatenote(cnoteList.get(pos),notes.get(0));
                // Rebuilds the thumbnails of every folder, not only the edited one.
                setVideoFolderBmp();
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            }
        }
    }

    //对控件的ClickListener监听事件
    private void setViewOnClickListener(){
        Button button11 = findViewById(R.id.videofolder_view_edit_button1);
        button11.setOnClickListener(this);

        Button button12 = findViewById(R.id.videofolder_view_edit_button2);
        button12.setOnClickListener(this);

        Button tileButton =  findViewById(R.id.tileButton);
        tileButton.setBackgroundResource(R.drawable.bt_background_tile_back);
        tileButton.setOnClickListener(this);
    }
    /*------------------------------RecyclerView-----------------------------------*/
    public void setRecyclerView() {
        recyclerView = findViewById(R.id.vclip_nvideofolder_view_recycler);
        recyclerView.setHasFixedSize(false);
        // Two columns laid out top to bottom, with item heights allowed to differ.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // Keeps up to 100 off-screen item views without rebinding.
        recyclerView.setItemViewCacheSize(100);
        // create an adapter

        adapter = new Adapter_view_videofolder(cnoteList,this);
        // set adapter
        recyclerView.setAdapter(adapter);
    }
    /*------------------------------RecyclerView-----------------------------------*/

    //创建Note
    private int creatnote() {
        //创建新的Note
        int newID=cnoteList.size();
        // The constructor receives size+1, so when the list is empty the first folder is built
        // with 1.
        Cnvideofolder cnote = new Cnvideofolder(newID+1);
        cnote.save();                                                                              //向数据库添加Note
        //向Note表中添加信息Note
        if(cnote.isSaved())
        {
            // Only a row that was saved is added, so the list mirrors the table; if saving fails,
            // the returned index points at the existing last folder.
            cnoteList.add(cnote);       //显示到界面中
        }
        return cnoteList.size()-1;
    }

    private int noncreatnote() {
        // Resets the folder at index 0 in place and saves it, so it needs at least one element in
        // cnoteList.
        cnoteList.get(0).clearfolder();                                                                                   //清空目录
        cnoteList.get(0).insertfolder(1);                                                                                 //创建目录事件
        cnoteList.get(0).isupdate=true;
        cnoteList.get(0).save();                                                                                          //保存
        return cnoteList.size()-1;
    }

    //主界面加载菜单
    private void initPlanMenu(){
        //获取所有数据
        LitePal.getDatabase();
        cnoteList.clear();
        cnoteList =LitePal.findAll(Cnvideofolder.class);
        masternotes.clear();
        masternotes = LitePal.findAll(CMastermenu.class);
        // Requires at least one CMastermenu row, since get(0) is read unconditionally.
        DisplayUtil.setmainbackground(masternotes.get(0).main_backgroudID,this);

        //如果数据为空则创建新的Note
        if(cnoteList.size()<=0) {
            // Guarantees one element, which the do-while loops here and in setVideoFolderBmp and
            // checkCnoteList need because they read index 0 before testing the size.
            creatnote();
        }

        //重置编辑标记
        int i=0;
        // Clears isedit on each loaded folder so the poll thread does not open the edit screen for
        // a flag already set on a row.
        do {
            cnoteList.get(i).isedit=false;
            i++;
        } while(i<cnoteList.size());
        setVideoFolderBmp();
        initPlanMenutiles();
    }

    //主界面加载菜单title的信息
    private void initPlanMenutiles() {
        TextView title = findViewById(R.id.menu_tile_text1);
        title.setText("精灵剪辑");

        TextView sentence = findViewById(R.id.menu_tile_text2);
        sentence.setText("首页->视频收纳目录");

        LinearLayout editlayout = findViewById(R.id.vclip_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editlayout.getLayoutParams();   //控件的布局参数
        // Shifts the content down by the shared top margin.
        layoutParams.topMargin = ConstantEngine.TOPMARGIN;                                                   //上边距
        editlayout.setLayoutParams(layoutParams); //使设置好的布局参数应用到控件上
        setTextnum();
    }

   public void setTextnum(){
       TextView video_text3 = findViewById(R.id.video_text3);
       // Refreshes notenum together with the label, which keeps onClick's branch in step with the
       // list.
       notenum = cnoteList.size();
       video_text3.setText("视频收纳夹："+Integer.toString(notenum)+"个");
    }

    private void setVideoFolderBmp(){
        String[] imagepath;
        String[] degree;
        int i=0;
        // Clears all three thumbnail slots first, so folders with fewer images do not keep stale
        // bitmaps.
        do {
            cnoteList.get(i).bitmap1=null;
            cnoteList.get(i).bitmap2=null;
            cnoteList.get(i).bitmap3=null;

            if(!cnoteList.get(i).note_imagemini.equals("")){
                // note_imagemini and degree both hold values joined by "|#" in matching order; the
                // regex escapes the pipe. Example: "a.jpg|#b.jpg" with "0|#90" fills bitmap1 and
                // bitmap2 and leaves bitmap3 null. degree must have at least as many numeric
                // entries as there are paths, or parseInt or the index access throws. Paths past
                // the third are ignored.
                imagepath = cnoteList.get(i).note_imagemini.split("\\|#");
                degree = cnoteList.get(i).degree.split("\\|#");
                if(imagepath.length>=1) {
                    cnoteList.get(i).bitmap1 = getBmp(imagepath[0], Integer.parseInt(degree[0]));
                }
                if(imagepath.length>=2) {
                    cnoteList.get(i).bitmap2 = getBmp(imagepath[1], Integer.parseInt(degree[1]));
                }
                if(imagepath.length>=3) {
                    cnoteList.get(i).bitmap3 = getBmp(imagepath[2], Integer.parseInt(degree[2]));
                }
            }
            i++;
        } while(i<cnoteList.size());
    }


    public boolean isExistFileData(String filename) {//判断文件是否存在
        try {
            // Paths are relative to the app-specific external files directory; any exception is
            // reported as "not found".
            File file = new File(getExternalFilesDir(null), filename);
            return file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private Uri getUri(String filename)
    {
        Uri mUri;
        File file = new File(this.getExternalFilesDir(null), filename);
        try {
            // Creates an empty file when the path is missing, so callers check existence first.
            if (!file.exists()) file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // From Android N on, the file is exposed through FileProvider, whose authority string must
        // match the provider declared in the manifest; older versions use a plain file Uri.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            mUri = FileProvider.getUriForFile(this, "com.cyrivio.administrator.QuickNote.main.fileprovider", file);
        }
        else {
            mUri = Uri.fromFile(file);
        }
        return mUri;
    }

    //获取图片Bitmap
    private Bitmap getBmp(String imagepath,int degree) {
        Bitmap bitmap = null;
        // Checked before getUri, so a missing image returns null instead of leaving an empty file
        // behind.
        if (isExistFileData(imagepath)) {
            try {
                InputStream input = null;
                input = NoteVideofolderView.this.getContentResolver().openInputStream(getUri(imagepath));
                // decodeStream returns null for data it cannot decode, which skips the copy below.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                if(null!=bitmap){
                    Matrix matrix=new Matrix();
                    matrix.postRotate(0);
                    try {
                        // If copying runs out of memory, the decoded bitmap is kept as it is.
                        bitmap=Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                    } catch (OutOfMemoryError ex) {
                         }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any read or decode failure leaves that thumbnail slot null.
                bitmap = null;
            }
        }
        return bitmap;
    }

    private void checkCnoteList(){
        boolean isclick=false;
        int pos=0;
        int i=0;
        // Stops at the first folder whose isedit is set, clears its flag and thumbnails, and opens
        // it. Example: with flags on items 1 and 3, only item 1 is handled; item 3 waits, because
        // sendActivityData sets isclosethread until the result comes back.
        do {
            if( cnoteList.get(i).isedit)                                                      //检测是否是编辑点击事件
            {
                cnoteList.get(i).isedit=false;
                cnoteList.get(i).bitmap1=null;
                cnoteList.get(i).bitmap2=null;
                cnoteList.get(i).bitmap3=null;
                pos=i;
                isclick=true;
            }
            i++;
        } while(i<cnoteList.size()&&!isclick);
        if(isclick)
        {
            sendActivityData(pos);
        }
    }

    /*-----------------------------------------Intent---------------------------------------*/
    public void sendActivityData(int pos) {                                                   //启动另一个Activity
        // Set before launching so the poll thread does not open a second edit screen for another
        // flag.
        isclosethread=true;
        Intent intent = new Intent(NoteVideofolderView.this, NoteVideofolderViewEdit.class);     //新建Intent
        Bundle bundle = new Bundle();
        // The folder goes as a serializable object; its index goes as extra_data, and
        // onActivityResult uses the data_returnID sent back as the list index.
        bundle.putSerializable("extra_note",cnoteList.get(pos));
        intent.putExtra("bundle", bundle);
        intent.putExtra("extra_data",pos);
        // Brings an existing instance of the edit screen to the front instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, ConstantEngine.REQUEST_CODE_VIDEOFOLDER_EDIT);//启动编辑界面
    }
    private void getActivityData()   {                                                           //获取Intent值
        Intent intent=getIntent();
        extra_data=intent.getIntExtra("extra_data",extra_data);                    //获取值：key:extra_data
    }

    public void backActivityData(int data){                                                     //返回值给上一界面
        // Pauses polling before returning the code to the previous screen and finishing.
        isclosethread=true;
        Intent intent = new Intent();
        intent.putExtra("data_return",data);
        setResult(RESULT_OK, intent);
        finish();
    }
    /*-----------------------------------------Intent---------------------------------------*/

    //更新note
    public void updatenote(Cnvideofolder note_L,Cnvideofolder note_R){
        // Copies six stored fields; isedit, the bitmaps and the ID are left as they are on note_L.
        note_L.note_imagepath   =note_R.note_imagepath;
        note_L.note_imagemini   =note_R.note_imagemini;
        note_L.degree   =note_R.degree;
        note_L.note_num =note_R.note_num;
        note_L.note_text=note_R.note_text;
        note_L.note_imageaudio=note_R.note_imageaudio;
    }

    //状态栏全透明，能看到背景,并且navigationBar的颜色设为背景色
    protected void setStatusBarFullTransparent() {
        Window window=getWindow();
        // 状态栏透明
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Lets content lay out under the status bar while keeping insets stable; the status bar is
        // then drawn fully transparent.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        // 虚拟导航栏背景色
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAppBar));
    }

    //状态栏半透明，看不到背景,并且navigationBar的颜色设为背景色
    protected void setHalfTransparent() {
        Window window=getWindow();
        // 状态栏半透明（状态栏会有背景色(colorStatusBar)）
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Uses the same layout flags as the fully transparent version but paints the status bar
        // with colorStatusBar; onCreate calls this variant.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatusBar));

        // 虚拟导航栏背景色
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAppBar));
    }


    /*------------------------------------Banner---------------------------------------*/
    ViewGroup bannerContainer;
    UnifiedBannerView bv;
    public void initADBanner() {
        // 设置app的ID，并启动SDK服务
        GDTAdSdk.init(this,"YOUR_GDT_APP_ID");
        bannerContainer = this.findViewById(R.id.bannerContainer);
        // getBanner adds the view to bannerContainer, so the container lookup above must come
        // first.
        this.getBanner().loadAD();
    }
    @Override
    protected void onDestroy() {
        // Releases the banner view along with the activity.
        super.onDestroy();
        if (bv != null) {
            bv.destroy();
        }
    }
    String posId;
    protected UnifiedBannerView getBanner() {
        // The local posId shadows the field; when bv is null the comparison is skipped, so the
        // field is read only after it has been set below.
        String posId = getPosID();
        if (bv != null && this.posId.equals(posId)) {
            return bv;
        }
        // A banner for a different position is removed from the container and destroyed before the
        // new one replaces it.
        if (bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        this.posId = posId;
        // This activity is the listener, so the onAD callbacks below toggle the container.
        bv = new UnifiedBannerView(this, posId, this);
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
        return bv;
    }

    //广告条宽高比 6.4:1
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Width is the screen width minus 10 px, height is width/6.4 rounded. Example: 1080 px
        // gives 1070 by 169 (168.75 rounded).
        return new FrameLayout.LayoutParams(screenSize.x - 10, Math.round(screenSize.x / 6.4f));
    }

    private void doRefreshBanner() {
        // Hides the soft keyboard before reloading the ad.
        DemoUtil.hideSoftInput(this);
        getBanner().loadAD();
    }

    private void doCloseBanner() {
        // Nulls bv after destroying it, so the next getBanner creates a new view rather than
        // reusing one that has been destroyed.
        bannerContainer.removeAllViews();
        if (bv != null) {
            bv.destroy();
            bv = null;
        }
    }

    private String getPosID() {
        // The banner position ID is the second entry of ConstantEngine.ADID.
        return ConstantEngine.ADID[1];
    }

    /**
     * The container is shown on receipt or exposure and hidden on close or when no ad is
     * available.
     */
    public void onADReceive() {
        bannerContainer.setVisibility(View.VISIBLE);
    }
    @Override
    public void onADExposure() {
        bannerContainer.setVisibility(View.VISIBLE);
    }
    public void onADClosed() {
        bannerContainer.setVisibility(View.GONE);
    }
    public void onADClicked() {
    }
    public void onADLeftApplication() {
    }
    public void onNoAD(AdError error) {
        bannerContainer.setVisibility(View.GONE);                         //根据错误情况隐藏广告窗口，这样会在无广告展示的时候影藏，可以避免返回空白窗口对用户的困扰
    }

    /*------------------------------------Banner---------------------------------------*/
}
