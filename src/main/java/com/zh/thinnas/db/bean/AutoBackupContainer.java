/*
 * Pairs a list adapter for CategorySyncBean rows with the LinearLayoutManager that lays them out,
 * so both can be passed around and swapped as one value.
 */
package com.zh.thinnas.db.bean;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter;

public class AutoBackupContainer {
    private CommonAdapter<CategorySyncBean> adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Neither argument is checked for null. The getters return whatever was stored last, whether
     * by this constructor or by a setter.
     */
    public AutoBackupContainer(CommonAdapter<CategorySyncBean> adapter, LinearLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    public CommonAdapter<CategorySyncBean> getAdapter() {
        return adapter;
    }

    /**
     * Replaces only the adapter; the stored layout manager stays as it was.
     */
    public void setAdapter(CommonAdapter<CategorySyncBean> adapter) {
        this.adapter = adapter;
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }
}
