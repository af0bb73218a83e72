/*
 * Runs the configuration screen for an FA Task List widget, binding that widget instance to one
 * chosen member. onCreate themes the header and background from HomeWidgetPlugin colour strings,
 * reads the widget id, and then fills the member list and wires the buttons. Row taps write
 * selectedMemberId, which the confirm handler reads. A confirmed choice is stored under the
 * provider name "com.priletro.fa.FaTaskListX", recorded, and drawn through AppWidgetUpdater, the
 * same updater FaTaskListX uses in onUpdate, before RESULT_OK is returned.
 */
package com.priletro.fa

import widget.ViewIds
import widget.LayoutIds
import app.repository.MemberRepository
import app.repository.WidgetPreferences
import app.widget.fa.AppWidgetUpdater
import app.ui.binding.ListBinding
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import es.antonborri.home_widget.HomeWidgetPlugin

/**
 * Configuration activity for the FA Task List widget.
 *
 * Lets the user choose which member this widget shows.
 */
class FaTaskListConfigureActivity : Activity() {
    /**
     * Remains invalid unless the intent supplies an id, and onCreate stops before listing members
     * when it does.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * Chosen member or null; null makes the confirm button behave as cancel.
     */
    private var selectedMemberId: String? = null
    private lateinit var binding: ListBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaulting to cancelled means back presses and early finishes make the host remove the
        // widget.
        setResult(RESULT_CANCELED)
        binding = ListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val prefs = HomeWidgetPlugin.getData(this)

        // Apply theme background color
        val bgColor = prefs.getString("backgroundColor", null)
        if (bgColor != null) {
            try {
                binding.containerLayout.setBackgroundColor(Color.parseColor(bgColor))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Apply theme text color to header
        val textColor = prefs.getString("textColor", null)
        if (textColor != null) {
            try {
                // A malformed colour string throws from parseColor; the exception is printed and
                // the header keeps its layout colour.
                binding.titleText.setTextColor(Color.parseColor(textColor))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val extras = intent.extras
        if (extras != null) {
            appWidgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )
        }

        // Nothing can be stored without a widget id, so the screen closes with the cancelled
        // result.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        populateMemberList()
        setupListeners()
    }

    private fun populateMemberList() {
        // Lists members in repository order; an empty roster gives an empty list and confirming
        // only cancels.
        val members = MemberRepository.loadMembers(this)
        val container = binding.bodyLayout
        // Clears old rows so a repeated call does not duplicate the list.
        container.removeAllViews()

        val prefs = HomeWidgetPlugin.getData(this)
        val textColor = prefs.getString("textColor", null)
        val primaryColor = prefs.getString("primaryColor", null)

        for (member in members) {
            val itemView = layoutInflater.inflate(
                LayoutIds.memberItem, container, false
            )
            val nameText = itemView.findViewById<TextView>(
                ViewIds.memberName
            )
            nameText.text = member.nickName

            if (textColor != null) {
                try {
                    nameText.setTextColor(Color.parseColor(textColor))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            val checkMark = itemView.findViewById<View>(ViewIds.check)
            if (primaryColor != null) {
                try {
                    if (checkMark is ImageView) {
                        checkMark.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Looked up under the FaTaskListX provider name, so a member saved for another widget
            // type with the same id isn't picked up.
            val savedMember = WidgetPreferences.getMemberId(this, appWidgetId, "com.priletro.fa.FaTaskListX")
            // A match restores the earlier choice, so confirming straight away keeps it.
            if (member.id == savedMember) {
                selectedMemberId = member.id
                checkMark.visibility = View.VISIBLE
            } else {
                checkMark.visibility = View.GONE
            }

            // Keeps a single selection by hiding every check mark in the container first; every
            // child must contain a check view.
            itemView.setOnClickListener {
                for (i in 0 until container.childCount) {
                    val child = container.getChildAt(i)
                    child.findViewById<View>(ViewIds.check).visibility = View.GONE
                }
                checkMark.visibility = View.VISIBLE
                selectedMemberId = member.id
            }

            container.addView(itemView)
        }
    }

    private fun setupListeners() {
        val prefs = HomeWidgetPlugin.getData(this)
        val primaryColor = prefs.getString("primaryColor", null)
        if (primaryColor != null) {
            try {
                binding.primaryButton.setTextColor(Color.parseColor(primaryColor))
                // Only a GradientDrawable background is recoloured; any other background keeps its
                // colour.
                binding.secondaryButton.background?.let { bg ->
                    if (bg is android.graphics.drawable.GradientDrawable) {
                        bg.setColor(Color.parseColor(primaryColor))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Closes without saving, leaving the cancelled result.
        binding.primaryButton.setOnClickListener {
            finish()
        }

        binding.secondaryButton.setOnClickListener {
            val memberId = selectedMemberId
            if (memberId != null) {
                // Stored under the same provider name the rows read from, so reopening the screen
                // shows this member as selected.
                WidgetPreferences.setMemberId(this, appWidgetId, "com.priletro.fa.FaTaskListX", memberId)
                WidgetPreferences.recordMember(
                    this, "FaMemberConfigTaskList", memberId
                )
                val appWidgetManager = AppWidgetManager.getInstance(this)
                // Draws the widget at once, because the host sends no update broadcast when a
                // widget with a configuration activity is added.
                AppWidgetUpdater.updateWidget(
                    this, appWidgetManager, appWidgetId
                )
                val resultValue = Intent()
                resultValue.putExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    appWidgetId
                )
                // The host keeps the widget only on RESULT_OK with a matching widget id.
                setResult(RESULT_OK, resultValue)
            }
            finish()
        }
    }
}
