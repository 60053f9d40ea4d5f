/*
 * Describes one purchasable product, filled either by Jackson through the annotated fields or by
 * fromJson from an org.json object, which applies its own defaults. testData builds a fixed list
 * of sample products without any JSON.
 */
package com.netease.gamecenter.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Product implements Serializable {

    @JsonProperty("cover")
    public ImageFile cover = new ImageFile();

    @JsonProperty("images")
    public List<ImageFile> images = new ArrayList<>();

    @JsonProperty("tags")
    public List<String> tags = new ArrayList<>();

    @JsonProperty("description")
    public String description;

    @JsonProperty("intro")
    public String intro;

    @JsonProperty("stock")
    public int stock;

    @JsonProperty("discount")
    public int discount;

    @JsonProperty("name")
    public String name;

    @JsonProperty("id")
    public int id;

    @JsonProperty("is_new")
    public boolean isNew;

    @JsonProperty("price")
    public int price;

    @JsonProperty("virtual")
    public boolean virtual;

    @JsonProperty("required_level")
    public int required_level;

    @JsonProperty("quota")
    public int quota;

    @JsonProperty("content_img")
    public ImageFile content_img = new ImageFile();



    /**
     * Returns null for null input or for any exception while reading, so one bad field drops the
     * whole product; for example a price of "abc" makes getInt throw and the result is null. tags
     * and intro are not read and keep their defaults.
     */
    public static Product fromJson(JSONObject json) {
        if (json == null) return null;
        Product product = new Product();
        try {
            product.id = json.isNull("id") ? -1 : json.getInt("id");
            product.name = json.isNull("name") ? null : json.getString("name");
            product.description = json.isNull("description") ? null : json.getString("description");
            // Unlike the field initializer, an absent cover becomes null here rather than an empty
            // ImageFile; content_img below is handled the same way.
            product.cover = json.isNull("cover") ? null : ImageFile.fromJson(json.getJSONObject("cover"));
            // When images is absent the initial empty list is kept; a null element inside the
            // array makes getJSONObject throw, so the whole product comes back null.
            JSONArray images = json.isNull("images") ? null : json.getJSONArray("images");
            if (images != null) {
                product.images = new ArrayList<>();
                for (int i = 0; i < images.length(); i++) {
                    product.images.add(ImageFile.fromJson(images.getJSONObject(i)));
                }
            }
            // Absent numbers become -1 and absent flags false, except discount, which defaults to
            // 100.
            product.required_level = json.isNull("required_level") ? -1 : json.getInt("required_level");
            product.price = json.isNull("price") ? -1 : json.getInt("price");
            product.discount = json.isNull("discount") ? 100 : json.getInt("discount");
            product.stock = json.isNull("stock") ? -1 : json.getInt("stock");
            product.virtual = json.isNull("virtual") ? false : json.getBoolean("virtual");
            product.isNew = json.isNull("is_new") ? false : json.getBoolean("is_new");
            product.quota = json.isNull("quota") ? -1 : json.getInt("quota");
            product.content_img = json.isNull("content_img") ? null : ImageFile.fromJson(json.getJSONObject("content_img"));
        } catch (Exception e) {
            return null;
        }

        return product;
    }

    /**
     * Builds ten products with ids 0 to 9; for i = 3 the price is 3 * 10000 + 1 = 30001 and the
     * stock 300.
     */
    public static ArrayList<Product> testData(){
        ArrayList<Product> productArrayList = new ArrayList<>();
        for (int i = 0; i < 10; ++i) {
            Product product = new Product();
            product.id = i;
            product.name = "商品" + i;
            product.discount = 100;
            product.required_level = 4;
            product.isNew = false;
            product.price = i * 10000 + 1;
            product.stock = i * 100;
            product.virtual = false;
            product.description = "描述" + i;
            productArrayList.add(product);
        }
        return productArrayList;
    }
}
