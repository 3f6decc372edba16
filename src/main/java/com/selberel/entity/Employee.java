/*
 * Holds the employee fields that Gson fills from the login reply. The class has getters only, so
 * every value comes from deserialization. id is an Integer, while the other ids (city, business,
 * area, part) are kept as strings, as is the permissions value.
 */
package com.selberel.entity;

/**
 * 员工, as the login answers it
 */
public class Employee {
    private Integer id;
    private String phone;
    private String name;
    private String photoPath;
    private String orgName;
    private String posName;
    private String cityId;
    private String cityName;
    private String permissions;
    private String businessId;
    private String areaId;
    private String partId;

    public Integer getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getPosName() {
        return posName;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getPermissions() {
        return permissions;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getPartId() {
        return partId;
    }
}
