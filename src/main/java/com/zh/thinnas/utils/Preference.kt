/*
 * Backs Kotlin delegated properties with one private SharedPreferences file, reading and writing
 * the entry under name. The default's type picks how a read is decoded, and the value's runtime
 * type picks how a write is encoded. Long, String, Int, Boolean and Float use native entries,
 * while anything else is Java-serialized into a URL-encoded string. Writes commit synchronously,
 * while the companion's clear helpers apply asynchronously.
 */
package com.zh.thinnas.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.zh.thinnas.MyApplication
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset
import kotlin.reflect.KProperty

/**
 *  代理实现 [SharedPreferences]
 */
class Preference<T>(val name: String, private val default: T) {

    companion object {
        /**文件名字*/
        private const val file_name = "nas_app"

        /**SharedPreferences对象*/
        private val prefs by lazy {
            // Opened lazily on first use, so MyApplication's context must exist by then; all
            // instances share this one object.
            MyApplication.getContext().getSharedPreferences(file_name, Context.MODE_PRIVATE)
        }

        /**
         *  清空数据
         */
        fun clearPreference() {
            prefs.edit().clear().apply()
        }

        /**
         *  删除指定key的数据
         */
        fun clearPreference(key: String) {
            prefs.edit().remove(key).apply()
        }
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = getSharedPreferences(
        name, default
    )

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        putSharedPreferences(name, value)
    }

    /**
     *  放入数据
     */
    @SuppressLint("CommitPrefEdits")
    private fun putSharedPreferences(name: String, value: T) = with(prefs.edit()) {
        // A null value matches no type check and lands in the else branch, which serializes it as
        // a null object.
        when (value) {
            is Long -> putLong(name, value)
            is String -> putString(name, value)
            is Int -> putInt(name, value)
            is Boolean -> putBoolean(name, value)
            is Float -> putFloat(name, value)
            else -> putString(name, serialize(value))
        }
    }.commit()

    /**
     *  获取数据
     */
    @Suppress("UNCHECKED_CAST")
    private fun getSharedPreferences(name: String, def: T): T = with(prefs) {
        // For other types the default is serialized eagerly as the fallback string, so it must be
        // Serializable even when the key is already stored.
        return when (def) {
            is Long -> getLong(name, def as Long) as T
            is String -> getString(name, def as String) as T
            is Int -> getInt(name, def as Int) as T
            is Boolean -> getBoolean(name, def as Boolean) as T
            is Float -> getFloat(name, def as Float) as T
            else -> deSerialization(getString(name, serialize(def)))
        }
    }

    /**
     *  序列化
     */
    private fun <A> serialize(obj: A): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val objectOutputStream = ObjectOutputStream(byteArrayOutputStream).apply {
            writeObject(obj)
        }
        // ISO-8859-1 maps each byte to exactly one char, so the binary stream survives the trip to
        // String and back in deSerialization; URL encoding keeps it printable.
        val serStr = byteArrayOutputStream.toString("ISO-8859-1")
        return URLEncoder.encode(serStr, "UTF-8").also {
            objectOutputStream.close()
            byteArrayOutputStream.close()
        }
    }

    /**
     *  反序列化
     */
    @Suppress("UNCHECKED_CAST")
    private fun <A> deSerialization(str: String?): A {
        // Must mirror serialize: URL-decode first, then turn the chars back into bytes with the
        // same single-byte charset.
        val redStr = URLDecoder.decode(str, "UTF-8")
        val byteArrayInputStream =
            ByteArrayInputStream(redStr.toByteArray(Charset.forName("ISO-8859-1")))
        val objectInputStream = ObjectInputStream(byteArrayInputStream)
        return (objectInputStream.readObject() as A).also {
            objectInputStream.close()
            byteArrayInputStream.close()
        }
    }

    /**
     *  是否包含指定的key
     */
    fun contains(key: String): Boolean = prefs.contains(key)

    /**
     *  获取所有存储的 [Map]
     */
    fun getAll(): Map<String, *> = prefs.all
}
