/*
 * Wraps the output stream handed to writeTo in a counting filter. Each write to the network then
 * updates a running byte total, which is pushed to the listener after the bytes have been passed
 * on.
 */
package com.renbenix.share.net;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart entity that reports the bytes written so far while it is uploaded
 * (ServiceConnection.sharePhotoes turns them into the share progress).
 */
public class ProgressMultiPartEntity extends MultipartEntity {

    private ProgressListener mListener;

    public ProgressMultiPartEntity(ProgressListener listener) {
        super();
        mListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        mListener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // A fresh counter is built on each call, so writing the entity a second time restarts the
        // count at 0. The listener is read here, so setProgressListener affects only later writes.
        super.writeTo(new CountingOutputStream(outstream, mListener));
    }

    public interface ProgressListener {
        void transferred(long num);
    }

    private static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        private long transferred;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            // The total is cumulative: writes of 4096 and then 1000 bytes report 4096 and then
            // 5096.
            transferred += len;
            if (listener != null) {
                listener.transferred(transferred);
            }
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            if (listener != null) {
                listener.transferred(transferred);
            }
        }
    }
}
