package com.selrotia.holly.net;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selrotia.holly.app.HollyApplication;
import com.selrotia.holly.config.ServerConfig;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses the reply with Gson into clazz. Without an error listener, a failure goes to
 * HollyApplication.dispatchError.
 */
public class GsonRequest<T> extends Request<T> {

    private static final Gson GSON = new Gson();

    private static final Response.ErrorListener DISPATCH_ERROR = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            HollyApplication.instance.dispatchError(error);
        }
    };

    private final Class<T> clazz;
    private final Response.Listener<T> listener;
    private final Map<String, String> params;

    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener != null ? errorListener : DISPATCH_ERROR);
        this.clazz = clazz;
        this.listener = listener;
        this.params = null;
    }

    /**
     * The URL is ServerConfig's scheme and address plus path. A GET carries params in the query,
     * any other method in the body.
     */
    public GsonRequest(int method, String path, Map<String, ?> params, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, buildUrl(method, path, toStrings(params)),
                errorListener != null ? errorListener : DISPATCH_ERROR);
        this.clazz = clazz;
        this.listener = listener;
        this.params = method == Method.GET ? null : toStrings(params);
    }

    private static Map<String, String> toStrings(Map<String, ?> params) {
        Map<String, String> result = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (e.getValue() != null) {
                    result.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        return result;
    }

    private static String buildUrl(int method, String path, Map<String, String> params) {
        String url = ServerConfig.getScheme() + ServerConfig.serverAddress + path;
        if (method != Method.GET || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(GSON.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
