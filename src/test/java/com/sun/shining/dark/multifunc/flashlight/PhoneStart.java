/*
 * Runs the app as a scripted session, with no assertions. It launches whatever activity the
 * manifest resolves, applies each named step, then plays the system's part and records the state.
 * Activities are a stack of controllers whose top is the front screen. perform acts on that screen
 * or on a showing dialog, follow moves the stack as the framework would, and show prints a status
 * line and saves a screenshot. NATIVE graphics mode is needed so drawing a view yields real
 * pixels.
 */
package com.sun.shining.dark.multifunc.flashlight;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The app's start. Robolectric is the phone: the app comes from its manifest, the launcher
 * activity from the MAIN/LAUNCHER intent, and the user's steps from the "steps" property, e.g.
 * mvn -B test -Dtest=PhoneStart -Dsteps=allow,v_switch,btn_setting,back
 * After the launch and each step it prints one line and saves a screenshot under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart extends AppTestBase {

    /**
     * Opening an activity pushes it, and finishing back to the one below pops it. Launch pushes
     * first, and pop happens only above one entry, so peek always returns the front screen.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * Prefixes screenshot names so files sort in step order, for example 00-launch.png, then
     * 01-allow.png.
     */
    private int shots;
    /**
     * Set while the app is in the background, whether from "home" or because the root left.
     * Without it, follow would pause and stop the same activity a second time.
     */
    private boolean background;

    @Test
    public void start() throws Exception {
        // Robolectric's log goes to standard output, so the app's log lines appear between the
        // STEP lines.
        ShadowLog.stream = System.out;
        // listFiles gives null when the folder does not exist yet, which the loop condition allows
        // for.
        File[] oldShots = new File("target/screens").listFiles();
        for (int i = 0; oldShots != null && i < oldShots.length; i++) {
            oldShots[i].delete();
        }
        open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()));
        follow();
        show("launch");
        // The steps default to empty, so without the property only the launch is shown. Entries
        // are trimmed, and empty ones, as in "a,,b", are skipped.
        for (String step : System.getProperty("steps", "").split(",")) {
            if (!step.trim().isEmpty()) {
                perform(step.trim());
                follow();
                show(step.trim());
            }
        }
    }

    private void perform(String step) {
        Activity front = activities.peek().get();
        Dialog dialog = dialog();
        // A showing dialog takes back first, as on a phone, where back closes the dialog before
        // the screen.
        if (step.equals("back")) {
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                front.onBackPressed();
            }
        } else if (step.equals("allow")) {
            grantCamera();
        } else if (step.equals("home")) {
            // "home" and "open" only stop or restart the front activity, and they keep the
            // background flag in step with it.
            background = true;
            activities.peek().pause().stop();
        } else if (step.equals("open")) {
            background = false;
            activities.peek().restart().resume();
        } else if (step.startsWith("wait:")) {
            // For example "wait:500" passes 500 ms in frames. A part after "wait:" that is not a
            // number throws NumberFormatException.
            frames(Long.parseLong(step.substring(5)));
        } else {
            // Any other step is a view id name. In a dialog it is looked up among the platform's
            // ids, such as "button1" for an AlertDialog's positive button. On a screen it is
            // looked up among the app's ids, where 0 means no such name and becomes null.
            View view;
            if (dialog != null) {
                view = dialog.findViewById(app.getResources().getIdentifier(step, "id", "android"));
            } else {
                int id = app.getResources().getIdentifier(step, "id", app.getPackageName());
                view = id == 0 ? null : front.findViewById(id);
            }
            if (view == null) {
                // fail throws, so performClick is never reached with a null view.
                fail("unknown step or no such view in front: " + step);
            }
            view.performClick();
        }
    }

    /**
     * Plays the system's part after a step: starts the app's activities that were asked for,
     * returns to the one below when one finishes, and stops the launcher activity when it leaves
     * (the task moves to the back, as a phone does with its task's root).
     */
    private void follow() throws Exception {
        // The next intent and the moved-back flag are read before any lifecycle call.
        // getNextStartedActivity takes the intent off the shadow's list, so each start is handled
        // once.
        ActivityController<? extends Activity> front = activities.peek();
        ShadowActivity shadow = shadowOf(front.get());
        Intent next = shadow.getNextStartedActivity();
        boolean movedBack = shadow.isTaskMovedToBack();
        if (next != null) {
            // Intents without a component, or for another package, such as the store page, are
            // only printed, since they cannot open here.
            if (next.getComponent() == null || !app.getPackageName().equals(next.getComponent().getPackageName())) {
                System.out.println("  starts outside the app: " + next);
            } else {
                // This follows the platform's order: the old screen pauses, the new one is created
                // and resumed, then the old one stops.
                front.pause();
                open(next);
                front.stop();
            }
        } else if (front.get().isFinishing() && activities.size() > 1) {
            // The screen below comes back to the front before the finished one is stopped and
            // destroyed.
            activities.pop();
            front.pause();
            activities.peek().restart().resume();
            front.stop().destroy();
        } else if ((movedBack || front.get().isFinishing()) && !background) {
            // The root leaving, by finishing or by moving its task back, sends the app to the
            // background. resetIsFinishing lets "open" bring the same activity back.
            shadow.resetIsFinishing();
            System.out.println("  task moved to back");
            background = true;
            front.pause().stop();
        }
        // One frame lets posted work and layout run before show reads and draws the screen.
        frames(ShadowChoreographer.getFrameDelay().toMillis());
        // The flag is cleared so a later step is not taken as another move to the back.
        ReflectionHelpers.setField(shadow, "isTaskMovedToBack", false);
    }

    private void open(Intent intent) throws Exception {
        // The manifest decides the class. asSubclass throws if the resolved class is not an
        // Activity.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start and resume. The intent is passed so the activity's getIntent
        // sees it.
        activities.push(Robolectric.buildActivity(type, intent).setup());
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog stays recorded after it is dismissed, so only one still showing
        // counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void show(String step) throws Exception {
        Activity front = activities.peek().get();
        Dialog dialog = dialog();
        ShadowActivity.PermissionsRequest asked = shadowOf(front).getLastRequestedPermission();
        // The asks column lists the last request only while the camera is still denied, so after
        // "allow" it reads "-".
        boolean asking = asked != null && app.checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED;
        System.out.printf("STEP %-12s front=%s dialog=%s torch=%s brightness=%s asks=%s%n", step,
                front.getClass().getSimpleName(), dialog != null,
                torch() ? "on" : "off", front.getWindow().getAttributes().screenBrightness,
                asking ? String.join(",", asked.requestedPermissions) : "-");
        // The screenshot is taken of the showing dialog's window, or else the front activity's
        // window.
        View view = (dialog != null ? dialog.getWindow() : front.getWindow()).getDecorView();
        // A view that is not laid out yet has zero size, which createBitmap rejects, so that step
        // is printed but no file is saved.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // Characters other than letters, digits and underscore become underscores, so
            // "wait:500" gives, for example, 03-wait_500.png.
            File file = new File("target/screens", String.format("%02d-%s.png", shots++,
                    step.replaceAll("[^A-Za-z0-9_]", "_")));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
