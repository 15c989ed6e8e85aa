package us.renbenix.baby360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import android.database.sqlite.SQLiteDatabase;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.save.processer.PhotoProcesser;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.io.File;
import java.lang.reflect.Field;
import java.util.TimeZone;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import android.content.Context;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

import stubs.api.ApiStandIn;
import us.renbenix.baby360.album.model.BabyAlbum;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.utils.UserUtils;
import us.renbenix.baby360.login.model.PhoneRegister;
import us.renbenix.baby360.login.model.PhoneVerify;
import us.renbenix.baby360.login.model.User;

import us.renbenix.lib.async.AsyncFuture;
import us.renbenix.lib.async.AsyncResult;

/**
 * Test support: a fresh install, and waits for the app's futures and background work that run the
 * main looper meanwhile.
 */
public final class AppTests {

    private AppTests() {
    }

    /** Runs the future and returns its value or throws its error. */
    public static <T> T await(AsyncFuture<T> future) throws Exception {
        final Object[] value = new Object[1];
        final Exception[] error = new Exception[1];
        final boolean[] done = new boolean[1];
        future.get(new AsyncResult<T>() {
            @Override
            public void onSuccess(T result) {
                value[0] = result;
                done[0] = true;
            }

            @Override
            public void onError(Exception e) {
                error[0] = e;
                done[0] = true;
            }
        });
        waitFor("no reply", () -> done[0]);
        if (error[0] != null) {
            throw error[0];
        }
        @SuppressWarnings("unchecked")
        T result = (T) value[0];
        return result;
    }

    /** Waits up to 20 s until the check holds. */
    public static void waitFor(String what, Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Each test starts as a fresh install: Robolectric keeps the app's statics between tests but
     * gives each a new Application, so the sandbox DB, the facade's managers, the effect catalog
     * and the camera's settings are dropped. The process before is gone with its screens (their
     * event subscriptions, the kind of gallery page last launched) and its binding to the photo
     * service.
     */
    public static void freshInstall() throws Exception {
        EventBus bus = EventBus.getDefault();
        Map<Object, ?> subscribers = ReflectionHelpers.getField(bus, "typesBySubscriber");
        for (Object subscriber : new ArrayList<Object>(subscribers.keySet())) {
            bus.unregister(subscriber);
        }
        ReflectionHelpers.setStaticField(PhotoProcesser.class, "mService", null);
        ReflectionHelpers.setStaticField(PhotoProcesser.class, "mBound", false);
        GalleryActivity.sIsEnterSelectPage = false;
        GalleryActivity.mStorySelectPage = false;
        GalleryActivity.sCanSelectPicMaxCount = -1;
        SandBoxSql.getInstance().getWriteSQLDB().close();
        SQLiteDatabase.deleteDatabase(new File(SandBoxConstants.SAND_B0X_DB_PATH));
        clear(SandBoxSql.class, "sandBoxSql");
        clear(Baby360.class, "sAlbumManager");
        clear(Baby360.class, "sAlbumBuffer");
        clear(EffectModel.class, "sInstance");
        clear(PGCameraPreferences.class, "sInstance");
        CameraBusinessSettingModel.setInstance(new CameraBusinessSettingModel());
    }

    /**
     * A fresh install where phone has signed up with the code the stand-in sent and made an album
     * for a girl named name as her mother; photos sync on any network. Returns the current album.
     */
    public static BabyAlbum signUpWithAlbum(String phone, String name) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signUp(phone);
        await(Baby360.getAlbumManager().createMyAlbum(name, BabyInfo.FEMALE, "1400000000",
                context.getString(R.string.role_mother), null));
        await(Baby360.getAlbumManager().syncBabyList());
        await(Baby360.getAlbumManager().getBabyMember());
        Baby360.getPreferences().edit().putBoolean("key_sync_photo_by_wifi", false).commit();
        return Baby360.getMyAlbum();
    }

    /** A fresh install where phone has signed up with the code the stand-in sent (no album yet). */
    public static void signUp(String phone) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        freshInstall();
        User.create(context).logout();
        UserUtils.clearUserInfoCache(context);
        await(new PhoneRegister(context, phone, ""));
        await(new PhoneVerify(context, phone, ApiStandIn.running().codes().lastCode(phone)));
    }

    /** The next activity that from started, built with its intent as the platform would. */
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result that the finished activity set back to the activity that started it. */
    public static void returnResult(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** A JPEG of one colour, as a camera or another app would write it. */
    public static byte[] jpeg(int width, int height, java.awt.Color color) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * Sets the device's clock to days after today at hour:30, local standard time, and returns it.
     * App classes read it only in the packages robolectric.properties instruments (the push
     * package); elsewhere System.currentTimeMillis() stays the real clock. The clock only moves on.
     */
    public static long setClock(int days, int hour) {
        long day = 24 * 60 * 60 * 1000L;
        long zone = TimeZone.getDefault().getRawOffset();
        long today = (System.currentTimeMillis() + zone) / day * day - zone;
        long time = today + days * day + (hour * 60 + 30) * 60 * 1000L;
        SystemClock.setCurrentTimeMillis(time);
        return time;
    }

    /** Runs the main looper's clock for millis, as much real time passing meanwhile. */
    public static void run(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** A finger's tap on the view: down and up at its centre. */
    public static void tap(View view) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, view.getWidth() / 2f,
                view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f,
                view.getHeight() / 2f, 0));
    }

    /**
     * The host's part when a surface view is shown: Robolectric makes no surface, so the app's
     * callbacks on its holder are told of one the view's size (the GL view's own is left out).
     */
    public static void surfaceShown(SurfaceView surface) {
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
                shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            if (callback != surface) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
            }
        }
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
