package com.zenlavex;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.zenlavex.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Storage as the tests need it: the media-store stand-in registered and storage granted. */
public final class TestStorage {
    /**
     * Relative path, so the tests must run from the directory that holds stubs.
     */
    public static final File SAMPLE = new File("stubs/videos/Camera/Beach.mp4");

    private TestStorage() {
    }

    /**
     * Call this before each test and before any activity starts, so that the first query finds the
     * provider. Returns the storage root.
     */
    public static File setUp() {
        // FileProvider keeps the storage roots it read first, and each test has its own storage.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Background work runs at once, its results reach the views when the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Environment.getExternalStorageDirectory();
    }

    /** Copies the sample video to external storage as folder/name and returns it. */
    public static File video(String folder, String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        // This throws FileAlreadyExistsException if folder/name already exists. An empty folder
        // puts the file at the storage root.
        Files.copy(SAMPLE.toPath(), file.toPath());
        return file;
    }
}
