/*
 * Lets the user choose one member for a single productivity widget instance and saves that choice.
 * onCreate reads the widget id from the intent, applies color strings stored through
 * HomeWidgetPlugin, then fills bodyLayout with member rows. The row matching the saved member
 * starts selected and seeds selectedMember. secondaryButton writes the member through
 * WidgetPreferences, redraws the widget via ProductivityWidget and returns RESULT_OK; any other
 * exit keeps the canceled result.
 */
package com.priletro.fa.ui.configure

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.ui.binding.ListBinding
import es.antonborri.home_widget.HomeWidgetPlugin
import app.repository.MemberRepository
import app.repository.WidgetPreferences
import app.widget.fa.DrawableIds
import widget.LayoutIds
import app.widget.fa.ProductivityWidget
import widget.ViewIds

class FaProductivityConfigureActivity : Activity() {
    /**
     * Stays invalid until onCreate reads the intent extra; all saved values are keyed by it.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    private lateinit var binding: ListBinding
    /**
     * Null until a row matches the saved member or is tapped; while null, secondaryButton saves
     * nothing.
     */
    private var selectedMember: String? = null

    /**
     * Rebuilds the member rows, marks the saved member with the selected icon and tint, and makes
     * each row the sole selection when tapped.
     */
    private fun loadMembers() {
        val members = MemberRepository.loadMembers(this)

        val membersContainer = binding.bodyLayout
        // Removing the old rows first keeps repeated calls from stacking duplicates.
        membersContainer.removeAllViews()

        val prefs = HomeWidgetPlugin.getData(this)
        val textColor = prefs.getString("textColor", null)
        // An unparseable color string makes Color.parseColor throw; the catches only log it, so
        // the layout's default colors remain.
        val primaryColor = prefs.getString("primaryColor", null)

        for (member in members) {
            val memberView = layoutInflater.inflate(LayoutIds.memberItemLayout, membersContainer, false)
            val nickNameView = memberView.findViewById<TextView>(ViewIds.memberNickname)
            nickNameView.text = member.nickName

            if (textColor != null) {
                try {
                    nickNameView.setTextColor(Color.parseColor(textColor))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            val avatarView = memberView.findViewById<ImageView>(ViewIds.memberAvatar)

            // Read with the same key that secondaryButton writes, so a reopened screen shows the
            // earlier choice for this widget id.
            val savedMember = WidgetPreferences.getMemberId(this, appWidgetId, "com.priletro.fa.FaProductivity")

            // If no member matches, selectedMember stays null and a tap is needed before
            // confirming.
            if (member.id == savedMember) {
                // Selected state
                selectedMember = member.id
                avatarView.setImageResource(DrawableIds.selectedIcon)
                if (primaryColor != null) {
                    try {
                        avatarView.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                // Unselected state
                avatarView.setImageResource(DrawableIds.unselectedIcon)
                avatarView.clearColorFilter()
            }

            // At tap time every row's avatar is reset, then this row's captured avatarView is
            // marked, so only one avatar shows as selected.
            memberView.setOnClickListener {
                // clear selection UI for all members
                for (i in 0 until membersContainer.childCount) {
                    val child = membersContainer.getChildAt(i)
                    val av = child.findViewById<ImageView>(ViewIds.memberAvatar)
                    av.setImageResource(DrawableIds.unselectedIcon)
                    av.clearColorFilter()
                }
                // set this one as selected
                avatarView.setImageResource(DrawableIds.selectedIcon)
                if (primaryColor != null) {
                    try {
                        avatarView.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN)
                    } catch (e: Exception) { e.printStackTrace() }
                }
                selectedMember = member.id
            }

            membersContainer.addView(memberView)
        }
    }

    /**
     * primaryButton just closes and leaves the canceled result; secondaryButton confirms when a
     * member is chosen.
     */
    private fun setupButtons() {
        // update button colors from prefs
        val prefs = HomeWidgetPlugin.getData(this)
        val primaryColor = prefs.getString("primaryColor", null)
        if (primaryColor != null) {
            try {
                binding.primaryButton.setTextColor(Color.parseColor(primaryColor))
                // Only a GradientDrawable background is recolored; any other background is left as
                // is.
                val bg = binding.secondaryButton.background
                bg?.let {
                    if (it is GradientDrawable) {
                        it.setColor(Color.parseColor(primaryColor))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        binding.primaryButton.setOnClickListener { finish() }
        binding.secondaryButton.setOnClickListener {
            if (selectedMember != null) {
                // save selection to widget preferences
                WidgetPreferences.setMemberId(this, appWidgetId, "com.priletro.fa.FaProductivity", selectedMember!!)
                // Besides the per-widget value, the member id is also recorded under a separate
                // fixed name that does not involve appWidgetId.
                WidgetPreferences.recordMember(this, "FaMemberConfigProductivity", selectedMember!!)

                val appWidgetManager = AppWidgetManager.getInstance(this)
                // Updating before finish lets the widget show the chosen member as soon as the
                // screen closes.
                ProductivityWidget.updateWidget(this, appWidgetManager, appWidgetId)

                val resultValue = Intent()
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                setResult(RESULT_OK, resultValue)
            }
            // Finishes whether or not anything was saved; without a member, the result stays
            // RESULT_CANCELED.
            finish()
        }
    }

    public override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        // Set before anything can fail or return, so every early exit reports a canceled
        // configuration to the widget host.
        setResult(RESULT_CANCELED)

        binding = ListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val prefs = HomeWidgetPlugin.getData(this)
        val backgroundColor = prefs.getString("backgroundColor", null)
        if (backgroundColor != null) {
            try {
                binding.containerLayout.setBackgroundColor(Color.parseColor(backgroundColor))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val textColor = prefs.getString("textColor", null)
        if (textColor != null) {
            try {
                binding.titleText.setTextColor(Color.parseColor(textColor))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val extras = intent.extras
        // Missing extras, or a missing id extra, leave the invalid default, which the next check
        // rejects.
        if (extras != null) appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        // Runs only after a valid id is known, because the preselection reads the values saved for
        // that id.
        loadMembers()
        setupButtons()
    }
}
