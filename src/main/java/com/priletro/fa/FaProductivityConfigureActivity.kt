/*
 * Runs the configuration screen that opens when an FA Productivity widget is placed, and binds
 * that widget instance to one member. onCreate themes the screen from the colour strings in
 * HomeWidgetPlugin data, reads the widget id from the launching intent, and then calls
 * populateMemberList and setupListeners in that order. The member rows and the confirm handler
 * share selectedMemberId, which row taps set and the confirm button reads. Confirming saves the
 * choice under the provider name "com.priletro.fa.FaProductivity", refreshes the widget and
 * returns RESULT_OK; every other way out leaves the cancelled result.
 */
package com.priletro.fa

import widget.ViewIds
import widget.LayoutIds
import app.repository.MemberRepository
import app.repository.WidgetPreferences
import app.widget.fa.ProductivityWidget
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
 * Configuration activity for the FA Productivity widget.
 *
 * Displays the member roster and lets the user choose which member
 * this widget instance should show.
 */
class FaProductivityConfigureActivity : Activity() {
    /**
     * Remains INVALID_APPWIDGET_ID unless the launching intent supplies an id; onCreate returns
     * before building any list when it stays invalid, so the later methods always work with a real
     * id.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * The member currently picked in the list, or null when none is; a null value makes the
     * confirm button save nothing.
     */
    private var selectedMemberId: String? = null
    private lateinit var binding: ListBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before anything that can finish the activity, so back, the cancel button, a missing
        // id or a confirm with no selection all report cancellation, and the host then discards
        // the new widget.
        setResult(RESULT_CANCELED)
        binding = ListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Theme colours are stored here as strings and parsed only when applied, so any one of
        // them may be missing or malformed.
        val prefs = HomeWidgetPlugin.getData(this)

        // Apply theme background color
        val bgColor = prefs.getString("backgroundColor", null)
        if (bgColor != null) {
            // Color.parseColor throws IllegalArgumentException on text such as "#12"; the
            // exception is printed and the view keeps its layout colour instead of crashing the
            // screen.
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
                binding.titleText.setTextColor(Color.parseColor(textColor))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Get the widget ID from the intent
        val extras = intent.extras
        // A launch with no extras at all leaves the id invalid, which the next check treats the
        // same as a missing id.
        if (extras != null) {
            appWidgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )
        }

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        populateMemberList()
        setupListeners()
    }

    private fun populateMemberList() {
        // Builds one row per member in repository order; an empty roster leaves the body empty, so
        // confirming can only cancel.
        val members = MemberRepository.loadMembers(this)
        val container = binding.bodyLayout
        // Clears earlier rows so a second call does not duplicate the list.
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

            // Apply primary color to the check mark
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

            // Highlight selected member
            val savedMember = WidgetPreferences.getMemberId(this, appWidgetId, "com.priletro.fa.FaProductivity")
            if (member.id == savedMember) {
                selectedMemberId = member.id
                checkMark.visibility = View.VISIBLE
            } else {
                checkMark.visibility = View.GONE
            }

            // Enforces single selection by hiding every row's check mark before showing this one;
            // each child must come from the same member layout so that findViewById finds a check
            // view.
            itemView.setOnClickListener {
                // Deselect all
                for (i in 0 until container.childCount) {
                    val child = container.getChildAt(i)
                    child.findViewById<View>(ViewIds.check).visibility = View.GONE
                }
                // Select this one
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
                binding.secondaryButton.background?.let { bg ->
                    if (bg is android.graphics.drawable.GradientDrawable) {
                        bg.setColor(Color.parseColor(primaryColor))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Only closes the screen, leaving the RESULT_CANCELED set in onCreate.
        binding.primaryButton.setOnClickListener {
            finish()
        }

        binding.secondaryButton.setOnClickListener {
            val memberId = selectedMemberId
            // With no member picked, nothing is stored and the finish below returns the cancelled
            // result.
            if (memberId != null) {
                WidgetPreferences.setMemberId(this, appWidgetId, "com.priletro.fa.FaProductivity", memberId)
                WidgetPreferences.recordMember(
                    this, "FaMemberConfigProductivity", memberId
                )
                // Trigger initial widget update
                val appWidgetManager = AppWidgetManager.getInstance(this)
                // Draws the widget now because the host does not send an update broadcast for a
                // widget that has a configuration activity when it is added.
                ProductivityWidget.updateWidget(
                    this, appWidgetManager, appWidgetId
                )
                // The result intent has to carry the same widget id for the host to accept the
                // configuration.
                val resultValue = Intent()
                resultValue.putExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    appWidgetId
                )
                setResult(RESULT_OK, resultValue)
            }
            finish()
        }
    }
}
