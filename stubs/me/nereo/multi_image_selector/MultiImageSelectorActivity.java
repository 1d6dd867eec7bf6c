/*
 * Stand-in for the multi-image-selector library, written for this project: a plain picker screen
 * built in code. It lists the images of MediaStore (DATA column) as checkable rows, at most
 * EXTRA_COUNT of them can be checked (one unless EXTRA_MULTI), and 确定 returns RESULT_OK with the
 * chosen paths in the ArrayList<String> extra "select_result". Back returns RESULT_CANCELED.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Shows MediaStore image paths, newest first, as checkable text rows, and returns the checked
 * paths when the button is pressed. Unlike the library's picker, it shows no thumbnails or camera
 * entry.
 */
public class MultiImageSelectorActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private final ArrayList<String> paths = new ArrayList<>();
    private ListView listView;
    private Button okButton;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxCount = intent.getBooleanExtra(MultiImageSelector.EXTRA_MULTI, false)
                ? intent.getIntExtra(MultiImageSelector.EXTRA_COUNT, 9) : 1;
        loadImages();
        ArrayList<String> origin = intent.getStringArrayListExtra(MultiImageSelector.EXTRA_ORIGIN);
        if (origin != null) {
            int at = 0;
            for (String p : origin) {
                if (!paths.contains(p)) {
                    paths.add(at++, p);
                }
            }
        }

        TextView title = new TextView(this);
        title.setText(paths.isEmpty() ? "没有找到图片" : "选择图片（最多" + maxCount + "张）");
        title.setPadding(24, 24, 24, 24);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_multiple_choice, paths));
        listView.setOnItemClickListener(this);
        if (origin != null) {
            for (String p : origin) {
                if (listView.getCheckedItemCount() < maxCount) {
                    listView.setItemChecked(paths.indexOf(p), true);
                }
            }
        }
        okButton = new Button(this);
        okButton.setOnClickListener(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(title);
        root.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(okButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        updateButton();
    }

    //读取媒体库中的图片路径，新的在前
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    paths.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private void updateButton() {
        okButton.setText("确定(" + listView.getCheckedItemCount() + "/" + maxCount + ")");
    }

    //超过上限时取消刚选的一项
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listView.getCheckedItemCount() > maxCount) {
            listView.setItemChecked(position, false);
            Toast.makeText(this, "最多选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
        }
        updateButton();
    }

    @Override
    public void onClick(View v) {
        ArrayList<String> result = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            if (checked.get(i)) {
                result.add(paths.get(i));
            }
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, result);
        setResult(RESULT_OK, data);
        finish();
    }
}
