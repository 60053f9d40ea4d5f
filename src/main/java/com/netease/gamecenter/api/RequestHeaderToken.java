/*
 * Holds the device identity and app details that are serialized to JSON, Base64-encoded and sent
 * as the token header. The constructor fills in version, model and channel. updateFrom copies in
 * the fields issued by the server. Serialization uses ApiService's mapper, so ApiService.init must
 * have run first. Null fields are left out on write, and unknown JSON properties are ignored on
 * read.
 */
package com.netease.gamecenter.api;

import android.util.Base64;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.AppContext;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppVersion;
import unnamed.DeviceUtils2;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RequestHeaderToken {

    @JsonProperty("version_code")
    public Integer versionCode = 0;
    @JsonProperty("version_name")
    public String strversionName = "Unknown";
    @JsonProperty("model")
    public String strModel = "Unknown";
    @JsonProperty("flavor")
    public String strFlavor = "";
    @JsonProperty("platform")
    public String platform = "android";
    @JsonProperty("token")
    public String strToken = "";
    @JsonProperty("devid")
    public String strDevId = "";
    @JsonProperty("new_devid")
    public String strNewDevId = "";
    @JsonProperty("client_id")
    public String strClientId = "";

    @JsonProperty("mgroup_ids")
    public List<Integer> mGroupIds = new ArrayList<>();

    @JsonProperty("timestamp")
    public Long timestamp = 0l;

    public RequestHeaderToken() {
        refreshAppInfo();
        strModel = DeviceUtils2.getModel();
        strFlavor = AppContext.getInstance().getChannelName();
    }


    public void refreshAppInfo() {
        versionCode = AppVersion.getVersionCode();
        strversionName = AppVersion.getVersionName();
    }

    /**
     * Copies only the token, both device ids and the group id list, which is shared by reference,
     * not copied. Version, model, flavor and client id keep their local values.
     */
    public void updateFrom(RequestHeaderToken token) {
        strToken = token.strToken;
        strDevId = token.strDevId;
        strNewDevId = token.strNewDevId;
        mGroupIds = token.mGroupIds;
    }

    /**
     * Sets timestamp to the current time on every call, so each header value differs. If
     * serialization fails, the literal "error" is encoded instead.
     */
    @JsonIgnore
    public String getBase64Value() {

        timestamp = System.currentTimeMillis();

        String value = "error";
        try {
            value = ApiService.getInstance().mapper.writeValueAsString(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
    }
}
