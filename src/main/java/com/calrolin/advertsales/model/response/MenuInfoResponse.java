/*
 * Reply listing menu entries; each one points at a tenant module through tenantModuleId and keeps
 * its display extras as an unparsed JSON string.
 */
package com.calrolin.advertsales.model.response;

import java.util.List;

import lombok.Data;

@Data
public class MenuInfoResponse {
    private int code;
    private String msg;
    private List<MenuInfo> data;

    @Data
    public static class MenuInfo {
        private int id;
        private String name;
        private int tenantModuleId;
        /**
         * JSON text, e.g. {"iconSvg":"<symbol ...>...</symbol>"}
         */
        private String extra;
    }
}
