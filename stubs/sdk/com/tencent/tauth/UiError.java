// Stand-in for UiError of the Tencent open SDK (QQ / Qzone sign-in and share), which no registry
// serves: the error a QQ share reports.
package com.tencent.tauth;

public class UiError {

    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
