/*
 * Turns a parameter map into a JSON string, encrypts it with an RSA public key, and returns the
 * result Base64-encoded. The key text is read from the asset named by SDKConfig.PUBLIC_KEY on
 * every encryption. An encryption failure gives "", a JSON error or an IO error while reading the
 * key becomes a RuntimeException, and an asset with no stream gives an empty key string.
 */
package com.plugin.sdk.utils;

import com.fenmevel.core.SDKConfig;
import com.fenmevel.core.network.YJBase64;
import com.fenmevel.core.service.utils.RSA;
import com.fenmevel.core.utils.CommonUtils;
import com.fenmevel.core.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RSAUtil {
    /**
     * Any exception from reading the key, encrypting or encoding is printed and turned into "", so
     * callers cannot tell a failure from an empty result.
     */
    private static String encryptByPublic(String data) {
        try {
            String publicKey = getPublicKey(SDKConfig.PUBLIC_KEY);
            byte[] encryptData = RSA.encryptWithPublicKeyBlock(data.getBytes(), publicKey);

            return new String(YJBase64.encode(encryptData));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getEncryptionMap(HashMap<String, Object> map) {
        // The map is copied before reading. In org.json, put with a null value removes the key, so
        // entries with null values are left out of the JSON.
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            params.putAll(map);
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                jsonObject.put(entry.getKey(), params.get(entry.getKey()));
            }
            LogUtil.d("params json:%s" + jsonObject.toString());
            return RSAUtil.encryptByPublic(jsonObject.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 得到公钥
     *
     * @param path 文件名称
     * @return 返回公钥
     */

    protected static String getPublicKey(String path) {
        // Reads the whole asset in 1024-byte chunks and decodes it with the default charset. It
        // returns "" when no stream is available.
        try {
            InputStream in = CommonUtils.getAssetsInputStream(Utils.getContext(), path);
            if (in != null) {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();

                int len = 0;
                byte[] buffer = new byte[1024];

                while ((len = in.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }

                outStream.close();
                in.close();

                return outStream.toString();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return "";
    }
}
