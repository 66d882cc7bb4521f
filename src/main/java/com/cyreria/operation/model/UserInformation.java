/*
 * Plain data holder for the logged-in user's profile. It has ten String fields, each with a getter
 * and setter that store and return the reference as given, with no checks or defaults. Any field
 * may therefore be null until its setter runs. Nothing here reads one field to derive another, so
 * the object carries these values between the code that fills it and the code that shows them,
 * without any behaviour of its own.
 */
package com.cyreria.operation.model;

// 登录用户信息
public class UserInformation {

    private String id;//用户ID
    private String loginName;//登录名
    private String no;//工号
    private String name;//姓名
    private String email;//邮箱
    private String mobile;//手机号
    private String photo;//头像
    private String companyName;//公司
    private String officeName;//部门
    private String roleNames;//角色

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public String getRoleNames() {
        return roleNames;
    }

    public void setRoleNames(String roleNames) {
        this.roleNames = roleNames;
    }
}
