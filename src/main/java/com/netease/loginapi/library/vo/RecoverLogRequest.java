/*
 * Builds a JSON-RPC style body asking a log service to recover logs. The constructor collects
 * three indexed parameters: the SDK id, an encrypted device descriptor and the client type.
 * getRawBody wraps these with the service and method names. The constructor throws if the id is
 * missing or the descriptor cannot be built, so every instance holds exactly three entries.
 */
package com.netease.loginapi.library.vo;

import android.content.Context;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.library.RequestParams;
import com.netease.loginapi.util.CryptoUtil;
import com.netease.loginapi.util.DeviceUtil;
import com.netease.loginapi.util.NELoginJni;
import com.netease.loginapi.util.RsaUtil;
import com.netease.loginapi.util.Trace;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.RawBody;
import com.netease.urs.android.http.message.BasicNameValuePair;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日志服务JSON-RPC格式请求
 */
public class RecoverLogRequest extends RequestParams implements RawBody {

    private transient List<NameValuePair> indexParams = new ArrayList<NameValuePair>();

    public RecoverLogRequest(Context applicationContext, String clientType) throws URSException {
        String id = NEConfig.getId();
        if (id==null){
            throw URSException.ofIO(1003, "Can not resolve id parameter");
        }
        // Entries are serialized in list order, index_1 through index_3.
        indexParams.add(new BasicNameValuePair("index_1", id));
        indexParams.add(new BasicNameValuePair("index_2", buildIndexValue(applicationContext)));
        indexParams.add(new BasicNameValuePair("index_3", clientType));
    }

    /**
     * Signs the uuid twice followed by the current time in milliseconds, so a uuid "u" at 1000 ms
     * signs "uu1000". The signature is URL-encoded and placed with model, uuid twice and the
     * timestamp into a query string, which is encrypted with the NEConfig key. Any failure becomes
     * URSException 1003.
     */
    private String buildIndexValue(Context applicationContext) throws URSException {
        String model = DeviceUtil.getModel();
        String uuid = DeviceUtil.getDeviceUniqueId(applicationContext);
        String ctt = System.currentTimeMillis() + "";

        String key = NEConfig.getKey();
        try {
            String sign = RsaUtil.sign(NELoginJni.getConsts(1), String.format("%s%s%s", uuid, uuid, ctt));
            String encoded = URLEncoder.encode(sign, "utf-8");
            String rawParamString = String.format("model=%s&uniqueID=%s&uniqueID_cf=%s&ctt=%s&sign=%s",
                    model, uuid, uuid, ctt, encoded);
            return CryptoUtil.encrypt(rawParamString, key);
        } catch (Exception e) {
            throw URSException.ofIO(1003, "Can not resolve key parameter");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getRawBody() {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("serviceName", "sdk-log-service");
            postJson.put("methodName", "recoverLog");

            JSONArray parameters = new JSONArray();
            NameValuePair pair;
            // index moves in step with i. Each element is a single-key object such as {"index_1":
            // id}.
            int index = 0;
            for (int i = 0; i < indexParams.size(); i++) {
                pair = indexParams.get(i);
                JSONObject container = new JSONObject();
                container.put(pair.getName(), pair.getValue());
                parameters.put(index++, container);
            }
            // parameters is stored as a string, not a nested array, so the body carries escaped
            // JSON text such as "parameters":"[{\"index_1\":...}]".
            postJson.put("parameters", parameters.toString());

        } catch (Exception e) {
            // A failure is logged with its stack trace and then handed to URSException.throwError.
            Trace.pStack(getClass(), e);
            URSException.throwError(e);
        }
        return postJson.toString();
    }

    class SingleParamMap extends HashMap<String, String> {

        SingleParamMap(String name, String value) {
            super(1);
            put(name, value);
        }
    }
}
