package com.jalvaza.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandIn;

/**
 * The start command (README): runs the app under Robolectric as a phone would. The stand-in servers come up
 * and the JVM's proxy setting points the app's hosts at them; the manifest's Application is created; the
 * launcher activity is launched and the main looper runs until its screen has loaded; the visible texts and the
 * view tree are printed and a PNG of the window is saved under target/.
 * Not part of the default test run: {@code mvn -B test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The servers must be up before the launch, which can already send the app's first
        // requests.
        StandIn.start();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity activity = Phone.launch(null).get();
        // the app's delayed start-up tasks and animations run on the looper's clock, following real time
        Phone.run(Long.getLong("start.millis", 8000));
        View root = activity.getWindow().getDecorView();
        System.out.println("Launched " + activity.getClass().getName() + "\n--- visible texts ---");
        printTexts(root);
        System.out.println("--- view tree ---");
        printTree(root, "");
        savePng(root, new File("target/app-start.png"));
    }

    private static void printTexts(View view) {
        // A hidden view's whole subtree is skipped, even children that are themselves visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void printTree(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // Ids made at run time have no resource entry and throw here; those are printed as
                // hex.
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + Integer.toHexString(view.getId());
            }
        }
        System.out.println(indent + view.getClass().getName() + id
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTree(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void savePng(View root, File file) throws Exception {
        // createBitmap rejects a zero width or height, so a window that was never laid out still
        // yields a 1x1 image.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The drawing has real pixels only because the class runs in native graphics mode.
        root.draw(new Canvas(bitmap));
        // target/ must already exist. Quality 100 has no effect on PNG.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getPath() + " (" + width + "x" + height + ")");
    }
}
