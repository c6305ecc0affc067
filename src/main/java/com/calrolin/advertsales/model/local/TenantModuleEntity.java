package com.calrolin.advertsales.model.local;

import com.alibaba.fastjson.JSON;
import com.calrolin.advertsales.model.response.TenantModuleInfoResponse;
import com.calrolin.advertsales.utils.DbHelper;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
public class TenantModuleEntity {

    public static final String TEMPLATE_EDIT = "edit";
    public static final String TEMPLATE_LIST = "list";

    @Id
    private int id;
    private String key;
    private String name;
    private int referId;
    private String dataType;
    private int state;
    private int creatorId;
    private int tenantId;
    private Date createdAt;
    private Date updatedAt;
    private String remark;
    private String content;
    private String template;

    public static int safeId(final Object o) {
        if (o == null) {
            return 0;
        }

        int id = 0;
        if (o instanceof Double) {
            id = ((Double) o).intValue();
        } else if (o instanceof Float) {
            id = ((Float) o).intValue();
        } else if (o instanceof Long) {
            id = ((Long) o).intValue();
        } else if (o instanceof BigDecimal) {
            id = ((BigDecimal) o).intValue();
        } else if (o instanceof BigInteger) {
            id = ((BigInteger) o).intValue();
        } else if (o instanceof Integer) {
            id = ((Integer) o).intValue();
        } else if (o instanceof String) {
            id = Integer.parseInt((String) o);
        }
        return id;
    }

    private transient Content contentBean; // parsed form of content, not stored in the database

    public Content initContentBean() {
        Content currentContentBean = getContentBean();
        if (currentContentBean == null) {
            currentContentBean = JSON.parseObject(getContent(), Content.class);
            setContentBean(currentContentBean);
        }
        return currentContentBean;
    }

    @Generated(hash = 116141971)
    public TenantModuleEntity(int id, String key, String name, int referId,
            String dataType, int state, int creatorId, int tenantId,
            Date createdAt, Date updatedAt, String remark, String content,
            String template) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.referId = referId;
        this.dataType = dataType;
        this.state = state;
        this.creatorId = creatorId;
        this.tenantId = tenantId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.remark = remark;
        this.content = content;
        this.template = template;
    }

    @Generated(hash = 2131385523)
    public TenantModuleEntity() {
    }

    public static TenantModuleEntity generateByTenantModuleInfo(TenantModuleInfoResponse.TenantModuleInfo info) {
        TenantModuleEntity entity = new TenantModuleEntity();
        entity.setId(info.getId());
        entity.setKey(info.getKey());
        entity.setName(info.getName());
        entity.setReferId(info.getReferId());
        entity.setDataType(info.getDataType());
        entity.setState(info.getState());
        entity.setCreatorId(info.getCreatorId());
        entity.setTenantId(info.getTenantId());
        entity.setCreatedAt(info.getCreatedAt());
        entity.setUpdatedAt(info.getUpdatedAt());
        entity.setRemark(info.getRemark());
        entity.setContent(info.getContent());
        entity.setTemplate(info.getTemplate());
        return entity;
    }

    public static long insert(final TenantModuleEntity entity) {
        return DbHelper.getDaoSession().getTenantModuleEntityDao().insert(entity);
    }

    public static void deleteAll() {
        DbHelper.getDaoSession().getTenantModuleEntityDao().deleteAll();
    }

    public static TenantModuleEntity query(final int id) {
        List<TenantModuleEntity> list = DbHelper.getDaoSession().getTenantModuleEntityDao().queryBuilder().where(TenantModuleEntityDao.Properties.Id.eq(id)).list();
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    public static List<TenantModuleEntity> queryByReferId(final int referId) {
        return DbHelper.getDaoSession().getTenantModuleEntityDao().queryBuilder().where(TenantModuleEntityDao.Properties.ReferId.eq(referId)).list();
    }

    public static TenantModuleEntity queryByKey(final String key) {
        List<TenantModuleEntity> list = DbHelper.getDaoSession().getTenantModuleEntityDao().queryBuilder().where(TenantModuleEntityDao.Properties.Key.eq(key)).list();
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    @Data
    public static class TableColumn implements Serializable {
        private static final long serialVersionUID = 1313922901780203864L;

        private String viewId;
        private String label;
        private Boolean isGroupBy;
        private String groupByFunc;
        private String groupByCol;
        private String originLabel;
        private String formula;
        private String dataType;
        private List<TableFilter> filters;
        private List<TableColumn> children;
        private String nativeKey;
        private String sort;
        private Object sortNumber;
    }

    @Data
    public static class TableFilter implements Serializable {
        private static final long serialVersionUID = -8274295421315967268L;

        protected String comparasion;
        protected String type;
        protected String viewId;
        private String label;
        protected String formula;
        protected Field field;
        protected String originLabel;
        protected Boolean multipleSelect;
        protected Object value;
        protected Object value2;
        protected String dynamicValue;
        protected Field dynamicField;
        protected String formulaValue;
        protected String formulaType;
        protected Object formulaInfo;


        public static final String FORMULA_TYPE_EXPR = "expression";
        public static final String FORMULA_TYPE_FUNCTION = "function";

        @Data
        public static class Field implements Serializable {
            private static final long serialVersionUID = 9073463474016056026L;
            private Object id;
            private String key;
            private String name;
            private String dataType;
            private Integer cmId;
        }
    }

    @Data
    public static class TableOperation implements Serializable {
        private static final long serialVersionUID = -1193520325452350240L;

        private String key;
        private String name;
        private String location;
        private String action;
        private List<String> dependOns;
        private String extra;
    }

    @Data
    public static class TableTab implements Serializable {
        private static final long serialVersionUID = 2236032944619393454L;

        private String name;
        private String color;
        private String calculator;
        private Integer value;
    }

    @Data
    public static class LayoutControlItem implements Serializable {
        private static final long serialVersionUID = 4176304765359039696L;
        private String id;
        private String originLabel;
        private String format;
        private String ctrlType;
        private String dataType;
    }

    @Data
    public static class Content implements Serializable {
        public static final String NATIVE_TEMPLATE_THREE_LINES = "three-line";
        public static final String NATIVE_TEMPLATE_IMAGE_TEXT = "image-text";
        public static final long serialVersionUID = -6114491680796845299L;

        private List<TableColumn> tableColumns;
        private List<TableFilter> tableFilters;
        private List<TableOperation> tableOperations;
        private String customLayoutItem;
        private String getRowStyle;
        private Boolean hideTableTopSummaryLine;
        private Boolean hideTableTopAutoSelect;
        private Boolean hideTableSummaryLine;
        private Boolean hidePagination;
        private int defaultPageSize;

        private String self2SelfFieldKey;
        private List<String> groupByTableColumns;
        private List<String> groupBy2TableColumns;
        private Boolean isGetAll;

        private String nativeTemplate;
        private String customLayoutItemForNative;
        private String nativeRowTapAction;
        private String nativeRowTapActionForPro;
        private Boolean isOfflineSupport;

        private List<LayoutControlItem> layoutControlItems;
        private List<TableTab> tableTabs;

        private String customLayoutForNative;


        public List<TableColumn> getFlattenTableColumns() {
            List<TableColumn> result = new ArrayList<>();
            _getFlattenTableColumns(this.tableColumns, result);
            return result;
        }

        // Collects leaf columns, descending into children depth-first
        private void _getFlattenTableColumns(List<TableColumn> columns, List<TableColumn> result) {
            if (columns == null || columns.isEmpty()) {
                return;
            }

            for (TableColumn column : columns) {
                if (column.getChildren() == null || column.getChildren().isEmpty()) {
                    result.add(column);
                    continue;
                }
                _getFlattenTableColumns(column.getChildren(), result);
            }
        }

    }

}
