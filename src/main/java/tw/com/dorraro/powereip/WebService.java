/*
 * Wraps the app's calls to its web API as blocking methods built on Volley. Each public method
 * builds a URL from the web domain stored in UserConfig, usually adds a Bearer token header, and
 * hands the request to one of the private perform helpers. Each helper creates a fresh
 * RequestQueue, waits on a RequestFuture for up to WAIT_TIMEOUT seconds and stops the queue in a
 * finally block. The public methods then parse the JSON reply with Gson into a model object. Those
 * methods are static synchronized, so calls from different threads run one at a time.
 */
package tw.com.dorraro.powereip;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import tw.com.dorraro.powereip.database.UserConfig;
import tw.com.dorraro.powereip.model.Db_Noti;
import tw.com.dorraro.powereip.model.Db_Result;
import tw.com.dorraro.powereip.model.Db_login;
import tw.com.dorraro.powereip.model.Db_punchLocation;
import tw.com.dorraro.powereip.model.Db_punchTime;
import tw.com.dorraro.powereip.model.Db_systemTime;

public class WebService {

    /**
     * Only debug() posts here; it is a fixed address and ignores the domain configured in
     * UserConfig.
     */
    private static final String WEB_DEBUG_URL = "http://debug-host.example:1858/debug";

    /**
     * Applied with TimeUnit.SECONDS as the whole wait for a reply. A value of 10 means 10 seconds.
     */
    private static final int WAIT_TIMEOUT = 10 ;
    private static final int READ_TIMEOUT = 10000 ;
    /**
     * Issues a plain GET and returns the body as text, or "" when Global.isEmptyString judges the
     * reply empty. Unlike the other helpers, it lets exceptions reach the caller instead of
     * catching them.
     */
    private static String performGetCall(Context context, String urlString)
            throws Exception {

        String response = "";
        // A new queue is built for every call and stopped in finally, so its worker threads do not
        // outlive the request.
        RequestQueue queue = Volley.newRequestQueue(context);
        RequestFuture<String> future = RequestFuture.newFuture();

        StringRequest stringRequest = new StringRequest(urlString, future, null);

        queue.add(stringRequest);

        // Blocks the calling thread for up to WAIT_TIMEOUT seconds. Volley delivers results on
        // the main looper, so a call made from the main thread cannot complete and waits out the
        // full timeout. Timeout and request errors are thrown to the caller.
        try {
            response = future.get(WAIT_TIMEOUT, TimeUnit.SECONDS);
        } finally {
            queue.stop();
        }

        return !Global.isEmptyString(response) ? response : "";

    }

    /**
     * Sends a form-encoded POST and returns the raw reply text. Every exception is caught and
     * printed, and the method then returns "". This covers a timeout, an HTTP or network error
     * wrapped in an ExecutionException, and an interrupt.
     */
    private static String performPostCall(Context context,String requestURL, final HashMap<String, String> postDataParams, final HashMap<String, String> header) {

        String response = "";
        RequestQueue queue = null;
        try {

            // HurlStack with a null rewriter leaves the URL unchanged.
            queue = Volley.newRequestQueue(context,new HurlStack(null));

            RequestFuture<String> requestFuture = RequestFuture.newFuture();
            // The future serves as both the success and the error listener. A server error
            // therefore ends future.get with an ExecutionException at once instead of waiting out
            // the full timeout.
            StringRequest request = new StringRequest(Request.Method.POST, requestURL, requestFuture, requestFuture){
                @Override
                public HashMap<String, String> getHeaders() {
                    // The caller's header map is returned as it stands, so what the caller puts in
                    // it is exactly what is sent.
                    return header;
                }

                @Override
                protected HashMap<String, String> getParams() {
                    // Volley form-encodes these pairs into the POST body, e.g. {"a":"1","b":"x y"}
                    // becomes a=1&b=x+y.
                    return postDataParams;
                }
            };

            queue.add(request);
            response = requestFuture.get(WAIT_TIMEOUT, TimeUnit.SECONDS);

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // The queue is still null if Volley.newRequestQueue itself threw, so the null check
            // keeps the finally block from throwing.
            if (queue != null) queue.stop();
        }

        return response;
    }

    /**
     * Posts the params as a JSON body without extra headers and returns the parsed JSON reply. It
     * returns null on any failure, including a timeout, an error status or an unparsable body.
     * Only Login uses this overload.
     */
    private static JSONObject performPostJsonCall(Context context,String url, HashMap<String, String> params){


        JSONObject result =null;
        Log.e("url",url);
        RequestQueue queue = null;
        try {

            queue = Volley.newRequestQueue(context);

            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            // Each map entry becomes a string property, e.g. userId=abc gives {"userId":"abc"}. A
            // null value in the map is left out of the JSON.
            JSONObject object = new JSONObject(params);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, future, future);

            queue.add(request);

            result= future.get(WAIT_TIMEOUT, TimeUnit.SECONDS);

        }catch (Exception exception){


            exception.printStackTrace();

        } finally {
            if (queue != null) queue.stop();
        }

        return result;
    }

    /**
     * Same as the overload above, but it overrides getHeaders so the Authorization header travels
     * with the JSON body.
     */
    private static JSONObject performPostJsonCall(Context context, String url, final HashMap<String, String> params, final HashMap<String, String> header){


        JSONObject result =null;
        RequestQueue queue = null;

        try {

            queue = Volley.newRequestQueue(context);

            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            JSONObject object = new JSONObject(params);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, future, future) {
                @Override
                public HashMap<String, String> getHeaders() {
                    return header;
                }
            };
            queue.add(request);

            result= future.get(WAIT_TIMEOUT, TimeUnit.SECONDS);

        }catch (Exception exception){

            exception.printStackTrace();

        } finally {
            if (queue != null) queue.stop();
        }

        return result;
    }

    /**
     * Sends a GET with no body and the given headers, and returns the JSON reply or null on any
     * failure.
     */
    private static JSONObject performGetJsonCall(Context context,String url,final HashMap<String, String> header){

        JSONObject result =null;
        RequestQueue queue = null;

        try {

            queue = Volley.newRequestQueue(context);

            RequestFuture<JSONObject> future = RequestFuture.newFuture();

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future) {
                @Override
                public HashMap<String, String> getHeaders() {
                    return header;
                }
            };
            queue.add(request);

            result= future.get(WAIT_TIMEOUT, TimeUnit.SECONDS);

        }catch (Exception exception){


            exception.printStackTrace();

        } finally {
            if (queue != null) queue.stop();
        }

        return result;
    }

    /**
     * Reports a message together with the device model, OS release and app version. It returns 0
     * once the post has been attempted, whatever its outcome, and returns -1 only if gathering the
     * fields throws, e.g. when getPackageInfo fails.
     */
    public static int debug(Context context, String msg){


        try{


            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            HashMap<String,String> mapPost	= new HashMap<>();

            mapPost.put("platform", "ANDROID");
            // Produces one comma-joined string of manufacturer, model and Android release.
            mapPost.put("model", Build.MANUFACTURER + ","+Build.MODEL+","+Build.VERSION.RELEASE);
            mapPost.put("package", context.getPackageName()+"("+version+")");
            mapPost.put("content",msg);

            HashMap<String, String> header = new HashMap<>();

            try {
                // The outcome of the post has no effect on the return value.
                performPostCall(context, WEB_DEBUG_URL, mapPost, header);
            }catch (Exception e){
                e.printStackTrace();
            }
            return 0;

        }catch (Exception e){
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * Percent-encodes the string as UTF-8, so a space becomes "+", e.g. "25.03 121.5" becomes
     * "25.03+121.5". If encoding throws, including for null input, the input is returned
     * unchanged. A null then formats into the URL as "null".
     */
    public static  String urlEncode(String str){

        try{
            str = URLEncoder.encode(str, "UTF-8");
        }catch(Exception e){};

        return str;
    }

    /** 帳號登入 */
    public static synchronized Db_login Login(Context context, String userId, String userPwd,String userCustId){


        // Posts the login fields with no Authorization header and returns the parsed Db_login, or
        // null on failure.
        JSONObject result =null;
        Db_login login = null;
        String url = String.format("%s/Login",getWS_URL(context));

        // Maps the locale to the UICharset value. "en" becomes "en-US". "zh" becomes "zh-Hans" for
        // CN and "zh-Hant" for TW, while other countries such as HK keep plain "zh". "vi", "ja"
        // and "ko" pass through unchanged, and anything else, e.g. "fr", becomes "en-US".
        String language = Locale.getDefault().getLanguage();

        switch (language) {
            case "en":
                language =language +"-US";
                break;
            case "zh":
                if ("CN".equals(Locale.getDefault().getCountry())){
                    language =language +"-Hans";

                }
                if("TW".equals(Locale.getDefault().getCountry())){
                    language =language +"-Hant";
                }
                break;
            case "vi":
            case "ja":
            case "ko":
                break;

            default:
                language ="en-US";
                break;

        }

        HashMap<String,String> mapPost =  new HashMap<>();
        mapPost.put("userId",userId);
        mapPost.put("userPwd",userPwd);
        mapPost.put("userCustId",userCustId);
        mapPost.put("deviceId", Global.getDeviceID(context));
        mapPost.put("deviceName", Global.getDeviceName());
        // These four fields are always sent as empty strings from this client.
        mapPost.put("securityCode","");
        mapPost.put("browserCharSet","");
        mapPost.put("UICharset",language);
        mapPost.put("urlStr","");
        mapPost.put("urlFull","");
        mapPost.put("pushToken", UserConfig.getPushDeviceToken(context));

        try{
            result = performPostJsonCall(context, url,mapPost);
            // Gson reads the JSON text into the model. Fields missing from the reply keep their
            // Java defaults.
            if(result!=null)
                login = new Gson().fromJson(String.valueOf(result), Db_login.class);
        }catch(Exception e){
            e.printStackTrace();
        }

        return login;
    }

    /** 登出 */
    public static synchronized Db_Result Logout(Context context)
    {
        JSONObject result	=null;
        Db_Result  resultDB	=null;

        // Logs the device out with a GET. The device ID is appended directly as a query parameter
        // and is not passed through urlEncode.
        String url = String.format("%s/Login/LogoutDevice" ,getWS_URL(context));

        url = url + "?deviceId=" + Global.getDeviceID(context);

        HashMap<String, String> header = new HashMap<>();
        // Every authenticated call builds this header as "Bearer " followed by the token currently
        // stored in UserConfig.
        header.put("Authorization","Bearer "+UserConfig.getTokenId(context));

        try {
            result = performGetJsonCall(context, url, header);
            if (result != null) {
                resultDB = new Gson().fromJson(String.valueOf(result), Db_Result.class);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return resultDB;
    }

    /** 檢查登入狀態 */
    public static synchronized Db_login CheckLoginStatus(Context context){

        JSONObject result =null;
        Db_login resultDB = null;

        // Asks the server about the current token and reuses the Db_login model for the reply.
        String url = String.format("%s/Login/CheckLoginStatus",getWS_URL(context));

        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization","Bearer "+UserConfig.getTokenId(context));

        try{

            result = performGetJsonCall(context, url,header);

            if(result!=null)
                resultDB = new Gson().fromJson(String.valueOf(result), Db_login.class);

        }catch(Exception e){
            e.printStackTrace();
        }

        return resultDB;

    }

    /** 刷新Token */
    public static synchronized Db_login RefreshToken(Context context)
    {

        JSONObject result =null;
        Db_login resultDB = null;

        // Posts deviceId and pushToken with the current token in the header. The reply is parsed
        // into Db_login, the same model that Login returns.
        String url = String.format("%s/Login/RefreshToken",getWS_URL(context));

        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization","Bearer "+ UserConfig.getTokenId(context));

        HashMap<String,String> mapPost = new HashMap<>();

        mapPost.put("deviceId", Global.getDeviceID(context));
        mapPost.put("pushToken", UserConfig.getPushDeviceToken(context));

        try {
            result = performPostJsonCall(context, url, mapPost, header);

            if (result != null) {
                resultDB = new Gson().fromJson(String.valueOf(result), Db_login.class);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return resultDB;
    }

    /** 取得系统时间 */
    public static synchronized Db_systemTime getSystemTime(Context context){



        JSONObject result	=null;
        Db_systemTime  resultDB	=null;

        // From here on, the HRC calls use the ABS base path from getABS_WS_URL, while login and
        // notify calls use getWS_URL.
        String url = String.format("%s/HRC/HRGST" ,getABS_WS_URL(context));

        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization","Bearer "+UserConfig.getTokenId(context));

        try {

            result = performGetJsonCall(context, url, header);

            if (result != null) {
                resultDB = new Gson().fromJson(String.valueOf(result), Db_systemTime.class);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return resultDB;

    }

    /** 取打卡定位位置資料 */
    public static synchronized Db_punchLocation getPunchLocation(Context context, String lati, String longi){

        JSONObject result	=null;
        Db_punchLocation   resultDB	=null;

        HashMap<String, String> header = new HashMap<>();

        // The employee, latitude and longitude values are each URL-encoded before they are placed
        // in the query string.
        String url = String.format("%s/HRC/HRGSD?emp=%s&Lati=%s&longi=%s" ,getABS_WS_URL(context),urlEncode(UserConfig.getEmp(context)),urlEncode(lati),urlEncode(longi));
        header.put("Authorization","Bearer "+UserConfig.getTokenId(context));

        try {
            result = performGetJsonCall(context, url, header);

            if (result != null) {
                resultDB = new Gson().fromJson(String.valueOf(result), Db_punchLocation.class);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return resultDB;

    }

    /** 檢查打卡時間 */
    public static synchronized Db_punchTime getPunchTime(Context context){

        JSONObject result	=null;
        Db_punchTime   resultDB	=null;

        HashMap<String, String> header = new HashMap<>();

        // Only the employee value is sent, and it is URL-encoded the same way as in
        // getPunchLocation.
        String url = String.format("%s/HRC/HRGIT?emp=%s" ,getABS_WS_URL(context),urlEncode(UserConfig.getEmp(context)));
        header.put("Authorization","Bearer "+UserConfig.getTokenId(context));

        try {
            result = performGetJsonCall(context, url, header);
            if (result != null) {
                resultDB = new Gson().fromJson(String.valueOf(result), Db_punchTime.class);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return resultDB;

    }

    /** 送出上下班打卡 */
    public synchronized static Db_Noti sendPunch(Context context, String type, String getDistance, String lati, String longi, String ip){

        JSONObject result	=null;
        Db_Noti   resultDB	=null;

        // The body keys Lati and longi match the spelling used in the getPunchLocation query.
        HashMap<String,String> mapPost = new HashMap<>();

        mapPost.put("type",type);
        mapPost.put("emp",UserConfig.getEmp(context));
        mapPost.put("getDistance",getDistance);
        mapPost.put("Lati",lati);
        mapPost.put("longi",longi);
        mapPost.put("ip",ip);


        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization","Bearer "+UserConfig.getTokenId(context));

        String url = String.format("%s/HRC/HRGIC" ,getABS_WS_URL(context));

        try{
            result = performPostJsonCall(context, url,mapPost,header);
            if(result!=null) {
                resultDB = new Gson().fromJson(String.valueOf(result), Db_Noti.class);
            }else {
                // This early return yields null, just as a parse failure leaves resultDB null, so
                // callers see null for any failure.
                return null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return resultDB;
    }

    /** 记录离线打卡资料 */
    public synchronized static Db_Noti sendOfflinePunch(Context context, HashMap<String,String> mapPost){

        JSONObject result	=null;
        Db_Noti   resultDB	=null;

        // Shares the HRGIC endpoint with sendPunch, but the caller supplies the whole body map,
        // which is sent as given.
        String url = String.format("%s/HRC/HRGIC" ,getABS_WS_URL(context));

        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization","Bearer "+UserConfig.getTokenId(context));

        try{
            result = performPostJsonCall(context, url,mapPost,header);
            if(result!=null) {
                resultDB = new Gson().fromJson(String.valueOf(result), Db_Noti.class);
            }else {
                return null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return resultDB;
    }

    /** 取得推播設定方式 */
    public static synchronized Db_Noti getNotify(Context context){

        JSONObject result	=null;
        Db_Noti   resultDB	=null;

        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization","Bearer "+UserConfig.getTokenId(context));

        // The token header is the only input sent, and the reply is parsed into Db_Noti.
        String url = String.format("%s/Notify/GetAPNotify4APP" ,getWS_URL(context));
        try {
            result = performGetJsonCall(context, url, header);

            if (result != null) {
                resultDB = new Gson().fromJson(String.valueOf(result), Db_Noti.class);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return resultDB;
    }

    /** 設定推播方式 */
    public synchronized static Db_Result setNotify(Context context, boolean isOpen){

        JSONObject result	=null;
        Db_Result   resultDB	=null;

        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization","Bearer "+UserConfig.getTokenId(context));

        // The boolean formats through %s as "true" or "false", e.g. enable=true.
        String url = String.format("%s/Notify/SetAPNotify4APP?enable=%s" ,getWS_URL(context),isOpen);
        try {
            result = performGetJsonCall(context, url, header);

            if (result != null) {
                resultDB = new Gson().fromJson(String.valueOf(result), Db_Result.class);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return resultDB;
    }

    private static String getWS_URL(Context context){

        String domain = UserConfig.getWebDomain(context);

        return domain+"/PowerWebAPI/api";
    }

    /**
     * Builds the same shape of URL as getWS_URL, but with the ABS path, and only the HRC calls use
     * it.
     */
    private static String getABS_WS_URL(Context context){

        String domain = UserConfig.getWebDomain(context);

        return domain+"/PowerWebAPI_ABS/api";
    }
}
