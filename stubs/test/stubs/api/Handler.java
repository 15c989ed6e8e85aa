// Stand-in for the app's web API (which can't be had): one endpoint.
// handle() returns the reply's `data` (a Map, List, String, Number, Boolean or null, written as
// JSON inside {status: 200, message: "succ", data}), or an ApiReply for a reply that is not in
// the envelope; it throws ApiError for any other status.
package stubs.api;

public interface Handler {
    Object handle(ApiRequest request) throws ApiError;
}
