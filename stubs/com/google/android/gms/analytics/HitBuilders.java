// Stand-in for Google Analytics v4's HitBuilders (outside analytics service; Play services, not on Maven Central).
// Each builder collects its values into the map that Tracker.send logs.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Each builder keys its values by plain names such as category or price, unlike Google Analytics,
 * whose builders use Measurement Protocol parameters such as &ec and &ea and also set the hit
 * type.
 */
public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> map = new HashMap<String, String>();

        public EventBuilder setCategory(String category) { map.put("category", category); return this; }
        public EventBuilder setAction(String action) { map.put("action", action); return this; }
        public EventBuilder setLabel(String label) { map.put("label", label); return this; }
        public EventBuilder setValue(long value) { map.put("value", String.valueOf(value)); return this; }
        public Map<String, String> build() { return new HashMap<String, String>(map); }
    }

    public static class TransactionBuilder {
        private final Map<String, String> map = new HashMap<String, String>();

        public TransactionBuilder setTransactionId(String id) { map.put("transactionId", id); return this; }
        public TransactionBuilder setAffiliation(String affiliation) { map.put("affiliation", affiliation); return this; }
        public TransactionBuilder setRevenue(double revenue) { map.put("revenue", String.valueOf(revenue)); return this; }
        public TransactionBuilder setTax(double tax) { map.put("tax", String.valueOf(tax)); return this; }
        public TransactionBuilder setShipping(double shipping) { map.put("shipping", String.valueOf(shipping)); return this; }
        public TransactionBuilder setCurrencyCode(String code) { map.put("currencyCode", code); return this; }
        public Map<String, String> build() { return new HashMap<String, String>(map); }
    }

    public static class ItemBuilder {
        private final Map<String, String> map = new HashMap<String, String>();

        public ItemBuilder setTransactionId(String id) { map.put("transactionId", id); return this; }
        public ItemBuilder setName(String name) { map.put("name", name); return this; }
        public ItemBuilder setSku(String sku) { map.put("sku", sku); return this; }
        public ItemBuilder setCategory(String category) { map.put("category", category); return this; }
        public ItemBuilder setPrice(double price) { map.put("price", String.valueOf(price)); return this; }
        public ItemBuilder setQuantity(long quantity) { map.put("quantity", String.valueOf(quantity)); return this; }
        public ItemBuilder setCurrencyCode(String code) { map.put("currencyCode", code); return this; }
        public Map<String, String> build() { return new HashMap<String, String>(map); }
    }
}
