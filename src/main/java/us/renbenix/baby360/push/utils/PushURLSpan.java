package us.renbenix.baby360.push.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

import com.renbenix.lib.log.GLogger;

/**
 * A link in a push's text. A click opens the url from the push screen's own context, so no new
 * task is needed, and a url no app can open is only logged.
 */
public class PushURLSpan extends URLSpan {
    private final Context mContext;

    public PushURLSpan(Context context, String url) {
        super(url);
        mContext = context;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getURL()));
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            GLogger.e("newpush", e);
        }
    }
}
