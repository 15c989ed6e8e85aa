// Stand-in for WXMediaMessage of the WeChat open SDK (sign-in and share service), which no registry
// serves: the title, description, thumbnail and content object of a WeChat message.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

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

    /** Writes the message into a request's extras: its texts, thumbnail and content object. */
    public final void toBundle(Bundle bundle) {
        bundle.putString("wx_message_title", title);
        bundle.putString("wx_message_description", description);
        bundle.putByteArray("wx_message_thumb", thumbData);
        bundle.putString("wx_message_object_class", mediaObject.getClass().getName());
        mediaObject.serialize(bundle);
    }

    /** Reads what toBundle wrote. */
    public static WXMediaMessage fromBundle(Bundle bundle) {
        IMediaObject object;
        try {
            object = (IMediaObject) Class.forName(bundle.getString("wx_message_object_class")).newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalArgumentException("no message content in the request", e);
        }
        object.unserialize(bundle);
        WXMediaMessage message = new WXMediaMessage(object);
        message.title = bundle.getString("wx_message_title");
        message.description = bundle.getString("wx_message_description");
        message.thumbData = bundle.getByteArray("wx_message_thumb");
        return message;
    }

    /**
     * The content of a message: an image, a web page, app data. It writes and reads its fields in
     * a request's extras.
     */
    public interface IMediaObject {
        void serialize(Bundle bundle);

        void unserialize(Bundle bundle);
    }
}
