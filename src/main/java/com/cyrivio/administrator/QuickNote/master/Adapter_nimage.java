/*
 * Shows a grid of photo thumbnails, one per Dnimagefolder item, each cell a third of the screen
 * width and about 4:3 tall. A grey placeholder is shown until the item has an image path, a
 * decoded bitmap and its isupdate flag set. A delete tap opens a confirmation dialog, and
 * confirming it calls removeData. removeData deletes the thumbnail file from the app's external
 * files directory, lowers note_ID on the later items, saves them and updates a "n/CREATNUMAX"
 * photo counter. The last remaining item is cleared and saved instead of removed, and every cell's
 * visibility follows the isupdate flag of item 0.
 */
package com.cyrivio.administrator.QuickNote.master;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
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
import com.cyrivio.administrator.QuickNote.init.ConstantEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Works on the caller's list directly: removals and ID changes are made on the same list object
 * passed in.
 */
public class Adapter_nimage extends RecyclerView.Adapter<Adapter_nimage.ViewHolder>{

    /**
     * Each entry supplies note_ID for the label, note_imagepath, bitmap and isupdate for the
     * thumbnail, and note_imagemini for the file to delete.
     */
    private List<Dnimagefolder> mCnoteList;
    /**
     * Used to look up the photo counter view, to size the cells from the display width and to
     * locate the external files directory.
     */
    private Activity mainActivity;
    private Uri imageUri = Uri.EMPTY;

    static class ViewHolder extends RecyclerView.ViewHolder {
        View menuView;
        ImageView imageView;
        TextView imageID;
        Button menudelbt;//删除
        public ViewHolder(View menuView)
        {
            super(menuView);
            this.menuView = menuView;
            menudelbt = menuView.findViewById(R.id.image_edit_del_button);
            imageView = menuView.findViewById(R.id.image_edit_recycler_image1);
            imageID = menuView.findViewById(R.id.imagefolder_recycler_textID);
        }
    }

    public Adapter_nimage(List<Dnimagefolder> noteList, Activity Activity)
    {
        mCnoteList = noteList;
        mainActivity = Activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {//加载子项
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notez_view_nimagefolder_vimage_recycler,parent,false);
        final ViewHolder holder = new ViewHolder(view);
        // Attached once per holder; the listener finds its item through the holder's current
        // position, so it stays correct after removals shift the rows.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This position is -1 while the item is being removed; the tap is then ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                Dnimagefolder dnimagefolder = mCnoteList.get(position);
                switch(v.getId())
                {
                    case R.id.image_edit_recycler_image1:
                        // Only sets the item's isedit flag; no notify call follows, so nothing is
                        // redrawn here.
                        dnimagefolder.isedit = true;
                        break;
                }
            }
        });
        holder.menudelbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                Dnimagefolder dnimagefolder = mCnoteList.get(position);
                switch(v.getId())
                {
                    case R.id.image_edit_del_button:
                        // The dialog keeps this position and passes it to removeData on confirm.
                        showDelDialog(v.getContext(),dnimagefolder,position);
                        break;
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Dnimagefolder dnimageFolder = mCnoteList.get(position);
        // note_ID 2 is shown as "2.".
        holder.imageID.setText(Integer.toString(dnimageFolder.note_ID) + ".");

        // The bitmap is shown only when the path is non-empty, isupdate is true and bitmap is
        // non-null; any one failing shows the placeholder. note_imagepath must be non-null for the
        // first check.
        if(dnimageFolder.note_imagepath.equals("") || !dnimageFolder.isupdate || null == dnimageFolder.bitmap)
        {
            holder.imageView.setImageResource(R.drawable.imagebk);
        }
        else
        {
            holder.imageView.setImageBitmap(dnimageFolder.bitmap);
        }
        // Cell size and visibility are reapplied on every bind, because a recycled cell may have
        // been hidden earlier.
        setTemplateSize(holder,mainActivity,holder.menuView,1.25f);
    }

    /**
     * Width is a third of the display width in dp after 20 dp is taken off, converted to pixels.
     * Height is 1.3334 times that pixel width. For example, a 360 dp wide display gives cells
     * about 113.3 dp wide and 151 dp tall.
     */
    private void setTemplateSize(ViewHolder holder,Context context, View menuView, float bl) {
        RelativeLayout menulayout = menuView.findViewById(R.id.image_edit_recycler_layout);
        ViewGroup.LayoutParams params = menulayout.getLayoutParams();
        params.width = DisplayUtil.dp2px((DisplayUtil.getDisplayWidthDp(this.mainActivity) -20)/3);
        params.height = (int) (DisplayUtil.dp2px((DisplayUtil.getDisplayWidthDp(this.mainActivity) -20)/3)*1.3334f);
        menulayout.setLayoutParams(params);
        menulayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Checks item 0's flag, not the bound item's, so all cells appear or hide together.
        // INVISIBLE keeps each cell's space in the grid.
        if(mCnoteList.get(0).isupdate != true)
        {
            menulayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            menulayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return mCnoteList.size();
    }

    private Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;
        Bitmap orbitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(mainActivity.getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int newWidth = 240 , newHeight = 320;
        if(w > h)
        {
            newWidth = 320 ;
            newHeight = 240;
        }

        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / w;
        float scaleHeight = ((float) newHeight) / h;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth,scaleHeight);
        orbitmap = Bitmap.createBitmap(bitmap, 0,0,w,h,matrix,true);
        if(!bitmap.isRecycled())
        {
            bitmap.recycle();
        }
        return orbitmap;
    }

    /**
     * 删除照片，仅剩一张时清空其内容
     */
    public void removeData(Context context,int position){
        // With one photo left, its thumbnail file is deleted and the item is cleared and saved,
        // but it stays in the list as an empty cell.
        if(mCnoteList.size() == 1)
        {
            delbitfile(mCnoteList.get(position).note_imagemini);
            mCnoteList.get(position).clearfolder();
            mCnoteList.get(position).save();

            notifyDataSetChanged();
            TextView textnum = mainActivity.findViewById(android.R.id.content).findViewById(R.id.image_text3);
            // The counter reads 照片收纳：0/ followed by CREATNUMAX.
            textnum.setText("照片收纳：0/" + Integer.toString(ConstantEngine.CREATNUMAX) +"张");
        }
        else
        {
            // Later items each lose one from note_ID and are saved, so the shown numbers close the
            // gap. For example, IDs 1,2,3 become 1,2 after removing position 1.
            for(int i=position+1;i < mCnoteList.size();i++)
            {
                mCnoteList.get(i).note_ID--;
                mCnoteList.get(i).save();
            }
            // The file name is read before the item is deleted from storage and from the list.
            delbitfile(mCnoteList.get(position).note_imagemini);
            mCnoteList.get(position).delete();
            mCnoteList.remove(position);

            // Index 0 exists here because this branch runs only with at least two items. Setting
            // its isupdate to true keeps every remaining cell visible, since setTemplateSize
            // checks only item 0.
            mCnoteList.get(0).isupdate = true;
            notifyItemRemoved(position);//刷新布局
            // Rebinds the rows after the removed one so their new note_ID labels are drawn; 4
            // items left after removing position 1 rebinds positions 1 to 3.
            notifyItemRangeChanged(position,mCnoteList.size() - position);//更新位置
            // 照片数量信息更新
            TextView textnum = mainActivity.findViewById(android.R.id.content).findViewById(R.id.image_text3);
            if(mCnoteList.size() > 0) {
                // For example, 照片收纳：4/ followed by the maximum after one of five photos is
                // deleted.
                textnum.setText("照片收纳：" + Integer.toString(mCnoteList.size()) + "/" + Integer.toString(ConstantEngine.CREATNUMAX) + "张");
            }
            else
            {
                textnum.setText("照片收纳：0/" + Integer.toString(ConstantEngine.CREATNUMAX) +"张");
            }
        }
    }
    //删除图片
    private void delbitfile(String fileUrl){
        // fileUrl is resolved against the app's external files directory; a missing file is
        // skipped, and the result of delete is not checked.
        File file = new File(mainActivity.getExternalFilesDir(null), fileUrl);
        try{
            if (file.exists())
                file.delete();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 展示对话框
     */
    public void showDelDialog(final Context context, Dnimagefolder dnimagefolder, final int position){

        // The button width is 9/20 of the screen width in dp, converted to pixels. About 160 dp
        // (482 px) on a 1080 px, density-3 screen.
        int width = DisplayUtil.dp2px(getScreenWidthDp(context) * 9 / 20);

        // Uses the same dialog style as the plan list, but with the main app icon.
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.NoBackGroundDialog);
        builder.setIcon(R.mipmap.main_icon);
        // A single remaining photo gets clear wording to match removeData's one-item branch.
        if(getItemCount() == 1)
        {
            builder.setTitle("清空照片内容");
            builder.setMessage("您确定要清空吗？");
        }
        else
        {
            builder.setTitle("删除该照片");
            builder.setMessage("您确定要删除吗？");
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming runs removeData with the position captured when the delete button was
                // tapped; cancel only closes the dialog.
                removeData(context,position);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setInverseBackgroundForced( false );//不反色
        // The buttons exist only after show, so the styling below must follow it.
        dialog.show();

        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        btnPositive.setGravity(Gravity.CENTER);
        btnPositive.setBackgroundResource(R.drawable.bt_background);
        btnPositive.setWidth(width);
        btnNegative.setGravity(Gravity.CENTER);
        btnNegative.setBackgroundResource(R.drawable.bt_background);
        btnNegative.setWidth(width);

        // The button bar is cast to LinearLayout parameters. Equal weights of 10 split its width
        // evenly, and the margins are in pixels.
        LinearLayout.LayoutParams positiveButton = (LinearLayout.LayoutParams)btnPositive.getLayoutParams();
        positiveButton.weight = 10;//设置权重
        positiveButton.gravity = Gravity.CENTER;//居中
        positiveButton.leftMargin = 20;
        positiveButton.rightMargin = 20;
        positiveButton.topMargin = 40;
        positiveButton.bottomMargin = 40;
        btnPositive.setLayoutParams(positiveButton);

        LinearLayout.LayoutParams negativeButton = (LinearLayout.LayoutParams)btnNegative.getLayoutParams();
        negativeButton.weight = 10;//设置权重
        negativeButton.gravity = Gravity.CENTER;//居中
        negativeButton.leftMargin = 20;
        negativeButton.rightMargin = 20;
        negativeButton.topMargin = 40;
        negativeButton.bottomMargin = 40;
        btnNegative.setLayoutParams(negativeButton);

    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public float getScreenWidthDp(Context context) {
        // Takes the default display's pixel width and density from WindowManager and divides them
        // to get dp.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Returns the screen width minus 10 px, in dp.
        return (width - 10) / density;
    }
}
