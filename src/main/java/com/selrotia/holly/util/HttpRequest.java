/*
 * Sends one HTTP request and parses the JSON reply into responseClass with Gson. execute picks the
 * form of the request from the parameters: no parameters means a GET, parameters holding a File or
 * byte[] mean a multipart POST over HttpURLConnection, and other parameters mean a URL-encoded
 * form POST through the Apache client. A parameterless URL over 2000 characters is first split
 * into its base and its query, so it goes out as a form POST. An I/O failure or a non-2xx status
 * returns null, and the latest result is also kept in the result field.
 */
package com.selrotia.holly.util;

import android.net.Uri;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpRequest<T> {
    private final static Logger LOG = LoggerFactory.getLogger(HttpRequest.class);
    /**
     * Holds the value that the latest execute returned, including null.
     */
    protected T result;
    private final String url;
    private final Class<T> responseClass;
    protected Gson gson = new Gson();
    /**
     * Set to null by the only constructor; execute passes it to postForm and postMultipart, which
     * skip header handling when it is null.
     */
    private final Map<String, String> headers;
    private static int timeoutMs = 60 * 1000;    // 60s
    private static String cookie = null;
    private static int retryCount = 4;
    /**
     * May be null, which execute takes as the signal to send a GET; a "%entity" entry holding an
     * HttpEntity is sent as the raw body of a form POST.
     */
    private Map<String, Object> params;
    /**
     * Creates a new request.
     * @param url URL of the request to make
     * @param params request parameters, may be null
     * @param responseClass Relevant class object, for Gson's reflection
     */
    public HttpRequest(String url,  Map<String, Object> params,Class<T> responseClass) {
        this.url=url;
        this.params=params;
        this.headers=null;
        this.responseClass = responseClass;
    }


    /**
     * Builds parameters from the URL's decoded query by splitting on & and then on =, keeping only
     * the first value after each key: "a=1&b&c=2=3" gives a="1", b="" and c="2".
     */
    private static Map<String, Object> parseQuery(Uri uri) {
        Map<String, Object> params = new HashMap<String, Object>();
        String query = uri.getQuery();
        String[] segs = query.split("&");
        for (String seg : segs) {
            String[] parts = seg.split("=");
            if (parts.length >= 2) {
                params.put(parts[0], parts[1]);
            } else if (parts.length == 1) {
                params.put(parts[0], "");
            }
        }
        return params;
    }


    public T execute()  {
        String curUrl = url;
        Map<String,Object> curParams = params;

        // Only a parameterless URL longer than 2000 characters is rewritten. It keeps its scheme,
        // authority, path and any fragment, and its query moves into curParams, which routes it to
        // a form POST below.
        if (curParams == null && curUrl.length() > 2000) {
            Uri u = Uri.parse(curUrl);
            curUrl = u.getScheme() + "://" + u.getAuthority() + u.getPath();
            String fragment = u.getFragment();
            if (fragment != null) {
                curUrl = curUrl + "#" + fragment;
            }
            curParams = parseQuery(u);
        }

        if (curParams == null) {
            // Only spaces and vertical bars are percent-encoded here; all other characters go to
            // HttpGet as given.
            curUrl = curUrl.replaceAll(" ", "%20").replaceAll("\\|", "%7C");
            result = send(new HttpGet(curUrl));
        } else if(hasFilePart(curParams)) {
            result= postMultipart(curUrl, headers, curParams);
        } else {
            result = send(postForm(curUrl, headers, curParams));
        }

        return result;
    }

    private static HttpPost postForm(final String url, final Map<String, String> headers, final Map<String, Object> params){
        LOG.debug("post={}",url);
        HttpPost request = new HttpPost(url);
        HttpEntity entity = null;

        // A prebuilt HttpEntity under "%entity" becomes the body unchanged, and every other
        // parameter is then ignored.
        Object body = params.get("%entity");
        if (body instanceof HttpEntity) {
            entity = (HttpEntity)body;
        } else {
            List<NameValuePair> ps = new ArrayList<NameValuePair>();
            for (Map.Entry<String, Object> p : params.entrySet()) {
                Object v = p.getValue();
                // TODO: toString is not good
                if (v != null) {
                    // Null values are dropped and the others are sent as their toString in UTF-8,
                    // so {a=1, b=null} posts a=1.
                    LOG.debug("参数 key={},value={}",p.getKey()+":"+v.toString());
                    ps.add(new BasicNameValuePair(p.getKey(), v.toString()));
                }
            }

            try {
                entity = new UrlEncodedFormEntity(ps, HTTP.UTF_8);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // A non-null header map that lacks a content type gets the form content type added to it.
        if (null != headers && !headers.containsKey(HTTP.CONTENT_TYPE)) {
            headers.put(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded;charset=UTF-8");
        }
        request.setEntity(entity);
        return request;
    }

    /**
     * Returns null on an IOException or a non-2xx status. Otherwise the body is parsed as JSON
     * into responseClass.
     */
    private T send(final HttpUriRequest request) {
        try {
            // A new DefaultHttpClient is made for each call, and the body is read as UTF-8 only
            // for a 2xx response that carries an entity.
            HttpResponse response = new DefaultHttpClient().execute(request);
            int status = response.getStatusLine().getStatusCode();
            LOG.debug("response code={}", status);
            if (status >= 200 && status < 300 && response.getEntity() != null) {
                return gson.fromJson(EntityUtils.toString(response.getEntity(), HTTP.UTF_8), responseClass);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean hasFilePart(final Map<String, Object> params) {
        // Returns true at the first File or byte[] value; null values and an empty map give false.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object v = entry.getValue();
            if (v instanceof File || v instanceof byte[]) {
                return true;
            }
        }
        return false;
    }

    private T postMultipart(final String url, final Map<String, String> headers, final Map<String, Object> params) {
        LOG.debug("multipart url={}",url);
        HttpURLConnection httpUrlConnection = null;
        try {
            httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The fixed boundary opens each part as "--*****" and closes the body as "--*****--",
        // matching the Content-Type header set below.
        String boundary = "*****";//定界符
        if (null != httpUrlConnection) {
            httpUrlConnection.setInstanceFollowRedirects(false);//关闭自动重定向
            // The connect timeout is four times timeoutMs, which is 240 seconds with the 60 s
            // value; no read timeout is set here.
            httpUrlConnection.setConnectTimeout(4 * timeoutMs);

            //允许读取响应
            httpUrlConnection.setDoInput(true);
            //允许向 HttpURLConnection 输出（发送数据到服务器）
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setRequestProperty("Charset", "utf-8");

            try {
                httpUrlConnection.setRequestMethod("POST");//设置方法类型为post
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            // Chunk length 0 selects the default chunk size, so the body streams out without its
            // total length being known first.
            httpUrlConnection.setChunkedStreamingMode(0);

            // Caller headers are applied last, so they replace any property of the same name set
            // above.
            if (null != headers) {
                for (String name : headers.keySet()) {
                    httpUrlConnection.setRequestProperty(name, headers.get(name));
                }
            }
        } else {
            return null;
        }
        DataOutputStream ds = null;
        try {
            ds = new DataOutputStream(httpUrlConnection.getOutputStream());
            //多部分表单上传是指通过表单一次性上传多个文件以及多种form表单字段。以下是常见的上传字段类型


            for (Map.Entry<String, Object> p : params.entrySet()) {
                LOG.debug("httpMulti key={},value={}",p.getKey(),p.getValue());

                String key = p.getKey();
                Object value = p.getValue();
                if(null !=value) {
                    if (value instanceof File) {
                        //每个部分以"--"加定界符开头，全部结束时在定界符后再加"--"
                        //文件部分：Content-Disposition带name和filename，随后是Content-Type和文件内容
                        //文本部分：Content-Disposition只带name，随后是文本内容
                        File file = (File) value;
                        String localName = file.getName();
                        String content = "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + localName + "\"\r\n";//报文头
                        ds.write(("--" + boundary + "\r\n" + content + "Content-Type: application/octet-stream; Charset: utf-8\r\n\r\n").getBytes("utf-8"));
                        FileInputStream fs = new FileInputStream(file);
                        try {
                            copyStream(fs, ds);
                        } finally {
                            fs.close();
                        }
                        ds.writeBytes("\r\n");
                    } else if (value instanceof byte[]) {
                        byte[] bytes = (byte[]) value;
                        InputStream fs = new ByteArrayInputStream(bytes);
                        // The part name is always "file", and the file name is the key's text
                        // after its last slash, so key "photos/a.png" gives filename "a.png" and a
                        // key without a slash is used whole.
                        String localName = key.substring(key.lastIndexOf("/") + 1);
                        // 添加字节数组参数
                        StringBuilder sb = new StringBuilder();
                        sb.append("Content-Disposition: form-data; name=");
                        sb.append("\"");
                        sb.append("file");
                        sb.append("\"");
                        sb.append(";");
                        sb.append("filename=");
                        sb.append("\"");
                        sb.append(localName);
                        sb.append("\"");
                        sb.append("\r\n");
                        String content = sb.toString();
                        ds.write(("--" + boundary + "\r\n" + content + "Content-Type: application/octet-stream; Charset: utf-8\r\n\r\n").getBytes("utf-8"));
                        copyStream(fs, ds);
                        ds.writeBytes("\r\n");
                    } else {
                        // Other non-null values become plain text parts named by their key,
                        // holding their toString encoded as UTF-8.
                        String text = value.toString();
                        StringBuilder sb = new StringBuilder();
                        sb.append("Content-Disposition: form-data; name=");
                        sb.append("\"");
                        sb.append(key);
                        sb.append("\"");
                        String content = sb.toString();
                        ds.write(("--" + boundary + "\r\n" + content + "\r\n\r\n" + text + "\r\n").getBytes("utf-8"));
                    }
                }

            }

            // The closing delimiter ends the body, and closing the stream sends it before the
            // response code is read.
            ds.writeBytes("--" + boundary + "--" + "\r\n");
            ds.flush();
            ds.close();

            //获取响应状态码
            int status = httpUrlConnection.getResponseCode();
            //获取响应消息
            httpUrlConnection.getResponseMessage();

            // Only a 2xx status reads the body; any other status returns null without reading the
            // error stream.
            boolean successful = status >= 200 && status < 300;
            byte[] datas = null;
            if (successful) {
                InputStream instr = httpUrlConnection.getInputStream();
                datas =readBytes(instr);
            }else {
                LOG.debug("httpMulti code !=200");
            }

            LOG.debug("response code={}",status);

            if(datas!=null) {
                // The body is decoded with the platform default charset before Gson parses it; a
                // failed read in readBytes leaves datas null, so null is returned.
                String json = new String(datas);
                LOG.debug("url={},json={}",url,json);
                return gson.fromJson(json, responseClass);
            }else {
                return null;
            }
        } catch (IOException e) {
            LOG.debug("httpMulti IOException");
            e.printStackTrace();
        } finally {
            // Once the connection exists, disconnect runs on every exit, including the returns
            // inside the try.
            httpUrlConnection.disconnect();
        }

        return null;
    }

    /**
     * Copy from one stream to another.
     *
     * @param input  InputStream to read from
     * @param output OutputStream to write to
     * @throws IOException In case of error copying the stream
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        // Copies in 4096-byte chunks until read returns -1, flushing after each chunk.
        byte[] buffer = new byte[4096];
        int n;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
            output.flush();
        }
    }

    /**
     * Reads the stream to its end and returns the bytes, or null if copying fails; the input is
     * closed either way, and close errors are ignored.
     */
    private static byte[] readBytes(final InputStream inputStream) {
        byte[] byteArray = null;
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        try {
            copyStream(inputStream, byteBuffer);//读取响应内容
            byteArray = byteBuffer.toByteArray();
        } catch (IOException e) {
        } finally {
            try {
                closeQuietly(inputStream);
                byteBuffer.close();
            } catch (final Exception e) {
            }
        }

        return byteArray;
    }

    private static void closeQuietly(final InputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (final Exception e) {
            }
        }
    }

}
