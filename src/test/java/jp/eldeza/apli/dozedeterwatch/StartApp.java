package jp.eldeza.apli.dozedeterwatch;

import android.graphics.Bitmap;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would, with MainActivity, and writes the clock it draws to
 * target/screen.png. Run it with: mvn -B test -Dtest=StartApp
 */
public class StartApp extends Host {
    @Test
    public void start() throws Exception {
        launch();
        // Waits for a whole frame before saving it.
        Bitmap screen = frame();
        // The path is relative to the working directory, and each run overwrites the file.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The clock screen is in " + file.getAbsolutePath());
    }
}
