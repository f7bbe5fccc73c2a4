package com.garrator.sugermarry.wrapper.qiniuyun;

import android.util.Base64;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs upload tokens for the upload service (Qiniu's scheme). The put policy
 * {"scope":bucket,"deadline":seconds} is encoded with URL-safe Base64, signed with HMAC-SHA1 under the
 * secret key, and the token is "accessKey:encodedSign:encodedPolicy". The service recomputes the sign
 * with its copy of the secret key and refuses the upload if it differs or the deadline has passed.
 */
public final class Auth {

    /** How long a token stays valid, in seconds. */
    private static final long EXPIRES = 3600;

    private final String accessKey;
    private final SecretKeySpec secretKey;

    private Auth(String accessKey, SecretKeySpec secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    public static Auth create(String accessKey, String secretKey) {
        // Null or empty keys fail here with IllegalArgumentException, before any token can be
        // built.
        if (accessKey == null || accessKey.isEmpty() || secretKey == null || secretKey.isEmpty()) {
            throw new IllegalArgumentException("empty key");
        }
        return new Auth(accessKey, new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
    }

    /** A token that lets its holder upload into {@code bucket} for the next hour. */
    public String uploadToken(String bucket) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", bucket);
        // Unix seconds: milliseconds divided by 1000, plus 3600. A wrong device clock shifts the
        // deadline by the same amount.
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + EXPIRES);
        String encodedPolicy = encode(policy.toString().getBytes(StandardCharsets.UTF_8));
        // The HMAC covers the encoded policy text, not the raw JSON, so the signed bytes and the
        // third part must be the same string.
        return accessKey + ":" + encode(hmacSha1(encodedPolicy.getBytes(StandardCharsets.UTF_8))) + ":" + encodedPolicy;
    }

    private byte[] hmacSha1(byte[] data) {
        try {
            // A Mac holds state between init and doFinal, so each call takes its own instead of
            // sharing one.
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKey);
            return mac.doFinal(data);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // HmacSHA1 is a required platform algorithm, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }

    /** URL-safe Base64 ('-' and '_' for '+' and '/'), with padding, on one line. */
    private static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
