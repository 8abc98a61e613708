/*
 * Requests one page of the movie list after a device-space check. With a true result and a
 * successful ping, it builds a map holding page plus the space and parent ids that the presenter
 * adds. It then subscribes MoviesSuccess and MoviesError to doMovies. Any other outcome only
 * clears loading and logs.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean

class MoviesCallback(
    val presenter: BasePresenter,
    val currentPage: Int
) : Function3<DeviceSpaceBean, Boolean, PingNetBean?, Unit> {
    override fun invoke(resultData: DeviceSpaceBean, result: Boolean, pingNet: PingNetBean?) {
        if (result) {
            if (pingNet == null || !pingNet.isResult) {
                presenter.mRootView?.dismissLoading()
                Logger.d("doMovies $pingNet")
            } else {
                val map: MutableMap<String, String> = mutableMapOf()
                map["page"] = currentPage.toString()
                presenter.addSpaceIdAndParentId(map)
                val disposable = presenter.model.doMovies(map)
                    .subscribe(MoviesSuccess(this), MoviesError(this))
                presenter.addSubscription(disposable)
            }
        } else {
            presenter.mRootView?.dismissLoading()
            Logger.d("doMovies result false")
        }
    }
}
