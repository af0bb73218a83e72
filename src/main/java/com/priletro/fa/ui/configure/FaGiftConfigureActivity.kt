/*
 * Lets the user pick one member and one gift for a single home-screen widget instance and saves
 * the pair for it. onCreate reads the widget id from the launching intent and tints the screen
 * from color strings stored through HomeWidgetPlugin. It then builds member rows in footerLayout
 * and gift rows in bodyLayout. Each list preselects the entry saved earlier for this widget and
 * keeps the current choice in selectedMember or selectedGift. The action button writes both back
 * through WidgetPreferences and redraws the widget via GiftWidget, and the result stays canceled
 * unless both choices exist at that moment.
 */
package com.priletro.fa.ui.configure

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.binding.DetailBinding
import es.antonborri.home_widget.HomeWidgetPlugin
import app.repository.GiftRepository
import app.repository.MemberRepository
import app.repository.WidgetPreferences
import app.widget.fa.DrawableIds
import app.widget.fa.GiftWidget
import widget.LayoutIds
import widget.ViewIds

class FaGiftConfigureActivity : Activity() {
    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads the intent extra; every preference read and
     * write below is keyed by it.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * Assigned in onCreate before any other method runs; loadMembers, loadGifts and setupButtons
     * all reach their views through it.
     */
    private lateinit var binding: DetailBinding
    /**
     * Null until a saved member matches a row or a row is tapped; while this or selectedGift is
     * null, the action button saves nothing.
     */
    private var selectedMember: String? = null
    private var selectedGift: String? = null

    /**
     * Rebuilds the member rows from MemberRepository, shows the saved member as selected and makes
     * each row become the single selection when tapped.
     */
    private fun loadMembers() {
        val members = MemberRepository.loadMembers(this)
        val membersContainer = binding.footerLayout
        // Clearing first means a second call replaces the rows instead of appending duplicates.
        membersContainer.removeAllViews()

        val prefs = HomeWidgetPlugin.getData(this)
        // Colors are stored as strings and parsed at each use; an unparseable value makes
        // Color.parseColor throw, which the catch blocks only log, leaving the layout's default
        // color.
        val textColor = prefs.getString("textColor", null)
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

            // The same key string is used when saving in setupButtons, so this read finds what an
            // earlier confirmation stored for this widget id.
            val savedMember = WidgetPreferences.getMemberId(this, appWidgetId, "com.priletro.fa.FaGift")

            // A saved id that matches no loaded member leaves selectedMember null, so the user
            // must tap a row before the action button will save.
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

            // The loop runs at tap time, so it visits every row added by then; the captured
            // avatarView is this row's own image, restyled after the reset.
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
     * Builds the gift rows the same way as loadMembers, but marks the selection by showing or
     * hiding each row's selectedIndicator instead of swapping icons.
     */
    private fun loadGifts() {
        val gifts = GiftRepository.loadGifts(this)
        val giftsContainer = binding.bodyLayout
        giftsContainer.removeAllViews()

        val prefs = HomeWidgetPlugin.getData(this)
        val textColor = prefs.getString("textColor", null)
        val primaryColor = prefs.getString("primaryColor", null)

        for (gift in gifts) {
            val giftView = layoutInflater.inflate(LayoutIds.giftItemLayout, giftsContainer, false)
            val titleView = giftView.findViewById<TextView>(ViewIds.giftTitle)
            titleView.text = gift.title

            if (textColor != null) {
                try {
                    titleView.setTextColor(Color.parseColor(textColor))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The indicator is tinted up front even when hidden; the tint applies only if the view
            // is an ImageView, otherwise only its visibility changes.
            val indicator = giftView.findViewById<View>(ViewIds.selectedIndicator)
            if (primaryColor != null) {
                try {
                    if (indicator is ImageView) indicator.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN)
                } catch (e: Exception) { e.printStackTrace() }
            }

            val savedGiftId = WidgetPreferences.getGiftId(this, appWidgetId, "com.priletro.fa.FaGift")
            if (gift.id == savedGiftId) {
                // mark selected state
                selectedGift = gift.id
                indicator.visibility = View.VISIBLE
            } else {
                // GONE rather than INVISIBLE, so an unselected row reserves no space for the
                // indicator.
                indicator.visibility = View.GONE
            }

            // Hides every indicator before showing this one, so at most one gift is visibly
            // marked.
            giftView.setOnClickListener {
                // clear indicators for all gifts
                for (i in 0 until giftsContainer.childCount) {
                    val child = giftsContainer.getChildAt(i)
                    val ind = child.findViewById<View>(ViewIds.selectedIndicator)
                    ind.visibility = View.GONE
                }
                // show indicator for the clicked gift and mark as selectedGift
                indicator.visibility = View.VISIBLE
                selectedGift = gift.id
            }

            giftsContainer.addView(giftView)
        }
    }

    /**
     * Tints the buttons and wires them: primaryButton closes with the canceled result set in
     * onCreate, while actionButton saves and confirms when both choices are made.
     */
    private fun setupButtons() {
        // update button colors from prefs
        val prefs = HomeWidgetPlugin.getData(this)
        val primaryColor = prefs.getString("primaryColor", null)
        if (primaryColor != null) {
            try {
                binding.primaryButton.setTextColor(Color.parseColor(primaryColor))
                // Only a GradientDrawable background is recolored; other background types keep
                // their look.
                val bg = binding.actionButton.background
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
        // Reads selectedMember and selectedGift at tap time, so they reflect the last preselection
        // or click; if either is missing, saving is skipped and the screen finishes with
        // RESULT_CANCELED.
        binding.actionButton.setOnClickListener {
            if (selectedMember != null && selectedGift != null) {
                WidgetPreferences.setMemberId(this, appWidgetId, "com.priletro.fa.FaGift", selectedMember!!)
                WidgetPreferences.setGiftId(this, appWidgetId, "com.priletro.fa.FaGift", selectedGift!!)
                // Records the pair as one string joined by a bar; for example, member "m1" and
                // gift "g2" give "m1|g2".
                WidgetPreferences.recordMemberGift(this, "FaMemberGiftConfig", "${selectedMember}|${selectedGift}")

                val appWidgetManager = AppWidgetManager.getInstance(this)
                // Redraws the widget right away so it shows the new choice once this screen
                // closes.
                GiftWidget.updateWidget(this, appWidgetManager, appWidgetId)

                val resultValue = Intent()
                // The widget host expects the widget id echoed back in the OK result.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                setResult(RESULT_OK, resultValue)
            }
            finish()
        }
    }

    public override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        // Setting canceled first means that backing out, or any early finish, tells the widget
        // host the configuration did not complete.
        setResult(RESULT_CANCELED)

        binding = DetailBinding.inflate(layoutInflater)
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
                binding.footerText.setTextColor(Color.parseColor(textColor))
                binding.titleText.setTextColor(Color.parseColor(textColor))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val extras = intent.extras
        // Without extras, or without the id extra, appWidgetId stays invalid and the next check
        // closes the screen.
        if (extras != null) appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        // The lists load only after a valid id is known, because each preselection reads the
        // values saved for that id.
        loadMembers()
        loadGifts()
        setupButtons()
    }
}
