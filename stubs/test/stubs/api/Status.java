// Stand-in for the app's web API (which can't be had): the envelope statuses it answers with.
// The 105xx numbers are the ones the app's login screens check (StatusErrorCodeMessage,
// BabyRegisterOrLoginActivity, BabyLoginWithPasswordActivity, BabyRegisterActivity, ...).
// 400 and 401 are the stand-in's own: the app checks no status for a missing parameter or a
// missing/unknown userId+token, so it shows them as a plain failure.
package stubs.api;

public final class Status {
    public static final int OK = 200;
    public static final String OK_MESSAGE = "succ";

    public static final int BAD_REQUEST = 400;
    public static final int NOT_SIGNED_IN = 401;
    public static final int NOT_FOUND = 404;

    public static final int WRONG_PASSWORD = 10510;
    public static final int NO_SUCH_USER = 10511;
    public static final int BAD_PHONE = 10518;
    public static final int WRONG_CODE = 10537;
    public static final int CODE_EXPIRED = 10539;
    public static final int REGISTERED_WITH_PASSWORD = 10541;
    public static final int REGISTERED_WITHOUT_PASSWORD = 10542;
    public static final int TOO_FREQUENT = 10544;

    private Status() {
    }
}
