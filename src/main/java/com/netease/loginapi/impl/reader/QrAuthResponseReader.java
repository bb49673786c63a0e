/*
 * Reads the QR notify reply with the JSON reader and then checks the result's type, so callers of
 * this reader can always cast what it returns to QrNotifyResult.
 */
package com.netease.loginapi.impl.reader;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.http.reader.JsonResponseReader;
import com.netease.loginapi.library.vo.export.QrNotifyResult;
import com.netease.urs.android.http.HttpResponse;

/**
 * Reads the reply of /services/qrcodenotify: JSON {"code","message"} read into a
 * {@link QrNotifyResult}; a code outside the builder's accepted codes is a business error, as
 * {@link JsonResponseReader} reads it.
 */
public class QrAuthResponseReader extends JsonResponseReader {

    @Override
    public Object read(URSHttp.HttpCommsBuilder<?, ?> builder, HttpResponse response) throws URSException {
        Object result = super.read(builder, response);
        // Any other result type, and a null result, becomes IO error 1020 instead of being handed
        // on.
        if (!(result instanceof QrNotifyResult)) {
            throw URSException.ofIO(1020, "QR notify reply must be read into QrNotifyResult");
        }
        return result;
    }
}
