/*
 * Stores a list of TripartiteInf in one greenDAO string column as JSON and reads it back with
 * Gson, using a TypeToken so the element type survives deserialization.
 */
package com.zh.thinnas.db.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class TripartiteInfConverter implements PropertyConverter<List<TripartiteInf>,String>{
    @Override
    public List<TripartiteInf> convertToEntityProperty(String databaseValue) {
        if (TextUtils.isEmpty(databaseValue)){
            return null;
        }else {
            //获取类型
            TypeToken<List<TripartiteInf>> typeToken = new TypeToken<List<TripartiteInf>>(){};
            Type realType = typeToken.getType();
            return new Gson().fromJson(databaseValue, realType);
        }
    }

    @Override
    public String convertToDatabaseValue(List<TripartiteInf> entityProperty) {
        // An empty list is stored as "" just like null, so it reads back as null rather than as an
        // empty list.
        if (entityProperty == null || entityProperty.size() ==0) {
            return "";
        }else {
            return new Gson().toJson(entityProperty);
        }
    }
}
