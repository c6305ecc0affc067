/*
 * Reply describing a user: a string id (unlike the int ids elsewhere), a tenantId, a name, a
 * phone, and the user's tenants as id and name pairs.
 */
package com.calrolin.advertsales.model.response;

import java.util.List;

import lombok.Data;

@Data
public class UserInfoResponse {
    private int code;
    private String msg;
    private UserInfo data;

    @Data
    public static class UserInfo {
        private String id;
        private int tenantId;
        private String name;
        private String phone;
        private List<TenantBean> tenantList;

        @Data
        public static class TenantBean {
            private int id;
            private String name;
        }
    }
}
