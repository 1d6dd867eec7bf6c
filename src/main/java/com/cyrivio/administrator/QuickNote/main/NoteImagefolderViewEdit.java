/*
 * Edits one photo folder record. The activity loads the record's stored image paths, thumbnail
 * names and rotation degrees, which are kept as "|#"-joined strings, into a list shown in a
 * three-column grid. From there the user can add photos, pick a background audio file, edit the
 * title, or open one photo in a larger view. A polling thread on a 200 ms tick sets flags and
 * posts message codes, and a main-looper Handler does the UI work, loading multi-selected images
 * three per message. savenotefolder joins the list back and writes it to the LitePal row with the
 * same note_ID before every exit or hand-off to another screen.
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
import android.media.ExifInterface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cyrivio.administrator.QuickNote.R;
import com.cyrivio.administrator.QuickNote.assist.DisplayUtil;
import com.cyrivio.administrator.QuickNote.demo.DemoUtil;
import com.cyrivio.administrator.QuickNote.init.ConstantEngine;
import com.cyrivio.administrator.QuickNote.master.Adapter_nimage;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;
import com.cyrivio.administrator.QuickNote.master.Cnimagefolder;
import com.cyrivio.administrator.QuickNote.master.Dnimagefolder;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.litepal.LitePal;

/**
 * Acts as its own click listener for the buttons and as the banner callback target, so the view
 * wiring and the banner events both come back into this class.
 */
public class NoteImagefolderViewEdit extends Activity implements View.OnClickListener, UnifiedBannerADListener {

    /**
     * Holds the last Uri built by getUri, which overwrites it on each call and also returns it.
     */
    private Uri imageUri;
    private Uri audioUri;

    private Adapter_nimage adapter;

    public RecyclerView recyclerView;

    /**
     * Filled by initBase. Only the first row is read, for the permission flags, the background ID
     * and petsprite_level, so at least one CMastermenu row must exist before this screen opens.
     */
    public List<CMastermenu> masternotes = new ArrayList<>();
    /**
     * Holds one entry per photo slot and is the same list object the adapter holds, so any change
     * here needs a matching notify call. An empty folder keeps a single entry whose isupdate is
     * false, and the first added photo fills that entry instead of appending a new one.
     */
    private List<Dnimagefolder> cnoteList = new ArrayList<>();
    /**
     * Holds the file paths returned by the multi-image picker. Handler message 3 consumes them in
     * chunks, using imageI as the cursor.
     */
    private ArrayList<String> mSelectPath = new ArrayList<>();
    /**
     * Deserialized from the launching intent. Its fields are rewritten by savenotefolder and then
     * copied onto the stored row.
     */
    public Cnimagefolder extra_note = null;

    /**
     * The ID passed in by the caller. It is sent back as data_returnID and forwarded to the
     * big-view screen.
     */
    private int extra_data = 1;


    private int imageID = 0;

    /**
     * Pauses the polling thread's work without stopping the thread. It is set before leaving or
     * launching another screen and cleared in onActivityResult.
     */
    private boolean isclosethread = false;

    /**
     * Set when the multi-picker returns. The polling thread consumes it and starts the batch load.
     */
    private boolean isReload = false;
    /**
     * Gates sendActivityData so that only one screen is launched until onActivityResult clears the
     * flag.
     */
    private boolean issend = false;

    public boolean isfirstlogin = false;

    public Bitmap bitmap = null;

    /**
     * These three arrays come from splitting the stored strings, and index i in each one belongs
     * to the same photo.
     */
    public String[] nimagepath = null;
    public String[] nimagemini = null;
    public String[] nimagedegree = null;

    /**
     * Receives the name most recently built by creatfilename. Callers read it right after the
     * call, so a later call overwrites it.
     */
    String filename = "";

    /**
     * When the storage permission is found missing, these drive the hint: the thread shows it on
     * tick 0 and hides it once the count reaches 10, about two seconds at 200 ms per tick.
     */
    public boolean isPermission = false;
    public int countPermission = 0;

    /**
     * The next index in mSelectPath to decode. It is reset to 0 when a new selection arrives.
     */
    public int imageI = 0;

    public LinearLayout permission;

    /**
     * Records which action asked for storage access: true means the audio pick, which retries
     * through message 5, and false means the image pick, which retries through message 6.
     */
    public boolean isToimage = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.note_nimagefolder_view_vimage);

        permission = findViewById(R.id.Permission);

        setHalfTransparent();


        // Order matters here. getActivityData must run before initPlanMenu, which reads
        // extra_note, and initBase must run before it too, because initPlanMenutiles reads the
        // first masternotes row. initHandler must precede ThreadRun, since the thread posts to
        // handler at once. setViewOnClickListener must precede any message that touches the view
        // fields.
        getActivityData();
        initHandler();
        initBase();
        initPlanMenu();
        setViewOnClickListener();
        setRecyclerView();
        ThreadRun();

        isfirstlogin = ConstantEngine.Isfirstlogin;

    }



    /**
     * Reloads all master rows. The clear empties the old list, and the result of findAll then
     * replaces the field outright.
     */
    public void initBase(){
        LitePal.getDatabase();
        masternotes.clear();
        masternotes = LitePal.findAll(CMastermenu.class);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case ConstantEngine.REQUEST_READ_WRITE_EXTERNAL_STORAGE:
                permission.setVisibility(View.INVISIBLE);
                masternotes.get(0).isREAD_WRITE_EXTERNAL_STORAGEed = true;
                masternotes.get(0).save();
                if (isToimage){
                    this.handler.sendEmptyMessage(5);
                }else {
                    this.handler.sendEmptyMessage(6);
                }
                break;
            case ConstantEngine.REQUEST_READ_PHONE_STATE:
                masternotes.get(0).isREAD_PHONE_STATEed = true;
                masternotes.get(0).save();
                break;
            case ConstantEngine.REQUEST_ACCESS_COARSE_LOCATION:
                masternotes.get(0).isACCESS_COARSE_LOCATIONed = true;
                masternotes.get(0).save();
                break;
            case ConstantEngine.REQUEST_RECORD_AUDIO:
                masternotes.get(0).isRECORD_AUDIOed = true;
                masternotes.get(0).save();
                break;
            default:
                break;
        }
    }




    @Override
    public void onClick(View v) {

        switch (v.getId()) {


                case R.id.imagefolder_view_edit_button1:

                        // If storage access was asked for before, the grant is checked: when
                        // granted the picker opens, otherwise the hint countdown starts. If it was
                        // never asked for, the overlay is shown and the request is made, and the
                        // answer arrives in onRequestPermissionsResult.
                        if (masternotes.get(0).isREAD_WRITE_EXTERNAL_STORAGEed) {
                            if (ConstantEngine.checkPermissionResult(this, 2)) {
                                sendActivityData(0, 0);
                            } else {
                                isPermission = true;
                                countPermission = 0;
                            }
                        } else {
                            permission.setVisibility(View.VISIBLE);
                            isToimage = false;
                            ConstantEngine.verifyPermissions(this, 2);
                        }

                    break;
                case R.id.imagefolder_view_edit_button2:
                    backActivityData(10);
                    break;

                case R.id.tileButton:
                    this.onBackPressed();
                    break;

                case R.id.menu_image2 :
                    this.handler.sendEmptyMessage(0);
                    break;

                case R.id.folder_input_edit :
                    this.handler.sendEmptyMessage(1);
                    break;

                case R.id.folder_input_music :

                    // The audio pick only proceeds while the number of list entries is below
                    // CREATNUMAX.
                    if (cnoteList.size()<ConstantEngine.CREATNUMAX) {
                        if (masternotes.get(0).isREAD_WRITE_EXTERNAL_STORAGEed) {
                            if (ConstantEngine.checkPermissionResult(this, 2)) {
                                sendActivityData(2, 0);
                            } else {
                                isPermission = true;
                                countPermission = 0;
                            }
                        } else {
                            permission.setVisibility(View.VISIBLE);
                            isToimage = true;
                            ConstantEngine.verifyPermissions(this, 2);
                        }
                    }

                    break;

                default:
                    break;

        }

    }

    /**
     * A value of 0 hides the permission hint text and 1 shows it; any other value leaves it
     * unchanged.
     */
    public void renderPermission(int t) {


        TextView textView = findViewById(R.id.temp_Permission);
        switch (t) {
            case 0:
                textView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                textView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    //---------------------------------线程运行-------------------------------------------

    public void ThreadRun(){

        // Polls every 200 ms while ConstantEngine.threadFlag is set. isclosethread pauses the work
        // without ending the thread, and the thread ends once this activity is destroyed.
        new Thread() {
            public void run() {

                while (ConstantEngine.threadFlag && !isDestroyed()) {

                    if (!isclosethread) {




                        // Resetting imageI before posting 2 makes the batch load start from the
                        // first selected path.
                        if (isReload){
                            isReload = false;
                            imageI = 0;
                            handler.sendEmptyMessage(2);
                        }

                        // On tick 0 the thread posts 87 to show the hint. Once the count reaches
                        // 10 it posts 88, which hides the hint and clears isPermission.
                        if (isPermission){
                            if (countPermission == 0){
                                handler.sendEmptyMessage(87);
                            }
                            countPermission++;
                            if (countPermission >= 10){
                                handler.sendEmptyMessage(88);
                            }
                        }



                        // Runs on this background thread, so anything it does to views has to be
                        // posted to the UI thread.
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

    //-------------------------------退出---------------------------------------------

    @Override
    public void onBackPressed() {

        // Pausing first stops checkCnoteList from starting another launch while the data is being
        // saved and the activity is finishing.
        isclosethread = true;

        savenotefolder();


        Intent intent = new Intent();
        // Returns the same code 10 that the second edit button sends through backActivityData.
        intent.putExtra("data_return", 10);
        intent.putExtra("data_returnID", extra_data);
        setResult(RESULT_OK, intent);
        finish();
    }



    //-------------------------------跳转页面后回调函数的数据与运行类----------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Clearing issend lets sendActivityData launch again after any returning screen.
        issend = false;

        switch (requestCode) {

            case ConstantEngine.REQUEST_CODE_MUL_CHOOSE_PHOTO:
                // 图片选择结果回调
                if (resultCode == RESULT_OK && data != null) {

                    issend = false;

                    mSelectPath.clear();
                    // The picker's list replaces the field. Setting isReload then lets the next
                    // poll tick start loading it.
                    mSelectPath = data.getStringArrayListExtra("select_result");

                    isReload = true;
                }
                // Polling resumes even when the picker was cancelled.
                isclosethread = false;
                break;

            case ConstantEngine.REQUEST_CODE_CHOOSE_PHOTO:

                    if (resultCode == RESULT_OK && data != null) {

                        issend = false;

                        Uri imageUri = data.getData();

                        String imagePath = handleImageOnKitKat(data);

                        Bitmap bitmap = null;

                        // This first decode only checks that the image is readable. The kept
                        // bitmap is decoded again below with the EXIF rotation applied.
                        bitmap = decodeUriAsBitmap(imageUri,0);

                        int degree = readPictureDegree(imageUri);

                        int listitem = 0;

                        if (bitmap != null) {

                            creatfilename(0);

                            if (imagePath != null) {

                                boolean isUpdate = true;


                                // If the list holds only the unfilled placeholder, the photo goes
                                // into index 0 and notifyItemInserted is skipped because no row
                                // was added. For example, in an empty folder the first photo fills
                                // index 0 and shows 1/100 with the default limit, and the next one
                                // goes through creatnote to index 1.
                                if (cnoteList.size() == 1) {
                                    if (!cnoteList.get(0).isupdate) {
                                        isUpdate = false;
                                        listitem = 0;
                                    } else {
                                        listitem = creatnote();
                                    }
                                } else {
                                    listitem = creatnote();
                                }



                                cnoteList.get(listitem).bitmap = decodeUriAsBitmap(imageUri,degree);
                                cnoteList.get(listitem).note_imagepath = imagePath;
                                cnoteList.get(listitem).note_imagemini = filename;
                                cnoteList.get(listitem).degree = degree;
                                cnoteList.get(listitem).isupdate = true;
                                cnoteList.get(listitem).issavebit = false;

                                // The scaled and rotated bitmap is written under the name from
                                // creatfilename(0), so the stored thumbnail already carries the
                                // rotation.
                                saveBimap(cnoteList.get(listitem).bitmap, cnoteList.get(listitem).note_imagemini);


                                textnum.setText("收纳：" + Integer.toString(cnoteList.size()) + "/" +
                                        Integer.toString(ConstantEngine.CREATNUMAX) + "张");

                                if (isUpdate) {
                                    adapter.notifyItemInserted(listitem);
                                }

                                adapter.notifyItemRangeChanged(0, cnoteList.size());

                            } else {

                                textnum.setText("收纳：" + Integer.toString(cnoteList.size()) + "/" +
                                        Integer.toString(ConstantEngine.CREATNUMAX) + "张");

                                adapter.notifyItemRangeChanged(0, cnoteList.size());

                            }

                            recyclerView.scrollToPosition(adapter.getItemCount() - 1);


                        }

                    }



                isclosethread = false;

                break;

            case ConstantEngine.REQUEST_CODE_IMAGEFOLDER_VIEW:
                if (resultCode == RESULT_OK) {

                    issend = false;

                    // When the big view returns code 10, every row is refreshed.
                    int returncode = data.getIntExtra("data_return", -1);

                    if (returncode == 10) {
                        adapter.notifyDataSetChanged();
                    }
                }
                isclosethread = false;
                break;

            case ConstantEngine.REQUEST_CODE_CHOOSE_AUDIO:
                if (resultCode == RESULT_OK && data != null) {

                    issend = false;

                    Uri audioUri = data.getData();

                    File file = new File(audioUri.toString());

                    String audioPath = handleAudioOnKitKat(data);

                    if (audioPath != null) {

                        // Only the part after the last "/" is shown as the audio name; the full
                        // path is kept in extra_note.
                        String audioname = audioPath.substring(audioPath.lastIndexOf("/") + 1);

                        extra_note.note_imageaudio = audioPath;

                        TextView textaudio = findViewById(R.id.image_text4);

                        textaudio.setText("背景音乐：" + audioname);


                    }else {
                        // If the pick cannot be resolved to a path, any earlier audio choice is
                        // cleared.
                        extra_note.note_imageaudio = "";

                        TextView textaudio = findViewById(R.id.image_text4);

                        textaudio.setText("背景音乐：还未添加音乐");
                    }

                }

                isclosethread = false;
                break;
            default:
                break;
        }
    }


    /**
     * Besides attaching the listeners, this assigns the textsend, textedit and imageaudio fields
     * used later.
     */
    private void setViewOnClickListener(){
        Button button1 = findViewById(R.id.imagefolder_view_edit_button1);
        button1.setOnClickListener(this);

        Button button2 = findViewById(R.id.imagefolder_view_edit_button2);
        button2.setOnClickListener(this);

        Button tileButton =findViewById(R.id.tileButton);
        tileButton.setBackgroundResource(R.drawable.bt_background_tile_back);
        tileButton.setOnClickListener(this);

        textsend = findViewById(R.id.menu_image2);
        textsend.setOnClickListener(this);

        textedit = findViewById(R.id.folder_input_edit);
        textedit.setOnClickListener(this);

        imageaudio = findViewById(R.id.folder_input_music);
        imageaudio.setOnClickListener(this);

    }


    private void setRecyclerView(){
        recyclerView = findViewById(R.id.vclip_nimagefolder_view_vimage_recycler);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);


        recyclerView.setLayoutManager(manager);
        // A cache of 100 keeps up to that many off-screen rows bound, so scrolling back does not
        // rebind their bitmaps.
        recyclerView.setItemViewCacheSize(100);
        adapter = new Adapter_nimage(cnoteList, this);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Appends an item built with a one-based number and returns its zero-based index. For example,
     * with two items it adds Dnimagefolder(3) and returns 2.
     */
    private int creatnote(){
        int size = cnoteList.size();
        int index = size + 1;

        Dnimagefolder note_1 = new Dnimagefolder(index);
        cnoteList.add(note_1);
        return cnoteList.size() - 1;
    }




    public MyHandler handler;


    public void initHandler(){
        // Binds the handler to the calling thread's looper, which is the main thread in onCreate,
        // so messages posted by the polling thread run on the UI thread.
        handler = new NoteImagefolderViewEdit.MyHandler(Looper.myLooper(), this);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive. Messages that arrive after the activity is collected are dropped.
     */
    static class MyHandler extends Handler{
        WeakReference<NoteImagefolderViewEdit> mactivity;

        public MyHandler(Looper looper, NoteImagefolderViewEdit activity){
            super(looper);
            mactivity = new WeakReference<NoteImagefolderViewEdit>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NoteImagefolderViewEdit activity = mactivity.get();
            if (activity == null) {
                return ;
            }
            switch (msg.what) {
                // Confirms the title. Empty input is ignored and leaves the editor open.
                case 0:
                    if (!activity.textinput.getText().toString().equals("")){
                        activity.texttile.setText("照片主题：" + activity.textinput.getText());
                        activity.extra_note.note_text = activity.textinput.getText().toString();
                        activity.textinput.setText("");
                        activity.inputlayout.setVisibility(View.GONE);
                    }
                    break;
                // Opens the title editor, prefilled with the current title when one exists.
                case 1:
                    if (!activity.extra_note.note_text.equals("")){
                        activity.textinput.setText(activity.extra_note.note_text);

                    }
                    activity.inputlayout.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    // Shows the loading layout before the first batch runs.
                    activity.loadedlayout.setVisibility(View.VISIBLE);
                    activity.handler.sendEmptyMessage(3);
                    break;

                case 3:

                    // 每次加载3张图片
                    int index = activity.imageI;

                    // The index advances by three and is clamped to the list size. For example,
                    // with 7 paths the batches cover 0–3, 3–6 and 6–7, so three messages decode 3,
                    // 3 and 1 images.
                    activity.imageI = activity.imageI + 3;

                    if (activity.imageI > activity.mSelectPath.size()){
                        activity.imageI = activity.mSelectPath.size();
                    }

                    for (int i = index; i < activity.imageI; i++) {

                        String imagePath = activity.mSelectPath.get(i);

                        Bitmap bitmap = null;

                        bitmap = activity.decodeUriAsBitmap(imagePath,0);

                        int degree = activity.readPictureDegree(imagePath, 1);

                        int listitem = 0;

                        if (bitmap != null) {

                            // Passing the path's index keeps thumbnail names apart when several
                            // images are decoded within the same second.
                            activity.creatfilename(i);

                            if (imagePath != null) {

                                boolean isUpdate = true;


                                // This follows the same placeholder rule as the single-photo
                                // result: the first image fills an unused placeholder, and later
                                // ones are appended.
                                if (activity.cnoteList.size() == 1) {
                                    if (!activity.cnoteList.get(0).isupdate) {
                                        isUpdate = false;
                                        listitem = 0;
                                    } else {
                                        listitem = activity.creatnote();
                                    }
                                } else {
                                    listitem = activity.creatnote();
                                }

                                activity.cnoteList.get(listitem).bitmap = activity.decodeUriAsBitmap(imagePath,degree);
                                activity.cnoteList.get(listitem).note_imagepath = imagePath;
                                activity.cnoteList.get(listitem).note_imagemini = activity.filename;
                                activity.cnoteList.get(listitem).degree = degree;
                                activity.cnoteList.get(listitem).isupdate = true;
                                activity.cnoteList.get(listitem).issavebit = false;

                                activity.saveBimap(activity.cnoteList.get(listitem).bitmap, activity.cnoteList.get
                                        (listitem).note_imagemini);


                                activity.textnum.setText("收纳：" + Integer.toString(activity.cnoteList.size()) +
                                        "/" +
                                        Integer.toString(ConstantEngine.CREATNUMAX) + "张");

                                if (isUpdate) {
                                    activity.adapter.notifyItemInserted(listitem);
                                }

                                activity.adapter.notifyItemRangeChanged(0, activity.cnoteList.size());

                            } else {

                                activity.textnum.setText("收纳：" + Integer.toString(activity.cnoteList.size()) +
                                        "/" +
                                        Integer.toString(ConstantEngine.CREATNUMAX) + "张");

                                activity.adapter.notifyItemRangeChanged(0, activity.cnoteList.size());

                            }

                            activity.recyclerView.scrollToPosition(activity.adapter.getItemCount() - 1);
                        }
                    }

                    // While paths remain, posting 4, which in turn posts 3, lets queued input and
                    // drawing run between batches. When all are done, the loading layout is hidden
                    // and the list is saved.
                    if (activity.imageI < activity.mSelectPath.size()){
                        activity.handler.sendEmptyMessage(4);
                    }else {
                        activity.loadedlayout.setVisibility(View.INVISIBLE);
                        activity.savenotefolder();
                    }


                    break;

                case 4:
                    activity.handler.sendEmptyMessage(3);
                    break;

                // Retries the pick after the permission answer: 5 retries the audio pick and 6 the
                // image pick, each starting the hint countdown again if access is still missing.
                case 5:
                        if (ConstantEngine.checkPermissionResult(activity, 2)) {
                            activity.sendActivityData(2, 0);
                        } else {
                            activity.isPermission = true;
                            activity.countPermission = 0;
                        }
                    break;
                case 6:
                    if (ConstantEngine.checkPermissionResult(activity, 2)) {
                        activity.sendActivityData(0, 0);
                    } else {
                        activity.isPermission = true;
                        activity.countPermission = 0;
                    }
                    break;

                case 87:
                    activity.renderPermission(1);
                    break;
                case 88:
                    activity.renderPermission(0);
                    activity.isPermission = false;
                    activity.countPermission = 0;
                    break;

                default:
                    break;
            }
        }



    }

    /**
     * These views are assigned in setViewOnClickListener and initPlanMenutiles, and the handler
     * reads them, so they must be set before any message is posted.
     */
    ImageView textedit;
    ImageView textsend;
    ImageView imageaudio;

    EditText textinput;
    TextView texttile;

    TextView textnum;
    TextView textaudio;
    LinearLayout inputlayout;

    RelativeLayout loadedlayout;

    /**
     * Rebuilds the list from the stored strings. String.split takes a regex, so "|" is escaped.
     * For example, "a.jpg|#b.jpg" gives ["a.jpg","b.jpg"]. The three strings must split into the
     * same number of parts, and each degree part must parse as an int.
     */
    private void initPlanMenu(){


        cnoteList.clear();

        if (!extra_note.note_imagepath.equals("")) {

            String[] split = {"\\|#"};

            nimagepath = extra_note.note_imagepath.split(split[0]);

            nimagemini = extra_note.note_imagemini.split(split[0]);

            nimagedegree = extra_note.degree.split(split[0]);


            for (int i = 0; i < nimagepath.length; i++) {

                creatnote();

                cnoteList.get(i).note_imagepath = nimagepath[i];

                cnoteList.get(i).note_imagemini = nimagemini[i];

                cnoteList.get(i).degree = Integer.parseInt(nimagedegree[i]);

                // Loads the saved thumbnail from the app directory. The result is null when the
                // file is missing.
                cnoteList.get(i).bitmap = getBmp(cnoteList.get(i).note_imagemini, cnoteList.get(i).degree);
                cnoteList.get(i).isupdate = true;
                // issavebit is true because these entries came from storage.
                cnoteList.get(i).issavebit = true;
            }

        } else {
            // An empty folder gets one placeholder item, so the list is never empty after this
            // method.
            creatnote();
        }

        initPlanMenutiles();
    }

    private void initPlanMenutiles() {

        DisplayUtil.setmainbackground(masternotes.get(0).main_backgroudID,this);

        LinearLayout viewgroup = findViewById(R.id.vclip_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)viewgroup.getLayoutParams();
        layoutParams.topMargin = ConstantEngine.TOPMARGIN;
        viewgroup.setLayoutParams(layoutParams);

        int petsprite_level = masternotes.get(0).petsprite_level;

        // Sets the capacity from the level: 1→50, 2→100, 3→150, 4→200, 5→300, and anything
        // else→100. CREATNUMAX is static, so the value is shared beyond this screen.
        switch (petsprite_level){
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



        TextView text1 = findViewById(R.id.menu_tile_text1);
        text1.setText("精灵剪辑");

        TextView text2 = findViewById(R.id.menu_tile_text2);
        text2.setText("首页->照片收纳目录->照片收纳夹");

        texttile = findViewById(R.id.image_text2);
        texttile.setText("照片主题："+extra_note.note_text);

        // When the path has no "/", lastIndexOf gives -1 and the substring starts at 0, giving the
        // whole string.
        String audioname = extra_note.note_imageaudio.substring(extra_note.note_imageaudio.lastIndexOf("/")+1);

        textaudio= findViewById(R.id.image_text4);
        if (!extra_note.note_imageaudio.equals("")){

            textaudio.setText("背景音乐："+audioname);

        }else {
            textaudio.setText("背景音乐：还未添加音乐");
        }

        textinput = findViewById(R.id.imagefoder_edit_input_text1);

        textnum = findViewById(R.id.image_text3);
        // A lone placeholder is shown as 0 stored photos rather than 1.
        if (cnoteList.size() == 1) {
            if (!cnoteList.get(0).isupdate) {
                textnum.setText("收纳：0/" + Integer.toString(ConstantEngine.CREATNUMAX) +
                        "张");
            } else {
                textnum.setText("收纳：" + Integer.toString(cnoteList.size()) + "/" +
                        Integer.toString(ConstantEngine.CREATNUMAX) + "张");
            }
        }else {
            textnum.setText("收纳：" + Integer.toString(cnoteList.size()) + "/" +
                    Integer.toString(ConstantEngine.CREATNUMAX) + "张");
        }

        inputlayout = findViewById(R.id.imagefoder_edit_input_layout);
        inputlayout.setVisibility(View.GONE);

        loadedlayout = findViewById(R.id.loaded_layout);

    }


    /**
     * Returns whether the name exists under the app's external files directory, and returns false
     * if the check throws.
     */
    public boolean isExistFileData(String fileName) {
        try {
            File file = new File(
                    getExternalFilesDir(null), fileName);
            // 判断文件名是否存在
            return file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs on the polling thread and scans from index 0 for the first item whose isedit flag is
     * set, then clears that flag and stops. The do-while reads index 0 before checking the size,
     * so it relies on the list never being empty. A lone placeholder leads to the add-images flow;
     * any other item opens the big view at its index.
     */
    private void checkCnoteList(){

        boolean isTrue = false;
        int isnum = 0;
        do {
            if (cnoteList.get(isnum).isedit){
                cnoteList.get(isnum).isedit = false;
                isTrue = true;

                if (cnoteList.size() == 1) {
                    if (!cnoteList.get(0).isupdate) {

                        if (masternotes.get(0).isREAD_WRITE_EXTERNAL_STORAGEed) {
                            if (ConstantEngine.checkPermissionResult(this, 2)) {
                                sendActivityData(0, 0);
                            } else {
                                isPermission = true;
                                countPermission = 0;
                            }
                        } else {
                            // 这里在轮询线程上，提示在主线程上显示
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    permission.setVisibility(View.VISIBLE);
                                }
                            });
                            isToimage = false;
                            // isToimage is false so that a granted request resumes the image pick
                            // through message 6.
                            ConstantEngine.verifyPermissions(this, 2);
                        }

                    } else {
                        sendActivityData(1, isnum);
                    }
                }else {
                    sendActivityData(1, isnum);
                }
            }
            isnum++;
        }while (isnum<cnoteList.size()&&!isTrue);
    }


    /**
     * Gated by issend and run with the thread paused. The current list is saved first, so the next
     * screen sees the up-to-date extra_note. Here t=0 opens the multi-image picker, t=1 opens the
     * big view at index temp, and t=2 opens the audio picker.
     */
    public void sendActivityData(int t , int temp){

        if (!issend) {
            issend = true;
            isclosethread = true;
            savenotefolder();
            Intent intent = null;
            switch (t) {
                case 0:
                    // The allowed selection is the remaining capacity, capped at 100, and the
                    // placeholder counts as one entry. For example, a limit of 150 with 20 items
                    // gives 130, which is capped to 100; a limit of 100 with only the placeholder
                    // gives 99.
                    int maxnum = ConstantEngine.CREATNUMAX - cnoteList.size();

                    if (maxnum > 100) {
                        maxnum = 100;
                    }

                    mSelectPath.clear();

                    MultiImageSelector selector = MultiImageSelector.create();
                    selector.showCamera(false); // 是否显示相机
                    selector.count(maxnum); // 最大选择图片数量
                    selector.multi(); // 多选模式
                    selector.origin(mSelectPath); // 已选择的图片
                    selector.start(NoteImagefolderViewEdit.this, ConstantEngine.REQUEST_CODE_MUL_CHOOSE_PHOTO);

                    break;

                case 2://选择mp3音频


                    intent = new Intent(Intent.ACTION_PICK,null);
                    intent.setType("audio/mp3");

                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

                    Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                    intent.setData(uri);

                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    startActivityForResult(intent,ConstantEngine.REQUEST_CODE_CHOOSE_AUDIO);


                    break;


                case 1:

                    // The big view receives the serialized note, the chosen item index and the
                    // caller's ID, and its result comes back under REQUEST_CODE_IMAGEFOLDER_VIEW.
                    intent = new Intent(this, NoteImagefolderViewEditBig.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("extra_note", extra_note);
                    intent.putExtra("bundle", extras);
                    intent.putExtra("extra_data", temp);
                    intent.putExtra("extra_dataID", extra_data);
                    //开始Activity的意图
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent, ConstantEngine.REQUEST_CODE_IMAGEFOLDER_VIEW);

                    break;


                default:
                    break;
            }
        }

    }




    /**
     * Expects a "bundle" extra holding a Serializable "extra_note". extra_data keeps its default
     * of 1 when the intent has no "extra_data".
     */
    private void getActivityData(){

        Intent intent = getIntent();
        Bundle extras = intent.getBundleExtra("bundle");

        extra_note = (Cnimagefolder) extras.getSerializable("extra_note");
        extra_data = intent.getIntExtra("extra_data", extra_data);

    }

    /**
     * Pauses the thread and saves before finishing, like onBackPressed, but with a caller-chosen
     * return code.
     */
    public void backActivityData(int i){

        isclosethread = true;

        savenotefolder();

        Intent intent = new Intent();
        intent.putExtra("data_return", i);
        intent.putExtra("data_returnID", extra_data);
        setResult(RESULT_OK, intent);
        finish();
    }





    /**
     * Copies six fields onto the row loaded from the database. The row keeps its own identity, so
     * saving it updates the existing record.
     */
    public void updatenote(Cnimagefolder target,Cnimagefolder newend){
        target.note_imagepath = newend.note_imagepath;
        target.note_imagemini = newend.note_imagemini;
        target.degree = newend.degree;
        target.note_num = newend.note_num;
        target.note_text = newend.note_text;
        target.note_imageaudio = newend.note_imageaudio;

    }


    /**
     * Joins the per-item fields with "|#", the inverse of the split in initPlanMenu. For example,
     * items with degrees 0, 90 and 0 give "0|#90|#0".
     */
    public void savenotefolder(){
        for (int i = 0;i<cnoteList.size();i++) {
            if (i == 0) {
                extra_note.note_imagepath = cnoteList.get(i).note_imagepath;
                extra_note.note_imagemini = cnoteList.get(i).note_imagemini;

                extra_note.degree = Integer.toString(cnoteList.get(i).degree);
            } else {
                extra_note.note_imagepath = extra_note.note_imagepath + "|#" + cnoteList.get(i).note_imagepath;
                extra_note.note_imagemini = extra_note.note_imagemini + "|#" + cnoteList.get(i).note_imagemini;

                extra_note.degree = extra_note.degree + "|#" + Integer.toString(cnoteList.get(i).degree);

            }

            if (!cnoteList.get(i).issavebit) {
                cnoteList.get(i).issavebit = true;
            }

        }

        // A lone placeholder counts as zero photos, so a folder that holds nothing stores note_num
        // 0.
        if (cnoteList.size() == 1) {
            if (!cnoteList.get(0).isupdate) {
                extra_note.note_num = 0;
            } else {
                extra_note.note_num = cnoteList.size();
            }
        }else {
            extra_note.note_num = cnoteList.size();
        }



        List<Cnimagefolder> oldnoteList = new ArrayList<>();

        LitePal.getDatabase();
        oldnoteList.clear();
        // Finds the stored row by note_ID. The first result is updated, so that row must already
        // exist.
        oldnoteList = LitePal.where("note_ID=" + Integer.toString(extra_note.note_ID)).find(Cnimagefolder
                .class);

        updatenote(oldnoteList.get(0), extra_note);

        oldnoteList.get(0).save();

    }

    private void creatfilename(int num){
        int year;
        int month;
        int day;
        int hour;
        int minute;
        int second;

        Calendar c = Calendar.getInstance();
        year=c.get(Calendar.YEAR);
        // Calendar months start at 0, hence the +1. For note_ID 7 and index 2, the name is
        // "minimage7_" followed by 14 time digits, then "_2.jpg".
        month=c.get(Calendar.MONTH)+1;
        day=c.get(Calendar.DAY_OF_MONTH);
        hour=c.get(Calendar.HOUR_OF_DAY);
        minute=c.get(Calendar.MINUTE);
        second=c.get(Calendar.SECOND);

        // Time parts are padded to two digits and the index follows a "_", so different times or
        // indexes never give the same name. Within one batch the index keeps names apart, but
        // single picks all pass 0.
        filename = "minimage"+Integer.toString(extra_note.note_ID)+String.format("_%d%02d%02d%02d%02d%02d_", year, month, day, hour, minute, second)+Integer.toString(num)+".jpg";
    }

    /**
     * Creates an empty file when the name is missing. Below API 24 it returns a file Uri; from 24
     * up it uses FileProvider, whose authority string must match the provider this app declares.
     */
    private Uri getUri(String filename){

        File file =  new File(getExternalFilesDir(null) , filename);

        try {
            if (!file.exists()){

                file.createNewFile();

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            /**7.0以下*/
            imageUri = Uri.fromFile(file);
        }else {
            /**7.0及以上*/
            imageUri = FileProvider.getUriForFile(NoteImagefolderViewEdit.this,
                    "com.cyrivio.administrator.QuickNote.main.fileprovider", file);
        }

        return imageUri;

    }





    /**
     * Rotation is 0 here because saved thumbnails already carry the EXIF rotation applied when
     * they were created. If copying the bitmap runs out of memory, the decoded bitmap is returned
     * as it is.
     */
    private Bitmap getBmp(String filename,int degree){

        if (isExistFileData(filename)){
            try {
                InputStream in = getContentResolver().openInputStream(getUri(filename));
                Bitmap bm = BitmapFactory.decodeStream(in);
                in.close();

                if (bm != null) {

                    Matrix m = new Matrix();
                    m.postRotate(0);
                    try {
                        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
                    }catch (java.lang.OutOfMemoryError outOfMemoryError){}
                }

                return bm;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;

    }

    /**
     * Overwrites any existing file with a JPEG at quality 20.
     */
    public void saveBimap(Bitmap bmp, String filename){
        FileOutputStream fos = null;

        File file =  new File(getExternalFilesDir(null) , filename);

        if (!file.exists()) {

            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        try {
            fos = new FileOutputStream(file);
            if(bmp.compress(Bitmap.CompressFormat.JPEG, 20, fos)){
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales the short side to 512 while keeping the aspect ratio, then rotates. For example,
     * 4000×3000 becomes 682×512, using integer division for 4000*512/3000; a square becomes
     * 512×512; and a smaller 300×200 image is scaled up to 768×512. Returns null when reading or
     * decoding fails.
     */
    private Bitmap decodeUriAsBitmap(Uri uri, int degree){
        Bitmap bitmap = null;

        Bitmap bmp = null;

        // 读取uri所在的图片

        try {
            InputStream in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        if (bitmap == null) {
            return null;
        }

        // 获取图片的宽和高
        int imgwidth = bitmap.getWidth();
        int imgheight = bitmap.getHeight();

        int creatwidth = 512;
        int creatheight = 512;

        // 短边缩放到512
        if (imgwidth > imgheight) {
            creatwidth = imgwidth * 512 / imgheight;
            creatheight = 512;

        } else if (imgwidth < imgheight) {
            creatwidth = 512;
            creatheight = imgheight * 512 / imgwidth;
        }
        // 计算缩放比例
        float scaleWidth = ((float) creatwidth) / imgwidth;
        float scaleHeight = ((float) creatheight) / imgheight;

        Matrix matrix = new Matrix();

        matrix.postScale(scaleWidth, scaleHeight);
        matrix.postRotate(degree);

        bmp = Bitmap.createBitmap(bitmap, 0, 0, imgwidth, imgheight, matrix, true);

        // The source bitmap is recycled once the scaled copy exists; when no scaling and no
        // rotation happen, createBitmap may return the same object, which is then kept.
        if (bmp != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return bmp;
    }

    /**
     * Works like the Uri version but reads a filesystem path, and returns null when the file does
     * not exist.
     */
    private Bitmap decodeUriAsBitmap(String uri, int degree){
        Bitmap bitmap = null;

        Bitmap bmp = null;

        // 读取uri所在的图片

        File file = new File(uri);

        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(uri);
                bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }else {
            return null;
        }

        if (bitmap == null) {
            return null;
        }

        // 获取图片的宽和高
        int imgwidth = bitmap.getWidth();
        int imgheight = bitmap.getHeight();

        int creatwidth = 512;
        int creatheight = 512;

        // 短边缩放到512
        if (imgwidth > imgheight) {
            creatwidth = imgwidth * 512 / imgheight;
            creatheight = 512;

        } else if (imgwidth < imgheight) {
            creatwidth = 512;
            creatheight = imgheight * 512 / imgwidth;
        }
        // 计算缩放比例
        float scaleWidth = ((float) creatwidth) / imgwidth;
        float scaleHeight = ((float) creatheight) / imgheight;

        Matrix matrix = new Matrix();

        matrix.postScale(scaleWidth, scaleHeight);
        matrix.postRotate(degree);

        bmp = Bitmap.createBitmap(bitmap, 0, 0, imgwidth, imgheight, matrix, true);

        if (bmp != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return bmp;
    }

    /**
     * Maps the EXIF orientation to 90, 180 or 270 degrees. Any other value, and any read error,
     * gives 0.
     */
    private int readPictureDegree(Uri uri){
        int degree = 0;
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            ExifInterface exifInterface = new ExifInterface(in);
            in.close();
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

            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * With t=0, path is a name under the app's files directory; with t=1 it is a full path; any
     * other t returns 0 without reading.
     */
    private int readPictureDegree(String path, int t) {

        int degree = 0;
        File file = null;//图片文件路径
        switch (t){
            case 0://应用目录下的文件名
                file = new File(getExternalFilesDir(null) , path);
                break;
            case 1://完整路径
                file = new File(path);
                break;
            default:
                return degree;
        }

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

            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Resolves a picked Uri to a filesystem path. For media documents the id comes after ":", so
     * "image:42" gives the selection "_id=42". For downloads the whole document id is the numeric
     * row, other content Uris are queried directly, and file Uris give their path. Any other case
     * returns null.
     */
    private String handleImageOnKitKat(Intent data){
        String imagePath = null;
        Uri uri = data.getData();

        if (DocumentsContract.isDocumentUri(this,uri)){
            //如果是document类型的Uri，则通过document处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())){
                String id = docId.split(":")[1];//解析出数字格式的id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,selection);
            }else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())){
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads")
                        ,Long.valueOf(docId));
                imagePath = getImagePath(contentUri,null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())){
            //如果不是document类型的Uri，就用普通方式处理
            imagePath = getImagePath(uri,null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())){
            imagePath = uri.getPath();
        }
        return imagePath;
    }

    private String handleImageBeforeKitKat(Intent data){
        Uri uri = data.getData();
        String imagePath = getImagePath(uri,null);
        return imagePath;
    }

    /**
     * Returns the DATA column of the first row, or null when the query yields no cursor or no
     * rows.
     */
    private String getImagePath(Uri uri,String selections){
        String path = null;
        //通过Uri和selection来获取真实图片地址
        Cursor cursor = getContentResolver().query(uri,null,selections,null,null);
        if (cursor != null){
            if (cursor.moveToFirst()){
                int pathindex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                path = cursor.getString(pathindex);
            }
            cursor.close();
        }
        return path;
    }




    //获取音乐路径

    private String handleAudioOnKitKat(Intent data){
        String AudioPath = null;
        Uri uri = data.getData();

        // Follows the same resolution steps as for images, but queries the audio collection and
        // the audio path lookup.
        if (DocumentsContract.isDocumentUri(this,uri)){
            //如果是document类型的Uri，则通过document处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())){
                String id = docId.split(":")[1];//解析出数字格式的id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                AudioPath = getAudioPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,selection);
            }else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())){
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads")
                        ,Long.valueOf(docId));
                AudioPath = getAudioPath(contentUri,null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())){
            //如果不是document类型的Uri，就用普通方式处理
            AudioPath = getAudioPath(uri,null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())){
            AudioPath = uri.getPath();
        }
        return AudioPath;
    }

    private String handleAudioBeforeKitKat(Intent data){
        Uri uri = data.getData();
        String AudioPath = getAudioPath(uri,null);
        return AudioPath;
    }

    private String getAudioPath(Uri uri,String selections){
        String path = null;
        //通过Uri和selection来获取真实音频地址
        Cursor cursor = getContentResolver().query(uri,null,selections,null,null);
        if (cursor != null){
            if (cursor.moveToFirst()){
                int pathindex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // When the DATA column is absent, its index is -1, so column 0 is read instead.
                pathindex = pathindex < 0? 0:pathindex;
                path = cursor.getString(pathindex);
            }
            cursor.close();
        }
        return path;
    }







    protected void setStatusBarFullTransparent() {
        // Lays content out behind the status bar and makes the bar fully transparent.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAppBar));
    }

    protected void setHalfTransparent() {
        // Uses the same layout flags but colors the status bar. onCreate calls this one.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatusBar));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAppBar));

    }



    // 请填写您的联盟ID，即媒体ID
    private static final String MEDIA_ID = "YOUR_GDT_APP_ID";

    public void initADBanner(){
        // Initializes the ad SDK before the container lookup and the first load.
        GDTAdSdk.init(this, MEDIA_ID);
        bannerContainer = this.findViewById(R.id.bannerContainer);
        this.getBanner().loadAD();
    }

    @Override
    protected void onDestroy() {
        // Once the activity is destroyed, isDestroyed turns true, which also ends the polling
        // loop.
        super.onDestroy();
        if (bv != null) {
            bv.destroy();
        }
    }

    ViewGroup bannerContainer;
    UnifiedBannerView bv;
    String posId;

    protected UnifiedBannerView getBanner() {
        // Reuses the current banner while the placement ID is unchanged; otherwise it removes and
        // destroys the old view before creating and adding a new one.
        String posId = getPosID();
        if (bv != null && posId.equals(this.posId)) {
            return bv;
        }
        if (bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        this.posId = posId;
        bv = new UnifiedBannerView(this, posId, this);
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
        return bv;
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        // The width is the screen width minus 10 px, and the height keeps a 6.4:1 ratio. For
        // example, a 1080 px screen gives 1070×169.
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x - 10,
                Math.round(screenSize.x / 6.4f));
    }
    private void doRefreshBanner() {
        DemoUtil.hideSoftInput(this);
        getBanner().loadAD();
    }
    private void doCloseBanner() {
        // Empties the container and drops the banner reference, so the next getBanner call builds
        // a fresh view.
        bannerContainer.removeAllViews();
        if (bv != null) {
            bv.destroy();
            bv = null;
        }
    }

    private String getPosID() {
        // The placement ID comes from the second ADID entry.
        return ConstantEngine.ADID[1];
    }



    @Override
    public void onADReceive() {

        // The container is shown on receive and on exposure, and hidden on no-ad and on close.
        bannerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNoAD(AdError adError) {
        bannerContainer.setVisibility(View.GONE);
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
}
