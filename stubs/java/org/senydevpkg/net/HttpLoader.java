/*
 * Stand-in for the senydevpkg utility library (not served by any registry): a small working
 * replacement of its HttpLoader. Requests go through Volley (form POST of HttpParams or GET),
 * the UTF-8 body is turned into the bean class with Gson and answered on the main thread.
 * The last body of each request is kept in SharedPreferences "httploader_cache"; with loadCache
 * it is answered first (isCache = true), then the network answers.
 */
package org.senydevpkg.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import org.senydevpkg.net.resp.IResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpLoader {

    public interface HttpListener {
        void onGetResponseSuccess(int requestCode, IResponse response, boolean isCache);

        void onGetResponseError(int requestCode, VolleyError error);
    }

    private static HttpLoader instance;

    private final Context context;
    private final RequestQueue queue;
    private final SharedPreferences cache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    private HttpLoader(Context context) {
        this.context = context;
        queue = Volley.newRequestQueue(context);
        cache = context.getSharedPreferences("httploader_cache", Context.MODE_PRIVATE);
    }

    public static synchronized HttpLoader getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new HttpLoader(context.getApplicationContext());
        }
        return instance;
    }

    public void post(String url, HttpParams params, Class<? extends IResponse> clazz, int requestCode, HttpListener l) {
        send(Request.Method.POST, url, params, clazz, requestCode, l, false, 0);
    }

    public void postmore(String url, HttpParams params, Class<? extends IResponse> clazz, int requestCode, HttpListener l) {
        send(Request.Method.POST, url, params, clazz, requestCode, l, false, 0);
    }

    public void postNewsList(String url, HttpParams params, Class<? extends IResponse> clazz, int requestCode, HttpListener l, boolean loadCache) {
        send(Request.Method.POST, url, params, clazz, requestCode, l, loadCache, 0);
    }

    public void get(String url, HttpParams params, Class<? extends IResponse> clazz, int requestCode, HttpListener l, boolean loadCache, int retries) {
        String fullUrl = url;
        if (params != null && !params.getParams().isEmpty()) {
            fullUrl = url + (url.contains("?") ? "&" : "?") + encode(params);
        }
        send(Request.Method.GET, fullUrl, params, clazz, requestCode, l, loadCache, retries);
    }

    private void send(int method, String url, HttpParams params, final Class<? extends IResponse> clazz,
                      final int requestCode, final HttpListener l, boolean loadCache, int retries) {
        final String key = cacheKey(url, params);
        if (loadCache) {
            final String body = cache.getString(key, null);
            if (body != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        IResponse bean;
                        try {
                            bean = gson.fromJson(body, clazz);
                        } catch (RuntimeException e) {
                            return; // a stored body that no longer parses is skipped
                        }
                        if (l != null) {
                            l.onGetResponseSuccess(requestCode, bean, true);
                        }
                    }
                });
            }
        }
        final byte[] formBody = method == Request.Method.POST && params != null
                ? encode(params).getBytes(StandardCharsets.UTF_8) : null;
        Request<String> request = new Request<String>(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (l != null) {
                    l.onGetResponseError(requestCode, error);
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public byte[] getBody() {
                return formBody;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String body = new String(response.data, StandardCharsets.UTF_8);
                return Response.success(body, null);
            }

            @Override
            protected void deliverResponse(String body) {
                IResponse bean;
                try {
                    bean = gson.fromJson(body, clazz);
                } catch (RuntimeException e) {
                    if (l != null) {
                        l.onGetResponseError(requestCode, new VolleyError(e));
                    }
                    return;
                }
                cache.edit().putString(key, body).apply();
                if (l != null) {
                    l.onGetResponseSuccess(requestCode, bean, false);
                }
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(10000, retries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    // The timestamp and sign fields change with every call, so they are left out of the key.
    private static String cacheKey(String url, HttpParams params) {
        StringBuilder sb = new StringBuilder(url);
        if (params != null) {
            for (Map.Entry<String, String> e : params.getParams().entrySet()) {
                if ("timestamp".equals(e.getKey()) || "sign".equals(e.getKey())) {
                    continue;
                }
                sb.append('|').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }

    private static String encode(HttpParams params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.getParams().entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = e.getValue() == null ? "" : e.getValue();
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
