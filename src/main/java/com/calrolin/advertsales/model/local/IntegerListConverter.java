/*
 * greenDAO calls this converter for any entity property declared with it: writes go through
 * convertToDatabaseValue and reads through convertToEntityProperty, and both delegate to fastjson.
 */
package com.calrolin.advertsales.model.local;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores a list of ids as JSON array text, e.g. [12,15].
 */
public class IntegerListConverter implements PropertyConverter<List<Integer>, String> {
    @Override
    public List<Integer> convertToEntityProperty(String databaseValue) {
        return JSON.parseArray(databaseValue, Integer.class);
    }

    @Override
    public String convertToDatabaseValue(List<Integer> entityProperty) {
        return JSON.toJSONString(entityProperty);
    }
}
