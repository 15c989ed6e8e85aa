/*
 * Screen opened from a push notification, showing a title, an HTML message with a link and an
 * optional image, all read from Intent extras that PushActivityBean.notify fills. Link spans are
 * swapped for PushURLSpan so taps go through that class. The button selects the pushed theme style
 * on a background thread, starts the camera screen and closes this one.
 */
package us.renbenix.baby360.push.business.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.lib.log.GLogger;
import com.renbenix.share.theme.ThemeNetConsole;
import com.renbenix.share.theme.ThemeXMLConsole;
import com.renbenix.share.theme.ThemeXMLStruct;

import java.util.List;

import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;
import us.renbenix.baby360.push.utils.PushURLSpan;
import us.renbenix.baby360.push.utils.PushUtils;

public class PushActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "newpush";
    private ImageView ivReturn = null;
    private TextView tvTitle = null;
    private ImageView ivImage = null;
    private TextView tvDetail = null;
    private Button button = null;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLogger.i(TAG, "onCreate");
        setContentView(R.layout.push_special);
        ivReturn = (ImageView) findViewById(R.id.iv_push_theme_details_back);
        ivImage = (ImageView) findViewById(R.id.iv_push_theme_details);

        tvTitle = (TextView) findViewById(R.id.tv_push_theme_details_title);
        tvDetail = (TextView) findViewById(R.id.tv_push_theme_details);
        button = (Button) findViewById(R.id.btn_push_theme_details_use);

        // This must run before the span rewrite below, because that code reads the text set here.
        setDisplayContent();

        ivReturn.setOnClickListener(this);
        button.setOnClickListener(this);

        // With a link movement method installed, taps on URL spans in the detail text are handled.
        tvDetail.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence text = tvDetail.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tvDetail.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // The text is copied and every span is cleared, then only the URL ranges are re-marked
            // with PushURLSpan. Any other styling spans from the HTML are dropped.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();//should clear old spans
            for (URLSpan url : urls) {
                PushURLSpan myURLSpan = new PushURLSpan(this,url.getURL());
                // The offsets come from the original text and stay valid because the builder holds
                // the same characters.
                style.setSpan(myURLSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tvDetail.setText(style);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_push_theme_details_back:
                finish();
                break;
            case R.id.btn_push_theme_details_use:
                // The theme selection is not awaited. The camera activity is started and this
                // activity finishes right after execute, while the background work may still be
                // running.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                protected Void doInBackground(Void... params) {
                String styleId = getIntent().getStringExtra(PushActivityBean.KEY_STYLE_ID);
                    if (styleId != null && styleId != null) {
                        // A style is selected only if its id appears in the loaded theme template
                        // list.
                        List<ThemeXMLStruct> list = ThemeXMLConsole.loadJSONFile(ThemeNetConsole.THEME_TEMPLATE_FILE_NAME);
                            boolean isIn = ThemeXMLConsole.isStyeIdIn(list, styleId);
                            if (isIn) {
                                try {
                                    GLogger.i(ThemeXMLConsole.class.getName(), "push activity");
                                    // A non-numeric id throws NumberFormatException here; it is
                                    // caught and printed, and nothing is selected.
                                    ThemeXMLConsole.setSelect(Integer.parseInt(styleId));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        return null;
                    }
                }.execute();
                Baby360Application.startCameraActivity(this);
                finish();
                break;
            // Any other clicked view also closes the screen.
            default:
                finish();
                break;
        }

    }

    private void setDisplayContent() {
        tvTitle.setText(getIntent().getStringExtra(PushActivityBean.KEY_TITLE));
        String msg = getIntent().getStringExtra(PushActivityBean.KEY_MSG);
        String link = getIntent().getStringExtra(PushActivityBean.KEY_LINK);
        // The message is followed by a line break and an anchor whose href and visible text are
        // both the link value. For example, msg "Hi" with link "x" gives Hi<br/><a href="x">x</a>.
        StringBuilder sb = new StringBuilder(msg);
        sb.append("<br/>");
        sb.append("<a href=\"");
        sb.append(link);
        sb.append("\">");
        sb.append(link);
        sb.append("</a>");
        tvDetail.setText(Html.fromHtml(sb.toString()));

        String path = getIntent().getStringExtra(PushActivityBean.KEY_IMAGE);
        Bitmap bitmap = null;
        // decodeFile returns null for files it cannot read. That case, like a missing path or an
        // exception, hides the image view.
        if (!PushUtils.isNull(path)) {
            try {
                bitmap = BitmapFactory.decodeFile(path);
            } catch (Exception e) {
                GLogger.i(TAG,e);
                bitmap = null;
            }
        }

        if (bitmap == null) {
            ivImage.setVisibility(View.GONE);
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The cast requires the image view's parent layout to give it LinearLayout params.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            // Width is the screen width less 10dp, and height keeps the bitmap's aspect ratio. For
            // example, a 1080px screen at density 3 gives 1050, and a 500x250 bitmap then gets
            // 250*1050/500 = 525. Multiplying before dividing keeps integer precision.
            int truew = dm.widthPixels - Math.round(10 * dm.density);
            params.width = truew;
            params.height = bh * truew / bw;
            ivImage.setLayoutParams(params);
            ivImage.setImageBitmap(bitmap);
        }
    }
}
