/*
 * Builds the query parameters for the app's HTTP API, signs them, and turns them into query-string
 * URLs; it also sends form POSTs with retry. Nearly every builder first calls putCommonParams or
 * putCommonParamsWithMode, which add the timestamp "v", app id, device id, channel and version and
 * return the timestamp. The builder then adds its own fields and a signature made from that same
 * timestamp. A signature is a prefix (app id, device id, channel), then endpoint-specific values,
 * then a suffix (version literal, timestamp, native getInfoMd output), all passed through the
 * native getChess. The mode flag picks which device id is used, and the common params and the
 * signature must use the same mode. postFormWithRetry sends a POST through createHttpClient and
 * reads the reply with readResponseBody.
 */
package com.zendevo.myplay.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.zendevo.myplay.DeviceInfo;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.BankCodeUtils;
import com.zendevo.myplay.util.MD5Utils;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.ShareCodeUtils;
import com.zendevo.myplay.util.UserPrefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Singleton holding only constants, so its instance methods share no mutable state; callers obtain
 * it through getInstance.
 */
public class ApiClient {
    static {
        // Static initializers run in textual order, so the native library is loaded before the
        // instance below is created; if loading fails, class initialization throws and no method
        // of this class can be used.
        System.loadLibrary("myplay");
    }

    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static ApiClient instance = new ApiClient();
    /**
     * Milliseconds (20 s); passed by postFormWithRetry and used by createHttpClient as the
     * fallback when a caller supplies zero or a negative value.
     */
    public final int connectTimeout = 1000 * 20;
    /**
     * Milliseconds (20 s) for socket reads, with the same fallback rule as connectTimeout.
     */
    public final int socketTimeout = 1000 * 20;
    /**
     * Total attempts, not extra retries: postFormWithRetry tries at most three times and sleeps
     * between them.
     */
    public final int retryCount = 3;
    /**
     * Canned failure body with state 1; the methods in this class return an empty string on
     * failure rather than this text.
     */
    public final String errorXml = "<root><state>1</state><message>connection fail</message></root>";

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return instance;
    }

    public native String stringFromJNI();

    /**
     * Implemented in the loaded native library; encryptSign routes every signature source string
     * through it together with the application context.
     */
    public native String getChess(String s, Context context);

    /**
     * Implemented natively; its result is appended to the end of every signature source string by
     * buildTimestampSuffix.
     */
    public native String getInfoMd(Context context);

    /**
     * Returns a client configured for HTTP/1.1, UTF-8 content and the given timeouts. When the
     * Wi-Fi radio is off, it also routes through the proxy of the preferred APN, if one is set.
     * Any exception during setup yields a plain DefaultHttpClient with library-default timeouts
     * and no proxy, so callers always get a non-null client.
     */
    public HttpClient createHttpClient(Context context, int connectTimeout, int socketTimeout) {
        HttpClient httpClient;
        Cursor c = null;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            BasicHttpParams params = new BasicHttpParams();

            // A non-positive argument falls back to the field: for example, passing 0 sets a 20000
            // ms connect timeout.
            if (connectTimeout > 0) {
                HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
            } else {
                HttpConnectionParams.setConnectionTimeout(params, this.connectTimeout);
            }
            // Same fallback rule for the socket (read) timeout.
            if (socketTimeout > 0) {
                HttpConnectionParams.setSoTimeout(params, socketTimeout);
            } else {
                HttpConnectionParams.setSoTimeout(params, this.socketTimeout);
            }
            // 设置httpclient的版本信息
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            httpClient = new DefaultHttpClient(params);
            //判断当前网络是否是wifi
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Only checks whether the Wi-Fi radio is enabled, not whether it is connected; when
            // enabled, no proxy is configured.
            if (wifiManager.isWifiEnabled()) {
                //不做任何处理
            } else {
                // The preferred-APN content provider may refuse access; such an exception lands in
                // the catch below and the fallback client is returned.
                final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
                c = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        // Only the first row is read, and only its proxy host; a null or blank
                        // value leaves the client without a proxy.
                        String proxyStr = c.getString(c.getColumnIndex("proxy"));
                        if (proxyStr != null && proxyStr.trim().length() > 0) {
                            // Port 80 is always used, whatever port the APN row holds.
                            HttpHost proxy = new HttpHost(proxyStr, 80);
                            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // This fallback drops the timeouts and proxy set above, because a fresh client
            // replaces the partly configured one.
            httpClient = new DefaultHttpClient();
        } finally {
            // The cursor is closed on both the success and exception paths; it stays null when
            // Wi-Fi is enabled.
            if (c != null) {
                c.close();
            }
        }
        return httpClient;
    }

    @SuppressLint("DefaultLocale")
    public String readResponseBody(HttpResponse response) throws Exception {
        String responseJsonStr;
        HttpEntity entity = response.getEntity();
        InputStream is = null;
        InputStream is2 = null;// gzip压缩

        ByteArrayOutputStream out = null;
        try {
            is = entity.getContent();
            out = new ByteArrayOutputStream();

            // 处理gzip压缩
            Header headerEncoding = response.getFirstHeader("Content-Encoding");
            // The header value is lowercased and searched for a substring, so "GZIP" and "x-gzip"
            // both select decompression; a missing header means the raw stream is read.
            if (headerEncoding != null && headerEncoding.getValue().toLowerCase().indexOf("gzip") > -1) {
                is2 = new GZIPInputStream(is);
            } else {
                is2 = is;
            }

            // Copies the stream through a 512-byte buffer until read returns -1.
            byte[] b = new byte[512];
            int n;
            while ((n = is2.read(b)) != -1) {
                out.write(b, 0, n);
            }
            // An empty entity yields "" rather than null.
            responseJsonStr = new String(out.toByteArray());
        } catch (IllegalStateException e) {
            throw new Exception(e);
        } catch (IOException e) {
            throw new Exception(e);
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
            // Closing the GZIP wrapper also closes the underlying stream; the else branch only
            // runs when is2 was never assigned, such as when getContent or the GZIP constructor
            // failed.
            if (is2 != null) {
                is2.close();
            } else if (is != null) {
                is.close();
            }

        }

        return responseJsonStr;
    }

    public String appendParams(String prefix, Map<String, String> params) {
        StringBuilder url = new StringBuilder(prefix);
        if (url.indexOf("?") < 0)
            url.append('?');

        for (String name : params.keySet()) {

            url.append('&');
            url.append(name);
            url.append('=');
            url.append(String.valueOf(params.get(name)));
        }

        // Logs only the prefix, not the assembled query.
        LogUtil.log("cwk1", prefix, "setGetUrl");
        return url.toString().replace("?&", "?");
    }

    /**
     * 重试访问post服务端
     */
    public String postFormWithRetry(String url, List<NameValuePair> nameValuePairs, Context context) {
        // Returns the body of the first 200 response, or "" when every attempt fails or returns a
        // non-200 status. Exceptions never reach the caller.
        String jsonStr = "";
        // One client is shared by all attempts and is shut down once the loop ends.
        HttpClient httpClient = createHttpClient(context, connectTimeout, socketTimeout);
        HttpPost httpPost = new HttpPost(url);
        for (int i = 0; i < retryCount; i++) {
            boolean done = false;
            try {
                // A failure while building the entity counts as a failed attempt, just like a
                // network error.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Any non-200 status is treated as failure without reading the body, and the loop
                // retries.
                if (statusCode == HttpStatus.SC_OK) {
                    jsonStr = readResponseBody(httpResponse);
                    done = true;
                    // Setting done before break stops the finally block from sleeping after a
                    // success.
                    break;
                }

            } catch (Exception e) {
                // do nothing
            } finally {
                // wait only before another attempt
                if (!done && i < retryCount - 1) {
                    // Sleeps only between attempts, so with three attempts the added wait is at
                    // most 2 × 200 ms = 400 ms.
                    try {
                        Thread.sleep(200);
                    } catch (Exception e2) {
                    }

                }
            }
        }
        // Releases the client's connections; the client cannot be reused after this.
        httpClient.getConnectionManager().shutdown();

        if (jsonStr == null) {
            jsonStr = "";
        }
        return jsonStr;
    }

    /**
     * Uses mode true, so both the device_id field and the signature prefix take the
     * Android-ID-based uuid. The signature covers partner, the encoded uid, the token and point,
     * in that fixed order.
     */
    public Map<String, String> buildSubmitPointParams(Context context, String accessToken, String nickName, String openId,
                                                      String point, String partner) {

        try {
            // Both values are encoded before use, so the encoded openId is what goes into both the
            // uid field and the signature; if encoding throws, the raw values are kept.
            nickName = URLEncoder.encode(nickName, "UTF-8");
            openId = URLEncoder.encode(openId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        // The returned timestamp equals the "v" field and is reused for the signature, so the two
        // always match.
        long currentTime = putCommonParamsWithMode(context, params, true);
        params.put("token", accessToken);
        params.put("point", point);
        params.put("partner", partner);
        params.put("nickname", nickName);
        params.put("device_key", DeviceInfo.getDeviceUuid(context));
        params.put("uid", openId);
        params.put("sharecode", ShareCodeUtils.getShareCode(context));
        params.put("imei", DeviceInfo.getTelephonyDeviceUuid(context));
        String signature = buildSignatureFromFields(context, partner, openId, accessToken, point, currentTime);
        params.put("signature", signature);
        LogUtil.log("cwk1", params.toString(), "");

        return params;
    }

    /**
     * Builds the query from buildPagedParams; offset and limit are sent as the page and size
     * fields.
     */
    public String getPagedListUrl(Context context, String token, final int offset, final int limit, String apiUrl) {
        return appendParams(apiUrl, buildPagedParams(context, token, offset, limit));
    }

    public Map<String, String> buildPagedParams(Context context, String token, final int offset, final int limit) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("access_token", token);
        params.put("page", Integer.toString(offset));
        params.put("size", Integer.toString(limit));
        // The two ints are concatenated with no separator: offset 1 with limit 20 and offset 12
        // with limit 0 both contribute "120".
        final String signature = buildSignatureFromInts(context, offset, limit, currentTime);
        params.put("signature", signature);
        return params;
    }


    /**
     * Signs only giftId; the access token is sent but not covered by the signature.
     */
    public String getGiftUrl(Context context, final String accessToken, String giftId, String urlPrefix) {
        return appendParams(urlPrefix, buildGiftParams(context, accessToken, giftId));
    }

    public Map<String, String> buildGiftParams(Context context, final String accessToken, String giftId) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("access_token", accessToken);
        params.put("gift_id", giftId);
        final String signature = buildSignature(context, currentTime, giftId);
        params.put("signature", signature);
        return params;
    }

    public String getGiftUseUrl(Context context, final String accessToken, String giftId, String urlPrefix) {
        return appendParams(urlPrefix, buildGiftUseParams(context, accessToken, giftId));
    }

    /**
     * Same fields as buildGiftParams, but the signature covers the token followed by giftId.
     */
    public Map<String, String> buildGiftUseParams(Context context, final String accessToken, String giftId) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("access_token", accessToken);
        params.put("gift_id", giftId);
        final String signature = buildSignature(context, currentTime, accessToken, giftId);
        params.put("signature", signature);
        return params;
    }

    public String getGiftTimesUrl(Context context, final String accessToken, String giftId, String times, String urlPrefix) {
        return appendParams(urlPrefix, buildGiftTimesParams(context, accessToken, giftId, times));
    }

    /**
     * The signed order (giftId, times, token) is fixed by the argument list, not by the order of
     * the map puts.
     */
    public Map<String, String> buildGiftTimesParams(Context context, final String accessToken, String giftId, String times) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("access_token", accessToken);
        params.put("gift_id", giftId);
        params.put("times", times);
        final String signature = buildSignature(context, currentTime, giftId, times, accessToken);
        params.put("signature", signature);
        return params;
    }

    /**
     * 提交建议
     */
    public String postFeedback(Context context, String txtContent, String uri) {
        // Returns a URL and sends nothing. The content is inserted raw, because appendParams does
        // not encode values, and only the common fields are signed.
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("content", txtContent);
        final String signature = buildSignatureFromTime(context, currentTime);
        params.put("signature", signature);
        return appendParams(uri, params);
    }

    /**
     * 分享
     */
    public Map<String, String> buildShareParams(Context context, String shareContent, String share_userId, String share_userName) {
        // The info field joins channel, app version name, OS version and device model with commas.
        // Only user_name is encoded, using the default-charset URLEncoder overload, and the
        // signature covers only the common fields.
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        StringBuilder sb = new StringBuilder();
        sb.append(DeviceInfo.getUmengChannel(context)).append(",")
                .append(DeviceInfo.getAppVersionName(context)).append(",")
                .append(DeviceInfo.getOsVersion()).append(",")
                .append(DeviceInfo.getDeviceModel());
        LogUtil.log("kkk", sb.toString(), "");
        params.put("content", shareContent);
        params.put("user_id", share_userId);
        params.put("user_name", URLEncoder.encode(share_userName));
        params.put("info", sb.toString());
        final String signature = buildSignatureFromTime(context, currentTime);
        params.put("signature", signature);

        return params;
    }


    /**
     * Sends the fields as a POST form body instead of a query string, so UrlEncodedFormEntity
     * encodes the values. The list-based common params always use getDeviceUuid, which matches the
     * mode-false prefix inside buildSignatureFromInts.
     */
    public String receiveSecondGift(Context context, final String accessToken, final int offset, final int limit) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        final long currentTime = putCommonParamsToList(context, params);
        params.add(new BasicNameValuePair("access_token", accessToken));
        params.add(new BasicNameValuePair("page", offset + ""));
        params.add(new BasicNameValuePair("size", limit + ""));
        final String signature = buildSignatureFromInts(context, offset, limit, currentTime);
        params.add(new BasicNameValuePair("signature", signature));

        // Endpoint fixed in code; the reply string goes through postFormWithRetry and then URL
        // decoding.
        String apiUrl = "https://api.example/I/?method=wl.gift.second.receive";
        String result = postFormWithRetry(apiUrl, params, context);
        // An empty failure result stays ""; a malformed percent sequence in the reply makes
        // URLDecoder throw IllegalArgumentException to the caller.
        result = URLDecoder.decode(result);
        return result;
    }

    /**
     * 查询用户信息
     */
    public String getUserInfoUrl(Context context, String uri) {
        return appendParams(uri, buildUserInfoParams(context));
    }

    /**
     * The id comes from the stored "userid" preference, defaulting to "", and only the common
     * fields are signed.
     */
    public Map<String, String> buildUserInfoParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("id", UserPrefs.getString(context, "userid", ""));
        final String signature = buildSignatureFromTime(context, currentTime);
        params.put("signature", signature);
        return params;
    }

    public String getTypeUrl(Context context, final String accessToken, String urlPrefix) {
        return appendParams(urlPrefix, buildTokenParams(context, accessToken));
    }

    /**
     * The token is sent but the signature covers only the common fields.
     */
    public Map<String, String> buildTokenParams(Context context, final String accessToken) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("access_token", accessToken);
        final String signature = buildSignatureFromTime(context, currentTime);
        params.put("signature", signature);
        return params;
    }

    public String getTokenUrl(final String accessToken, String urlPrefix) {
        return appendParams(urlPrefix, buildTokenOnlyParams(accessToken));
    }

    /**
     * Adds only the token: no timestamp, device fields or signature.
     */
    public Map<String, String> buildTokenOnlyParams(final String accessToken) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        return params;
    }

    public String getSignatureUrl(Context context, String urlPrefix) {
        return appendParams(urlPrefix, buildSignatureParams(context));
    }

    /**
     * Adds the common fields and a signature over them, nothing else.
     */
    public Map<String, String> buildSignatureParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        final String signature = buildSignatureFromTime(context, currentTime);
        params.put("signature", signature);
        return params;
    }

    public String getTypeListUrl(Context context, final String type, String urlPrefix) {
        return appendParams(urlPrefix, buildTypeParams(context, type));
    }

    /**
     * The signature covers the type value.
     */
    public Map<String, String> buildTypeParams(Context context, final String type) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("type", type);
        final String signature = buildSignature(context, currentTime, type);
        params.put("signature", signature);
        return params;
    }

    /**
     * 通过用户id查询用户信息
     */
    public String getUserIdUrl(Context context, String userid, String urlPrefix) {
        // The signature covers userid after the common prefix.
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("userid", userid);
        final String signature = buildSignature(context, currentTime, userid);
        params.put("signature", signature);
        return appendParams(urlPrefix, params);
    }

    /**
     * 实名认证
     */
    public String getRealNameUrl(Context context, String access_token, String real_name, String id_card, String mobile, String urlPrefix) {
        return appendParams(urlPrefix, buildRealNameParams(context, access_token, real_name, id_card, mobile));
    }

    /**
     * The real name is encoded once, and that same encoded text goes into both the field and the
     * signature, so both sides work on identical strings.
     */
    public Map<String, String> buildRealNameParams(Context context, String access_token, String real_name, String id_card, String mobile) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("access_token", access_token);
        params.put("realname", URLEncoder.encode(real_name));
        params.put("idcard", id_card);
        params.put("mobile", "");
        final String signature = buildSignature(context, currentTime, URLEncoder.encode(real_name), id_card);
        params.put("signature", signature);
        return params;
    }

    /**
     * 绑定银行卡
     */
    public String getBindBankUrl(Context context, final String access_token, String infoId, String bankName, String account, String province, String city, String urlPrefix) {
        // Delegates to buildBindBankParams with the bank name, account, province and city.
        return appendParams(urlPrefix, buildBindBankParams(context, access_token, bankName, account, province, city));
    }

    /**
     * The bank code is derived from the bank name through BankCodeUtils before the common fields
     * are added. Province and city are encoded identically for the fields and the signature. The
     * bank name is encoded but not signed.
     */
    public Map<String, String> buildBindBankParams(Context context, final String access_token, String bankName, String account, String province, String city) {
        Map<String, String> params = new HashMap<String, String>();
        String bankCode = BankCodeUtils.getBankCode(bankName);
        final long currentTime = putCommonParams(context, params);
        params.put("access_token", access_token);
        params.put("bankcode", bankCode);
        params.put("bankname", URLEncoder.encode(bankName));
        params.put("accountno", account);
        params.put("province", URLEncoder.encode(province));
        params.put("city", URLEncoder.encode(city));
        final String signature = buildSignature(context, currentTime, bankCode, account, URLEncoder.encode(province), URLEncoder.encode(city));
        params.put("signature", signature);
        return params;
    }

    /**
     * 启动近活
     */
    public Map<String, String> buildLaunchParams(Context context) {
        // productBoard is never reassigned, so the uptime field is always sent as an empty string.
        String deviceBrand = "";
        String productBoard = "";
        try {
            deviceBrand = URLEncoder.encode(DeviceInfo.getDeviceBrand(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //获取wifi管理服务
        WifiManager wifiService = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        //获取当前wifi信息
        WifiInfo wifiInfo = wifiService.getConnectionInfo();

        Map<String, String> params = new HashMap<String, String>();
        // Mode true: device_id and the signature prefix both use the Android-ID-based uuid.
        final long currentTime = putCommonParamsWithMode(context, params, true);
        params.put("app_version", DeviceInfo.getAppVersionName(context));   //版本号
        params.put("net", DeviceInfo.getNetworkTypeName(context));           //连接方式
        params.put("os_version", DeviceInfo.getOsVersion());      //操作系统版本
        params.put("device_name", deviceBrand);      //手机品牌
        params.put("uptime", productBoard);   //启动时间
        params.put("device_key", DeviceInfo.getDeviceUuid(context));
        params.put("imei", DeviceInfo.getTelephonyDeviceUuid(context));
        params.put("ipaddress", DeviceInfo.getIpAddress(context));   //设备IP
        // The BSSID is kept only when Wi-Fi is connected, the value is non-empty, longer than 8
        // characters and made solely of letters, digits and colons; every other case sends "". For
        // example, "aa:bb:cc:dd:ee:ff" (17 characters) passes, while a value containing a space
        // fails the pattern.
        String bssid = wifiInfo.getBSSID();   //MAC地址
        Pattern pattern;
        if (DeviceInfo.isWifiConnected(context) && !TextUtils.isEmpty(bssid)) {
            if (bssid.length() > 8) {
                pattern = Pattern.compile("[a-zA-Z0-9:]+");
                Matcher matcher = pattern.matcher(bssid);
                boolean isValid = matcher.matches();
                if (!isValid) {
                    bssid = "";
                }
            } else {
                bssid = "";
            }
        } else {
            bssid = "";
        }
        params.put("bssid", bssid);
        // Despite the many device fields, the signature covers only the app version name after the
        // prefix.
        final String signature = buildSignatureWithMode(context, currentTime, true, DeviceInfo.getAppVersionName(context));
        params.put("signature", signature);
        // This URL is built only for logging; the method returns the map.
        LogUtil.log("cwk1", appendParams("https://api.example/I/?method=wl.launch.active", params), "");
        return params;
    }

    /**
     * 提现
     */
    public Map<String, String> buildWithdrawParams(Context context, String accessToken, String amount, String infoid, String dealPassword) {
        // The deal password is added as given, without hashing; the signature covers amount and
        // infoid only.
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("access_token", accessToken);
        params.put("dealpassword", dealPassword);
        params.put("amount", amount);
        params.put("infoid", infoid);
        final String signature = buildSignature(context, currentTime, amount, infoid);
        params.put("signature", signature);

        return params;
    }

    /**
     * 提现
     */
    public String getWithdrawUrl(Context context, String access_token, String amount, String infoId, String dealPassword, String urlPrefix) {
        // Delegates to buildWithdrawParams with the same values in the same roles.
        return appendParams(urlPrefix, buildWithdrawParams(context, access_token, amount, infoId, dealPassword));
    }

    /**
     * 一键登陆
     */
    public String getQuickLoginUrl(Context context, String user_name, String pwd, String shareCode, String urlPrefix) {
        // Delegates to buildQuickLoginParams with the user name, password and share code.
        return appendParams(urlPrefix, buildQuickLoginParams(context, user_name, pwd, shareCode));
    }

    /**
     * The point field carries shareCode and the raw password is never sent. The signature covers
     * the encoded user name, the MD5 of the password and the share code, and uses mode true to
     * match the device_id field.
     */
    public Map<String, String> buildQuickLoginParams(Context context, String user_name, String pwd, String shareCode) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParamsWithMode(context, params, true);
        params.put("username", URLEncoder.encode(user_name));
        params.put("point", shareCode);
        params.put("device_key", DeviceInfo.getDeviceUuid(context));
        params.put("sharecode", ShareCodeUtils.getShareCode(context));
        params.put("imei", DeviceInfo.getTelephonyDeviceUuid(context));
        final String signature = buildSignatureWithMode(context, currentTime, true, URLEncoder.encode(user_name), MD5Utils.encode(pwd), shareCode);
        params.put("signature", signature);
        LogUtil.log("cwk1", params.toString(), "");
        return params;
    }

    public String getLoginUrl(Context context, String user_name, String pwd, String md5Pwd, String shareCode, String urlPrefix) {
        return appendParams(urlPrefix, buildLoginParams(context, user_name, pwd, md5Pwd, shareCode));
    }

    /**
     * password is sent as passed in, point carries md5Pwd and authcode carries shareCode. Only the
     * encoded user name and md5Pwd are signed, with mode true.
     */
    public Map<String, String> buildLoginParams(Context context, String user_name, String pwd, String md5Pwd, String shareCode) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParamsWithMode(context, params, true);
        params.put("username", URLEncoder.encode(user_name));
        params.put("password", pwd);
        params.put("point", md5Pwd);
        params.put("authcode", shareCode);
        params.put("device_key", DeviceInfo.getDeviceUuid(context));
        params.put("sharecode", ShareCodeUtils.getShareCode(context));
        params.put("imei", DeviceInfo.getTelephonyDeviceUuid(context));
        final String signature = buildSignatureWithMode(context, currentTime, true, URLEncoder.encode(user_name), md5Pwd);
        params.put("signature", signature);
        return params;
    }

    public String getStartLimitUrl(Context context, int start, int limit, String urlPrefix) {
        // start and limit are sent as decimal strings but are not part of the signature.
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("start", Integer.toString(start));
        params.put("limit", Integer.toString(limit));
        final String signature = buildSignatureFromTime(context, currentTime);
        params.put("signature", signature);
        return appendParams(urlPrefix, params);
    }

    /**
     * The deal password is MD5-hashed only when non-empty and is otherwise left out. The signature
     * covers infoid, bankcode, accountno, and province and city encoded the same way as their
     * fields.
     */
    public String getBankInfoSubmitUrl(Context context, String access_token, String infoid, String bankcode, String table, String bankname, String accountno, String province, String city, String dealpassword, String urlPrefix) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("access_token", access_token);
        params.put("infoid", infoid);
        params.put("bankcode", bankcode);
        params.put("bankname", URLEncoder.encode(bankname));
        params.put("accountno", accountno);
        if (!TextUtils.isEmpty(dealpassword)) {
            params.put("dealpassword", MD5Utils.encode(dealpassword));
        }
        params.put("province", URLEncoder.encode(province));
        params.put("city", URLEncoder.encode(city));
        final String signature = buildSignature(context, currentTime, infoid, bankcode, accountno, URLEncoder.encode(province), URLEncoder.encode(city));
        params.put("signature", signature);
        return appendParams(urlPrefix, params);
    }

    /**
     * 推送
     */
    public String getPushRegisterUrl(Context context, String userId, String pushAppId, String pushToken, String pushUserId, String urlPrefix) {
        // The push type is fixed at "3", both as a field and in the same slot of the signature.
        // The signed order is app version, userId, pushAppId, "3", pushToken, pushUserId.
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("app_version", DeviceInfo.getAppVersionName(context));
        params.put("userid", userId);
        params.put("push_appid", pushAppId);
        params.put("push_typeid", "3");
        params.put("push_token", pushToken);
        params.put("push_userid", pushUserId);
        final String signature = buildSignature(context, currentTime, DeviceInfo.getAppVersionName(context), userId, pushAppId, "3", pushToken, pushUserId);
        params.put("signature", signature);
        return appendParams(urlPrefix, params);
    }

    /**
     * The signature covers type then id; the token is not signed.
     */
    public String getIdTypeUrl(Context context, String accessToken, String type, String id, String urlPrefix) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("access_token", accessToken);
        params.put("id", id);
        params.put("type", type);
        final String signature = buildSignature(context, currentTime, type, id);
        params.put("signature", signature);
        return appendParams(urlPrefix, params);
    }

    /**
     * Only the common fields are signed; the token is sent unsigned.
     */
    public String getAccessUrl(Context context, String accessToken, String urlPrefix) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("access_token", accessToken);
        final String signature = buildSignatureFromTime(context, currentTime);
        params.put("signature", signature);
        return appendParams(urlPrefix, params);
    }

    /**
     * ad_name is encoded through AppUiHelper.urlEncode both as a field and inside the signature,
     * so the two stay identical.
     */
    public String getAdUrl(Context context, String access_token, String ad_name, String userId, String urlPrefix) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("access_token", access_token);
        params.put("ad_name", AppUiHelper.urlEncode(ad_name));
        params.put("user_id", userId);
        final String signature = buildSignature(context, currentTime, AppUiHelper.urlEncode(ad_name), userId);
        params.put("signature", signature);
        return appendParams(urlPrefix, params);
    }

    /**
     * Signs page and size; the token is sent but not signed.
     */
    public String getPageTagUrl(Context context, String access_token, String page, String size, String urlPrefix) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("page", page);
        params.put("size", size);
        params.put("access_token", access_token);
        final String signature = buildSignature(context, currentTime, page, size);
        params.put("signature", signature);
        return appendParams(urlPrefix, params);
    }

    public String getTaggedUrl(Context context, String urlPrefix) {
        return appendParams(urlPrefix, buildTaggedParams(context));
    }

    /**
     * appendParams with an empty prefix yields just "?k=v&..." for the log.
     */
    public Map<String, String> buildTaggedParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        final String signature = buildSignatureFromTime(context, currentTime);
        params.put("signature", signature);
        LogUtil.log("tag", appendParams("", params), "");
        return params;
    }

    public String getTokenSignUrl(Context context, String urlPrefix, String access_token) {
        return appendParams(urlPrefix, buildTokenSignParams(context, access_token));
    }

    /**
     * The signature covers the access token after the common prefix.
     */
    public Map<String, String> buildTokenSignParams(Context context, String access_token) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("access_token", access_token);
        final String signature = buildSignature(context, currentTime, access_token);
        params.put("signature", signature);
        LogUtil.log("tag", appendParams("", params), "");
        return params;
    }

    public String getAccessTagUrl(Context context, String urlPrefix, String access_token) {
        return appendParams(urlPrefix, buildAccessSignParams(context, access_token));
    }

    /**
     * The token is put before the common fields, but HashMap ordering makes this irrelevant; the
     * signature covers the token.
     */
    public Map<String, String> buildAccessSignParams(Context context, String access_token) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", access_token);
        final long currentTime = putCommonParams(context, params);
        final String signature = buildSignature(context, currentTime, access_token);
        params.put("signature", signature);

        return params;
    }

    public String getIdTagUrl(Context context, String urlPrefix, String access_token, String id) {
        // Builds the map through buildIdParams, whose argument order is id then token, and logs
        // the finished URL.
        String urlStr = appendParams(urlPrefix, buildIdParams(context, id, access_token));
        LogUtil.log("tag", urlStr, "");
        return urlStr;
    }

    /**
     * The signature covers id followed by the token.
     */
    public Map<String, String> buildIdParams(Context context, String id, String access_token) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("access_token", access_token);
        params.put("id", id);
        final String signature = buildSignature(context, currentTime, id, access_token);
        params.put("signature", signature);
        return params;
    }

    public String getIdLogUrl(Context context, String urlPrefix, String access_token, String id) {
        return appendParams(urlPrefix, buildIdLogParams(context, access_token, id));
    }

    /**
     * Same fields and signature as buildIdParams, plus a log of the query portion.
     */
    public Map<String, String> buildIdLogParams(Context context, String access_token, String id) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("access_token", access_token);
        params.put("id", id);
        final String signature = buildSignature(context, currentTime, id, access_token);
        params.put("signature", signature);
        LogUtil.log("tag", appendParams("", params), "");
        return params;
    }

    /**
     * Overloads the five-argument getPageTagUrl but sends no access token; the page and size
     * strings are passed through unchanged.
     */
    public String getPageTagUrl(Context context, String urlPrefix, String page, String size) {
        String urlStr = appendParams(urlPrefix, buildPageParams(context, page, size));
        LogUtil.log("tag", urlStr, "");
        return urlStr;
    }

    /**
     * Signs page then size.
     */
    public Map<String, String> buildPageParams(Context context, String page, String size) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("page", page);
        params.put("size", size);
        final String signature = buildSignature(context, currentTime, page, size);
        params.put("signature", signature);
        return params;
    }

    public String getRegisterUrl(Context context, String urlPrefix, String access_token, String id, String number, String mobile, String code) {
        return appendParams(urlPrefix, buildRegisterParams(context, access_token, id, number, mobile, code));
    }

    /**
     * The signature covers id, number and the token; mobile and code are sent unsigned.
     */
    public Map<String, String> buildRegisterParams(Context context, String access_token, String id, String number, String mobile, String code) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("access_token", access_token);
        params.put("id", id);
        params.put("number", number);
        params.put("mobile", mobile);
        params.put("code", code);
        final String signature = buildSignature(context, currentTime, id, number, access_token);
        params.put("signature", signature);
        return params;
    }

    /**
     * Signs page, size and the token, in that order.
     */
    public String getPageSizeUrl(Context context, String access_token, String page, String size, String urlPrefix) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("access_token", access_token);
        params.put("page", page);
        params.put("size", size);
        final String signature = buildSignature(context, currentTime, page, size, access_token);
        params.put("signature", signature);
        return appendParams(urlPrefix, params);
    }

    public String getSplitUrl(Context context, String access_token, String score) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("access_token", access_token);
        // both values are signed as their '&'-separated parts
        final String signature = buildSignature(context, currentTime, (access_token + "&" + score).split("&"));
        params.put("signature", signature);
        // An empty prefix means only the "?..." query string is returned.
        return appendParams("", params);
    }

    public String getMobileTypeUrl(Context context, String urlPrefix, String mobile, String type) {
        return appendParams(urlPrefix, buildMobileTypeParams(context, mobile, type));
    }

    /**
     * Only the mobile number is signed; type is sent unsigned.
     */
    public Map<String, String> buildMobileTypeParams(Context context, String mobile, String type) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("mobile_no", mobile);
        params.put("type", type);
        final String signature = buildSignature(context, currentTime, mobile);
        params.put("signature", signature);
        return params;
    }

    public String getAccessTokenUrl(Context context, String urlPrefix, String access_token) {
        return appendParams(urlPrefix, buildAccessTokenParams(context, access_token));
    }

    /**
     * The signature covers the access token.
     */
    public Map<String, String> buildAccessTokenParams(Context context, String access_token) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("access_token", access_token);
        final String signature = buildSignature(context, currentTime, access_token);
        params.put("signature", signature);
        return params;
    }

    public String getOptionUrl(Context context, String urlPrefix, String access_token, String option) {
        return appendParams(urlPrefix, buildOptionParams(context, option, access_token));
    }

    /**
     * Signs option then the token.
     */
    public Map<String, String> buildOptionParams(Context context, String option, String access_token) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("access_token", access_token);
        params.put("option", option);
        final String signature = buildSignature(context, currentTime, option, access_token);
        params.put("signature", signature);
        return params;
    }

    public String getIdOptionUrl(Context context, String urlPrefix, String access_token, String id, String option) {
        return appendParams(urlPrefix, buildIdOptionParams(context, id, option, access_token));
    }

    /**
     * Signs id, option and the token, in that order.
     */
    public Map<String, String> buildIdOptionParams(Context context, String id, String option, String access_token) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("access_token", access_token);
        params.put("id", id);
        params.put("option", option);
        final String signature = buildSignature(context, currentTime, id, option, access_token);
        params.put("signature", signature);
        return params;
    }

    /**
     * Reuses buildAccessSignParams, so the token is both sent and signed.
     */
    public String getAccessSignUrl(Context context, String access_token, String urlPrefix) {
        return appendParams(urlPrefix, buildAccessSignParams(context, access_token));
    }

    /**
     * Signs type, page, size and the token, in that order.
     */
    public String getTypePageUrl(Context context, String access_token, String type, String page, String size, String urlPrefix) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("access_token", access_token);
        params.put("type", type);
        params.put("page", page);
        params.put("size", size);
        final String signature = buildSignature(context, currentTime, type, page, size, access_token);
        params.put("signature", signature);
        return appendParams(urlPrefix, params);
    }

    /**
     * Goes through buildIdLogParams, so building this URL also logs its query.
     */
    public String getPageLimitUrl(Context context, String access_token, String id, String urlPrefix) {
        return appendParams(urlPrefix, buildIdLogParams(context, access_token, id));
    }

    /**
     * Signs partner, page, size and the token, in that order.
     */
    public String getPartnerPageUrl(Context context, String partner, String page, String size, String access_token, String urlPrefix) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("partner", partner);
        params.put("page", page);
        params.put("size", size);
        params.put("access_token", access_token);
        final String signature = buildSignature(context, currentTime, partner, page, size, access_token);
        params.put("signature", signature);
        return appendParams(urlPrefix, params);
    }

    /**
     * Signs size then the token.
     */
    public String getSizeUrl(Context context, String size, String access_token, String urlPrefix) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("size", size);
        params.put("access_token", access_token);
        final String signature = buildSignature(context, currentTime, size, access_token);
        params.put("signature", signature);
        return appendParams(urlPrefix, params);
    }

    /**
     * The signed order is token, page, size, which differs from getPageSizeUrl (page, size,
     * token), so each endpoint's order must be kept exactly as written.
     */
    public String getTokenPageSizeUrl(Context context, String access_token, String page, String size, String urlPrefix) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParams(context, params);
        params.put("page", page);
        params.put("size", size);
        params.put("access_token", access_token);
        final String signature = buildSignature(context, currentTime, access_token, page, size);
        params.put("signature", signature);
        return appendParams(urlPrefix, params);
    }

    /**
     * Shorthand for mode false: the signature prefix uses getDeviceUuid.
     */
    private String buildSignature(Context context, final long currentTime, String... tokens) {
        return buildSignatureWithMode(context, currentTime, false, tokens);
    }

    /**
     * Concatenates the tokens with no separator, so a null token contributes the text "null". The
     * source string is prefix + tokens + "1.6" + timestamp + native info, so tokens "7" and "2"
     * with time 1000 give prefix + "72" + "1.6" + "1000" + info.
     */
    private String buildSignatureWithMode(Context context, final long currentTime, final boolean mode, String... tokens) {

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tokens.length; i++) {
            sb.append(tokens[i]);
        }
        return encryptSign(buildSignaturePrefixWithMode(context, mode) + sb.toString() + buildTimestampSuffix(currentTime));
    }

    /**
     * Equivalent to buildSignature with a single token.
     */
    private String buildSignatureFromToken(Context context, final String token, final long currentTime) {
        return encryptSign(buildSignaturePrefix(context) + token + buildTimestampSuffix(currentTime));
    }

    /**
     * Equivalent to buildSignature with no tokens, signing only prefix and suffix.
     */
    private String buildSignatureFromTime(Context context, final long currentTime) {
        return encryptSign(buildSignaturePrefix(context) + buildTimestampSuffix(currentTime));
    }

    private String buildSignatureFromInts(Context context, final int offset, final int limit, final long currentTime) {
        // The left operand is a String, so offset and limit are appended as decimal text rather
        // than added together.
        return encryptSign(buildSignaturePrefix(context) + offset + limit + buildTimestampSuffix(currentTime));
    }

    /**
     * Appends appstore then version between the mode-false prefix and the suffix.
     */
    private String buildSignatureFromStrings(Context context, final String appstore, final String version, final long currentTime) {
        return encryptSign(buildSignaturePrefix(context) + appstore + version + buildTimestampSuffix(currentTime));
    }

    private String buildSignatureFromFields(Context context, String partner, String uid, String accessToken, String point, final long currentTime) {
        // Mode-true prefix, matching the device_id chosen by putCommonParamsWithMode(..., true) in
        // buildSubmitPointParams.
        return encryptSign(buildSignaturePrefixWithMode(context, true) + partner + uid + accessToken + point + buildTimestampSuffix(currentTime));
    }


    /**
     * Delegates to buildCodeParams with the code and point values.
     */
    public String getCodeUrl(Context context, String code, String point, String urlPrefix) {
        return appendParams(urlPrefix, buildCodeParams(context, code, point));
    }

    /**
     * Mode true for both the device_id field and the signature prefix; the signature covers code
     * then point.
     */
    public Map<String, String> buildCodeParams(Context context, String code, String point) {
        Map<String, String> params = new HashMap<String, String>();
        final long currentTime = putCommonParamsWithMode(context, params, true);
        params.put("code", code);
        params.put("point", point);
        params.put("sharecode", ShareCodeUtils.getShareCode(context));
        params.put("imei", DeviceInfo.getTelephonyDeviceUuid(context));
        params.put("device_key", DeviceInfo.getDeviceUuid(context));
        final String signature = buildSignatureWithPoint(context, code, point, currentTime);
        params.put("signature", signature);
        LogUtil.log("cwk1", params.toString(), "");
        return params;
    }

    /**
     * Same layout as buildSignatureWithMode(context, time, true, code, point).
     */
    private String buildSignatureWithPoint(Context context, String code, String point, final long currentTime) {
        return encryptSign(buildSignaturePrefixWithMode(context, true) + code + point + buildTimestampSuffix(currentTime));
    }

    private String buildTimestampSuffix(final long currentTime) {
        // The "1.6" literal matches the version field in the common params. The timestamp must be
        // the same value sent as "v". The native info is computed afresh for every signature using
        // the application context, not the caller's context.
        return "1.6" + currentTime + getInfoMd(PokerApplication.getAppContext());
    }

    private String buildSignaturePrefix(Context context) {
        return buildSignaturePrefixWithMode(context, false);
    }

    private String buildSignaturePrefixWithMode(Context context, boolean mode) {
        // Mode true uses the Android-ID-based uuid and false uses getDeviceUuid; the device_id
        // field from the common params must be built with the same mode, or the two will disagree.
        return mode ? "YOUR_APP_ID" + DeviceInfo.getAndroidIdDeviceUuid(context) + DeviceInfo.getUmengChannel(context) : "YOUR_APP_ID" + DeviceInfo.getDeviceUuid(context) + DeviceInfo.getUmengChannel(context);
    }

    private String encryptSign(String origin) {
        // Always passes the application context, whatever context the builder received.
        return getChess(origin, PokerApplication.getAppContext());
    }

    private long putCommonParams(Context context, Map<String, String> params) {
        return putCommonParamsWithMode(context, params, false);
    }

    private long putCommonParamsWithMode(Context context, Map<String, String> params, boolean mode) {
        // A single timestamp is taken once and returned, so the caller signs with exactly the
        // value sent as "v".
        final long currentTime = System.currentTimeMillis();
        params.put("v", Long.toString(currentTime));
        params.put("app_id", "YOUR_APP_ID");
        if (!mode)
            params.put("device_id", DeviceInfo.getDeviceUuid(context));
        else
            params.put("device_id", DeviceInfo.getAndroidIdDeviceUuid(context));

        params.put("channel", DeviceInfo.getUmengChannel(context));
        params.put("version", "1.6");
        return currentTime;
    }
    /**
     * List form used for POST bodies. It has no mode, always uses getDeviceUuid, and keeps its
     * fields in insertion order.
     */
    private long putCommonParamsToList(Context context,List<NameValuePair> params) {
        final long currentTime = System.currentTimeMillis();
        params.add(new BasicNameValuePair("v", Long.toString(currentTime)));
        params.add(new BasicNameValuePair("app_id", "YOUR_APP_ID"));
        params.add(new BasicNameValuePair("device_id", DeviceInfo.getDeviceUuid(context)));
        params.add(new BasicNameValuePair("channel", DeviceInfo.getUmengChannel(context)));
        params.add(new BasicNameValuePair("version", "1.6"));
        return currentTime;
    }
}
