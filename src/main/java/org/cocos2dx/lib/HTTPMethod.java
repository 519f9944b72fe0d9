/*
 * Performs blocking HTTP GET and form POST requests with a new Apache DefaultHttpClient per call,
 * reading the response body as text and reporting failures only to the log. get returns the body
 * to its caller, while post logs it and returns nothing, so callers of post cannot tell success
 * from failure.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

class HTTPMethod {
    private final static String TAG = "HTTPMethod";
    
    /**
     * Returns null when any exception occurs, including connection failure or a response without
     * an entity; the status code is not checked, so an error response's body is returned like any
     * other.
     */
    public static String get(String url) {
        BufferedReader buffReader = null;
        
        String strData = null;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = client.execute(httpGet);
            buffReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            // Each line, the last included, gets the platform line separator appended, so a
            // one-line reply ok comes back as ok plus a separator.
            while ((line = buffReader.readLine()) != null) {
                sb.append(line + NL);
            }
            buffReader.close();
            
            strData = sb.toString();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        } finally {
            // Closing again after the close in the try has no effect; this covers the paths where
            // an exception skipped that close.
            if (buffReader != null) {
                try {
                    buffReader.close();
                } catch (IOException ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        }
        return strData;
    }
    
    public static void post(String url, List<NameValuePair> params) {
        BufferedReader buffReader = null;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            // Parameters are sent form-encoded as UTF-8 in the request body.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            httpPost.setEntity(entity);
            HttpResponse response = client.execute(httpPost);
            buffReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = buffReader.readLine()) != null) {
                sb.append(line + NL);
            }
            buffReader.close();
            
            String result = sb.toString();
            Log.i(TAG, result);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        } finally {
            if (buffReader != null) {
                try {
                    buffReader.close();
                } catch (IOException ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        }
    }
}
