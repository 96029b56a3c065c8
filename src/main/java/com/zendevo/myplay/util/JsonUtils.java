package com.zendevo.myplay.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * json工具类
 *
 */
public class JsonUtils {

	   /** 
     * 把数据对象转换成json字符串 
     * DTO对象形如：{"id" : idValue, "name" : nameValue, ...} 
     * 数组对象形如：[{}, {}, {}, ...] 
     * map对象形如：{key : {"id" : idValue, "name" : nameValue, ...}, ...} 
     * @param object 
     * @return 
     */  
    public static String toJson(Object object) {  
        Gson gson = new Gson();  
        String json = gson.toJson(object);  
        return json;  
    }  
  
    /** 
     * 把json字符串转换成相应的javaBean对象 
     * DTO对象形如：{"id" : idValue, "name" : nameValue, ...} 
     * @param json 
     * @param object 
     * @return 
     */  
    public static <T> T fromJson(String json, Class<T> object) {  
        Gson gson = new Gson();  
        T t = gson.fromJson(json, object);  
        return t;  
    }  
  
    /** 
     * 把json字符串转换成相应的JavaBean List对象 
     * 数组对象形如：[{}, {}, {}, ...] 
     * @param json 
     * @return 
     */  
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {  
        Gson gson = new Gson();  
        List<T> list = gson.fromJson(json, new TypeToken<List<T>>() {}.getType());  
        return list;  
    }  
  
    /** 
     * 把json字符串转换成相应的JavaBean List<Map<String,T>>对象 
     * 对象形如：[{key:value, key:value, key:value}, {key:value, key:value, key:value}, ...] 
     * @param json 
     * @return 
     */  
    public static <T> List<Map<String, T>> fromJsonListOfMaps(String json) {  
        Gson gson = new Gson();  
        List<Map<String, T>> list = gson.fromJson(json, new TypeToken<List<Map<String, T>>>() {}.getType());  
        return list;  
    }  
  
    /** 
     * 把json字符串转换成相应的JavaBean Map对象 
     * 对象形如：{key:value, key:value, key:value} 
     * @param json 
     * @return 
     */  
    @SuppressWarnings({ "unchecked", "rawtypes" })  
    public static <T> Map<String, T> fromJsonMap(String json) {  
        Gson gson = new Gson();  
        Map<String, T> map = gson.fromJson(json, new TypeToken<Map<String, T>>() {}.getType());  
        return map;  
    }  
}
