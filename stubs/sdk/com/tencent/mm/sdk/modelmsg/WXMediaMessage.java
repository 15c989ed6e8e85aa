// Stand-in for WXMediaMessage of the WeChat open SDK (sign-in and share service), which no registry
// serves: the title, description, thumbnail and content object of a WeChat message.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * Stores the thumbnail as JPEG bytes, as the SDK does.
     */
    public final void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }

    /**
     * The content of a message: an image, a web page, app data.
     */
    public interface IMediaObject {
    }
}
