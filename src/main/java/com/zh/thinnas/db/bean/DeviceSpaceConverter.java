/*
 * Lets greenDAO store a list of DeviceSpaceBean in one string column by turning it into JSON with
 * Gson on save and parsing it back on load.
 */
package com.zh.thinnas.db.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zh.thinnas.model.DeviceSpaceBean;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class DeviceSpaceConverter implements PropertyConverter<List<DeviceSpaceBean>, String> {
    @Override
    public List<DeviceSpaceBean> convertToEntityProperty(String databaseValue) {
        // A null or empty column becomes null, so a list saved as empty comes back as null rather
        // than as an empty list.
        if (TextUtils.isEmpty(databaseValue)) {
            return null;
        } else {
            // The anonymous TypeToken subclass keeps the element type that erasure would drop, so
            // Gson builds DeviceSpaceBean objects.
            TypeToken<List<DeviceSpaceBean>> listType = new TypeToken<List<DeviceSpaceBean>>() {
            };
            return new Gson().fromJson(databaseValue, listType.getType());
        }
    }

    @Override
    public String convertToDatabaseValue(List<DeviceSpaceBean> entityProperty) {
        // Null and empty lists both map to an empty string.
        if (entityProperty == null || entityProperty.size() == 0) {
            return "";
        } else {
            return new Gson().toJson(entityProperty);
        }
    }
}
