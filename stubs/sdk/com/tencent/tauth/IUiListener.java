// Stand-in for IUiListener of the Tencent open SDK (QQ / Qzone sign-in and share), which no
// registry serves: the callback a QQ share reports its outcome to.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
