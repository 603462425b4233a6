/*
 * Converts Serializable objects to Base64 text and back with Java object serialization.
 * SharedPreferencesUtil uses this to store maps as preference strings. Both directions report
 * failure through an empty or null result instead of an exception: "" on the way out and null on
 * the way back.
 */
package com.plugin.sdk.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializationUtil {
    /**
     * 获取序列化后的字符串
     */
    public static String getSerializationString(Object object) {
        // A non-Serializable object is logged and gives "". A NotSerializableException thrown for
        // a nested field is an IOException, so it also ends in "".
        String result = "";
        if (object instanceof Serializable) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                //序列化 字节数组输出流可以捕获序列化时写出的对象字节
                oos.writeObject(object);
                //原生序列化
                byte[] bytes = baos.toByteArray();
                //base64编码
                result = new String(Base64.encode(bytes, Base64.DEFAULT));
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.e("the object must implement Serializble");
        }
        return result;
    }

    /**
     * 获取序列化前的对象
     * @param objectString 序列化后的字符串
     * @return object
     */
    public static Object getDeserializationObject(String objectString) {
        // Null or "" input gives null, and so does any decode or read failure. Callers in
        // SharedPreferencesUtil treat null as "nothing stored".
        try {
            if (objectString != null && !objectString.equals("")) {
                byte[] bytes = Base64.decode(objectString.getBytes(), Base64.DEFAULT);
                //读取字节数组 ByteArrayInputStream所含的字节数组作为它的缓冲区
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                //反序列化
                return ois.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
