package com.cyrivio.administrator.QuickNote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.cyrivio.administrator.QuickNote.main.MainActivity;
import com.cyrivio.administrator.QuickNote.main.MyMainView;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowDialog;

public class FirstRunTest extends ScreenTest {

    @Test
    public void agreeOpensTheMenuWhichSavesTheSettingsAndTheNextStartSkipsTheDialog() throws Exception {
        MainActivity first = start(MainActivity.class, new Intent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(first).getNextStartedActivity());

        dialog.findViewById(R.id.login_button2).performClick(); // 同意
        settle();
        next(first, MyMainView.class);
        assertEquals(1, LitePal.findAll(CMastermenu.class).size());

        ShadowDialog.reset();
        MainActivity second = start(MainActivity.class, new Intent());
        assertNull(ShadowDialog.getLatestDialog());
        next(second, MyMainView.class);
        assertEquals(1, LitePal.findAll(CMastermenu.class).size());
    }
}
