/*
 * Lets the user pick one achievement for an achievement widget instance and saves that choice.
 * onCreate tints the header from colors stored in the HomeWidgetPlugin shared data, checks the
 * widget id, then builds one row per achievement and binds the buttons. selectedAchievement is the
 * shared state: it is preset from the stored achievement id while rows are built and moved by row
 * taps. onSaveClick stores it, redraws the widget and returns RESULT_OK. Every color string is
 * parsed inside a try, so a missing or unparseable value leaves the layout's own color.
 */
package com.priletro.fa.ui.configure

import app.model.Achievement
import app.repository.AchievementRepository
import app.repository.WidgetPreferences
import app.ui.binding.HeaderBinding
import app.widget.fa.AchievementWidget
import widget.LayoutIds
import widget.ViewIds

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import es.antonborri.home_widget.HomeWidgetPlugin

class FaAchievementProgressConfigureActivity : Activity() {

    private var widgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * Null unless the stored id matches a loaded achievement or a row is tapped; a null value
     * makes save finish without storing.
     */
    private var selectedAchievement: String? = null

    private lateinit var binding: HeaderBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any exit before a successful save reports a cancelled configuration to the widget host.
        setResult(RESULT_CANCELED)

        binding = HeaderBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val prefs = HomeWidgetPlugin.getData(this)
        prefs.getString("backgroundColor", null)?.let {
            // Color.parseColor throws IllegalArgumentException for text it cannot parse; the catch
            // logs it and keeps the default color.
            try { binding.containerLayout.setBackgroundColor(android.graphics.Color.parseColor(it)) } catch (e: Exception) { e.printStackTrace() }
        }
        prefs.getString("textColor", null)?.let {
            try { binding.titleText.setTextColor(android.graphics.Color.parseColor(it)) } catch (e: Exception) { e.printStackTrace() }
        }

        widgetId = intent.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID,
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        populateAchievementList()
        bindButtons()
    }

    private fun populateAchievementList() {
        val achievements = AchievementRepository.loadAchievements(this)
        val achievementList = binding.contentLayout
        // Clears old rows so calling this again does not duplicate the list.
        achievementList.removeAllViews()

        val prefs = HomeWidgetPlugin.getData(this)
        val textColor = prefs.getString("textColor", null)
        val primaryColor = prefs.getString("primaryColor", null)

        achievements.forEach { achievement ->
            val item = layoutInflater.inflate(LayoutIds.achievementItem, achievementList, false)
            val titleText = item.findViewById<TextView>(ViewIds.titleText)
            titleText.text = achievement.title

            textColor?.let {
                try { titleText.setTextColor(android.graphics.Color.parseColor(it)) } catch (e: Exception) { e.printStackTrace() }
            }

            val checkIcon = item.findViewById<View>(ViewIds.checkIcon)
            primaryColor?.let {
                try {
                    // The tint is applied only when the check view is an ImageView.
                    if (checkIcon is android.widget.ImageView) {
                        checkIcon.setColorFilter(
                            android.graphics.Color.parseColor(it),
                            android.graphics.PorterDuff.Mode.SRC_IN
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Read on every iteration; the value is the same for each row.
            val savedAchievementId = WidgetPreferences.getAchievementId(
                this,
                widgetId,
                "com.priletro.fa.FaAchievement"
            )

            // If no achievement matches, nothing is preselected and every check stays hidden.
            if (achievement.id == savedAchievementId) {
                selectedAchievement = achievement.id
                checkIcon.visibility = View.VISIBLE
            } else {
                checkIcon.visibility = View.GONE
            }

            // The listener captures this row's checkIcon and achievement.
            item.setOnClickListener { v ->
                onAchievementSelected(achievementList, checkIcon, this, achievement, v)
            }
            achievementList.addView(item)
        }
    }

    private fun bindButtons() {
        val prefs = HomeWidgetPlugin.getData(this)
        val primaryColor = prefs.getString("primaryColor", null)

        primaryColor?.let {
            // Both buttons share one try, so a bad color skips the second tint as well as the
            // first.
            try {
                binding.actionButton.setTextColor(android.graphics.Color.parseColor(it))

                val secondaryBg = binding.secondaryButton.background
                // Only a GradientDrawable background can be filled this way; other backgrounds
                // stay unchanged.
                if (secondaryBg is android.graphics.drawable.GradientDrawable) {
                    secondaryBg.setColor(android.graphics.Color.parseColor(it))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        binding.actionButton.setOnClickListener(::onCancelClick)
        binding.secondaryButton.setOnClickListener(::onSaveClick)
    }

    private fun onAchievementSelected(
        layout: LinearLayout,
        check: View,
        ctx: FaAchievementProgressConfigureActivity,
        achievement: Achievement,
        view: View,
    ) {
        // Every child must contain a view with ViewIds.checkIcon. Example: with three rows and a
        // tap on the second, all three checks are hidden, then the second is shown and its id
        // becomes selectedAchievement.
        for (i in 0 until layout.childCount) {
            layout.getChildAt(i).findViewById<View>(ViewIds.checkIcon).visibility = View.GONE
        }
        check.visibility = View.VISIBLE
        selectedAchievement = achievement.id
    }

    private fun onCancelClick(view: View) = finish()

    private fun onSaveClick(view: View) {
        selectedAchievement?.let {
            WidgetPreferences.setAchievementId(this, widgetId, "com.priletro.fa.FaAchievement", it)
            WidgetPreferences.recordAchievement(this, "FaAchievementConfig", it)

            val appWidgetManager = AppWidgetManager.getInstance(this)
            AchievementWidget.updateWidget(this, appWidgetManager, widgetId)

            val result = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            setResult(RESULT_OK, result)
        }

        // Runs on both paths; with nothing selected, the host receives the cancelled result set in
        // onCreate.
        finish()
    }
}
