/*
 * Reply carrying one tenant module's record: ids, key and name, state, creator and tenant,
 * timestamps, a remark, its settings as unparsed JSON in content, and its template kind.
 * TenantModuleInfosResponse reuses the nested TenantModuleInfo for lists of modules.
 */
package com.calrolin.advertsales.model.response;

import java.util.Date;

import lombok.Data;

@Data
public class TenantModuleInfoResponse {
    private int code;
    private String msg;
    private TenantModuleInfo data;

    @Data
    public static class TenantModuleInfo {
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
        /**
         * JSON text of TenantModuleEntity.Content
         */
        private String content;
        /**
         * "list" or "edit"
         */
        private String template;
    }
}
