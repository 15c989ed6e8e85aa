/*
 * Parcelable description of one download: source uri, destination path and a result code, plus an
 * in-memory cancel flag. Equality and hashing use only uri and saveFilePath. A parcel carries uri,
 * path and resultCode but not the cancel flag, so an unparcelled copy always starts uncanceled.
 */
package us.renbenix.baby360.download;

import android.os.Parcel;
import android.os.Parcelable;

public class Request implements Parcelable {
    private static final String TAG = "Request";

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel source) {
            return new Request(source);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes: the two-string array, then resultCode.
     * readStringArray fills the given array, whose length must match the written length of 2.
     */
    private Request(Parcel source) {
        String[] temp = new String[2];
        source.readStringArray(temp);
        uri = temp[0];
        saveFilePath = temp[1];
        resultCode = source.readInt();

    }

    public String uri;

    /**
     * 文件名
     */
    public String saveFilePath;

    /**
     * Starts as NONE; the dispatcher sets CANCEL or an error code during download.
     */
    public int resultCode = Code.NONE;

    public Request(String uri, String savaPath) {
        this.uri = uri;
        this.saveFilePath = savaPath;
    }

    /**
     * Written by cancel and read by the dispatcher thread between chunks; volatile makes the write
     * visible there without locking.
     */
    private volatile boolean mCanceled = false;

    public boolean isCanceled() {
        return mCanceled;
    }

    public void cancel() {
        mCanceled = true;
    }


    /**
     * 错误码
     */
    public interface Code {
        /**
         * 仅供初始化时使用
         */
        int NONE = 0;
        /**
         * 传输成功
         */
        int SUCCESS = 200;
        /**
         * 请求取消
         */
        int CANCEL = 100;

        /**
         * 服务器祟机
         */
        int ERROR_SERVER = 501;

        /**
         * 网络异常
         */
        int ERROR_NO_NETWORK = 500;

        /**
         * IO错误
         */
        int ERROR_IO = 510;

        /**
         * 文件夹创建失败
         */
        int ERROR_CREATE_FILE = 511;
        /**
         * 下载的文件报找不到
         */
        int ERROR_FILE_NOT_FOUND = 512;
    }

    /**
     * Two requests are equal when both uri and saveFilePath match; resultCode and the cancel flag
     * are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Request request = (Request) o;

        if (!saveFilePath.equals(request.saveFilePath)) return false;
        if (!uri.equals(request.uri)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, as 31 * uri hash + path hash, so equal requests
        // hash alike.
        int result = uri.hashCode();
        result = 31 * result + saveFilePath.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the parcel constructor's reads.
        String[] temp = new String[2];
        temp[0] = uri;
        temp[1] = saveFilePath;
        dest.writeStringArray(temp);
        dest.writeInt(resultCode);
    }
}
