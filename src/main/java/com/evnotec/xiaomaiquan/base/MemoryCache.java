/*
 * In-memory key-value store shared through a lazily created singleton. Objects go either under
 * their runtime class name, one slot per class where a later put replaces the earlier value, or
 * under any string key; removeByStartKey drops every key with a given prefix.
 */
package com.evnotec.xiaomaiquan.base;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MemoryCache {
    private static MemoryCache INSTANCE;
    private Map<String,Object> map = new HashMap<>();
    private MemoryCache(){

    }


    public static MemoryCache getInstance(){
        if(INSTANCE == null){
            INSTANCE = new MemoryCache();
        }
        return INSTANCE;
    }

    public <T> void put(T data){
        // The key is the runtime class name: an ArrayList stored here is found by
        // get(ArrayList.class), not get(List.class), and null data throws on getClass.
        map.put(data.getClass().getName(), data);
    }

    public <T> T get(Class<T> classType){
        return (T)map.get(classType.getName());
    }

    public <T> void clear(Class<T> classType){
        map.remove(classType.getName());
    }

    public void put(String key,Object data){
        map.put(key,data);
    }

    public <T> T get(String key){
        return (T) map.get(key);
    }

    public <T> T remove(String key){
        return (T) map.remove(key);
    }


    public void removeByStartKey(String key){
        Set<String> keys = map.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()){
            String temp = iterator.next();
            if(temp.startsWith(key)) {
                iterator.remove();
                map.remove(temp);
            }

        }

    }
}
