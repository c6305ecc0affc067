/*
 * Gson's SerializedName maps the reply's snake_case token keys onto these camelCase fields.
 */
package com.calrolin.advertsales.model.response;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * The token endpoint's reply.
 */
@Data
public class VerifyTokenResponse {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
}
