package com.pririto;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BartNetworkAPI {

    private static HttpClient httpClient;

    private static final String BART_API_HOST = "api.bart.gov";
    private static final String BART_API_PATH = "/api/";
    // A setting: the system property bart.api.url points the app at another server.
    public static final String BART_API_URL = System.getProperty("bart.api.url", "http://api.bart.gov/api/");
    public static final String BART_API_KEY = "YOUR_BART_API_KEY";
    public static final String USER_AGENT = "PririToAndroid/1.0";

    /**
     * Initialize HTTP connection objects and parameters. Nothing happens if it's called more than once.
     */
    public static void initHttp() {
        // The outer check skips the lock once the client exists. The inner check stops two threads
        // from both creating one.
        if (httpClient == null) {
            synchronized (BartNetworkAPI.class) {
                if (httpClient == null) {
                    HttpParams params = new BasicHttpParams();
                    // Connecting and reading each time out after 10 * 1000 ms, which is 10 s.
                    HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
                    HttpConnectionParams.setSoTimeout(params, 10 * 1000);
                    params.setParameter(CoreProtocolPNames.USER_AGENT, USER_AGENT);
                    httpClient = new DefaultHttpClient(params);
                }
            }
        }
    }

    /**
     * Makes a GET request to the BART API (BLOCKING). Throws exception on errors
     *
     * @return an XmlPullParser object positioned at the start tag of the root element.
     */
    // Synchronized so that the shared HttpClient is used by one thread at a time
    public synchronized static XmlPullParser makeBlockingApiCall(String query)
        throws ClientProtocolException, IOException, IllegalStateException, XmlPullParserException {

        initHttp();

        // query is appended as-is after the trailing "/", so it must already be URL-encoded and
        // have no leading slash.
        HttpGet get = new HttpGet(BART_API_URL + query);

        HttpResponse response = httpClient.execute(get);

        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser detect it from the document. The body is read whole, which
        // releases the client's one connection for the next request.
        parser.setInput(new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity())), null);
        parser.nextTag();
        // Any response, whatever its HTTP status, reaches here. A body whose first element isn't
        // <root> throws XmlPullParserException.
        parser.require(XmlPullParser.START_TAG, null, "root");

        return parser;
    }
}
