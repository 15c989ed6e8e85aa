package us.renbenix.baby360.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import us.renbenix.baby360.Baby360Application;
import us.renbenix.lib.network.HttpRequestQueue;

/**
 * The Application's onCreate leaves what the sign-in calls and the image views rest on: the
 * shared Volley queue and an initialised image loader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Baby360Application.class)
public class LoginApplicationTest {

    @Test
    public void onCreateSetsUpQueueAndImageLoader() {
        assertSame(RuntimeEnvironment.getApplication(), Baby360Application.getAppInstance());
        assertNotNull(HttpRequestQueue.getInstance());
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(ImageLoader.getInstance().getDiskCache());
        assertNotNull(Baby360Application.getAppInstance().getRefWatcher());
    }
}
