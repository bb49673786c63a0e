/*
 * Part of a stand-in for the sign-in service the SDK talks to, which cannot be had here; this is
 * not the real service nor the real log collector. A collector path for the SDK's log upload
 * (LogDump's RecoverLogRequest): it takes the JSON-RPC body, gzipped or plain, reads the device
 * index (index_2) with the SDK key of index_1, checks its signature, decrypts each "id|cipher"
 * record of index_3 with the key of its id, keeps the records and answers {"code","message"}.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.GZIPInputStream;

public final class LogRoutes {

    /** The collector path; LogDump's own URL names the same path on its collector host. */
    public static final String PATH = "/customers/access";

    private static final Map<SignInStandIn, List<String>> RECORDS =
            Collections.synchronizedMap(new WeakHashMap<SignInStandIn, List<String>>());

    private LogRoutes() {
    }

    public static void install(SignInStandIn s) {
        RECORDS.put(s, Collections.synchronizedList(new ArrayList<String>()));
        s.route(PATH, SignInStandIn.ReplyForm.JSON, LogRoutes::recoverLog);
    }

    /** The decrypted records the collector has taken, in the order they came. */
    public static List<String> records(SignInStandIn s) {
        List<String> list = RECORDS.get(s);
        synchronized (list) {
            return new ArrayList<String>(list);
        }
    }

    private static void recoverLog(StandInCall call) throws Exception {
        JSONObject rpc;
        JSONArray parameters;
        try {
            rpc = new JSONObject(new String(ungzip(call.rawBody()), StandardCharsets.UTF_8));
            parameters = new JSONArray(rpc.getString("parameters"));
        } catch (JSONException | IOException e) {
            throw new StandInCall.Refusal(SignInStandIn.CODE_BAD_REQUEST, "not a JSON-RPC body: " + e);
        }
        if (!"sdk-log-service".equals(rpc.optString("serviceName"))
                || !"recoverLog".equals(rpc.optString("methodName"))) {
            throw new StandInCall.Refusal(SignInStandIn.CODE_BAD_REQUEST, "unknown method");
        }
        String id = index(parameters, "index_1");
        SignInStandIn.SdkClient client = call.service().sdkClient(id);
        if (client == null) {
            throw new StandInCall.Refusal(SignInStandIn.CODE_UNKNOWN_SDK, "unknown SDK id");
        }
        checkDevice(decryptQuery(index(parameters, "index_2"), client.key), client);

        List<String> taken = new ArrayList<String>();
        for (String record : index(parameters, "index_3").split("#")) {
            record = record.trim();
            if (record.isEmpty()) {
                continue;
            }
            int bar = record.indexOf('|');
            SignInStandIn.SdkClient owner = bar < 0 ? null : call.service().sdkClient(record.substring(0, bar));
            if (owner == null) {
                throw new StandInCall.Refusal(SignInStandIn.CODE_BAD_REQUEST, "record of no known SDK id");
            }
            try {
                taken.add(StandInCrypto.aesDecrypt(record.substring(bar + 1), owner.key));
            } catch (GeneralSecurityException | RuntimeException e) {
                throw new StandInCall.Refusal(SignInStandIn.CODE_BAD_REQUEST, "record cannot be decrypted");
            }
        }
        RECORDS.get(call.service()).addAll(taken);
        call.replyJson(SignInStandIn.CODE_OK, taken.size() + " records");
    }

    /** model, uniqueID, uniqueID_cf, ctt, sign: the device of the SDK client, signed with native key 1. */
    private static void checkDevice(Map<String, String> device, SignInStandIn.SdkClient client)
            throws Exception {
        String uniqueId = device.get("uniqueID");
        String ctt = device.get("ctt");
        String sign = device.get("sign");
        if (uniqueId == null || ctt == null || sign == null || !uniqueId.equals(device.get("uniqueID_cf"))) {
            throw new StandInCall.Refusal(SignInStandIn.CODE_BAD_REQUEST, "device index incomplete");
        }
        if (!uniqueId.equals(client.uniqueId)) {
            throw new StandInCall.Refusal(SignInStandIn.CODE_BAD_REQUEST, "another device");
        }
        if (!StandInCrypto.verify(logSignKey(), StandInCall.urlDecode(sign), uniqueId + uniqueId + ctt)) {
            throw new StandInCall.Refusal(SignInStandIn.CODE_BAD_SIGN, "bad signature");
        }
    }

    /** The public half of the key the native stand-in answers for getConsts(1). */
    private static PublicKey logSignKey() throws GeneralSecurityException {
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) StandInCrypto.privateKey(
                System.getProperty(SignInStandIn.CONST_PROPERTY_PREFIX + 1));
        return KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
    }

    private static String index(JSONArray parameters, String name) throws StandInCall.Refusal {
        for (int i = 0; i < parameters.length(); i++) {
            JSONObject one = parameters.optJSONObject(i);
            if (one != null && one.has(name)) {
                return one.optString(name);
            }
        }
        throw new StandInCall.Refusal(SignInStandIn.CODE_BAD_REQUEST, "missing " + name);
    }

    private static Map<String, String> decryptQuery(String cipherHex, String key) throws StandInCall.Refusal {
        String plain;
        try {
            plain = StandInCrypto.aesDecrypt(cipherHex, key);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new StandInCall.Refusal(SignInStandIn.CODE_BAD_REQUEST, "index cannot be decrypted");
        }
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : plain.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    /** The body sent with no Content-Encoding: gzip is told by its magic bytes 1f 8b. */
    private static byte[] ungzip(byte[] body) throws IOException {
        if (body.length < 2 || (body[0] & 0xff) != 0x1f || (body[1] & 0xff) != 0x8b) {
            return body;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
