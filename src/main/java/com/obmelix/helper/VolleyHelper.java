/*
 * Wraps a single Volley request queue for the app. init must run once before getInstance, which
 * throws otherwise. The constructor builds a disk cache under external storage, falling back to
 * internal files, plus a network stack that stamps a User-Agent on every connection and an image
 * loader sharing the same queue. Both request methods forward results and failures to a
 * ValueCallBack through CallBackHelper, reducing Volley errors to three codes, and the tag set on
 * each request is what cancelRequest later matches.
 */
package com.obmelix.helper;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obmelix.Constant;
import com.obmelix.cache.BitmapCache;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.util.AppUtil;
import com.obmelix.util.FileUtil;
import com.obmelix.util.ThreadManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class VolleyHelper {
    private static VolleyHelper instance;
    private RequestQueue mVolleyQueue;
    private ImageLoader mImageLoader;
    /**
     * Kept so that deleteDiskCache clears the same folder the DiskBasedCache writes to.
     */
    private String mCacheFilePath;

    private VolleyHelper(Context context) {
        // Joins the app version code, Android release, device model and serial with slashes, e.g.
        // liveapp/Android/12/9/ModelX/SERIAL.
        String userAgent = "liveapp/Android/" + AppUtil.getVersionCode(context) + "/" + Build.VERSION.RELEASE
                + "/" + Build.MODEL + "/" + Build.SERIAL;
        // The child path starts with a slash, but File still nests it under the storage dir,
        // giving storage/Android/data/package/cache/Data.
        File cacheFile = new File(getStorageDir(context), "/Android/data/" + context.getPackageName() + "/cache/Data/");
        mCacheFilePath = cacheFile.getAbsolutePath();
        mVolleyQueue = new RequestQueue(new DiskBasedCache(cacheFile), new BasicNetwork(new HurlStack() {
            // Every connection this stack opens, including image fetches, passes through here, so
            // the header is set in one place instead of per request.
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpURLConnection connection = super.createConnection(url);
                connection.setRequestProperty("User-Agent", userAgent);
                return connection;
            }
        }));
        // A queue built by hand has no running dispatchers until start is called; without this,
        // added requests would never be sent.
        mVolleyQueue.start();
        mImageLoader = new ImageLoader(mVolleyQueue, BitmapCache.getInstance());
    }
    
    public static synchronized void init(Context context) {
        // Later calls keep the first instance and ignore their context.
        if (instance == null) {
            instance = new VolleyHelper(context);
        }
    }
    
    public static VolleyHelper getInstance() {
        if (instance == null) {
            throw new RuntimeException("please init first!");
        }
        return instance;
    }   
    
    private static File getStorageDir(Context context) {
        File appDir = Environment.getExternalStorageDirectory();
        // fall back to internal storage when external storage is not usable
        if (!appDir.exists() || !appDir.canWrite()) {
            appDir = context.getFilesDir();
        }
        return appDir;
    }
    
    /**
     * The view loads the address through the shared ImageLoader, so images go through the same
     * queue and User-Agent.
     */
    public void setImageUrl(NetworkImageView networkImageView, String url) {
        networkImageView.setImageUrl(url, mImageLoader);
    }

    /**
     * 请求JSONObject对象
     * 
     * @param url
     *            网址
     * @param jsonRequest
     *            post数据
     * @param tag
     *            标识
     * @param callBack
     *            回调钩子
     */
    public void requestJsonObject(String url, JSONObject jsonRequest, Object tag, final ValueCallBack callBack) {
        // With a null jsonRequest Volley sends a GET; with a body it POSTs that JSON.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                CallBackHelper.postCallBackSuccess(callBack, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.toString());
                // Only no-connection and server errors get their own codes; timeouts, parse errors
                // and other failures fall to the unknown code with the error text.
                if (error instanceof NoConnectionError) {
                    CallBackHelper.postCallBackError(callBack, Constant.ERROR_EXCEPTION_NETWORK_NO,
                            "\u7f51\u7edc\u4e0d\u7ed9\u529b");
                } else if (error instanceof ServerError) {
                    CallBackHelper.postCallBackError(callBack, Constant.ERROR_EXCEPTION_SERVER_UNKNOWN,
                            "\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668");
                } else {
                    CallBackHelper.postCallBackError(callBack, Constant.ERROR_EXCEPTION_UNKNOWN, error.toString());
                }
            }
        });
        jsonObjReq.setTag(tag);
        mVolleyQueue.add(jsonObjReq);
    }

    /**
     * 请求字符串
     * 
     * @param url
     *            网址
     * @param tag
     *            标识
     * @param callBack
     *            回调钩子
     */
    public void requestString(String url, Object tag, final ValueCallBack callBack) {
        // This constructor always issues a GET, so only the URL carries data.
        StringRequest strReq = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CallBackHelper.postCallBackSuccess(callBack, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                if (error instanceof NoConnectionError) {
                    CallBackHelper.postCallBackError(callBack, Constant.ERROR_EXCEPTION_NETWORK_NO,
                            "\u7f51\u7edc\u4e0d\u7ed9\u529b");
                } else if (error instanceof ServerError) {
                    CallBackHelper.postCallBackError(callBack, Constant.ERROR_EXCEPTION_SERVER_UNKNOWN,
                            "\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668");
                } else {
                    CallBackHelper.postCallBackError(callBack, Constant.ERROR_EXCEPTION_UNKNOWN, error.toString());
                }
            }
        });
        strReq.setTag(tag);
        mVolleyQueue.add(strReq);
    }

    /**
     * 取消所有请求
     */
    public void cancelAll() {
        // The filter accepts every request, so untagged requests are cancelled too; Volley
        // delivers no callback for a cancelled request.
        mVolleyQueue.cancelAll(request -> true);
    }

    /**
     * 取消请求
     * 
     * @param tag
     *            标识
     */
    public void cancelRequest(Object tag) {
        // Volley matches tags by identity and rejects a null tag with IllegalArgumentException, so
        // pass the same object that was given to the request.
        mVolleyQueue.cancelAll(tag);
    }

    /**
     * 清除本地缓存
     */
    public void deleteDiskCache(final Runnable callBack) {
        // The folder deletion is handed to ThreadManager, with callBack passed alongside it.
        ThreadManager.post(3, new Runnable() {
            @Override
            public void run() {
                FileUtil.deleteFolderFile(mCacheFilePath, false);
            }    
        }, callBack);
    }

}
