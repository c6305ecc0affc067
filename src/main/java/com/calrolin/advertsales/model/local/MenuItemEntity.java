package com.calrolin.advertsales.model.local;

import com.calrolin.advertsales.model.response.MenuInfoResponse;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One item of the user's menu (one page of the main screen). Not a table: the items are kept as
 * JSON inside UserInfoEntity.
 */
@Data
@NoArgsConstructor
public class MenuItemEntity {
    private int id;
    private String name;
    private int tenantModuleId;
    /**
     * JSON text of Extra
     */
    private String extra;

    public static MenuItemEntity generateByMenuInfo(MenuInfoResponse.MenuInfo info) {
        MenuItemEntity entity = new MenuItemEntity();
        entity.setId(info.getId());
        entity.setName(info.getName());
        entity.setTenantModuleId(info.getTenantModuleId());
        entity.setExtra(info.getExtra());
        return entity;
    }

    @Data
    public static class Extra {
        /**
         * The menu icon as an SVG symbol
         */
        private String iconSvg;
    }
}
