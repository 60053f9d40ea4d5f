/*
 * Holds a bound game role read from and written to JSON by Jackson. Unknown JSON fields are
 * skipped on read, and null fields are left out on write. The role's identity joins roleId and
 * sid, and its rating is shown as a rounded whole number.
 */
package com.netease.gamecenter.usergames.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

import unnamed.Identifiable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BindRoleInfo implements Identifiable {

    @JsonProperty(value = "role_id")
    public String roleId;

    @JsonProperty(value = "rating")
    public float rating;

    @JsonProperty(value = "role_name")
    public String roleName;

    @JsonProperty(value = "sid")
    public String sid;

    @Override
    public Object getId() {
        // Joins the two strings with no separator; for example, roleId "12" and sid "3" give
        // "123".
        return roleId + sid;
    }

    @JsonIgnore
    public String getRating() {
        return toRatingString(rating);
    }

    /***
     * 简短输出 保留一位数后面则去掉
     */
    @JsonIgnore
    private String getBrifeString(float source) {
        return String.valueOf(getBrifeFloat(source));
    }

    /***
     * 简短输出 保留一位数后面则去掉
     */
    @JsonIgnore
    private float getBrifeFloat(float source) {
        // new BigDecimal(float) keeps the float's exact binary value before rounding half up to
        // one place, so 3.46 gives 3.5.
        BigDecimal bigDecimal = new BigDecimal(source);
        return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Adds 0.5 and then truncates toward zero, which rounds non-negative ratings half up: 3.5
     * gives "4" and 3.4 gives "3".
     */
    private String toRatingString(float source) {
        return String.valueOf((int) (source + 0.5));
    }
}
