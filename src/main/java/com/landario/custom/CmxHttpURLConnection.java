/*
 * Sends a form-encoded POST through post(), which writes the body and returns the open connection.
 * performPostCall then reads the answer, while checkPush reads only its status. Each call opens a
 * new connection and disconnects it before returning, so instances keep no state between calls.
 */
package com.landario.custom;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded POST calls to the servers. performPostCall gives the body of a 200 answer and ""
 * for any other status; checkPush gives the status itself. Connection failures throw IOException.
 */
public class CmxHttpURLConnection {

    public String performPostCall(String requestURL, HashMap<String, String> postDataParams) throws IOException {
        HttpURLConnection conn = post(requestURL, postDataParams);
        StringBuilder response = new StringBuilder();
        // Only a 200 answer is read. Its lines are joined with no separator, so a body of "a\nb"
        // comes back as "ab".
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
        }
        conn.disconnect();
        return response.toString();
    }

    public int checkPush(String requestURL, HashMap<String, String> postDataParams) throws IOException {
        HttpURLConnection conn = post(requestURL, postDataParams);
        // getResponseCode waits for the server's answer to the body that post() already sent.
        int status = conn.getResponseCode();
        conn.disconnect();
        return status;
    }

    private HttpURLConnection post(String requestURL, HashMap<String, String> postDataParams) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
        // Both limits are 15 seconds, so a stalled server ends the call with an IOException
        // instead of blocking forever.
        conn.setReadTimeout(15000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);

        // getOutputStream opens the connection, so all request settings must be made before this
        // line.
        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(getPostDataString(postDataParams));
        writer.flush();
        writer.close();
        os.close();
        return conn;
    }

    /**
     * Pairs follow HashMap iteration order, so their order on the wire is unspecified. URLEncoder
     * turns a space into '+', so {"a": "x y"} becomes "a=x+y", and an empty map gives an empty
     * body.
     */
    private String getPostDataString(HashMap<String, String> params) throws IOException {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
