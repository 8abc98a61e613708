/*
 * Describes one picture folder for display, with a cover image path, name, path, picture count and
 * a selection flag, all public fields read and written directly.
 */
package com.zh.thinnas.model;

/**
 * 图片文件夹项
 */
public class PicFolderItem {

    public String coverImagePath;
    //文件夹名称
    public String name;
    //文件夹路径
    public String addParentPath;
    //图片总数量
    public int count;
    //是否被选中
    public boolean isSelect;

    /**
     * Leaves out isSelect.
     */
    @Override
    public String toString() {
        return "PicFolderItem{" +
                "coverImagePath='" + coverImagePath + '\'' +
                ", name='" + name + '\'' +
                ", addParentPath='" + addParentPath + '\'' +
                ", count=" + count +
                '}';
    }
}
