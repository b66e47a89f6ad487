// Stand-in for the WMS library's HTTP client: real HTTP through java.net; parameters are
// HttpDataWraper text, form-encoded; answers are read back with HttpDataWraper.getObject.
package com.adventnet.wms.common;

import com.adventnet.wms.common.exception.WMSException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpConnection
{
    private final String url;
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();
    private int statusCode = -1;

    public HttpConnection(String url)
    {
        this.url = url;
    }

    public void addParameter(String name, Object value)
    {
        parameters.put(name, HttpDataWraper.getString(value));
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public Object doPost() throws WMSException
    {
        return send("POST", "", encode(parameters), null);
    }

    public WmsResponse postRequest() throws WMSException
    {
        Object data = doPost();
        return new WmsResponse(statusCode, data);
    }

    /** The given params are the body; the added parameters go in the query string. */
    public Object doPost(Map params, Map headers) throws WMSException
    {
        Map<String, String> body = new LinkedHashMap<String, String>();
        if(params != null)
        {
            for(Object key : params.keySet())
            {
                body.put(String.valueOf(key), HttpDataWraper.getString(params.get(key)));
            }
        }
        return send("POST", encode(parameters), encode(body), headers);
    }

    public Object doGet() throws WMSException
    {
        return send("GET", encode(parameters), null, null);
    }

    public Object doPut(String body, Map headers) throws WMSException
    {
        return send("PUT", encode(parameters), body, headers);
    }

    public Object doDelete() throws WMSException
    {
        return send("DELETE", encode(parameters), null, null);
    }

    private Object send(String method, String query, String body, Map headers) throws WMSException
    {
        try
        {
            HttpURLConnection con = (HttpURLConnection)new URL(query.isEmpty() ? url : url + "?" + query).openConnection();
            con.setRequestMethod(method);
            con.setConnectTimeout(5000);
            con.setReadTimeout(30000);
            if(headers != null)
            {
                for(Object key : headers.keySet())
                {
                    con.setRequestProperty(String.valueOf(key), String.valueOf(headers.get(key)));
                }
            }
            if(body != null)
            {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try(OutputStream out = con.getOutputStream())
                {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            statusCode = con.getResponseCode();
            InputStream in = statusCode >= 400 ? con.getErrorStream() : con.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if(in != null)
            {
                try(InputStream stream = in)
                {
                    stream.transferTo(answer);
                }
            }
            return HttpDataWraper.getObject(answer.toString(StandardCharsets.UTF_8));
        }
        catch(Exception e)
        {
            throw new WMSException("Unable to reach " + url + " : " + e);
        }
    }

    private static String encode(Map<String, String> values)
    {
        StringBuilder text = new StringBuilder();
        for(Map.Entry<String, String> entry : values.entrySet())
        {
            if(entry.getValue() == null)
            {
                continue;
            }
            if(text.length() > 0)
            {
                text.append('&');
            }
            text.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
        }
        return text.toString();
    }
}
