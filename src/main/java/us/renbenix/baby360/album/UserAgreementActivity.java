/*
 * Shows the user agreement layout with its title text set, and closes when the title bar's back
 * button is tapped.
 */
package us.renbenix.baby360.album;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import us.renbenix.baby360.R;

public class UserAgreementActivity extends Activity implements View.OnClickListener {

    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_agreement_layout);
        mTitle = (TextView) findViewById(R.id.title_text_title);
        mTitle.setText(R.string.user_agreement_title);
        findViewById(R.id.title_back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so no other id reaches this switch.
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
        }
    }
}
