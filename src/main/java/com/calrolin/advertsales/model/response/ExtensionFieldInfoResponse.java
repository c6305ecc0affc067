/*
 * Plain reply model: a status code, a message, and a list of extension fields. Each field has an
 * id, a name, a type, and its settings as an unparsed JSON string. Lombok's @Data generates the
 * accessors.
 */
package com.calrolin.advertsales.model.response;

import java.util.List;

import lombok.Data;

@Data
public class ExtensionFieldInfoResponse {
    private int code;
    private String msg;
    private List<ExtensionFieldInfo> data;

    @Data
    public static class ExtensionFieldInfo {
        private int id;
        private String name;
        private String type;
        /**
         * JSON text of the field's settings
         */
        private String content;
    }
}
