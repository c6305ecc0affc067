/*
 * List form of the module reply, reusing TenantModuleInfo for each entry.
 */
package com.calrolin.advertsales.model.response;

import java.util.List;

import lombok.Data;

@Data
public class TenantModuleInfosResponse {
    private int code;
    private String msg;
    private List<TenantModuleInfoResponse.TenantModuleInfo> data;
}
