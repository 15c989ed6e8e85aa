/*
 * Wraps the stream a multipart body is written to in a counting filter, so the listener hears,
 * after every write, the running total of bytes passed on.
 */
package us.renbenix.lib.network;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart entity that reports, while it is written, how many bytes have gone out so far.
 */
public class ProgressMultipartEntity extends MultipartEntity {

    private final ProgressListener mListener;

    public ProgressMultipartEntity(ProgressListener listener) {
        super();
        mListener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // Each call starts a fresh counter at zero, so a body written twice reports its totals
        // from the start again.
        super.writeTo(new CountingOutputStream(outstream, mListener));
    }

    public interface ProgressListener {
        void transferred(long num);
    }

    private static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener mListener;
        private long mTransferred;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            mListener = listener;
        }

        /**
         * Forwards the whole chunk in one call rather than FilterOutputStream's byte-by-byte
         * default; writes of 4096 then 1000 bytes report 4096, then 5096.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            mTransferred += len;
            mListener.transferred(mTransferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            mTransferred++;
            mListener.transferred(mTransferred);
        }
    }
}
