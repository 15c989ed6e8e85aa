// Stand-in for WXImageObject of the WeChat open SDK (sign-in and share service), which no registry
// serves: an image sent as the content of a WeChat message.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public byte[] imageData;

    public WXImageObject() {
    }

    /**
     * Stores the image as PNG bytes, as the SDK does.
     */
    public WXImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        imageData = out.toByteArray();
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putByteArray("wx_image_data", imageData);
    }

    @Override
    public void unserialize(Bundle bundle) {
        imageData = bundle.getByteArray("wx_image_data");
    }
}
