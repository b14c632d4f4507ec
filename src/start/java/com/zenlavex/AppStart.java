package com.zenlavex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavex.Activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric, its host here: puts the videos of the "videos" folder into
 * external storage, launches SplashActivity with storage granted, follows the started screens to
 * the one the app settles on, prints its visible text and writes target/start.png.
 * Run with: mvn test -Dtest=AppStart [-Dvideos=/some/folder]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-port-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        File storage = TestStorage.setUp();
        // The default folder is relative to the working directory; -Dvideos overrides it.
        Path videos = new File(System.getProperty("videos", "stubs/videos")).toPath();
        // Files.walk visits a folder before its contents, so each directory exists before files
        // are copied into it.
        try (Stream<Path> files = Files.walk(videos)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // The walk's root relativizes to the empty path, so it maps onto the storage
                // folder itself and the folder layout is kept.
                Path target = storage.toPath().resolve(videos.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    // Files.copy throws if the target already exists.
                    Files.copy(p, target);
                }
            }
        }
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Stops after 10 settles in a row with no new screen started: about 1 s of real time and 3
        // s of looper time.
        for (int quiet = 0; quiet < 10; ) {
            settle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                quiet++;
                continue;
            }
            // Any newly started screen resets the quiet count.
            quiet = 0;
            System.out.println("started " + next.getComponent().getClassName());
            // The intent is passed on so the next screen gets its extras. The previous screen is
            // not destroyed.
            screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printText(root, "  ");
        // The target folder must already exist, or FileOutputStream throws.
        writePng(root, new File("target/start.png"));
        System.out.println("Wrote " + new File("target/start.png").getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        // Only explicit intents, which carry a component, reach this point.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Lets background work finish and runs what it posted, moving the clock on a little. */
    private static void settle() throws InterruptedException {
        // The real sleep lets background threads such as AsyncTasks finish; idleFor then runs what
        // they posted and moves the main looper's clock 300 ms.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void printText(View view, String indent) {
        // Views off the screen, such as the pages beside the current tab, are left out.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i), indent);
            }
        }
    }

    private static void writePng(View root, File file) throws IOException {
        // createBitmap throws on a width or height of 0, so the root must be laid out, which
        // setup() does.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality value of 100 is ignored for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
