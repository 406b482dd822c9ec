package com.cyrodor.cmp

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.shadows.ShadowDialog

/** Texts on screen in the activity's Compose content, and clicks on the node showing a text. */
object ComposeNodes {
    private fun nodes(activity: Activity): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { walk(it) }
        // Compose dialogs are windows of their own.
        val windows = listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
        return windows.flatMap { views(it, ViewRootForTest::class.java) }.flatMap { walk(it.semanticsOwner.rootSemanticsNode) }
    }

    private fun text(node: SemanticsNode) =
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }

    /** Views of a type, such as the ToggleSwitch views that the screens host, in layout order. */
    fun <T : Any> views(view: View, type: Class<T>): List<T> =
        (if (type.isInstance(view)) listOf(type.cast(view)!!) else emptyList()) +
            (if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it), type) } else emptyList())

    fun texts(activity: Activity): List<String> = nodes(activity).mapNotNull { text(it) }

    fun click(activity: Activity, label: String, index: Int = 0) {
        val node = nodes(activity).filter { text(it) == label && it.config.getOrNull(SemanticsActions.OnClick) != null }[index]
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }
}
