package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server's account endpoints (stand-in): SMS verify codes, password change with the old-password
 * and code checks, display name and avatar photo of the signed-in account. State: the "account"
 * object (its "password", "needResetPwd", "name", "photoUrl"), "verifyCodes" (the code last sent per
 * account, as the SMS would carry it) and "photos" (photo key to Base64 image).
 * Secrets arrive encrypted as the app's EncryptUtils does it: AES under the MD5 of the account, Base64.
 */
final class AccountEndpoints {

    private static final Random random = new Random();

    private AccountEndpoints() {
    }

    static void register(StubServer s) {
        s.route("/openaccess/newrest/sendVerifyCode", AccountEndpoints::sendVerifyCode);
        s.route("/openaccess/newrest/changePasswordWithVerifyCode", AccountEndpoints::changePassword);
        s.route("/openaccess/user/updateName", AccountEndpoints::updateName);
        s.route("/openaccess/user/updatePhoto", AccountEndpoints::updatePhoto);
        s.route("/openaccess/user/photo", AccountEndpoints::photo);
    }

    /** The signed-in account when {@code login} is its phone, email or id; else null. */
    private static JsonObject accountOf(State state, String login) {
        JsonObject account = state.account();
        for (String field : new String[]{"phone", "email", "id"}) {
            JsonElement value = account.get(field);
            if (value != null && !value.isJsonNull() && value.getAsString().equals(login)) {
                return account;
            }
        }
        return null;
    }

    private static Object sendVerifyCode(Call call) {
        String login = call.require("account");
        JsonObject account = accountOf(call.state(), login);
        if (account == null && Boolean.parseBoolean(call.param("needVerify", "false"))) {
            throw new ApiError(1004, "No account " + login);
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        call.state().obj("verifyCodes").addProperty(login, code);
        return null;
    }

    private static Object changePassword(Call call) throws Exception {
        String login = call.require("account");
        JsonObject account = accountOf(call.state(), login);
        if (account == null) {
            throw new ApiError(1004, "No account " + login);
        }
        JsonElement sent = call.state().obj("verifyCodes").get(login);
        if (sent == null || !sent.getAsString().equals(decrypt(login, call.require("verifyCode")))) {
            throw new ApiError(1001, "Wrong verify code");
        }
        String oldPassword = call.param("oldPassword", "");
        if (oldPassword.isEmpty()) {
            // only an account that must reset its password may skip the old one
            JsonElement reset = account.get("needResetPwd");
            if (reset == null || !reset.getAsBoolean()) {
                throw new ApiError(1003, "Enter your current password");
            }
        } else if (!account.get("password").getAsString().equals(decrypt(login, oldPassword))) {
            throw new ApiError(1002, "Wrong current password");
        }
        account.addProperty("password", decrypt(login, call.require("newPassword")));
        account.addProperty("needResetPwd", false);
        call.state().obj("verifyCodes").remove(login);
        return null;
    }

    /** The signed-in account, when the call carries its token. */
    private static JsonObject signedIn(Call call) {
        JsonObject account = call.state().account();
        JsonElement token = account.get("openToken");
        if (token == null || !token.getAsString().equals(call.param("token"))) {
            throw new ApiError(401, "Sign in again");
        }
        return account;
    }

    /** The account's entry in "users" gets the same value. */
    private static void setOnUser(Call call, JsonObject account, String field, String value) {
        account.addProperty(field, value);
        JsonObject user = call.state().find("users", "id", account.get("id").getAsString());
        if (user != null) {
            user.addProperty(field, value);
        }
    }

    private static Object updateName(Call call) {
        JsonObject account = signedIn(call);
        setOnUser(call, account, "name", call.require("name").trim());
        return null;
    }

    private static Object updatePhoto(Call call) {
        JsonObject account = signedIn(call);
        String photo = call.require("photo");
        Base64.getDecoder().decode(photo); // refuses what is not Base64
        String key = call.state().newId("photo");
        call.state().obj("photos").addProperty(key, photo);
        setOnUser(call, account, "photoUrl", key);
        return key;
    }

    private static Object photo(Call call) {
        JsonElement photo = call.state().obj("photos").get(call.require("id"));
        if (photo == null) {
            throw new ApiError(404, "No photo " + call.param("id"));
        }
        return new StubServer.Raw("image/jpeg", Base64.getDecoder().decode(photo.getAsString()));
    }

    private static String decrypt(String key, String encrypted) throws Exception {
        byte[] rawKey = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rawKey, "AES"));
        try {
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new ApiError(400, "Could not read the encrypted value");
        }
    }
}
