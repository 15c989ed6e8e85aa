package us.renbenix.baby360.login.model;

import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.lib.async.AsyncFuture;
import us.renbenix.lib.async.AsyncFutureAdapter;
import us.renbenix.lib.async.Fault;

/**
 * The data of a {status, message, data} reply: passed on when the status is 200, otherwise the
 * reply fails as a Fault with its status and message.
 */
public class BaseResponseAdapter<T> extends AsyncFutureAdapter<T, BaseResponse<T>> {

    public BaseResponseAdapter(AsyncFuture<BaseResponse<T>> taskFuture) {
        super(taskFuture);
    }

    @Override
    public T adapt(BaseResponse<T> response) throws Exception {
        if (response.status != BaseResponse.STATUS_OK) {
            throw new Fault(response.status, response.message);
        }
        return response.data;
    }
}
