/*
 * Lists photo folders (Cnimagefolder rows stored with LitePal) in a two-column staggered grid and
 * opens NoteImagefolderViewEdit for one of them. On creation it applies the saved background,
 * loads every folder, creates one when the table is empty, clears their isedit marks, decodes up
 * to three thumbnails per folder from app-specific external files, and starts a polling thread.
 * cnoteList is shared with the adapter, and every 200 ms, while isclosethread is false, the thread
 * launches the editor for the first folder whose isedit is true. isclosethread is raised when the
 * editor opens or the screen closes, and lowered when a result comes back. A return with code 10
 * reloads the edited folder from the database into its list entry and rebuilds thumbnails.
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
import com.cyrivio.administrator.QuickNote.master.Adapter_view_imagefolder;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;
import com.cyrivio.administrator.QuickNote.master.Cnimagefolder;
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

public class NoteImagefolderView extends Activity implements View.OnClickListener,UnifiedBannerADListener{

    public RecyclerView recyclerView;
    /**
     * Built on the same cnoteList object, so every change to that list needs a notify call on this
     * adapter.
     */
    private Adapter_view_imagefolder adapter;
    public List<CMastermenu> masternotes =new ArrayList<>();
    private List<Cnimagefolder> cnoteList =new ArrayList<>();
    public Cnimagefolder extra_note=null;
    private int extra_data = 1;

    /**
     * Pauses the polling thread: set before opening the editor or finishing, cleared in
     * onActivityResult.
     */
    private boolean isclosethread=false;
    public boolean isfirstlogin=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_nimagefolder_view);
        setHalfTransparent();

        getActivityData();
        initPlanMenu();
        setViewOnClickListener();
        // Must follow initPlanMenu, which replaces cnoteList with a new list from the database;
        // the adapter has to wrap that final list object.
        setRecyclerView();
        ThreadRun();
        isfirstlogin = ConstantEngine.Isfirstlogin;
    }
    /**
     * Folder count as last stored by setTextnum; the add button takes the reuse-first-folder
     * branch while it is 0.
     */
    int notenum=0;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tileButton:
                onBackPressed();
                break;
            case R.id.imagefolder_view_edit_button1:
                int newid;
                // With no counted folders the first entry is reset and reused; otherwise a new
                // folder is saved and appended. newid is the last index either way, e.g. with 3
                // folders creatnote returns 3.
                if(notenum==0) {
                    newid=noncreatnote();
                    setTextnum();
                    adapter.notifyDataSetChanged();
                }
                else {
                    newid = creatnote();
                    adapter.notifyItemInserted(newid);
                    adapter.notifyItemRangeChanged(0, cnoteList.size());
                }
                sendActivityData(newid);
                break;
            case R.id.imagefolder_view_edit_button2:
                // Finishes with RESULT_OK and data_return 10, the same result as back.
                backActivityData(10);
                break;
            default:
                break;
        }
    }

    public void ThreadRun(){
        new Thread(){

            @Override
            public void run() {
                // Runs until the shared threadFlag clears or this activity is destroyed;
                // checkCnoteList therefore runs on this worker thread.
                while (ConstantEngine.threadFlag && !isDestroyed()){
                    if(!isclosethread){
                        checkCnoteList();
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public void onBackPressed() {
        // Stops polling before finishing so a pending isedit cannot open the editor from a closing
        // screen.
        isclosethread=true;
        Intent intent = new Intent();
        intent.putExtra("data_return", 10);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Polling resumes after any result, including a cancelled one.
        isclosethread=false;
        if (requestCode == ConstantEngine.REQUEST_CODE_IMAGEFOLDER_EDIT && resultCode == Activity.RESULT_OK) {
            int returnCode = data.getIntExtra("data_return", -1);
            // Used as an index into cnoteList; the default 0 selects the first folder.
            int returnnote = data.getIntExtra("data_returnID", 0);

            if (returnCode == 10) {
                TextView tv1 = this.findViewById(R.id.image_text3);
                String mnoteText ="照片收纳夹：" + Integer.toString(cnoteList.size()) + "个";
                tv1.setText(mnoteText);

                List<Cnimagefolder> newnotes=new ArrayList<Cnimagefolder>();
                LitePal.getDatabase();
                newnotes.clear();
                // Reloads the stored row by that folder's note_ID; get(0) requires the row to
                // exist.
                newnotes = LitePal.where("note_ID="+Integer.toString(cnoteList.get(returnnote).note_ID)).find(Cnimagefolder.class);
                // Copies fields into the existing entry instead of replacing it, so the adapter
                // keeps the same object at that position.
                updatenote(cnoteList.get(returnnote),newnotes.get(0));
               setImageFolderBmp();
               adapter.notifyDataSetChanged();
               recyclerView.scrollToPosition(adapter.getItemCount()-1);

            }
        }
    }

    private void setViewOnClickListener(){
        Button edit_button1=findViewById(R.id.imagefolder_view_edit_button1);
        edit_button1.setOnClickListener(this);
        Button edit_button2=findViewById(R.id.imagefolder_view_edit_button2);
        edit_button2.setOnClickListener(this);
        // 顶部菜单的设置
        Button tile_button=findViewById(R.id.tileButton);
        tile_button.setBackgroundResource(R.drawable.bt_background_tile_back);
        tile_button.setOnClickListener(this);
    }



    private void setRecyclerView(){
        // recyclerview的设置
        recyclerView=findViewById(R.id.vclip_nimagefolder_view_recycler);
        recyclerView.setHasFixedSize(false);
        // Two columns, scrolling vertically.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Keeps up to 100 off-screen item views bound instead of recycling them.
        recyclerView.setItemViewCacheSize(100);
        adapter =new Adapter_view_imagefolder(cnoteList, this);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Numbers the new folder size+1, e.g. 3 existing folders give number 4 and return index 3. The
     * folder is appended only if LitePal stored it, so after a failed save the returned index is
     * the previous last one.
     */
    private int creatnote(){
        int index=cnoteList.size();
        Cnimagefolder newnote=new Cnimagefolder(index+1);
        newnote.save();
        if(newnote.isSaved()){
            cnoteList.add(newnote);
        }
        return cnoteList.size()-1;
    }
    /**
     * Resets the first folder instead of adding one: calls clearfolder and insertfolder(1), marks
     * isupdate, then saves it.
     */
    private int noncreatnote(){
        cnoteList.get(0).clearfolder();
        cnoteList.get(0).insertfolder(1);
        cnoteList.get(0).isupdate=true;
        cnoteList.get(0).save();
        return cnoteList.size()-1;
    }

    private void initPlanMenu(){
        LitePal.getDatabase();
        cnoteList.clear();
        // findAll returns a new list object; the adapter is only created afterwards in
        // setRecyclerView.
        cnoteList=LitePal.findAll(Cnimagefolder.class);

        masternotes.clear();
        masternotes=LitePal.findAll(CMastermenu.class);
        // get(0) requires at least one stored CMastermenu row.
        DisplayUtil.setmainbackground(masternotes.get(0).main_backgroudID, this);
        // Ensures at least one folder exists on first use.
        if (cnoteList.size()<=0)
        { creatnote();}
        for (int i=0;i<cnoteList.size();i++) {
            // Clears stale isedit marks so the polling thread does not open the editor
            // immediately.
            cnoteList.get(i).isedit=false;
        }

        setImageFolderBmp();
        initPlanMenutiles();

    }
    private void initPlanMenutiles(){
        TextView mtext1=findViewById(R.id.menu_tile_text1);
        mtext1.setText("精灵剪辑");
        TextView mtext2=findViewById(R.id.menu_tile_text2);
        mtext2.setText("首页->照片收纳目录");
        LinearLayout linearLayout = findViewById(R.id.vclip_layout);
        LinearLayout.LayoutParams ll=(LinearLayout.LayoutParams)linearLayout.getLayoutParams();
        ll.topMargin= ConstantEngine.TOPMARGIN;
        linearLayout.setLayoutParams(ll);
        setTextnum();

    }
    private void setTextnum(){
        TextView tv1 = this.findViewById(R.id.image_text3);
        notenum=cnoteList.size();
        String mnoteText ="照片收纳夹：" + Integer.toString(notenum) + "个";
        tv1.setText(mnoteText);
    }
    /**
     * note_imagemini and degree are parallel lists separated by the literal "|#". Only the first
     * three names are decoded, into bitmap1 to bitmap3. For example "a.jpg|#b.jpg" with degree
     * "0|#90" fills bitmap1 and bitmap2 and leaves bitmap3 null. degree needs at least as many
     * integer entries, or the indexing or parseInt throws.
     */
    private void setImageFolderBmp(){
        for (int i=0;i<cnoteList.size();i++){
            // Resetting first leaves folders with an empty note_imagemini without thumbnails.
            cnoteList.get(i).bitmap1=null;
            cnoteList.get(i).bitmap2=null;
            cnoteList.get(i).bitmap3=null;

            if(!cnoteList.get(i).note_imagemini.equals("")){
            String[] strArray = cnoteList.get(i).note_imagemini.split("\\|#");
            String[] strArray2 = cnoteList.get(i).degree.split("\\|#");
            if(strArray.length>=1)
            {
            cnoteList.get(i).bitmap1=getBmp(strArray[0],Integer.parseInt(strArray2[0]));
            }
            if(strArray.length>=2)
            {
                cnoteList.get(i).bitmap2=getBmp(strArray[1],Integer.parseInt(strArray2[1]));
            }
            if(strArray.length>=3)
            {
                cnoteList.get(i).bitmap3=getBmp(strArray[2],Integer.parseInt(strArray2[2]));
            }}
        }
    }
    /**
     * Looks the name up in the app-specific external files directory and returns false on any
     * exception.
     */
    public boolean isExistFileData(String filename) {
        boolean flat = false;
        try {
            File file = new File(getExternalFilesDir(null), filename);
            if (file.exists()){
                flat = true;}
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flat;
    }

    /**
     * Creates an empty file if it is missing. It then returns a FileProvider content URI on API 24
     * and later, whose authority must match the provider the app declares, and a plain file URI
     * below that.
     */
    private Uri getUri(String filename) {
        File file=null;
        Uri mUri = null;
        file = new File(getExternalFilesDir(null), filename);
        try {
            if (!file.exists())
                file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mUri = FileProvider.getUriForFile(this,
                    "com.cyrivio.administrator.QuickNote.main.fileprovider",
                    file);
        } else {
            mUri = Uri.fromFile(file);
        }
        return mUri;
    }

    /**
     * Returns null when the file does not exist or opening or decoding fails. The matrix rotates
     * by 0, so the copy keeps the decoded size and orientation. If copying runs out of memory, the
     * decoded bitmap is returned as is.
     */
    private Bitmap getBmp(String bitmapName,int mdegree){//通过名称转换成bitmap
        Bitmap bitmap = null;
        if(!isExistFileData(bitmapName)){
            return bitmap;
        }
        try {
            InputStream in = getContentResolver().openInputStream(getUri(bitmapName));
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null) {
                Matrix m = new Matrix();
                m.postRotate(0);
                try{
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0 ,bitmap.getWidth(), bitmap.getHeight(), m, true);
                } catch (OutOfMemoryError ex) {
                }}
        }catch (Exception e){
            e.printStackTrace();
            bitmap = null;}
        return bitmap;
    }

    /**
     * Handles at most one folder per call: the first entry with isedit is unmarked, its thumbnails
     * dropped and the editor opened for its index. That sets isclosethread, pausing polling until
     * a result returns.
     */
    private void checkCnoteList(){
        boolean tonotext=false;
        for(int i=0;i<cnoteList.size();i++){
            if(cnoteList.get(i).isedit){
                cnoteList.get(i).isedit=false;
                cnoteList.get(i).bitmap1=null;
                cnoteList.get(i).bitmap2=null;
                cnoteList.get(i).bitmap3=null;
                sendActivityData(i);
                tonotext=true;

            }
            if(tonotext){
                break;
            }
        }
    };
    /**
     * The parameter shadows the notenum field and is a list index here. The folder goes in a
     * Bundle as Serializable with the index as extra_data, and the result returns to
     * onActivityResult under REQUEST_CODE_IMAGEFOLDER_EDIT. FLAG_ACTIVITY_REORDER_TO_FRONT brings
     * an existing editor instance forward instead of stacking a new one.
     */
    public void sendActivityData(int notenum){
        isclosethread=true;
        Intent intent = new Intent(this, NoteImagefolderViewEdit.class);
        Bundle bundle = new Bundle();//创建Bundle对象
        bundle.putSerializable("extra_note", cnoteList.get(notenum));
        intent.putExtra("bundle", bundle);
        intent.putExtra("extra_data", notenum);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, ConstantEngine.REQUEST_CODE_IMAGEFOLDER_EDIT);
    };
    private void getActivityData() {
        Intent intent = getIntent();
        extra_data=intent.getIntExtra("extra_data",extra_data);
    };
    /**
     * Pauses polling, then finishes with RESULT_OK and the given code as data_return.
     */
    public void backActivityData(int extra_data){
        isclosethread=true;
        Intent intent = new Intent();
        intent.putExtra("data_return", extra_data);
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Copies only path, thumbnail names, degrees, number, text and audio; note_ID, the flags and
     * the bitmaps keep their current values.
     */
    public void updatenote( Cnimagefolder mupdatenote,  Cnimagefolder newupdatenote){
        mupdatenote.note_imagepath=newupdatenote.note_imagepath;
        mupdatenote.note_imagemini = newupdatenote.note_imagemini;
        mupdatenote.degree = newupdatenote.degree;
        mupdatenote.note_num=newupdatenote.note_num;
        mupdatenote.note_text=newupdatenote.note_text;
        mupdatenote.note_imageaudio=newupdatenote.note_imageaudio;
    }
    /**
     * Same as setHalfTransparent except that the status bar becomes fully transparent.
     */
    protected void setStatusBarFullTransparent() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //两个 flag 要结合使用，表示让应用的主体内容占用系统状态栏的空间
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色为透明
        window.setStatusBarColor(Color.TRANSPARENT);
        //设置导航栏颜色
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAppBar));
    }
    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the two bar colour calls to take effect;
     * the layout flags let content draw under the status bar.
     */
    protected void setHalfTransparent() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //两个 flag 要结合使用，表示让应用的主体内容占用系统状态栏的空间
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatusBar));
        //设置导航栏颜色
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAppBar));
    }
    ViewGroup bannerContainer;

    UnifiedBannerView bv;
    /**
     * Initialises the ad SDK and loads a banner; must run after setContentView because it looks up
     * bannerContainer.
     */
    public void initADBanner (){
        GDTAdSdk.init(this,"YOUR_GDT_APP_ID");
        bannerContainer = findViewById(R.id.bannerContainer);
        getBanner().loadAD();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bv != null) {
            bv.destroy();
        }
    }

    /**
     * Placement id of the current banner; getBanner reuses bv while this matches getPosID.
     */
    String posId;
    /**
     * Reuses bv when its placement id is unchanged. Otherwise it removes and destroys the old
     * banner and adds a new one, with this activity as its listener.
     */
    protected UnifiedBannerView getBanner() {
        String posId = getPosID();

        if (bv != null) {
            if (this.posId.equals(posId)) {
                return bv;
            }
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        this.posId = posId;
        bv = new UnifiedBannerView(this, posId, this);
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
        return bv;
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Width is the screen width minus 10 px, and height is the full width divided by 6.4, e.g.
        // a 1080 px screen gives 1070 by 169 (168.75 rounded).
        return new FrameLayout.LayoutParams(screenSize.x - 10, Math.round(screenSize.x / 6.4f));
    }

    // 加载 Banner
    private void doRefreshBanner() {
        DemoUtil.hideSoftInput(this);
        getBanner().loadAD();
    }

    /**
     * Setting bv to null makes the next getBanner build a fresh banner.
     */
    private void doCloseBanner() {
        bannerContainer.removeAllViews();
        if (bv != null) {
            bv.destroy();
            bv = null;
        }
    }

    private String getPosID() {
        // Uses the second entry of ConstantEngine.ADID.
        return ConstantEngine.ADID[1];
    }

    @Override
    public void onADReceive() {
        // The container is shown when an ad arrives or is exposed, and hidden when the ad closes
        // or none is available.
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
    public void onADLeftApplication() {

    }

    @Override
    public void onNoAD(AdError adError) {
        bannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onADClicked() {

    }
}
