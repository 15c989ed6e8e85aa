// Part of the device stand-in (Device): each test starts on a new device with the app freshly
// started, as on a phone each test would start as a fresh install in a new process. Robolectric
// calls this before it makes the test's Application (registered in META-INF/services).
// - External storage is one place for the whole run, with its public folders (DCIM...) in it, as a
//   phone's is. Robolectric made new folders for each test and put the public ones elsewhere, so
//   paths the app fixes when a class loads pointed into the folders of whichever test loaded it
//   first, and the media store, which lists external storage, never saw the camera's DCIM. The
//   storage is emptied for each test.
// - The process of the test before is gone: the services it ran are no longer running
//   (ShadowDeviceContext), and the native player and recorder have no session. Robolectric resets
//   only its own shadows, never the @Resetter of ours.
package stubs.device;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.TempDirectory;

import java.io.File;
import java.nio.file.Path;

import stubs.shadows.ShadowPgplayercore;
import stubs.shadows.ShadowVideorecorder;

public final class NewDevice implements TestEnvironmentLifecyclePlugin {

    private static final Path STORAGE = new TempDirectory("device").create("external-storage");

    @Override
    public void onSetupApplicationState() {
        empty(STORAGE.toFile());
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
        ShadowDeviceContext.reset();
        ShadowPgplayercore.reset();
        ShadowVideorecorder.reset();
    }

    private static void empty(File dir) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                empty(file);
            }
            file.delete();
        }
    }
}
