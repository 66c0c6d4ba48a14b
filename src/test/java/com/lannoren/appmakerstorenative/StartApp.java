/*
 * Starts MainActivity on Robolectric with BackendRule's sample app, waits until the screen shows
 * more than two texts, and saves what it shows under target/start: the texts to screen.txt and a
 * PNG of the decor view to screen.png. NATIVE graphics mode makes Robolectric draw real pixels,
 * which the screenshot needs. texts() also serves the other tests as a walk over a view tree's
 * visible texts.
 */
package com.lannoren.appmakerstorenative;

import static com.lannoren.appmakerstorenative.BackendRule.awaitMain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start (README): the backend stand-in with the sample app, then the launcher
 * activity, run until the app is shown; writes the screen's texts and a screenshot to
 * target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * A new BackendRule per test method, since JUnit builds a new test object for each.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void start() throws Exception {
        // setup() runs create, start, resume and visible, so the window's decor view exists.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the decor view holds more than two non-empty visible texts.
        awaitMain(() -> texts(controller.get().getWindow().getDecorView()).size() > 2);
        View screen = controller.get().getWindow().getDecorView();

        // Relative to the working directory; createDirectories does nothing if the directory
        // exists.
        Path out = Paths.get("target", "start");
        Files.createDirectories(out);
        List<String> texts = texts(screen);
        // One text per line in UTF-8; Files.write replaces an earlier screen.txt.
        Files.write(out.resolve("screen.txt"), String.join("\n", texts).getBytes(StandardCharsets.UTF_8));
        screenshot(screen, out.resolve("screen.png"));
        System.out.println("The screen shows:\n  " + String.join("\n  ", texts));
        System.out.println("Screenshot: " + out.resolve("screen.png").toAbsolutePath());
    }

    /**
     * Depth-first, each parent before its children, in child order. A view that is not VISIBLE
     * (INVISIBLE or GONE) drops out with its whole subtree, and a TextView with empty text adds
     * nothing. E.g. a visible layout holding a 'Pizza' label and a GONE '3' badge gives ['Pizza'].
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Buttons and EditTexts are TextViews too, so their labels and contents are collected.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void screenshot(View view, Path file) throws IOException {
        // Bitmap.createBitmap rejects a zero width or height, so the view must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // PNG is lossless, so the quality value of 100 has no effect.
        try (OutputStream stream = new FileOutputStream(file.toFile())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
