/*
 * Draws a pill-shaped on/off switch out of plain views: a rounded track, and a white round thumb
 * with a check or cross icon that slides between two x positions. The on and locked flags are the
 * only state. Every change goes through updateState, which recolours the track, swaps the icon,
 * dims the thumb when locked, moves the thumb and sets the accessibility text. Taps flip the on
 * flag through onTap unless the switch is locked, and a locked switch always shows as on, whatever
 * the on flag holds.
 */
package app.consent

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.cyrodor.cmp.R

class ToggleSwitch(context: Context) : FrameLayout(context) {

    private val track = View(context)
    private val thumbContainer = FrameLayout(context)
    private val thumbIcon = ImageView(context)

    /**
     * What is drawn is locked || on, so this flag alone does not decide the visible state.
     */
    internal var on = false
    internal var locked = false

    private val trackHeight = (32 * resources.displayMetrics.density).toInt()
    /**
     * Thumb x when on is the switch width minus the thumb size minus the inner padding, so the
     * thumb ends with the same 4 dp gap on the right that offOffset leaves on the left; at density
     * 2 this is 102 - 48 - 8 = 46 px.
     */
    private val onOffset = run {
        val thumbSize = (24 * resources.displayMetrics.density).toInt()
        val innerPad = (4 * resources.displayMetrics.density).toInt()
        (51 * resources.displayMetrics.density).toInt() - thumbSize - innerPad
    }
    /**
     * Thumb x when off; the vertical gap is also 4 dp, because the 24 dp thumb is centred
     * vertically in the 32 dp track.
     */
    private val offOffset = (4 * resources.displayMetrics.density).toInt()

    init {
        layoutParams = LayoutParams((51 * resources.displayMetrics.density).toInt(), trackHeight)
        setPadding(0, 0, 0, 0)
        isClickable = true
        isFocusable = true

        // Track background programmatically
        track.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.parseColor("#F1F3F4"))
            // Half the height makes both ends fully round; for example, 64 px tall at density 2
            // gives a 32 px radius.
            cornerRadius = trackHeight / 2f
        }
        track.layoutParams = LayoutParams(
            (51 * resources.displayMetrics.density).toInt(),
            trackHeight
        ).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        track.elevation = 3f
        addView(track)

        // Thumb container
        thumbContainer.layoutParams = LayoutParams(
            (24 * resources.displayMetrics.density).toInt(),
            (24 * resources.displayMetrics.density).toInt()
        ).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        thumbContainer.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.WHITE)
            setStroke(
                (1 * resources.displayMetrics.density).toInt(),
                Color.parseColor("#E0E0E0")
            )
        }
        // This is higher than the track's elevation of 3, so the thumb casts its own shadow above
        // the track.
        thumbContainer.elevation = 10f
        thumbContainer.clipChildren = false
        thumbContainer.clipToPadding = false

        // Icon inside thumb
        val iconSize = (18 * resources.displayMetrics.density).toInt()
        thumbIcon.layoutParams = LayoutParams(iconSize, iconSize, Gravity.CENTER)
        thumbIcon.scaleType = ImageView.ScaleType.FIT_CENTER
        thumbIcon.adjustViewBounds = true
        thumbContainer.addView(thumbIcon)
        addView(thumbContainer)

        minimumWidth = (51 * resources.displayMetrics.density).toInt()
        minimumHeight = trackHeight

        on = locked
        // Places the thumb without animation, so the first frame already shows its final position.
        updateState(false)

        setOnClickListener { onTap(this) }
    }

    /**
     * While locked, the stored value is forced to true; the thumb slides to its new place.
     */
    val isOn: Boolean
        get() = on

    fun setOn(value: Boolean) {
        on = if (locked) true else value
        updateState(true)
    }

    /**
     * Leaves on untouched, so unlocking falls back to whatever on held before; the thumb jumps
     * without animation.
     */
    fun setLocked(value: Boolean) {
        locked = value
        updateState(false)
    }

    private fun onTap(toggle: ToggleSwitch) {
        // Locked switches ignore taps entirely, including the haptic pulse.
        if (toggle.locked) return
        toggle.on = !toggle.on
        toggle.updateState(true)

        // Haptic feedback using Vibrator API
        try {
            val vib = toggle.context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            if (vib != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vib.vibrate(VibrationEffect.createOneShot(18, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    @Suppress("DEPRECATION")
                    vib.vibrate(18)
                }
            }
        } catch (_: Exception) {}
    }

    private fun updateState(animate: Boolean) {
        val showOn = locked || on

        // Track color: blue when on/locked, gray when off
        val trackDrawable = track.background as GradientDrawable
        trackDrawable.setColor(
            if (showOn) Color.parseColor("#3380FF") else Color.parseColor("#F1F3F4")
        )
        trackDrawable.cornerRadius = trackHeight / 2f

        // Lock visual feedback
        thumbContainer.alpha = if (locked) 0.8f else 1f

        // Icon update
        if (showOn) {
            thumbIcon.setImageResource(R.drawable.ic_check_24)
            thumbIcon.setColorFilter(Color.parseColor("#3380FF"))
        } else {
            thumbIcon.setImageResource(R.drawable.ic_close_24)
            thumbIcon.setColorFilter(Color.parseColor("#B0BEC5"))
        }

        // Thumb animation: smooth slide right/left
        val targetX = if (showOn) onOffset.toFloat() else offOffset.toFloat()
        // setOn and taps animate over 180 ms, while init and setLocked jump straight to targetX;
        // both paths set the thumb's x inside this FrameLayout.
        if (animate) {
            thumbContainer.animate()
                .x(targetX)
                .setDuration(180)
                .start()
        } else {
            thumbContainer.x = targetX
        }

        // Screen readers announce the shown state, so a locked switch reads On.
        contentDescription = if (showOn) "On" else "Off"
    }
}
