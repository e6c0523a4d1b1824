/*
 * Posts data to web services with Apache HttpClient, using a new client for each call from
 * getNewHttpClient. The map-based calls serialise a HashMap into a flat JSON object, post it with
 * JSON headers, and flatten the reply body into one string through convertInputStreamToString.
 * makeServiceCall_2 posts a caller-built string instead. uplodFilewithInfo sends a file plus
 * device details as a multipart form to Constant.diagnostics_url. The HTTP status code is not
 * checked on any path, so error bodies come back like normal replies.
 */
package com.Welrolix.invoice_fuel.Utility;

import android.os.Build;
import android.util.Log;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class ServiceHandler {

    /**
     * Shared result of makeServiceCall, makeServiceCall_namevalue2, makeServiceCall_namevalue and
     * uplodFilewithInfo. It starts null and is not reset per call, so a call that skips the
     * request (a null map) or, in makeServiceCall_namevalue, fails, returns whatever an earlier
     * call on this instance left here.
     */
    private String response = null;
    private static final int POST = 2;

    /**
     * Registers plain HTTP on port 80 and HTTPS on 443 with the default SSL socket factory, using
     * HTTP/1.1 and a UTF-8 content charset behind a thread-safe connection manager. If any step
     * throws, it falls back to a DefaultHttpClient with library defaults.
     */
    private HttpClient getNewHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
                    registry);
            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * Turns each map entry into a string field of one JSON object, so {"id":"7"} becomes
     * {"id":"7"}. Field order follows HashMap iteration, not insertion. A null key or value throws
     * in toString(), is printed, and that entry is skipped. A null map returns "".
     */
    private String createJsonForValues(HashMap<String, String> nameValuePairs) {
        JSONObject jsonForValues = new JSONObject();
        String dataToSent = "";
        if (nameValuePairs != null) {

            Set<Map.Entry<String, String>> entrySet = nameValuePairs.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {

                try {
                    jsonForValues.accumulate(entry.getKey().toString(),
                            entry.getValue().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            dataToSent = jsonForValues.toString();
        }
        return dataToSent;
    }

    /**
     * Posts the map as UTF-8 JSON and returns the body text. It returns null when the entity has
     * no content stream, "" when anything in the request throws, and the previous response when
     * the map is null.
     */
    public String makeServiceCall(String url, HashMap<String, String> nameValuePairs) {
        HttpClient httpClient = this.getNewHttpClient();
        try {
            HttpPost httpPost = new HttpPost(url);
            String dataToSend;
            if (nameValuePairs != null) {
                // Add your data list
                dataToSend = createJsonForValues(nameValuePairs);


                StringEntity se = new StringEntity(dataToSend, HTTP.UTF_8);
                httpPost.setEntity(se);

                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json; charset=UTF-8");
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // Get hold of the response entity (-> the data):
                HttpEntity entity = httpResponse.getEntity();
                // Read the content stream
                InputStream instream = entity.getContent();
                if (instream != null) {
                    // convert content stream to a String
                    response = convertInputStreamToString(instream);
                } else {
                    response = null;
                }
            }
        } catch (Exception e) {
            response = "";
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Same request as makeServiceCall, except that a missing content stream gives "" instead of
     * null. The throws clause is on the signature, but the body catches Exception and returns "".
     */
    public String makeServiceCall_namevalue2(String url, HashMap<String, String> nameValuePairs) throws Exception {
        HttpClient httpClient = this.getNewHttpClient();
        try {
            HttpPost httpPost = new HttpPost(url);
            String json = "";

            if (nameValuePairs != null) {

                json = createJsonForValues(nameValuePairs);
                StringEntity se = new StringEntity(json, HTTP.UTF_8);
                httpPost.setEntity(se);

                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json; charset=UTF-8");
                HttpResponse httpResponse = httpClient.execute(httpPost);

                HttpEntity entity = httpResponse.getEntity();

                // Read the content stream
                InputStream instream = entity.getContent();
                if (instream != null) {
                    // convert content stream to a String
                    response = convertInputStreamToString(instream);
                } else {
                    response = "";
                }
            }
        } catch (Exception e) {
            response = "";
            Log.i("Makerequest result", "watch below");
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Posts to the fixed gift-reward URL, setting the content type and encoding on the entity as
     * well as the headers. Unlike the other map calls, its catch leaves response untouched, so a
     * failure returns the previous value, or null on a fresh instance.
     */
    public String makeServiceCall_namevalue(HashMap<String, String> nameValuePairs) throws Exception {
        HttpClient httpClient = this.getNewHttpClient();
        try {
            String url = "https://www.giftpay.example/GiftRewardPaymentApi/giftcard/giftrewardpayment";
            HttpPost httpPost = new HttpPost(url);

            if (nameValuePairs != null) {

                String json = createJsonForValues(nameValuePairs);
                StringEntity se = new StringEntity(json, HTTP.UTF_8);
                se.setContentEncoding(HTTP.UTF_8);
                se.setContentType("application/json");
                httpPost.setEntity(se);

                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpClient.execute(httpPost);

                HttpEntity entity = httpResponse.getEntity();
                // Read the content stream
                InputStream instream = entity.getContent();
                if (instream != null) {
                    // convert content stream to a String
                    response = convertInputStreamToString(instream);
                } else {
                    response = null;
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return response;
    }

    /**
     * Sends the given string as the body unchanged. It uses a local result, so it returns "" for a
     * null body or on any exception, and null when the entity has no content stream.
     */
    public String makeServiceCall_2(String url, String nameValuePairs) {
        String text = "";
        HttpClient httpClient = this.getNewHttpClient();
        try {
            HttpPost httpPost = new HttpPost(url);
            if (nameValuePairs != null) {
                StringEntity se = new StringEntity(nameValuePairs, HTTP.UTF_8);
                httpPost.setEntity(se);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json; charset=UTF-8");

                HttpResponse httpResponse = httpClient.execute(httpPost);
                // Get hold of the response entity (-> the data):
                HttpEntity entity = httpResponse.getEntity();
                // Read the content stream
                InputStream instream = entity.getContent();
                if (instream != null) {
                    // convert content stream to a String
                    text = convertInputStreamToString(instream);
                } else {
                    text = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Joins lines with no separator, so a body "{\"a\":\n1}" becomes "{\"a\":1}". It then deletes
     * every "Please use POST" from the text. If reading throws partway, the text read so far is
     * still returned.
     */
    private String convertInputStreamToString(InputStream inputStream) {
        String str = "";
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                str = str + line;
            }

            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str.replace("Please use POST", "");
    }

    /**
     * Builds the multipart parts in order: the file under "zipfile", then username, apikey, device
     * manufacturer, model, SDK level, release name, the current time as "dd-MMM-yyyy HH:mm:ss" in
     * the default locale and time zone, and the fixed "forapp" tag. A missing file makes FilePart
     * throw, which the inner catch turns into response "".
     */
    public String uplodFilewithInfo(String path, String filepathname, String usename, String apikey) {
        try {

            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;

            File sourceFile = new File(filepathname);

            HttpClient httpclient = getNewHttpClient();
            HttpPost httppost = new HttpPost(Constant.diagnostics_url);
            try {
                Part[] parts = {
                        new FilePart("zipfile", sourceFile),
                        new StringPart("username", usename),
                        new StringPart("apikey", apikey),
                        new StringPart("manufacturer", manufacturer),
                        new StringPart("model", model),
                        new StringPart("version", String.valueOf(version)),
                        new StringPart("versionRelease", versionRelease),
                        new StringPart("uploadDate",new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(new Date())),
                        new StringPart("forapp", "CBINVOICE")
                };
                httppost.setEntity(new MultipartEntity(parts));
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Get hold of the response entity (-> the data):
                HttpEntity entity = httpResponse.getEntity();
                // Read the content stream
                InputStream instream = entity.getContent();
                if (instream != null) {
                    // convert content stream to a String
                    response = convertInputStreamToString(instream);
                } else {
                    response = null;
                }

            } catch (Exception e) {
                response = "";
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


}
