/*
 * Fetches and posts text over HttpURLConnection with 20-second timeouts, and returns response
 * bodies as strings or reports them to a callback. download and downloadWithHttps accept only 2xx
 * responses and return null otherwise. downloadConfig chooses between those two by the URL's
 * "https:" prefix. sendPost and sendRequest read the body for any status outside 400–499 and
 * notify the listener on both the success and the failure path. upload sends a GET with a
 * User-Agent and returns only the status code. Each network method catches every Throwable and
 * logs it instead of throwing, and a static initializer turns off keep-alive on very old
 * platforms.
 */
package com.ctrip.ubt.mobile.util;

import android.os.Build;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.metric.SystemInfoMetric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpDownUtil {
    private static final String LOG_TAG = "UBTMobileAgent" + "-" + HttpDownUtil.class.getSimpleName();
    /**
     * Both timeouts are in milliseconds, so 20000 gives each connect and each read up to 20
     * seconds.
     */
    public static final int CONNECT_TIMEOUT = 20000;
    public static final int READ_TIMEOUT = 20000;

    static {
        // Runs once when the class loads, so the property is set before any request in this class
        // is made.
        disableConnectionReuseIfNecessary();
    }

    private HttpDownUtil() {
    }

    /**
     * On SDKs older than FROYO this sets the process-wide http.keepAlive property to false, which
     * affects every HttpURLConnection in the process, not only this class.
     */
    private static void disableConnectionReuseIfNecessary() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }

    }

    /**
     * Returns the body only for status 200–299, and null for any other status, a malformed URL or
     * any thrown error. readLine strips line terminators and the lines are appended with no
     * separator, so a body of "a\nb" comes back as "ab".
     */
    public static String download(String strUrl) {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultString = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
            urlConnection.setReadTimeout(READ_TIMEOUT);
            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();

            // The then-branch is empty on purpose: any code outside [200, 300), for example 304 or
            // 404, returns null. The finally block still closes and disconnects.
            if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < 300) {
            } else {
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String chunk;
            StringBuilder appendable = new StringBuilder();
            while (null != (chunk = reader.readLine())) {
                appendable.append(chunk);
            }

            resultString = appendable.toString();
            return resultString;

        } catch (Throwable e) {
            // After logging, control falls through to the final return null.
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        } finally {
            // The reader is closed before the connection is disconnected, and a failure to close
            // is ignored so that disconnect still runs.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return null;
    }


    /**
     * statusCode is -1 when no response code was obtained. responseString holds whatever body had
     * been read before the call ended, and is empty on most failures.
     */
    public interface HttpPostFinishedListener {
        void onPostFinished(String responseUrl, int statusCode, String responseString);
    }


    /**
     * Sends data as a JSON request body. A null or empty URL returns "" without calling the
     * listener. Each body line is prefixed with "\n", so a body of "a\nb" returns "\na\nb". The
     * same string is passed to the listener and returned.
     */
    public static String sendPost(String strUrl, String data, HttpPostFinishedListener listener) {
        if (null == strUrl || strUrl.length() < 1) {
            return "";
        }

        HttpURLConnection connection;
        String resultString = "";
        // Stays -1 if the failure happens before getResponseCode, for example on connect or write,
        // so the listener can tell that no response arrived.
        int statusCode = -1;
        PrintWriter out = null;
        BufferedReader in = null;

        try {
            URL url = new URL(strUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // getOutputStream opens the connection, so every request property and timeout above
            // must be set before this line. The PrintWriter encodes with the platform default
            // charset.
            out = new PrintWriter(connection.getOutputStream());
            out.write(data);
            out.flush();

            statusCode = connection.getResponseCode();

            // Reads the body for 1xx–3xx and 5xx codes. For 5xx, HttpURLConnection.getInputStream
            // throws, so the catch block reports the code with an empty body. A 4xx code, for
            // example 404, is logged and thrown so that it takes the same catch path.
            if (statusCode < 400 || statusCode > 499) {
                in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    resultString += "\n" + line;
                }
            } else {
                LogCatUtil.e(LOG_TAG, ("Bad Response Code: " + statusCode));
                throw new Exception("Bad Response Code: " + statusCode);
            }

            if (listener != null) {
                listener.onPostFinished(strUrl, statusCode, resultString);
            }

        } catch (Throwable e) {
            // The failure path notifies the listener too, with the status read so far, so callers
            // hear about errors as well as successes.
            if (listener != null) {
                listener.onPostFinished(strUrl, statusCode, resultString);
            }
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        } finally {
            // Both streams are closed in one try block, so if out.close throws, in is not closed
            // here. The error is logged and the method still returns.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Throwable e) {
                LogCatUtil.e(LOG_TAG, e.getMessage(), e);
            }
        }
        return resultString;
    }

    /**
     * Like sendPost but a GET with no body. Lines are appended with no separator. The listener is
     * used without a null check, so callers must pass a non-null one.
     */
    public static String sendRequest(String strUrl, HttpPostFinishedListener listener) {
        if (null == strUrl || strUrl.length() < 1) {
            return "";
        }

        HttpURLConnection connection = null;
        BufferedReader in = null;
        StringBuilder resultString = new StringBuilder();
        int statusCode = -1;

        try {
            URL url = new URL(strUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.connect();


            // Same status rule as sendPost: 4xx is thrown, and any other code has its body read.
            statusCode = connection.getResponseCode();

            if (statusCode < 400 || statusCode > 499) {
                in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    resultString.append(line);
                }
            } else {
                LogCatUtil.e(LOG_TAG, ("Bad Response Code: " + statusCode));
                throw new Exception("Bad Response Code: " + statusCode);
            }

            listener.onPostFinished(strUrl, statusCode, resultString.toString());

        } catch (Throwable e) {
            listener.onPostFinished(strUrl, statusCode, resultString.toString());
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {

            }

            if (connection != null) {
                connection.disconnect();
            }
        }
        return resultString.toString();
    }

    /**
     * Only the status code is read and the body is ignored. The method returns 0 when anything
     * fails before a response code arrives, such as a bad URL, a timeout or a missing context for
     * the User-Agent.
     */
    public static int upload(String urlString) {
        int httpStatusCode = 0;
        HttpURLConnection connection = null;
        try {
            URL url;
            url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.addRequestProperty("User-Agent", SystemInfoMetric.createReqUserAgentString(DispatcherContext.getInstance().getContext()));
            connection.connect();

            httpStatusCode = connection.getResponseCode();

        } catch (Throwable exception) {
            LogCatUtil.e(LOG_TAG, exception.getMessage(), exception);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return httpStatusCode;
    }

    public static String downloadConfig(String host) {
        String configInfo = "";
        if (null != host && host.length() > 0) {
            if (host.startsWith("https:")) {
                configInfo = HttpDownUtil.downloadWithHttps(host);
            } else {
                configInfo = HttpDownUtil.download(host);
            }
        }

        return configInfo;
    }

    /**
     * The cast to HttpsURLConnection makes a non-https URL throw ClassCastException, which is
     * caught, so the method returns null. Only the connect timeout is set, and the read timeout
     * stays at the connection's default. Like download, it joins lines with no separator and
     * returns null for status codes outside 200–299.
     */
    public static String downloadWithHttps(String urlString) {
        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String resultString = null;

        try {
            URL url = new URL(urlString);
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setUseCaches(false);
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode >= HttpsURLConnection.HTTP_OK && responseCode < 300) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder appendable = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    appendable.append(line);
                }

                resultString = appendable.toString();
            } else {
                resultString = null;
            }
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogCatUtil.e(LOG_TAG, e.getMessage(), e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return resultString;
    }
}
