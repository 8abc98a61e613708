/*
 * Converts a list of strings to and from a single JSON text column for greenDAO, using Gson in
 * both directions.
 */
package com.zh.thinnas.db.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class SubPicListConverter implements PropertyConverter<List<String>, String> {

    @Override
    public List<String> convertToEntityProperty(String databaseValue) {
        // null and "" both read back as null, not as an empty list.
        if (TextUtils.isEmpty(databaseValue)) {
            return null;
        }
        // The TypeToken subclass keeps the generic type, so Gson builds a List of String.
        TypeToken<List<String>> typeToken = new TypeToken<List<String>>() {
        };
        return new Gson().fromJson(databaseValue, typeToken.getType());
    }

    @Override
    public String convertToDatabaseValue(List<String> entityProperty) {
        // null and empty lists are both stored as "", so a round trip cannot tell them apart.
        if (entityProperty == null || entityProperty.size() == 0) {
            return "";
        } else {
            return new Gson().toJson(entityProperty);
        }
    }
}
