/*
 * Receives a download's file name, percent progress and completion, and supplies the report
 * interval in milliseconds.
 */
package us.renbenix.baby360.push.utils;

public interface IDownloadProcess {
    public void rate(int rate);

    public int getUpdateInterval();

    public void finish();

    public void setFileName(String fileName);

}
