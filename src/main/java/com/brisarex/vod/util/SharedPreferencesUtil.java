/*
 * Each getter and setter pair maps one property to one key through four private helpers, which
 * open the named preferences file on every call. Setters write with apply, so the next read sees
 * the new value at once while the disk write finishes in the background. The object holds no state
 * of its own, so any number of instances read and write the same file.
 */
package com.brisarex.vod.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * The app's settings and login state, kept in the app's SharedPreferences so they survive a
 * restart. Written in Java so that Kotlin callers get both the property form
 * (preferences.accessToken = ...) and the setter calls VodViewModel makes (setPassword(...)).
 * Strings default to "", switches to false.
 */
public class SharedPreferencesUtil {

    /**
     * Name of the file on disk; values saved under another name would no longer be read.
     */
    private static final String NAME = "vod_preferences";

    /**
     * These key strings are what is stored, so renaming one means an existing saved value is no
     * longer found.
     */
    private static final String ACCESS_TOKEN = "access_token";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String PHONE = "phone";
    private static final String PASSWORD = "password";
    private static final String HAS_PWD = "has_pwd";
    private static final String AGREE_PRIVACY = "agree_privacy";
    private static final String DELETE_ZIP = "delete_zip";
    private static final String JUMP_START = "jump_start";
    private static final String FAQ_URL = "faq_url";
    private static final String REGISTER_URL = "register_url";
    private static final String PAY_URL = "pay_url";

    // Looked up on each access, so it always belongs to the current application instance.
    private SharedPreferences sp() {
        // MODE_PRIVATE limits the file to this app.
        return Utils.getApp().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key) {
        // A key never written, or one that was removed, reads as "" rather than null.
        return sp().getString(key, "");
    }

    private void putString(String key, String value) {
        // A null value removes the key, as SharedPreferences.Editor defines it, so
        // setAccessToken(null) makes getAccessToken return "" afterwards.
        sp().edit().putString(key, value).apply();
    }

    private boolean getBoolean(String key) {
        // An unset switch reads false, so on a fresh install getAgreePrivacy gives false until
        // setAgreePrivacy(true) is called.
        return sp().getBoolean(key, false);
    }

    private void putBoolean(String key, boolean value) {
        // apply returns nothing and does not report a failed disk write; commit would block and
        // return whether the write succeeded.
        sp().edit().putBoolean(key, value).apply();
    }

    public String getAccessToken() {
        return getString(ACCESS_TOKEN);
    }

    public void setAccessToken(String accessToken) {
        putString(ACCESS_TOKEN, accessToken);
    }

    public String getRefreshToken() {
        return getString(REFRESH_TOKEN);
    }

    public void setRefreshToken(String refreshToken) {
        putString(REFRESH_TOKEN, refreshToken);
    }

    public String getPhone() {
        return getString(PHONE);
    }

    public void setPhone(String phone) {
        putString(PHONE, phone);
    }

    public String getPassword() {
        return getString(PASSWORD);
    }

    public void setPassword(String password) {
        putString(PASSWORD, password);
    }

    public boolean getHasPwd() {
        return getBoolean(HAS_PWD);
    }

    public void setHasPwd(boolean hasPwd) {
        putBoolean(HAS_PWD, hasPwd);
    }

    public boolean getAgreePrivacy() {
        return getBoolean(AGREE_PRIVACY);
    }

    public void setAgreePrivacy(boolean agreePrivacy) {
        putBoolean(AGREE_PRIVACY, agreePrivacy);
    }

    public boolean getDeleteZip() {
        return getBoolean(DELETE_ZIP);
    }

    public void setDeleteZip(boolean deleteZip) {
        putBoolean(DELETE_ZIP, deleteZip);
    }

    public boolean getJumpStart() {
        return getBoolean(JUMP_START);
    }

    public void setJumpStart(boolean jumpStart) {
        putBoolean(JUMP_START, jumpStart);
    }

    public String getFaqUrl() {
        return getString(FAQ_URL);
    }

    public void setFaqUrl(String faqUrl) {
        putString(FAQ_URL, faqUrl);
    }

    public String getRegisterUrl() {
        return getString(REGISTER_URL);
    }

    public void setRegisterUrl(String registerUrl) {
        putString(REGISTER_URL, registerUrl);
    }

    public String getPayUrl() {
        return getString(PAY_URL);
    }

    public void setPayUrl(String payUrl) {
        putString(PAY_URL, payUrl);
    }
}
