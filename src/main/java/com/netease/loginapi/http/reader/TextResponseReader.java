/*
 * Parses a plain-text body into an ErrorResult subclass, or returns the raw text when the builder
 * wants String. Blank lines are dropped, parseCode joins the leading all-digit lines into one
 * code, the next line becomes the description and, when more lines follow, the last line becomes
 * the message. The result class is instantiated reflectively and filled in, and a code outside the
 * builder's accepted codes raises a business URSException.
 */
package com.netease.loginapi.http.reader;

import android.text.TextUtils;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.library.ErrorResult;
import com.netease.loginapi.util.Commons;
import com.netease.urs.android.http.HttpResponse;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 服务端返回文本数据。
 * 开头连续的数字行拼接为code，其后第一行为描述，存在多行时最后一行为消息。
 * 返回{@link ErrorResult}子类
 */
public class TextResponseReader implements ResponseReader {

    private static final Class OWNER_CLASS = TextResponseReader.class;

    /**
     * 行分割符。
     */
    private static final String LINE_SEPARATOR = "\n";

    @Override
    public Object read(URSHttp.HttpCommsBuilder<?, ?> builder, HttpResponse response) throws URSException {

        if (builder == null) {
            throw URSException.ofRuntime(-1, "用于解析的Comms Reader为空");
        }

        try {
            String resp = response.getResponseAsString(DEFAULT_CHARSET);

            // An empty body fails before any parsing, even when the builder wants String.
            if (TextUtils.isEmpty(resp)) {
                throw URSException.ofIO(1022, OWNER_CLASS
                        + "The response is empty");
            }

            // When no result class was asked for, the builder itself is switched to ErrorResult,
            // so later reads through the same builder see that class.
            if (builder.getResultClass() == null) {
                builder.want(ErrorResult.class);
            }

            if (String.class.isAssignableFrom(builder.getResultClass())) {
                return resp;
            }

            // 解析响应
            String[] responseLines = resp.split(LINE_SEPARATOR);

            /*
             * 过滤掉空行
             */
            responseLines = removeBlankLines(responseLines);

            // A body made only of whitespace lines ends up here.
            if (responseLines.length == 0) {
                throw URSException.ofIO(1023, "文本响应信息错误[ " + resp
                        + " ]");
            }

            int offsetCount = 0;
            int code;
            String message = null, description = null;
            try {
                // For the lines "1", "23", "bad password", "x", "retry" the code is 123 and the
                // offset 2.
                int offsetAndCode[] = parseCode(responseLines);
                offsetCount = offsetAndCode[0];
                code = offsetAndCode[1];
            } catch (NumberFormatException e) {
                throw URSException.ofIO(1023, "无法从文本响应信息中解析code[ " + resp
                        + " ]");
            }

            // Continuing the example, description is "bad password" and message is "retry" while
            // the middle line "x" is ignored; with only one text line the message stays null.
            if (responseLines.length > offsetCount) {
                // 至少一个描述字符
                // 获取message与description
                description = responseLines[offsetCount];
                if (responseLines.length > (offsetCount + 1)) {
                    // 两条或以上的描述字符
                    message = responseLines[responseLines.length - 1];
                }
            }

            // 解析
            ErrorResult result = null;

            // newInstance needs an accessible no-argument constructor; any failure while building
            // or filling the result is reported as a runtime error naming the class.
            if (ErrorResult.class.isAssignableFrom(builder.getResultClass())) {
                try {
                    result = (ErrorResult) builder.getResultClass().newInstance();
                    result.setCode(code);
                    result.setMessage(message);
                    result.setDescription(description);
                } catch (Exception e) {
                    throw URSException.ofRuntime(-1, OWNER_CLASS
                            + ":无法构造"
                            + builder.getResultClass().getCanonicalName());
                }
            } else {
                throw URSException.ofRuntime(-1, OWNER_CLASS + ":不支持的构造类型"
                        + builder.getResultClass().getCanonicalName());
            }

            if (result == null) {
                return null;
            }

            // The exception text prefers the description and falls back to the message when the
            // description is empty.
            if (!Commons.inArray(result.getCode(), builder.getAcceptCode())) {
                // 业务异常
                throw URSException
                        .ofBisuness(code,
                                        TextUtils.isEmpty(description) ? message : description);
            }

            result.onResponseDecoded();
            return result;
        } catch (Exception e) {
            URSException.throwError(e);
        }
        return null;
    }

    /**
     * 过滤空行
     */
    private String[] removeBlankLines(String[] lines) {
        if (lines == null) {
            return new String[0];
        }

        ArrayList<String> validLines = new ArrayList<String>(lines.length);
        for (String line : lines) {
            // Lines holding only whitespace count as blank; kept lines are stored untrimmed.
            if (line.trim().length() != 0) {
                validLines.add(line);
            }
        }

        // When nothing was dropped the input array itself is returned.
        if (validLines.size() == lines.length) {
            // 无空行
            return lines;
        }

        // 存在无效空行
        return validLines.toArray(new String[validLines.size()]);
    }

    /**
     * 取Code值，从第一行开始取code，使用数字识器，若当前行不是数值则终止识器。同时返回返回偏移量。
     * 
     * @param lines 响应行
     * @return 一个int数组，[offset, code]
     * @throws NumberFormatException
     */
    private int[] parseCode(String[] lines) throws NumberFormatException {
        StringBuilder code = new StringBuilder();
        int compiledCount = 0;
        // matches() requires the whole trimmed line to be digits, so a line such as "12a" or "-1"
        // ends the scan.
        Pattern pattern = Pattern.compile("\\d+");
        for (String line : lines) {
            line = line.trim();
            if (pattern.matcher(line).matches()) {
                code.append(line);
                compiledCount++;
            } else {
                break;
            }
        }

        return new int[] {
                compiledCount, Integer.valueOf(code.toString())
        };
    }

    @Override
    public Object findBizError(HttpResponse response) throws URSException {
        return null;
    }
}
