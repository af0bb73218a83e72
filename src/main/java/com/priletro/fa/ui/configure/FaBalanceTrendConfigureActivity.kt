/*
 * Lets the user pick one member for a balance trend widget instance. onCreate tints the header
 * from HomeWidgetPlugin shared data, checks the widget id, builds one row per member and binds the
 * buttons. Each row shows a selected or unselected icon, and only the selected one is tinted with
 * primaryColor. selectedMember holds the choice between row taps and onSaveClick. Save stores the
 * member, records it, redraws the widget and returns RESULT_OK, while no selection finishes with
 * the cancelled result.
 */
package com.priletro.fa.ui.configure

import app.model.Member
import app.repository.MemberRepository
import app.repository.WidgetPreferences
import app.ui.binding.FooterBinding
import app.widget.fa.BalanceTrendWidget
import app.widget.fa.DrawableIds
import widget.LayoutIds
import widget.ViewIds

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import es.antonborri.home_widget.HomeWidgetPlugin

class FaBalanceTrendConfigureActivity : Activity() {

    private var widgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * Preset from the stored member id while rows are built, and replaced by a row tap.
     */
    private var selectedMember: String? = null

    private lateinit var binding: FooterBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Until save succeeds, back, cancel or a missing id all leave the host with a cancelled
        // result.
        setResult(RESULT_CANCELED)

        binding = FooterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val prefs = HomeWidgetPlugin.getData(this)
        prefs.getString("backgroundColor", null)?.let {
            try { binding.containerLayout.setBackgroundColor(android.graphics.Color.parseColor(it)) } catch (e: Exception) { e.printStackTrace() }
        }
        prefs.getString("textColor", null)?.let {
            try { binding.titleText.setTextColor(android.graphics.Color.parseColor(it)) } catch (e: Exception) { e.printStackTrace() }
        }

        // If the intent has no extras or no id, the activity finishes before any list is built.
        widgetId = intent.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID,
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        populateMemberList()
        bindButtons()
    }

    private fun populateMemberList() {
        val members = MemberRepository.loadMembers(this)
        val memberList = binding.bodyLayout
        // Removes earlier rows so repeated calls do not add duplicates.
        memberList.removeAllViews()

        val prefs = HomeWidgetPlugin.getData(this)
        val textColor = prefs.getString("textColor", null)
        val primaryColor = prefs.getString("primaryColor", null)

        members.forEach { it ->
            val item = layoutInflater.inflate(LayoutIds.memberItem, memberList, false)
            val nameText = item.findViewById<TextView>(ViewIds.nameText)
            nameText.text = it.nickName

            // Inside this let, it is the color string; outside it, it is the member again, which
            // the click listener below relies on.
            textColor?.let {
                try { nameText.setTextColor(android.graphics.Color.parseColor(it)) } catch (e: Exception) { e.printStackTrace() }
            }

            val selectIcon = item.findViewById<ImageView>(ViewIds.selectIcon)
            // The stored id for this widget is read for every row and compared with the member's
            // id.
            val savedMemberId = WidgetPreferences.getMemberId(
                this,
                widgetId,
                "com.priletro.fa.FaBalanceTrend"
            )

            if (it.id == savedMemberId) {
                selectedMember = it.id
                selectIcon.setImageResource(DrawableIds.selectedIcon)

                primaryColor?.let {
                    try { selectIcon.setColorFilter(android.graphics.Color.parseColor(it), android.graphics.PorterDuff.Mode.SRC_IN) } catch (e: Exception) { e.printStackTrace() }
                }
            } else {
                selectIcon.setImageResource(DrawableIds.unselectedIcon)
                // Unselected rows are shown with no tint.
                selectIcon.clearColorFilter()
            }

            // primaryColor is passed along so a tapped row gets the same tint as a preselected
            // one.
            item.setOnClickListener { v ->
                onMemberSelected(
                    memberList,
                    selectIcon,
                    primaryColor,
                    this,
                    it,
                    v,
                )
            }
            memberList.addView(item)
        }
    }

    private fun bindButtons() {
        val prefs = HomeWidgetPlugin.getData(this)
        val primaryColor = prefs.getString("primaryColor", null)

        primaryColor?.let {
            try {
                binding.primaryButton.setTextColor(android.graphics.Color.parseColor(it))

                val secondaryBg = binding.secondaryButton.background
                if (secondaryBg is android.graphics.drawable.GradientDrawable) {
                    secondaryBg.setColor(android.graphics.Color.parseColor(it))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        binding.primaryButton.setOnClickListener(::onCancelClick)
        binding.secondaryButton.setOnClickListener(::onSaveClick)
    }

    private fun onMemberSelected(
        layout: LinearLayout,
        icon: ImageView,
        color: String?,
        ctx: FaBalanceTrendConfigureActivity,
        it: Member,
        view: View,
    ) {
        // Resets every row to the unselected drawable without tint; each child must contain an
        // ImageView with ViewIds.selectIcon.
        for (i in 0 until layout.childCount) {
            val child = layout.getChildAt(i).findViewById<ImageView>(ViewIds.selectIcon)
            child.setImageResource(DrawableIds.unselectedIcon)
            child.clearColorFilter()
        }
        icon.setImageResource(DrawableIds.selectedIcon)

        // With no color, or one that cannot be parsed, the selected icon keeps its untinted look.
        color?.let {
            try { icon.setColorFilter(android.graphics.Color.parseColor(it), android.graphics.PorterDuff.Mode.SRC_IN) } catch (e: Exception) { e.printStackTrace() }
        }

        // Example: tapping the third of three rows leaves rows one and two unselected and makes
        // the third member's id selectedMember.
        selectedMember = it.id
    }

    private fun onCancelClick(view: View) = finish()

    private fun onSaveClick(view: View) {
        selectedMember?.let {
            WidgetPreferences.setMemberId(this, widgetId, "com.priletro.fa.FaBalanceTrend", it)
            // recordMember uses a fixed key that is not tied to this widget id.
            WidgetPreferences.recordMember(this, "FaMemberConfigBalanceTrend", selectedMember!!)

            val appWidgetManager = AppWidgetManager.getInstance(this)
            // The member is stored before updateWidget so the redraw can read it.
            BalanceTrendWidget.updateWidget(this, appWidgetManager, widgetId)

            val result = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            setResult(RESULT_OK, result)
        }

        // Finishes even when nothing is selected, in which case the host gets the cancelled
        // result.
        finish()
    }
}
