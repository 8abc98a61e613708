package com.zh.thinnas.utils

import android.view.View
import com.orhanobut.dialogplus.DialogPlus

/**
 * Typed lookup of a view in a DialogPlus content, as dialog.findViewById<TextView>(id); null when
 * the content has no view with that id.
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> DialogPlus.findViewById(id: Int): T? = findViewById(id) as T?
