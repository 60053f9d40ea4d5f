/*
 * Mirrors one order record from JSON, including the ordered product, delivery contact details and
 * a list of ExtendInfo entries that carry a card number, password and url. The status and
 * result-code constants are plain ints kept beside the fields; nothing in this class reads them.
 */
package com.netease.gamecenter.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order implements Serializable {

    public static final int ORDER_STATUS_WAIT_DELIVER = 1;
    public static final int ORDER_STATUS_DELIVERED = 2;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class ExtendInfo implements Serializable {
        @JsonProperty("id")
        public int ext_id;
        @JsonProperty("card_no")
        public String card_no;
        @JsonProperty("passwd")
        public String password;
        @JsonProperty("url")
        public String url;
    }

    //json
    @JsonProperty("id")
    public int id = -1;
    @JsonProperty("product")
    public Product product;
    @JsonProperty("cost")
    public int cost = 0;
    @JsonProperty("created_at")
    public long create_at;
    @JsonProperty("stat")
    public int status;
    /**
     * Like id, quantity and pid, this starts at -1 and stays so when the key is absent, which
     * keeps a missing value apart from a real 0.
     */
    @JsonProperty("order_no")
    public long order_no = -1;
    @JsonProperty("quantity")
    public int quantity = -1;
    @JsonProperty("recipient")
    public String recipient;
    @JsonProperty("cellphone")
    public String cellphone;
    @JsonProperty("address")
    public String addr;
    @JsonProperty("pid")
    public int pid = -1;
    @JsonProperty("express_no")
    public String expressNo;
    /**
     * Starts as an empty list, so iterating it needs no null check unless the JSON sends an
     * explicit null.
     */
    @JsonProperty("ext_json_info")
    public List<ExtendInfo> extInfos = new ArrayList<>();

    //错误码定义
    public static final int ORDER_RESULT_SUCCESS = 0;
    public static final int ORDER_RESULT_INVALID_PRODUCT = 101;
    public static final int ORDER_RESULT_INSUFFICIENT_STOCK = 102;
    public static final int ORDER_RESULT_INSUFFICIENT_CREDIT = 103;
    public static final int ORDER_RESULT_INSUFFICIENT_QUOTA = 104;

}
