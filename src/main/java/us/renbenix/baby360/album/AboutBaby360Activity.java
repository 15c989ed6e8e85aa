/*
 * Shows the album's about screen: a title, the app version formatted into a string resource, and
 * two HTML-styled links. onCreate inflates the layout and initView wires the views, registering
 * the activity itself as click listener. onClick dispatches by view id to close the screen, open
 * the portal URL in WebViewActivity, or open UserAgreementActivity.
 */
package us.renbenix.baby360.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.renbenix.camera360.lib.ui.WebViewActivity;
import com.renbenix.lib.util.SystemUtils;

import java.util.Locale;

import us.renbenix.baby360.R;

public class AboutBaby360Activity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_album_setting_about_layout);
        initView();
    }

    /**
     * Must run after setContentView, because every view is looked up in that layout.
     */
    private void initView() {
        TextView titleTxtView = (TextView) findViewById(R.id.title_text_title);
        titleTxtView.setText(getString(R.string.about_album));

        findViewById(R.id.title_back_btn).setOnClickListener(this);

        TextView aboutVersion = (TextView) findViewById(R.id.about_me_version_name);
        // Locale.US keeps the version formatting the same whatever the device language is.
        aboutVersion.setText(String.format(Locale.US, getString(R.string.setting_version),
                SystemUtils.getVersionName()));

        TextView portalAction = (TextView) findViewById(R.id.about_me_portal_action);
        portalAction.setOnClickListener(this);
        // Html.fromHtml lets the string resource carry markup such as link styling.
        portalAction.setText(Html.fromHtml(getString(R.string.about_me_portal)));

        TextView agreementAction = (TextView) findViewById(R.id.about_me_agreement_action);
        agreementAction.setText(Html.fromHtml(getString(R.string.about_me_agreement)));
        agreementAction.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Views with any other id fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.about_me_portal_action:
                Intent intent = new Intent(this, WebViewActivity.class);
                // The portal address is passed to the web view under the extra key web_view_url.
                intent.putExtra("web_view_url", getString(R.string.portal_url));
                startActivity(intent);
                break;
            case R.id.about_me_agreement_action:
                Intent intent1 = new Intent(this, UserAgreementActivity.class);
                startActivity(intent1);
                break;
        }
    }
}
