/*
 * Two helpers. encryption returns the MD5 of a string as 32 lowercase hex characters, or an empty
 * string if hashing fails. getFileName makes a blocking HTTP GET with OkHttp, which follows
 * redirects by default, and returns the text after the last "/" of the final URL.
 */
package com.brisarex.vod.ui.video;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.security.MessageDigest;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileNameHelper {

    public String encryption(String source) {
        String signature = new String();
        try {
            // 创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(source.getBytes());
            byte[] digest = messageDigest.digest();
            StringBuffer sb = new StringBuffer("");
            for (byte b : digest) {
                // Bytes are signed, so adding 256 maps them to 0..255. For example, -1 becomes
                // 255, which prints as "ff".
                int a = b;
                if (a < 0)
                    a += 256;
                // Pads to two hex digits per byte, so 10 prints as "0a" and not "a".
                if (a < 16)
                    sb.append("0");
                sb.append(Integer.toHexString(a));
            }
            signature = sb.toString();


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return signature;

    }


    public String getFileName(String url){
        // Stays null for empty input, a string that is no http or https URL, or an I/O failure.
        String pathStr = null;
        if(!TextUtils.isEmpty(url)) {
            try{
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                Response response = client.newCall(request).execute();
                HttpUrl realHttpUrl = response.request().url();
                // The body is never read, because only the final URL is needed.
                response.close();
                Log.e("zmm", "real:" + realHttpUrl);
                if (realHttpUrl != null) {
                    String finalUrl = realHttpUrl.toString();
                    pathStr = finalUrl.substring(finalUrl.lastIndexOf("/") + 1);
                }
            }catch (IOException | IllegalArgumentException e){
                e.printStackTrace();
                Log.e("zmm", "Get File Name:error" + e);
            }
        }
        Log.e("zmm","fileName--->"+pathStr);
        return pathStr;
    }
}
