/*
 * Plain holder for a car order's supplier, driver, passenger and route details. All values are
 * strings, exposed only through getters and setters with no validation or conversion.
 */
package com.ctrip.implus.lib.network.model;

/**
 * 车订单供应商信息实体
 */
public class CarOrderInfo {

    private String supplierId;// 供应商Id

    private String supplierName;// 供应商名称

    /**
     * The all-lowercase field names and matching accessor names, such as getDrivertitle, define
     * the bean property names, so renaming an accessor changes the property that any bean-based
     * mapper reads or writes.
     */
    private String drivertitle;// 司机名字

    /**
     * Phone numbers are kept as strings, so leading zeros and a plus sign survive unchanged.
     */
    private String drivermobile;// 司机电话

    private String passengermobile;// 乘客手机号

    private String departaddress;// 出发地址

    private String arriveaddress;// 到达地址

    public String getArriveaddress() {
        return arriveaddress;
    }

    public String getDepartaddress() {
        return departaddress;
    }

    public String getDrivermobile() {
        return drivermobile;
    }

    public String getDrivertitle() {
        return drivertitle;
    }

    public String getPassengermobile() {
        return passengermobile;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setArriveaddress(String arriveaddress) {
        this.arriveaddress = arriveaddress;
    }

    public void setDepartaddress(String departaddress) {
        this.departaddress = departaddress;
    }

    public void setDrivermobile(String drivermobile) {
        this.drivermobile = drivermobile;
    }

    public void setDrivertitle(String drivertitle) {
        this.drivertitle = drivertitle;
    }

    public void setPassengermobile(String passengermobile) {
        this.passengermobile = passengermobile;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }
}
