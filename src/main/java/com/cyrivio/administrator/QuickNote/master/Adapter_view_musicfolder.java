/*
 * Shows a list of music folder records in a RecyclerView: each row has the folder's number, its
 * title, a song count and up to three placeholder slots, which are shown according to that count.
 * Rows are sized from the display width. The adapter keeps the caller's list by reference and
 * changes it in place. Tapping a row's layout sets the record's isedit flag. Tapping its delete
 * button opens a confirmation dialog, and confirming calls removeData. That method either empties
 * and saves the only folder or deletes the record, renumbers later folders and updates the
 * activity's summary labels.
 */
package com.cyrivio.administrator.QuickNote.master;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrivio.administrator.QuickNote.R;
import com.cyrivio.administrator.QuickNote.assist.DisplayUtil;

import java.io.File;
import java.util.List;

public class Adapter_view_musicfolder extends RecyclerView.Adapter<Adapter_view_musicfolder.ViewHolder> {

    /**
     * The caller's own list; removeData changes it in place, so getItemCount follows its size.
     */
    private List<Cnmusicfolder> mCnoteList;
    /**
     * Supplies the display width for sizing and the content view holding the summary labels.
     */
    private Activity mainActivity;

    /**
     * Looks up a row's views once per inflation. This row reuses the image folder view ids, and
     * the three bk layouts are its count slots.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View menuView;
        LinearLayout menubk1;
        LinearLayout menubk2;
        LinearLayout menubk3;
        TextView menuname;
        TextView menuxuhao;
        TextView menunum;
        RelativeLayout menueditbt;
        Button menudelbt;

        public ViewHolder(View view) {
            super(view);
            menuView = view;
            menuxuhao = view.findViewById(R.id.imagefolder_recycler_textID);
            menunum = view.findViewById(R.id.imagefolder_image_num);
            menuname = view.findViewById(R.id.imagefolder_tile);
            menueditbt = view.findViewById(R.id.imagefolder_edit_recycler_layout);
            menudelbt = view.findViewById(R.id.imagefolder_edit_del_button);
            menubk1 = view.findViewById(R.id.imagefolder_bk1);
            menubk2 = view.findViewById(R.id.imagefolder_bk2);
            menubk3 = view.findViewById(R.id.imagefolder_bk3);
        }
    }

    public Adapter_view_musicfolder(List<Cnmusicfolder> mCnoteList, Activity mainActivity) {
        this.mCnoteList = mCnoteList;
        this.mainActivity = mainActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notez_view_zmusicfolder_recycler, parent, false);

        final ViewHolder holder = new ViewHolder(view);
        holder.menueditbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, because holders are reused and rows
                // move after removals. NO_POSITION means the row is not currently bound, so the
                // click is dropped.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                Cnmusicfolder note = mCnoteList.get(position);
                if (v.getId() == R.id.imagefolder_edit_recycler_layout) {
                    // Only the in-memory record changes; it is neither saved nor rebound here.
                    note.isedit = true;
                }
            }
        });
        holder.menudelbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                Cnmusicfolder note = mCnoteList.get(position);
                if (v.getId() == R.id.imagefolder_edit_del_button) {
                    // Deletion happens only after the dialog is confirmed; this passes the current
                    // row position along.
                    showDelDialog(v.getContext(),note,position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Cnmusicfolder note = mCnoteList.get(position);
        holder.menuxuhao.setText(Integer.toString(note.note_ID)+".");
        holder.menuname.setText("主题："+note.note_text);
        holder.menunum.setText("收纳："+Integer.toString(note.note_num)+"首");

        // A slot is visible when the folder holds at least that many songs. For example, note_num
        // 2 shows slots 1 and 2 and hides slot 3. Every branch sets the visibility because holders
        // are reused.
        if (note.note_num >= 1){ holder.menubk1.setVisibility(View.VISIBLE); }else {holder.menubk1.setVisibility(View.INVISIBLE); }
        if (note.note_num >= 2){ holder.menubk2.setVisibility(View.VISIBLE); }else {holder.menubk2.setVisibility(View.INVISIBLE); }
        if (note.note_num >= 3){ holder.menubk3.setVisibility(View.VISIBLE); }else {holder.menubk3.setVisibility(View.INVISIBLE); }

        // Size is recomputed from the current display width on every bind.
        setTemplateSize(holder,mainActivity,holder.menuView,1.25f);
    }
    private void setTemplateSize(ViewHolder holder,Context context, View contentView, float templateNum) {
        RelativeLayout rlTemplate = contentView.findViewById(R.id.imagefolder_edit_recycler_layout);
        ViewGroup.LayoutParams params = rlTemplate.getLayoutParams();
        // half the screen width minus margins, with a fixed aspect ratio
        params.width =  DisplayUtil.dp2px((DisplayUtil.getDisplayWidthDp(mainActivity)-25)/2);
        // The height is the pixel width times 0.7223, truncated to an int. For example, a display
        // 385 dp wide gives a width of (385 − 25) / 2 = 180 dp.
        params.height = (int)(DisplayUtil.dp2px((DisplayUtil.getDisplayWidthDp(mainActivity)-25)/2)*0.7223f);
        rlTemplate.setLayoutParams(params);
        rlTemplate.setGravity(Gravity.CENTER_HORIZONTAL);
    }
    @Override
    public int getItemCount() {
        return mCnoteList.size();
    }


    /**
     * Removes the folder at position, except when it is the only one: that folder is kept, emptied
     * and saved, so the list still has a row. No files are deleted in either branch.
     */
    public void removeData(Context context,int position)
    {
        //如果只有一个子元素
        if (mCnoteList.size() == 1)
        {
            // Saving after clearfolder stores the emptied state. The count stays one, so all rows
            // are rebound.
            mCnoteList.get(position).clearfolder();
            mCnoteList.get(position).save();
            notifyDataSetChanged();
            View contentView = mainActivity.findViewById(android.R.id.content);
            TextView textview3 = contentView.findViewById(R.id.imagefolder_image_num);
            textview3.setText("收纳："+Integer.toString(0)+"首");
        }
        else
        {
            // Later folders' note_ID values drop by one and are saved before the removal. For
            // example, deleting the first of IDs 1, 2, 3 leaves 1, 2.
            for(int i = position+1;i<mCnoteList.size();i++) {
                mCnoteList.get(i).note_ID--;
                mCnoteList.get(i).save();
            }
            // The stored record is deleted before the in-memory entry, while the position still
            // points to it.
            mCnoteList.get(position).delete();
            mCnoteList.remove(position);
            notifyItemRemoved(position);
            // Rebinding every row after the removed one refreshes the note_ID numbers they show.
            notifyItemRangeChanged(position, mCnoteList.size()-position);

            // Takes the first view with this id in the activity, which can be a row label inside
            // the list. It shows the songs left in all folders.
            View contentView2 = mainActivity.findViewById(android.R.id.content);
            TextView textview4 = contentView2.findViewById(R.id.imagefolder_image_num);
            int num = 0;
            // Sums the note_num of the remaining folders.
            for(int i = 0;i<mCnoteList.size();i++) num += mCnoteList.get(i).note_num;
            textview4.setText("收纳："+Integer.toString(num)+"首");

            // The count label is looked up through the activity, since it lies outside the list.
            TextView textview5 = contentView2.findViewById(R.id.music_text3);
            if (mCnoteList.size()>0){
                textview5.setText("音乐收纳夹："+Integer.toString(mCnoteList.size())+"个");
            }else {
                textview5.setText("音乐收纳夹：空");
            }
        }
    }
    /**
     * Deletes the named file from the app's external files directory if it exists. Exceptions are
     * printed rather than thrown.
     */
    private void delbitfile(String fullName) {
        File wjjfile = new File(mainActivity.getExternalFilesDir(null),fullName);
        try {
            if (wjjfile.exists()) {
                wjjfile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The title and message follow the item count, matching removeData's branches: clearing when
     * one folder remains, deleting otherwise.
     */
    public void showDelDialog(Context context,Cnmusicfolder cnmusicfolder,int position) {
        int icon = R.mipmap.main_icon;
        // Each button is 9/20 of the width in dp, converted to pixels.
        int widthbt = DisplayUtil.dp2px(getScreenWidthDp(context)*9f/20f);
        String titleDialog;
        String msgDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.NoBackGroundDialog);
        AlertDialog mTestDialog = null;
        builder.setIcon(icon);
        if (getItemCount()==1){
            titleDialog = "清空音乐收纳夹内容";
            msgDialog = "您确定要清空吗？";
        }else{
            titleDialog = "删除该音乐收纳夹";
            msgDialog = "您确定要删除吗？";
        }
        builder.setTitle(titleDialog);
        builder.setMessage(msgDialog);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeData(context,position);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mTestDialog = builder.create();
        mTestDialog.setInverseBackgroundForced(false);
        mTestDialog.show();
        // getButton returns the buttons only after show(), so all styling follows it.
        Button btnPositive = mTestDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = mTestDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnPositive.setGravity(Gravity.CENTER);
        btnPositive.setBackgroundResource(R.drawable.bt_background);
        btnPositive.setWidth(widthbt);
        btnNegative.setGravity(Gravity.CENTER);
        btnNegative.setBackgroundResource(R.drawable.bt_background);
        btnNegative.setWidth(widthbt);
        // The cast relies on the buttons' parent being a LinearLayout. Equal weights share the
        // width, and the margins are pixels.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        params.weight = 10;
        params.gravity = Gravity.CENTER;
        params.leftMargin = 20;
        params.rightMargin = 20;
        params.topMargin = 40;
        params.bottomMargin = 40;
        btnPositive.setLayoutParams(params);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) btnNegative.getLayoutParams();
        params2.weight = 10;
        params2.gravity = Gravity.CENTER;
        params2.leftMargin = 20;
        params2.rightMargin = 20;
        params2.topMargin = 40;
        params2.bottomMargin = 40;
        btnNegative.setLayoutParams(params2);
    }
    /**
     * Returns the width minus 10 pixels, divided by the density as a float. For example, 720 px at
     * density 2 gives 710 / 2 = 355 dp.
     */
    public float getScreenWidthDp(Context cx) {
        WindowManager wm = (WindowManager) cx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;//屏幕像素
        float density = dm.density;// 屏幕密度

        // 屏幕宽度算法:屏幕宽度（像素）/屏幕密度
        return (width - 10) / density;
    }
}
