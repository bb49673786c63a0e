/*
 * Reads device, network and app properties from Android system services for the rest of the
 * library. getDeviceUniqueId starts from the Android ID; when that is missing or equals a rejected
 * value, it falls back to the telephony device ID or the Wi-Fi MAC address. The chosen ID is
 * hashed together with the model through sha1Hex and cached in a static field. Many getters return
 * an empty string, null or a fixed name when a permission is missing or a call fails, instead of
 * throwing. networkTypeToName maps telephony network codes to generation names.
 */
package com.netease.loginapi.util;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.loginapi.NELog;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

public class DeviceUtil {

    private static final String TAG = "DeviceUtil";

    private static final long TIMEOUT_MS = 5 * 60 * 1000;
    private static final int LIMIT = 100;

    /**
     * Values 1 to 16 match TelephonyManager's network type codes; -1 is this class's own code for
     * Wi-Fi.
     */
    public static final int NETWORK_TYPE_WIFI = -1;
    public static final int NETWORK_TYPE_UNKNOWN = 0;
    public static final int NETWORK_TYPE_GPRS = 1;
    public static final int NETWORK_TYPE_EDGE = 2;
    public static final int NETWORK_TYPE_UMTS = 3;
    public static final int NETWORK_TYPE_CDMA = 4;
    public static final int NETWORK_TYPE_EVDO_0 = 5;
    public static final int NETWORK_TYPE_EVDO_A = 6;
    public static final int NETWORK_TYPE_1XRTT = 7;
    public static final int NETWORK_TYPE_HSDPA = 8;
    public static final int NETWORK_TYPE_HSUPA = 9;
    public static final int NETWORK_TYPE_HSPA = 10;
    public static final int NETWORK_TYPE_IDEN = 11;
    public static final int NETWORK_TYPE_EVDO_B = 12;
    public static final int NETWORK_TYPE_LTE = 13;
    public static final int NETWORK_TYPE_EHRPD = 14;
    public static final int NETWORK_TYPE_HSPAP = 15;
    public static final int NETWORK_TYPE_GSM = 16;

    public static final String NETWORK_NAME_UNKNOWN = "UNKNOWN";
    public static final String NETWORK_NAME_2G = "2G";
    public static final String NETWORK_NAME_3G = "3G";
    public static final String NETWORK_NAME_4G = "4G";
    public static final String NETWORK_NAME_WIFI = "WIFI";

    /**
     * An Android ID equal to this value, ignoring case, is treated as unusable and replaced
     * through getFallbackId.
     */
    public static final String INVALID_ANDROID_ID = "9774d56d682e549c";

    private static LocationManager locationManager;

    /**
     * Returns the cached ID whenever one exists. With a null context and no cache it returns null,
     * unlike the empty string it returns when no source ID is found. Only a successful hash is
     * cached, so a failed lookup is retried on the next call.
     */
    public static String getDeviceUniqueId(Context context){
        if(null == context || null != cachedDeviceId)
            return cachedDeviceId;

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(TextUtils.isEmpty(androidId) || INVALID_ANDROID_ID.equalsIgnoreCase(androidId)){
            androidId = getFallbackId(context);
        }
        if(TextUtils.isEmpty(androidId)){
            return "";
        }

        String model = DeviceUtil.getModel();
        // The model is appended before hashing, so the same source ID on a different model gives a
        // different result.
        String deviceId = DeviceUtil.sha1Hex(androidId + model);
        if(null == deviceId){
            return "";
        }
        DeviceUtil.cachedDeviceId = deviceId;
        return deviceId;
    }

    /**
     * Tries the telephony device ID, then the Wi-Fi MAC address, and returns "" when both are
     * empty.
     */
    private static String getFallbackId(Context context) {
        String deviceId = getDeviceId(context);
        if(!TextUtils.isEmpty(deviceId)){
            return deviceId;
        }
        String macAddress = getMacAddress(context);
        if(!TextUtils.isEmpty(macAddress)){
            return macAddress;
        }
        return "";
    }

    /**
     * Needs READ_PHONE_STATE; without it, or with a null context, the result is "". A null from
     * TelephonyManager.getDeviceId is passed through unchanged.
     */
    public static String getDeviceId(Context context){
        String deviceId = "";
        if(null != context
                && PackageManager.PERMISSION_GRANTED == context.getPackageManager()
                .checkPermission(Manifest.permission.READ_PHONE_STATE, context
                        .getPackageName())){
            TelephonyManager telephonyManager = (TelephonyManager)context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if(null != telephonyManager){
                deviceId = telephonyManager.getDeviceId();
            }
        }
        return deviceId;
    }

    /**
     * Either location permission is enough. GPS is preferred when both providers are enabled, and
     * any exception, including a SecurityException, gives null.
     */
    public static Location getLastKnownLocation(Context context)
    { try {
        String provider = null;
        Location result = null;
        if ((!DeviceUtil.hasPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}))
                && (!DeviceUtil.hasPermissions(context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}))) {
            return null;
        }
        LocationManager locManager = (LocationManager)context
                .getSystemService(Context.LOCATION_SERVICE);
        // Passing true lists only the providers that are currently enabled.
        List providers = locManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        else {
            return null;
        }
        result = locManager.getLastKnownLocation(provider);
        if (null == result) {
            return null;
        }
        return result;
    } catch (Exception e) { }
        return null;
    }

    public static String getModel() {
        return Build.MODEL;
    }


    /**
     * The address is read only below API 23; on newer versions, without ACCESS_WIFI_STATE, or with
     * a null context, the result is "".
     */
    public static String getMacAddress(Context context){
        String macAddr = "";
        if(null != context
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                && PackageManager.PERMISSION_GRANTED == context.getPackageManager()
                .checkPermission(Manifest.permission.ACCESS_WIFI_STATE, context
                        .getPackageName())){
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(null !=wifiInfo){
                macAddr =  wifiInfo.getMacAddress();
            }
        }
        return macAddr;
    }

    /**
     * Digests the UTF-8 bytes with the "SHA" algorithm and prints the digest as a positive
     * hexadecimal number. BigInteger.toString drops leading zeros, so a digest whose first byte is
     * 0x0a gives a string starting with "a", shorter than 40 characters. A null text or any
     * failure gives null.
     */
    public static String sha1Hex(String text)
    {
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA");
            byte[] input = text.getBytes("UTF-8");
            byte[] digest = messageDigest.digest(input);
            BigInteger number = new BigInteger(1, digest);
            return number.toString(16);
        }
        catch (Exception e){
        }
        return null;
    }

    /**
     * Any phone type other than PHONE_TYPE_NONE counts as "Mobile". A failure, such as a missing
     * telephony service, is logged and gives null.
     */
    private static String getPhoneType(Context context){
        try{
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE){
                return "Mobile";
            }else{
                return "PAD";
            }
        }catch(Exception e){
            NELog.d(TAG,"getType fail: "+ NELog.stackWriter(e));
        }
        return null;
    }

    /**
     * Behaves like getDeviceId, except that an exception is logged and turned into null.
     */
    public static String getDeviceIdSafe(Context context){
        try{
            return getDeviceId(context);
        }catch(Exception e){
            NELog.d(TAG,"getDeviceId fail: "+ NELog.stackWriter(e));
        }
        return null;
    }

    /**
     * 获取用户IMSI，无权限时返回null
     */
    public static String getImsi(Context context) {
        try{
            String imsi = null;
            if (context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return imsi;
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSubscriberId may itself return null, for example when no SIM is present.
            imsi = telephonyManager.getSubscriberId();
            return imsi;
        }catch(Exception e){
            NELog.d(TAG,"getIMSI fail: "+NELog.stackWriter(e));
            return  null;
        }
    }

    /**
     * Never returns null: a missing ID or any failure gives "".
     */
    public static String getAndroidId(Context context){
        try{
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if(androidId == null){
                androidId = "";
            }
            return androidId;
        }catch(Exception e){

        }
        return "";
    }

    /**
     * Returns the BSSID of the current Wi-Fi connection. Without the permission, or on any
     * failure, the result is "". A null BSSID, which occurs when there is no connection, is
     * returned as is.
     */
    public static String getRouterMacAddress(Context context){
        try{
            String routerMacAddress = "";
            if (!hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                return routerMacAddress;
            }
            WifiManager wifiManager = (WifiManager) context.getSystemService(Service.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            routerMacAddress = wifiInfo.getBSSID();
            return routerMacAddress;
        }catch(Exception e){
            NELog.d(TAG,"getRouterMacAddress fail: "+NELog.stackWriter(e));
        }
        return "";
    }

    public static String getIpAddress2(Context context){
        try{
            if (!hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                return "";
            }
            WifiManager wifiManager = (WifiManager) context.getSystemService(Service.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            InetAddress inetAddress = InetAddress.getByName(String.format(Locale
                    .getDefault(), "%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff)));
            return inetAddress.getHostAddress().toString();
        }catch(UnknownHostException e){

        }
        return "";
    }

    /**
     * Checks a single permission against this app's own package name.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getModelNoSpaces(){
        return Build.MODEL.replace(" ", "");
    }

    public static String getOsName(){
        return "android";
    }

    public static String getSdkVersion(){
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getAppVersionName(Context context) {
        String versionName = "?";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            NELog.e(TAG, NELog.stackWriter(e));
        }
        return versionName;
    }

    /**
     * Returns width and height in pixels joined by "*", for example "1080*1920", or null for a
     * null context.
     */
    public static String getScreenResolution(Context context){
        if(context == null) {
            return null;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        StringBuilder sb = new StringBuilder();
        sb.append(displayMetrics.widthPixels);
        sb.append("*");
        sb.append(displayMetrics.heightPixels);
        return sb.toString();
    }

    /**
     * Returns true as soon as a file named su exists in any of the five listed directories. Only
     * the file's existence is checked, and context is not used.
     */
    public static boolean isRooted(Context context){
        boolean result = false;
        String[] paths = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        try{
            for(int i = 0; i < paths.length; i++){
                File su = new File(paths[i] + "su");
                if(su != null && su.exists()){
                    result = true;
                    break;
                }
            }
        }catch(Exception e){
            NELog.e(TAG,NELog.stackWriter(e));
        }
        return result;
    }

    public static boolean isEmulator(Context context){
        return NELoginJni.isEmulator(context);
    }

    //获取运营商名字
    public static String getSimOperator(Context context) {
        try{
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getSimOperatorName();
        }catch(Exception e){
            return "";
        }
    }

    /**
     * Wi-Fi takes priority when it is connected; otherwise the telephony network type is mapped. A
     * failure, such as a missing telephony service, gives "UNKNOWN".
     */
    public static String getNetworkTypeName(Context context)
    {
        int type = -1;
        try
        {
            if (!isWifiConnected(context)) {
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                type = telephonyManager.getNetworkType();
            } else {
                type = NETWORK_TYPE_WIFI;
            }
            return networkTypeToName(type);
        }
        catch (Exception e)
        {
        }
        return NETWORK_NAME_UNKNOWN;
    }

    /**
     * Every listed permission must be granted. A null or empty array gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions){
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        if (permissions != null)  {
            for (String permission : permissions) {
                boolean granted = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(permission, packageName));
                if (!granted) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Codes that are not listed get the code appended, so 20 gives "UNKNOWN_20". Code 0 returns
     * plain "UNKNOWN" straight away.
     */
    private static String networkTypeToName(int type)
    {   String result;
        switch (type)
        {
            case NETWORK_TYPE_WIFI:
                result = NETWORK_NAME_WIFI;
                break;
            case NETWORK_TYPE_GPRS:
            case NETWORK_TYPE_EDGE:
            case NETWORK_TYPE_CDMA:
            case NETWORK_TYPE_1XRTT:
            case NETWORK_TYPE_IDEN:
            case NETWORK_TYPE_GSM:
                result = NETWORK_NAME_2G;
                break;
            case NETWORK_TYPE_UMTS:
            case NETWORK_TYPE_EVDO_0:
            case NETWORK_TYPE_EVDO_A:
            case NETWORK_TYPE_HSDPA:
            case NETWORK_TYPE_HSUPA:
            case NETWORK_TYPE_HSPA:
            case NETWORK_TYPE_EVDO_B:
            case NETWORK_TYPE_EHRPD:
            case NETWORK_TYPE_HSPAP:
                result = NETWORK_NAME_3G;
                break;
            case NETWORK_TYPE_LTE:
                result = NETWORK_NAME_4G;
                break;
            case NETWORK_TYPE_UNKNOWN:
                return NETWORK_NAME_UNKNOWN;
            default:
                result = NETWORK_NAME_UNKNOWN;
        }
        if (result.equalsIgnoreCase(NETWORK_NAME_UNKNOWN)) {
            result = new StringBuilder().append(result).append("_").append(type).toString();
        }
        return result;
    }

    /**
     * Without ACCESS_NETWORK_STATE this reports false. With no active network, info is null and
     * the resulting exception is caught, which also gives false.
     */
    private static boolean isWifiConnected(Context context){
        try{
            String permNames[] = {Manifest.permission.ACCESS_NETWORK_STATE};
            if (!hasPermissions(context, permNames)) {
                return false;
            }

            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connManager.getActiveNetworkInfo();
            return info.getTypeName().equals("WIFI");
        } catch (Exception e){
            return false;
        }
    }

    /**
     * True only when an active network exists and is both available and connected. The method is
     * synchronized on the class.
     */
    public static synchronized boolean isNetworkAvailable(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable() && info.isConnected();
    }

    /**
     * Set only by getDeviceUniqueId after a successful hash, and kept for the life of the process.
     */
    private static String cachedDeviceId = null;
}
