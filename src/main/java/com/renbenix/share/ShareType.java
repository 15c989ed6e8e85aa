package com.renbenix.share;

/**
 * Where a share goes: the website share screen, or one of the local apps (WeChat chats,
 * WeChat moments, QQ, SMS).
 */
public enum ShareType {
    WEBSITE_SHARE,
    LOCAL_WX_CHATS,
    LOCAL_WX_FRIENDS,
    LOCAL_QQ,
    LOCAL_SMS
}
