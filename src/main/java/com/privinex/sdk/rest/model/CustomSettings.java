/*
 * Gson target for a publisher's display settings: each field takes the JSON key in its
 * @SerializedName, all as raw strings with no parsing or checks. Some Java names differ from their
 * keys, such as credit_btn_bg reading "oc_creditBtnBgStatic" and bg_color reading "ow_bg_color",
 * so trace a setting by its key rather than its field name.
 */
package com.privinex.sdk.rest.model;

import com.google.gson.annotations.SerializedName;

public class CustomSettings {

    @SerializedName("pub_id")
    public String pubId;

    @SerializedName("suport_header_bg")
    public String suport_header_bg;

    @SerializedName("suport_header_text")
    public String suport_header_text;

    @SerializedName("oc_creditBtnBgHover")
    public String oc_creditBtnBgHover;

    @SerializedName("oc_creditBtnBgStatic")
    public String credit_btn_bg;

    @SerializedName("oc_headerText")
    public String oc_headerText;

    @SerializedName("mr_btntextStatic")
    public String mr_btntextStatic;

    @SerializedName("mr_BtnBgStatic")
    public String mr_BtnBgStatic;

    @SerializedName("oc_creditBtnTextStatic")
    public String oc_creditBtnTextStatic;

    @SerializedName("ow_bg_color")
    public String bg_color;

    @SerializedName("offer_name_text")
    public String offer_name_text;

    @SerializedName("special_offer_header_text")
    public String special_offer_header_text;

    @SerializedName("special_offer_header_bg")
    public String special_offer_header_bg;

    @SerializedName("headerTextColor")
    public String headerTextColor;

    @SerializedName("headerBgColor")
    public String headerBgColor;

    @SerializedName("gb_btnBgStatic")
    public String gb_btnBgStatic;

    @SerializedName("gb_BtnTextStatic")
    public String gb_BtnTextStatic;

}
