/*
 * Reply whose rows are loose string-keyed maps rather than typed objects, with the total row count
 * nested under meta.pagination.total for paging.
 */
package com.calrolin.advertsales.model.response;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class InstanceInfoResponse {
    private int code;
    private String msg;
    private List<Map<String, Object>> data;
    private Meta meta;

    @Data
    public static class Meta {
        private Pagination pagination;
    }

    @Data
    public static class Pagination {
        private long total;
    }
}
