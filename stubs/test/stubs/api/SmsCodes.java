// Stand-in for the app's web API (which can't be had): the SMS verification codes it "sends".
// Each code is 6 random digits, kept per phone number with the time it was issued and printed to
// stdout (there is no SMS). A code lives stubs.api.codeLifetimeSeconds (default 600); a new one for
// the same number within stubs.api.codeIntervalSeconds (default 60) of the last is refused (10544).
package stubs.api;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class SmsCodes {
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Code> codes = new HashMap<String, Code>();
    private final Map<String, Long> lastIssued = new HashMap<String, Long>();
    private final long lifetimeMillis = Long.getLong("stubs.api.codeLifetimeSeconds", 600) * 1000;
    private final long intervalMillis = Long.getLong("stubs.api.codeIntervalSeconds", 60) * 1000;

    public static class Code {
        public final String code;
        /** The "type" the app asked for: "register", "login", "forgetPass", or null. */
        public final String type;
        public final long issuedAt;

        Code(String code, String type, long issuedAt) {
            this.code = code;
            this.type = type;
            this.issuedAt = issuedAt;
        }
    }

    /** Issues a new code for mobile (replacing any earlier one) and prints it. */
    public Code issue(String mobile, String type) throws ApiError {
        long now = System.currentTimeMillis();
        Long last = lastIssued.get(mobile);
        if (last != null && now - last < intervalMillis) {
            throw new ApiError(Status.TOO_FREQUENT, "verification codes requested too often");
        }
        Code code = new Code(String.format("%06d", random.nextInt(1000000)), type, now);
        codes.put(mobile, code);
        lastIssued.put(mobile, now);
        System.out.println("[api stand-in] SMS to " + mobile + " (" + type + "): verification code "
                + code.code);
        return code;
    }

    /**
     * Checks the code sent for mobile and uses it up: 10537 when none was issued or it differs,
     * 10539 when it is right but older than its lifetime.
     */
    public Code use(String mobile, String code) throws ApiError {
        Code issued = codes.get(mobile);
        if (issued == null || !issued.code.equals(code)) {
            throw new ApiError(Status.WRONG_CODE, "wrong verification code");
        }
        if (System.currentTimeMillis() - issued.issuedAt > lifetimeMillis) {
            throw new ApiError(Status.CODE_EXPIRED, "verification code expired");
        }
        codes.remove(mobile);
        return issued;
    }

    /** The code last sent to mobile and not yet used, or null (what the user would read on the phone). */
    public String lastCode(String mobile) {
        Code code = codes.get(mobile);
        return code == null ? null : code.code;
    }
}
