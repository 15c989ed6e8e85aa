// Stand-in for the app's web API (which can't be had): the accounts it knows, kept in memory.
// An account is made when a phone number first passes /api/mobile/verify with a code issued for
// it; other stores (albums, timeline, uploads) find the signed-in account with authenticate().
package stubs.api;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class Users {
    /** Mobile numbers as the app's sign-up screen takes them: 11 digits starting with 1. */
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byId = new LinkedHashMap<String, Account>();
    private final Map<String, Account> byMobile = new LinkedHashMap<String, Account>();
    private int nextId = 100001;
    /** Where uploaded avatars are served: http://photos.example/avatar/<userId>/<n>.jpg. */
    public static final String AVATAR_HOST = "photos.example";
    public static final String AVATAR_PATH = "/avatar/";
    private final Map<String, byte[]> avatars = new LinkedHashMap<String, byte[]>();

    public static class Account {
        public final String userId;
        public String mobile;
        /** The password as the app sends it (MD5.password_md5 of what the user typed); null: none set. */
        public String password;
        public String token;
        public String nickname = "";
        public String avatar = "";
        public String email = "";
        /** 1 while the account signed in with a "forgetPass" code and has not set a new password. */
        public int forgetPass;

        Account(String userId) {
            this.userId = userId;
        }

        public boolean hasPassword() {
            return password != null && !password.isEmpty();
        }

        /** The `data` of the user replies: the fields of the app's User.Info. */
        public Map<String, Object> toJson() {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("userId", userId);
            map.put("token", token);
            map.put("mobile", mobile);
            map.put("nickname", nickname);
            map.put("avatar", avatar);
            map.put("email", email);
            map.put("setPass", hasPassword() ? 1 : 0);
            map.put("forgetPass", forgetPass);
            return map;
        }
    }

    public static boolean isPhone(String mobile) {
        return mobile != null && PHONE.matcher(mobile).matches();
    }

    /** Throws 10518 unless mobile is a well-formed number. */
    public static String checkPhone(String mobile) throws ApiError {
        if (!isPhone(mobile)) {
            throw new ApiError(Status.BAD_PHONE, "bad mobile number: " + mobile);
        }
        return mobile;
    }

    public Account byMobile(String mobile) {
        return byMobile.get(mobile);
    }

    public Account byId(String userId) {
        return byId.get(userId);
    }

    public Account create(String mobile) {
        Account account = new Account(String.valueOf(nextId++));
        account.mobile = mobile;
        // A new account is named after its number until the user picks a nickname.
        account.nickname = mobile;
        account.token = newToken();
        byId.put(account.userId, account);
        byMobile.put(mobile, account);
        return account;
    }

    /** Keeps image as the account's avatar under a new URL (the old URL stays valid). */
    public void setAvatar(Account account, byte[] image) {
        String path = AVATAR_PATH + account.userId + "/" + (avatars.size() + 1) + ".jpg";
        avatars.put(path, image);
        account.avatar = "http://" + AVATAR_HOST + path;
    }

    /** The avatar image served at path, or null. */
    public byte[] avatarImage(String path) {
        return avatars.get(path);
    }

    public void changeMobile(Account account, String mobile) {
        if (account.mobile != null) {
            byMobile.remove(account.mobile);
        }
        account.mobile = mobile;
        byMobile.put(mobile, account);
    }

    public String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * The account that sent the request: its id ("userId" or "uid") and token ("token" or
     * "userToken", the names the app's common parameters use) must match; else status 401.
     */
    public Account authenticate(ApiRequest request) throws ApiError {
        String userId = first(request.param("userId"), request.param("uid"));
        String token = first(request.param("token"), request.param("userToken"));
        Account account = userId == null ? null : byId.get(userId);
        if (account == null || token == null || !token.equals(account.token)) {
            throw new ApiError(Status.NOT_SIGNED_IN, "not signed in");
        }
        return account;
    }

    private static String first(String a, String b) {
        return a != null && !a.isEmpty() ? a : (b != null && !b.isEmpty() ? b : null);
    }

    /** Throws 10541 or 10542 when mobile already belongs to an account. */
    public void checkNotRegistered(String mobile) throws ApiError {
        Account account = byMobile(mobile);
        if (account != null) {
            if (account.hasPassword()) {
                throw new ApiError(Status.REGISTERED_WITH_PASSWORD, "registered, with a password");
            }
            throw new ApiError(Status.REGISTERED_WITHOUT_PASSWORD, "registered, without a password");
        }
    }
}
