package nl.alvinor.socie.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** JWTs (HS256) signed with a key made when the server starts: header.payload.signature, base64url. */
public class Tokens {
    private final byte[] key = new byte[32];

    public Tokens() {
        new SecureRandom().nextBytes(key);
    }

    /** Signs the claims, adding iat and exp (now + lifetimeSeconds). */
    public String sign(JsonObject claims, long lifetimeSeconds) {
        long now = System.currentTimeMillis() / 1000;
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + lifetimeSeconds);
        String header = encode("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = encode(claims.toString().getBytes(StandardCharsets.UTF_8));
        return header + "." + payload + "." + encode(mac(header + "." + payload));
    }

    /**
     * The claims of a token this server signed, of the given "typ", not expired longer than
     * graceSeconds ago; null otherwise.
     */
    public JsonObject verify(String token, String typ, long graceSeconds) {
        if (token == null) {
            return null;
        }
        String[] parts = token.trim().split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] expected = mac(parts[0] + "." + parts[1]);
            if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2]))) {
                return null;
            }
            JsonObject claims = JsonParser.parseString(
                    new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            long now = System.currentTimeMillis() / 1000;
            if (!typ.equals(Store.str(claims, "typ")) || claims.get("exp").getAsLong() + graceSeconds < now) {
                return null;
            }
            return claims;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private byte[] mac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
