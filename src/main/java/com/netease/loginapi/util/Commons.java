/*
 * Stateless static helpers for null and empty checks, tolerant string-to-number parsing with
 * caller defaults, and array and class lookups. Query strings are split into a map by
 * parseURLQueryParam, which findURLQueryParam reads directly and fromUrlQuery turns into JSON and
 * then into an object through SJson. The remaining helpers build a code-to-message table from
 * Android string-array resources, validate emails, URL-encode text and resolve a URL's host
 * address.
 */
package com.netease.loginapi.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.netease.loginapi.expose.MethodReserved;
import com.netease.loginapi.util.json.SJson;

import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Commons implements MethodReserved {

    /**
     * 判断集合是否NULL或是空
     */
    public static boolean isCollectionEmpty(Collection collection) {
        return collection == null || collection.size() == 0;
    }

    /**
     * 判断Map是否NULL或是空
     */
    public static boolean isMapEmpty(Map map) {
        return map == null || map.size() == 0;
    }

    /**
     * Linear scan of the array; a null array gives false.
     */
    public static boolean inArray(int value, int[] array) {
        if (array == null) {
            return false;
        }
        for (int item : array) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null value or array gives false; comparison uses value.equals, so null elements in the
     * array are harmless.
     */
    public static <T> boolean inArray(T value, T[] array) {
        if (array == null || value == null) {
            return false;
        }
        for (T item : array) {
            if (value.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns "" instead of null when the key is missing or json is null. Callers cannot tell a
     * missing key from an empty string.
     */
    public static Object jsonValue(JSONObject json, String key) {
        try {
            return json.get(key);
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * 说明：判断是否有为NULL的对象
     *
     * @return 有NULL对象时返回<code>false</code>,<br>
     * 全不为NULL时返回<code>true</code>
     */
    public static boolean notNull(Object... objs) {
        // With no arguments the loop never runs and the result is true.
        for (Object obj : objs) {
            if (obj == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Non-String objects are only checked for null; a String must have at least one character, so
     * " " passes because TextUtils.isEmpty checks length, not whitespace.
     */
    public static boolean notEmpty(Object... objs) {
        for (Object obj : objs) {
            if (obj == null) {
                return false;
            }
            if (obj instanceof String) {
                if (TextUtils.isEmpty((String) obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 说明：字符串转Int
     *
     * @param s  数字字符串
     * @param defaultValue 转换失败时的默认值
     */
    public static int asInt(String s, int defaultValue) {
        // Null, surrounding whitespace and values outside int range all return defaultValue.
        try {
            return Integer.valueOf(s);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 说明：字符串转Bool
     *
     * @param s  布尔字符串
     * @param defaultValue 转换失败时的默认值
     */
    public static boolean asBool(String s, boolean defaultValue) {
        try {
            // Only "true" or "false" in any letter case are accepted. Values such as "1" or "yes"
            // return defaultValue.
            if (!TextUtils.isEmpty(s) && ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s))) {
                return Boolean.valueOf(s);
            } else {
                return defaultValue;
            }
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 字符串转float
     *
     * @param s 字符串
     * @param defaultValue 转换失败时的默认值
     * @see #asInt(String, int)
     */
    public static float asFloat(String s, float defaultValue) {
        try {
            // Float.valueOf trims surrounding whitespace and accepts "NaN" and "Infinity", so "
            // 1.5 " gives 1.5 rather than the default.
            return Float.valueOf(s);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double asDouble(String s, double defaultValue) {
        try {
            // Same rules as asFloat: whitespace is trimmed, and null or malformed text returns
            // defaultValue.
            return Double.valueOf(s);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long asLong(String s, long defaultValue) {
        try {
            // Unlike the float and double parsers, surrounding whitespace is not trimmed, so " 7"
            // returns defaultValue, as does a value outside the long range.
            return Long.valueOf(s);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String delHiddenStr(String s) {
        // Every whitespace character is removed; for example "a b\tc\n" becomes "abc". The \s*
        // branch also matches empty spans, which are replaced by nothing. A null s throws
        // NullPointerException, and the pattern is compiled again on each call.
        return Pattern.compile("\\s*|\t|\r|\n").matcher(s).replaceAll("");
    }

    /**
     * Returns null for an empty url or key, and also when the key is absent; for "a=1&b=" the key
     * b gives "".
     */
    public static String findURLQueryParam(String url, String key) {
        if (!notEmpty(url, key)) {
            return null;
        }
        return parseURLQueryParam(url).get(key);
    }

    /**
     * Pairs are split on & and then on =, with no URL decoding. "k=" splits to one part and maps k
     * to "", "=v" maps the empty key to v, a pair such as "t=a=b" has three parts and is dropped,
     * and a repeated key keeps its last value.
     */
    public static Map<String, String> parseURLQueryParam(String url) {
        if (!notEmpty(url)) {
            return null;
        }
        String[] array = url.split("&");
        Map<String, String> params = new HashMap<String, String>(array.length);
        for (String pair : array) {
            String[] keyValue = pair.split("=");
            if (keyValue.length == 2) {
                params.put(keyValue[0], keyValue[1]);
            } else if (keyValue.length == 1) { //处理value部分是空的情况
                params.put(keyValue[0], "");
            }
        }
        return params;
    }

    /**
     * 说明：在数组中搜索某字符串获得位置
     *
     * @return 未搜到返回-1<br>
     */
    public static <T> int indexInArray(T[] array, T val) {
        // Returns the position of the first element equal to val.
        int index = 0;
        for (T item : array) {
            // A null val or array throws NullPointerException.
            if (val.equals(item)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * 说明：判断类是否之类<br>
     * 例如：obj instanceof Thread
     *
     * @param childClass 　　子类
     * @param parentClass 　父类
     */
    public static boolean classInstanceOf(Class<?> childClass, Class<?> parentClass) {
        // True when childClass is parentClass itself, a subclass of it or an implementor of it; a
        // null argument gives false.
        return notNull(childClass, parentClass) && parentClass.isAssignableFrom(childClass);
    }

    /**
     * 验证手机号码(仅判断是否为空)
     */
    public static boolean vertifyMobileNumber(String phoneNumber) {
        return !TextUtils.isEmpty(phoneNumber);
    }

    /**
     * 验证邮箱
     */
    public static boolean verifyEmail(String email) {
        if (email == null)
            return false;
        Pattern pattern = Pattern.compile("([0-9a-zA-Z_])+@([0-9a-zA-Z])+(.){1}[a-zA-Z0-9]+");
        Matcher m = pattern.matcher(email);
        return m.matches();
    }

    public static <T> T fromUrlQuery(String query, Class<T> clazz) {
        // The query is turned into a map, then into a JSON object whose values are all strings,
        // then mapped onto clazz, so the field names of clazz must equal the query keys. Empty
        // input returns null.
        Map<String, String> param = Commons.parseURLQueryParam(query);
        if (param != null) {
            String json = SJson.toJson(param);
            if (!TextUtils.isEmpty(json)) {
                return SJson.fromJson(json, clazz);
            }
        }
        return null;
    }

    public static String safeURLEncode(String str) {
        if (str == null) {
            return null;
        }
        try {
            // Form encoding in UTF-8, so a space becomes "+"; null input returns null and any
            // exception returns "".
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Each item of every listed string array must read "{code}-{message}"; "1001-Wrong password"
     * puts "Wrong password" under key 1001. A message that contains "-" splits into more than two
     * parts and throws. A code repeated in a later array overwrites the earlier message, and null
     * ids give an empty table.
     */
    public static SparseArray<String> errorMessageMap(Context context, int... ids) {
        SparseArray<String> array = new SparseArray<String>();
        if (ids != null) {
            for (int id : ids) {
                String[] msgs = context.getResources().getStringArray(id);
                if (msgs != null) {
                    for (String item : msgs) {
                        String[] split = item.split("-");
                        if (split.length != 2) {
                            throw new RuntimeException("The format of error code&message array's item must be {code}-{message}");
                        }
                        int code;
                        try {
                            // Only the code is trimmed; the message is stored exactly as it
                            // follows the dash.
                            code = Integer.valueOf(split[0].trim());
                        } catch (Exception e) {
                            throw new NumberFormatException("Can not convert code " + split[0] + " into integer");
                        }
                        array.put(code, split[1]);
                    }
                }
            }
        }
        return array;
    }

    public static String getHostIP(URL actionUrl) throws UnknownHostException {
        // A null URL returns the text "URL INVALID" instead of an address; otherwise the host is
        // resolved through InetAddress, which may block and throws UnknownHostException when the
        // name cannot be resolved.
        return actionUrl == null ? "URL INVALID" : InetAddress.getByName(actionUrl.getHost()).getHostAddress();
    }

}
