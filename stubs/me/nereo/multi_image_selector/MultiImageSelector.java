/*
 * Stand-in for the multi-image-selector library, written for this project: a builder that opens
 * MultiImageSelectorActivity, which returns the chosen image paths in the extra "select_result".
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Builds the picker intent and starts MultiImageSelectorActivity for a result; showCamera ignores
 * its argument, so no camera entry is ever shown, whereas the library adds one when asked.
 */
public class MultiImageSelector {

    public static final String EXTRA_COUNT = "picker_count";
    public static final String EXTRA_MULTI = "picker_multi";
    public static final String EXTRA_ORIGIN = "picker_origin";
    public static final String EXTRA_RESULT = "select_result";

    private int count = 9;
    private boolean multi = false;
    private ArrayList<String> origin;

    private MultiImageSelector() {
    }

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    //本选择器只列出已有图片，不带相机入口
    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    //最多可选数量（多选模式）
    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public MultiImageSelector multi() {
        multi = true;
        return this;
    }

    //已选中的图片路径
    public MultiImageSelector origin(ArrayList<String> paths) {
        origin = paths;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(EXTRA_COUNT, count);
        intent.putExtra(EXTRA_MULTI, multi);
        if (origin != null) {
            intent.putStringArrayListExtra(EXTRA_ORIGIN, new ArrayList<>(origin));
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
