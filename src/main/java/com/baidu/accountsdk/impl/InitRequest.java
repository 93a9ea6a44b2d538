/*
 * Builds the initialization request with command 101 and handles its reply. Each buildRequestBody
 * call generates a fresh random session key, signs it with the stored sign key, and encrypts each
 * device identifier with it through putEncrypted, and getKey returns that same key. On error 0,
 * handleResponse requires a 32-byte SessionId and a complete SdkConfig before storing the session
 * and config. It then applies the optional domain, config version and server time fields and saves
 * storage. Codes 1002 and 1003 instead store a public key or clear the session and set the flag
 * that isReady reports.
 */
package com.baidu.accountsdk.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.accountsdk.utils.LogUtils;
import com.baidu.android.common.util.CommonParam;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化请求
 */
public class InitRequest extends BaseRequest<Void> {
    private static final short requestCode = 101;

    /**
     * Replaced on every buildRequestBody call. It encrypts the request fields and becomes the
     * stored session key on success, so the reply must be handled by the instance that built the
     * body.
     */
    private byte[] sessionKey;

    /**
     * Set only for error 1002 or 1003, never on success, and never reset to false once set.
     */
    private boolean ready = false;

    private InitRequest(Context context, String url, AccountStorage storage) {
        super(context, url, storage);
    }

    public static InitRequest create(Context context) {
        InitRequest request = new InitRequest(context, AccountConfig.accountUrl, AccountStorage.getInstance());
        request.setRequestType(0);
        request.setCommand(requestCode);
        return request;
    }

    private static byte[] generateKey() {
        return CryptoUtil.randomKey();
    }

    @Override
    protected JSONObject buildRequestBody(AccountStorage storage) throws JSONException {
        // The key must exist before the putEncrypted calls below, because each of them encrypts
        // with sessionKey.
        sessionKey = generateKey();

        JSONObject jsonObject = new JSONObject();
        Context context = getContext();

        // Unlike the fields below, Sign is not encrypted with the session key. It is computed from
        // the key itself with the stored sign key.
        jsonObject.put("Sign", Encoder.encode(Signer.sign(storage.getSignKey(getContext()), sessionKey)));

        // A missing identifier is still sent as the encryption of an empty string. A field whose
        // encryption throws is left out of the JSON and the build carries on.
        putEncrypted(storage, jsonObject, "AppKey", storage.getAppKey());
        putEncrypted(storage, jsonObject, "IMSI", getImsi(context));
        putEncrypted(storage, jsonObject, "IMEI", getImei(context));
        putEncrypted(storage, jsonObject, "AdId", getAdId(context));
        putEncrypted(storage, jsonObject, "MAC", getMac(context));
        putEncrypted(storage, jsonObject, "ICCID", getIccid(context));

        String mcc = DeviceInfo.getMccFromSimOperator(context);
        putEncrypted(storage, jsonObject, "MCC", mcc);

        String mnc = DeviceInfo.getMncFromSimOperator(context);
        putEncrypted(storage, jsonObject, "MNC", mnc);


        // CUID and the version fields are sent in plain form, not encrypted.
        jsonObject.put("CUID", getCuid(context));
        jsonObject.put("AppVersionName", PackageUtils.getVersionName(getContext()));

        jsonObject.put("AppVersionCode", PackageUtils.getVersionCode(getContext()));

        return jsonObject;
    }

    /**
     * Any exception from the CUID lookup, or a null result, yields an empty string.
     */
    private static String getCuid(Context context) {
        String cuid = "";
        try {
            cuid = CommonParam.getCUID(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cuid == null) {
            cuid = "";
        }

        return cuid;
    }

    private void putEncrypted(AccountStorage storage, JSONObject jsonObject, String key, String value) {
        try {
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            byte[] content = CryptoUtil.encrypt(sessionKey, value.getBytes("utf-8"));
            jsonObject.put(key, Encoder.encode(content));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the key from the last buildRequestBody call, or null before the first build.
     */
    @Override
    protected byte[] getKey() {
        return sessionKey;
    }

    @Override
    protected boolean handleResponse(AccountStorage storage, int error, Pair<String, Void> result, JSONObject response) {
        // Base handling runs first, and this method then overwrites result.first in the cases
        // below.
        super.handleResponse(storage, error, result, response);

        if (error == 0) {
            String sid = JsonUtils.getString(response, "SessionId");
            if (TextUtils.isEmpty(sid)) {
                result.first = missingFieldError("SessionId");
                return false;
            }
            byte[] session = null;
            try {
                // The id is kept as its UTF-8 bytes, not decoded. A 32-character ASCII id gives
                // exactly 32 bytes and passes, while any non-ASCII character takes more than one
                // byte and fails the length check.
                session = sid.getBytes("utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (session == null || session.length != 32) {
                result.first = invalidField("SessionId");
                return false;
            }
            // Pairs the server's session id with the key generated in buildRequestBody.
            CryptoSession cryptoSession = new CryptoSession();
            cryptoSession.setSessionId(session);
            cryptoSession.setKey(sessionKey);

            // SdkConfig is checked before anything is stored, so a reply without a valid config
            // leaves the previous session and config in place.
            SdkConfig config = parseSdkConfig(storage, getContext(), response);
            if (config == null) {
                result.first = invalidField("SdkConfig");
                return false;
            }
            storage.setSdkConfig(config);

            storage.saveSession(getContext(), cryptoSession);

            // The result is already ok here. Failures in the optional fields below are only logged
            // and do not change it.
            result.first = "ok";

            applySeda(response);

            if (!updateBasicConfig(storage, getContext(), response)) {
                LogUtils.print_i("BaiduPlatformSDK", "format " + "BasicConfigVer");
            }

            if (!syncServerTime(storage, response)) {
                LogUtils.print_i("BaiduPlatformSDK", "format ServerTime");
            }

            if (!updateErrorDesc(storage, getContext(), response)) {
                LogUtils.print_i("BaiduPlatformSDK", "format ErrorDescVer");
            }

            // Saves storage once, after every update above has been applied.
            persist(storage, getContext());

        } else if (error == 1002) {
            // No session is saved in this case; the public key is stored and ready is set.
            String pubKey = JsonUtils.getString(response, "PubKey");
            if (TextUtils.isEmpty(pubKey)) {
                result.first = missingFieldError("PubKey");
                return false;
            }
            storage.setPubKey(getContext(), pubKey);
            ready = true;

        } else if (error == 1003) {
            storage.clearSession(getContext());
            ready = true;
        }

        // Every error code reaches true, including codes not handled above; false comes only from
        // the validation failures in the success branch.
        return true;


    }


    /**
     * Returns true only when a ConfigureVersion object holds a non-empty ErrorDescVer, which is
     * then stored.
     */
    private boolean updateErrorDesc(AccountStorage storage, Context context, JSONObject object) {
        boolean ret = false;

        JSONObject jo = object.optJSONObject("ConfigureVersion");
        if (jo != null) {
            String value = JsonUtils.getString(jo, "ErrorDescVer");
            if (!TextUtils.isEmpty(value)) {

                storage.setErrorDescVer(context, value);


                ret = true;
            }
        }
        return ret;
    }

    private void persist(AccountStorage storage, Context context) {
        storage.save(context);
    }

    private boolean applySeda(JSONObject object) {
        boolean ret = false;

        String value = JsonUtils.getString(object, "Seda");
        if (!TextUtils.isEmpty(value)) {


            // Overwrites a static field, so every later reader of AccountConfig.customDomain in
            // the process sees this value.
            AccountConfig.customDomain = value;
            ret = true;
        }

        return ret;
    }

    private boolean updateBasicConfig(AccountStorage storage, Context context, JSONObject object) {
        boolean ret = false;

        JSONObject jo = object.optJSONObject("ConfigureVersion");
        if (jo != null) {
            String value = JsonUtils.getString(jo, "BasicConfigVer");
            if (!TextUtils.isEmpty(value)) {

                storage.setBasicConfigVer(context, value);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Returns a config only when the nested object holds non-empty appid, appkey and tpl. A
     * missing object, an empty field or any exception gives null.
     */
    private SdkConfig parseSdkConfig(AccountStorage storage, Context context, JSONObject object) {
        SdkConfig config = null;

        try {
            JSONObject jo = object.optJSONObject("SdkConfig");
            if (jo != null) {
                JSONObject sdkBaidu = jo.optJSONObject("sdk_baidu");
                if (sdkBaidu != null) {
                    String appId = JsonUtils.getString(sdkBaidu, "appid");
                    String appKey = JsonUtils.getString(sdkBaidu, "appkey");
                    String tpl = JsonUtils.getString(sdkBaidu, "tpl");
                    if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey) &&
                            !TextUtils.isEmpty(tpl)) {
                        config = new SdkConfig();
                        config.setAppId(appId);
                        config.setAppKey(appKey);
                        config.setTpl(tpl);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return config;
    }

    @SuppressLint("SimpleDateFormat")
    private boolean syncServerTime(AccountStorage storage, JSONObject object) {
        boolean ret = false;

        String value = JsonUtils.getString(object, "ServerTime");
        if (!TextUtils.isEmpty(value)) {
            // The pattern has no zone, so the text is read in the device's default time zone. Text
            // that fails to parse leaves the stored server time unchanged and returns false.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                long serverTime = format.parse(value).getTime();
                TimeUtil.setServerTime(serverTime);
                ret = true;
            } catch (ParseException ignore) {

            }
        }
        return ret;
    }


    /**
     * A null or empty device id becomes an empty string.
     */
    private static String getImei(Context context) {
        String result = "";
        String imei = DeviceInfo.getDeviceId(context);
        if (!TextUtils.isEmpty(imei)) {

            result = imei;
        }
        return result;
    }

    private static String getAdId(Context context) {
        String result = "";
        String id = DeviceInfo.getAndroidId(context);
        if (!TextUtils.isEmpty(id)) {

            result = id;
        }

        return result;
    }

    private static String getImsi(Context context) {
        String result = "";
        String imsi = DeviceInfo.getSubscriberId(context);
        if (!TextUtils.isEmpty(imsi)) {

            result = imsi;
        }
        return result;
    }

    /**
     * 只保留mac中的字母和数字，并转为大写
     */
    private static String getMac(Context context) {
        String mac = DeviceInfo.getWifiMacAddress(context);
        String result = "";
        if (!TextUtils.isEmpty(mac)) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < mac.length(); i++) {
                char ch = mac.charAt(i);
                if (Character.isLetterOrDigit(ch)) {
                    builder.append(ch);
                }
            }
            // For example, "aa:bb:cc:11:22:33" becomes "AABBCC112233". Uppercasing uses the
            // default locale.
            result = builder.toString().toUpperCase(Locale.getDefault());
        }
        return result;
    }

    private static String getIccid(Context context) {
        String id = DeviceInfo.getSimSerialNumber(context);
        // Only null is mapped to an empty string here; putEncrypted treats an empty value the same
        // way.
        if (id == null) {
            return "";
        }
        return id;
    }

    /**
     * False until a reply with error 1002 or 1003 has been handled by this instance.
     */
    public boolean isReady() {
        return ready;
    }

    @Override
    protected String getUrl() {
        // AccountConfig.accountUrl is read at call time rather than at creation, and the base URL
        // is used when it is empty.
        return !TextUtils.isEmpty(AccountConfig.accountUrl) ? AccountConfig.accountUrl : super.getUrl();
    }

}
