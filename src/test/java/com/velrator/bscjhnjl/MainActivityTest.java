/*
 * Runs the manifest's launcher activity through Start.launcher() and checks the first-run consent
 * flow. A dialog with a policy link appears, agreeing stores a false "FIRST_START" flag and opens
 * WebActivity, and refusing only finishes. A stored false flag skips the dialog and opens
 * WebActivity after 2000 ms. The "NB_First_START" file and key here must match what the launcher
 * activity reads and writes.
 */
package com.velrator.bscjhnjl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Same preferences file as the app, so tests can seed the flag before launch or inspect it
     * afterwards.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("NB_First_START", Context.MODE_PRIVATE);
    }

    /**
     * Matches the started intent by class name and requires the launching activity to have
     * finished itself.
     */
    private static void assertStartedWebActivity(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Idling the main looper lets work posted by the button handler run before the test asserts.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLaunchAsksForConsentAndBackLeavesItShowing() throws Exception {
        // setup() runs create, start and resume, so the first-launch dialog exists when it
        // returns.
        Start.launcher().setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Back must leave the dialog open, forcing a choice between the two buttons.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals("隐私协议", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
        assertTrue(((TextView) shadowOf(dialog).getView()).getText().toString().contains("《隐私政策》"));
        assertEquals("同意", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("拒绝", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void tappingThePolicyLinkViewsThePolicy() throws Exception {
        Activity activity = Start.launcher().setup().get();
        TextView message = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        Spanned text = (Spanned) message.getText();
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        // The LinkMovementMethod checked above is what routes real taps to this span.
        link.onClick(message);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://privacy.example/policy", intent.getDataString());
    }

    @Test
    public void agreeingStoresConsentAndOpensTheWebView() throws Exception {
        Activity activity = Start.launcher().setup().get();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // The default true is returned when the key is absent, so false proves the agree handler
        // wrote it.
        assertFalse(prefs().getBoolean("FIRST_START", true));
        assertStartedWebActivity(activity);
    }

    @Test
    public void refusingFinishesAndTheNextLaunchAsksAgain() throws Exception {
        Activity activity = Start.launcher().setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Refusing writes no key, so the next launch still counts as a first launch.
        assertFalse(prefs().contains("FIRST_START"));

        // A second launch must show a new dialog, not the refused one.
        Start.launcher().setup();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
    }

    @Test
    public void returningLaunchOpensTheWebViewAfter2000ms() throws Exception {
        prefs().edit().putBoolean("FIRST_START", false).commit();
        // Only create() runs; the delayed start must already be scheduled from that step.
        Activity activity = Start.launcher().create().get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At 1999 ms there is still no dialog, because consent is stored, and nothing has been
        // started.
        looper.idleFor(Duration.ofMillis(1999));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        looper.idleFor(Duration.ofMillis(1));
        assertStartedWebActivity(activity);
    }
}
