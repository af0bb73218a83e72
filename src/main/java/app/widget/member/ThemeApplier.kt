/*
 * Colors the settings screen from a StyleSheet. It parses the sheet's color strings, sets text
 * colors and backgrounds, gives the list and option containers rounded fills, tints the error box
 * and buttons, and builds checked and unchecked tint lists for both switches. All of
 * applyStyleSheet runs in one try block, so the first color string that fails to parse stops the
 * remaining steps and leaves the earlier ones applied. getStyleSheet just delegates loading to
 * StyleSheetRepository.
 */
package app.widget.member

import app.model.StyleSheet

import app.ui.binding.SettingsBinding

import app.repository.StyleSheetRepository

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.View

import kotlin.math.roundToInt

/**
 * 主题应用器
 * 负责将样式表应用到配置界面
 */
internal object ThemeApplier {

    /**
     * 应用样式表到配置界面
     */
    fun applyStyleSheet(binding: SettingsBinding, styleSheet: StyleSheet) {
        try {
            binding.containerLayout.setBackgroundColor(Color.parseColor(styleSheet.background1))
            
            binding.memberListTitle.setTextColor(Color.parseColor(styleSheet.titleColor))
            binding.skipApprovalSummary.setTextColor(Color.parseColor(styleSheet.titleColor))
            binding.openInSwitchModeSummary.setTextColor(Color.parseColor(styleSheet.titleColor))
            binding.skipApprovalTitle.setTextColor(Color.parseColor(styleSheet.contentColor))
            binding.openInSwitchModeTitle.setTextColor(Color.parseColor(styleSheet.contentColor))
            // A new GradientDrawable replaces each container's background, so whatever background
            // the layout set is discarded.
            applyRoundedBackground(binding.memberList, Color.parseColor(styleSheet.background2))
            applyRoundedBackground(
                binding.skipApprovalContainer,
                Color.parseColor(styleSheet.background2)
            )
            applyRoundedBackground(binding.openInSwitchModeContainer, Color.parseColor(styleSheet.background2))
            
            // The existing drawable is recolored only when it is a GradientDrawable, which keeps
            // its shape; other background types keep their colors.
            binding.errorContainer.background.let { background ->
                if (background is GradientDrawable) {
                    background.setColor(Color.parseColor(styleSheet.error))
                }
            }
            binding.errorText.setTextColor(Color.parseColor(styleSheet.onError))
            
            // Layer 0 of the ripple is treated as the button's fill; the ripple keeps its own
            // color.
            binding.primaryButton.background.let { background ->
                if (background is RippleDrawable) {
                    background.getDrawable(0)?.let { drawable ->
                        if (drawable is GradientDrawable) {
                            drawable.setColor(Color.parseColor(styleSheet.background2))
                        }
                    }
                }
            }
            
            // The accent is applied last, so a bad primary string skips only this step.
            applyAccentColor(binding, Color.parseColor(styleSheet.primary))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun applyRoundedBackground(view: View, color: Int) {
        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // A 28dp corner radius converted to pixels; for example, density 3 gives 84px.
            cornerRadius = 28f * view.context.resources.displayMetrics.density
            setColor(color)
        }
        view.background = drawable
    }

    private fun applyAccentColor(binding: SettingsBinding, accentColor: Int) {
        // The primary button gets the accent as its text color, while its fill is background2. The
        // secondary button instead gets the accent as its fill.
        binding.primaryButton.setTextColor(accentColor)

        binding.secondaryButton.background.let { background ->
            if (background is RippleDrawable) {
                background.getDrawable(0)?.let { drawable ->
                    if (drawable is GradientDrawable) {
                        drawable.setColor(accentColor)
                    }
                }
            }
        }

        val trackUnselectedColor = Color.parseColor("#E0E0E0")
        val thumbUnselectedColor = Color.parseColor("#CCCCCC")

        // State lists are matched in order, so the checked entry must come before the empty state
        // set, which matches any state.
        val thumbTint = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
            ),
            intArrayOf(
                accentColor,
                thumbUnselectedColor
            )
        )

        val trackTint = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
            ),
            intArrayOf(
                // 选中时轨道使用主题色的 50% 透明度，未选中时为浅灰
                withAlpha(accentColor, 0.5f),
                trackUnselectedColor
            )
        )

        // Both switches share the same ColorStateList instances.
        binding.skipApprovalSwitch.thumbTintList = thumbTint
        binding.skipApprovalSwitch.trackTintList = trackTint

        binding.openInSwitchModeSwitch.thumbTintList = thumbTint
        binding.openInSwitchModeSwitch.trackTintList = trackTint
    }

    private fun withAlpha(color: Int, alpha: Float): Int {
        // Scales the existing alpha instead of replacing it: an opaque 255 times 0.5 is 127.5,
        // which rounds to 128.
        val a = (Color.alpha(color) * alpha).roundToInt()
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        return Color.argb(a, r, g, b)
    }

    fun getStyleSheet(context: Context) =
        StyleSheetRepository.loadStyleSheet(context)
}
