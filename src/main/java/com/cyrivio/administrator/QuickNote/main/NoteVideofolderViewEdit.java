/*
 * Edits one video folder record passed in through the intent. Its "|#"-joined video paths,
 * thumbnail names and degrees are split into a list of entries shown in a three-column staggered
 * grid, then joined back onto the matching database row before leaving for another screen or
 * finishing. A background thread polls every 200 ms: it times a permission hint and turns entries
 * flagged as tapped into a launch of either the video picker or the large view screen. A picked
 * mp4 or 3gp video is added as an entry, and its first-frame thumbnail is written under a
 * time-stamped name in the app's external files directory. The isclosethread and issend flags
 * pause polling and block a second launch while another screen is open, and the two handled
 * request codes clear them again in onActivityResult.
 */
package com.cyrivio.administrator.QuickNote.main;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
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
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cyrivio.administrator.QuickNote.R;
import com.cyrivio.administrator.QuickNote.assist.DisplayUtil;
import com.cyrivio.administrator.QuickNote.demo.DemoUtil;
import com.cyrivio.administrator.QuickNote.init.ConstantEngine;
import com.cyrivio.administrator.QuickNote.master.Adapter_nvideo;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;
import com.cyrivio.administrator.QuickNote.master.Cnvideofolder;
import com.cyrivio.administrator.QuickNote.master.Dnvideofolder;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.LitePal;

public class NoteVideofolderViewEdit extends Activity implements View.OnClickListener,UnifiedBannerADListener{
    private Adapter_nvideo adapter;
    public List<CMastermenu> masternotes = new ArrayList<CMastermenu>();
    /**
     * Working list behind the grid; entry i matches the i-th "|#" segment of the folder's saved
     * strings. A single entry whose isupdate is false stands for an empty folder: it is counted as
     * 0 and saved with note_num 0.
     */
    private List<Dnvideofolder> cnoteList = new ArrayList<>();
    /**
     * Folder record read from the intent bundle; savenotefolder rebuilds its joined strings from
     * cnoteList and copies them onto the database row with the same note_ID.
     */
    public Cnvideofolder extra_note=null;
    /**
     * Caller's index, default 1, returned as data_returnID whenever the activity finishes.
     */
    private int extra_data=1;
    private int imageID=0;
    private Uri imageUri,audioUri;
    /**
     * While true the polling loop skips permission timing and tap checks but keeps sleeping; set
     * before every launch or finish.
     */
    private  boolean isclosethread=false;
    /**
     * Lets sendActivityData start only one screen until onActivityResult clears it.
     */
    private boolean issend=false;
    public boolean isfirstlogin=false;
    public Bitmap bitmap=null;
    public RecyclerView recyclerView;
    /**
     * Placeholder drawable shown for a new entry whose video frame could not be read.
     */
    public Bitmap tempbitmap=null;
    /**
     * Parallel arrays from splitting extra_note's three joined strings; index i of each describes
     * the same entry.
     */
    public String[] nimagepath=null;
    public  String[] nimagemini=null;
    public  String[] nimagedegree=null;
    /**
     * Thumbnail name built by creatfilename; a newly picked video stores this field, not the
     * same-named local in onActivityResult, as its note_imagemini.
     */
    String filename="";
    public LinearLayout permission;
    /**
     * While isPermission is true the polling thread counts passes: the hint appears on pass 0 and
     * is hidden after 10 passes, about two seconds at 200 ms each.
     */
    public boolean isPermission = false;
    public int countPermission = 0;
    public MyHandler handler;

    // 广告
    ViewGroup bannerContainer;
    UnifiedBannerView bv;
    String posId;

    /**
     * Bound to the looper given at creation, the main one when built from onCreate, so the view
     * changes below run on the UI thread while the polling thread only posts message codes. The
     * weak reference lets a finished activity be collected, and later messages are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<NoteVideofolderViewEdit> mactivity;

        public MyHandler(Looper looper, NoteVideofolderViewEdit activity) {
            super(looper);
            mactivity = new WeakReference<NoteVideofolderViewEdit>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            NoteVideofolderViewEdit activity = mactivity.get();
            if (activity == null) {
                return;
            }
            switch (message.what) {
                // Confirm title: empty input leaves the panel open and the title unchanged;
                // otherwise the label and extra_note.note_text take the text and the panel closes.
                case 0:
                    if (!activity.textinput.getText().toString().equals("")) {
                        activity.texttile.setText("视频主题：" + activity.textinput.getText());
                        activity.extra_note.note_text=activity.textinput.getText().toString();
                        activity.textinput.setText("");
                        activity.inputlayout.setVisibility(View.GONE);
                    }
                    break;
                // Open the title panel, prefilled with the current title when there is one.
                case 1:
                    if(!activity.extra_note.note_text.equals("")){
                        activity.textinput.setText(activity.extra_note.note_text);
                    }
                    activity.inputlayout.setVisibility(View.VISIBLE);
                    break;
                // Code 87 is posted on the first counted pass and shows the hint.
                case 87:
                    activity.renderPermission(1);
                    break;
                // Code 88 hides the hint and clears isPermission, which stops the polling thread
                // from counting further.
                case 88:
                    activity.renderPermission(0);
                    activity.isPermission = false;
                    activity.countPermission = 0;
                    break;
            }
        }
    }

    /**
     * Looper.myLooper() is the calling thread's looper, so this must run on the main thread before
     * ThreadRun starts posting.
     */
    public void initHandler() {
        handler = new MyHandler(Looper.myLooper(), this);
    }

    ImageView textedit,textsend;
    EditText textinput;
    TextView textnum,texttile;
    LinearLayout inputlayout;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_nvideofolder_view_vvideo);
        permission = findViewById(R.id.Permission);
        setHalfTransparent();
        getActivityData();
        initHandler();
        initBase();
        initPlanMenu();
        setViewOnClickListener();
        setRecyclerView();
        ThreadRun();
        isfirstlogin= ConstantEngine.Isfirstlogin;
    }

    public void initBase() {
        // 这里是原来数据库里的内容
        LitePal.getDatabase();
        masternotes.clear();
        masternotes = LitePal.findAll(CMastermenu.class);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each case records on the master row that the permission was asked, whatever grantResults
        // holds; the storage case then checks the actual result and either opens the video picker
        // or starts the two-second hint.
        switch(requestCode){
            case ConstantEngine.REQUEST_RECORD_AUDIO:
                masternotes.get(0).isRECORD_AUDIOed = true;
                masternotes.get(0).save();
                break;
            case ConstantEngine.REQUEST_READ_WRITE_EXTERNAL_STORAGE:
                permission.setVisibility(View.INVISIBLE);
                masternotes.get(0).isREAD_WRITE_EXTERNAL_STORAGEed = true;
                masternotes.get(0).save();
                boolean rest124 = ConstantEngine.checkPermissionResult(this,2);
                if(rest124){
                    sendActivityData(2,0);}
                else {
                    isPermission = true;
                    countPermission = 0;
                }
                break;
            case ConstantEngine.REQUEST_ACCESS_COARSE_LOCATION:
                masternotes.get(0).isACCESS_COARSE_LOCATIONed = true;
                masternotes.get(0).save();
                break;
            case ConstantEngine.REQUEST_READ_PHONE_STATE:
                masternotes.get(0).isREAD_PHONE_STATEed = true;
                masternotes.get(0).save();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.folder_input_edit:
                // 输入标题
                handler.sendEmptyMessage(1);
                break;
            case R.id.menu_image2:
                // 确认标题
                handler.sendEmptyMessage(0);
                break;
            case R.id.tileButton:
                onBackPressed();
                break;
            case R.id.videofolder_view_edit_button1:
                boolean rest124;
                // Adding is ignored once the list reaches the level cap; the empty-folder
                // placeholder counts as one here, so with a cap of 50 a folder can be added to
                // while it holds 49 real entries or the placeholder.
                if(cnoteList.size() < ConstantEngine.CREATNUMAX){
                    // First use: show the permission overlay and request access; the outcome
                    // continues in onRequestPermissionsResult.
                    if(!masternotes.get(0).isREAD_WRITE_EXTERNAL_STORAGEed){
                        permission.setVisibility(View.VISIBLE);
                        ConstantEngine.verifyPermissions(NoteVideofolderViewEdit.this, 2);
                    } else {
                        rest124 = ConstantEngine.checkPermissionResult(this,2);
                        if(rest124){sendActivityData(2, 0);}
                        else {
                            isPermission = true;
                            countPermission = 0;
                        }
                    }
                }
                break;
            case R.id.videofolder_view_edit_button2:
                // Saves and finishes with data_return 10, the same result as the back key.
                backActivityData(10);
                break;
        }
    }

    /**
     * 0 hides the hint and 1 shows it; other values change nothing.
     */
    public void renderPermission(int number){
        TextView mTextView = findViewById(R.id.temp_Permission);
        switch(number){
            case 0:mTextView.setVisibility(View.INVISIBLE);break;
            case 1:mTextView.setVisibility(View.VISIBLE);break;
        }
    }

    // 后台轮询：权限提示的显示计时，以及列表中条目的点击
    public void ThreadRun(){
        // The loop ends when the shared ConstantEngine.threadFlag turns false or the activity is
        // destroyed; it reads the flags without locking, so changes from the UI thread are picked
        // up on a later pass.
        new Thread(){
            public void run(){
                while(ConstantEngine.threadFlag && !isDestroyed()){
                    if(!isclosethread) {
                        if (isPermission) {
                            if (countPermission == 0) {
                                handler.sendEmptyMessage(87);
                            }
                            countPermission++;
                            if (countPermission >= 10) {
                                handler.sendEmptyMessage(88);
                            }
                        }
                        // Runs off the main thread, so any view work it triggers is posted to the
                        // UI thread.
                        checkCnoteList();
                    }
                    try{
                        Thread.sleep(200L);
                    } catch(InterruptedException e){
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    public void onBackPressed(){
        isclosethread=true;
        savenotefolder();
        Intent intent = new Intent();
        intent.putExtra("data_return", 10);
        intent.putExtra("data_returnID", extra_data);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        issend=false;
        switch (requestCode){
            case ConstantEngine.REQUEST_CODE_VIDEOFOLDER_VIEW:{
                if(resultCode==RESULT_OK){
                    issend=false;
                    int return_data=data.getIntExtra("data_return",-1);
                    if(return_data==10){
                        // A result of 10 from the large view refreshes the whole grid from
                        // cnoteList.
                        adapter.notifyDataSetChanged();
                    }
                }
                isclosethread=false;
            }
            break;
            case ConstantEngine.REQUEST_CODE_CHOOSE_VIDEO:{
                if(resultCode==RESULT_OK && data!=null){
                    issend=false;
                    String filename=null;
                    String extension=null;
                    // Resolves the picked item to a file path; null ends the branch without
                    // changes.
                    filename=handleVideoOnKitKat(data);
                    if(filename!=null){
                        // Extension is taken after the last "/" and then the last "."; for
                        // "/sdcard/a.b/clip.MP4" this gives "MP4", which fails the case-sensitive
                        // check, and a name with no dot yields the whole name.
                        extension=filename.substring(filename.lastIndexOf("/")+1);
                        extension=extension.substring(extension.lastIndexOf(".")+1);
                        boolean ismp4 = extension.equals("mp4");
                        boolean is3gp = extension.equals("3gp");
                        if(ismp4 || is3gp){
                            // A fresh thumbnail name for this second, stored in the field.
                            creatfilename();
                            if(filename!=null){
                                int i=0;
                                boolean isinserted=false;
                                // An empty folder reuses its placeholder at index 0; otherwise a
                                // new entry is appended, e.g. with 3 entries creatnote adds index
                                // 3 numbered 4.
                                if(cnoteList.size() == 1 && !cnoteList.get(0).isupdate) {i=0;}
                                else {i=creatnote();isinserted=true;}
                                cnoteList.get(i).note_imagepath=filename;
                                cnoteList.get(i).note_imagemini=this.filename;
                                cnoteList.get(i).degree=0;
                                cnoteList.get(i).isupdate=true;
                                cnoteList.get(i).issavebit=false;
                                // The thumbnail file is written only when a frame was read; with
                                // the placeholder no file exists, so getBmp returns null for this
                                // entry when the folder is reopened.
                                Bitmap videoBmp=getVideoBmp(filename);
                                if(videoBmp!=null){
                                    cnoteList.get(i).bitmap=videoBmp;
                                    cnoteList.get(i).isloadbmp=true;
                                    saveBimap(cnoteList.get(i).bitmap,cnoteList.get(i).note_imagemini);
                                }
                                else{
                                    cnoteList.get(i).bitmap=tempbitmap;
                                    cnoteList.get(i).isloadbmp=true;
                                }
                                textnum.setText("视频收纳："
                                        +Integer.toString(cnoteList.size())
                                        +"/"+Integer.toString(ConstantEngine.CREATNUMAX)+"条");
                                // Only an appended entry needs an insertion notice; the range
                                // refresh then redraws every item, including a reused placeholder.
                                if(isinserted) adapter.notifyItemInserted(i);
                                adapter.notifyItemRangeChanged(0,cnoteList.size());
                            }
                            else{
                                textnum.setText("视频收纳："
                                        +Integer.toString(cnoteList.size())
                                        +"/"+Integer.toString(ConstantEngine.CREATNUMAX)+"条");
                                adapter.notifyItemRangeChanged(0,cnoteList.size());
                            }
                            // Scrolls to the last item, where the new video sits.
                            recyclerView.scrollToPosition(adapter.getItemCount()-1);
                        }
                    }
                }
            }isclosethread=false;
            break;
        }
    }

    /**
     * Each button and icon routes to onClick, which dispatches on the view id.
     */
    private void setViewOnClickListener(){
        Button startButton = findViewById(R.id.videofolder_view_edit_button1);
        startButton.setOnClickListener(this);
        Button backButton2 = findViewById(R.id.videofolder_view_edit_button2);
        backButton2.setOnClickListener(this);
        Button tileButton = findViewById(R.id.tileButton);
        tileButton.setBackgroundResource(R.drawable.bt_background_tile_back);
        tileButton.setOnClickListener(this);
        textsend=findViewById(R.id.menu_image2);
        textsend.setOnClickListener(this);
        textedit=findViewById(R.id.folder_input_edit);
        textedit.setOnClickListener(this);
    }

    private void setRecyclerView(){
        recyclerView=findViewById(R.id.vclip_nvideofolder_view_recycler);
        // Three columns, scrolling vertically.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
                3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemViewCacheSize(100);//设置缓存
        // The adapter is given cnoteList itself, so list changes made here appear after the
        // matching notify calls.
        adapter = new Adapter_nvideo(cnoteList,this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Appends an entry numbered one past the current size and returns its index; on an empty list
     * it adds number 1 and returns 0.
     */
    private int creatnote(){
        int listnum = cnoteList.size();
        Dnvideofolder note = new Dnvideofolder(listnum+1);
        cnoteList.add(note);
        return cnoteList.size()-1;
    }

    /**
     * Needs masternotes and extra_note already loaded; rebuilds cnoteList from the saved folder or
     * leaves a single placeholder, then sets the entry cap.
     */
    private void initPlanMenu(){
        //加载图片背景
        DisplayUtil.setmainbackground(masternotes.get(0).main_backgroudID, this);
        // 默认占位图片
        tempbitmap= BitmapFactory.decodeResource(NoteVideofolderViewEdit.this.getResources(), R.drawable.imagebk);
        cnoteList.clear();
        // The three strings must split into the same number of segments, each degree a whole
        // number; "a|#b", "m1|#m2" and "0|#90" give two entries, the second with degree 90. The
        // "|" is escaped because split takes a regular expression.
        if(!extra_note.note_imagepath.equals("")){
            // 按"|#"拆分已保存的视频路径、缩略图名和角度
            nimagepath=extra_note.note_imagepath.split("\\|#");
            nimagemini=extra_note.note_imagemini.split("\\|#");
            nimagedegree=extra_note.degree.split("\\|#");
            for(int i=0;i<nimagepath.length;i++){
                creatnote();
                cnoteList.get(i).note_imagepath=nimagepath[i];
                cnoteList.get(i).note_imagemini=nimagemini[i];
                cnoteList.get(i).degree=Integer.parseInt(nimagedegree[i]);
                // Entries whose thumbnail file is missing get a null bitmap.
                cnoteList.get(i).bitmap=getBmp(cnoteList.get(i).note_imagemini,cnoteList.get(i).degree);
                cnoteList.get(i).isupdate=true;
                cnoteList.get(i).issavebit=true;
                cnoteList.get(i).isloadbmp=true;
            }
        }
        else{
            creatnote();
        }
        // The cap is kept in a static field shared with other screens; level 3 gives 150 and any
        // level outside 1 to 5 gives 100.
        switch(masternotes.get(0).petsprite_level){
            case 1:ConstantEngine.CREATNUMAX=50;break;
            case 2:ConstantEngine.CREATNUMAX=100;break;
            case 3:ConstantEngine.CREATNUMAX=150;break;
            case 4:ConstantEngine.CREATNUMAX=200;break;
            case 5:ConstantEngine.CREATNUMAX=300;break;
            default:ConstantEngine.CREATNUMAX=100;break;
        }
        // Precomputes a thumbnail name so the field is never empty before the first pick.
        creatfilename();
        initPlanMenutiles();
    }

    private void initPlanMenutiles(){
        TextView textViewMenu1=findViewById(R.id.menu_tile_text1);
        textViewMenu1.setText("精灵剪辑");
        TextView textViewMenu2=findViewById(R.id.menu_tile_text2);
        textViewMenu2.setText("首页->视频收纳目录->视频收纳夹");
        texttile=findViewById(R.id.video_text2);
        texttile.setText("视频主题："+extra_note.note_text);
        LinearLayout init_layout_tile = findViewById(R.id.vclip_layout);
        LinearLayout.LayoutParams layoutParams_tile = (LinearLayout.LayoutParams) init_layout_tile.getLayoutParams();
        layoutParams_tile.topMargin= ConstantEngine.TOPMARGIN;
        init_layout_tile.setLayoutParams(layoutParams_tile);
        String shortname=extra_note.note_imageaudio.substring(extra_note.note_imageaudio.lastIndexOf("/") + 1);
        textinput=findViewById(R.id.videofoder_edit_input_text1);
        textnum=findViewById(R.id.video_text3);
        // An empty folder shows 0 even though its placeholder makes the list size 1.
        if(cnoteList.size()==1&& !cnoteList.get(0).isupdate){
            textnum.setText("视频收纳："+"0"
                    +"/"+Integer.toString(ConstantEngine.CREATNUMAX)+"条");
        }
        else{
            textnum.setText("视频收纳："+Integer.toString(cnoteList.size())
                    +"/"+Integer.toString(ConstantEngine.CREATNUMAX)+"条");
        }
        inputlayout=findViewById(R.id.videofoder_edit_input_layout);
        // The title panel stays hidden until the edit icon is tapped.
        inputlayout.setVisibility(View.GONE);
    }

    public boolean isExistFileData(String fileName) {
        try{
            // Looks only in the app's external files directory; any exception counts as not found.
            File f = new File(getExternalFilesDir(null),fileName);
            if(f.exists()){
                return true;
            }else{
                return false;
            }
        }catch(Exception e) {
            e.printStackTrace() ;
        }
        return  false;
    }

    /**
     * This runs on the background thread every 200 ms. It handles at most one tapped (isedit)
     * entry per pass, since the loop stops once isbreak is set. The list always has at least one
     * entry, because get(0) runs before any size check.
     */
    private void checkCnoteList(){
        int i=0;
        boolean isbreak=false;
        do{
            // The flag is cleared before acting so the same tap is not handled again on the next
            // pass.
            if(cnoteList.get(i).isedit){
                // 轮询list中的条目，被点击的条目打开大图页面；列表为空时去选择视频
                // 后面的数组用的是下标，所以要正确对应
                cnoteList.get(i).isedit=false;
                // A tap on the empty placeholder follows the same permission path as the add
                // button, but without the cap check.
                if(cnoteList.size() == 1 && !cnoteList.get(0).isupdate){
                    boolean rest124 = true;
                    if(!masternotes.get(0).isREAD_WRITE_EXTERNAL_STORAGEed){
                        // 这里在轮询线程上，提示在主线程上显示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                permission.setVisibility(View.VISIBLE);
                            }
                        });
                        // This permission request is made from the polling thread.
                        ConstantEngine.verifyPermissions(NoteVideofolderViewEdit.this, 2);
                    } else {
                        rest124 = ConstantEngine.checkPermissionResult(this, 2);
                        if(rest124) {
                            sendActivityData(2, 0);
                        } else {
                            isPermission = true;
                            countPermission = 0;
                        }
                    }
                } else {
                    // Any other tap opens the large view at that entry's index.
                    sendActivityData(1,i);
                }
                isbreak=true;
            }
            if(!cnoteList.get(i).isloadbmp){
                cnoteList.get(i).note_imagepath.equals("");
            }
            i++;
        } while(i<cnoteList.size() && !isbreak);
    }

    /**
     * n selects the screen: 0 crop-picks a photo, 1 opens the large view at position, 2 picks a
     * video. Saving first means the extra_note serialized for case 1 already carries the current
     * joined strings.
     */
    public void sendActivityData(int n, int position){
        if(!issend){
            issend=true;
            isclosethread=true;
            savenotefolder();
            switch(n){
                case 0:{
                    Intent intent=new Intent("android.intent.action.PICK", null);
                    intent.setType("image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 4);
                    intent.putExtra("aspectY", 5);
                    intent.putExtra("outputX", 120);
                    intent.putExtra("outputY", 150);
                    // imageUri is whatever getUri last stored there.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    intent.putExtra("outputFormat", "JPEG");
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("noFaceDetection", false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent,ConstantEngine.REQUEST_CODE_CHOOSE_PHOTO);
                }
                break;
                case 1:{
                    Intent intent=new Intent(this,NoteVideofolderViewEditBig.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_note", extra_note);
                    intent.putExtra("bundle", bundle);
                    // Grid index of the tapped entry, read by the large view.
                    intent.putExtra("extra_data", position);
                    intent.putExtra("extra_dataID", extra_data);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent,ConstantEngine.REQUEST_CODE_VIDEOFOLDER_VIEW);
                }
                break;
                case 2:{
                    Intent intent=new Intent("android.intent.action.PICK", null);
                    intent.setType("video/*");
                    intent.setData(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent,ConstantEngine.REQUEST_CODE_CHOOSE_VIDEO);
                }
                break;
            }
        }
    }

    private void getActivityData(){
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        // The intent must carry a bundle with extra_note; a missing bundle throws here.
        extra_note = (Cnvideofolder) bundle.getSerializable("extra_note");
        extra_data = intent.getIntExtra("extra_data",extra_data);
    }

    /**
     * n is returned as data_return; saving runs before finish so the caller reads an up-to-date
     * row.
     */
    public void backActivityData(int n){
        isclosethread=true;
        savenotefolder();
        Intent intent = new Intent();
        intent.putExtra("data_return", n);
        intent.putExtra("data_returnID", extra_data);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Copies the six editable fields only, so the row keeps its own identity and other columns
     * when saved.
     */
    public void updatenote(Cnvideofolder note,Cnvideofolder tempnote){
        note.note_imagepath=tempnote.note_imagepath;
        note.note_imagemini=tempnote.note_imagemini;
        note.degree=tempnote.degree;
        note.note_num=tempnote.note_num;
        note.note_text=tempnote.note_text;
        note.note_imageaudio=tempnote.note_imageaudio;
    }

    public void savenotefolder(){
        // Entry 0 starts each string and later entries are appended after "|#"; paths p1 and p2
        // with degrees 0 and 90 give "p1|#p2" and "0|#90".
        for(int i=0;i<cnoteList.size();i++){
            if(i==0){
                extra_note.note_imagepath=cnoteList.get(i).note_imagepath;
                extra_note.note_imagemini=cnoteList.get(i).note_imagemini;
                extra_note.degree=Integer.toString(cnoteList.get(i).degree);
            }
            else{
                extra_note.note_imagepath+="|#"+cnoteList.get(i).note_imagepath;
                extra_note.note_imagemini+="|#"+cnoteList.get(i).note_imagemini;
                extra_note.degree+="|#"+Integer.toString(cnoteList.get(i).degree);
            }
            if(!cnoteList.get(i).issavebit)
            {
                cnoteList.get(i).issavebit=true;
            }
        }
        // note_num counts real entries: 0 for the empty placeholder, otherwise the list size.
        if(cnoteList.size() == 1 && !cnoteList.get(0).isupdate) {extra_note.note_num=0;}
        else{extra_note.note_num=cnoteList.size();}
        List<Cnvideofolder> masterlist=new ArrayList<>();
        LitePal.getDatabase();
        masterlist.clear();
        // Assumes a row with this note_ID exists; an empty result makes get(0) throw.
        masterlist = LitePal.where("note_ID="+Integer.toString(extra_note.note_ID))
                .find(Cnvideofolder.class);
        updatenote(masterlist.get(0),extra_note);
        masterlist.get(0).save();
    }

    private void creatfilename(){
        // 建号
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1.
        int month = c.get(Calendar.MONTH)+1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        // Fields after the year are padded to two digits, so different times never give the same
        // name. Example: for note 7 at 1:2:3 on 11 Jan 2024, the name is "minivideo7" followed by
        // 20240111010203 and ".jpg".
        filename="minivideo"+
                Integer.toString(extra_note.note_ID)
                +Integer.toString(year)
                +String.format("%02d", month)
                +String.format("%02d", day)
                +String.format("%02d", hour)
                +String.format("%02d", minute)
                +String.format("%02d", second)
                +".jpg";
    }

    private Uri getUri(String fname) {
        File file=new File(getExternalFilesDir(null),fname); // 而后向存储卡中写入文件
        try {
            if (!file.exists())
                file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(file);
        } else {
            imageUri = FileProvider.getUriForFile(this, "com.cyrivio.administrator.QuickNote.main.fileprovider", file);
        }

        return imageUri;
    }

    /**
     * Returns null when the path can't be read or no frame comes back; otherwise the frame is
     * scaled so its shorter side is 512 px.
     */
    private Bitmap getVideoBmp(String filepath){
        Bitmap bitmap=null;
        MediaMetadataRetriever media=new MediaMetadataRetriever();
        try{
            media.setDataSource(filepath);
            bitmap=media.getFrameAtTime();
        }catch (RuntimeException e){
            return null;
        }finally{
            // 用完释放
            try{
                // release is called on success and failure alike.
                media.release();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        if(bitmap==null){
            return null;
        }
        // 获取宽高
        int widths=bitmap.getWidth();
        int heights=bitmap.getHeight();
        // 设置想要的大小
        int newwidths=512;
        int newheights=512;
        // A 1920x1080 frame becomes 910x512 (512*1920/1080 with integer division), a 720x1280 one
        // becomes 512x910, and a square frame of any size becomes 512x512; smaller frames are
        // scaled up.
        if(widths>heights){
            newwidths=(512*widths)/heights;newheights=512;}
        else if(widths<heights){
            newwidths= 512;newheights=(512*heights)/widths;}
        // 计算缩放比例
        float scalewidth=((float)newwidths)/widths;
        float scaleheights=((float)newheights)/heights;
        // 取得想要缩放的matrix参数
        Matrix matrix=new Matrix();
        matrix.postScale(scalewidth,scaleheights);
        // 得到新的图片
        Bitmap finalbitmap= Bitmap.createBitmap(bitmap,0,0,widths,heights,matrix,true);
        // The source frame is recycled once a scaled copy exists; a 512 px square frame comes back
        // as itself and is kept.
        if (finalbitmap != bitmap && !bitmap.isRecycled()){bitmap.recycle();}
        return finalbitmap;
    }

    /**
     * Reads a thumbnail from the external files directory through the content resolver; returns
     * null if the file is missing, cannot be decoded or any exception occurs.
     */
    private Bitmap getBmp(String filename, int degreep){
        Bitmap bitmap = null;
        Bitmap finalbitmap = null;
        try {
            if(isExistFileData(filename)){
                InputStream input = getContentResolver().openInputStream(getUri(filename));
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                if(bitmap!=null){
                    // 旋转图片
                    Matrix matrix = new Matrix();
                    matrix.postRotate(0f);
                    int width=bitmap.getWidth();
                    int height=bitmap.getHeight();
                    try{
                        finalbitmap=Bitmap.createBitmap(bitmap,0,0,width,height,matrix,true);
                    }catch (OutOfMemoryError e){
                        // If the copy runs out of memory, the decoded bitmap itself is returned.
                        finalbitmap=bitmap;
                    }
                }
                return finalbitmap;
            }
            else {return null;}
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveBimap(Bitmap b, String filename){
        File filePic;
        // Overwrites any existing file of that name in the external files directory.
        filePic = new File(getExternalFilesDir(null),filename);
        if (!filePic.exists()) {
            try {
                filePic.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            FileOutputStream fos = new FileOutputStream(filePic);
            // The thumbnail is saved as JPEG at quality 20. The stream is closed either way.
            if (b.compress(Bitmap.CompressFormat.JPEG, 20, fos)) {
                fos.flush();
            }
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the picker result into a file path: document Uris by provider, plain content Uris by
     * query, file Uris directly; any other form returns null.
     */
    private String handleVideoOnKitKat(Intent data) {
        String videoPath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id has the form "video:123", giving the selection "_id=123".
                String id = docId.split(":")[1];
                String selection = MediaStore.Video.Media._ID + "=" + id;
                videoPath = getVideoPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // 新系统的下载id是"raw:"加路径，或"msf:"加媒体库id；纯数字的才是下载id
                if (docId.startsWith("raw:")) {
                    videoPath = docId.substring(4);
                } else if (docId.startsWith("msf:")) {
                    videoPath = getVideoPath(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, docId.substring(4)), null);
                } else {
                    // Only a numeric id reaches here; Long.valueOf throws for anything else.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    videoPath = getVideoPath(contentUri, null);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            videoPath = getVideoPath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            videoPath = uri.getPath();
        }
        return videoPath;
    }

    private String handleVideoBeforeKitKat(Intent data) {
        Uri uri = data.getData();
        String videoPath = getVideoPath(uri, null);
        return videoPath;
    }

    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor or no rows.
     */
    private String getVideoPath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the column is absent.
                int index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                path = cursor.getString( index < 0 ? 0 :index);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Draws the layout under a fully transparent status bar and tints the navigation bar with the
     * app bar colour.
     */
    protected void setStatusBarFullTransparent() {
        Window window = getWindow();
        window.clearFlags(WindowManager. LayoutParams.FLAG_FULLSCREEN);
        //设置状态栏为全透明
        window .getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        //添加Flag把状态栏设为可绘制模式
        window.addFlags( WindowManager. LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(ContextCompat.getColor(
                NoteVideofolderViewEdit.this, R.color.colorAppBar));
    }

    /**
     * Same layout flags as setStatusBarFullTransparent, but the status bar takes colorStatusBar.
     */
    protected void setHalfTransparent() {
        Window window = getWindow();
        window.clearFlags(WindowManager. LayoutParams.FLAG_FULLSCREEN);
        //设置状态栏为全透明
        window .getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        //添加Flag把状态栏设置为可绘制模式
        window.addFlags( WindowManager. LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(
                NoteVideofolderViewEdit.this, R.color.colorStatusBar));
        window.setNavigationBarColor(ContextCompat.getColor(
                NoteVideofolderViewEdit.this, R.color.colorAppBar));
    }

    /**
     * Initialises the ad SDK, attaches the banner to bannerContainer and requests an ad; the
     * listener callbacks below then show or hide the container.
     */
    public void initADBanner() {
        // 初始化bannerview
        GDTAdSdk.init(NoteVideofolderViewEdit.this, "YOUR_GDT_APP_ID");
        bannerContainer = this.findViewById(R.id.bannerContainer);
        UnifiedBannerView banner = this.getBanner();
        banner.loadAD(); // 加载广告
    }

    /**
     * The polling thread ends on its own once isDestroyed() turns true at its next check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bv != null) {
            bv.destroy();
        }
    }

    /**
     * Reuses the held banner while the position id is unchanged; otherwise removes and destroys
     * the old one and adds a new banner that reports to this activity.
     */
    protected UnifiedBannerView getBanner() {
        String posID = getPosID();
        if (this.bv != null && posId.equals(posID)) { // 如果更换了posId需要重新生成广告条
            return this.bv;
        }
        if (this.bv != null) {
            bannerContainer.removeView(this.bv); // 先移除广告条
            this.bv.destroy();
        }
        this.posId = posID;
        this.bv = new UnifiedBannerView(this, posID, this);
        bannerContainer.addView(this.bv, getUnifiedBannerLayoutParams());
        return this.bv;
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Width is the screen width minus 10 px and height is width over 6.4; a 1080 px screen
        // gives 1070 by 169 (168.75 rounded).
        return new FrameLayout.LayoutParams(screenSize.x - 10, Math.round(screenSize.x / 6.4f));
    }

    @Override
    public void onADReceive() {
        // A received ad makes the container visible.
        bannerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onADExposure() {
        bannerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onADClosed() {
        // A closed banner or a failed load hides the container.
        bannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onNoAD(AdError e) {
        bannerContainer.setVisibility(View.GONE);
    }

    private void doRefreshBanner() {
        // The soft keyboard is hidden before the banner reloads.
        DemoUtil.hideSoftInput(this);
        UnifiedBannerView banner = this.getBanner();
        banner.loadAD();
    }

    private void doCloseBanner() {
        // After this the held banner is null, so the next getBanner builds a new one.
        bannerContainer.removeAllViews();
        if (this.bv != null) {
            this.bv.destroy();
            this.bv = null;
        }
    }

    private String getPosID() {
        // The banner position id is the second entry of ConstantEngine.ADID.
        return ConstantEngine.ADID[1];
    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADLeftApplication() {

    }

}
