package com.landario.ruvie;

import android.util.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the home's CCTV channel list from its local server. Each query is a callEDS call to
 * /ces/ces.php, as the notice query of MenuV3Activity, and its answer is the text of the reply's
 * result element. A group is a DVR; its pair is the channel count and the mask of its channels
 * (bit n: channel n). A failed call throws IOException, an answer of another shape
 * IllegalArgumentException.
 */
public class ChannelListParser {

    public int getGroupCount(String ls) throws IOException {
        return getDvrCount(ls);
    }

    public Pair<String, String> getGroup(String ls, int group) throws IOException {
        return getPairChannel(ls, group);
    }

    public int getDvrCount(String ls) throws IOException {
        return Integer.parseInt(callEds(ls, "getDvrCount"));
    }

    public Pair<String, String> getPairChannel(String ls, int dvr) throws IOException {
        String[] pair = callEds(ls, String.format("getPairChannel&amp;dvr=%1$d", dvr)).split(",");
        if (pair.length != 2) {
            throw new IllegalArgumentException("pair=" + String.join(",", pair));
        }
        return new Pair<>(pair[0], pair[1]);
    }

    public String getChannelName(String ls, int dvr, int ch) throws IOException {
        return callEds(ls, String.format("getChannelName&amp;dvr=%1$d&amp;ch=%2$d", dvr, ch));
    }

    private String callEds(String ls, String args) throws IOException {
        String xml = String.format("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Header /><v:Body><n0:callEDS id=\"o0\" c:root=\"1\" xmlns:n0=\"urn:crs\"><arg i:type=\"d:string\">%1$s</arg></n0:callEDS></v:Body></v:Envelope>", args);
        HttpURLConnection conn = (HttpURLConnection) new URL(String.format("http://%1$s/ces/ces.php", ls)).openConnection();
        StringBuilder builder = new StringBuilder();
        try {
            conn.setDoOutput(true);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            writer.write(xml);
            writer.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
        } finally {
            conn.disconnect();
        }

        String response = builder.toString();
        int begin = response.indexOf("<result");
        int end = response.indexOf("</result>");
        if (begin < 0 || end < begin) {
            throw new IllegalArgumentException("no result: " + response);
        }
        return response.substring(response.indexOf('>', begin) + 1, end);
    }
}
