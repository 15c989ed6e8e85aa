// Stand-in for the app's web API (which can't be had): a reply with a status other than 200.
// A handler throws it; the router turns it into the envelope {status, message, data: null}.
package stubs.api;

public class ApiError extends Exception {
    private static final long serialVersionUID = 1L;

    public final int status;

    public ApiError(int status, String message) {
        super(message);
        this.status = status;
    }
}
