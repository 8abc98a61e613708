/*
 * Pairs a list of ShareFileDownBean with a Meta. The two-argument constructor takes the list first
 * and the meta second, the reverse of the field order, and stores both references as given.
 */
package com.zh.thinnas.db.bean;

import com.zh.thinnas.net.Meta;

import java.util.List;

public class ShareFileDownBeanList {

    private Meta meta;
    private List<ShareFileDownBean> item;

    public ShareFileDownBeanList() {
    }

    public ShareFileDownBeanList(List<ShareFileDownBean> item, Meta meta) {
        this.item = item;
        this.meta = meta;
    }


    public List<ShareFileDownBean> getItem() {
        return item;
    }

    public void setItem(List<ShareFileDownBean> item) {
        this.item = item;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }
}
