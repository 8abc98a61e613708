/*
 * Keeps a CommonAdapter of TransferItemData together with a LinearLayoutManager, so both can be
 * passed around as one object. The constructor stores the given references, and each setter
 * replaces one of them independently of the other.
 */
package com.zh.thinnas.db.bean;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter;

public class TransferContainer {

    private CommonAdapter<TransferItemData> adapter;
    private LinearLayoutManager layoutManager;

    public TransferContainer(CommonAdapter<TransferItemData> adapter, LinearLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    public CommonAdapter<TransferItemData> getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonAdapter<TransferItemData> adapter) {
        this.adapter = adapter;
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }
}
