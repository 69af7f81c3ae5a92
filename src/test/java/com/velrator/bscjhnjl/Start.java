package com.velrator.bscjhnjl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as the phone does, with Robolectric as the host, and prints what the screen then
 * shows. Run it with the README's start command; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The launcher activity that the manifest names, built from the package's launch intent. */
    static ActivityController<? extends Activity> launcher() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    @Test
    public void start() throws Exception {
        launcher().setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println(((TextView) shadowOf(dialog).getCustomTitleView()).getText());
        System.out.println(((TextView) shadowOf(dialog).getView()).getText());
        System.out.println("[" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
                + dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText() + "]");
    }
}
