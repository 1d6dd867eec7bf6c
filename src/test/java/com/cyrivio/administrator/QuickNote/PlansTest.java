package com.cyrivio.administrator.QuickNote;

import static java.util.Calendar.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrivio.administrator.QuickNote.main.MyMainView;
import com.cyrivio.administrator.QuickNote.main.NotePlanView;
import com.cyrivio.administrator.QuickNote.main.NotePlanViewEdit;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;
import com.cyrivio.administrator.QuickNote.master.Cplan;

import java.util.Calendar;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlansTest extends ScreenTest {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The count line, and whether the list is hidden. */
    static String count(Activity a) {
        // " hidden" is appended when the list is not visible, so one string checks both the count
        // and the visibility.
        boolean shown = a.findViewById(R.id.noteplan_recycler).getVisibility() == View.VISIBLE;
        return text(a, R.id.catalog_grid_text3) + (shown ? "" : " hidden");
    }

    /** View {@code id} in list row {@code row}, laid out. */
    static View row(Activity a, int row, int id) {
        RecyclerView list = a.findViewById(R.id.noteplan_recycler);
        // Measuring and laying out binds the row holders; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    static String rowText(Activity a, int row, int id) {
        return ((TextView) row(a, row, id)).getText().toString();
    }

    /** Taps the menu's 行程 entry. */
    static NotePlanView open() throws Exception {
        MyMainView menu = start(MyMainView.class, new Intent());
        menu.findViewById(R.id.main_view_button2).performClick();
        settle();
        return next(menu, NotePlanView.class);
    }

    /** 新建: the first time it answers the storage request (124) as the system would. */
    static NotePlanViewEdit create(NotePlanView plans) throws Exception {
        // The storage request is made only once; the master row's flag records that it was
        // granted.
        boolean ask = !LitePal.findAll(CMastermenu.class).get(0).isREAD_WRITE_EXTERNAL_STORAGEed;
        plans.findViewById(R.id.plan_view_edit_button1).performClick();
        if (ask) {
            var asked = shadowOf(plans).getLastRequestedPermission();
            assertEquals(124, asked.requestCode);
            shadowOf(plans.getApplication()).grantPermissions(asked.requestedPermissions);
            // A zero-filled results array means every permission is PERMISSION_GRANTED, which is
            // 0.
            plans.onRequestPermissionsResult(124, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        }
        return next(plans, NotePlanViewEdit.class);
    }

    /** Types {@code words}, picks the date and time and goes back (保存). */
    static NotePlanViewEdit edit(NotePlanViewEdit edit, String words, int y, int mon, int d, int h, int min) {
        ((EditText) edit.findViewById(R.id.plan_view_edit_input_text1)).setText(words);
        ((DatePicker) edit.findViewById(R.id.datePicker1)).updateDate(y, mon, d);
        TimePicker time = edit.findViewById(R.id.timePicker1);
        time.setHour(h);
        time.setMinute(min);
        edit.findViewById(R.id.plan_view_exit_button).performClick();
        return edit;
    }

    /** Saves a plan numbered {@code id}, due at {@code c} plus {@code days} and {@code seconds}. */
    static Cplan plan(int id, String words, Calendar c, int days, int seconds) {
        // Cloned so the caller's calendar is left unchanged.
        Calendar t = (Calendar) c.clone();
        t.add(DAY_OF_MONTH, days);
        t.add(SECOND, seconds);
        Cplan p = new Cplan(id);
        p.plantext = words;
        p.planyear = t.get(YEAR);
        // MONTH is 0-based. The list shows it plus 1, so month 2 appears as 3月.
        p.planmonth = t.get(MONTH);
        p.planday = t.get(DAY_OF_MONTH);
        p.planhour = t.get(HOUR_OF_DAY);
        p.planminute = t.get(MINUTE);
        p.plansecond = t.get(SECOND);
        p.isupdate = true;
        p.save();
        return p;
    }

    /** Today at h:m:s; in the day's last minute it first waits for the next day. */
    static Calendar today(int h, int m, int s) throws InterruptedException {
        Calendar c = getInstance();
        // Waits out the day's last minute so the time built below falls on the same date the test
        // runs on.
        if (c.get(HOUR_OF_DAY) == 23 && c.get(MINUTE) == 59) Thread.sleep(61_000);
        c = getInstance();
        // Milliseconds keep their current value; only the fields up to seconds are set.
        c.set(c.get(YEAR), c.get(MONTH), c.get(DAY_OF_MONTH), h, m, s);
        return c;
    }

    /** Taps 删除 on row {@code i} and confirms; returns the dialog's title. */
    static String delete(NotePlanView plans, int i) throws Exception {
        row(plans, i, R.id.noteplan_view_del_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void newPlanIsEditedSavedListedAndReminded() throws Exception {
        NotePlanView plans = open();
        assertEquals("合计：0条 hidden", count(plans));
        assertEquals("新建一个行程吧！", text(plans, R.id.catalog_grid_text2));

        NotePlanViewEdit edit = create(plans);
        assertTrue(LitePal.findAll(CMastermenu.class).get(0).isREAD_WRITE_EXTERNAL_STORAGEed);
        Calendar now = getInstance();
        assertEquals("行程序号:001", text(edit, R.id.plan_view_set_text0));
        assertTrue(text(edit, R.id.plan_view_set_text01).startsWith("创建日期:" + now.get(YEAR) + "年"
                + (now.get(MONTH) + 1) + "月" + now.get(DAY_OF_MONTH) + "日"));
        int y = now.get(YEAR) + 1;
        Intent back = shadowOf(edit(edit, "去机场", y, 2, 15, 9, 30)).getResultIntent();
        // The editor returns 10 as data_return and the plan's position, 0, as data_returnID.
        assertEquals("10 0", back.getIntExtra("data_return", 0) + " " + back.getIntExtra("data_returnID", -1));
        // The editor answers the list with request code 5.
        returnTo(plans, 5, edit);

        assertEquals("合计：1条", count(plans));
        assertEquals("行程说明:去机场", rowText(plans, 0, R.id.main_menu_text1));
        assertEquals("行程日期:" + y + "年3月15日9点30分", rowText(plans, 0, R.id.main_menu_text2));
        assertEquals("距最近行程(序号1)还有", text(plans, R.id.catalog_grid_text2));
        var app = shadowOf(plans.getApplication()); // the reminder is restarted on the edited plans
        assertEquals(MyPlanService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertEquals(MyPlanService.class.getName(), app.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void plansAreSortedRenumberedAndShowStates() throws Exception {
        // With late at 23:59:58 today: plan 4 is due then, plan 2 one second later, plan 1
        // tomorrow, plan 3 yesterday, and plan 5 at 00:00:00 today.
        Calendar late = today(23, 59, 58);
        plan(1, "明天", late, 1, 0);
        plan(2, "今晚二", late, 0, 1);
        plan(3, "昨天", late, -1, 0);
        plan(4, "今晚一", late, 0, 0);
        plan(5, "今早", today(0, 0, 0), 0, 0);
        NotePlanView plans = open();

        String[] order = {"昨天", "今早", "今晚一", "今晚二", "明天"};
        String[] states = {"已过期", "今日行程：已提醒", "最近将出行", "今日行程：未出行", "未出行"};
        var saved = LitePal.findAll(Cplan.class);
        for (int i = 0; i < 5; i++) {
            assertEquals((i + 1) + ".", rowText(plans, i, R.id.menu_recycler_text1));
            assertEquals("行程说明:" + order[i], rowText(plans, i, R.id.main_menu_text1));
            assertEquals("——" + states[i], rowText(plans, i, R.id.main_menu_text3));
            // Each saved planID is renumbered to its 1-based place in the sorted list.
            for (Cplan p : saved) if (p.plantext.equals(order[i])) assertEquals(i + 1, p.planID);
        }
        // Plan 4, 今晚一, is the next one due, and after sorting it is number 3.
        assertEquals("距最近行程(序号3)还有", text(plans, R.id.catalog_grid_text2));
        String was = text(plans, R.id.catalog_grid_text4); // live: changes each second
        // The countdown must change within 25 settles.
        for (int i = 0; i < 25 && was.equals(text(plans, R.id.catalog_grid_text4)); i++) settle();
        assertNotEquals(was, text(plans, R.id.catalog_grid_text4));

        // a tapped row opens its plan; moved to last year it sorts first
        row(plans, 4, R.id.noteplan_recycler_layout).performClick();
        settle();
        NotePlanViewEdit edit = next(plans, NotePlanViewEdit.class);
        assertEquals("行程序号:005", text(edit, R.id.plan_view_set_text0));
        // The plan is moved to last year, so it sorts first and is renumbered 1.
        returnTo(plans, 5, edit(edit, "明天", late.get(YEAR) - 1, 0, 1, 8, 0));
        assertEquals("行程说明:明天", rowText(plans, 0, R.id.main_menu_text1));
        assertEquals("行程说明:昨天", rowText(plans, 1, R.id.main_menu_text1));
        for (Cplan p : LitePal.findAll(Cplan.class)) if (p.plantext.equals("明天")) assertEquals(1, p.planID);
    }

    @Test
    public void countdownDropsLeadingZeroUnits() throws Exception {
        String[] shown = {"1天0小时0分钟\\d+秒", "5分钟\\d+秒", "\\d+秒", "没有需要出行的行程"};
        // Seconds ahead of now. 86,400 + 50 is one day and 50 s, so zero hours and minutes are
        // still shown. 300 + 50 drops the days and hours. 50 shows seconds only. -60 has already
        // passed.
        int[] ahead = {86_400 + 50, 300 + 50, 50, -60};
        for (int i = 0; i < shown.length; i++) {
            Cplan p = plan(1, "", getInstance(), 0, ahead[i]);
            NotePlanView plans = open();
            String countdown = text(plans, R.id.catalog_grid_text4);
            assertTrue(countdown, countdown.matches(shown[i]));
            plans.findViewById(R.id.tileButton).performClick();
            // Removed so each round's plan 1 is the only plan.
            p.delete();
        }
    }

    @Test
    public void deleteRenumbersClearsTheLastAndCreatesAgain() throws Exception {
        int y = getInstance().get(YEAR) + 1;
        plan(1, "甲", today(10, 0, 0), 1, 0);
        NotePlanView plans = open();
        returnTo(plans, 5, edit(create(plans), "乙", y, 0, 2, 8, 0));
        assertEquals("合计：2条", count(plans));

        // Deleting one of two plans removes its row, and the one left is renumbered 1.
        assertEquals("删除该行程", delete(plans, 0));
        var left = LitePal.findAll(Cplan.class);
        assertEquals("1 乙", left.size() + " " + left.get(0).plantext);
        assertEquals(1, left.get(0).planID);
        assertEquals("1.", rowText(plans, 0, R.id.menu_recycler_text1));
        assertEquals("合计：1条", count(plans));

        plans.findViewById(R.id.tileButton).performClick();
        plans = open();
        assertEquals("合计：1条", count(plans));

        // The last plan is cleared, not deleted: its row stays with empty text, and the list is
        // hidden with a count of 0.
        assertEquals("清空行程内容", delete(plans, 0));
        assertEquals("", LitePal.findAll(Cplan.class).get(0).plantext);
        assertEquals("合计：0条 hidden", count(plans));

        // Creating a plan again reuses the cleared row instead of adding a second one.
        assertEquals("行程序号:001", text(create(plans), R.id.plan_view_set_text0));
        assertEquals("合计：1条", count(plans));
        assertEquals(1, LitePal.findAll(Cplan.class).size());
    }

    @Test
    public void aTickHandledAfterNewDoesNotRenumberThePlanBeingEdited() throws Exception {
        int y = getInstance().get(YEAR);
        NotePlanView plans = open();
        returnTo(plans, 5, edit(create(plans), "远方", y + 1, 0, 2, 8, 0));
        // By now the list's thread has posted a tick that the looper has not yet run. Creating the
        // next plan must not lose the first one.
        Thread.sleep(300); // the list's thread posts a tick; the looper has not run it yet
        returnTo(plans, 5, edit(create(plans), "昨天的事", y - 2, 0, 2, 8, 0));
        var saved = LitePal.where("plantext in (?, ?)", "远方", "昨天的事").find(Cplan.class);
        assertEquals(2, saved.size());
    }

    @Test
    public void reminderNotifiesOnTimeUntilStopped() throws Exception {
        Calendar now = getInstance();
        // Due 2 s and 8 s from now.
        plan(1, "带伞", now, 0, 2);
        plan(2, "开会", now, 0, 8);
        var service = Robolectric.buildService(MyPlanService.class).create().startCommand(0, 1);
        var notes = shadowOf(service.get().getSystemService(NotificationManager.class));
        // Polls for up to 10 s; only the first plan may have notified.
        for (int i = 0; i < 100 && notes.size() == 0; i++) Thread.sleep(100);
        assertEquals(1, notes.size());
        assertEquals("带伞", shadowOf(notes.getAllNotifications().get(0)).getContentText());

        service.destroy(); // stopService: the later plan must not remind any more
        // Sleeps until 10 s after the start, past the second plan's time. The count must stay at
        // 1.
        Thread.sleep(Math.max(0, now.getTimeInMillis() + 10_000 - System.currentTimeMillis()));
        assertEquals(1, notes.size());
    }

    @Test
    public void leavingThePlansOrTheEditorEndsTheirThreads() throws Exception {
        new CMastermenu().save();
        assertEquals(0, threadsLeftAfterDestroy(NotePlanView.class, new Intent()));
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_note", plan(1, "a", getInstance(), 1, 0));
        assertEquals(0, threadsLeftAfterDestroy(NotePlanViewEdit.class, new Intent().putExtra("bundle", bundle)));
    }

    @Test
    public void tapsOnARowBeingRemovedAreIgnored() throws Exception {
        plan(1, "甲", getInstance(), 1, 0);
        plan(2, "乙", getInstance(), 2, 0);
        NotePlanView plans = open();
        View edit = row(plans, 0, R.id.noteplan_recycler_layout), del = row(plans, 0, R.id.noteplan_view_del_button);
        delete(plans, 0);
        // These views are kept from before the delete. While the row animates out it has no
        // position, and neither tap may start an editor or delete again.
        edit.performClick(); // the row is still animating out: no position
        del.performClick();
        settle();
        assertEquals("合计：1条", count(plans));
        assertNull(shadowOf(plans).getNextStartedActivityForResult());
    }
}
