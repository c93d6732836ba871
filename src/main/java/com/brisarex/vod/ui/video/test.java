package com.brisarex.vod.ui.video;

import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.security.MessageDigest;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class test {

    public String encryption(String soure) {

        SpannableStringBuilder style = new SpannableStringBuilder();

        //设置文字
        style.append("感谢您选择壁纸制作APP!" +
                "我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，" +
                "尤其是:1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款;" +
                " 2. 约定我们的限制责任、免责条款;" +
                " 3.其他以颜色或加粗进行标识的重要条款。如您对以上协议有任何疑问，可通过人工客服或发邮件至support@mail.example与我们联系。" +
                "您点击\"同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击\"同意并继续”，开始使用我们的产品和服务!");

        //设置部分文字点击事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Drops the underline but keeps the link colour set by super.
                ds.setUnderlineText(false);
            }
        };

        // Offsets count chars of the text appended above, with the end exclusive. Rewording that
        // text moves which characters the spans cover.
        style.setSpan(clickableSpan, 63, 69, 0);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        style.setSpan(clickableSpan1, 70, 76, 0);


        String signature = new String();
        try {
            // 创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes() uses the default charset. A null source throws here and is caught,
            // leaving the empty result.
            messageDigest.update(soure.getBytes());
            byte[] digest = messageDigest.digest();
            StringBuffer sb = new StringBuffer("");
            for (byte b : digest) {
                int a = b;
                // Maps the signed byte into 0..255, e.g. -1 becomes 255.
                if (a < 0)
                    a += 256;
                // Pads to two digits so each byte gives two chars, e.g. 10 gives "0a". The MD5
                // result is always 32 hex chars.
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


    public String getFileName(String pathandname){
        // Stays null for empty input, a string that is no http or https URL, or an I/O failure.
        String pathStr = null;
        if(!TextUtils.isEmpty(pathandname)) {
            try{
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(pathandname).build();
                // Blocking network call, so on Android it must run off the main thread.
                Response response = client.newCall(request).execute();
                // Read from the response, so this is the final URL after any redirects.
                HttpUrl realHttpUrl = response.request().url();
                response.close();
                Log.e("zmm", "real:" + realHttpUrl);
                if (realHttpUrl != null) {
                    String port = realHttpUrl.toString();
                    pathStr = port.substring(port.lastIndexOf("/") + 1);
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
