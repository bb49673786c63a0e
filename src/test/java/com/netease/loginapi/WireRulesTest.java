/*
 * Checks the serialization layer directly, without any server. `RequestParams` is serialized by
 * `ParameterSerializer` into name-value pairs, with the id in plain form and the other pairs
 * encrypted under the SDK key or the request's own key. The `Form` class shows each field rule of
 * the serializer. `SJson` round trips `Outer` and `Inner` through `SerializedKey` names and the
 * `PostParseHook`, and `Loose` shows how JSON nulls and untyped containers are read. `pairs` turns
 * the serialized list into an ordered map so that each test can assert both names and order.
 */
package com.netease.loginapi;

import com.netease.loginapi.annotation.SerializedKey;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.library.RequestParams;
import com.netease.loginapi.util.CryptoUtil;
import com.netease.loginapi.util.json.JsonParseException;
import com.netease.loginapi.util.json.PostParseHook;
import com.netease.loginapi.util.json.SJson;
import com.netease.loginapi.util.json.reflect.TypeToken;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.FieldInterceptor;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;
import com.netease.urs.android.http.utils.parameter.annotation.FormParam;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules that every request and reply rests on: how parameters are serialized and encrypted,
 * and how JSON is read and written.
 */
public class WireRulesTest extends SdkTestBase {

    /**
     * Keeps the pairs in first-seen order and joins the values of a repeated name with commas, so
     * array values "a", "b" become "a,b".
     */
    private static Map<String, String> pairs(List<NameValuePair> list) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (NameValuePair pair : list) {
            String old = map.get(pair.getName());
            map.put(pair.getName(), old == null ? pair.getValue() : old + "," + pair.getValue());
        }
        return map;
    }

    @Test
    public void requestParamsSendTheIdAndTheAddedPairsEncryptedWithTheSdkKey() throws Exception {
        NEConfig.setId("id-1");
        String key = CryptoUtil.generateKey();
        NEConfig.setKey(key);
        // Built with `true`, the request adds a uniqueID and encrypts with the key just set in
        // `NEConfig`, as the decrypted text shows.
        RequestParams request = new RequestParams(true);
        // A null value is skipped, so "skipped" never reaches the encrypted text.
        request.appendParameter("a", 1).appendParameter("skipped", null).appendParameter("b", "x");

        Map<String, String> sent = pairs(ParameterSerializer.serialize(request));

        // Only the id and the encrypted params go out as plain pairs, in that order.
        assertEquals(Arrays.asList("id", "params"), Arrays.asList(sent.keySet().toArray()));
        assertEquals("id-1", sent.get("id"));
        String plain = CryptoUtil.decrypt(sent.get("params"), key);
        // The decrypted text starts with a uniqueID of 40 hex digits, followed by the added pairs
        // in the order they were appended.
        assertTrue(plain, plain.matches("uniqueID=[0-9a-f]{40}&a=1&b=x"));
    }

    @Test
    public void requestParamsUseTheirOwnKeyWhenSetAndRefuseAMissingId() throws Exception {
        RequestParams own = new RequestParams();
        // With the id check disabled and a key of its own, the request sends no id and is
        // encrypted with its own key, not with `NEConfig`'s key.
        own.disableIDCheck();
        own.setAesKey(CryptoUtil.generateKey());
        own.appendParameter("k", "v");
        Map<String, String> sent = pairs(ParameterSerializer.serialize(own));
        assertNull(sent.get("id"));
        // This request was not built with `true`, so the decrypted text holds no uniqueID, only
        // the added pair.
        assertEquals("k=v", CryptoUtil.decrypt(sent.get("params"), own.getAesKey()));

        try {
            // Without an id and with the check still on, `serialize` throws code 1003 at once,
            // before anything is sent.
            ParameterSerializer.serialize(new RequestParams());
            fail("no id: refused before sending");
        } catch (URSException e) {
            assertEquals(1003, e.getCode());
        }
    }

    /**
     * Each field shows one serializer rule: a renamed value, a name attribute, joined array and
     * list values, a JSON-written map, a skipped null, an intercepted value and a skipped
     * transient field.
     */
    static class Form implements Parameterizable, FieldInterceptor {
        @FormParam("renamed") String plain = "p";
        @FormParam(name = "byName") int number = 7;
        String[] array = {"a", "b"};
        List<Integer> list = Arrays.asList(1, 2);
        @FormParam(value = "json", json = true) Map<String, Integer> json = java.util.Collections.singletonMap("n", 1);
        String missing;
        String intercepted = "raw";
        transient String hidden = "h";
        /**
         * Switches `addNullValue`, which decides whether the null field `missing` is sent at all.
         */
        boolean nulls;

        @Override
        public boolean addNullValue() {
            return nulls;
        }

        @Override
        public String work(Field field, String name, Object value) {
            return "intercepted".equals(name) ? "changed" : null;
        }
    }

    @Test
    public void parameterSerializerWritesFieldsByTheirWritersAndNames() throws Exception {
        URSHttp.sync(); // as the SDK does: URSHttp sets the JSON writer of json fields
        Form form = new Form();
        Map<String, String> sent = pairs(ParameterSerializer.serialize(form));
        assertEquals("p", sent.get("renamed"));
        assertEquals("7", sent.get("byName"));
        assertEquals("a,b", sent.get("array"));
        assertEquals("1,2", sent.get("list"));
        assertEquals("{\"n\":1}", sent.get("json"));
        assertEquals("changed", sent.get("intercepted"));
        // A null field is left out while `addNullValue` is false, and a transient field is never
        // sent.
        assertTrue(!sent.containsKey("missing") && !sent.containsKey("hidden"));

        form.nulls = true;
        // Once nulls are allowed, the null field is sent with an empty value.
        assertEquals("", pairs(ParameterSerializer.serialize(form)).get("missing"));
    }

    public static class Inner {
        @SerializedKey("n") int number;
    }

    public static class Outer implements PostParseHook {
        @SerializedKey("user_name") String name;
        long time;
        boolean flag;
        Inner inner;
        List<String> tags;
        /**
         * Transient, so JSON neither writes nor reads it; only `afterParse` sets it, so a true
         * value after `fromJson` shows that the hook ran.
         */
        transient boolean parsed;

        @Override
        public void afterParse() {
            parsed = true;
        }
    }

    @Test
    public void sJsonWritesAndReadsObjectsByTheirSerializedKeys() {
        Outer out = new Outer();
        out.name = "u";
        // A value beyond the int range must come back whole as a long.
        out.time = 1234567890123L;
        out.flag = true;
        out.inner = new Inner();
        out.inner.number = 3;
        out.tags = Arrays.asList("x", "y");

        String json = SJson.toJson(out);
        assertTrue(json, json.contains("\"user_name\":\"u\"") && json.contains("\"n\":3"));

        Outer back = SJson.fromJson(json, Outer.class);
        assertEquals("u", back.name);
        assertEquals(1234567890123L, back.time);
        assertTrue(back.flag && back.parsed);
        assertEquals(3, back.inner.number);
        assertEquals(Arrays.asList("x", "y"), back.tags);

        // The anonymous `TypeToken` subclass keeps the generic type `List<Inner>`, so each element
        // is read as an `Inner` through its "n" key.
        List<Inner> list = SJson.fromJson("[{\"n\":1},{\"n\":2}]", new TypeToken<List<Inner>>() {});
        assertEquals(2, list.get(1).number);

        try {
            // Text that is not JSON makes `fromJson` throw `JsonParseException` instead of
            // returning an object.
            SJson.fromJson("not json", Outer.class);
            fail();
        } catch (JsonParseException expected) {
        }
    }

    public static class Loose {
        String[] names;
        int[] counts;
        List<String> tags;
        Map<String, String> extra;
        /**
         * A raw `ArrayList` without a type argument is not filled: the test expects it to be empty
         * even though the JSON has an element for it.
         */
        java.util.ArrayList raw;
    }

    @Test
    public void sJsonTakesJsonNullEntriesAndIgnoresRawContainers() {
        Loose loose = SJson.fromJson("{\"names\":[\"a\",null],\"counts\":[1,null],\"tags\":[null,\"t\"],"
                + "\"extra\":{\"k\":null},\"raw\":[\"r\"]}", Loose.class);
        // Nulls are handled by container type: a String array keeps the null, an int array gets 0,
        // a List drops it, and a Map keeps the key with a null value.
        assertEquals(Arrays.asList("a", null), Arrays.asList(loose.names));
        assertEquals(1, loose.counts[0]);
        assertEquals(0, loose.counts[1]);
        assertEquals(Arrays.asList("t"), loose.tags);
        assertTrue(loose.extra.containsKey("k") && loose.extra.get("k") == null);
        assertTrue(loose.raw.isEmpty());
    }
}
