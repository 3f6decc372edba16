/*
 * One customer report as Gson reads it from the server, with its customer, state, house, house
 * type, employee and date. By default Gson matches field names to JSON keys, so stete is filled
 * from a key with that same spelling.
 */
package com.selberel.entity;

/**
 * 新房报备
 */
public class NewHouseBatch {
    private Integer id;
    private String customerName;
    private String stete;
    private String houseType;
    private String newhouse;
    private String emp;
    private String createDate;

    public Integer getId() {
        return id;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getStete() {
        return stete;
    }

    public String getHouseType() {
        return houseType;
    }

    public String getNewhouse() {
        return newhouse;
    }

    public String getEmp() {
        return emp;
    }

    public String getCreateDate() {
        return createDate;
    }
}
