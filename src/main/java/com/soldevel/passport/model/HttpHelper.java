/*
 * Sends blocking HTTP GET and POST requests with fixed timeouts, reads the response body as UTF-8,
 * and returns it either parsed into a JSON object or as raw text. A non-200 status or any thrown
 * exception becomes a JSON object whose "ret" is 1 and whose "msg" describes the failure, so
 * callers get a value back instead of an exception. get and post pass the body through JsonFilter
 * before parsing; getWithString does not. Each call builds and shuts down its own client, so no
 * state is shared between calls.
 */
package com.soldevel.passport.model;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpHelper {

    /**
     * Keeps the text from the first '{' to the end and turns CRLF line breaks into LF. For
     * example, "x{\"a\":1}\r\n" becomes "{\"a\":1}\n". With no brace, indexOf gives -1 and
     * substring throws; inside get and post that exception ends up in their catch block.
     */
    public static String JsonFilter(String json) {
        int nAt = json.indexOf("{");
        int nEOL = json.length();
        String retJson = json.substring(nAt, nEOL);
        retJson = retJson.replace("\r\n", "\n");
        return retJson;
    }

    public static JSONObject get(String url)
    {
        JSONObject json;
        BufferedReader reader;
        String result;
        int charRead;
        int bufferSize = 1000;
        StringBuilder buffer;
        try {
            HttpGet httpRequest = new HttpGet(url);

            // 2 HttpClient对象
            HttpClient client = new DefaultHttpClient();
            // Both timeouts are in milliseconds: 10000 allows 10 seconds to connect and 10 seconds
            // for each wait on data.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
            HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
            // 3 客户端调用HttpClient对象的execute(HttpUriRequest request)发送请求，返回一个HttpResponse。
            HttpResponse httpResponse = client.execute(httpRequest);
            // 4 获得响应信息
            int status = httpResponse.getStatusLine().getStatusCode();
            // Any status other than 200, including other 2xx codes, skips the body and yields the
            // error object.
            if(status != HttpStatus.SC_OK)
            {
                json = new JSONObject();
                Log.e("statusCode", "" + status);
                // A ret of 1 marks failure. The msg is this literal text, and nothing here
                // resolves it as a resource.
                json.put("ret", 1);
                json.put("msg", "@string/ERROR_NETWORD_FAILED");
            }
            else{
                // The body is decoded as UTF-8 whatever charset the response declares.
                reader = new BufferedReader(
                        new InputStreamReader(httpResponse.getEntity().getContent(), HTTP.UTF_8));

                buffer = new StringBuilder();
                char[] buf = new char[bufferSize];

                // read returns -1 at end of stream, and only the characters actually read, at most
                // 1000 per pass, are appended.
                while ((charRead = reader.read(buf)) >= 0) {
                    buffer.append(buf, 0, charRead);
                }
                result = buffer.toString();
                result = HttpHelper.JsonFilter(result);
                JSONTokener jsonParser = new JSONTokener(result);
                // nextValue reads only the first value, so text after the object's closing brace
                // is ignored. Because JsonFilter starts the text at a '{', the value is an object.
                json = (JSONObject) jsonParser.nextValue();
            }
            client.getConnectionManager().shutdown();
        }
        catch(Exception e){
            // Network, parse and cast failures all land here and are turned into the same ret 1
            // shape, with the exception's localized message.
            e.printStackTrace();
            json = new JSONObject();
            try {
                json.put("ret", 1);
                json.put("msg", e.getLocalizedMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Issues the same request as get but returns the body unparsed and unfiltered. Failures come
     * back as the serialized text of the ret 1 error object.
     */
    public static String getWithString(String url)
    {
        String result = "";
        JSONObject json;
        BufferedReader reader;
        int charRead;
        int bufferSize = 1000;
        StringBuilder buffer;
        try {
            HttpGet httpRequest = new HttpGet(url);

            // 2 HttpClient对象
            HttpClient client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
            HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
            // 3 客户端调用HttpClient对象的execute(HttpUriRequest request)发送请求，返回一个HttpResponse。
            HttpResponse httpResponse = client.execute(httpRequest);
            // 4 获得响应信息
            int status = httpResponse.getStatusLine().getStatusCode();
            if(status != HttpStatus.SC_OK)
            {
                json = new JSONObject();
                Log.e("statusCode", "" + status);
                json.put("ret", 1);
                json.put("msg", "@string/ERROR_NETWORD_FAILED");
                // The error object is serialized so the method returns a string in every case.
                result = json.toString();
            }
            else{
                reader = new BufferedReader(
                        new InputStreamReader(httpResponse.getEntity().getContent(), HTTP.UTF_8));

                buffer = new StringBuilder();
                char[] buf = new char[bufferSize];

                while ((charRead = reader.read(buf)) >= 0) {
                    buffer.append(buf, 0, charRead);
                }
                result = buffer.toString();
            }
            client.getConnectionManager().shutdown();
        }
        catch(Exception e){
            e.printStackTrace();
            json = new JSONObject();
            try {
                json.put("ret", 1);
                json.put("msg", e.getLocalizedMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            result = json.toString();
        }
        return result;
    }

    /**
     * Sends body as a UTF-8 string entity and handles the response exactly like get. Unlike get,
     * it does not log the failure status or the exception stack trace.
     */
    public static JSONObject post(String url, String body)
    {
        JSONObject json;
        BufferedReader reader;
        String result;
        int charRead;
        int bufferSize = 1000;
        StringBuilder buffer;
        try {
            // HttpClient对象
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);

            HttpPost httpRequest = new HttpPost(url);

            // 封装POST的信息
            StringEntity  httpentity = new StringEntity(body, HTTP.UTF_8);

            // 设置类型
            httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // 将要传递的内容设置到httpRequest中
            httpRequest.setEntity(httpentity);
            // The header declares form encoding, but the body string is sent unchanged, so the
            // caller must already have encoded it.
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                json = new JSONObject();
                json.put("ret", 1);
                json.put("msg", "@string/ERROR_NETWORD_FAILED");
            }
            else{
                reader = new BufferedReader(
                        new InputStreamReader(httpResponse.getEntity().getContent(), HTTP.UTF_8));

                buffer = new StringBuilder();
                char[] buf = new char[bufferSize];

                while ((charRead = reader.read(buf)) >= 0) {
                    buffer.append(buf, 0, charRead);
                }
                result = buffer.toString();
                result = HttpHelper.JsonFilter(result);
                JSONTokener jsonParser = new JSONTokener(result);
                json = (JSONObject) jsonParser.nextValue();
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            json = new JSONObject();
            try {
                json.put("ret", 1);
                json.put("msg", e.getLocalizedMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return json;
    }
}
