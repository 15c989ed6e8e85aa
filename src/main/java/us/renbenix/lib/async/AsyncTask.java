package us.renbenix.lib.async;

/**
 * The library's AsyncTask: the same contract as android.os.AsyncTask (doInBackground on a worker
 * thread; onPreExecute, onProgressUpdate and onPostExecute on the main thread; execute, or
 * executeOnExecutor to pick the executor).
 */
public abstract class AsyncTask<Params, Progress, Result>
        extends android.os.AsyncTask<Params, Progress, Result> {
}
