/*
 * Shows a video preview that the user can drag and that then snaps to one of four screen corners.
 * The frame's touch listener moves the frame with the finger. On release, checkBounds picks a
 * corner from the frame's centre, and moveToPosition turns that corner into coordinates from
 * margins, bars, fullscreen state and sidebar width. It then publishes the corner through
 * positionSubject. Corner and drag flag live in the companion object, so every instance shares
 * them. The renderer/placeholder swap and, in fullscreen, the bottom inset dereference activity
 * with !!, so initialize must have set it before those run.
 */
package com.galrinex.sdk.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView

import com.galrinex.sdk.R
import com.galrinex.sdk.api.peerConnection.PeerConnectionClient
import com.galrinex.sdk.extensions.beGoneIf
import com.galrinex.sdk.extensions.beVisibleIf
import com.galrinex.sdk.extensions.getActivityMargin
import com.galrinex.sdk.extensions.getButtonSize
import com.galrinex.sdk.extensions.getControlbarHeight
import com.galrinex.sdk.extensions.getLandscape
import com.galrinex.sdk.extensions.getLargerScreens
import com.galrinex.sdk.extensions.getMetrics
import com.galrinex.sdk.extensions.getNavigationBarSize
import com.galrinex.sdk.extensions.getNormalMargin
import com.galrinex.sdk.extensions.getPortrait
import com.galrinex.sdk.extensions.getStatusBarHeight
import com.galrinex.sdk.extensions.getTinyMargin
import com.galrinex.sdk.extensions.isVisible

import org.webrtc.EglBase

import rx.Observable
import rx.subjects.BehaviorSubject

class DragLayout(context: Context, attrs: AttributeSet? = null) : CallLayout(context, attrs) {

	enum class Position {
		TOP_RIGHT,
		TOP_LEFT,
		BOTTOM_RIGHT,
		BOTTOM_LEFT
	}

	/**
	 * Milliseconds: a touch released less than 150 ms after ACTION_DOWN also fires performClick.
	 */
	private val CLICK_MAX_DURATION = 150
	/**
	 * Milliseconds, used both as the snap animation length and as the delay before a non-animated
	 * move.
	 */
	private val SNAP_ANIMATION_DURATION: Long = 300
	lateinit var frame: View
	private var hasVideo = false
	private var hasConnection = true
	private var containsLocalStream = true

	/**
	 * Switches the inset formulas in getTopHeight, getBottomHeight and getRightSide.
	 */
	internal var fullscreen = false

	/**
	 * Pixels taken from the screen width when choosing a side and added to the right inset, so
	 * right corners sit left of the sidebar.
	 */
	internal var sidebarChatWidth = 0

	internal var activity: CallActivity? = null

	private val dragRenderingEvents = DragRenderingEvents(this)

	/**
	 * Only created outside edit mode; as a BehaviorSubject it replays the latest corner to new
	 * subscribers.
	 */
	lateinit var positionSubject: BehaviorSubject<Position>
	lateinit var observePreviewPosition: Observable<Position>

	init {
		if (!isInEditMode) {
			positionSubject = BehaviorSubject.create<Position>()
			observePreviewPosition = positionSubject.asObservable()
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	override fun onFinishInflate() {
		super.onFinishInflate()

		frame = findViewById<FrameLayout>(R.id.video_surface_renderer_frame)

		val frame = findViewById<FrameLayout>(R.id.video_surface_renderer_frame)

		frame.setOnTouchListener(object : View.OnTouchListener {
			var xDelta = 0
			var yDelta = 0
			var startTime = 0L

			override fun onTouch(view: View, event: MotionEvent): Boolean {
				when (event.action) {
					MotionEvent.ACTION_DOWN -> {
						isDragged = true
						// Offset from finger to view edge, e.g. view.x 500 and rawX 560 give -60;
						// a move to rawX 600 then sets x to 540, keeping the grab point under the
						// finger.
						xDelta = (view.x - event.rawX).toInt()
						yDelta = (view.y - event.rawY).toInt()
						startTime = System.currentTimeMillis()
					}

					MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
						isDragged = false
						// A short touch counts as a click
						if (System.currentTimeMillis() - startTime < CLICK_MAX_DURATION) {
							findViewById<FrameLayout>(R.id.video_surface_renderer_frame).performClick()
						}
						// Runs on cancel as well as up, so an interrupted drag still snaps to a
						// corner.
						checkBounds()
					}

					MotionEvent.ACTION_MOVE -> {
						view.x = event.rawX + xDelta
						view.y = event.rawY + yDelta
					}
				}
				// Consuming every event keeps later MOVE and UP events coming to this listener.
				return true
			}
		})

		// The first placement waits for layout, because sizes are zero before measuring.
		refreshPreviewPosition()
	}

	/**
	 * Classifies the frame's centre against half the usable width and half the height, e.g. width
	 * 1080, x 700 and frame width 300 give centre 850 > 540, so right. A centre exactly on the
	 * vertical midline matches no branch and keeps the previous corner.
	 */
	fun checkBounds(animate: Boolean = true) {
		val metrics = getMetrics(context)
		val width = metrics.widthPixels - sidebarChatWidth
		val rightBound = frame.x + frame.width / 2
		val bottomBound = frame.y + frame.height / 2

		if (rightBound < width / 2 && bottomBound <= metrics.heightPixels / 2) position = Position.TOP_LEFT
		if (rightBound < width / 2 && bottomBound > metrics.heightPixels / 2) position = Position.BOTTOM_LEFT
		if (rightBound > width / 2 && bottomBound > metrics.heightPixels / 2) position = Position.BOTTOM_RIGHT
		if (rightBound > width / 2 && bottomBound <= metrics.heightPixels / 2) position = Position.TOP_RIGHT

		moveToPosition(animate)
	}

	private fun moveToPosition(animate: Boolean = true) {
		val frameWidth = frame.width
		val frameHeight = frame.height
		val metrics = getMetrics(context)
		var x = 0
		var y = 0

		when (position) {
			Position.TOP_RIGHT -> {
				// Right corners subtract the frame width and the right inset (margin plus sidebar)
				// from the full screen width.
				x = metrics.widthPixels - frameWidth - getRightSide()
				y = getTopHeight()
			}
			Position.TOP_LEFT -> {
				x = getNormalMargin(context).toInt()
				y = getTopHeight()
			}
			Position.BOTTOM_RIGHT -> {
				x = metrics.widthPixels - frameWidth - getRightSide()
				y = metrics.heightPixels - frameHeight - getBottomHeight()
			}
			Position.BOTTOM_LEFT -> {
				x = getNormalMargin(context).toInt()
				y = metrics.heightPixels - frameHeight - getBottomHeight()
			}
		}

		if (animate) {
			frame.animate()
					.x(x.toFloat())
					.y(y.toFloat())
					.setDuration(SNAP_ANIMATION_DURATION)
					.start()
		} else {
			// Without animation the frame is moved after the snap delay
			frame.postDelayed(MoveToPositionRunnable(frame, x, y, this, frameHeight, frameWidth, animate), SNAP_ANIMATION_DURATION)
		}

		// Subscribers receive the corner even if it did not change.
		notifyPositionChanged(position)
	}

	/**
	 * Outside fullscreen, leaves room for two activity margins plus a button. In fullscreen it
	 * starts from minus the navigation bar (portrait or larger screens), adds the margin, and adds
	 * the bar back when tablet landscape chat shows.
	 */
	private fun getBottomHeight(): Int {
		var result = 0F
		if (fullscreen) {
			if (getPortrait(context) || getLargerScreens(activity!!)) result -= getNavigationBarSize(getContext()).y
			result += resources.getDimension(R.dimen.grv_activity_margin).toInt()
			if (activity!!.callFragment.isTabletLandscapeChatVisible()) result += getNavigationBarSize(getContext()).y
		} else {
			result += getActivityMargin(context) * 2
			result += getButtonSize(context)
		}
		return result.toInt()
	}

	/**
	 * Returns 0 until initialize sets activity. Otherwise it sums the top ad height, the status
	 * bar and margins, and either the control bar or, when transparent chat is visible, a normal
	 * margin instead.
	 */
	private fun getTopHeight(): Int {
		if (activity == null) return 0
		var result = 0F
		if (CallActivity.topAdHeight != 0) result += CallActivity.topAdHeight
		if (fullscreen) {
			result += getActivityMargin(context)
			if (activity!!.callFragment.isTabletLandscapeChatVisible()) result += getStatusBarHeight(getContext())
		} else {
			result += getStatusBarHeight(context)
			result += getTinyMargin(getContext())
			if (!activity!!.callFragment.isTransparentChatVisible()) result += getControlbarHeight(getContext())
			else result += getNormalMargin(getContext())
		}
		return result.toInt()
	}

	private fun getRightSide(): Int {
		var result = getNormalMargin(context).toInt()
		// Requires the context to be an Activity; in fullscreen landscape on smaller screens, the
		// navigation bar width is subtracted.
		if (fullscreen) if (getLandscape(getContext()) && !getLargerScreens(getContext() as Activity)) result -= getNavigationBarSize(getContext()).x
		return result + sidebarChatWidth
	}

	fun toggleFullscreen(isFullscreen: Boolean) {
		fullscreen = isFullscreen
		recalculatePosition()
	}

	/**
	 * Runs on every layout pass until recalculatePosition reports a laid-out child; while activity
	 * is null, it returns early and stays registered.
	 */
	fun refreshPreviewPosition(animate: Boolean = true) {
		viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
			override fun onGlobalLayout() {
				if (activity == null) return
				if (recalculatePosition(animate)) viewTreeObserver.removeOnGlobalLayoutListener(this)
			}
		})
	}

	/**
	 * True once the first child has a nonzero width, which tells refreshPreviewPosition it may
	 * unregister.
	 */
	fun recalculatePosition(animate: Boolean = true): Boolean {
		val wrapper = getChildAt(0)
		moveToPosition(animate)
		notifyPositionChanged(position)
		return wrapper.width > 0
	}

	/**
	 * Sizes the placeholder and progress-dots holder to the renderer's current size, so it needs a
	 * measured renderer; the dots animate only while visible.
	 */
	fun setupElements() {
		val placeholder = findViewById<ImageView>(R.id.video_placeholder)
		val placeholderLayoutParams = placeholder.layoutParams
		placeholderLayoutParams.width = findViewById<FitRatioVideoRenderer>(R.id.video_surface_renderer).width
		placeholderLayoutParams.height = findViewById<FitRatioVideoRenderer>(R.id.video_surface_renderer).height

		val dotsFrame = findViewById<FrameLayout>(R.id.video_progress_dots_holder)
		val dotsFrameLayoutParams = dotsFrame.layoutParams
		dotsFrameLayoutParams.width = findViewById<FitRatioVideoRenderer>(R.id.video_surface_renderer).width
		dotsFrameLayoutParams.height = findViewById<FitRatioVideoRenderer>(R.id.video_surface_renderer).height

		val connectionText = findViewById<ProgressDots>(R.id.video_progress_dots)
		if (connectionText.isVisible) connectionText.startProgress() else connectionText.stopProgress()
	}

	private fun notifyPositionChanged(position: Position) {
		positionSubject.onNext(position)
	}

	override fun initialize(activity: CallActivity, sharedContext: EglBase.Context?, hasLocalVideo: Boolean) {
		this.activity = activity
		findViewById<FitRatioVideoRenderer>(R.id.video_surface_renderer).initialize(activity, sharedContext, dragRenderingEvents, true)
		setHasVideo(hasLocalVideo)
	}

	override fun getRenderer(): FitRatioVideoRenderer = findViewById(R.id.video_surface_renderer)

	override fun setHasVideo(hasVideo: Boolean) {
		// Unchanged values, and any change while the peer connection is closing, are ignored.
		if (this.hasVideo != hasVideo && !PeerConnectionClient.isClosing()) {
			this.hasVideo = hasVideo
			checkRendererVisibility()
		}
	}

	override fun getHasVideo() = hasVideo

	override fun setHasConnection(hasConnection: Boolean) {
		// The black-and-white toggle is applied on every call, even when the flag update below is
		// skipped.
		getRenderer().glDrawer?.toggleBlackWhite(hasConnection)

		if (this.hasConnection != hasConnection && !PeerConnectionClient.isClosing()) {
			this.hasConnection = hasConnection
			checkRendererVisibility()
		}
	}

	override fun getHasConnection() = hasConnection

	override fun setContainsLocalStream(containsLocalStream: Boolean) {
		if (this.containsLocalStream != containsLocalStream && !PeerConnectionClient.isClosing()) {
			this.containsLocalStream = containsLocalStream
			checkRendererVisibility()
		}
	}

	override fun getContainsLocalStream() = containsLocalStream

	override fun toggleMutedIconVisibility(show: Boolean) {
		val mutedIcon = findViewById<ImageView>(R.id.video_muted_icon)

		mutedIcon.beVisibleIf(show)
	}

	override fun release() {
		findViewById<FitRatioVideoRenderer>(R.id.video_surface_renderer).release()
		// Hides the renderer through the visibility check, unless the connection is closing.
		setHasVideo(false)
	}

	private fun checkRendererVisibility() {
		// Posted to the UI thread so the view changes happen there whatever thread calls the
		// setters.
		activity!!.runOnUiThread {
			// Needs video plus either a connection or a local stream, e.g. video true, connection
			// false, local stream true shows the renderer and hides the placeholder.
			val visibility = hasVideo && (hasConnection || containsLocalStream)

			findViewById<FitRatioVideoRenderer>(R.id.video_surface_renderer).beVisibleIf(visibility)
			findViewById<ImageView>(R.id.video_placeholder).beGoneIf(visibility)
		}
	}

	/**
	 * Shared by all instances, so the last corner outlives a single layout.
	 */
	companion object {
		internal var isDragged = false
		internal var position = Position.TOP_RIGHT
	}
}
