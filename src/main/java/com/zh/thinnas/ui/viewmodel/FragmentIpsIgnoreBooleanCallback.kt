/*
 * No-op callback for callers that ignore the ping's Boolean outcome.
 */
package com.zh.thinnas.ui.viewmodel

internal val FragmentIpsIgnoreBooleanCallback:(Boolean)->Unit={_:Boolean->

}
