/*
 * Part of a stand-in for the sign-in service the SDK talks to, which cannot be had here; this is
 * not the real service. One request to the stand-in, with the helpers its handlers share: the
 * form fields, the SDK client found by `id`, the decrypted `params`, and the reply writers (JSON
 * for the SDK's BaseResult types, text lines for its ErrorResult types).
 */
package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInCall {

    /**
     * Thrown by a handler to refuse a request with a business code; the stand-in answers it in
     * the form of the path (JSON {"code","message"} or text lines "code\nmessage").
     */
    public static final class Refusal extends Exception {
        public final int code;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final SignInStandIn service;
    private final String path;
    private final SignInStandIn.ReplyForm form;
    private final Map<String, String> fields;
    private SignInStandIn.SdkClient client;
    private Map<String, String> params;
    private String contentType;
    private String body;
    /** The request body as received, for bodies that are not a form (e.g. gzipped JSON). */
    byte[] rawBody;

    StandInCall(SignInStandIn service, String path, SignInStandIn.ReplyForm form, String formBody) {
        this.service = service;
        this.path = path;
        this.form = form;
        Map<String, String> formFields;
        try {
            formFields = parseForm(formBody);
        } catch (IllegalArgumentException notAForm) {
            // a body that is not a form (e.g. gzipped JSON, read through rawBody()) has no fields
            formFields = new LinkedHashMap<String, String>();
        }
        this.fields = Collections.unmodifiableMap(formFields);
    }

    public String path() {
        return path;
    }

    public SignInStandIn service() {
        return service;
    }

    // ---- request ----

    /** The form fields, URL-decoded. */
    public Map<String, String> fields() {
        return fields;
    }

    /** The request body's bytes as received. */
    public byte[] rawBody() {
        return rawBody;
    }

    public String field(String name) {
        return fields.get(name);
    }

    public String requireField(String name) throws Refusal {
        String value = fields.get(name);
        if (value == null || value.isEmpty()) {
            throw new Refusal(SignInStandIn.CODE_BAD_REQUEST, "missing field " + name);
        }
        return value;
    }

    /** The SDK client named by the form field `id` (issued at init); refused when unknown. */
    public SignInStandIn.SdkClient client() throws Refusal {
        if (client == null) {
            String id = field("id");
            SignInStandIn.SdkClient found = id == null ? null : service.sdkClient(id);
            if (found == null) {
                throw new Refusal(SignInStandIn.CODE_UNKNOWN_SDK, "unknown SDK id");
            }
            client = found;
        }
        return client;
    }

    /** The SDK key of the client, with which `params` and encrypted replies are made. */
    public String sdkKey() throws Refusal {
        return client().key;
    }

    /** The `params` field decrypted with the SDK key. */
    public Map<String, String> params() throws Refusal {
        if (params == null) {
            params = decryptParams(sdkKey());
        }
        return params;
    }

    /**
     * Decrypts the `params` field with the given key and splits it into pairs on "&" and the
     * first "=", without URL-decoding (ParamBuilder joins them unescaped).
     */
    public Map<String, String> decryptParams(String key) throws Refusal {
        String cipherText = requireField("params");
        String plain;
        try {
            plain = StandInCrypto.aesDecrypt(cipherText, key);
        } catch (Exception e) {
            throw new Refusal(SignInStandIn.CODE_BAD_REQUEST, "params cannot be decrypted");
        }
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : plain.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                map.put(pair, "");
            } else {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    public String param(String name) throws Refusal {
        return params().get(name);
    }

    public String requireParam(String name) throws Refusal {
        String value = param(name);
        if (value == null || value.isEmpty()) {
            throw new Refusal(SignInStandIn.CODE_BAD_REQUEST, "missing parameter " + name);
        }
        return value;
    }

    // ---- reply ----

    /** AES with the SDK key, as CryptoUtil.decrypt(message, NEConfig.getKey()) reads it. */
    public String encrypt(String plain) throws Refusal {
        try {
            return StandInCrypto.aesEncrypt(plain, sdkKey());
        } catch (Refusal r) {
            throw r;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** {"code":code,"message":message, ...extra} (extra values: strings, numbers, booleans). */
    public void replyJson(int code, String message, Map<String, ?> extra) {
        Map<String, Object> all = new LinkedHashMap<String, Object>();
        all.put("code", code);
        all.put("message", message);
        if (extra != null) {
            all.putAll(extra);
        }
        reply("application/json;charset=utf-8", toJson(all));
    }

    public void replyJson(int code, String message) {
        replyJson(code, message, null);
    }

    /**
     * Text lines as TextResponseReader reads them: the code, the description and, when given,
     * the message as the last line.
     */
    public void replyText(int code, String description, String message) {
        StringBuilder sb = new StringBuilder().append(code).append('\n').append(description);
        if (message != null) {
            sb.append('\n').append(message);
        }
        reply("text/plain;charset=utf-8", sb.toString());
    }

    /** Answers a refusal in the form of the path. */
    void replyRefusal(Refusal refusal) {
        String message = refusal.getMessage() == null ? "refused" : refusal.getMessage();
        if (form == SignInStandIn.ReplyForm.TEXT) {
            replyText(refusal.code, message, null);
        } else {
            replyJson(refusal.code, message);
        }
    }

    private void reply(String contentType, String body) {
        this.contentType = contentType;
        this.body = body;
    }

    String contentType() {
        return contentType;
    }

    String body() {
        return body;
    }

    // ---- formats ----

    /**
     * "k1=v1&k2=v2" without escaping, as Commons.parseURLQueryParam / fromUrlQuery read it.
     * Takes names and values in turn; a null value is left out.
     */
    public static String query(Object... namesAndValues) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(namesAndValues[i]).append('=').append(namesAndValues[i + 1]);
        }
        return sb.toString();
    }

    /** A flat JSON object of strings, numbers, booleans and nulls. */
    public static String toJson(Map<String, ?> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, ?> e : map.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            jsonString(sb, e.getKey());
            sb.append(':');
            Object v = e.getValue();
            if (v == null || v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else {
                jsonString(sb, v.toString());
            }
        }
        return sb.append('}').toString();
    }

    private static void jsonString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }

    /** application/x-www-form-urlencoded, UTF-8, as UrlEncodedFormEntity writes it. */
    static Map<String, String> parseForm(String body) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (body == null || body.isEmpty()) {
            return map;
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(urlDecode(name), urlDecode(value));
        }
        return map;
    }

    static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
