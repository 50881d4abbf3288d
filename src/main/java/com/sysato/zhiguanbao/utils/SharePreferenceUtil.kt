/*
 * Wraps one private SharedPreferences file with typed getters and setters, and stores whole
 * objects as Base64 text of their Java serialization. Every write takes a fresh editor from that
 * file into the shared editor field and commits it synchronously before returning, so a read right
 * after a write sees the new value. Reads fall back to the caller's default, or to null for
 * objects.
 */
package com.sysato.zhiguanbao.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.StreamCorruptedException

class SharePreferenceUtil(context: Context, file: String) {
    var context: Context? = context
    /**
     * The file name chosen here decides which data is seen, so two instances built with the same
     * name share their values.
     */
    private val sp: SharedPreferences = this.context!!.getSharedPreferences(file, Context.MODE_PRIVATE)
    /**
     * Each writer assigns this from sp.edit() before using it, so it is initialized before any use
     * and no writer depends on what an earlier call left in it.
     */
    private lateinit var editor: SharedPreferences.Editor


    fun clearData() {
        editor = sp.edit()
        editor.clear()
        editor.commit()
    }

    fun putBoolean(key: String, value: Boolean) {
        editor = sp.edit()
        editor.putBoolean(key, value)
        editor.commit()
    }

    fun getBoolean(key: String, def: Boolean): Boolean {
        return sp.getBoolean(key, def)
    }

    fun putInt(key: String, value: Int) {
        editor = sp.edit()
        editor.putInt(key, value)
        editor.commit()
    }

    fun getInt(key: String, def: Int): Int {
        return sp.getInt(key, def)
    }

    fun putString(key: String, value: String) {
        editor = sp.edit()
        editor.putString(key, value)
        editor.commit()
    }

    fun getString(key: String, def: String): String? {
        return sp.getString(key, def)
    }

    // 获取保存的Object对象  
    @Suppress("UNCHECKED_CAST")
    fun <T> getObject(key: String, clazz: Class<T>): T? {
        // An absent key returns null without decoding, and stored text that fails to deserialize
        // also ends in null through the catches below.
        if (sp.contains(key)) {
            val objectVal = sp.getString(key, null)
            val buffer = Base64.decode(objectVal, Base64.DEFAULT)
            val bais = ByteArrayInputStream(buffer)
            var ois: ObjectInputStream? = null
            try {
                ois = ObjectInputStream(bais)
                val value = ois.readObject()
                // The cast to T is unchecked, so a stored object of another type fails only where
                // the caller uses it.
                return value as T
            } catch (e: StreamCorruptedException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } finally {
                try {
                    bais.close()
                    ois?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        return null
    }

    // 保存Object对象  
    fun putObject(key: String, `object`: Any) {
        val baos = ByteArrayOutputStream()
        var oos: ObjectOutputStream? = null
        try {
            oos = ObjectOutputStream(baos)
            // The object and everything it references must be serializable. Otherwise writeObject
            // throws, the catch prints the error, and nothing is stored, so any earlier value
            // under the key stays in place.
            oos.writeObject(`object`)

            val bytesToEncode = baos.toByteArray()
            // getObject decodes this text with the same Base64.DEFAULT flag.
            val encodedString = String(Base64.encode(bytesToEncode, Base64.DEFAULT))

            editor = sp.edit()
            editor.putString(key, encodedString)
            editor.commit()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                baos.close()
                oos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    var savePassword: Boolean
    get() {
        // Reads as false until the flag is first saved.
        return sp.getBoolean(Constants.SAVE_PASSWORD, false)
    }
    set(savePassword) {
        editor  = sp.edit()
        editor.putBoolean(Constants.SAVE_PASSWORD, savePassword)
        editor.commit();
    }

    var startStatus: Int
        get() {
            // Reads as 0 until a status is first stored.
            return sp.getInt(Constants.START_STATUS, 0)
        }
        set(status) {
            editor = sp.edit()
            editor.putInt(Constants.START_STATUS, status)
            editor.commit()}
}
