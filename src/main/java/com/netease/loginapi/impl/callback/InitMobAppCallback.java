/*
 * Copies the id and key from an OldSdkInitResult into NEConfig and then marks the old init as
 * done. Any other result changes nothing, and the method always returns false.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.BaseCommsCallback;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.library.vo.OldSdkInitResult;
import com.netease.loginapi.util.Commons;

/**
 * Result of the old init (/services/initMobApp): keeps the SDK id and key issued by the service.
 */
public class InitMobAppCallback extends BaseCommsCallback {

    @Override
    public boolean handleResponse(Object result, URSAPIBuilder builder, int code, Object tag) {
        if (result instanceof OldSdkInitResult) {
            OldSdkInitResult initResult = (OldSdkInitResult) result;
            // OldSdkInitResult refuses a reply without id and key, so both are there.
            if (Commons.notEmpty(initResult.getSdkId(), initResult.getSdkKey())) {
                // The id and key are stored before oldInitDone, so the done mark follows the
                // values it stands for.
                NEConfig.setId(initResult.getSdkId());
                NEConfig.setKey(initResult.getSdkKey());
                NEConfig.oldInitDone();
            }
        }
        return false;
    }
}
