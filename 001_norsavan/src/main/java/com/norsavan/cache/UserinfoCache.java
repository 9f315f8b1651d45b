/*
 * Keeps Userinfo objects in a thread-safe in-memory map keyed by string, ignoring null or empty
 * keys on both write and read.
 */
package com.norsavan.cache;

import cn.hutool.core.util.StrUtil;

import com.norsavan.model.Userinfo;

import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

@Service
public class UserinfoCache {

    private final ConcurrentHashMap<String, Userinfo> cache = new ConcurrentHashMap<>();

    public void put(String key, Userinfo userinfo){
        // Empty keys are dropped silently, but a null userinfo still reaches ConcurrentHashMap,
        // which rejects null values with NullPointerException.
        if(StrUtil.isEmpty(key)){
            return;
        }
        cache.put(key, userinfo);
    }

    public Userinfo get(String key){
        if(StrUtil.isNotEmpty(key)){
            return cache.get(key);
        }
        return null;
    }

    public void clear(){
        cache.clear();
    }

}
