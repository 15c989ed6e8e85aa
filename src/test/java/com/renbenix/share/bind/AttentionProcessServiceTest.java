package com.renbenix.share.bind;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stubs.api.ApiStandIn;
import us.renbenix.baby360.Baby360Application;

/**
 * Following the sites a share went to: the share screen hands the sites to this service, which
 * posts them to the share server's attention API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Baby360Application.class)
public class AttentionProcessServiceTest {

    @Before
    public void setUp() {
        ApiStandIn.start();
    }

    @After
    public void tearDown() {
        ApiStandIn.stop();
    }

    @Test
    public void theSitesReachTheServerAsSent() {
        final List<String> received = new ArrayList<String>();
        // The handler only stores the parameter for this host and path; how the service treats the
        // reply is not checked.
        ApiStandIn.running().router().register("share.photo-service.example", "/v4/focusc360.json", request -> {
            received.add(request.param("encode_site_info"));
            return null;
        });
        // A token whose Base64 holds a "+".
        String sites = "[{\"site_code\":\"1\",\"site_uid\":\"u\",\"site_token\":\"tok>en\"}]";
        Bundle data = new Bundle();
        // The command, URL and sites travel in one Bundle under the extra named data.
        data.putInt(AttentionProcessService.CMD, 0);
        data.putString(AttentionProcessService.URL, "http://share.photo-service.example");
        data.putString(AttentionProcessService.SITES, sites);
        Intent intent = new Intent(AttentionProcessService.CALL_ACTION).putExtra("data", data);
        // handleIntent runs the service's intent handling on the test thread, and the assert below
        // needs the request sent before it returns.
        Robolectric.buildIntentService(AttentionProcessService.class, intent).create().handleIntent();

        assertEquals(Base64.getEncoder().encodeToString(sites.getBytes(StandardCharsets.UTF_8)), received.get(0));
    }
}
