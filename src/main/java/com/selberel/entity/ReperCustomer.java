/*
 * Serializable bean for one customer record. It holds the broker fields, the customer's name and
 * phone, and two times. Every field is a String passed through unchanged by its getter and setter.
 */
package com.selberel.entity;

import java.io.Serializable;

public class ReperCustomer implements Serializable {
    private String broker; // '经纪人id',

    private String commissioner; //'经纪人姓名',
    /**
     * Both times are kept as raw strings with no parsing or format check, so ordering or comparing
     * them is up to the caller.
     */
    private String reportDate; //'报备时间',
    private String lookDate; //'带看时间',
    private String phone; //'客户电话',
    private String userName; //'客户姓名',

    public String getBroker() {
        return broker;
    }

    public void setBroker(String broker) {
        this.broker = broker;
    }

    public String getCommissioner() {
        return commissioner;
    }

    public void setCommissioner(String commissioner) {
        this.commissioner = commissioner;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public String getLookDate() {
        return lookDate;
    }

    public void setLookDate(String lookDate) {
        this.lookDate = lookDate;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
