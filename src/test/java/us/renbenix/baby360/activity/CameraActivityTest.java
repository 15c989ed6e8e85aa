package us.renbenix.baby360.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.renbenix.baby360.AppTests.signUpWithAlbum;
import static us.renbenix.baby360.AppTests.surfaceShown;
import static us.renbenix.baby360.AppTests.tap;
import static us.renbenix.baby360.AppTests.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.camera360.camera.activity.IntentCameraActivity;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.model.BabyAlbum;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyUploadResult;

/**
 * The photo camera on a fresh install: opened as the gallery's camera cell opens it, with the
 * filters the first run installs, shots saved or discarded on the picture's preview and where a
 * saved shot ends (the album's upload queue, the media store); and opened for another app's
 * IMAGE_CAPTURE request, which gets the shot back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Baby360Application.class)
public class CameraActivityTest {

    private BabyAlbum mAlbum;
    private ActivityController<? extends Activity> mController;
    private Activity mCamera;

    @Before
    public void setUp() throws Exception {
        ApiStandIn.start();
        Device.setUp();
        mAlbum = signUpWithAlbum("13800138111", "Mia");
    }

    @After
    public void tearDown() {
        close();
        ApiStandIn.stop();
    }

    /** The camera screen goes away (it lets the camera go). */
    private void close() {
        if (mController != null) {
            mController.pause().stop().destroy();
            mController = null;
        }
    }

    @Test
    public void twoShotsSavedAndOneDiscardedEndInTheAlbumAndTheMediaStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The gallery's camera cell opens the camera so.
        mController = Robolectric.buildActivity(CameraActivity.class, new Intent(context, CameraActivity.class))
                .setup();
        mCamera = mController.get();
        surfaceShown((SurfaceView) mCamera.findViewById(R.id.gls_camera));

        // The first shot at once, before the preview has run 0.7 s.
        shoot();
        mCamera.findViewById(R.id.btn_save).performClick();
        waitFor("the first photo is not queued", () -> photos().size() == 1);

        fling(mCamera.findViewById(R.id.touch_view));
        assertEquals("Fair", ((TextView) mCamera.findViewById(R.id.text_preview_info)).getText().toString());
        shoot();
        mCamera.findViewById(R.id.btn_discard).performClick();
        shoot();
        mCamera.findViewById(R.id.btn_save).performClick();
        waitFor("the second photo is not queued", () -> photos().size() == 2);

        // Each photo reaches the media store once its picture is made.
        waitFor("the photos are not in the media store", () -> inMediaStore(context, photos()));
        assertEquals(2, photos().size());
        for (BabyPhoto photo : photos()) {
            // The back camera's 800x600 picture, upright.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photo.getUri(), bounds);
            assertEquals(600, bounds.outWidth);
            assertEquals(800, bounds.outHeight);
        }
    }

    private static boolean inMediaStore(Context context, List<BabyPhoto> photos) {
        for (BabyPhoto photo : photos) {
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{photo.getUri()}, null);
            boolean found = cursor != null && cursor.getCount() == 1;
            if (cursor != null) {
                cursor.close();
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void anImageCaptureCallerGetsThePictureOrItsFileAndBackGivesNone() throws Exception {
        Intent data = capture(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        Bitmap picture = data.getParcelableExtra("data");
        // The upright 600x800 shot, made small.
        assertEquals(0.75, (double) picture.getWidth() / picture.getHeight(), 0.01);

        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "asked.jpg");
        data = capture(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)));
        assertFalse(data.hasExtra("data"));
        Bitmap written = BitmapFactory.decodeFile(file.getPath());
        assertEquals(0.75, (double) written.getWidth() / written.getHeight(), 0.01);

        // Back on the next request: none of the last picture goes back.
        openForCaller(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        mCamera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(mCamera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mCamera).getResultCode());
    }

    @Test
    public void anIsoChosenForTheCameraReachesIt() throws Exception {
        // This device's back camera offers ISO values.
        Camera back = Camera.open(0);
        back.getParameters().set("iso-values", "auto,100,200");
        back.release();
        Context context = RuntimeEnvironment.getApplication();
        mController = Robolectric.buildActivity(CameraActivity.class, new Intent(context, CameraActivity.class))
                .setup();
        mCamera = mController.get();
        surfaceShown((SurfaceView) mCamera.findViewById(R.id.gls_camera));

        PGCameraPreferences.get().putString("pref_camera_iso_key", "200");
        CameraSettingModel.instance().updateParameters(8);
        assertEquals("200", CameraSettingModel.instance().getCurrISO());
    }

    /** Another app's request, as the device routes it: the camera for it opens and shows its preview. */
    private void openForCaller(Intent request) {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(request, 0);
        request.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        close();
        mController = Robolectric.buildActivity(IntentCameraActivity.class, request).setup();
        mCamera = mController.get();
        surfaceShown((SurfaceView) mCamera.findViewById(R.id.gls_camera));
    }

    /** A shot taken and used for the caller: what the caller gets back with RESULT_OK. */
    private Intent capture(Intent request) throws Exception {
        openForCaller(request);
        shoot();
        mCamera.findViewById(R.id.btn_save).performClick();
        assertTrue(mCamera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mCamera).getResultCode());
        return shadowOf(mCamera).getResultIntent();
    }

    /** A tap on the shutter, then the wait for the picture on its preview. */
    private void shoot() throws Exception {
        tap(mCamera.findViewById(R.id.shutter_btn));
        waitFor("the shot shows no picture", () -> {
            ImageView picture = (ImageView) mCamera.findViewById(R.id.img_effect);
            return picture != null && picture.isShown() && picture.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null
                    && !mCamera.findViewById(R.id.common_progress_bar).isShown();
        });
    }

    /** A quick swipe right to left. */
    private static void fling(View view) {
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, view.getWidth() - 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, 10, y, 0));
    }

    private List<BabyPhoto> photos() {
        List<BabyPhoto> photos = new ArrayList<BabyPhoto>();
        for (BabyUploadResult queued : Baby360.getAlbumBuffer().queryBabyDataToUpload(mAlbum.getBabyId())) {
            photos.add((BabyPhoto) queued.babyData);
        }
        return photos;
    }
}
