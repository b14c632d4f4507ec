package com.zenlavex;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import androidx.test.core.app.ApplicationProvider;

import com.zenlavex.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/** Storage as the tests need it: the media-store stand-in registered and storage granted. */
public final class TestStorage {
    public static final File SAMPLE = new File("stubs/videos/Camera/Beach.mp4");

    private TestStorage() {
    }

    public static File setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Environment.getExternalStorageDirectory();
    }

    /** Copies the sample video to external storage as folder/name and returns it. */
    public static File video(String folder, String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        Files.copy(SAMPLE.toPath(), file.toPath());
        return file;
    }
}
