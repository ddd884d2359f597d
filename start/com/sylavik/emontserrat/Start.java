/*
 * Runs the app once as a JUnit test: it launches, follows every activity the app starts, and
 * optionally taps one menu button and follows again. For each screen, show() lays the window out
 * 480 pixels wide and prints the visible texts, hints and WebView URLs. It also draws the screen
 * into a bitmap, which needs the native graphics mode set below to produce real pixels.
 */
package com.sylavik.emontserrat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The start (see README): the device's part under Robolectric. The school server stand-in serves -Ddata=FILE;
 * the launcher activity gets -Dnom/-Dtelefon as registration hands them on; -Dtap=LABEL presses that menu button.
 * Each screen the app opens is printed and written to target/screen-N.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends Device {

    /**
     * Counts screens for the file names. It is pre-incremented, so the first file is screen-1.png.
     */
    private int screens;

    @Override
    protected Path data() {
        // Without -Ddata the path is null, and SchoolServer then serves no rows.
        return System.getProperty("data") == null ? null : Paths.get(System.getProperty("data"));
    }

    @Test
    public void start() throws IOException {
        Activity activity = launch(System.getProperty("nom"), System.getProperty("telefon"));
        show(activity);
        activity = follow(activity);
        System.out.println("\n-- registered on the school server: " + server.registered.values());
        String tap = System.getProperty("tap");
        // The tap is tried only when the app has reached the menu, since tap looks for a button by
        // its label.
        if (tap != null && activity instanceof MenuInici) {
            System.out.println("\n-- tap " + tap);
            tap(activity, tap);
            follow(activity);
        }
    }

    private Activity follow(Activity activity) throws IOException {
        Intent intent;
        // Takes each started intent in turn, because starting one activity can start the next, as
        // registration does.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An intent without a component goes to another app and cannot be built here, so it is
            // printed and following stops.
            if (intent.getComponent() == null) {
                System.out.println("\n== opens outside the app: " + intent.getAction() + " " + intent.getDataString());
                break;
            }
            activity = start(intent);
            show(activity);
        }
        return activity;
    }

    private void show(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        // AT_MOST lets the height shrink to the content up to 2200, and the bitmap then uses the
        // measured height.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
        // Writing fails if the target directory does not exist.
        String file = "target/screen-" + ++screens + ".png";
        System.out.println("\n== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : "") + ": " + file);
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(480, root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Skips invisible or gone views with their subtrees. It prints a TextView (buttons and edit
     * fields included) by its text, or by its hint in brackets when empty. It prints a WebView by
     * its URL and recurses into other groups.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0 || text.getHint() != null) {
                System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
            }
        } else if (view instanceof WebView) {
            System.out.println("  WebView " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
