package com.calrolin.advertsales.model.local;

import com.alibaba.fastjson.JSON;
import com.calrolin.advertsales.utils.DbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.converter.PropertyConverter;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The tabs of an offline module, each with its value per row, as its calculator gave them. One
 * row per tmId.
 */
@Data
@Entity
@NoArgsConstructor
@AllArgsConstructor
public class TabValueEntity {
    @Id
    private Long id;
    private int tmId;
    @Convert(converter = TabsConverter.class, columnType = String.class)
    private List<Tab> tabs;

    /**
     * This module's tab values, or null when none are stored.
     */
    public static TabValueEntity query(int tmId) {
        List<TabValueEntity> list = DbHelper.getDaoSession().getTabValueEntityDao().queryBuilder()
                .where(TabValueEntityDao.Properties.TmId.eq(tmId))
                .list();
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /**
     * One tab per table tab of the module's content, in order, with no values yet. A module
     * without tabs gives an empty list.
     */
    public static List<Tab> generateTabsByTenantModule(TenantModuleEntity tenantModuleEntity) {
        List<Tab> tabs = new ArrayList<>();
        TenantModuleEntity.Content content = tenantModuleEntity.initContentBean();
        if (content == null || content.getTableTabs() == null) {
            return tabs;
        }
        for (TenantModuleEntity.TableTab tableTab : content.getTableTabs()) {
            Tab tab = new Tab();
            tab.setName(tableTab.getName());
            tab.setColor(tableTab.getColor());
            tab.setCalculator(tableTab.getCalculator());
            tab.setValues(new HashMap<>());
            tabs.add(tab);
        }
        return tabs;
    }

    public static void deleteAll() {
        DbHelper.getDaoSession().getTabValueEntityDao().deleteAll();
    }

    public static void deleteAll(int tmId) {
        List<TabValueEntity> values = DbHelper.getDaoSession().getTabValueEntityDao().queryBuilder()
                .where(TabValueEntityDao.Properties.TmId.eq(tmId))
                .list();
        DbHelper.getDaoSession().getTabValueEntityDao().deleteInTx(values);
    }

    public void insert() {
        DbHelper.getDaoSession().getTabValueEntityDao().insert(this);
    }

    public void update() {
        DbHelper.getDaoSession().getTabValueEntityDao().update(this);
    }

    @Data
    public static class Tab {
        private String name;
        private String color;
        /**
         * JavaScript function body with parameter instance; see ListFragment.CALCULATOR
         */
        private String calculator;
        /**
         * The tab's value per row, keyed by the row id as a string
         */
        private Map<String, Integer> values;
    }

    /**
     * Tabs are stored as JSON array text.
     */
    public static class TabsConverter implements PropertyConverter<List<Tab>, String> {
        @Override
        public List<Tab> convertToEntityProperty(String databaseValue) {
            return JSON.parseArray(databaseValue, Tab.class);
        }

        @Override
        public String convertToDatabaseValue(List<Tab> entityProperty) {
            return JSON.toJSONString(entityProperty);
        }
    }
}
