package com.mf.qmmzj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does: the manifest's launcher activity is created, started and resumed,
 * then paused, stopped and destroyed, with the Android log printed to the console.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        // Sends the Android log to the console.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        // This is null when the manifest declares no launcher activity, and the next line then
        // throws.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, launcher).setup();
        controller.pause().stop().destroy();
    }
}
