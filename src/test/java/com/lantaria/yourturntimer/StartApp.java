/*
 * Finds the app's own launcher activity from the manifest, builds it under Robolectric and runs
 * three seconds of main-looper clock. Then it walks the window's view tree to print the texts
 * shown and draws the decor view into a bitmap. It asserts nothing: the @Test method only gives
 * the Robolectric runner an entry point.
 */
package com.lantaria.yourturntimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: launches the manifest's launcher activity in Robolectric, lets the
 * looper clock run, prints the texts on the screen and writes target/screen.png.
 * Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Limiting the intent to this package keeps other apps' launchers out of the query; get(0)
        // throws if the manifest declares none.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Advancing the fake clock runs posted work and delayed callbacks due within three
        // seconds, so timed UI updates have happened before the dump.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + launcher.getName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; the NATIVE graphics mode on the class
        // is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // the target folder is missing.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A two-line text such as "0:30.0\n3. B" prints as "0:30.0 | 3. B", one output line
            // per view.
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " | "));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
