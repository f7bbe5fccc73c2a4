// Stand-in for outside services (not to be had here), served by the backend stand-in under /stub/:
// the SMS outbox, payment confirmation for tests, Qiniu's form upload and the uploaded files, and
// AMap's POI search and reverse geocoding over the places of the seed data.
package com.garrator.stubserver;

import com.garrator.stubserver.BackendServer.Raw;
import com.garrator.stubserver.BackendServer.Req;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static com.garrator.stubserver.BackendServer.arr;
import static com.garrator.stubserver.BackendServer.obj;
import static com.garrator.stubserver.BackendServer.str;

final class ServiceRoutes {

    private ServiceRoutes() {
    }

    static void register(BackendServer b) {
        Store s = b.store;

        b.route("GET", "stub/sms", r -> {
            for (int i = s.outbox.size() - 1; i >= 0; i--) {
                Store.Sms sms = s.outbox.get(i);
                if (sms.phone.equals(r.q("phone"))) {
                    return Raw.json(200, obj("phone", sms.phone, "type", sms.type, "code", sms.code));
                }
            }
            return Raw.json(404, obj("error", "no code sent to " + r.q("phone")));
        });
        b.route("POST", "stub/pay/confirm", r -> ShopRoutes.confirm(s, r.q("orderNo"))
                ? Raw.json(200, obj("orderNo", r.q("orderNo"), "paid", true))
                : Raw.json(404, obj("error", "no unpaid order " + r.q("orderNo"))));
        b.route("GET", "stub/pay/pending", r -> {
            String no = ShopRoutes.pending(s, r.q("phone"));
            return no == null ? Raw.json(404, obj("error", "no unpaid order"))
                    : Raw.json(200, obj("orderNo", no));
        });

        b.route("GET", "stub/files/{*}", r -> {
            byte[] data = s.files.get(r.var("*"));
            if (data == null) {
                return Raw.json(404, obj("error", "no file " + r.var("*")));
            }
            return new Raw(200, type(r.var("*")), data);
        });
        b.route("POST", "stub/qiniu/upload", r -> {
            Map<String, Part> form = multipart(r);
            Part file = form.get("file");
            Part token = form.get("token");
            if (file == null || token == null) {
                return Raw.json(400, obj("error", "token and file are required"));
            }
            String key = form.containsKey("key") ? form.get("key").text() : "";
            // The key defaults to the lowercase hex SHA-1 of the bytes, and that is also the hash
            // answered; Qiniu instead uses its own etag, which is URL-safe base64, as both the
            // default key and the hash.
            String hash = hex(MessageDigest.getInstance("SHA-1").digest(file.data));
            key = key.isEmpty() ? hash : key;
            String problem = checkToken(b, token.text(), key);
            if (problem != null) {
                return Raw.json(401, obj("error", problem));
            }
            // An upload here replaces any file already stored under the key. Qiniu, when the scope
            // names only the bucket, refuses an existing key that holds different content.
            s.files.put(key, file.data);
            return Raw.json(200, obj("key", key, "hash", hash));
        });

        b.route("GET", "stub/amap/poi", r -> {
            String keywords = r.q("keywords").trim();
            String city = r.q("city").trim();
            List<JsonObject> found = new ArrayList<>();
            // Matching is a plain substring test over name, address and district. Results come
            // nearest first when lat/lng are given and in seed order otherwise; AMap's search
            // ranks results by its own relevance.
            for (JsonObject p : nearest(s, r)) {
                String text = str(p, "name") + str(p, "address") + str(p, "district");
                if ((keywords.isEmpty() || text.contains(keywords))
                        && (city.isEmpty() || str(p, "city").contains(city) || city.contains(str(p, "city")))) {
                    found.add(obj("id", str(p, "id"), "name", str(p, "name"), "address", str(p, "address"),
                            "lat", p.get("lat"), "lng", p.get("lng"), "city", str(p, "city"),
                            "province", str(p, "province"), "district", str(p, "district")));
                }
            }
            int size = r.q("size").isEmpty() ? 20 : Integer.parseInt(r.q("size"));
            int page = r.q("page").isEmpty() ? 1 : Integer.parseInt(r.q("page"));
            return Raw.json(200, obj("pois", arr(BackendServer.page(found, page, size))));
        });
        b.route("GET", "stub/amap/regeo", r -> {
            List<JsonObject> near = nearest(s, r);
            if (near.isEmpty()) {
                return Raw.json(404, obj("error", "no places"));
            }
            // The address is taken from the nearest seed place, however far away it is. AMap
            // reverse-geocodes the point itself.
            JsonObject p = near.get(0);
            return Raw.json(200, obj("formattedAddress", str(p, "province") + str(p, "city") + str(p, "district")
                            + str(p, "township") + str(p, "address"), "province", str(p, "province"),
                    "city", str(p, "city"), "district", str(p, "district"), "township", str(p, "township")));
        });
    }

    // ---- Qiniu ---------------------------------------------------------------------------------

    /** Checks an upload token "accessKey:encodedSign:encodedPutPolicy"; null when it is good. */
    private static String checkToken(BackendServer b, String token, String key) throws Exception {
        String[] parts = token.split(":");
        if (parts.length != 3 || !parts[0].equals(b.accessKey)) {
            return "bad token: unknown access key";
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(b.secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String sign = Base64.getUrlEncoder().encodeToString(mac.doFinal(parts[2].getBytes(StandardCharsets.UTF_8)));
        if (!sign.replace("=", "").equals(parts[1].replace("=", ""))) {
            return "bad token: signature does not match";
        }
        JsonObject policy;
        try {
            String text = new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8);
            policy = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return "bad token: unreadable put policy";
        }
        JsonElement deadline = policy.get("deadline");
        if (deadline == null || deadline.getAsLong() < System.currentTimeMillis() / 1000) {
            return "token expired";
        }
        // Only the part of the scope after the colon is compared with the key, and the bucket
        // before it is never checked; Qiniu rejects an upload to a bucket the access key does not
        // own.
        String scope = str(policy, "scope");
        int colon = scope.indexOf(':');
        if (scope.isEmpty() || (colon >= 0 && !scope.substring(colon + 1).equals(key))) {
            return "key does not match the token's scope";
        }
        return null;
    }

    private static final class Part {
        byte[] data = new byte[0];

        String text() {
            return new String(data, StandardCharsets.UTF_8).trim();
        }
    }

    /** The named parts of a multipart/form-data body. */
    private static Map<String, Part> multipart(Req r) {
        Map<String, Part> parts = new HashMap<>();
        String type = r.header("Content-Type");
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                Part p = new Part();
                int end = next - 2;
                p.data = new byte[Math.max(0, end - (headerEnd + 4))];
                System.arraycopy(body, headerEnd + 4, p.data, 0, p.data.length);
                parts.put(name, p);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String type(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".png")) {
            return "image/png";
        }
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (k.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    // ---- AMap ----------------------------------------------------------------------------------

    /** The seed places, nearest to lat/lng first when a position is given, within its radius when one is. */
    private static List<JsonObject> nearest(Store s, Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.places) {
            all.add(e.getAsJsonObject());
        }
        if (!r.q("lat").isEmpty() && !r.q("lng").isEmpty()) {
            double lat = Double.parseDouble(r.q("lat"));
            double lng = Double.parseDouble(r.q("lng"));
            all.sort((a, c) -> Double.compare(distance(a, lat, lng), distance(c, lat, lng)));
            if (!r.q("radius").isEmpty()) {
                double radius = Double.parseDouble(r.q("radius"));
                all.removeIf(p -> distance(p, lat, lng) > radius);
            }
        }
        return all;
    }

    /** Metres from lat/lng to the place (haversine). */
    private static double distance(JsonObject p, double lat, double lng) {
        double dLat = Math.toRadians(p.get("lat").getAsDouble() - lat);
        double dLng = Math.toRadians(p.get("lng").getAsDouble() - lng);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(p.get("lat").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
