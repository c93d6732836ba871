package com.brisarex.vod;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part that a device plays for Aria's HTTP downloads: on a device
 * HttpURLConnection.getHeaderFields() is a case-insensitive map, and Aria looks the file length up
 * in it as "Content-Length". The JVM's map keeps the server's spelling (the backend stand-in's
 * server sends "Content-length"), so Aria found no length and asked for bytes=0--1. Here Aria gets
 * the headers as a device hands them over.
 */
@Implements(className = ShadowHttpFileLen.ADAPTER, isInAndroidSdk = false)
public class ShadowHttpFileLen {
    static final String ADAPTER = "com.arialyy.aria.http.download.HttpDFileInfoTask$FileLenAdapter";

    @RealObject
    private Object realAdapter;

    @Implementation
    public long handleFileLen(Map<String, List<String>> headers) {
        Map<String, List<String>> deviceHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (headers != null) {
            headers.forEach((name, values) -> {
                if (name != null) deviceHeaders.put(name, values);
            });
        }
        return reflector(Adapter.class, realAdapter).handleFileLen(deviceHeaders);
    }

    @ForType(className = ADAPTER)
    interface Adapter {
        @Direct
        long handleFileLen(Map<String, List<String>> headers);
    }
}
