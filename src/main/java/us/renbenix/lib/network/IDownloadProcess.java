/*
 * Listener for the progress download: it gets setFileName, then any number of rate percentages,
 * and finish only on success.
 */
package us.renbenix.lib.network;

public interface IDownloadProcess {
	void rate(int rate);
	void setFileName(String fileName);
	int getUpdateInterval();
	void finish();
}
