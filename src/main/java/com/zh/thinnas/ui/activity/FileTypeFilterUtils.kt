/*
 * Shows two bottom-sheet pickers that let the user choose a file-type filter and report the choice
 * as a comma-separated type string. Both use the same DialogPlus layout with five TextView
 * options: all, photo, video, music and file. The caller's current filter string decides which
 * option opens highlighted in red. A tap goes through
 * setSelectFilter_category_all_image_video_audio_file, which first clears all five options through
 * closeAll… and then highlights the tapped one and calls the listener. The pickers differ in their
 * strings: the first adds matching "dir-" types to each string and closes on a tap, and the second
 * uses plain types and stays open.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.utils.findViewById
import android.app.Activity
import android.content.res.Resources
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.zh.thinnas.R
import com.zh.thinnas.utils.ColorUtils

object FileTypeFilterUtils {
    /**
     * Opens the picker whose strings also include the "dir-" type for each category. Nothing is
     * shown when activity is null or is not an AppCompatActivity, because the whole body runs
     * inside the safe cast.
     */
    fun filter_category_all_image_video_audio_file(
        activity: Activity?, mQuerySort: String,
        resources: Resources, listener: (String) -> Unit
    ) {
        (activity as? AppCompatActivity)?.apply {
            // The dialog sits at the bottom, fills the screen width and wraps its content height.
            // The transparent background lets the layout's own background show.
            val categoryDialogPlus = DialogPlus.newDialog(this)
                .setContentHolder(ViewHolder(R.layout.popwindow_file_choice_type))
                .setGravity(Gravity.BOTTOM)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()

            // The lookups are nullable, so a missing id in the layout skips that option's listener
            // and highlight instead of crashing.
            val tvAll = categoryDialogPlus.findViewById<TextView>(R.id.tv_all)
            val tvPhoto = categoryDialogPlus.findViewById<TextView>(R.id.tv_photo)
            val tvVideo = categoryDialogPlus.findViewById<TextView>(R.id.tv_video)
            val tvMusic = categoryDialogPlus.findViewById<TextView>(R.id.tv_music)
            val tvFile = categoryDialogPlus.findViewById<TextView>(R.id.tv_file)
            // Each option passes its own filter string. The dialog's holderView is passed as the
            // root so the other options can be reset.
            tvAll?.setOnClickListener {
                setSelectFilter_category_all_image_video_audio_file(
                    it,
                    categoryDialogPlus.holderView,
                    "dir-file,dir-picture,dir-video,dir-audio,file,picture,video,audio",
                    resources,
                    listener
                )
                // Dismissal happens on every tap, even one on the option that is already selected.
                // In that case no listener call is made.
                categoryDialogPlus.dismiss()
            }
            tvPhoto?.setOnClickListener {
                setSelectFilter_category_all_image_video_audio_file(
                    it,
                    categoryDialogPlus.holderView,
                    "picture,dir-picture",
                    resources,
                    listener
                )
                categoryDialogPlus.dismiss()
            }
            tvVideo?.setOnClickListener {
                setSelectFilter_category_all_image_video_audio_file(
                    it,
                    categoryDialogPlus.holderView, "video,dir-video",
                    resources, listener
                )
                categoryDialogPlus.dismiss()
            }
            tvMusic?.setOnClickListener {
                setSelectFilter_category_all_image_video_audio_file(
                    it, categoryDialogPlus.holderView,
                    "audio,dir-audio",
                    resources,
                    listener
                )
                categoryDialogPlus.dismiss()
            }
            tvFile?.setOnClickListener {
                setSelectFilter_category_all_image_video_audio_file(
                    it,
                    categoryDialogPlus.holderView, "file,dir-file",
                    resources,
                    listener
                )
                categoryDialogPlus.dismiss()
            }
            // Highlights the option that matches the caller's current filter exactly. For example,
            // "video,dir-video" marks tvVideo. A string that matches no branch, such as the second
            // picker's "video", leaves every option white and unselected.
            when (mQuerySort) {
                "dir-file,dir-picture,dir-video,dir-audio,file,picture,video,audio" -> {
                    tvAll?.isSelected = true
                    tvAll?.setTextColor(ColorUtils.getColor(R.color.color_C32828))
                }
                "picture,dir-picture" -> {
                    tvPhoto?.isSelected = true
                    tvPhoto?.setTextColor(ColorUtils.getColor(R.color.color_C32828))
                }
                "video,dir-video" -> {
                    tvVideo?.isSelected = true
                    tvVideo?.setTextColor(ColorUtils.getColor(R.color.color_C32828))
                }
                "audio,dir-audio" -> {
                    tvMusic?.isSelected = true
                    tvMusic?.setTextColor(ColorUtils.getColor(R.color.color_C32828))
                }
                "file,dir-file" -> {
                    tvFile?.isSelected = true
                    tvFile?.setTextColor(ColorUtils.getColor(R.color.color_C32828))
                }
            }
            // Shown only after the listeners and the initial highlight are set, so the first frame
            // already shows the current choice.
            categoryDialogPlus.show()
        }

    }

    /**
     * 所有 / 图片 / 视频 / 音频 / 文档
     */
    private fun setSelectFilter_category_all_image_video_audio_file(
        view: View, rootView: View?, mQuerySort: String, resources: Resources,
        listener: (String) -> Unit
    ) {
        // A tap on the option that is already selected does nothing here, so the listener is not
        // called again with an unchanged filter. For example, if tvVideo is selected, tapping
        // tvPhoto clears all five options, marks tvPhoto red and calls listener with
        // "picture,dir-picture".
        if (!view.isSelected) {
            // Clearing has to come before the tapped view is marked. Reversing the order would
            // reset the tapped view to white as well.
            closeAllFilter_category_all_image_video_audio_file(rootView, resources)
            view.isSelected = true
            (view as TextView).setTextColor(
                ColorUtils.getColor(
                    R.color.color_C32828
                )
            )
            listener(mQuerySort)
        }
    }

    /**
     * Resets all five options to white and unselected by looking them up under rootView. If
     * rootView is null, nothing is reset.
     */
    private fun closeAllFilter_category_all_image_video_audio_file(
        rootView: View?, resources: Resources
    ) {
        rootView?.findViewById<TextView>(R.id.tv_all)?.apply {
            setTextColor(ColorUtils.getColor(R.color.white))
            this.isSelected = false
        }
        rootView?.findViewById<TextView>(R.id.tv_photo)?.apply {
            setTextColor(ColorUtils.getColor(R.color.white))
            this.isSelected = false
        }
        rootView?.findViewById<TextView>(R.id.tv_video)?.apply {
            setTextColor(ColorUtils.getColor(R.color.white))
            this.isSelected = false
        }
        rootView?.findViewById<TextView>(R.id.tv_music)?.apply {
            setTextColor(ColorUtils.getColor(R.color.white))
            this.isSelected = false
        }
        rootView?.findViewById<TextView>(R.id.tv_file)?.apply {
            setTextColor(ColorUtils.getColor(R.color.white))
            this.isSelected = false
        }
    }


    /**
     * Opens the same layout with single-type strings and no "dir-" entries. The initial highlight
     * works like the other picker, but the match uses these strings.
     */
    fun filter_file_all_image_video_audio_file(
        activity: Activity?,
        mQuerySort: String,
        resources: Resources,
        listener: (String) -> Unit
    ) {
        (activity as? AppCompatActivity)?.apply {
            val categoryDialogPlus = DialogPlus.newDialog(this)
                .setContentHolder(ViewHolder(R.layout.popwindow_file_choice_type))
                .setGravity(Gravity.BOTTOM)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()

            val tvAll = categoryDialogPlus.findViewById<TextView>(R.id.tv_all)
            val tvPhoto = categoryDialogPlus.findViewById<TextView>(R.id.tv_photo)
            val tvVideo = categoryDialogPlus.findViewById<TextView>(R.id.tv_video)
            val tvMusic = categoryDialogPlus.findViewById<TextView>(R.id.tv_music)
            val tvFile = categoryDialogPlus.findViewById<TextView>(R.id.tv_file)
            // No dismiss follows these taps, so the sheet stays open and the user can switch
            // filters. Each switch calls the listener again.
            tvAll?.setOnClickListener {
                setSelectFilter_category_all_image_video_audio_file(
                    it,
                    categoryDialogPlus.holderView,
                    "picture,video,audio,file",
                    resources,
                    listener
                )
            }
            tvPhoto?.setOnClickListener {
                setSelectFilter_category_all_image_video_audio_file(
                    it,
                    categoryDialogPlus.holderView,
                    "picture",
                    resources,
                    listener
                )
            }
            tvVideo?.setOnClickListener {
                setSelectFilter_category_all_image_video_audio_file(
                    it,
                    categoryDialogPlus.holderView, "video",
                    resources, listener
                )
            }
            tvMusic?.setOnClickListener {
                setSelectFilter_category_all_image_video_audio_file(
                    it, categoryDialogPlus.holderView,
                    "audio",
                    resources,
                    listener
                )
            }
            tvFile?.setOnClickListener {
                setSelectFilter_category_all_image_video_audio_file(
                    it,
                    categoryDialogPlus.holderView, "file",
                    resources,
                    listener
                )
            }
            // Only these five exact strings highlight an option. A value from the other picker,
            // such as "picture,dir-picture", leaves every option unselected.
            when (mQuerySort) {
                "picture,video,audio,file" -> {
                    tvAll?.isSelected = true
                    tvAll?.setTextColor(ColorUtils.getColor(R.color.color_C32828))
                }
                "picture" -> {
                    tvPhoto?.isSelected = true
                    tvPhoto?.setTextColor(ColorUtils.getColor(R.color.color_C32828))
                }
                "video" -> {
                    tvVideo?.isSelected = true
                    tvVideo?.setTextColor(ColorUtils.getColor(R.color.color_C32828))
                }
                "audio" -> {
                    tvMusic?.isSelected = true
                    tvMusic?.setTextColor(ColorUtils.getColor(R.color.color_C32828))
                }
                "file" -> {
                    tvFile?.isSelected = true
                    tvFile?.setTextColor(ColorUtils.getColor(R.color.color_C32828))
                }
            }
            categoryDialogPlus.show()
        }
    }
}
