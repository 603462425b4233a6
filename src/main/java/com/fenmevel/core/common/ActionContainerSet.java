/*
 * Keeps one process-wide registry of IActionContainer objects so a container registered with add
 * can later be fetched with take, dropped with remove, or closed with all the others by closeAll.
 * The key is the container's own getContainerClass value, or its runtime class name when that
 * value is empty, so two containers with the same key replace each other.
 */
package com.fenmevel.core.common;

import android.text.TextUtils;

import com.fenmevel.core.base.IActionContainer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 回调保存集合
 */
public final class ActionContainerSet {
    private static ActionContainerSet actionContainerSet;
    private Map<String,IActionContainer>actionContainers =new HashMap<>();
    private ActionContainerSet() {
    }
    /**
     * Creates the single instance lazily while holding a lock on the class, so concurrent first
     * calls still share one object.
     */
    public static ActionContainerSet get(){
        synchronized (ActionContainerSet.class){
            if (actionContainerSet == null) {
                actionContainerSet = new ActionContainerSet();
            }
        }
        return actionContainerSet;
    }

    /**
     * 添加一个容器
     * @param container
     */
    public void add(IActionContainer container) {
        String container_class = getContainerKey(container);
        if (TextUtils.isEmpty(container_class)) return;
        actionContainers.put(container_class, container);
    }
    /**
     * 删除一个容器
     * @param container
     */
    public void remove(IActionContainer container) {
        String container_class = getContainerKey(container);
        if (TextUtils.isEmpty(container_class)) return;
        actionContainers.remove(container_class);
    }

    /**
     * A null container gives a null key, which add and remove treat as a no-op; a container with
     * no container-class value is keyed by getClass().getName().
     */
    private String getContainerKey(IActionContainer container) {
        if (container == null) return null;
        String container_class = container.getContainerClass();
        return TextUtils.isEmpty(container_class) ? container.getClass().getName() : container_class;
    }

    /**
     * 根据 ContainerClass 从缓存中取出组件
     * @param key
     * @param <T>
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T extends IActionContainer> T take(String key){
        // Both a missing key and a container whose allowAccess is false give null.
        T container = (T) actionContainers.get(key);
        // 判断容器是否允许访问
        return container != null && !container.allowAccess() ? null : container;
    }

    /**
     * 关闭所有组件
     */
    public void closeAll(){
        if (this.actionContainers == null) return;
        // Iterates over a copy, so a close() that calls remove on this set does not change the map
        // being walked. An exception from one close is printed and the rest still close, then the
        // whole registry is emptied.
        Map<String, IActionContainer> tempMap = new HashMap<>(this.actionContainers);

        Iterator<Map.Entry<String, IActionContainer>> iterator = tempMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, IActionContainer> next = iterator.next();
            IActionContainer action = next.getValue();
            if (action != null){
                try{
                    action.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        this.actionContainers.clear();
    }
}
