/*
 * Picks one IChannle for the whole process from the app metadata key CHANNLE_TYPE and loads the
 * matching class from the channle package by reflection. It falls back to OfficialChannle when the
 * value is empty or when any step of the lookup throws. getInstance creates the single factory
 * lazily under a class lock. CreateChannle hands back that same cached channel on every call
 * instead of building a new one.
 */
package com.fenmevel.core.market;

import android.text.TextUtils;

import com.fenmevel.core.market.channle.OfficialChannle;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.Utils;

public class ChannleFactory {
    private static ChannleFactory instance = null;
    private IChannle channle;

    public static final String BAIDU = "baidu";
    public static final String TOUTIAO = "toutiao";
    public static final String GDT = "gdt";
    public static final String Official = "Official";

    private String channelType = "";

    private ChannleFactory(){
        channle =  new OfficialChannle();
        try {
            channelType = Utils.getMeteData("CHANNLE_TYPE");
            if (!TextUtils.isEmpty(channelType)){
                // Only the first letter is upper-cased, so "toutiao" loads
                // com.fenmevel.core.market.channle.ToutiaoChannle; that class needs a public
                // no-arg constructor or the catch below takes over.
                channelType = channelType.substring(0,1).toUpperCase() + channelType.substring(1);
            }else {
                channelType = Official;
            }
            LogUtil.d("channleType:"+channelType);
            channle = (IChannle) Class.forName("com.fenmevel.core.market.channle."+channelType+"Channle").getConstructor().newInstance();
        }catch (Throwable e){
            LogUtil.e("create channel failed, fallback official");
            e.printStackTrace();
            channle =  new OfficialChannle();
        }
    }

    public static ChannleFactory getInstance() {
        synchronized (ChannleFactory.class){
            if (instance == null) {
                instance = new ChannleFactory();
            }
            return instance;
        }
    }

    public IChannle CreateChannle() {
        if (channle ==null){
            channle =  new OfficialChannle();
        }
        return channle;
    }
}
