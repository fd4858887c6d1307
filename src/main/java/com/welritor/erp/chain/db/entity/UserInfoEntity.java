/*
 * Holds a user's profile as plain strings (code, phone, name, sex, state, avatar, department and
 * job) with getters and setters. jsonToEntity builds one from a JSON record; no value is validated
 * or parsed.
 */
package com.welritor.erp.chain.db.entity;

import com.fasterxml.jackson.databind.JsonNode;

public class UserInfoEntity {
    private String code;
    private String phone;
    /**
     * State text, copied unchanged from CURSTATE.
     */
    private String curstate;
    private String userName;
    //头像
    private String avatar;
    private String job;//职位
    private String department;//部门
    private String sex;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCurstate() {
        return curstate;
    }

    public void setCurstate(String curstate) {
        this.curstate = curstate;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Reads eight keys, two of them (department and job) spelled in Chinese as the field comments
     * show. A missing key makes get return null and asText throw NullPointerException. A key
     * holding JSON null stores the text "null" rather than a Java null.
     */
    public static UserInfoEntity jsonToEntity(JsonNode jsonNode) {
        UserInfoEntity userInfoEntity = new UserInfoEntity();
        userInfoEntity.setCode(jsonNode.get("CODE").asText());
        userInfoEntity.setPhone(jsonNode.get("PHONE").asText());
        userInfoEntity.setUserName(jsonNode.get("USERNAME").asText());
        userInfoEntity.setSex(jsonNode.get("SEX").asText());
        userInfoEntity.setCurstate(jsonNode.get("CURSTATE").asText());
        userInfoEntity.setAvatar(jsonNode.get("AVATAR").asText());
        userInfoEntity.setDepartment(jsonNode.get("部门").asText());
        userInfoEntity.setJob(jsonNode.get("职位").asText());
        return userInfoEntity;
    }
}
