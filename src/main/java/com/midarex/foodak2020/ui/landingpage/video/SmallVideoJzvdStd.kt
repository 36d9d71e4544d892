/*
 * Implements a small video player view on top of the Jzvd base player: its own layout, volume
 * handling, a quality picker and a network-change listener. Each base state callback (normal,
 * preparing, playing, pause, error, complete) is answered by a preset that sets the visibility of
 * the background, bottom bar, start button, poster and retry layout through
 * setAllControlsVisiblity, then refreshes the start icon. Taps on the surface, poster, retry and
 * quality views go through onTouch and onClick, which may also call the host's ClickUi listener.
 * startVideo registers a connectivity receiver and reset unregisters it, so the two calls must
 * stay paired. A shared static flag controls whether the mobile-data dialog appears.
 */
package com.midarex.foodak2020.ui.landingpage.video

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.media.AudioManager
import android.net.ConnectivityManager
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import cn.jzvd.JZDataSource
import cn.jzvd.JZUtils
import cn.jzvd.Jzvd

import com.midarex.foodak2020.R

/**
 * The layout comes from getLayoutId, and the base class drives the state hooks below; host code
 * attaches callbacks through setClickUi and list behaviour through isAtList.
 */
class SmallVideoJzvdStd : Jzvd {
    /**
     * Last known Wi-Fi status. registerWifiListener sets it first, then the receiver updates it on
     * each change, so the receiver only reacts to real transitions.
     */
    protected var mIsWifi = false

    var buttonBackground: View? = null
    var replayTextView: TextView? = null
    var mRetryBtn: TextView? = null
    var mRetryLayout: LinearLayout? = null
    var posterImageView: ImageView? = null

    /**
     * Music-stream volume captured in startVideo. The key handlers read it with !!, so it must be
     * set, which means startVideo has run, before a volume key reaches this view.
     */
    var currentVolume: Int? = null
    private var clickUi: ClickUi? = null

    /**
     * When true, the setter hides the bottom bar at once, and onClick hides it again after
     * super.onClick, because the base click handling can show it.
     */
    var isAtList: Boolean = false
        set(atList) {
            field = atList
            if (atList) {
                bottomContainer.visibility = View.GONE
            }
        }

    protected var lastClickTime: Long = 0
    protected var doubleTime: Long = 200

    /**
     * Reacts only to connectivity broadcasts. It leaves playback alone unless Wi-Fi was just lost,
     * the shared tip flag is false and the player is playing.
     */
    var wifiReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
                val wifiConnected = JZUtils.isWifiConnected(context)
                // A repeated status, for example the broadcast delivered at registration that
                // matches the seeded mIsWifi, is ignored.
                if (mIsWifi == wifiConnected) return
                mIsWifi = wifiConnected
                // Simulates a tap on the start button and then shows the data-usage dialog. init
                // sets the shared flag to true, so this branch only runs if other code clears the
                // flag.
                if (!mIsWifi && !WIFI_TIP_DIALOG_SHOWED && state == Jzvd.STATE_PLAYING) {
                    startButton.performClick()
                    showWifiDialog()
                }
            }
        }
    }

    /**
     * Host callbacks. onClickUiToggle fires on a surface click while paused or playing.
     * onClickStart fires at the end of each startVideo call, before the receiver is registered.
     */
    interface ClickUi {
        fun onClickUiToggle()
        fun onClickStart()
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Called during base construction, before the custom view fields are used. Every view looked
     * up here must exist in jvd_small_video, because later code dereferences them with !!.
     */
    override fun init(context: Context) {
        super.init(context)
        // Setting the shared static flag to true turns off the Wi-Fi prompt in the receiver,
        // clickRetryBtn and clickPoster for every player instance.
        WIFI_TIP_DIALOG_SHOWED = true
        buttonBackground = this@SmallVideoJzvdStd.findViewById(R.id.viewBackground)
        posterImageView = this@SmallVideoJzvdStd.findViewById<ImageView>(R.id.poster)
        replayTextView = this@SmallVideoJzvdStd.findViewById<TextView>(R.id.replay_text)
        mRetryBtn = this@SmallVideoJzvdStd.findViewById<TextView>(R.id.retry_btn)
        mRetryLayout = this@SmallVideoJzvdStd.findViewById<LinearLayout>(R.id.retry_layout)
        topContainer = this@SmallVideoJzvdStd.findViewById<ViewGroup>(R.id.retry_layout)

        // 设置播放的图片
        Jzvd.setVideoImageDisplayType(2)

        // Poster and retry clicks go to onClick, which dispatches them by view id to clickPoster
        // and clickRetryBtn.
        posterImageView!!.setOnClickListener(this)
        mRetryBtn!!.setOnClickListener(this)
    }

    override fun setUp(jzDataSource: JZDataSource, screen: Int, mediaInterfaceClass: Class<*>?) {
        // Calls that arrive within 200 ms of leaving or entering fullscreen are dropped. For
        // example, if gotoFullscreenTime is 1000 and now is 1150, the difference is 150 < 200, so
        // the method returns and a rebinding during the transition does not reset the player.
        if (System.currentTimeMillis() - gobakFullscreenTime < 200) return
        if (System.currentTimeMillis() - gotoFullscreenTime < 200) return
        super.setUp(jzDataSource, screen, mediaInterfaceClass)
        // Applying the screen after super.setUp lets the setScreen overrides below set the
        // fullscreen icon and start-button size for the new mode.
        setScreen(screen)
    }

    override fun changeUrl(jzDataSource: JZDataSource, seekToInAdvance: Long) {
        super.changeUrl(jzDataSource, seekToInAdvance)
    }

    /**
     * Sets the width and height of the start button's layout params to the same pixel size.
     * setScreenNormal and setScreenFullscreen pass dimension resources truncated to Int.
     */
    fun changeStartButtonSize(size: Int) {
        val lp = startButton.layoutParams
        lp.height = size
        lp.width = size
        lp.height = size
        lp.width = size
    }

    override fun getLayoutId(): Int {
        return R.layout.jvd_small_video
    }

    /**
     * Each state hook keeps the base behaviour first, then applies the matching visibility preset,
     * so the base class state is already current when the preset reads state and screen.
     */
    override fun onStateNormal() {
        super.onStateNormal()
        changeUiToNormal()
    }

    override fun onStatePreparing() {
        super.onStatePreparing()
        changeUiToPreparing()
    }

    override fun onStatePreparingPlaying() {
        super.onStatePreparingPlaying()
        changeUIToPreparingPlaying()
    }

    override fun onStatePreparingChangeUrl() {
        super.onStatePreparingChangeUrl()
        changeUIToPreparingChangeUrl()
    }

    override fun onStatePlaying() {
        super.onStatePlaying()
        changeUiToPlayingClear()
    }

    override fun onStatePause() {
        super.onStatePause()
        changeUiToPauseShow()
    }

    override fun onStateError() {
        super.onStateError()
        changeUiToError()
    }

    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        changeUiToComplete()
    }

    /**
     * After the base start, it captures the current music volume, mutes the music stream if the
     * ringer is silent or vibrating, notifies the host, and starts listening for connectivity
     * changes.
     */
    override fun startVideo() {
        super.startVideo()
        val am = context!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // findViewById also matches the view itself, so the jzvdplayer lookup resolves to a
        // SmallVideoJzvdStd in this view's tree, and its mAudioManager is used for reading and
        // setting the stream.
        this@SmallVideoJzvdStd.currentVolume =
            this@SmallVideoJzvdStd.findViewById<SmallVideoJzvdStd>(R.id.jzvdplayer).mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC)
        // In normal ringer mode the volume is left as it is. In silent or vibrate mode the music
        // stream is set to 0 with no UI flags.
        when (am.ringerMode) {
            AudioManager.RINGER_MODE_SILENT -> this@SmallVideoJzvdStd.findViewById<SmallVideoJzvdStd>(R.id.jzvdplayer).mAudioManager
                .setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
            AudioManager.RINGER_MODE_VIBRATE -> this@SmallVideoJzvdStd.findViewById<SmallVideoJzvdStd>(R.id.jzvdplayer).mAudioManager
                .setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        }
        if (clickUi != null) clickUi!!.onClickStart()

        // Registered with the application context. reset unregisters it from the same context, and
        // each startVideo registers it again.
        registerWifiListener(this.applicationContext)
    }

    fun setClickUi(clickUi: ClickUi?) {
        this.clickUi = clickUi
    }

    // 调整系统声音
    override fun onKeyDown(keyCode: Int, event: KeyEvent?) : Boolean {
        // Volume-down puts the music stream back to the volume captured at start. Every key press
        // returns true, so this view consumes all key-down events.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            this@SmallVideoJzvdStd.findViewById<SmallVideoJzvdStd>(R.id.jzvdplayer).mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                this@SmallVideoJzvdStd.currentVolume!!, 0)
            return true
        }
        return true
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?) : Boolean {
        // Volume-up also restores the captured volume, but the event still goes to the base
        // handler.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            this@SmallVideoJzvdStd.findViewById<SmallVideoJzvdStd>(R.id.jzvdplayer).mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                this@SmallVideoJzvdStd.currentVolume!!, 0)
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // On finger-up over the surface, the controls are toggled unless the gesture changed
        // position or volume. While paused or playing, a start-button tap is also simulated. The
        // base handler always runs afterwards.
        if (v.getId() === R.id.surface_container) {
            if (event.getAction() === MotionEvent.ACTION_UP) {
                if (!mChangePosition && !mChangeVolume) {
                    onClickUiToggle()
                }
                if (state == Jzvd.STATE_PAUSE || state == Jzvd.STATE_PLAYING) {
                    startButton.performClick()
                }
            }
        }
        return super.onTouch(v, event)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (isAtList) {
            bottomContainer.visibility = View.GONE
        }
        // Only surface clicks made while paused or playing are reported to the host. The id
        // dispatch below still runs for every click.
        if (v.getId() === R.id.surface_container && (state == Jzvd.STATE_PAUSE || state == Jzvd.STATE_PLAYING)) {
            if (clickUi != null) clickUi!!.onClickUiToggle()
        }
        val i: Int = v.getId()
        when (i) {
            R.id.back -> clickBack()
            R.id.back_tiny -> clickBackTiny()
            R.id.clarity -> clickClarity()
            R.id.poster -> clickPoster()
            R.id.retry_btn -> clickRetryBtn()
            R.id.surface_container -> clickSurfaceContainer()
        }
    }

    protected fun clickSurfaceContainer() {
    }

    protected fun clickRetryBtn() {
        // With no URLs or no current URL, a short toast is shown and nothing starts.
        if (jzDataSource.urlsMap.isEmpty() || jzDataSource.getCurrentUrl() == null) {
            Toast.makeText(
                this@SmallVideoJzvdStd.jzvdContext,
                this@SmallVideoJzvdStd.resources.getString(R.string.no_url),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // A URL that starts with neither "file" nor "/" counts as network media. Off Wi-Fi and
        // with the tip flag false, the dialog is shown instead of retrying.
        if (!jzDataSource.getCurrentUrl().toString().startsWith("file") &&
            !jzDataSource.getCurrentUrl().toString().startsWith("/")
        ) {
            // 要使用流量
            if (!JZUtils.isWifiConnected(this@SmallVideoJzvdStd.jzvdContext)
                && !WIFI_TIP_DIALOG_SHOWED
            ) {
                showWifiDialog()
                return
            }
        }
        // Retry resumes from the last recorded position and does not start from the beginning.
        seekToInAdvance = mCurrentPosition
        startVideo()
    }

    /**
     * Hides the controls, then builds a vertical list with one item per entry in urlsMap, labelled
     * by getKeyFromDataSource, and shows it in a popup at the end edge of the player.
     */
    protected fun clickClarity() {
        onCLickUiToggleToClear()
        val inflater =
            this@SmallVideoJzvdStd.jzvdContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(R.layout.jz_layout_clarity, null) as LinearLayout

        // 动态添加视图
        var itemView: TextView
        for (p in 0 until jzDataSource.urlsMap.size) {
            val clarityGradeName: String = jzDataSource.getKeyFromDataSource(p)
            itemView = View.inflate(
                this@SmallVideoJzvdStd.jzvdContext,
                R.layout.jz_layout_clarity_item,
                null
            ) as TextView
            itemView.text = clarityGradeName
            // The tag holds the item's index, so the listener can tell which entry was tapped
            // without capturing the loop variable.
            itemView.tag = p
            layout.addView(itemView, p)
            itemView.setOnClickListener(View.OnClickListener { v ->
                jzDataSource.currentUrlIndex = v.tag as Int
                changeUrl(jzDataSource, currentPositionWhenPlaying)
                for (j in 0 until layout.childCount) {
                    if (j == jzDataSource.currentUrlIndex) {
                        (layout.getChildAt(j) as TextView).setTextColor(Color.parseColor("#fff85959"))
                    } else {
                        (layout.getChildAt(j) as TextView).setTextColor(Color.parseColor("#ffffff"))
                    }
                }
            })
            // The currently selected entry starts out highlighted, and the others keep the item
            // layout's default colour.
            if (p == jzDataSource.currentUrlIndex) {
                itemView.setTextColor(Color.parseColor("#fff85959"))
            }
        }
        // Full-height, content-width popup created as focusable, anchored to this view with END
        // gravity and no offset.
        val clarityPopWindow = PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        clarityPopWindow.showAtLocation(this@SmallVideoJzvdStd, Gravity.END, 0, 0)
    }

    protected fun clickBackTiny() {
        clearFloatScreen()
    }

    protected fun clickBack() {
        Jzvd.backPress()
    }

    protected fun clickPoster() {
        // Same URL checks as retry. In STATE_NORMAL it starts playback, going through the Wi-Fi
        // gate for network URLs. In STATE_AUTO_COMPLETE it toggles the controls. Poster clicks in
        // any other state do nothing here.
        if (jzDataSource == null || jzDataSource.urlsMap.isEmpty() || jzDataSource.getCurrentUrl() == null) {
            Toast.makeText(
                this@SmallVideoJzvdStd.jzvdContext,
                resources.getString(R.string.no_url),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        if (state == Jzvd.STATE_NORMAL) {
            if (!jzDataSource.getCurrentUrl().toString().startsWith("file") &&
                !jzDataSource.getCurrentUrl().toString().startsWith("/") &&
                !JZUtils.isWifiConnected(this@SmallVideoJzvdStd.jzvdContext) &&
                !WIFI_TIP_DIALOG_SHOWED
            ) {
                showWifiDialog()
                return
            }
            startVideo()
        } else if (state == Jzvd.STATE_AUTO_COMPLETE) {
            onClickUiToggle()
        }
    }

    /**
     * Switches to the enlarge icon and sizes the start button from the normal dimension resource.
     */
    override fun setScreenNormal() {
        super.setScreenNormal()
        fullscreenButton.setImageResource(R.drawable.jz_enlarge)
        changeStartButtonSize(this@SmallVideoJzvdStd.getResources().getDimension(R.dimen.jz_start_button_w_h_normal).toInt())
    }

    /**
     * Switches to the shrink icon and uses the larger fullscreen start-button size.
     */
    override fun setScreenFullscreen() {
        super.setScreenFullscreen()
        fullscreenButton.setImageResource(R.drawable.jz_shrink)
        changeStartButtonSize(this@SmallVideoJzvdStd.getResources().getDimension(R.dimen.jz_start_button_w_h_fullscreen).toInt())
    }

    /**
     * Tiny mode hides the top background (GONE) and makes the other controls INVISIBLE. The
     * change*UI presets below skip SCREEN_TINY, so later state changes leave this layout as it is.
     */
    override fun setScreenTiny() {
        super.setScreenTiny()
        setAllControlsVisiblity(
            View.GONE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE,
            View.INVISIBLE, View.INVISIBLE, View.INVISIBLE
        )
    }

    /**
     * Confirming sets the shared flag to true, then either resumes through the start button when
     * paused or calls startVideo. Declining, or cancelling with back or an outside touch, releases
     * all videos and clears the floating screen.
     */
    override fun showWifiDialog() {
        super.showWifiDialog()
        val builder =
            AlertDialog.Builder(this@SmallVideoJzvdStd.jzvdContext)
        val message: String = this@SmallVideoJzvdStd.resources.getString(R.string.tips_not_wifi)
        builder.setMessage(message)
        builder.setPositiveButton(
            this@SmallVideoJzvdStd.resources.getString(R.string.tips_not_wifi_confirm),
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                WIFI_TIP_DIALOG_SHOWED = true
                if (state == Jzvd.STATE_PAUSE) {
                    startButton.performClick()
                } else {
                    startVideo()
                }
            })
        builder.setNegativeButton(
            this@SmallVideoJzvdStd.resources.getString(R.string.tips_not_wifi_cancel),
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                releaseAllVideos()
                clearFloatScreen()
            })
        builder.setOnCancelListener(DialogInterface.OnCancelListener { dialog ->
            dialog.dismiss()
            releaseAllVideos()
            clearFloatScreen()
        })
        builder.create().show()
    }

    /**
     * Flips between the "show" and "clear" presets, using the bottom bar's visibility as the
     * current mode. Preparing reapplies its own preset, and other states are left unchanged.
     */
    fun onClickUiToggle() {
        if (state == Jzvd.STATE_PREPARING) {
            changeUiToPreparing()
        } else if (state == Jzvd.STATE_PLAYING) {
            if (bottomContainer.visibility == View.VISIBLE) {
                changeUiToPlayingClear()
            } else {
                changeUiToPlayingShow()
            }
        } else if (state == Jzvd.STATE_PAUSE) {
            if (bottomContainer.visibility == View.VISIBLE) {
                changeUiToPauseClear()
            } else {
                changeUiToPauseShow()
            }
        }
    }

    /**
     * One-way version of the toggle: it acts only when the bottom bar is visible and applies the
     * state's hidden-controls preset. It is used before the quality popup and while gesture
     * dialogs are shown.
     */
    fun onCLickUiToggleToClear() {
        if (state == Jzvd.STATE_PREPARING) {
            if (bottomContainer.visibility == View.VISIBLE) {
                changeUiToPreparing()
            }
        } else if (state == Jzvd.STATE_PLAYING) {
            if (bottomContainer.visibility == View.VISIBLE) {
                changeUiToPlayingClear()
            }
        } else if (state == Jzvd.STATE_PAUSE) {
            if (bottomContainer.visibility == View.VISIBLE) {
                changeUiToPauseClear()
            }
        } else if (state == Jzvd.STATE_AUTO_COMPLETE) {
            if (bottomContainer.visibility == View.VISIBLE) {
                changeUiToComplete()
            }
        }
    }

    /**
     * Like every preset below, this changes nothing when screen is neither SCREEN_NORMAL nor
     * SCREEN_FULLSCREEN.
     */
    fun changeUiToNormal() {
        when (screen) {
            Jzvd.SCREEN_NORMAL, Jzvd.SCREEN_FULLSCREEN -> {
                setAllControlsVisiblity(
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE
                )
                updateStartImage()
            }
        }
    }

    /**
     * Loading indicator slot and poster shown, background gone, start button hidden.
     */
    fun changeUiToPreparing() {
        when (screen) {
            Jzvd.SCREEN_NORMAL, Jzvd.SCREEN_FULLSCREEN -> {
                setAllControlsVisiblity(
                    View.GONE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE
                )
                updateStartImage()
            }
        }
    }

    /**
     * Background and bottom bar stay visible while a play request is preparing. The poster is
     * hidden.
     */
    fun changeUIToPreparingPlaying() {
        when (screen) {
            Jzvd.SCREEN_NORMAL, Jzvd.SCREEN_FULLSCREEN -> {
                setAllControlsVisiblity(
                    View.VISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE
                )
                updateStartImage()
            }
        }
    }

    /**
     * Same visibilities as changeUiToPreparing, used while switching to another quality URL.
     */
    fun changeUIToPreparingChangeUrl() {
        when (screen) {
            Jzvd.SCREEN_NORMAL, Jzvd.SCREEN_FULLSCREEN -> {
                setAllControlsVisiblity(
                    View.GONE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE
                )
                updateStartImage()
            }
        }
    }

    /**
     * Playing with the controls revealed: background, bottom bar and start button visible.
     */
    fun changeUiToPlayingShow() {
        when (screen) {
            Jzvd.SCREEN_NORMAL, Jzvd.SCREEN_FULLSCREEN -> {
                setAllControlsVisiblity(
                    View.VISIBLE,
                    View.VISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE
                )
                updateStartImage()
            }
        }
    }

    /**
     * Playing with the controls hidden. Unlike most presets, it does not call updateStartImage,
     * because the start button is already invisible.
     */
    fun changeUiToPlayingClear() {
        when (screen) {
            Jzvd.SCREEN_NORMAL, Jzvd.SCREEN_FULLSCREEN -> {
                setAllControlsVisiblity(
                    View.GONE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE
                )
            }
        }
    }

    /**
     * Paused with the controls revealed. updateStartImage then shows the play icon.
     */
    fun changeUiToPauseShow() {
        when (screen) {
            Jzvd.SCREEN_NORMAL, Jzvd.SCREEN_FULLSCREEN -> {
                setAllControlsVisiblity(
                    View.VISIBLE,
                    View.VISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE
                )
                updateStartImage()
            }
        }
    }

    /**
     * Paused with the controls hidden. Mirrors changeUiToPlayingClear.
     */
    fun changeUiToPauseClear() {
        when (screen) {
            Jzvd.SCREEN_NORMAL, Jzvd.SCREEN_FULLSCREEN -> {
                setAllControlsVisiblity(
                    View.GONE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE
                )
            }
        }
    }

    /**
     * Completion shows the poster and start button. updateStartImage then shows the play icon and
     * the replay text.
     */
    fun changeUiToComplete() {
        when (screen) {
            Jzvd.SCREEN_NORMAL, Jzvd.SCREEN_FULLSCREEN -> {
                setAllControlsVisiblity(
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE
                )
                updateStartImage()
            }
        }
    }

    /**
     * Both modes show the retry layout and keep the start button VISIBLE, but updateStartImage
     * then sets it to INVISIBLE because the state is error. The top background is gone in normal
     * mode and visible in fullscreen.
     */
    fun changeUiToError() {
        when (screen) {
            Jzvd.SCREEN_NORMAL -> {
                setAllControlsVisiblity(
                    View.GONE,
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.VISIBLE
                )
                updateStartImage()
            }
            Jzvd.SCREEN_FULLSCREEN -> {
                setAllControlsVisiblity(
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.VISIBLE
                )
                updateStartImage()
            }
        }
    }

    /**
     * 用于几个不同Layout占位符的显示和隐藏
     */
    fun setAllControlsVisiblity(
        topCon: Int, bottomCon: Int, startBtn: Int, loadingPro: Int,
        posterImg: Int, bottomPro: Int, retryLayout: Int
    ) {
        // The arguments are positional, in the order of the signature. buttonBackground is
        // null-checked, while the poster and retry layout use !!, so those two must exist in the
        // layout.
        if (buttonBackground != null) {
            buttonBackground!!.visibility = topCon
        }
        bottomContainer.visibility = bottomCon
        startButton.visibility = startBtn
        posterImageView!!.visibility = posterImg
        mRetryLayout!!.visibility = retryLayout
    }

    /**
     * Sets the start icon and replay text from the current state. Only playing and complete force
     * the button visible. Error hides it, and any other state keeps the visibility the preset just
     * set.
     */
    fun updateStartImage() {
        if (state == Jzvd.STATE_PLAYING) {
            startButton.visibility = VISIBLE
            startButton.setImageResource(R.drawable.ic_pause_video)
            replayTextView!!.visibility = GONE
        } else if (state == Jzvd.STATE_ERROR) {
            startButton.visibility = INVISIBLE
            replayTextView!!.visibility = GONE
        } else if (state == Jzvd.STATE_AUTO_COMPLETE) {
            startButton.visibility = VISIBLE
            startButton.setImageResource(R.drawable.ic_play_video)
            replayTextView!!.visibility = VISIBLE
        } else {
            startButton.setImageResource(R.drawable.ic_play_video)
            replayTextView!!.visibility = GONE
        }
    }

    /**
     * While the seek dialog is shown, the regular controls are hidden, as they are for the volume
     * and brightness dialogs below.
     */
    override fun showProgressDialog(deltaX: Float, seekTime: String, seekTimePosition: Long, totalTime: String, totalTimeDuration: Long) {
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration)

        onCLickUiToggleToClear()
    }

    override fun showVolumeDialog(deltaY: Float, volumePercent: Int) {
        super.showVolumeDialog(deltaY, volumePercent)

        onCLickUiToggleToClear()
    }

    override fun showBrightnessDialog(brightnessPercent: Int) {
        super.showBrightnessDialog(brightnessPercent)

        onCLickUiToggleToClear()
    }

    /**
     * Base reset first, then the connectivity receiver is detached, pairing with the registration
     * in startVideo.
     */
    override fun reset() {
        super.reset()
        unregisterWifiListener(this.applicationContext)
    }

    /**
     * Seeding mIsWifi before registering means the connectivity broadcast delivered at
     * registration matches the stored value and is ignored by the receiver.
     */
    fun registerWifiListener(context: Context?) {
        if (context == null) return
        mIsWifi = JZUtils.isWifiConnected(context)
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(wifiReceiver, filter)
    }

    fun unregisterWifiListener(context: Context?) {
        if (context == null) return
        // Unregistering a receiver that is not registered, for example on a reset before any
        // startVideo or on a second reset, throws IllegalArgumentException. It is caught here and
        // only logged.
        try {
            context.unregisterReceiver(wifiReceiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }
}
