/*
 * Request for the old init call, sent before any id or key exists. Its two plain fields are filled
 * from NEConfig and the device when serialization starts, so the values current at send time are
 * used.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.DeviceUtil;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.SerializeCallback;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.List;

/**
 * 旧的初始化请求(/services/initMobApp)。此时还没有SDK的id与key，无从加密，
 * 所以不是RequestParams：product与uniqueID作为普通表单字段发送。
 */
public class InitMobAppRequest implements Parameterizable, SerializeCallback {

    private String product;
    private String uniqueID;

    @Override
    public void onPreSerialize() {
        product = NEConfig.getProduct();
        uniqueID = DeviceUtil.getDeviceUniqueId(URSdk.getContext());
        // Both must be non-empty; otherwise serialization stops with IO error 1003.
        if (!Commons.notEmpty(product, uniqueID)) {
            throw URSException.ofIO(1003, "Product or uniqueID is empty");
        }
    }

    @Override
    public List<NameValuePair> onSerialized(List<NameValuePair> params) {
        return params;
    }

    @Override
    public boolean addNullValue() {
        return false;
    }
}
