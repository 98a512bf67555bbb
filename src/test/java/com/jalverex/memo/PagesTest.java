/*
 * Checks page-level UI under Robolectric: DocWebActivity's loading dialog and toasts, the
 * generated view bindings against their layouts, and DashedLineView's drawing. The dialog test
 * reuses one dialog across shows and checks that nothing appears after finish. The binding test
 * inflates every binding, then removes views to see which missing one bind names. The line test
 * records drawLine calls through a Canvas subclass.
 */
package com.jalverex.memo;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.jalverex.memo.databinding.ActivityCompletePrivacyBinding;
import com.jalverex.memo.databinding.ActivityDocWebBinding;
import com.jalverex.memo.databinding.ActivityFusionHostBinding;
import com.jalverex.memo.databinding.DialogLoadingBinding;
import com.jalverex.memo.databinding.LayoutPrivacyAlertBinding;
import com.jalverex.memo.databinding.OneClickLoginBinding;
import com.jalverex.memo.web.DocWebActivity;
import com.jalverex.memo.widget.DashedLineView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The loading dialog and toasts of a page, the view bindings, the dashed timeline line. */
public class PagesTest extends MemoTestBase {

    @Test
    public void loadingDialogShowsMessageOrLoadingTextAndToastsOnlyWhileAlive() {
        // A title and about:blank are enough for the page to set up, so no real document is
        // loaded.
        ActivityController<DocWebActivity> page = Robolectric.buildActivity(DocWebActivity.class,
                new Intent().putExtra("title", "Terms").putExtra("url", "about:blank")).setup();
        page.get().showLoading("Saving");
        page.get().showToast("Saved");
        // The toast is awaited with the looper running; this count of one is checked again after
        // finish.
        await(() -> ShadowToast.shownToastCount() == 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(AppResourceIds.id.tv_loading);
        assertTrue(dialog.isShowing());
        assertEquals("Saving", text.getText().toString());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // An empty message falls back to the loading string resource and reuses the same dialog
        // rather than making a new one.
        page.get().showLoading("");
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(page.get().getString(AppResourceIds.string.loading), text.getText().toString());
        page.get().hideLoading();
        assertFalse(dialog.isShowing());

        // After finish, showToast and showLoading have no effect: the toast count stays at one and
        // the dialog stays hidden, even once the looper has run.
        page.get().finish();
        page.get().showToast("late");
        page.get().showLoading("late");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void everyBindingBindsItsLayoutAndNamesTheFirstMissingView() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        // Each binding throws when its layout lacks one of its views or has another root.
        ActivityCompletePrivacyBinding.inflate(inflater);
        ActivityFusionHostBinding.inflate(inflater);
        DialogLoadingBinding.inflate(inflater);
        LayoutPrivacyAlertBinding.inflate(inflater);
        OneClickLoginBinding.inflate(inflater);
        ActivityDocWebBinding doc = ActivityDocWebBinding.inflate(inflater);
        // Both the title and the web view are removed, yet the message names only doc_web_title,
        // the first missing view bind reports.
        doc.getRoot().removeView(doc.docWebTitle);
        doc.getRoot().removeView(doc.docWebView);
        try {
            ActivityDocWebBinding.bind(doc.getRoot());
            fail();
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: com.jalverex.memo:id/doc_web_title", e.getMessage());
        }
    }

    @Test
    public void dashedLineRunsThroughTheCentreAlongTheLongerSideInTimelineColour() {
        List<String> lines = new ArrayList<>();
        // The anonymous Canvas records each drawLine as "x0,y0-x1,y1 colour" instead of drawing.
        Canvas canvas = new Canvas() {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                lines.add(x0 + "," + y0 + "-" + x1 + "," + y1 + " " + Integer.toHexString(paint.getColor()));
            }
        };
        DashedLineView view = new DashedLineView(RuntimeEnvironment.getApplication());
        // With equal sides the line is vertical, at x=20 from y=0 to y=40.
        view.layout(0, 0, 40, 40);
        view.draw(canvas);
        // At 100 wide and 4 high the longer side is horizontal, so the line runs at y=2 from x=0
        // to x=100.
        view.layout(0, 0, 100, 4);
        view.draw(canvas);
        // Both lines use the same colour, written as Integer.toHexString gives it, with alpha
        // first.
        assertEquals(List.of("20.0,0.0-20.0,40.0 ffd9dde3", "0.0,2.0-100.0,2.0 ffd9dde3"), lines);
    }
}
