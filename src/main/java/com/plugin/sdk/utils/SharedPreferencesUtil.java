/*
 * Wraps a private SharedPreferences file named "YouYiData" in static getters and setters. init
 * must run first, because every method uses the static preferences and editor fields that it
 * fills. Maps are stored as Base64 strings through SerializationUtil, and read-modify-write
 * helpers load the stored map, change it and save it back. Writes use apply, so they are visible
 * in memory at once and reach disk asynchronously.
 */
package com.plugin.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenmevel.core.model.PayBean;
import com.fenmevel.core.model.UserBean;

import java.util.LinkedHashMap;

public class SharedPreferencesUtil {
    /**
     * A single editor created in init is shared by every setter, and each setter applies its own
     * change.
     */
    private static SharedPreferences.Editor editor;
    private static SharedPreferences sharedPreferences;

    //删除支付订单
    public static void deletePayOrder(String uid, String out_trade_no){
        // Read-modify-write on the same key that setPayOrder uses. Removing an order that is not
        // stored still rewrites the whole map.
        LinkedHashMap<String, PayBean> payBeanLinkedHashMap = getPayOrder(uid);
        payBeanLinkedHashMap.remove(out_trade_no);
        editor.putString("xj_"+uid + "payOrder",SerializationUtil.getSerializationString(payBeanLinkedHashMap));
        editor.apply();
    }

    //获取权限不再提示弹窗开关
    public static boolean getAuthorityState(String key) {
        // The key is the message text given to PermissionUtil.requestPermission, and it reads
        // false until setAuthorityState marks it.
        return sharedPreferences.getBoolean(key, false);
    }

    public static String getDevid() {
        return sharedPreferences.getString("devid", "");
    }

    public static String getName() {
        return sharedPreferences.getString("name", "");
    }

    public static String getOAID(){
        return sharedPreferences.getString("oaid", "");
    }

    /**
     * 获取支付订单
     * @param uid 用户Id
     */
    public static LinkedHashMap<String, PayBean> getPayOrder(String uid){
        // The key joins the prefix, the uid and a suffix: uid "42" gives "xj_42payOrder". A
        // missing key reads as "", deserializes to null, and produces a new empty map.
        String orderString = sharedPreferences.getString("xj_"+uid + "payOrder","");
        Object object = SerializationUtil.getDeserializationObject(orderString);
        return object == null ? new LinkedHashMap<>() : (LinkedHashMap<String, PayBean>) object;
    }

    public static boolean getPermissionStatus() {
        // The default is true, so permission requests are allowed until something stores false.
        return sharedPreferences.getBoolean("permissionStatus", true);
    }

    //获取手机登录用户信息
    public static LinkedHashMap<String, UserBean> getPhoneLogin(String phone){
        // The key is the raw phone string, in the same file as every other key.
        String userMapString = sharedPreferences.getString(phone, "");
        Object object = SerializationUtil.getDeserializationObject(userMapString);
        return object == null ? new LinkedHashMap<>() : (LinkedHashMap<String, UserBean>) object;
    }

    //获取手机登录记录
    public static LinkedHashMap<String, String> getPhoneLoginData(){
        // The default here is null instead of "", but getDeserializationObject treats both the
        // same way.
        String dataMapString = sharedPreferences.getString("phoneLoginData", null);
        Object object = SerializationUtil.getDeserializationObject(dataMapString);
        return object == null ? new LinkedHashMap<>() : (LinkedHashMap<String,String>) object;
    }

    public static String getToken() {
        return sharedPreferences.getString("token", "");
    }

    public static void init(Context context){
        sharedPreferences = context.getSharedPreferences("YouYiData",Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    //获取是否允许显示抖音登录
    public static boolean isAllowDouyinLogin(){
        return sharedPreferences.getBoolean("douyinLoginAllow", false);
    }

    //获取是否允许显示微信登录
    public static boolean isAllowWechatLogin(){
        return sharedPreferences.getBoolean("wechatLoginAllow", false);
    }

    //设置允许显示抖音登录
    public static void setAllowDouyinLoginState(int state) {
        // Only 1 enables the option; any other value stores false.
        editor.putBoolean("douyinLoginAllow", state == 1);
        editor.apply();
    }

    //设置允许微信登录
    public static void setAllowWechatLoginState(int state) {
        editor.putBoolean("wechatLoginAllow", state == 1);
        editor.apply();
    }

    //保存权限不再提示弹窗开关
    public static void setAuthorityState(String key) {
        // Always stores true, and no method in this class sets it back to false.
        editor.putBoolean(key, true);
        editor.apply();
    }

    //设备号
    public static void setDevid(String devid){
        editor.putString("devid",devid);
        editor.apply();
    }

    //姓名信息
    public static void setName(String name){
        editor.putString("name",name);
        editor.apply();
    }

    public static  void setOAID(String oaid){
        editor.putString("oaid", oaid);
        editor.apply();
    }

    /**
     * 保存支付订单
     * @param uid 用户Id
     * @param payBean 支付订单数据
     */
    public static void setPayOrder(String uid, PayBean payBean){
        // Orders are keyed by out_trade_no, so saving the same number again replaces the old
        // entry. In a LinkedHashMap the replaced entry keeps its original position.
        if(payBean == null || payBean.getOut_trade_no() == null) return;
        LinkedHashMap<String, PayBean> payBeanLinkedHashMap = getPayOrder(uid);
        payBeanLinkedHashMap.put(payBean.getOut_trade_no(), payBean);
        editor.putString("xj_"+uid + "payOrder",SerializationUtil.getSerializationString(payBeanLinkedHashMap));
        editor.apply();
    }

    public static void setPermissionStatus(boolean status) {
        editor.putBoolean("permissionStatus", status);
        editor.apply();
    }

    //存储手机登录用户信息
    public static void setPhoneLogin(String phone, UserBean userBean){
        if(userBean == null || userBean.getUid() == null) return;
        // Overwrites anything stored under this phone with a new single-entry map, instead of
        // merging with it.
        LinkedHashMap<String, UserBean> phoneLoginLinkedHashMap = new LinkedHashMap<>();
        phoneLoginLinkedHashMap.put(phone, userBean);
        editor.putString(phone,SerializationUtil.getSerializationString(phoneLoginLinkedHashMap));
        editor.apply();
    }

    //存储手机登录记录
    public static void setPhoneLoginData(String phone, String time){
        // Keeps one time per phone, and a newer time replaces the older one in place.
        LinkedHashMap<String, String> phoneLoginLinkedHashMap = getPhoneLoginData();
        phoneLoginLinkedHashMap.put(phone, time);
        editor.putString("phoneLoginData",SerializationUtil.getSerializationString(phoneLoginLinkedHashMap));
        editor.apply();
    }

    //保存token
    public static void setToken(String token) {
        editor.putString("token", token);
        editor.apply();
    }
}
