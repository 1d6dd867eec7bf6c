/*
 * Static fields hold the app's shared constants and mutable settings: screen size and scale
 * factors, request and permission codes, limits, prices and ad settings, read and written by other
 * classes without any instance. ScaleSR turns the current SCREEN_WIDTH and SCREEN_HEIGHT into a
 * ScreenScaleResult and copies its two factors into sx and sy, so the size must be set before it
 * runs. verifyPermissions and checkPermissionResult share one type code (1 microphone, 2 storage,
 * 3 coarse location, 4 phone state): the first asks for missing permissions, and the second later
 * reports whether they were granted.
 */
package com.cyrivio.administrator.QuickNote.init;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyrivio.administrator.QuickNote.assist.ScreenScaleResult;
import com.cyrivio.administrator.QuickNote.assist.ScreenScaleUtil;
import com.cyrivio.administrator.QuickNote.assist.VertCoord;

/**
 * Holds only static members, so every value is one process-wide copy; a non-final field changed by
 * one caller is seen by all others.
 */
public class ConstantEngine {


    /**
     * Mutable shared flag that starts as true; any code reading it sees whatever value was last
     * assigned.
     */
    public static boolean threadFlag = true; // 线程控制
    public static final int CAMERA_ID = 0; //GLUVIEW 主摄像头编号
    public static final int MENU_CAMERA_ID =1; //GLUVIEW 对话框 摄像头编号
    /**
     * The nine RECT_ codes run from 0 to 8 with no repeats, so a switch over them can tell every
     * position apart.
     */
    public static final int RECT_CENTER = 0; //位置编号

    public static final int RECT_LEFT_TOP = 1;
    public static final int RECT_LEFT_BOTTOM = 2;
    public static final int RECT_RIGHT_TOP = 3;
    public static final int RECT_RIGHT_BOTTOM = 4;

    public static final int RECT_LEFT_CENTER = 5;
    public static final int RECT_RIGHT_CENTER = 6;
    public static final int RECT_TOP_CENTER = 7;
    public static final int RECT_BOTTOM_CENTER = 8;

    public static final int SHAKE_NUM = 1; //振幅
    public static final int SHAKE_MAX_COUNT = 3000; // 最大震幅

    public static final boolean isAutoRunExit = false; //是否自动退出
    public static final int AUTOEXITIME = 90; //自动退出时间
    /**
     * A mutable count that starts at 5, separate from the length of the price array below.
     */
    public static int pricenum = 5; //商店标签数量

    //商品价格
    public static int[] price = new int[]{6, 10, 50, 100, 200, 300};

    //MAIN
    public static final int MAIN_MUSIC_FREQUENCY = 5; //音阶
    /**
     * Plain integer counts; what they are measured in depends on the code that reads them.
     */
    public static final int MAIN_BIT_FREQUENCY = 200;
    public static final int MAIN_BIT_FREQUENCYCOUNT = 1000;
    public static final int MAIN_CLIP_FREQUENCY = 10; //舞蹈
    public static final int MAIN_IMAG_FREQUENCY = 40; //活动
    public static final int MAIN_FREQUENCY = 20;//人脸帧数
    public static final int MAIN_LOGIN_FREQUENCYCOUNT = 200;
    //MENU
    public static int TOPMARGIN = 75; //屏幕边距
    /**
     * Mutable limit that starts at 100 and can be reassigned at runtime.
     */
    public static int CREATNUMAX = 100; //桌宠最大数量;
    /**
     * Defaults to the same 1080x1920 as the standard size below, so the two start out equal until
     * this is overwritten; ScaleSR reads only SCREEN_WIDTH and SCREEN_HEIGHT.
     */
    public static int SCREEN_WIDTH = 1080; //主要参数，改变了setting要重启
    public static int SCREEN_HEIGHT = 1920; //主要参数，改变了setting要重启
    //UTIL
    public static float screenWidthStandard = 1080;
    public static float screenHeightStandard = 1920;
    /**
     * All three start at 1, so multiplying by them changes nothing until some caller assigns other
     * values.
     */
    public static float ratio = 1; //主参数
    public static float ratio_width = 1; // 宽缩放程度
    public static float ratio_height = 1; // 高缩放程度
    /**
     * Left at the float default of 0 until ScaleSR runs; a size multiplied by them before that
     * comes out as 0.
     */
    public static float sx; //屏幕缩放标准值
    public static float sy;//屏幕缩放标准值
    //ASSIST
    public static final float MAIN_RECYCLER_SCALE = 0.45f; //右侧活动聊天列表长宽度
    public static final float MAIN_RECYCLER_SCALECA = 0.47f; //座位
    /**
     * A single shared VertCoord instance, starting at (0, 0, 0); a change made through this
     * reference is seen by every reader.
     */
    public static VertCoord CAMERA_DIRECTION = new VertCoord(0.0f, 0.0f, 0.0f); //朝向 方向参数
    public static boolean Isfirstlogin = false;
    //State

    public static ScreenScaleResult screenScaleResult = null;

    //Platform
    public static final int REQUEST_CODE_MAINVIEW = 1; //服务调起MAINVIEW
    /**
     * The REQUEST_CODE_ values run from 1 to 39, one per constant with no gaps or repeats, so a
     * code received back identifies exactly one constant.
     */
    public static final int REQUEST_CODE_NOTECATALOGVIEW = 2; //MAINVIEW调起主界面
    public static final int REQUEST_CODE_NOTEDITVIEW = 3; //MAINVIEW调起分析
    public static final int REQUEST_CODE_NOTEPLANVIEW = 4; //MAINVIEW调起日程
    public static final int REQUEST_CODE_NOTEPLANVIEWEDIT = 5; //日程调起编辑
    public static final int REQUEST_CODE_WEATHERVIEW = 6; //天气调起编辑
    public static final int REQUEST_CODE_PETSPRITEVIEW = 7; //开启桌宠view
    public static final int REQUEST_CODE_GAMEVIEW = 8; //主界面调起游戏
    public static final int REQUEST_CODE_PHOTO = 9;
    public static final int REQUEST_CODE_VOISE = 10;
    public static final int REQUEST_CODE_VIDEO = 11;
    public static final int REQUEST_CODE_NOTEDSET = 12;
    public static final int REQUEST_CODE_PHOTO_BIG = 13;
    public static final int REQUEST_CODE_VIDEO_BIG = 14;
    public static final int REQUEST_CODE_IMAGEFOLDER = 15;
    public static final int REQUEST_CODE_IMAGEFOLDER_EDIT = 16;
    public static final int REQUEST_CODE_IMAGEFOLDER_VIEW = 17;
    public static final int REQUEST_CODE_CHOOSE_PHOTO = 18;
    public static final int REQUEST_CODE_VIDEOFOLDER = 19;
    public static final int REQUEST_CODE_VIDEOFOLDER_EDIT = 20;
    public static final int REQUEST_CODE_VIDEOFOLDER_VIEW = 21;
    public static final int REQUEST_CODE_CHOOSE_VIDEO = 22;
    public static final int REQUEST_CODE_CHOOSE_AUDIO = 23;
    public static final int REQUEST_CODE_EXPLAIN = 24;
    public static final int REQUEST_CODE_EXPLAIN_WEBVIEW = 25;
    public static final int REQUEST_CODE_ACTIVITY = 26;
    public static final int REQUEST_CODE_MUSICFOLDER = 27;
    public static final int REQUEST_CODE_MUSICFOLDER_EDIT = 28;
    public static final int REQUEST_CODE_MUSICFOLDER_VIEW = 29;
    public static final int REQUEST_CODE_NOTE_PHOTOVIEW = 30;
    public static final int REQUEST_CODE_NOTE_IMAGEFOLDER_VIEW = 31;
    public static final int REQUEST_CODE_NOTE_VIDEOVIEW = 32;
    public static final int REQUEST_CODE_NOTE_VIDEOFOLDER_VIEW = 33;
    public static final int REQUEST_CODE_NOTE_MUSICVIEW = 34;
    public static final int REQUEST_CODE_NOTE_MUSICFOLDER_VIEW = 35;
    public static final int REQUEST_CODE_NOTE_PHOTOVIEW_BIG = 36;
    public static final int REQUEST_CODE_NOTE_VIDEOVIEW_BIG = 37;
    public static final int REQUEST_CODE_NOTE_MUSICVIEW_BIG = 38;
    public static final int REQUEST_CODE_MUL_CHOOSE_PHOTO = 39;
    //权限
    public static final int REQUEST_RECORD_AUDIO = 123;
    public static final int REQUEST_ACCESS_COARSE_LOCATION = 125;
    public static final int REQUEST_READ_WRITE_EXTERNAL_STORAGE = 124;
    public static final int REQUEST_FOREGROUND_SERVICE = 126;
    public static final int REQUEST_READ_PHONE_STATE = 127;
    //NOTE事务数量枚举
    public static final int NOTE_IVM_MAXNUM[] = {10, 20, 30, 40, 50, 100};
    //常量
    public static final String APPNAME = "随笔记";
    public static final String APPpackages = "com.cyrivio.administrator.QuickNote";
    public static final String APPID = "YOUR_APP_ID"; //腾讯应用宝
    //广告
    public static int ADBanerdelayDays = 2;
    public static int ADSplashdelayDays = 2;
    /**
     * Two fixed identifiers; index 0 or 1 are the only valid indexes.
     */
    public static final String[] ADID = {"YOUR_AD_ID_1", "YOUR_AD_ID_2"};

    /**
     * Must run after SCREEN_WIDTH and SCREEN_HEIGHT hold their final values, since it reads them
     * only here; calling it again after they change recomputes the result, sx and sy together.
     */
    public static void ScaleSR() {
        // Replaces the shared result object, then copies its lucX and lucY into the static sx and
        // sy, so later readers need not go through screenScaleResult.
        screenScaleResult = ScreenScaleUtil.calScale(SCREEN_WIDTH, SCREEN_HEIGHT);
        sx = screenScaleResult.lucX;
        sy = screenScaleResult.lucY;
    }


    /**
     * Requests only the permissions that are still missing, and does nothing when all are held or
     * when the type is not 1 to 4. requestPermissions returns without waiting for the user, so the
     * answer arrives later through the activity's permission callback with the request code used
     * here; this method itself reports nothing.
     */
    public static void verifyPermissions(Activity mactivity, int type) {
        switch (type) {
            case 1: //麦克风语音

                // When RECORD_AUDIO is already granted, no dialog is requested.
                if (ContextCompat.checkSelfPermission(mactivity, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mactivity,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            ConstantEngine.REQUEST_RECORD_AUDIO);
                }
                break;
            case 2:  //存储器读写
                // The version branches are tested from newest down, so API 34 and above take this
                // branch first, and the == TIRAMISU test below catches only API 33.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only
                    // when every permission is granted. Example: seven checks with two denied give
                    // 0+0+0+0+0-1-1 = -2, which is not 0, so the request is made. With at most
                    // seven terms the sum cannot overflow.
                    if (ContextCompat.checkSelfPermission(mactivity, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_MEDIA_IMAGES)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_MEDIA_VIDEO)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_MEDIA_AUDIO)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Once any one permission is missing, all seven are requested together
                        // under one request code; the callback separates the results per
                        // permission.
                        String[] permissions = {Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_VIDEO,
                                Manifest.permission.READ_MEDIA_AUDIO,
                                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions(mactivity,
                                permissions,
                                ConstantEngine.REQUEST_READ_WRITE_EXTERNAL_STORAGE);
                    }
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(mactivity, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_MEDIA_IMAGES)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_MEDIA_VIDEO)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_MEDIA_AUDIO)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        String[] permissions = {Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_AUDIO,
                                Manifest.permission.READ_MEDIA_VIDEO,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions(mactivity,
                                permissions,
                                ConstantEngine.REQUEST_READ_WRITE_EXTERNAL_STORAGE);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (ContextCompat.checkSelfPermission(mactivity, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.MANAGE_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions(mactivity,
                                permissions,
                                ConstantEngine.REQUEST_READ_WRITE_EXTERNAL_STORAGE);
                    }

                } else {
                    // Below API 30 only the legacy read and write pair is checked and requested.
                    if (ContextCompat.checkSelfPermission(mactivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions(mactivity,
                                permissions,
                                ConstantEngine.REQUEST_READ_WRITE_EXTERNAL_STORAGE);
                    }
                }

                break;
            case 3:  //定位

                // Location uses its own request code, 125, so its result can be told apart from
                // the storage request sent under 124.
                if (ContextCompat.checkSelfPermission(mactivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mactivity,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            ConstantEngine.REQUEST_ACCESS_COARSE_LOCATION);
                }

                break;
            case 4:  //读取手机状态

                if (ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mactivity,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            ConstantEngine.REQUEST_READ_PHONE_STATE);
                }
                break;
            default:
                break;

        }
    }


    /**
     * Returns true only when every permission counted for the type is granted right now; it only
     * reads state and never shows a dialog, so callers can use it after the permission callback.
     * Type codes match verifyPermissions.
     */
    public static boolean checkPermissionResult(Activity mactivity, int type) {
        // Starts as false, so each known type must pass its check to become true.
        boolean isgranted = false;
        switch (type) {
            case 1: //麦克风语音

                // The empty branch leaves isgranted false; only the else branch sets it.
                if (ContextCompat.checkSelfPermission(mactivity, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {

                } else {
                    isgranted = true;
                }
                break;
            case 2:  //存储器读写

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // Unlike verifyPermissions, MANAGE_EXTERNAL_STORAGE is not part of this sum,
                    // so its state does not change the result. The rest follows the same zero-sum
                    // rule: six granted checks add up to 0 and set isgranted.
                    if (ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_MEDIA_IMAGES)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_MEDIA_VIDEO)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_MEDIA_AUDIO)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                    } else {
                        isgranted = true;
                    }
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
                    // API 33 counts the three media permissions plus the legacy read and write
                    // pair, five checks that must all be 0.
                    if (ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_MEDIA_IMAGES)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_MEDIA_VIDEO)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_MEDIA_AUDIO)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                    } else {
                        isgranted = true;
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // API 30 to 32 counts only the legacy read and write pair, the same test as
                    // the branch below for older versions.
                    if (ContextCompat.checkSelfPermission(mactivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                    } else {
                        isgranted = true;
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(mactivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            + ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                    } else {
                        isgranted = true;
                    }
                }

                break;
            case 3:  //定位


                // Location counts as granted from ACCESS_COARSE_LOCATION alone.
                if (ContextCompat.checkSelfPermission(mactivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                } else {
                    isgranted = true;
                }

                break;
            case 4:  //读取手机状态


                if (ContextCompat.checkSelfPermission(mactivity, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                } else {
                    isgranted = true;
                }
                break;
            // verifyPermissions does nothing for an unknown type, and this returns true for it, so
            // a caller that checks first and asks second never asks for such a type.
            default:
                // 未知类型不需要权限，视为已授予
                isgranted = true;
                break;

        }
        // The single return after the switch carries whichever value the matching case set, false
        // for a denied known type.
        return isgranted;
    }

}
