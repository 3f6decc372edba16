/*
 * Serializable bean that holds a name and an Integer id plus a group of optional attributes. Each
 * attribute has a plain getter and setter, and nothing is validated or derived. toString returns
 * only the name, so code that turns an instance into a string shows just that name.
 */
package com.selberel.entity;

import java.io.Serializable;

public class HouseDict implements Serializable {
    /**
     * Leaves every field null. Setters fill the fields in afterwards.
     */
    public HouseDict(){

    }
    /**
     * Sets only id and name, and every other attribute stays null until its setter is called.
     */
    public HouseDict(Integer id,String name){
        this.id=id;
        this.name=name;
    }
    private String name;

    /**
     * The boxed Integer fields may be null, and unboxing a null one to int throws
     * NullPointerException.
     */
    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Returns null when no name is set.
        return this.name;
    }
    /**
     * Like structure, roomRule, buildingRule and verifyRepetition, this is stored exactly as
     * given, with no range check.
     */
    private Integer uses;

    public Integer getUses() {
        return uses;
    }

    public void setUses(Integer uses) {
        this.uses = uses;
    }
    private Integer structure;

    public Integer getStructure() {
        return structure;
    }

    public void setStructure(Integer structure) {
        this.structure = structure;
    }
    private String years;

    public String getYears() {
        return years;
    }

    public void setYears(String years) {
        this.years = years;
    }
    private String equities;

    public String getEquities() {
        return equities;
    }

    public void setEquities(String equities) {
        this.equities = equities;
    }
    private String profileAddres;

    public String getProfileAddres() {
        return profileAddres;
    }

    public void setProfileAddres(String profileAddres) {
        this.profileAddres = profileAddres;
    }
    private String area;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
    private String mapId;

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }
    /**
     * coX and coY are kept as strings, so any numeric use needs parsing by the caller.
     */
    private String coX;

    public String getCoX() {
        return coX;
    }

    public void setCoX(String coX) {
        this.coX = coX;
    }
    private String coY;

    public String getCoY() {
        return coY;
    }

    public void setCoY(String coY) {
        this.coY = coY;
    }
    private Integer roomRule;

    public Integer getRoomRule() {
        return roomRule;
    }

    public void setRoomRule(Integer roomRule) {
        this.roomRule = roomRule;
    }
    private String roomRuleStr;

    public String getRoomRuleStr() {
        return roomRuleStr;
    }

    public void setRoomRuleStr(String roomRuleStr) {
        this.roomRuleStr = roomRuleStr;
    }
    private String roomRuleSample;

    public String getRoomRuleSample() {
        return roomRuleSample;
    }

    public void setRoomRuleSample(String roomRuleSample) {
        this.roomRuleSample = roomRuleSample;
    }
    private Integer buildingRule;

    public Integer getBuildingRule() {
        return buildingRule;
    }

    public void setBuildingRule(Integer buildingRule) {
        this.buildingRule = buildingRule;
    }
    private Integer verifyRepetition;

    public Integer getVerifyRepetition() {
        return verifyRepetition;
    }

    public void setVerifyRepetition(Integer verifyRepetition) {
        this.verifyRepetition = verifyRepetition;
    }
    private String roomRuleEx;

    public String getRoomRuleEx() {
        return roomRuleEx;
    }

    public void setRoomRuleEx(String roomRuleEx) {
        this.roomRuleEx = roomRuleEx;
    }
}
