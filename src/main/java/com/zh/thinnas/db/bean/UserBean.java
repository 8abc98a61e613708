/*
 * Holds one account's profile, session token, coin counts, devices and linked third-party
 * accounts. The full constructor fills every stored field in one call. The empty constructor lets
 * a mapper create the bean and then fill it through the setters. The class is Serializable, and
 * priceFresh is transient, so Java serialization and Gson skip priceFresh and a copy read back has
 * it false.
 */
package com.zh.thinnas.db.bean;

import com.zh.thinnas.model.DeviceSpaceBean;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in account as the cloud returns it (login, check, register) and as greenDAO keeps it.
 * priceFresh is not stored: it marks a coin total that changed and has not been shown yet.
 */
public class UserBean implements Serializable {
    /**
     * The id is boxed so it can be null before a database row exists for the bean.
     */
    private Long id;
    private String uid;
    private String phone;
    private String passWord;
    private String token;
    private String loginName;
    private String headImgUrl;
    private String nickname;
    private String grade;
    /**
     * pirce and today_pirce are primitive ints, so a value that is never set reads as 0, not null.
     */
    private int pirce;
    private int today_pirce;
    /**
     * Both lists are held by reference. The constructor and setters keep the list object passed
     * in, and the getters return that same object, so changes made through either side show in the
     * bean.
     */
    private List<DeviceSpaceBean> userDevices;
    private List<TripartiteInf> platformList;
    private transient boolean priceFresh;

    /**
     * The arguments follow the field order, minus priceFresh. Many neighbours share the String
     * type, such as phone, passWord and token, so swapping two of them still compiles and silently
     * stores values in the wrong fields.
     */
    public UserBean(Long id, String uid, String phone, String passWord, String token, String loginName,
                    String headImgUrl, String nickname, String grade, int pirce, int today_pirce,
                    List<DeviceSpaceBean> userDevices, List<TripartiteInf> platformList) {
        this.id = id;
        this.uid = uid;
        this.phone = phone;
        this.passWord = passWord;
        this.token = token;
        this.loginName = loginName;
        this.headImgUrl = headImgUrl;
        this.nickname = nickname;
        this.grade = grade;
        this.pirce = pirce;
        this.today_pirce = today_pirce;
        this.userDevices = userDevices;
        this.platformList = platformList;
    }

    /**
     * A mapper or the DAO uses this constructor, then fills the fields through the setters; until
     * then every object field is null and both ints are 0.
     */
    public UserBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public int getPirce() {
        return pirce;
    }

    public void setPirce(int pirce) {
        this.pirce = pirce;
    }

    public int getToday_pirce() {
        return today_pirce;
    }

    public void setToday_pirce(int today_pirce) {
        this.today_pirce = today_pirce;
    }

    public List<DeviceSpaceBean> getUserDevices() {
        return userDevices;
    }

    public void setUserDevices(List<DeviceSpaceBean> userDevices) {
        this.userDevices = userDevices;
    }

    public List<TripartiteInf> getPlatformList() {
        return platformList;
    }

    public void setPlatformList(List<TripartiteInf> platformList) {
        this.platformList = platformList;
    }

    /**
     * The accessor is named getPriceFresh, not isPriceFresh, so anything that finds bean
     * properties by name must look for getPriceFresh.
     */
    public boolean getPriceFresh() {
        return priceFresh;
    }

    public void setPriceFresh(boolean priceFresh) {
        this.priceFresh = priceFresh;
    }
}
