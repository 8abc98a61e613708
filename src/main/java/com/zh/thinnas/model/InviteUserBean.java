/*
 * Holds one invitation record: the inviter's and the new user's ids, the new user's name, avatar
 * URL and phone, the inviter's phone, a creation time, coins earned and an isOpen flag.
 */
package com.zh.thinnas.model;

public class InviteUserBean {
    private String id;
    private String invite_uid;
    private String new_uid;
    private String new_headimgurl;
    private String new_username;
    /**
     * Kept as a long with no unit conversion here; 0 until set.
     */
    private long create_time;
    private String invite_phone;
    private String new_phone;


    /**
     * Starts true, so every new record reads as open until setIsOpen(false) is called.
     */
    private boolean isOpen=true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInvite_uid() {
        return invite_uid;
    }

    public void setInvite_uid(String invite_uid) {
        this.invite_uid = invite_uid;
    }

    public String getNew_uid() {
        return new_uid;
    }

    public void setNew_uid(String new_uid) {
        this.new_uid = new_uid;
    }

    public String getNew_headimgurl() {
        return new_headimgurl;
    }

    public void setNew_headimgurl(String new_headimgurl) {
        this.new_headimgurl = new_headimgurl;
    }

    public String getNew_username() {
        return new_username;
    }

    public void setNew_username(String new_username) {
        this.new_username = new_username;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getInvite_phone() {
        return invite_phone;
    }

    public void setInvite_phone(String invite_phone) {
        this.invite_phone = invite_phone;
    }

    public String getNew_phone() {
        return new_phone;
    }

    public void setNew_phone(String new_phone) {
        this.new_phone = new_phone;
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    /**
     * 邀请获得记忆币
     */
    private int obtain_coin;

    /**
     * 0 until set, since the field is a primitive int.
     */
    public int getObtain_coin() {
        return obtain_coin;
    }

    public void setObtain_coin(int obtain_coin) {
        this.obtain_coin = obtain_coin;
    }
}
