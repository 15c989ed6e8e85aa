package com.renbenix.Camera360Lib.network;

import org.apache.http.entity.mime.content.FileBody;

import java.io.File;

/**
 * A multipart body that takes files by name and MIME type.
 */
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

    public void addPart(String name, File file, String mimeType) {
        addPart(name, new FileBody(file, mimeType));
    }
}
