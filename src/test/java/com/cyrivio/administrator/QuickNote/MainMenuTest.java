/*
 * Robolectric tests of a later run, where a saved CMastermenu row lets MainActivity skip the
 * agreement dialog and open MyMainView directly. The main test walks through all six menu buttons
 * in turn. For each one it checks the request code, opens the section screen and presses its back
 * button, then hands the result back to the menu before trying the next button. The instructions
 * screen is checked for its two title lines, non-empty text and both ways of closing. A last test
 * checks that the menu's thread has ended after the screen is destroyed.
 */
package com.cyrivio.administrator.QuickNote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrivio.administrator.QuickNote.init.ConstantEngine;
import com.cyrivio.administrator.QuickNote.main.MainActivity;
import com.cyrivio.administrator.QuickNote.main.MyMainView;
import com.cyrivio.administrator.QuickNote.main.NoteCatalogView;
import com.cyrivio.administrator.QuickNote.main.NoteExplainView;
import com.cyrivio.administrator.QuickNote.main.NoteImagefolderView;
import com.cyrivio.administrator.QuickNote.main.NoteMusicfolderView;
import com.cyrivio.administrator.QuickNote.main.NotePlanView;
import com.cyrivio.administrator.QuickNote.main.NoteVideofolderView;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class MainMenuTest extends ScreenTest {

    /** A later run: the settings row exists, so MainActivity goes straight to the menu. */
    private MyMainView openMenu(MainActivity main) throws Exception {
        // With a settings row saved beforehand, no dialog may appear; the test fails here if it
        // does.
        assertNull(ShadowDialog.getLatestDialog());
        return next(main, MyMainView.class);
    }

    @Test
    public void theMenuOpensEachSectionAndBackClosesTheApp() throws Exception {
        new CMastermenu().save();
        MainActivity main = start(MainActivity.class, new Intent());
        MyMainView menu = openMenu(main);
        int[] buttons = {R.id.main_view_button1, R.id.main_view_button2, R.id.main_view_button3,
                R.id.main_view_button4, R.id.main_view_button5, R.id.main_view_button6};
        Class<?>[] screens = {NoteCatalogView.class, NotePlanView.class, NoteImagefolderView.class,
                NoteVideofolderView.class, NoteMusicfolderView.class, NoteExplainView.class};
        // The three arrays are parallel: button i must open screens[i] with request code codes[i].
        int[] codes = {ConstantEngine.REQUEST_CODE_NOTECATALOGVIEW, ConstantEngine.REQUEST_CODE_NOTEPLANVIEW,
                ConstantEngine.REQUEST_CODE_IMAGEFOLDER, ConstantEngine.REQUEST_CODE_VIDEOFOLDER,
                ConstantEngine.REQUEST_CODE_MUSICFOLDER, ConstantEngine.REQUEST_CODE_EXPLAIN};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            settle();
            // peek leaves the started intent in place, so next() below can still take it and open
            // the section.
            ShadowActivity.IntentForResult started = shadowOf(menu).peekNextStartedActivityForResult();
            assertEquals(codes[i], started.requestCode);
            Activity section = next(menu, screens[i].asSubclass(Activity.class));
            section.findViewById(R.id.tileButton).performClick(); // 返回
            settle();
            // Every section's back button finishes with data_return 10, which the menu receives
            // through returnTo with that section's request code.
            assertEquals(10, shadowOf(section).getResultIntent().getIntExtra("data_return", 0));
            returnTo(menu, codes[i], section);
        }

        menu.findViewById(R.id.tileButton).performClick();
        // Leaving the menu returns to MainActivity under request code 1, and MainActivity then
        // finishes too with data_return 10.
        returnTo(main, 1, menu);
        assertTrue(main.isFinishing());
        assertEquals(10, shadowOf(main).getResultIntent().getIntExtra("data_return", 0));
    }

    @Test
    public void theInstructionsShowTheirTitleAndBothButtonsReturn() throws Exception {
        new CMastermenu().save();
        // The same checks run once for the title-bar button and once for the edit button; each
        // pass starts a fresh NoteExplainView, since the first click finishes it.
        for (int button : new int[]{R.id.tileButton, R.id.edit_view_edit_button1}) {
            NoteExplainView explain = start(NoteExplainView.class, new Intent().putExtra("extra_data", 1));
            assertEquals("精灵记事本", ((TextView) explain.findViewById(R.id.menu_tile_text1)).getText().toString());
            assertEquals("首页->说明书", ((TextView) explain.findViewById(R.id.menu_tile_text2)).getText().toString());
            // The explanation text is the first child of the ScrollView; only its presence is
            // checked, not its content.
            assertTrue(((TextView) ((ScrollView) explain.findViewById(R.id.explain_scroll)).getChildAt(0)).getText().length() > 0);
            explain.findViewById(button).performClick();
            assertTrue(explain.isFinishing());
            assertEquals(10, shadowOf(explain).getResultIntent().getIntExtra("data_return", 0));
        }
    }

    @Test
    public void leavingTheMenuEndsItsThread() throws Exception {
        assertEquals(0, threadsLeftAfterDestroy(MyMainView.class, new Intent()));
    }
}
