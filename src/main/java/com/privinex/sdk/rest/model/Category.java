/*
 * Gson-mapped category holding the JSON "id" and "name"; the constructor sets only the name,
 * leaving the id null.
 */
package com.privinex.sdk.rest.model;

import com.google.gson.annotations.SerializedName;

public class Category {

    @SerializedName("id")
    public String categoryId;

    @SerializedName("name")
    public String categoryName;

    public Category(String categoryName) {
        this.categoryName = categoryName;
    }

}
