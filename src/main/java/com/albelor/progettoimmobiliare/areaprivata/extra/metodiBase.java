/*
 * Wraps HttpURLConnection for the agency calls. getUrlObj and getUrlArray send the parameters in a
 * GET query, and postUrlToken sends them as a form body; all three go through codifica and chiama
 * and then parse the text. Every failure is logged with the address and becomes a null result, so
 * callers must check for null. Failures include a bad address, a timeout, an error status and text
 * that is not JSON.
 */
package com.albelor.progettoimmobiliare.areaprivata.extra;

import android.util.Log;

import com.albelor.progettoimmobiliare.areaprivata.extra.imageLoader.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// Calls to the agency's web service: parameters form-encoded, the answer parsed as JSON.
// On a failed call or an answer that is not JSON the methods return null.
public class metodiBase {

    public JSONObject getUrlObj(String url, Map<String, Object> params) {
        try {
            // The "?" is always added, so an empty map gives a URL ending in "?".
            return new JSONObject(chiama(url + "?" + codifica(params), null));
        } catch (Exception e) {
            Log.e("metodiBase", url, e);
            return null;
        }
    }

    public JSONArray getUrlArray(String url, Map<String, Object> params) {
        try {
            return new JSONArray(chiama(url + "?" + codifica(params), null));
        } catch (Exception e) {
            Log.e("metodiBase", url, e);
            return null;
        }
    }

    /**
     * This method accepts only String values, while the GET methods take any object and write its
     * String.valueOf.
     */
    public JSONObject postUrlToken(String url, Map<String, String> params) {
        try {
            return new JSONObject(chiama(url, codifica(params)));
        } catch (Exception e) {
            Log.e("metodiBase", url, e);
            return null;
        }
    }

    /**
     * Joins the entries with '&' in the map's iteration order, encoding key and value as UTF-8
     * form text. For example, {email="a b", x=1} gives "email=a+b&x=1". A null value is written as
     * the text "null".
     */
    private String codifica(Map<String, ?> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    // GET when body is null, else POST of the form-encoded body
    private String chiama(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The call allows ten seconds to connect and fifteen to read; past either limit it throws,
        // and the public method returns null.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        try {
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // getInputStream throws for an error status such as 404, which also ends in a null
            // result.
            try (InputStream in = conn.getInputStream()) {
                Utils.CopyStream(in, buf);
            }
            // The collected bytes are decoded as UTF-8, the same charset the request body uses.
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
