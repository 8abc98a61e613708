/*
 * Formats file names for display. Five of the methods keep the extension and collapse a long base
 * name to a few leading characters, "...", and its last character. They differ only in the length
 * limit and the prefix size. Other methods strip the extension, return it alone, or remove
 * slashes. Null input gives "", except in removeFirstSlash.
 */
package com.zh.thinnas.utils

import java.util.Date

object NameUtils {
    /**
     * 获取预览名称
     */
    fun getSubStrHorizontal(fileName: String?): String? {
        if (fileName == null) {
            return ""
        }
        var aName = ""
        var fileName = fileName
        var sufix = ""
        // The check looks for any dot, but the split uses the last one. So "a.b.c" gives base
        // "a.b" and suffix ".c", and ".git" gives an empty base with ".git" as the suffix.
        if (fileName.indexOf(".") >= 0)
        {
            sufix = fileName.substring(fileName.lastIndexOf("."), fileName.length)  //文件名后缀
            fileName = fileName.substring(0, fileName.lastIndexOf("."))  //截取文件名从第一个位置到文件名点号之前的
        }

        // With "abcdef.txt", the base "abcdef" has 6 characters, which is over 3, so the result is
        // "ab...f.txt". A base of 3 characters or fewer is kept whole.
        if (fileName.length > 3)
        {
            val strOne = fileName.substring(0, 2)  //前2字符
            val strTwo = fileName.substring(fileName.length - 1, fileName.length)  //后1字符

            fileName = "$strOne...$strTwo"
        }
        aName = fileName + sufix
        return aName
    }

    /**
     * 获取文件名，不包含后缀名
     */
    fun getOnlyFileName(fileName: String?): String {
        if (fileName == null) {
            return ""
        }
        var name = fileName
        if (name.indexOf(".") >= 0)
        {
            // Only the last extension is removed: "archive.tar.gz" becomes "archive.tar", and a
            // name without a dot is returned unchanged.
            name = name.substring(0, name.lastIndexOf("."))  //截取文件名从第一个位置到文件名点号之前的
        }
        return name
    }

    /**
     * 获取文件名后缀
     */
    fun getOnlySuffix(fileName: String?): String? {
        fileName?.let {
            // The extension is returned without its dot: "a.PNG" gives "PNG", and "a." gives an
            // empty string. A null name or a name without a dot falls through to "未知".
            if (it.indexOf(".") >= 0)
            {
                return it.substring(it.lastIndexOf(".") + 1, it.length)//文件名后缀
            }
        }
        return "未知"
    }

    fun getSubStr3Layout(fileName: String?): String? {
        if (fileName == null) {
            return ""
        }
        var aName = ""
        var fileName = fileName
        var sufix = ""
        if (fileName.indexOf(".") >= 0)
        {
            sufix = fileName.substring(fileName.lastIndexOf("."), fileName.length)  //文件名后缀
            fileName = fileName.substring(0, fileName.lastIndexOf("."))  //截取文件名从第一个位置到文件名点号之前的
        }

        // With "abcdef.txt", the 6-character base is over 4, so the result is "abc...f.txt". A
        // base of 4 characters or fewer is kept.
        if (fileName.length > 4)
        {
            val strOne = fileName.substring(0, 3)  //前3字符
            val strTwo = fileName.substring(fileName.length - 1, fileName.length)  //后1字符

            fileName = "$strOne...$strTwo"
        }
        aName = fileName + sufix
        return aName
    }

    /**
     * 获取分享标题
     */
    fun getShareTitle(fileName: String?): String? {
        if (fileName == null) {
            return ""
        }
        var aName = ""
        var fileName = fileName
        var sufix = ""
        if (fileName.indexOf(".") >= 0)
        {
            sufix = fileName.substring(fileName.lastIndexOf("."), fileName.length)  //文件名后缀
            fileName = fileName.substring(0, fileName.lastIndexOf("."))  //截取文件名从第一个位置到文件名点号之前的
        }

        // An 11-character base "abcdefghijk" becomes "abcdefghi...k". A base of 10 characters or
        // fewer stays as it is.
        if (fileName.length > 10)
        {
            val strOne = fileName.substring(0, 9)  //前9字符
            val strTwo = fileName.substring(fileName.length - 1, fileName.length)  //后1字符

            fileName = "$strOne...$strTwo"
        }
        aName = fileName + sufix
        return aName
    }

    /**
     * 如果文件名字太长，中间显示...
     */
    fun getSubStr(fileName: String?): String? {
        if (fileName == null) {
            return ""
        }
        var aName = ""
        var fileName = fileName
        var sufix = ""
        if (fileName.indexOf(".") >= 0)
        {
            sufix = fileName.substring(fileName.lastIndexOf("."), fileName.length)  //文件名后缀
            fileName = fileName.substring(0, fileName.lastIndexOf("."))  //截取文件名从第一个位置到文件名点号之前的
        }

        // A 21-character base becomes 19 characters, "...", and the last character: 23 characters
        // in all. So the cut only shortens bases of 23 characters or more.
        if (fileName.length > 20)
        {
            val strOne = fileName.substring(0, 19)  //前19字符
            val strTwo = fileName.substring(fileName.length - 1, fileName.length)

            fileName = "$strOne...$strTwo"
        }
        aName = fileName + sufix
        return aName
    }

    /**
     * 移除“/”
     */
    fun removeFirstSlash(fileName: String?): String? {
        if (fileName == null) {
            // A null name yields the current time in milliseconds as text, so the result is never
            // empty.
            return Date().time.toString()
        }
        // Every slash is removed, not only the first: "/a/b" becomes "ab".
        return fileName.replace("/", "")
    }

    fun getPreviewFileName(fileName: String?): String? {
        if (fileName == null) {
            return ""
        }
        var aName = ""
        var fileName = fileName
        var sufix = ""
        if (fileName.indexOf(".") >= 0)
        {
            sufix = fileName.substring(fileName.lastIndexOf("."), fileName.length)  //文件名后缀
            fileName = fileName.substring(0, fileName.lastIndexOf("."))  //截取文件名从第一个位置到文件名点号之前的
        }

        // Uses the same limit of 10 and prefix of 9 as getShareTitle: "abcdefghijk.mp4" becomes
        // "abcdefghi...k.mp4".
        if (fileName.length > 10)
        {
            val strOne = fileName.substring(0, 9)  //前9字符
            val strTwo = fileName.substring(fileName.length - 1, fileName.length)  //后1字符

            fileName = "$strOne...$strTwo"
        }
        aName = fileName + sufix
        return aName
    }
}
