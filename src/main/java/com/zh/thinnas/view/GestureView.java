/*
 * Turns touches on a player surface into brightness, volume and seek gestures and into single and
 * double taps, then reports them to a host GestureListener. Each event goes from onTouch to a
 * GestureDetector, then to PlayerGestureHelper, which calls back into the inner listener. On down,
 * the inner listener takes a snapshot of duration, position, stream volume, window and brightness.
 * Each later scroll callback computes a new value from that snapshot plus the finger's travel
 * since the down event. When a touch ends, onTouch reports the final seek position and the end of
 * a scroll, based on the helper's current mode.
 */
package com.zh.thinnas.view;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zh.thinnas.utils.PlayerGestureHelper;

public class GestureView extends View implements View.OnTouchListener {

    private GestureDetector mGestureDetector;
    private PlayerGestureHelper mGestureHelper;

    private GestureListener mGestureListener;

    /**
     * Most callbacks need both flags set to true. onTouch, onDown and single tap stop only when
     * both are false.
     */
    private boolean mGestureEnable = true;  //是否允许手势
    private boolean mLockEnable = true;

    private AudioManager mAudioManager;         //音量控制
    private int mMaxVolume = 0;
    private int mOldVolume = 0;
    private float mOldBrightness = 0;        //亮度控制

    private Window mWindow;
    private long mDuration = 0;               //记录当前的视频长度
    private long mOldProgress = 0;            //记录原始的视频进度
    private long mNewProgress = 0;            //记录现在的视频进度

    public GestureView(Context context) {
        super(context);
        init();
    }

    public GestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The helper needs to know the view's size. Posting defers setPlayerSize until after layout,
     * because width and height are still zero at construction.
     */
    private void init() {
        mGestureHelper = new PlayerGestureHelper(getContext(), new MyPlayerGestureListener());
        mGestureDetector = new GestureDetector(getContext(), mGestureHelper);
        post(new Runnable() {
            @Override
            public void run() {
                mGestureHelper.setPlayerSize(getWidth(), getHeight());
            }
        });
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false here leaves the touch unconsumed, so the views underneath can receive
        // it.
        if (!mGestureEnable && !mLockEnable) return false;
        // The mode is read before the detector sees this event, so it belongs to the gesture that
        // is now ending.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            PlayerGestureHelper.GestureMode gestureMode = mGestureHelper.getGestureMode();
            if (gestureMode == PlayerGestureHelper.GestureMode.PROGRESS) {
                if (mGestureListener != null && mGestureEnable && mLockEnable) {
                    mGestureListener.onGestureProgressUp(mNewProgress, mDuration);
                }
            }
            if (gestureMode == PlayerGestureHelper.GestureMode.PROGRESS || gestureMode == PlayerGestureHelper.GestureMode.BRIGHTNESS || gestureMode == PlayerGestureHelper.GestureMode.VOLUME) {
                if (mGestureListener != null && mGestureEnable && mLockEnable) {
                    mGestureListener.onScrollGestureEnd();
                }
            }
        }
        return mGestureDetector.onTouchEvent(motionEvent);
    }

    public void setGestureEnable(boolean gestureEnable) {
        this.mGestureEnable = gestureEnable;
    }

    public void setLockEnable(boolean lockEnable) {
        this.mLockEnable = lockEnable;
    }

    public void setGestureListener(GestureListener listener) {
        this.mGestureListener = listener;
    }

    class MyPlayerGestureListener implements PlayerGestureHelper.OnPlayerGestureListener {
        @Override
        public void onGestureBrightness(MotionEvent mDownEvent, MotionEvent mMoveEvent, float distanceX, float distanceY) {
            if (!mGestureEnable || !mLockEnable || mGestureListener == null) return;
            // A positive delta means the finger moved up, because screen y grows downward.
            float deltaY = mDownEvent.getY() - mMoveEvent.getY();
            // A swipe across half the view height adds 1.0. For example, with a height of 1000, a
            // 250 px swipe up from 0.5 gives 1.0.
            float brightness = deltaY * 2 / getHeight() + mOldBrightness;
            if (brightness < 0) {
                brightness = 0;
            } else if (brightness > 1.0f) {
                brightness = 1.0f;
            }
            // The window is captured only in onDown. If the host returned no window, only the
            // listener is told the new brightness.
            if (mWindow != null) {
                WindowManager.LayoutParams attributes = mWindow.getAttributes();
                attributes.screenBrightness = brightness;
                mWindow.setAttributes(attributes);
            }
            mGestureListener.onGestureBrightness(brightness);
        }

        @Override
        public void onGestureVolume(MotionEvent mDownEvent, MotionEvent mMoveEvent, float distanceX, float distanceY) {
            if (!mGestureEnable || !mLockEnable || mGestureListener == null) return;
            float deltaY = mDownEvent.getY() - mMoveEvent.getY();
            // With a maximum of 15, a height of 1000 and a 200 px swipe up from volume 5, the
            // result is 15*200*2/1000 + 5 = 11. The int cast truncates toward zero.
            int volume = (int) (mMaxVolume * deltaY * 2 / getHeight() + mOldVolume);
            if (volume < 0) {
                volume = 0;
            } else if (volume > mMaxVolume) {
                volume = mMaxVolume;
            }
            // mAudioManager is set in onDown, which runs before any scroll that reaches this
            // point.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
            mGestureListener.onGestureVolume(volume, mMaxVolume);
        }

        @Override
        public void onGestureProgress(MotionEvent mDownEvent, MotionEvent mMoveEvent, float distanceX, float distanceY) {
            if (!mGestureEnable || !mLockEnable || mGestureListener == null) return;
            // If the host reported zero at down, the duration is asked for again here.
            if (mDuration == 0) {
                mDuration = mGestureListener.getDuration();
            }
            float deltaX = mMoveEvent.getX() - mDownEvent.getX();
            // Longer durations map one full-width swipe to a smaller part of the duration. For
            // example, a duration of 1200000 uses /3, so with a width of 1000 a 500 px swipe right
            // adds 0.5*1200000/3 = 200000.
            if (mDuration >= 3600000) {
                mNewProgress = (int) (mOldProgress + deltaX / getWidth() * mDuration / 10f);
            } else if (mDuration >= 1800000) {
                mNewProgress = (int) (mOldProgress + deltaX / getWidth() * mDuration / 5f);
            } else if (mDuration >= 600000) {
                mNewProgress = (int) (mOldProgress + deltaX / getWidth() * mDuration / 3f);
            } else if (mDuration >= 180000) {
                mNewProgress = (int) (mOldProgress + deltaX / getWidth() * mDuration / 2f);
            } else {
                mNewProgress = (int) (mOldProgress + deltaX / getWidth() * mDuration);
            }
            // Clamped to the range 0..duration, so a swipe that overshoots stops at either end.
            if (mNewProgress > mDuration) {
                mNewProgress = mDuration;
            } else if (mNewProgress < 0) {
                mNewProgress = 0;
            }
            mGestureListener.onGestureProgress(mNewProgress, mDuration);
        }

        @Override
        public void onGestureSingleTap(MotionEvent motionEvent) {
            // Unlike double tap, a single tap still passes when only one flag is set, for example
            // while locked.
            if (!mGestureEnable && !mLockEnable) return;
            if (mGestureListener != null) {
                mGestureListener.onGestureSingleTap();
            }
        }

        @Override
        public void onGestureDoubleTap(MotionEvent motionEvent) {
            if (!mGestureEnable || !mLockEnable) return;
            if (mGestureListener != null) {
                mGestureListener.onGestureDoubleTap();
            }
        }

        @Override
        public void onDown(MotionEvent motionEvent) {
            if (!mGestureEnable && !mLockEnable) return;
            // Snapshots are refreshed only when both flags are set and a listener exists.
            // Otherwise the scroll callbacks would return early anyway.
            if (mGestureListener != null && mGestureEnable && mLockEnable) {
                mDuration = mGestureListener.getDuration();
                mOldProgress = mGestureListener.getCurrent();
                mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                mOldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mWindow = mGestureListener.getActivityWindow();
                if (mWindow != null) {
                    WindowManager.LayoutParams attributes = mWindow.getAttributes();
                    mOldBrightness = attributes.screenBrightness;
                    // A negative screenBrightness means there is no window override. Starting from
                    // it would push early swipes below 0, where they are clamped.
                    if (mOldBrightness == -1) {           //如果当前的亮度为自动，则设为0.5f
                        mOldBrightness = 0.5f;
                    }
                }
                mGestureListener.onDown();
            }
        }
    }

    /**
     * The host supplies the duration, the current position and the activity window, all read at
     * down time. In return it receives the computed brightness, volume and seek values and the tap
     * events.
     */
    public interface GestureListener {
        void onGestureBrightness(float brightness);

        void onGestureVolume(int mVolume, int mMaxVolume);

        void onGestureProgress(long mNowProgress, long mMaxProgress);

        void onGestureProgressUp(long mNowProgress, long mMaxProgress);

        void onGestureSingleTap();

        void onGestureDoubleTap();

        Window getActivityWindow();

        long getCurrent();

        long getDuration();

        void onDown();

        void onScrollGestureEnd();
    }
}
