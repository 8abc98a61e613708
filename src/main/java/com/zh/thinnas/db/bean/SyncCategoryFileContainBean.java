/*
 * Pairs a CategoryFileSyncBean with the Retrofit Call that carries its request, so both can be
 * kept and passed together as one object.
 */
package com.zh.thinnas.db.bean;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * @description 网络请求容器bean值
 */
public class SyncCategoryFileContainBean {
    private CategoryFileSyncBean categoryFile;
    /**
     * Typed as ResponseBody, so the response body is left unparsed for whoever executes the call.
     */
    private Call<ResponseBody> call;

    public SyncCategoryFileContainBean(CategoryFileSyncBean categoryFile, Call<ResponseBody> call) {
        this.categoryFile = categoryFile;
        this.call = call;
    }

    public CategoryFileSyncBean getCategoryFile() {
        return categoryFile;
    }

    public void setCategoryFile(CategoryFileSyncBean categoryFile) {
        this.categoryFile = categoryFile;
    }

    public Call<ResponseBody> getCall() {
        return call;
    }

    public void setCall(Call<ResponseBody> call) {
        this.call = call;
    }
}
