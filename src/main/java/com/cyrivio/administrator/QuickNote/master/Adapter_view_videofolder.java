/*
 * Shows a list of Cnvideofolder records as cards. Each card has a number, a title, a count and up
 * to three thumbnails, and the user can flag a folder for editing or delete it after confirming.
 * The delete button opens showDelDialog, and its OK button calls removeData. removeData deletes
 * the files named in the folder's note_imagemini, saves or deletes the stored records, notifies
 * the RecyclerView and rewrites summary TextViews found in the host Activity's content view. When
 * only one folder is left, removeData empties and saves it instead of removing it, so this path
 * never leaves the list empty. Each card is resized from the display width every time it is bound.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrivio.administrator.QuickNote.R;
import com.cyrivio.administrator.QuickNote.assist.DisplayUtil;

import java.io.File;
import java.util.List;

public class Adapter_view_videofolder extends RecyclerView.Adapter<Adapter_view_videofolder.ViewHolder> {
    /**
     * The same List object passed to the constructor. removeData removes items from it and
     * renumbers them, so the caller's list changes too.
     */
    private List<Cnvideofolder> mCnoteList;
    /**
     * Used to find the summary TextViews in the Activity's content view, to resolve the external
     * files directory and to measure the display width.
     */
    private Activity mainActivity;

    /**
     * Looks up each child view once per inflated card, so binding a recycled card does no
     * findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View menuView;
        TextView menuxuhao;//序号
        TextView menunum;//笔记数量
        TextView menuname;//笔记名称
        RelativeLayout menueditbt;//编辑按钮
        Button menudelbt;//删除按钮
        ImageView menuimage1;
        ImageView menuimage2;
        ImageView menuimage3;
        LinearLayout menubk1;
        LinearLayout menubk2;
        LinearLayout menubk3;

        public ViewHolder(View view) {
            super(view);
            menuView = view;
            menuxuhao = view.findViewById(R.id.imagefolder_recycler_textID);
            menunum = view.findViewById(R.id.imagefolder_image_num);
            menuname = view.findViewById(R.id.imagefolder_tile);
            menueditbt = view.findViewById(R.id.imagefolder_edit_recycler_layout);
            menudelbt = view.findViewById(R.id.imagefolder_edit_del_button);
            menuimage1 = view.findViewById(R.id.imagefolder_image1);
            menuimage2 = view.findViewById(R.id.imagefolder_image2);
            menuimage3 = view.findViewById(R.id.imagefolder_image3);
            menubk1 = view.findViewById(R.id.imagefolder_bk1);
            menubk2 = view.findViewById(R.id.imagefolder_bk2);
            menubk3 = view.findViewById(R.id.imagefolder_bk3);
        }
    }

    public Adapter_view_videofolder(List<Cnvideofolder> menuList, Activity mActivity) {
        mCnoteList = menuList;
        mainActivity = mActivity;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notez_view_zvideofolder_recycler, parent, false);
        final ViewHolder holder = new ViewHolder(view);

        //编辑按钮
        holder.menueditbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at creation, because
                // holders are reused and positions shift after removals.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                Cnvideofolder menuN = mCnoteList.get(position);
                switch (v.getId()) {
                    case R.id.imagefolder_edit_recycler_layout:
                        // Only sets the flag in memory; nothing is saved and the card is not
                        // rebound.
                        menuN.isedit = true;
                        break;
                }
            }
        });
        //删除按钮
        holder.menudelbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A position of NO_POSITION (-1) during a pending layout means the card is going:
                // the tap is ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                Cnvideofolder cnoteN = mCnoteList.get(position);
                switch (v.getId()) {
                    case R.id.imagefolder_edit_del_button:
                        // The tap-time position goes to the dialog and is used unchanged when OK
                        // is pressed.
                        showDelDialog(v.getContext(), cnoteN, position);
                        break;
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Cnvideofolder menu = mCnoteList.get(position);
        // Shows the stored ID with a trailing dot, so note_ID 3 shows as "3.".
        holder.menuxuhao.setText(Integer.toString(menu.note_ID) + ".");
        holder.menuname.setText("主题：" + menu.note_text);
        holder.menunum.setText("收纳：" + Integer.toString(menu.note_num) + "条");
        // The frame is made INVISIBLE rather than GONE so each thumbnail slot keeps its place.
        // Setting visibility in both branches also undoes whatever a recycled holder showed
        // before.
        if (menu.bitmap1 != null) {
            holder.menubk1.setVisibility(View.VISIBLE);
            holder.menuimage1.setImageBitmap(menu.bitmap1);
        } else{
            holder.menubk1.setVisibility(View.INVISIBLE);
        }
        if (menu.bitmap2 != null) {
            holder.menubk2.setVisibility(View.VISIBLE);
            holder.menuimage2.setImageBitmap(menu.bitmap2);
        } else{
            holder.menubk2.setVisibility(View.INVISIBLE);
        }
        if (menu.bitmap3 != null) {
            holder.menubk3.setVisibility(View.VISIBLE);
            holder.menuimage3.setImageBitmap(menu.bitmap3);
        } else{
            holder.menubk3.setVisibility(View.INVISIBLE);
        }

        // Sizing runs on every bind, so each card follows the current display width.
        setTemplateSize(holder,mainActivity,holder.menuView,1.25f);
    }
    private void setTemplateSize(ViewHolder holder, Context context, View view, float radio) {
        RelativeLayout rlTemplate = view.findViewById(R.id.imagefolder_edit_recycler_layout); //控制视图的背景
        ViewGroup.LayoutParams params = rlTemplate.getLayoutParams();
        // The card width in dp is half of the display width less 25. For example, a 360 dp display
        // gives (360 - 25) / 2 = 167 dp in integer division.
        params.width=((DisplayUtil.getDisplayWidthDp(mainActivity)-25)/2);
        params.width = DisplayUtil.dp2px( params.width );
        // The height is the same pixel width times 0.7223, truncated to int. For example, a width
        // of 334 px gives a height of 241 px.
        params.height = (int)( DisplayUtil.dp2px((DisplayUtil.getDisplayWidthDp(mainActivity)-25)/2)*0.7223f );
        rlTemplate.setLayoutParams(params);
        rlTemplate.setGravity(Gravity.CENTER_HORIZONTAL);
    }
    @Override
    public int getItemCount() {
        return mCnoteList.size();
    }

    public void removeData(Context context, int position) {
        // With a single folder, its files are removed and its record is emptied and saved rather
        // than deleted.
        if (mCnoteList.size() == 1) {
            // split takes a regex, so the pipe is escaped to split on the literal two-character
            // separator "|#".
            String[] diliver = mCnoteList.get(position).note_imagemini.split("\\|#");
            for (int i = 0; i < diliver.length; i++) {
                delbitfile(diliver[i]);
            }
            // clearfolder resets the counts, text, paths and thumbnails but keeps the ID and
            // timestamp. save writes the emptied row, and the rebind shows the empty card.
            mCnoteList.get(position).clearfolder();
            mCnoteList.get(position).save();
            notifyDataSetChanged();
            // android.R.id.content代表现有题目布局
            View content = mainActivity.findViewById(android.R.id.content);
            // 这个content就是我们刚才从Activity中通过id取得的的视图,这样就能从视图中重新找到子控件了
            TextView selecttext = content.findViewById(R.id.imagefolder_image_num);
            selecttext.setText("视频收纳：" + Integer.toString(0) + "条");
        } else {
            // Every folder after the removed one moves its ID down by one and is saved, keeping
            // the numbering contiguous. For example, with IDs 1 to 4 and position 1 (ID 2)
            // removed, IDs 3 and 4 become 2 and 3.
            for (int i = position + 1; i < mCnoteList.size(); i++) // 后面的子项依次前移
            {
                mCnoteList.get(i).note_ID--;//修改相关联的对应对象的ID
                mCnoteList.get(i).save();
            }
            //需要先删除照片
            String[] diliver = mCnoteList.get(position).note_imagemini.split("\\|#");
            for (int i = 0; i < diliver.length; i++) {
                delbitfile(diliver[i]);
            }
            // delete() removes the stored row and remove() drops the list item; both are needed
            // for the view and the database to agree.
            mCnoteList.get(position).delete();
            mCnoteList.remove(position);
            notifyItemRemoved(position);
            // Rebinds every card after the removed one so that the renumbered IDs appear.
            notifyItemRangeChanged(position, mCnoteList.size() - position);
            // android.R.id.content代表现有题目布局
            View content = mainActivity.findViewById(android.R.id.content);
            // 这个content就是我们刚才从Activity中通过id取得的的视图,这样就能从视图中重新找到子控件了
            TextView selecttext = content.findViewById(R.id.imagefolder_image_num);
            // The header total is recomputed from the note_num values of the remaining folders.
            int num = 0; // 剩下各收纳夹的视频总数
            for (int i = 0; i < mCnoteList.size(); i++) num += mCnoteList.get(i).note_num;
            selecttext.setText("视频收纳：" + Integer.toString(num) + "条");
            TextView selecttext3 = content.findViewById(R.id.video_text3);
            if (mCnoteList.size() > 0) {
                selecttext3.setText("视频收纳夹：" + Integer.toString(mCnoteList.size()) + "个");

            } else {
                selecttext3.setText("视频收纳夹：空");
            }
        }
    }

    /**
     * 删除原文件
     *
     * @param delfileAdress
     */
    private void delbitfile(String delfileAdress) {
        // The name is resolved relative to the app's external files directory.
        File dirFirstFolder = new File(mainActivity.getExternalFilesDir(null), delfileAdress);//文件目录
        try {
            if (dirFirstFolder.exists()) {
                // The result of delete() is not checked, and a missing file is skipped without
                // error.
                dirFirstFolder.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除或清空确认对话框
     */
    public void showDelDialog(Context context, Cnvideofolder cnoteN, int position) {
        int csize = 9;//按键长度
        // The buttons get 9/20 of the usable screen width, set in pixels. For example, 350 dp
        // gives 157 dp.
        int widthbt = DisplayUtil.dp2px(getScreenWidthDp(context) * csize / 20);
        //创建一个dialog，在上下文创建Context.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.NoBackGroundDialog);
        //设置dialog上要显示的图片
        builder.setIcon(R.mipmap.main_icon);

        // The wording matches removeData's branches: "clear" when one folder remains and "delete"
        // otherwise.
        if (getItemCount() == 1) {//最后一个
            //设置标题
            builder.setTitle("清空视频收纳夹内容");
            //设置消息正文
            builder.setMessage("您确定要清空吗？");
        } else {
            //设置标题
            builder.setTitle("删除该视频收纳夹");
            //设置消息正文
            builder.setMessage("您确定要删除吗？");
        }

        //为对话框设置一个“确定”按钮
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            //添加事件
            public void onClick(DialogInterface dialog, int whichButton)
            {
                removeData(context, position);
            }
        });
        //为对话框设置一个“取消”按钮
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            //添加事件
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
        });

        //创建/生成 一个 AlertDialog 对象，并显示他
        AlertDialog dialog = builder.create();
        dialog.setInverseBackgroundForced(false);
        // AlertDialog.getButton only returns the buttons once the dialog has been shown, so all
        // button styling must come after show().
        dialog.show();
        //设置按钮
        Button button_ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);//获得对话框中的 按钮1
        Button button_cancle = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);//获得对话框中的 按钮2
        button_ok.setGravity(Gravity.CENTER);
        button_ok.setBackgroundResource(R.drawable.bt_background);
        button_ok.setWidth(widthbt);
        button_cancle.setGravity(Gravity.CENTER);
        button_cancle.setBackgroundResource(R.drawable.bt_background);
        button_cancle.setWidth(widthbt);
        LinearLayout.LayoutParams buttonLp_ok = (LinearLayout.LayoutParams) button_ok.getLayoutParams();
        // Both buttons get weight 10 so they share the row width equally. The margins are in
        // pixels.
        buttonLp_ok.weight = 10;
        buttonLp_ok.gravity = Gravity.CENTER;//位置居中
        buttonLp_ok.leftMargin = 20;
        buttonLp_ok.rightMargin = 20;
        buttonLp_ok.topMargin = 40;
        buttonLp_ok.bottomMargin = 40;
        button_ok.setLayoutParams(buttonLp_ok);
        LinearLayout.LayoutParams buttonLp_cancle = (LinearLayout.LayoutParams) button_cancle.getLayoutParams();
        buttonLp_cancle.weight = 10;
        buttonLp_cancle.gravity= Gravity.CENTER;//位置居中
        buttonLp_cancle.leftMargin = 20;
        buttonLp_cancle.rightMargin = 20;
        buttonLp_cancle.topMargin = 40;
        buttonLp_cancle.bottomMargin = 40;
        button_cancle.setLayoutParams(buttonLp_cancle);
    }

    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return 屏幕宽度（dp），已减去边距
     */
    public float getScreenWidthDp(Context context) {

        //单位转换，px转换成dp

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();

        //不同分辨率的手机宽（px）不同；如720*1280，1080*1920
        manager.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        float density = metrics.density;
        // 10 px is taken off before converting to dp. For example, 1080 px at density 3.0 gives
        // 1070 / 3 ≈ 356.7 dp.
        return (width - 10) / density;

    }
}
