/*
 * Posts one notification per upcoming Cplan at its due time. On its first start the service loads
 * from LitePal every plan whose due time is not yet past. It keeps the plans and their due times
 * in two parallel lists that a background thread checks once a second. Each due plan is notified
 * and dropped from both lists. When the lists empty, the service is destroyed or
 * ConstantEngine.threadFlag turns false, the thread ends and clears isrunning, so the next start
 * loads the plans again.
 */
package com.cyrivio.administrator.QuickNote;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.cyrivio.administrator.QuickNote.init.ConstantEngine;
import com.cyrivio.administrator.QuickNote.master.Cplan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.LitePal;

/**
 * 行程提醒服务：读取还没到时间的行程，到时间时发一条通知，每个行程只提醒一次。
 * NotePlanView编辑行程后先停止再启动本服务，所以启动时读到的就是最新的行程。
 */
public class MyPlanService extends Service {

    /**
     * Registered in onCreate on Android 8.0 and later, and passed to the notification builder
     * there.
     */
    public static final String CHANNEL_ID = "plan_channel";
    /**
     * Volatile because the polling thread clears it while onStartCommand and onDestroy read or set
     * it on the main thread.
     */
    private volatile boolean isrunning = false;
    /**
     * planList and planTimes stay index-aligned: planTimes.get(i) is the due time in epoch
     * milliseconds of planList.get(i), so they are always added and removed together.
     */
    private final List<Cplan> planList = new ArrayList<>();
    private final List<Long> planTimes = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26; on older systems the notification is
        // posted without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "行程提醒",
                    NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated starts while the thread runs do nothing, so plans are not loaded twice and no
        // second thread starts. Plans are loaded before the thread starts so that its first check
        // sees a filled list.
        if (!isrunning) {
            initPlans();
            isrunning = true;
            ThreadRun();
        }
        // START_NOT_STICKY: if the system kills the process, the service is not recreated until
        // something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // 让轮询线程结束
        isrunning = false;
        super.onDestroy();
    }

    //只保留还没到时间的行程
    private void initPlans() {
        LitePal.getDatabase();
        long currenttime = System.currentTimeMillis();
        for (Cplan cplan : LitePal.findAll(Cplan.class)) {
            long plantime = getplantime(cplan);
            // A plan due before now is skipped for good. For example, a plan due at 10:00:00 that
            // is loaded at 10:00:05 is never notified.
            if (plantime >= currenttime) {
                planList.add(cplan);
                planTimes.add(plantime);
            }
        }
    }

    //planmonth和Calendar一样从0开始
    private long getplantime(Cplan m) {
        Calendar gc = Calendar.getInstance();
        // Calendar.getInstance() carries the current milliseconds, which set() leaves alone.
        // Clearing them below keeps the due time on a whole second.
        gc.set(m.planyear, m.planmonth, m.planday, m.planhour, m.planminute, m.plansecond);
        gc.set(Calendar.MILLISECOND, 0);
        return gc.getTimeInMillis();
    }

    /**
     * 每秒检查一次，到时间的行程发通知后移出列表；列表空了或服务停止时线程结束
     */
    public void ThreadRun() {
        new Thread() {
            public void run() {
                while (ConstantEngine.threadFlag && isrunning && !planList.isEmpty()) {
                    long currenttime = System.currentTimeMillis();
                    // Walking from the end lets remove(i) run without shifting the indexes still
                    // to be visited.
                    for (int i = planList.size() - 1; i >= 0; i--) {
                        if (currenttime >= planTimes.get(i)) {
                            sendNotification(planList.get(i));
                            planList.remove(i);
                            planTimes.remove(i);
                        }
                    }
                    try {
                        // Because of the one-second pause, a notification can appear up to about a
                        // second after its due time.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop keeps running while its
                        // conditions hold.
                        e.printStackTrace();
                    }
                }
                // 结束后再次启动服务时会重新读取行程
                isrunning = false;
            }
        }.start();
    }

    private void sendNotification(Cplan cplan) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // API 26 and later need the channel ID; older systems use the channel-less constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.mipmap.main_icon)
                .setContentTitle("行程提醒")
                .setContentText(cplan.plantext)
                .setWhen(getplantime(cplan))
                .setShowWhen(true)
                .setAutoCancel(true);
        // planID is the notification ID, so a later notification with the same planID replaces one
        // still on screen.
        manager.notify(cplan.planID, builder.build());
    }
}
