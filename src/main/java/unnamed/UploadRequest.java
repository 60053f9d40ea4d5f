/*
 * Builds the body of a log upload: a list of UploadLog entries plus a common block that describes
 * the user, device, app version and network. The constructor fills the common block at once, so
 * each new request captures the environment as it is at creation time. Callers then add entries to
 * datas before the request is serialized.
 */
package unnamed;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.data.UploadLog;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class UploadRequest {
    @JsonProperty("datas")
    public List<UploadLog> datas = new ArrayList<>();
    @JsonProperty("common")
    public CommonInfo common = new CommonInfo();

    public UploadRequest() {
        this.common.fillCommonInfo();
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class CommonInfo {
        @JsonProperty("uid")
        public int uid;
        @JsonProperty("environment")
        public UploadLog.Data environment;
        @JsonProperty("mgroup_ids")
        public ArrayList<Integer> mgroupIds;

        /**
         * Stores the current user id, then builds a new environment holding device build fields,
         * app version and network description as extra properties. new_devid is added only when
         * the device token has a non-empty value. mgroupIds is rebuilt as a new list on each call,
         * copying the token's group ids one by one, so later changes to the token's list do not
         * show up here.
         */
        public void fillCommonInfo() {
            this.uid = AccountManager.getCurrentUserId();
            this.environment = new UploadLog.Data();
            this.environment.setAdditionalProperty("sdk", DeviceUtils2.getSdkVersion());
            this.environment.setAdditionalProperty("model", DeviceUtils2.getModel());
            this.environment.setAdditionalProperty("device", DeviceUtils2.getDevice());
            this.environment.setAdditionalProperty("id", DeviceUtils2.getBuildId());
            this.environment.setAdditionalProperty("manufacturer", DeviceUtils2.getManufacturer());
            this.environment.setAdditionalProperty("serial", DeviceUtils2.getSerial());
            this.environment.setAdditionalProperty("version_name", AppVersion.getVersionName());
            this.environment.setAdditionalProperty("version_code", AppVersion.getVersionCode());
            this.environment.setAdditionalProperty("network", NetworkUtils2.getNetworkDescription());
            if (!TextUtils.isEmpty(AccountManager.getDeviceToken().strNewDevId)) {
                this.environment.setAdditionalProperty("new_devid", AccountManager.getDeviceToken().strNewDevId);
            }
            this.mgroupIds = new ArrayList<>();
            for (Integer groupId : AccountManager.getDeviceToken().mGroupIds) {
                this.mgroupIds.add(groupId);
            }
        }
    }
}
