// Stand-in for the parts of a phone that Robolectric lacks (a device can't be had here). Tests and the
// README's start call setUp() where they start the API stand-in. It gives the host an active Wi-Fi
// network whose info has its type names, OpenGL ES 2 in the device's configuration, a DCIM folder on
// external storage, the media store (MediaStoreStandIn), a microphone paced at its sample rate
// (Microphone) and a media player that knows each source's duration. The camera
// (ShadowDeviceCamera) and the app's own services (ShadowDeviceContext: started and bound as a
// device runs them) are shadows registered in robolectric.properties.
package stubs.device;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public final class Device {

    private Device() {
    }

    /** Sets the device up for the running test's Application. */
    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        network(app);
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
        MediaStoreStandIn.install(app);
        Microphone.install();
        MediaDurations.install();
    }

    private static void network(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.DetailedState.CONNECTED,
                "\"HomeWifi\"");
        NetworkInfo mobile = networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE",
                NetworkInfo.DetailedState.DISCONNECTED, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    private static NetworkInfo networkInfo(int type, String typeName, NetworkInfo.DetailedState state,
            String extraInfo) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, type, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED
                        : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        ReflectionHelpers.setField(info, "mSubtypeName", "");
        ReflectionHelpers.setField(info, "mExtraInfo", extraInfo);
        return info;
    }
}
