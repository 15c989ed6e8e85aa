/*
 * Receives WeChat SDK callbacks. Each create or new intent builds an IWXAPI with the app ID and
 * passes it the intent, which calls back onReq or onResp on this activity. A show-message request
 * has its extInfo JSON parsed into WXExtraInfo; an invite is saved through the album manager and
 * forwarded to TimeLineActivity. A response is logged, failures are reported to Statistics, and
 * the activity finishes.
 */
package us.renbenix.baby360.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renbenix.album.common.PGLog;
import com.renbenix.lib.log.GLogger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.share.WXConstants;
import us.renbenix.baby360.timeline.TimeLineActivity;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.async.AsyncTaskActivity;

public class WXEntryActivity extends AsyncTaskActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        IWXAPI api = WXAPIFactory.createWXAPI(this, WXConstants.APP_ID);
        // handleIntent reads the WeChat data carried by the intent and dispatches it to onReq or
        // onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A running instance that receives another WeChat intent goes through the same dispatch,
        // with the new intent.
        IWXAPI api = WXAPIFactory.createWXAPI(this, WXConstants.APP_ID);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Other request types are ignored, and this method does not finish the activity for them.
        switch (baseReq.getType()) {
            // 微信请求展示消息
            case 4:
                try {
                    // The cast assumes this type code only arrives with a ShowMessageFromWX.Req.
                    doShowMsgFromWX((ShowMessageFromWX.Req) baseReq);
                } catch (JsonSyntaxException e) {
                    Statistics.onThrowable(e);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        GLogger.d(WXEntryActivity.class.getSimpleName(), "onResp, errCode = " + baseResp.errCode);

        PGLog.i("",  "onResp, errCode = " + baseResp.errCode);
        CommonToast.makeText(this, "", Toast.LENGTH_SHORT);
        //用户取消时不上报错误
        if (baseResp.errCode != 0 && baseResp.errCode != -2){
            // Any other code is wrapped in an exception so it shows up in the statistics error
            // stream, e.g. "WXError(-4)".
            Statistics.onThrowable(new Exception("WXError(" + baseResp.errCode + ")"));
        }
        // Every response closes the activity, whether or not it succeeded.
        finish();
    }

    private void doShowMsgFromWX(ShowMessageFromWX.Req showReq) throws JsonSyntaxException {
        WXMediaMessage wxMsg = showReq.message;
        // The cast assumes WeChat delivers an app-extend object carrying the extInfo string.
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

        Gson gson = new Gson();
        // Gson returns null for a null or empty string, and the null check below then skips the
        // invite.
        WXExtraInfo wxExtraInfo = gson.fromJson(obj.extInfo, WXExtraInfo.class);
        if (wxExtraInfo != null && WXExtraInfo.ACTION_INVITE.equals(wxExtraInfo.action)) {
            Baby360.getAlbumManager().saveWxInvitation(wxExtraInfo);
            Bundle bundle = new Bundle();
            // The next screen reads the invitation back from this Bundle key.
            bundle.putSerializable("key_wx_invitation", wxExtraInfo);
            TimeLineActivity.launch(this, bundle);
            // The activity only finishes on the invite path; any other action leaves it open.
            finish();
        }
    }
}
