/*
 * Holds the app's single Volley RequestQueue and offers helpers that send string, JSON, form-POST
 * and image requests through it. The main path, sendNormalPostRequest, checks connectivity and
 * wraps the params in the private NormalPostRequest, which form-encodes them and parses the reply
 * as JSON. Replies are then sorted into the package-private CallBack: a JSON body without errcode
 * is a success, one with errcode is a failure carrying errinfo, and transport or parse errors are
 * failures carrying the error message. ResponseSuccess, JsonResponseSuccess and ResponseError
 * adapt Volley's listeners to the same CallBack for the other helpers.
 */
package com.ixrelin.aopayun.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.utils.EnvironmentUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyManager {
    protected final static String TAG = "VolleyManager";
    /**
     * Created once per instance by Volley.newRequestQueue, which also starts its dispatch threads;
     * every helper below adds to it.
     */
    private RequestQueue requestQueue;
    private static VolleyManager vm;
    /**
     * The Context from the first getInstance call, used only for the offline Toast through its
     * application context.
     */
    private Context context;
    private VolleyManager(Context ctx) {
        this.context = ctx;
        requestQueue = Volley.newRequestQueue(ctx);
    }

    public static VolleyManager getInstance(Context ctx) {
        // Lazily creates one instance; later Context arguments are ignored, so the queue lives as
        // long as the process.
        if (vm == null)
            vm = new VolleyManager(ctx);
        return vm;
    }

    /** The app's one request queue, which the image loaders of the lists share. */
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * 清空缓存
     */
    public void clearCache() {
        // Clears the queue's response cache, which affects cached replies of every request type
        // sent through this manager.
        requestQueue.getCache().clear();
    }

    /**
     * Fire-and-forget GET: the reply is only logged, because ResponseSuccess and ResponseError get
     * no callback here.
     */
    public void sendGetRequest(String url) {
        StringRequest request = new StringRequest(url,
                new ResponseSuccess(), new ResponseError());
        requestQueue.add(request);
    }

    public void sendGetRequest(String URL, CallBack callBack) {
        StringRequest stringRequest = new StringRequest(URL,
                new ResponseSuccess(callBack), new ResponseError(callBack)) {
            // Decodes the body as UTF-8 whatever charset the headers declare, falling back to the
            // platform default only if UTF-8 is unsupported; ResponseSuccess then parses the text
            // as JSON and reports a parse failure through faild.
            @Override
            protected Response<String> parseNetworkResponse(
                    NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(response.data);
                }
                return Response.success(parsed,
                        HttpHeaderParser.parseCacheHeaders(response));
            }

        };
        requestQueue.add(stringRequest);
    }

    public void sendPostRequest(String url) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new ResponseSuccess(), new ResponseError()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("k1", "v1");
                map.put("k2", "v2");
                return map;
            }
        };
        requestQueue.add(request);
    }

    /**
     * GET with a null JSON body; JsonResponseSuccess only logs the reply.
     */
    public void sendJsonGetRequest(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new JsonResponseSuccess() {
                    @Override
                    public void onResponse(JSONObject response) {
                        super.onResponse(response);
                    }
                }, new ResponseError()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Accept-Encoding", "gzip,deflate");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    public void sendJsonPostRequest(String url) {
        sendJsonPostRequest(url, null);
    }

    public void sendJsonPostRequest(String url, CallBack callback) {
        sendJsonPostRequest(url, null, callback);
    }

    /**
     * Sends params as a JSON object body rather than as form fields, so the server sees for
     * example {"a":"1"} instead of a=1; a null map sends no body. JsonResponseSuccess calls
     * success only for a non-null JSONObject, and errors go to ResponseError.
     */
    public void sendJsonPostRequest(String url, final Map<String, String> params, CallBack callback) {
        JsonRequest<JSONObject> jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, params == null ? null : new JSONObject(params),
                new JsonResponseSuccess(
                        callback), new ResponseError(callback)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Accept-Encoding", "gzip,deflate");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }

            @Override
            protected Map<String, String> getPostParams()
                    throws AuthFailureError {
                return params;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    public void sendImageRequest(String url, final ImageView iv,
            final int defaultImage, final int failedImage) {
        // Width and height limits of 0 let Volley decode at full size, and RGB_565 stores two
        // bytes per pixel instead of four. A null bitmap shows defaultImage and any error shows
        // failedImage.
        ImageRequest imageRequest = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        if (response == null)
                            iv.setImageResource(defaultImage);
                        else
                            iv.setImageBitmap(response);
                    }
                }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        iv.setImageResource(failedImage);
                    }
                });
        requestQueue.add(imageRequest);
    }

    public void sendImageLoader(String url, ImageView iv, int defaultImage,
            int failedImage, int width, int heigh) {
        // A new ImageLoader and BitmapCache are built on every call, so the in-memory cache does
        // not carry over between calls. The limit is 100 * 1024 * 1024 = 104,857,600 bytes as
        // counted by sizeOf. The listener shows defaultImage while loading and failedImage on
        // error, and width and heigh cap the decoded size.
        ImageLoader imageLoader = new ImageLoader(requestQueue,
                new BitmapCache(100 * 1024 * 1024));
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv, defaultImage,
                failedImage);
        imageLoader.get(url, listener, width, heigh);
    }

    public void sendImageLoader(String url, ImageView iv, int defaultImage,
            int failedImage) {
        // Same as the overload above but without a size cap, so the image is decoded at full size.
        ImageLoader imageLoader = new ImageLoader(requestQueue,
                new BitmapCache(100 * 1024 * 1024));
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv, defaultImage,
                failedImage);
        imageLoader.get(url, listener);
    }

    /**
     * Memory cache keyed by the string ImageLoader passes in, with its budget counted in bytes
     * through sizeOf rather than in entries.
     */
    public class BitmapCache extends LruCache<String, Bitmap> implements
            ImageLoader.ImageCache {
        public BitmapCache(int maxSize) {
            super(maxSize);
            initLocalFileManager();
        }

        private void initLocalFileManager() {
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }

        @Override
        public Bitmap getBitmap(String url) {
            // Returns the in-memory entry or null; a null makes ImageLoader fetch the image over
            // the network.
            Bitmap tbm = get(url);// 首选内存
            if (tbm == null) {
                tbm = null;
            }
            return tbm;
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }

    /**
     * POST whose body is the form-encoded mMap, because Request builds its body from getParams.
     * The reply is decoded with the charset from the response headers and parsed as a JSONObject.
     */
    private class NormalPostRequest extends Request<JSONObject> {

        private Response.Listener<JSONObject> mListener;
        private Map<String, String> mMap;

        public NormalPostRequest(String url, Response.Listener<JSONObject> listener,
                Response.ErrorListener errorListener, Map<String, String> map) {
            super(Method.POST, url, errorListener);
            mListener = listener;
            mMap = map;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // A null or empty map leaves the request without a body.
            return mMap;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(
                NetworkResponse response) {
            // Both an unsupported charset and a body that is not a JSON object become a
            // ParseError, which Volley hands to the error listener instead of deliverResponse.
            Response result;
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                MLog.v("[response]", "[req jsonString] = "+jsonString);
                result = Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));

            } catch (UnsupportedEncodingException e) {
                result = Response.error(new ParseError(e));
            } catch (JSONException je) {
                result = Response.error(new ParseError(je));
            }
            return result;
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            // Runs on Volley's delivery thread, which for a default queue is the main thread, so
            // listeners may update views.
            mListener.onResponse(response);
        }

    }

    /**
     * Turns a text reply into a JSONObject for the callback; text that is not a JSON object goes
     * to faild with the parse message. Without a callback the reply is only logged.
     */
    private class ResponseSuccess implements Response.Listener<String> {

        private CallBack callback;

        public ResponseSuccess() {

        }

        public ResponseSuccess(CallBack callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(String response) {
            if (callback != null)
                try {
                    callback.success(new JSONObject(response));
                } catch (JSONException je) {
                    je.printStackTrace();
                    callback.faild(je.getMessage());
                }
            MLog.v(TAG, response);
        }
    }

    private class JsonResponseSuccess implements Response.Listener<JSONObject> {

        private CallBack callback;

        public JsonResponseSuccess() {

        }

        public JsonResponseSuccess(CallBack callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(JSONObject response) {
            MLog.v(VolleyManager.TAG,response.toString());
            if (callback != null && response != null)
                callback.success(response);
        }
    }

    /**
     * Passes the VolleyError message on unchanged, so timeouts, HTTP errors and parse errors all
     * reach faild as text only.
     */
    private class ResponseError implements Response.ErrorListener {

        private CallBack callback;

        public ResponseError() {

        }

        public ResponseError(CallBack callback) {
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (callback != null)
                callback.faild(error.getMessage());
            MLog.v(TAG, error.getMessage());
        }
    }

    /**
     * Result contract for this package: at most one of success or faild is called per request, and
     * sendNormalPostRequest calls neither when offline or when the parsed response is null.
     */
    interface CallBack {
        void success(JSONObject res);

        void faild(String error);
    }
    
    /**
     * 
     * 采用Volley库模拟HTTP请求
     * @param url 请求的接口URL
     * @param params 请求的参数
     */
    public void sendNormalPostRequest(String url,
            final Map<String, String> params, final CallBack mCallback) {
        // When offline, only a short Toast is shown and the request is never queued, so mCallback
        // receives neither success nor faild.
        if (!EnvironmentUtils.Network.isNetWorkAvailable()) {
            Toast.makeText(context.getApplicationContext(), "当前网络连接不可用！", Toast.LENGTH_SHORT).show();
        } else {
            // The kid value is logged when present; params may be null, and NormalPostRequest then
            // sends no body.
            if(null != params && params.containsKey("kid")){
                MLog.v("[req user kid] = "+params.get("kid"));
            }
            MLog.v("[req interface] = "+url);
            Request<JSONObject> request = new NormalPostRequest(url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if(null != mCallback){
                                if(null != response){
                                    // Any errcode key counts as failure, whatever its value:
                                    // {"errcode":0,"errinfo":""} still goes to faild with an empty
                                    // message, while a body without errcode goes to success.
                                    if (!response.has("errcode")) {
                                        mCallback.success(response);
                                    } else {
                                        String error = response.optString("errinfo", "");
                                        mCallback.faild(error);
                                    }
                                }
                            }
                        }}, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network, HTTP status and parse errors, including a body that is not a JSON
                    // object, all arrive here and reach mCallback only as the error message.
                    MLog.v(TAG, error.getMessage());
                    if (null != mCallback) {
                        mCallback.faild(error.getMessage());
                    }
                }}, params);
            
            requestQueue.add(request);
        }
    }
    
    /**
     * Builds a JSONObject from params, then puts each entry again; a JSONException from put is
     * printed and the partly filled object is returned.
     */
    private JSONObject mapToJson(HashMap<String, Object> params){
        JSONObject paramsJson = new JSONObject(params);
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                paramsJson.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramsJson;
    }
    public void setImageView(String url, ImageView iv){
        // Shows R.color.default_gray both while loading and on failure, with no size cap.
        sendImageLoader(url,iv,R.color.default_gray,R.color.default_gray);
    }
}
