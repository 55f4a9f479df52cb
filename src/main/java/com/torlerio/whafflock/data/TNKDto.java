package com.torlerio.whafflock.data;

/**
 * One row of tnk_temp_list. A new TNKDto (also what TnkTempListDao.isTnkItem returns when no row
 * matches) has status STATUS_NONE, which is none of the PACKAGE_* values.
 */
public class TNKDto {

    /** Status of a TNKDto that holds no row (PACKAGE_PREPARE is 0, so 0 must not be the default). */
    private static final int STATUS_NONE = Integer.MIN_VALUE;

    private int _id;
    private String packgeName;
    private int status = STATUS_NONE;
    private String app_id;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getPackgeName() {
        return packgeName;
    }

    public void setPackgeName(String packgeName) {
        this.packgeName = packgeName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }
}
