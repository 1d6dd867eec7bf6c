/*
 * Plays one video from a Cnvideofolder passed in the intent. getActivityData must run first,
 * because initPlanMenu reads extra_note and extra_data. initPlanMenu splits the stored paths,
 * picks the index, and fills the counter and the file name. startPlay then plays the path at
 * bitID. Back stops playback and returns data_return 10 with the index it was given.
 */
package com.cyrivio.administrator.QuickNote.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.cyrivio.administrator.QuickNote.R;
import com.cyrivio.administrator.QuickNote.assist.DisplayUtil;
import com.cyrivio.administrator.QuickNote.init.ConstantEngine;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;
import com.cyrivio.administrator.QuickNote.master.Cnvideofolder;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 播放视频收纳夹中点击的那一个视频，不修改收纳夹
 */
public class NoteVideofolderViewEditBig extends Activity implements View.OnClickListener {

    public List<CMastermenu> masternotes = new ArrayList<>();
    /**
     * Deserialized copy taken from the intent's bundle.
     */
    public Cnvideofolder extra_note = null;
    /**
     * Index that was clicked; stays 0 when the intent has no extra_data, since the current value
     * is the default.
     */
    private int extra_data = 0;
    public String[] nimagepath = null;
    /**
     * Index actually played. It stays 0 when extra_data is outside the path list.
     */
    public int bitID = 0;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_nvideofolder_view_vvideo_big);
        setHalfTransparent();
        getActivityData();
        initPlanMenu();
        setViewOnClickListener();
        startPlay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tileButton:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Playback is stopped before the activity finishes.
        videoView.stopPlayback();
        Intent intent = new Intent();
        intent.putExtra("data_return", 10);
        // Returns the incoming extra_data, not bitID; the two differ only when the incoming index
        // was out of range.
        intent.putExtra("data_returnID", extra_data);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initPlanMenu() {
        LitePal.getDatabase();
        masternotes.clear();
        masternotes = LitePal.findAll(CMastermenu.class);
        // Relies on the CMastermenu row that MyMainView saves on first use.
        DisplayUtil.setmainbackground(masternotes.get(0).main_backgroudID, this);

        // 视频路径以"|#"分隔，extra_data是点击的下标
        nimagepath = extra_note.note_imagepath.split("\\|#");
        // For example, "a|#b|#c" gives three paths, and extra_data 5 falls back to index 0. An
        // empty note_imagepath still splits into one empty string, so the counter reads 1/1.
        if (extra_data >= 0 && extra_data < nimagepath.length) {
            bitID = extra_data;
        }

        TextView tile1 = findViewById(R.id.menu_tile_text1);
        tile1.setText("精灵剪辑");
        TextView tile2 = findViewById(R.id.menu_tile_text2);
        tile2.setText("首页->视频收纳目录->视频收纳夹->播放视频");
        ((TextView) findViewById(R.id.video_image_textID)).setText(Integer.toString(bitID + 1) + "/" + Integer.toString(nimagepath.length));
        String name = nimagepath[bitID];
        ((TextView) findViewById(R.id.video_text)).setText(name.substring(name.lastIndexOf("/") + 1));

        LinearLayout linearLayout = findViewById(R.id.vclip_layout);
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        llp.topMargin = ConstantEngine.TOPMARGIN;
        linearLayout.setLayoutParams(llp);
    }

    private void startPlay() {
        videoView = findViewById(R.id.video_view);
        videoView.setVideoPath(nimagepath[bitID]);
        // VideoView keeps the start request and begins once the player is prepared.
        videoView.start();
    }

    private void setViewOnClickListener() {
        Button tile = findViewById(R.id.tileButton);
        tile.setBackgroundResource(R.drawable.bt_background_tile_back);
        tile.setOnClickListener(this);
    }

    private void getActivityData() {
        Intent intent = getIntent();
        // The folder arrives serialized under extra_note, inside the bundle extra named bundle.
        Bundle bundle = intent.getBundleExtra("bundle");
        extra_note = (Cnvideofolder) bundle.getSerializable("extra_note");
        extra_data = intent.getIntExtra("extra_data", extra_data);
    }

    protected void setHalfTransparent() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatusBar));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAppBar));
    }
}
