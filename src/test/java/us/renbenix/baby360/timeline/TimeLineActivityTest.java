/*
 * Launches TimeLineActivity as the launcher would and checks two paths. The gallery menu's MV
 * entry must start WebViewActivity with the page URL, platform "android" and encrypted user and
 * baby ids. That activity must then load exactly that URL. A timeline opened signed out and then
 * destroyed must no longer be registered on the default EventBus.
 */
package us.renbenix.baby360.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static us.renbenix.baby360.AppTests.freshInstall;
import static us.renbenix.baby360.AppTests.signUpWithAlbum;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.renbenix.camera360.lib.ui.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.event.EventBus;

import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.R;
import us.renbenix.baby360.login.model.User;

/** The timeline screen, launched as the launcher launches it. */
@RunWith(RobolectricTestRunner.class)
public class TimeLineActivityTest {

    @Before
    public void setUp() {
        ApiStandIn.start();
        Device.setUp();
    }

    @After
    public void tearDown() {
        ApiStandIn.stop();
    }

    @Test
    public void mvEntryOpensTheInAppWebPageWithItsUrl() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signUpWithAlbum("13800138061", "Mia");
        TimeLineActivity home = Robolectric.buildActivity(TimeLineActivity.class).setup().get();

        home.findViewById(R.id.timeline_gallery_btn).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The label at index 3 is checked before it is clicked, so a reordered menu fails here
        // instead of opening another entry.
        assertEquals(context.getString(R.string.timeline_menu_mv), menu.getListView().getAdapter().getItem(3));
        shadowOf(menu).clickOnItem(3);

        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra(WebViewActivity.WEB_VIEW_URL_KEY);
        Uri uri = Uri.parse(url);
        assertEquals("http://activity.example/childrenNative/app/views/childrenDay/index.html",
                url.substring(0, url.indexOf('?')));
        assertEquals("android", uri.getQueryParameter("platform"));
        // The user and baby ids go encrypted under the page's 1024-bit RSA key.
        assertEquals(128, Base64.decode(uri.getQueryParameter("user"), Base64.DEFAULT).length);
        assertEquals(128, Base64.decode(uri.getQueryParameter("babyId"), Base64.DEFAULT).length);

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The web view's last loaded URL must be the intent's URL unchanged, query included.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.app_webview)).getLastLoadedUrl());
    }

    @Test
    public void screenGoneForASignedOutUserHearsNoMoreEvents() throws Exception {
        freshInstall();
        // Logging out after freshInstall makes the screen start with no signed-in user.
        User.create(RuntimeEnvironment.getApplication()).logout();
        ActivityController<TimeLineActivity> home = Robolectric.buildActivity(TimeLineActivity.class).setup();
        // The full lifecycle, down to destroy, is run before the registration is checked.
        home.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(home.get()));
    }
}
