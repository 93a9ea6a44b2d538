/*
 * Stand-in for the Baidu account server, a sign-in service that no registry serves. It speaks the account
 * SDK's protocol over HTTP on this machine's loopback address and answers each command from the request
 * and its own state: its RSA key pair, the sessions it opened, the users it knows (by BDUSS), the access
 * tokens and auto-login signs it issued, and what it was given (SDK config, find-password URL, service
 * phone, error descriptions). A request is {RequestType, Command, SessionId, Content}, the answer
 * {ResultCode, Content}; the content of request type 4, and of a successful init, is encrypted with the
 * session key (AES-128-CBC, IV first, Base64). A login answers the user name of the passport stand-in's
 * account that the BDUSS belongs to.
 *
 * Commands: 101 init, 102 BDUSS login, 103 auto-login, 104 single-sign-on login, 105 user info,
 * 106 logout, 107 account info, 14 error descriptions, 15 ping.
 * Result codes: 1002 the init's Sign does not open with this server's key (the answer hands over PubKey);
 * 1003 unknown or missing session; 102001 no BDUSS; 103005 the auto-login sign is not one the server
 * issued to that account or was revoked by a logout; 104001 no bduss in the sign-on result;
 * 105001 and 106001 unknown access token; 1 unknown command.
 */
package com.baidu.accountserver;

import com.baidu.sapi2.SapiAccountManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AccountServer {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final HttpServer http;
    private final KeyPair keyPair;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> sessions = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> signs = new HashMap<>();
    private final Map<String, String> tokenSigns = new HashMap<>();
    private JSONObject sdkConfig;
    private String findPasswordUrl;
    private String servicePhone;
    private JSONObject errorDescriptions = new JSONObject();
    private int errorDescVersion;
    private int sessionIdLength = 32;
    private int nextUserId = 10001;
    private int pings;

    private AccountServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            byte[] reply = new byte[0];
            int status = 200;
            try {
                reply = answer(new JSONObject(new String(read(exchange.getRequestBody()), "utf-8"))).toString().getBytes("utf-8");
            } catch (Exception e) {
                status = 400;
            }
            exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        http.start();
    }

    /** Starts a server on a free loopback port. */
    public static AccountServer start() throws Exception {
        return new AccountServer();
    }

    /** The address to give AccountConfig.setAccountUrl. */
    public String getUrl() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/account";
    }

    public void stop() {
        http.stop(0);
    }

    /** The passport product line an init hands over; without it an init answers no SdkConfig. */
    public synchronized AccountServer setSdkConfig(String appId, String appKey, String tpl) throws Exception {
        sdkConfig = new JSONObject().put("appid", appId).put("appkey", appKey).put("tpl", tpl);
        return this;
    }

    public synchronized AccountServer setFindPasswordUrl(String url) {
        findPasswordUrl = url;
        return this;
    }

    public synchronized AccountServer setServicePhone(String phone) {
        servicePhone = phone;
        return this;
    }

    /** Messages by result code (and "Default"); each call is a new version that inits announce. */
    public synchronized AccountServer setErrorDescriptions(JSONObject descriptions) {
        errorDescriptions = descriptions;
        errorDescVersion++;
        return this;
    }

    /** The length of the session ids the server gives out (32; 0 gives none). */
    public synchronized AccountServer setSessionIdLength(int length) {
        sessionIdLength = length;
        return this;
    }

    /** Adds or replaces the user a BDUSS belongs to: profile fields userid, username, realname, ... */
    public synchronized AccountServer putUser(String bduss, JSONObject profile) {
        users.put(bduss, profile);
        return this;
    }

    /** Forgets every session, as when they time out. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    public synchronized int getPingCount() {
        return pings;
    }

    private synchronized JSONObject answer(JSONObject request) throws Exception {
        int command = request.getInt("Command");
        String sessionId = request.optString("SessionId", null);
        byte[] key = sessionId == null ? null : sessions.get(sessionId);
        if (sessionId != null && key == null || key == null && command != 101) {
            return result(1003, new JSONObject());
        }
        if (command == 101) {
            return init(sessionId, request.getJSONObject("Content"));
        }
        boolean encrypted = request.getInt("RequestType") == 4;
        JSONObject in = encrypted ? new JSONObject(decrypt(key, request.getString("Content"))) : request.getJSONObject("Content");
        JSONObject out = new JSONObject();
        int code = 0;
        String bduss;
        switch (command) {
            case 102:
                bduss = in.optString("BDUSS");
                code = bduss.isEmpty() ? 102001 : login(bduss, null, out);
                break;
            case 103:
                bduss = signs.get(in.optString("AutoLoginSign"));
                JSONObject user = bduss == null ? null : users.get(bduss);
                code = user == null || !user.optString("userid").equals(in.optString("AccountIDValue"))
                        ? 103005 : login(bduss, null, out);
                break;
            case 104:
                bduss = in.optString("bduss");
                code = bduss.isEmpty() ? 104001 : login(bduss, in.optString("displayname"), out);
                break;
            case 105:
                bduss = tokens.get(in.optString("Baidu_AccessToken"));
                if (bduss == null) {
                    code = 105001;
                } else {
                    out = new JSONObject(users.get(bduss).toString());
                }
                break;
            case 106:
                String token = in.optString("Baidu_AccessToken");
                code = tokens.remove(token) == null ? 106001 : 0;
                signs.remove(tokenSigns.remove(token));
                break;
            case 107:
                out.putOpt("GetPassword_UserBaidu", findPasswordUrl).putOpt("BaiduServicePhone", servicePhone);
                break;
            case 14:
                out.put("ErrorDescList", errorDescriptions);
                break;
            case 15:
                pings++;
                break;
            default:
                code = 1;
        }
        return result(code, encrypted ? encrypt(key, out) : out);
    }

    private JSONObject init(String oldSessionId, JSONObject in) throws Exception {
        byte[] key;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            key = rsa.doFinal(Base64.getDecoder().decode(in.getString("Sign")));
            decrypt(key, in.getString("AppKey"));
        } catch (Exception e) {
            return result(1002, new JSONObject().put("PubKey", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded())));
        }
        sessions.remove(oldSessionId);
        String sessionId = randomId(sessionIdLength);
        sessions.put(sessionId, key);
        JSONObject out = new JSONObject()
                .put("ConfigureVersion", new JSONObject().put("ErrorDescVer", String.valueOf(errorDescVersion)).put("BasicConfigVer", "1"))
                .put("ServerTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        if (sessionIdLength > 0) {
            out.put("SessionId", sessionId);
        }
        if (sdkConfig != null) {
            out.put("SdkConfig", new JSONObject().put("sdk_baidu", sdkConfig));
        }
        return result(0, encrypt(key, out));
    }

    /**
     * A BDUSS the server has not seen is a passport account logging in for the first time: a new user.
     * The passport that issued the BDUSS names the account; username is the name a sign-on handed over.
     */
    private int login(String bduss, String username, JSONObject out) throws Exception {
        if (!users.containsKey(bduss)) {
            users.put(bduss, new JSONObject().put("userid", String.valueOf(nextUserId++)).putOpt("username", username));
        }
        users.get(bduss).putOpt("username", SapiAccountManager.getInstance().getAccountService().getUsername(bduss));
        String token = randomId(32);
        String sign = randomId(32);
        tokens.put(token, bduss);
        signs.put(sign, bduss);
        tokenSigns.put(token, sign);
        JSONObject profile = users.get(bduss);
        for (Iterator<String> names = profile.keys(); names.hasNext(); ) {
            String name = names.next();
            out.put(name, profile.get(name));
        }
        out.put("Baidu_AccessToken", token).put("Baidu_AccessToken_ExpireTime", "2592000").put("AutoLoginSign", sign);
        return 0;
    }

    private String randomId(int length) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < length; i++) {
            id.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return id.toString();
    }

    private static JSONObject result(int code, Object content) throws Exception {
        return new JSONObject().put("ResultCode", code).put("Content", content);
    }

    private String encrypt(byte[] key, JSONObject json) throws Exception {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] body = aes.doFinal(json.toString().getBytes("utf-8"));
        byte[] data = new byte[16 + body.length];
        System.arraycopy(iv, 0, data, 0, 16);
        System.arraycopy(body, 0, data, 16, body.length);
        return Base64.getEncoder().encodeToString(data);
    }

    private static String decrypt(byte[] key, String text) throws Exception {
        byte[] data = Base64.getDecoder().decode(text);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        return new String(aes.doFinal(data, 16, data.length - 16), "utf-8");
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
