/*
 * Callback interface that receives either a single product record or a list of them, each as
 * ContentValues.
 */
package com.torlerio.whafflock.Interface;

import android.content.ContentValues;

import java.util.List;

public interface IBackground {
    void getProductData(ContentValues val);
    void getProductList(List<ContentValues> result);
}
