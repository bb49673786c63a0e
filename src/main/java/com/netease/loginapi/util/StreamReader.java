/*
 * Reads a whole InputStream into a String using the named charset, and returns null on any
 * failure, including an unknown charset name.
 */
package com.netease.loginapi.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamReader
{
    /**
     * Read the given InputStream and convert to string.
     */
    public static String readToString(InputStream inStr, String inCharset)
    {
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inStr, inCharset));
            char[] buf = new char[1024];
            int len = 0;
            StringBuilder sb = new StringBuilder();
            try
            {
                // Reads up to 1024 characters at a time until end of stream.
                while ((len = reader.read(buf)) != -1)
                    sb.append(buf, 0, len);
            }
            finally
            {
                // Closing the reader also closes inStr, even when a read failed.
                reader.close();
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
