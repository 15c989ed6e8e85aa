// Part of the device stand-in (Device), as a Robolectric shadow of the app's contexts: the app's own
// services run as a device runs them. Robolectric only records startService and hands a bound
// connection no binder; here a started or bound service of this app is created once, gets
// onStartCommand for each start and onBind once, its connections get its binder, and it is destroyed
// when it is stopped and no connection is left. Calls reach the service on the main looper. Other
// services are left to Robolectric.
package stubs.device;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowDeviceContext extends ShadowContextImpl {

    private static final Map<ComponentName, Running> RUNNING = new HashMap<>();

    @RealObject
    private Context realContext;

    @Resetter
    public static void reset() {
        RUNNING.clear();
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        ComponentName started = super.startService(service);
        final ComponentName own = ownService(service);
        if (own != null) {
            final Intent intent = new Intent(service);
            post(() -> running(own).start(intent));
        }
        return started;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent service) {
        ComponentName own = ownService(service);
        if (own == null) {
            return super.stopService(service);
        }
        Running running = RUNNING.get(own);
        if (running == null) {
            return false;
        }
        post(running::stop);
        return true;
    }

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
        // The flags are ignored, so a bind without BIND_AUTO_CREATE still creates the service
        // here, unlike Android, which connects such a binding only once the service is running.
        final ComponentName own = ownService(service);
        if (own == null) {
            return super.bindService(service, connection, flags);
        }
        final Intent intent = new Intent(service);
        post(() -> running(own).bind(intent, connection));
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        for (Running running : RUNNING.values()) {
            if (running.connections.contains(connection)) {
                post(() -> running.unbind(connection));
                return;
            }
        }
        super.unbindService(connection);
    }

    private ComponentName ownService(Intent service) {
        ComponentName component = service.getComponent();
        if (component == null) {
            ResolveInfo info = realContext.getPackageManager().resolveService(service, 0);
            if (info == null || info.serviceInfo == null) {
                return null;
            }
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        return component.getPackageName().equals(realContext.getPackageName()) ? component : null;
    }

    private static Running running(ComponentName component) {
        Running running = RUNNING.get(component);
        if (running == null) {
            running = new Running(component);
            RUNNING.put(component, running);
        }
        return running;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** One service of the app while it runs. */
    private static final class Running {
        final ComponentName component;
        final List<ServiceConnection> connections = new ArrayList<>();
        ServiceController<? extends Service> controller;
        IBinder binder;
        boolean started;
        int startId;

        Running(ComponentName component) {
            this.component = component;
        }

        Service service() {
            if (controller == null) {
                try {
                    // Kept before create(), which runs the main looper and so the calls waiting.
                    controller = Robolectric.buildService(
                            Class.forName(component.getClassName()).asSubclass(Service.class));
                    controller.create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            return controller.get();
        }

        void start(Intent intent) {
            Service service = service();
            started = true;
            service.onStartCommand(intent, 0, ++startId);
        }

        void bind(Intent intent, ServiceConnection connection) {
            Service service = service();
            // onBind runs once here, whatever the intent, unlike Android, which calls it once for
            // each distinct intent.
            if (binder == null) {
                binder = service.onBind(intent);
            }
            connections.add(connection);
            connection.onServiceConnected(component, binder);
        }

        void unbind(ServiceConnection connection) {
            connections.remove(connection);
            if (connections.isEmpty() && controller != null) {
                // onUnbind gets a new intent that carries only the component, unlike Android,
                // which passes the intent used to bind.
                controller.get().onUnbind(new Intent().setComponent(component));
                // A later bind calls onBind again here, unlike Android, which reuses the binder it
                // got and calls onRebind only if onUnbind returned true.
                binder = null;
                if (!started) {
                    destroy();
                }
            }
        }

        void stop() {
            started = false;
            if (connections.isEmpty()) {
                destroy();
            }
        }

        private void destroy() {
            if (controller != null) {
                controller.destroy();
                controller = null;
            }
            RUNNING.remove(component);
        }
    }
}
