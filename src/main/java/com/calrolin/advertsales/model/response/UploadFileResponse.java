/*
 * Reply to a file upload that gives back only a path for each uploaded file.
 */
package com.calrolin.advertsales.model.response;

import java.util.List;

import lombok.Data;

@Data
public class UploadFileResponse {
    private int code;
    private String msg;
    private List<UploadFileInfo> data;

    @Data
    public static class UploadFileInfo {
        private String path;
    }
}
