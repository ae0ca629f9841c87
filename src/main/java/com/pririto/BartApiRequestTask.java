/*
 * Runs one request against the BART API off the main thread, hands the returned XML parser to a
 * subclass's parse method, and reports the outcome on the main thread. The activity is notified
 * when the task starts and again when it ends, whether it finishes or is cancelled. A null result
 * counts as failure: the user sees a toast, an analytics event is sent, and then onFailure runs.
 * Otherwise onSuccess receives the parsed value.
 */
package com.pririto;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BartApiRequestTask<ResultType> extends AsyncTask<String, Void, ResultType> {

    private MainTrainsActivity context;
    private String defaultErrorMsg;
    private String requestName;
    private boolean showProgressDialog;

    /**
     * Written on the background thread when the call or the parse throws, and read in
     * onPostExecute to describe the failure. It stays null when parse itself returned null.
     */
    private Exception exceptionThrown;

    public BartApiRequestTask(String defaultErrorMsg, MainTrainsActivity context, String requestName) {
        this.defaultErrorMsg = defaultErrorMsg;
        this.context = context;
        this.requestName = requestName;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        context.notifyTaskStarted(this);
    }

    @Override
    protected ResultType doInBackground(String... urls) {
        // Only urls[0] is used. Each caught exception is recorded and control falls through to
        // return null.
        try {
            XmlPullParser parser = BartNetworkAPI.makeBlockingApiCall(urls[0]);
            return parse(parser);
        } catch (ClientProtocolException e) {
            exceptionThrown = e;
            e.printStackTrace();
        } catch (IllegalStateException e) {
            exceptionThrown = e;
            e.printStackTrace();
        } catch (IOException e) {
            exceptionThrown = e;
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            exceptionThrown = e;
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(ResultType result) {
        super.onPostExecute(result);

        // Sent before either outcome callback, so the end notice comes for success and failure
        // alike.
        context.notifyTaskEnded(this);

        if (result == null) {
            requestFailed(exceptionThrown);
        } else {
            onSuccess(result);
        }
    }

    /**
     * Call this when request fails
     */
    private void requestFailed(Exception e) {
        Toast.makeText(context.getBaseContext(), defaultErrorMsg, Toast.LENGTH_LONG).show();
        ((AnalyticsApplication) context.getApplication()).sendAnalyticsEvent("failed_request", requestName,
                (e != null) ? e.getMessage() : "null_result");
        onFailure(e);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // AsyncTask runs either onPostExecute or onCancelled, so each started task is reported as
        // ended once.
        context.notifyTaskEnded(this);
    }

    abstract public ResultType parse(XmlPullParser parser) throws XmlPullParserException, IOException;

    protected void onSuccess(ResultType result) {
    }

    protected void onFailure(Exception exception) {
    }
}
