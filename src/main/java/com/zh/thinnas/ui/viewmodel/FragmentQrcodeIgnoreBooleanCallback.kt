/*
 * No-op callback for callers that ignore the ping's Boolean outcome.
 */
package com.zh.thinnas.ui.viewmodel

internal val FragmentQrcodeIgnoreBooleanCallback:(Boolean)->Unit={_:Boolean->

}
