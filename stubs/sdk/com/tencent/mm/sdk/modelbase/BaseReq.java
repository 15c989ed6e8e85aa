// Stand-in for BaseReq of the WeChat open SDK (sign-in and share service), which no registry
// serves: a request sent to the WeChat app.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

    /** The key of the command in a request's extras. */
    public static final String KEY_TYPE = "wx_command";
    private static final String KEY_TRANSACTION = "wx_transaction";

    public String transaction;

    /**
     * The command of the request (2 = send a message to WeChat, 4 = WeChat asks to show a message).
     */
    public abstract int getType();

    /** Writes the request into the extras of the intent that carries it between the two apps. */
    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    /** Reads what toBundle wrote. */
    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}
