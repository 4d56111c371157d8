/*
 * Launches the app from the manifest's launcher intent under Robolectric with native graphics. It
 * waits until the language picker has entries, draws the whole window into a bitmap and writes it
 * as a PNG under target/.
 */
package com.obsaro.clinic.apollo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the app from its launcher intent against the server in
 * stubs/, waits until the first screen's pickers are filled, and saves that screen as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity main = Ui.launchApp();
        // An empty picker means the server's data has not reached the screen yet, so drawing
        // earlier would capture a blank list.
        Ui.until("the pickers", () -> ((Spinner) main.findViewById(R.id.spinner_language)).getCount() > 0);
        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen: " + file);
    }
}
