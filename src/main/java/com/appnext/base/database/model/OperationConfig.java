package com.appnext.base.database.model;

/**
 * one stored operation config: what to run (key), when (sample, sample type, cycle, cycle type),
 * whether it is on (status), the schedule's own id (service key) and the operation's data
 */
public class OperationConfig {
    private final String status;
    private final String sample;
    private final String sampleType;
    private final String cycle;
    private final String cycleType;
    private final String key;
    private final String serviceKey;
    private final String data;

    public OperationConfig(String status, String sample, String sampleType, String cycle, String cycleType, String key, String serviceKey, String data) {
        this.status = status;
        this.sample = sample;
        this.sampleType = sampleType;
        this.cycle = cycle;
        this.cycleType = cycleType;
        this.key = key;
        this.serviceKey = serviceKey;
        this.data = data;
    }

    public String getStatus() {
        return status;
    }

    public String getSample() {
        return sample;
    }

    public String getSampleType() {
        return sampleType;
    }

    public String getCycle() {
        return cycle;
    }

    public String getCycleType() {
        return cycleType;
    }

    public String getKey() {
        return key;
    }

    public String getServiceKey() {
        return serviceKey;
    }

    public String getData() {
        return data;
    }
}
