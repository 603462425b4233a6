/*
 * Generic response envelope that accepts differing field names: code falls back to status, and msg
 * falls back to message. enableHeartbeat and tips fall back to same-named values inside result
 * when the top level leaves them unset. result can be read either as a UserBean or as a Map, so
 * both a typed result and a generic map result give those values.
 */
package com.fenmevel.core.model;

import java.io.Serializable;
import java.util.Map;

public class BaseBean<T> implements Serializable {
    private static final long serialVersionUID = 1913435659391906960L;
    private Integer code;
    private Integer status; // 兼容不同来源字段
    private String msg;
    private String message; // 常见替代字段
    private T result;
    private String tips;
    private int enableHeartbeat; // 是否启用心跳（从顶层或result透传）

    // 原始提示缓存，不参与序列化
    private transient String rawResultTips;

    /**
     * When both code and status are null the answer is 0, so a missing code cannot be told apart
     * from an explicit 0.
     */
    public int getCode() {
        if (code != null) return code;
        if (status != null) return status;
        return 0;
    }

    // 兼容不同来源字段名，优先返回 msg，其次 message
    public String getMsg() {
        // An empty msg counts as missing; the result can still be null when message is also
        // absent.
        if (msg != null && msg.length() > 0) return msg;
        return message;
    }

    public String getMessage() {
        return getMsg();
    }

    public T getResult() {
        return result;
    }

    // 统一提供 enableHeartbeat 获取方法
    public int getEnableHeartbeat() {
        // 1. 若顶层已有赋值，直接返回
        if (enableHeartbeat != 0) return enableHeartbeat;
        
        // 2. 顶层未设置，则尝试从 result 中获取
        if (result instanceof UserBean) {
            return ((UserBean) result).getEnableHeartbeat();
        } else if (result instanceof Map) {
            // 兼容 Map 类型（防止 result 是 LinkedTreeMap）
            @SuppressWarnings("unchecked")
            Map<Object, Object> map = (Map<Object, Object>) result;
            Object val = map.get("enableHeartbeat");
            // For example, a top level of 0 with a map holding "1" returns 1; a non-numeric string
            // is skipped and the final return gives 0.
            if (val instanceof Number) {
                return ((Number) val).intValue();
            } else if (val instanceof String) {
                try {
                    return Integer.parseInt((String) val);
                } catch (NumberFormatException ignore) {}
            }
        }
        
        // 3. 都没有，返回默认值
        return enableHeartbeat;
    }

    // 统一获取提示：优先顶层 tips，其次依据 result 类型获取，最后兼容 result 为 Map 的情况
    public String getTips() {
        if (tips != null && tips.length() > 0) return tips;
        if (result instanceof UserBean) {
            return ((UserBean) result).getTips();
        }
        if (result instanceof Map) {
            // 兼容 gson 将 JsonObject 解析为 LinkedTreeMap 的情况
            @SuppressWarnings("unchecked")
            Map<Object, Object> map = (Map<Object, Object>) result;
            Object val = map.get("tips");
            if (val instanceof String) return (String) val;
        }
        // Reaching here means tips is null or empty, so that same value goes back.
        return tips; // 找不到则返回原始 tips
    }

    // 原始 tips 的只读访问器
    public String getRawResultTips() {
        return rawResultTips;
    }

    // 设置原始 tips
    public void setRawResultTips(String raw) {
        this.rawResultTips = raw;
    }

}
