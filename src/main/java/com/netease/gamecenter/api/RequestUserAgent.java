/*
 * Captures device model, build id, serial, Android id and manufacturer at construction. These are
 * serialized through ApiService's mapper into a URL-encoded JSON string that is sent as the
 * User-Agent header, so ApiService.init must have run before the first request.
 */
package com.netease.gamecenter.api;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URLEncoder;

import unnamed.DeviceInfo;
import unnamed.DeviceUtils2;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RequestUserAgent {

    @JsonProperty("Model")
    public String strModel = "Unknown";
    @JsonProperty("ID")
    public String strId = "Unknown";
    @JsonProperty("Serial")
    public String strSerial = "Unknown";
    @JsonProperty("Android_id")
    public String strAndroidId = "Unknown";
    @JsonProperty("Manufacturer")
    public String strManufacturer = "Unknown";

    /**
     * Cached result of getUrlEncodedValue; null or empty means it has not been computed yet.
     */
    private String encodedValue;


    public RequestUserAgent() {

        strModel = DeviceUtils2.getModel();
        strId = DeviceUtils2.getBuildId();
        strAndroidId = DeviceInfo.getAndroidId();
        strSerial = DeviceUtils2.getSerial();
        strManufacturer = DeviceUtils2.getManufacturer();
    }


    /**
     * Returns URL-encoded JSON. It is computed once and cached, so later field changes are not
     * reflected. A failure caches "error", which is non-empty and never recomputed.
     */
    @JsonIgnore
    public String getUrlEncodedValue() {

        if (TextUtils.isEmpty(encodedValue)) {
            try {
                encodedValue = URLEncoder.encode(ApiService.getInstance().mapper.writeValueAsString(this), "UTF-8");

            } catch (Exception e) {
                encodedValue = "error";
                e.printStackTrace();
            }
        }

        return encodedValue;
    }
}
