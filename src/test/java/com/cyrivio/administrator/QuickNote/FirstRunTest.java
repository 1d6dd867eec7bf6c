/*
 * Robolectric tests of the first start, when no CMastermenu row exists yet: MainActivity shows an
 * agreement dialog and starts nothing until it is answered. Agreeing opens MyMainView and saves
 * the settings row, while refusing finishes the app with data_return 10. Each clickable title in
 * the dialog text opens an asset page in NoteExplainWebView and comes back to the same dialog.
 * Every click is followed by settle() so that queued work runs before the assertions.
 */
package com.cyrivio.administrator.QuickNote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.cyrivio.administrator.QuickNote.main.MainActivity;
import com.cyrivio.administrator.QuickNote.main.MyMainView;
import com.cyrivio.administrator.QuickNote.main.NoteExplainWebView;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Comparator;

public class FirstRunTest extends ScreenTest {

    @Test
    public void agreeOpensTheMenuWhichSavesTheSettingsRow() throws Exception {
        MainActivity first = start(MainActivity.class, new Intent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialog waits, no screen has been started and no settings row exists; the row
        // count of 0 here becomes 1 after agreeing.
        assertNull(shadowOf(first).getNextStartedActivityForResult());
        assertEquals(0, LitePal.findAll(CMastermenu.class).size());

        dialog.findViewById(R.id.login_button2).performClick(); // 同意
        settle();
        next(first, MyMainView.class);
        // Agreeing saves exactly one CMastermenu row, which MainMenuTest saves by hand to get past
        // the dialog.
        assertEquals(1, LitePal.findAll(CMastermenu.class).size());
    }

    @Test
    public void disagreeClosesTheApp() throws Exception {
        MainActivity first = start(MainActivity.class, new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.login_button1).performClick(); // 不同意
        settle();
        assertTrue(first.isFinishing());
        // Refusing finishes MainActivity with data_return 10, the same value the other screens
        // return when left.
        assertEquals(10, shadowOf(first).getResultIntent().getIntExtra("data_return", 0));
        assertNull(shadowOf(first).getNextStartedActivityForResult());
    }

    @Test
    public void eachTitleOpensItsPageAndBackReturnsToTheDialog() throws Exception {
        MainActivity first = start(MainActivity.class, new Intent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.bit_image_textID);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // Sorting by start offset puts the spans in reading order, so span i can be matched with
        // pages[i] whatever order getSpans returns them in.
        Arrays.sort(spans, Comparator.comparingInt(spanned::getSpanStart));
        assertEquals(4, spans.length); // 《用户协议》《隐私政策》 twice each
        String[] pages = {"useragreementindex.html", "privacypolicyindex.html",
                "useragreementindex.html", "privacypolicyindex.html"};
        for (int i = 0; i < spans.length; i++) {
            spans[i].onClick(text);
            settle();
            NoteExplainWebView page = next(first, NoteExplainWebView.class);
            assertEquals("file:///android_asset/" + pages[i],
                    shadowOf(page.webView).getLastLoadedUrl());
            page.onBackPressed();
            // The page reports back under request code 25; afterwards the same dialog instance
            // must still be showing and nothing else may have been started.
            returnTo(first, 25, page);
            assertTrue(dialog.isShowing());
            assertNull(shadowOf(first).getNextStartedActivityForResult());
        }
    }

    @Test
    public void leavingTheStartScreenOrAPageEndsItsThread() throws Exception {
        assertEquals(0, threadsLeftAfterDestroy(MainActivity.class, new Intent()));
        // NoteExplainWebView is started with extra_data 1, matching how the instructions screen is
        // opened in MainMenuTest.
        assertEquals(0, threadsLeftAfterDestroy(NoteExplainWebView.class, new Intent().putExtra("extra_data", 1)));
    }
}
