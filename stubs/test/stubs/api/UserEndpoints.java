// Stand-in for the app's web API (which can't be had): the account endpoints that the app's
// login API classes (us.renbenix.baby360.login.api.*) and login model call, on host
// api.example (LoginConfig.HOST = "https://api.example", the account server address of
// cloudshare.support.Config). Every reply is worked out from the request and the stored accounts
// and codes. `sig` is not checked (the app's secrets are placeholders).
package stubs.api;

public final class UserEndpoints {
    public static final String HOST = "api.example";

    private UserEndpoints() {
    }

    public static void register(Router router, final Users users, final SmsCodes codes) {
        // ApiPhoneSendVerifyCode: mobile, type ("register", "login", "forgetPass") -> data: true
        router.register(HOST, "/api/mobile/sendverifycode", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                String mobile = Users.checkPhone(request.param("mobile"));
                String type = request.param("type");
                checkFitsType(users, mobile, type);
                codes.issue(mobile, type);
                return Boolean.TRUE;
            }
        });

        // ApiPhoneGetVerifyCode: mobile -> data: {verifyCode}
        router.register(HOST, "/api/mobile/getCode", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                String mobile = Users.checkPhone(request.param("mobile"));
                java.util.Map<String, Object> data = new java.util.LinkedHashMap<String, Object>();
                data.put("verifyCode", codes.issue(mobile, null).code);
                return data;
            }
        });

        // ApiPhoneRegister: mobile -> data: true and a "register" code sent, for a new number;
        // 10541 / 10542 for a number that already has an account.
        router.register(HOST, "/api/mobile/register", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                String mobile = Users.checkPhone(request.param("mobile"));
                users.checkNotRegistered(mobile);
                codes.issue(mobile, "register");
                return Boolean.TRUE;
            }
        });

        // ApiPhoneCheck: mobile -> 200 for a free number, 10541 / 10542 for a taken one.
        router.register(HOST, "/api/mobile/check", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                users.checkNotRegistered(Users.checkPhone(request.param("mobile")));
                return Boolean.TRUE;
            }
        });

        // ApiPhoneVerify: mobile, verifyCode -> data: the account (made here for a new number).
        router.register(HOST, "/api/mobile/verify", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                String mobile = Users.checkPhone(request.param("mobile"));
                SmsCodes.Code code = codes.use(mobile, request.param("verifyCode"));
                Users.Account account = users.byMobile(mobile);
                if (account == null) {
                    account = users.create(mobile);
                }
                account.forgetPass = "forgetPass".equals(code.type) ? 1 : 0;
                return account.toJson();
            }
        });

        // ApiPhoneLogin: mobile, password (MD5.password_md5) -> data: the account.
        router.register(HOST, "/api/mobile/login", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                String mobile = Users.checkPhone(request.param("mobile"));
                Users.Account account = users.byMobile(mobile);
                if (account == null) {
                    throw new ApiError(Status.NO_SUCH_USER, "no account for " + mobile);
                }
                if (!account.hasPassword()) {
                    throw new ApiError(Status.REGISTERED_WITHOUT_PASSWORD, "registered, without a password");
                }
                if (!account.password.equals(request.param("password"))) {
                    throw new ApiError(Status.WRONG_PASSWORD, "wrong password");
                }
                return account.toJson();
            }
        });

        // ApiPhoneFindPassword: mobile -> a "forgetPass" code sent; data: the account without its token.
        router.register(HOST, "/api/mobile/forgetpassword", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                String mobile = Users.checkPhone(request.param("mobile"));
                Users.Account account = users.byMobile(mobile);
                if (account == null) {
                    throw new ApiError(Status.NO_SUCH_USER, "no account for " + mobile);
                }
                codes.issue(mobile, "forgetPass");
                java.util.Map<String, Object> data = account.toJson();
                data.remove("token");
                return data;
            }
        });

        // ModifyPassword (login.model): password (MD5.password_md5), userId, token -> data: the
        // account with a new token (the old one stops working).
        router.register(HOST, "/api/mobile/modifypassword", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Users.Account account = users.authenticate(request);
                account.password = request.require("password");
                account.forgetPass = 0;
                account.token = users.newToken();
                return account.toJson();
            }
        });

        // ApiPhoneBind: mobile [, password] for the signed-in account -> data: the account.
        router.register(HOST, "/api/mobile/binding", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Users.Account account = users.authenticate(request);
                String mobile = Users.checkPhone(request.param("mobile"));
                if (!mobile.equals(account.mobile)) {
                    users.checkNotRegistered(mobile);
                    users.changeMobile(account, mobile);
                }
                String password = request.param("password");
                if (password != null && !password.isEmpty()) {
                    account.password = password;
                }
                return account.toJson();
            }
        });

        // ApiPhoneBindEmail: email for the signed-in account -> data: the account.
        router.register(HOST, "/api/mobile/bindingEmail", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Users.Account account = users.authenticate(request);
                account.email = request.require("email");
                return account.toJson();
            }
        });

        // User.changeAvatar: avatar (a Base64 image) for the signed-in account -> data: the account,
        // whose avatar is now a URL on photos.example that serves the image.
        router.register(HOST, "/api/user/modifyAvatar", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Users.Account account = users.authenticate(request);
                byte[] image;
                try {
                    image = java.util.Base64.getMimeDecoder().decode(request.require("avatar"));
                } catch (IllegalArgumentException e) {
                    throw new ApiError(Status.BAD_REQUEST, "avatar is not Base64");
                }
                users.setAvatar(account, image);
                return account.toJson();
            }
        });

        // User.changeNickname: nickname for the signed-in account -> data: the account.
        router.register(HOST, "/api/user/modifyNickname", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Users.Account account = users.authenticate(request);
                account.nickname = request.require("nickname");
                return account.toJson();
            }
        });

        // The avatars uploaded above: GET photos.example/avatar/<userId>/<n>.jpg -> the image.
        router.registerPrefix(Users.AVATAR_HOST, Users.AVATAR_PATH, new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                byte[] image = users.avatarImage(request.path);
                if (image == null) {
                    return new ApiReply(404, "text/plain; charset=utf-8", new byte[0]);
                }
                return new ApiReply(200, "image/jpeg", image);
            }
        });

        // ApiUserInfo / GetUserInfo: GET with userId, token in the query -> data: the account.
        router.register(HOST, "/api/user/info", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                return users.authenticate(request).toJson();
            }
        });
    }

    /**
     * A "register" code only goes to a number with no account (else 10541 / 10542); a "login" or
     * "forgetPass" code only to a number with one (else 10511).
     */
    private static void checkFitsType(Users users, String mobile, String type) throws ApiError {
        if ("register".equals(type)) {
            users.checkNotRegistered(mobile);
        } else if (("login".equals(type) || "forgetPass".equals(type)) && users.byMobile(mobile) == null) {
            throw new ApiError(Status.NO_SUCH_USER, "no account for " + mobile);
        }
    }
}
