/*
 * Loads a properties file read as UTF-8 and offers typed lookups. Each lookup falls back to a
 * default when the key is missing or its value does not parse.
 */
package com.netease.loginapi.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class PropertiesReader {

    private Properties properties;

    public PropertiesReader(File file) throws UnsupportedEncodingException,
            FileNotFoundException, IOException {
        if (file == null) {
            // A null file is reported as FileNotFoundException rather than NullPointerException.
            throw new FileNotFoundException("No property file found");
        }
        properties = new Properties();
        // Loading through a Reader applies UTF-8 instead of the ISO-8859-1 used by
        // Properties.load(InputStream). The reader is closed even if load throws.
        InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "utf-8");
        try {
            properties.load(reader);
        } finally {
            reader.close();
        }
    }

    public String getString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        try {
            // The default goes through its string form. With default 3 and the key absent, "3"
            // parses back to 3. A value of "abc" throws NumberFormatException, and the default is
            // returned.
            return Integer.valueOf(getString(key, defaultValue + ""));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public float getFloat(String key, float defaultValue) {
        try {
            // The same fallback applies. For example, default 1.5f becomes "1.5" and parses back
            // unchanged.
            return Float.valueOf(getString(key, defaultValue + ""));
        } catch (Exception e) {
            return defaultValue;
        }
    }

}
