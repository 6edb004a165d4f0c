/*
 * Requests a claim notification URL off the main thread and calls the activity's juliusUnlock once
 * the whole response has been read. claim starts a GetClaimNotificationTask, and its
 * doInBackground runs getClaimNotification. Any exception raised there is logged and the unlock is
 * skipped. The connection is disconnected in the finally block.
 */
package com.bravotec.mosaic.misc;

import android.os.AsyncTask;

import com.bravotec.mosaic.gui.MosaicActivity;
import com.bravotec.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
* Redeems a user's claim by fetching the claim notification URL in the background
* and unlocking the app once the request succeeds.
* */
public class JuliusClaims {
    private static final String TAG = JuliusClaims.class.toString();
    protected MosaicActivity activity;

    public JuliusClaims(final MosaicActivity activity) {
        this.activity = activity;
    }

    public void claim(final String claimNotificationUrl) {
        // Each call creates a new task, because an AsyncTask instance can only be executed once.
        new GetClaimNotificationTask().execute(claimNotificationUrl);
    }

    private class GetClaimNotificationTask extends AsyncTask<String, Void, Void> {
        protected Void doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            getClaimNotification(urls[0]);
            return null;
        }
    }

    private void getClaimNotification(final String claimNotificationUrl) {
        HttpURLConnection urlConnection = null;
        Log.d(TAG, "============================ getClaimNotification " + claimNotificationUrl);
        try {
            URL url = new URL(claimNotificationUrl);
            Log.d(TAG, "============================ after ogbj");
            urlConnection = (HttpURLConnection) url.openConnection();
            Log.d(TAG, "============================ after urlConnection");
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            Log.d(TAG, "============================ after InputStream");
            String response = readStream(in);
            Log.d(TAG, "============================ response=" + response);

            // The body is only logged; getting here after a full read is what triggers the unlock.
            activity.juliusUnlock();
        } catch (Exception x) {
            Log.e(TAG, "error validating user's claim: " + x.getMessage());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    private String readStream(InputStream is) {
        String s = "";
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            // Bytes are copied one read at a time until the stream returns -1, and toString
            // decodes them with the platform default charset. On an IOException the method returns
            // the initial empty string.
            int i = is.read();
            while(i != -1) {
                bo.write(i);
                i = is.read();
            }
            s = bo.toString();
        } catch (IOException e) {
        }
        return s;
    }

}
