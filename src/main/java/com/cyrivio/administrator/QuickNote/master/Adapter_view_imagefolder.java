/*
 * Shows a list of image folder records in a RecyclerView: each row has the folder's number, its
 * title, a photo count and up to three thumbnails, and is sized from the display width. The
 * adapter keeps the caller's list by reference and changes it in place. Tapping a row's layout
 * sets that record's isedit flag. Tapping its delete button opens a confirmation dialog, and
 * confirming calls removeData. That method deletes the folder's thumbnail files from the app's
 * external files directory. It then either empties the only folder or removes the record and
 * renumbers the folders after it, and refreshes the summary labels found through mainActivity.
 */
package com.cyrivio.administrator.QuickNote.master;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrivio.administrator.QuickNote.R;
import com.cyrivio.administrator.QuickNote.assist.DisplayUtil;

import java.io.File;
import java.util.List;

public class Adapter_view_imagefolder extends RecyclerView.Adapter<Adapter_view_imagefolder.ViewHolder> {

    /**
     * The caller's own list, so removals made here also shrink it for the caller, and getItemCount
     * follows its size.
     */
    private List<Cnimagefolder> mCnoteList;
    private Uri imageUri;
    /**
     * Supplies the display width for sizing, the external files directory for deletions, and the
     * content view where the summary labels are looked up.
     */
    public Activity mainActivity;

    /**
     * Looks up each row's child views once when the row is inflated. The three bk layouts wrap the
     * thumbnail slots that onBindViewHolder shows or hides.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View menuView;
        LinearLayout menubk1;
        LinearLayout menubk2;
        LinearLayout menubk3;
        TextView menuname;
        TextView menuxuhao;
        TextView menunum;
        ImageView menuimage1;
        ImageView menuimage2;
        ImageView menuimage3;
        RelativeLayout menulayout;
        Button menudelbt;

        public ViewHolder(View view) {
            super(view);
            menuView = view;
            menuxuhao = view.findViewById(R.id.imagefolder_recycler_textID);
            menunum = view.findViewById(R.id.imagefolder_image_num);
            menuname = view.findViewById(R.id.imagefolder_tile);
            menulayout = view.findViewById(R.id.imagefolder_edit_recycler_layout);
            menudelbt = view.findViewById(R.id.imagefolder_edit_del_button);
            menuimage1 = view.findViewById(R.id.imagefolder_image1);
            menuimage2 = view.findViewById(R.id.imagefolder_image2);
            menuimage3 = view.findViewById(R.id.imagefolder_image3);
            menubk1 = view.findViewById(R.id.imagefolder_bk1);
            menubk2 = view.findViewById(R.id.imagefolder_bk2);
            menubk3 = view.findViewById(R.id.imagefolder_bk3);
        }
    }

    public Adapter_view_imagefolder(List<Cnimagefolder> mCnoteList,Activity mainActivity) {
        this.mCnoteList = mCnoteList;
        this.mainActivity = mainActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notez_view_zimagefolder_recycler, parent, false);

        final ViewHolder holder = new ViewHolder(view);
        holder.menulayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens rather than when the holder is
                // created, because holders are reused and rows shift after removals. NO_POSITION
                // means the row is being removed or is not laid out yet, so the click is ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                Cnimagefolder note = mCnoteList.get(position);
                if (v.getId() == R.id.imagefolder_edit_recycler_layout) {
                    // This only sets the flag in memory; nothing is saved or rebound here.
                    note.isedit = true;
                }
            }
        });
        holder.menudelbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                Cnimagefolder note = mCnoteList.get(position);
                if (v.getId() == R.id.imagefolder_edit_del_button) {
                    // Nothing is deleted until the dialog is confirmed; the position passed here
                    // is the one removeData will use.
                    showDelDialog(v.getContext(),note,position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Cnimagefolder note = mCnoteList.get(position);

        holder.menuxuhao.setText(Integer.toString(note.note_ID)+".");
        holder.menuname.setText("主题："+note.note_text);
        holder.menunum.setText("收纳："+Integer.toString(note.note_num)+"张");

        // Each slot is set on every bind, because a reused holder may still show an earlier
        // folder's thumbnail. INVISIBLE keeps the slot's space, so rows with fewer images keep the
        // same layout.
        if (note.bitmap1 != null){
            holder.menubk1.setVisibility(View.VISIBLE);
            holder.menuimage1.setImageBitmap(note.bitmap1);
        }else {
            holder.menubk1.setVisibility(View.INVISIBLE);
        }
        if (note.bitmap2 != null){
            holder.menubk2.setVisibility(View.VISIBLE);
            holder.menuimage2.setImageBitmap(note.bitmap2);
        }else {
            holder.menubk2.setVisibility(View.INVISIBLE);
        }
        if (note.bitmap3 != null){
            holder.menubk3.setVisibility(View.VISIBLE);
            holder.menuimage3.setImageBitmap(note.bitmap3);
        }else {
            holder.menubk3.setVisibility(View.INVISIBLE);
        }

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
     * Deletes the folder at position after confirmation. If it is the only folder, the folder
     * stays in the list, emptied and saved, so this never leaves the list without a row.
     */
    public void removeData(Context context,int position)
    {
        if (mCnoteList.size() == 1)//如果只有一个子元素
        {
            // note_imagemini holds file names joined by "|#". split takes a regex, so the bar is
            // escaped. For example, "a.png|#b.png" removes a.png and b.png.
            String[] mimretemp = mCnoteList.get(position).note_imagemini.split("\\|#");
            for (int i = 0;i<mimretemp.length;i++)
            {
                delbitfile(mimretemp[i]);
            }
            // The record is saved after clearfolder so the emptied state is stored. The item count
            // stays one, so every row is rebound instead of one being removed.
            mCnoteList.get(position).clearfolder();
            mCnoteList.get(position).save();
            notifyDataSetChanged();
            View contentView = mainActivity.findViewById(android.R.id.content);
            TextView textview3 = contentView.findViewById(R.id.imagefolder_image_num);
            textview3.setText("收纳："+Integer.toString(0)+"张");
        }
        else
        {
            // Each later folder's note_ID drops by one and is saved before the removal. For
            // example, removing the second of IDs 1, 2, 3, 4 turns 3 and 4 into 2 and 3.
            for(int i = position+1;i<mCnoteList.size();i++) {
                mCnoteList.get(i).note_ID--;
                mCnoteList.get(i).save();
            }

            // The file names are read before the record is deleted and removed from the list.
            String[] mimretemp = mCnoteList.get(position).note_imagemini.split("\\|#");
            for (int i = 0;i<mimretemp.length;i++)
            {
                delbitfile(mimretemp[i]);
            }

            mCnoteList.get(position).delete();
            mCnoteList.remove(position);
            // notifyItemRemoved animates the gap. The range update rebinds every row after it, so
            // they show their decremented note_ID values.
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, mCnoteList.size()-position);
            View contentView2 = mainActivity.findViewById(android.R.id.content);
            TextView textview4 = contentView2.findViewById(R.id.imagefolder_image_num);
            // Shows the photos left in all folders under the same "收纳" label.
            int num = 0;
            // Sums note_num over the folders that remain after the removal.
            for(int i = 0;i<mCnoteList.size();i++) num += mCnoteList.get(i).note_num;
            textview4.setText("收纳："+Integer.toString(num)+"张");

            TextView textview5 = contentView2.findViewById(R.id.image_text3);
            if (mCnoteList.size()>0){
                textview5.setText("照片收纳夹："+Integer.toString(mCnoteList.size())+"个");
            }else {
                textview5.setText("照片收纳夹：空");
            }
        }
    }
    /**
     * Resolves the name against the app's external files directory and skips files that do not
     * exist. Exceptions are printed rather than thrown, so one failure does not stop the delete
     * loop.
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
     * The title and message depend on the item count, so they match the branch removeData will
     * take: clearing when one folder is left, deleting otherwise.
     */
    public void showDelDialog(Context context,Cnimagefolder cnimagefolder,int position) {
        int icon = R.mipmap.main_icon;
        // Each button gets 9/20 of the width in dp, set in pixels; a 360 dp screen gives 162 dp.
        int widthbt = DisplayUtil.dp2px(getScreenWidthDp(context)*9f/20f);
        String titleDialog;
        String msgDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.NoBackGroundDialog);
        AlertDialog mTestDialog = null;
        builder.setIcon(icon);
        if (getItemCount()==1){
            titleDialog = "清空照片收纳夹内容";
            msgDialog = "您确定要清空吗？";
        }else{
            titleDialog = "删除该照片收纳夹";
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
        // The buttons are only created once show() has run, so styling must come after it.
        Button btnPositive = mTestDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = mTestDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnPositive.setGravity(Gravity.CENTER);
        btnPositive.setBackgroundResource(R.drawable.bt_background);
        btnPositive.setWidth(widthbt);
        btnNegative.setGravity(Gravity.CENTER);
        btnNegative.setBackgroundResource(R.drawable.bt_background);
        btnNegative.setWidth(widthbt);
        // The cast assumes the dialog's buttons sit in a LinearLayout. Equal weights of 10 split
        // the row between the two buttons, and the margins are in pixels.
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
     * Returns the width in dp with 10 pixels taken off: the int difference is divided by a float
     * density, so the result keeps its fraction. For example, 1080 px at density 3 gives 1070 / 3
     * ≈ 356.7 dp.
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
