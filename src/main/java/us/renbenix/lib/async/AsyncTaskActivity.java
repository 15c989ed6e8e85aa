/*
 * Same as AsyncTaskFragmentActivity, with nothing added.
 */
package us.renbenix.lib.async;

public class AsyncTaskActivity extends AsyncTaskFragmentActivity {
}
