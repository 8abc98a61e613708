/*
 * Builds the entries of a share menu: each MobBean holds an icon resource, a type key, a display
 * label and a checked flag, and getShareList maps a list of type keys to such entries.
 */
package com.zh.thinnas.model;

import com.zh.thinnas.R;

import java.util.ArrayList;
import java.util.List;

public class MobBean {
    private int mIcon;
    private String mType;
    private String mName;
    /**
     * Starts false and changes only through setChecked; getShareList never sets it.
     */
    private boolean mChecked;

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean getChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    /**
     * Returns one entry per input key, in input order, with duplicates kept; a null list gives an
     * empty list. Known keys get a mipmap icon and a Chinese label; any other key still yields an
     * entry whose type is set but whose icon is 0 and name null. Example: ["copy", "xyz"] gives
     * two entries, the first with the copy icon, the second bare. A null element throws
     * NullPointerException at the switch.
     */
    public static List<MobBean> getShareList(ArrayList<String> list) {
        List<MobBean> keyList = new ArrayList<>();
        if (list != null) {
            for (String shareItem : list) {
                MobBean item = new MobBean();
                item.setType(shareItem);
                switch (shareItem) {
                    case "wx":
                        item.setIcon(R.mipmap.icon_wechat);
                        item.setName("微信");
                        break;
                    case "monents":
                        item.setIcon(R.mipmap.icon_wechat_moments);
                        item.setName("朋友圈");
                        break;
                    case "qrcode":
                        item.setIcon(R.mipmap.icon_share_qrcode);
                        item.setName("二维码");
                        break;
                    case "collection":
                        item.setIcon(R.mipmap.icon_wechat_collection);
                        item.setName("微信收藏");
                        break;
                    case "copy":
                        item.setIcon(R.mipmap.icon_share_copy);
                        item.setName("复制");
                        break;
                    case "tonas":
                        item.setIcon(R.mipmap.icon_forward);
                        item.setName("转发到NAS");
                        break;
                    case "save_local":
                        item.setIcon(R.mipmap.icon_save_local);
                        item.setName("保存到相册");
                        break;
                }
                keyList.add(item);
            }
        }
        return keyList;
    }
}
