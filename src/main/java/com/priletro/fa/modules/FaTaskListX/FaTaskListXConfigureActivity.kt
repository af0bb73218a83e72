/*
 * Configures one home-screen widget instance. It reads the widget id from the launching intent and
 * loads the member and the two switch values stored for that id. On save it writes them back,
 * stores a token for the member, redraws the widget and returns RESULT_OK with the id. onCreate
 * must run initStyleSheet before setupViews, because the lateinit styleSheet and memberListHelper
 * are used there, and loadSettings before setupViews, so the list and switches start from stored
 * values. memberId, skipApproval and openInSwitchMode are the shared state: listeners update them
 * and saveAndFinish reads them.
 */
package com.priletro.fa.modules.FaTaskListX

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import client.ClientIdProvider
import app.model.StyleSheet
import app.repository.WidgetPreferences
import app.widget.sync.MemberTokenStore
import app.ui.binding.SettingsBinding
import app.widget.fa.AppWidgetUpdater
import app.widget.fa.StringIds
import app.widget.member.MemberListConfigurator
import app.widget.member.ThemeApplier

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.View

class FaTaskListXConfigureActivity : Activity() {

    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads the extra; with that value the activity
     * finishes before anything else is set up.
     */
    private var widgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * Null until a stored member is found or one is tapped; saveAndFinish refuses to save while it
     * is null.
     */
    private var memberId: String? = null
    /**
     * Both switch fields are overwritten by loadSettings before any view reads them.
     */
    private var openInSwitchMode: Boolean = true
    private var skipApproval: Boolean = false
    private lateinit var binding: SettingsBinding
    private lateinit var styleSheet: StyleSheet
    private lateinit var memberListHelper: MemberListConfigurator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first so that every exit other than a successful save, including back, the cancel
        // button and a missing id, reports a cancelled configuration to the widget host.
        setResult(RESULT_CANCELED)

        binding = SettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extras Bundle and a missing key both end up as INVALID_APPWIDGET_ID.
        widgetId = intent.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID,
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            // Returning here leaves the lateinit fields unset, so no later method may run on this
            // path.
            return
        }

        initStyleSheet()
        loadSettings()
        setupViews()
        applyWindowInsets()
    }

    private fun initStyleSheet() {
        styleSheet = ThemeApplier.getStyleSheet(this)
        // Needs binding to be inflated already, which is why it follows setContentView.
        memberListHelper = MemberListConfigurator(this, binding, styleSheet)
    }

    private fun loadSettings() {
        // Keeps the current selection when nothing is stored for this widget.
        memberId = WidgetPreferences.getMemberId(this, widgetId, "com.priletro.fa.FaTaskListX") ?: memberId
        // The switch states are loaded before bindSkipApprovalSwitch and bindOpenInSwitchModeSwitch
        // copy them into the views.
        skipApproval = WidgetPreferences.isSkipApproval(this, widgetId, "com.priletro.fa.FaTaskListX")
        openInSwitchMode = WidgetPreferences.isOpenInSwitchMode(this, widgetId, "com.priletro.fa.FaTaskListX")
    }

    private fun setupViews() {
        ThemeApplier.applyStyleSheet(binding, styleSheet)

        // The helper marks currentMemberId as chosen, sends load errors to the error banner and
        // reports taps through selectMember.
        memberListHelper.populate(
            currentMemberId = memberId,
            onError = ::showError,
            onMemberSelected = ::selectMember,
        )

        bindSkipApprovalSwitch()
        bindOpenInSwitchModeSwitch()
        bindClickListeners()
    }

    private fun bindSkipApprovalSwitch() {
        // The stored value is copied in before the listener is attached, so this assignment does
        // not call onSkipApprovalChanged.
        binding.skipApprovalSwitch.isChecked = skipApproval
        binding.skipApprovalSwitch.setOnCheckedChangeListener(::onSkipApprovalChanged)
        binding.skipApprovalContainer.setOnClickListener(::onSkipApprovalRowClick)
    }

    private fun bindOpenInSwitchModeSwitch() {
        binding.openInSwitchModeSwitch.isChecked = openInSwitchMode
        binding.openInSwitchModeSwitch.setOnCheckedChangeListener(::onOpenInSwitchModeChanged)
        binding.openInSwitchModeContainer.setOnClickListener(::onOpenInSwitchModeRowClick)
    }

    private fun bindClickListeners() {
        // primaryButton cancels and secondaryButton saves.
        binding.primaryButton.setOnClickListener(::onCancelClick)
        binding.secondaryButton.setOnClickListener(::onSaveClick)
    }

    // Adds the system bar insets to the original paddings: top for the scroll view, bottom for the bottom bar.
    private fun applyWindowInsets() {
        // The paddings are read once, outside the listener, so each inset dispatch adds to the
        // layout paddings and not to the result of the last dispatch. With a top padding of 16 and
        // a bar of 24, the scroll view gets 40 every time, not 40 then 64.
        val scrollPadStart = binding.scrollView.paddingStart
        val scrollPadTop = binding.scrollView.paddingTop
        val scrollPadEnd = binding.scrollView.paddingEnd
        val scrollPadBottom = binding.scrollView.paddingBottom
        val footerPadStart = binding.topLayout.paddingStart
        val footerPadTop = binding.topLayout.paddingTop
        val footerPadEnd = binding.topLayout.paddingEnd
        val footerPadBottom = binding.topLayout.paddingBottom

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val bars = insets.getInsets(
                WindowInsetsCompat.Type.systemBars()
            )

            binding.scrollView.setPadding(
                scrollPadStart,
                scrollPadTop + bars.top,
                scrollPadEnd,
                scrollPadBottom,
            )

            binding.topLayout.setPadding(
                footerPadStart,
                footerPadTop,
                footerPadEnd,
                footerPadBottom + bars.bottom,
            )

            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
    }

    /**
     * Changes only the in-memory choice and the indicators; nothing is stored until save.
     */
    private fun selectMember(id: String) {
        memberId = id
        memberListHelper.updateIndicators(id)
    }

    /**
     * Keeps the field equal to the switch state; saveAndFinish stores whatever it holds at save
     * time.
     */
    private fun onOpenInSwitchModeChanged(buttonView: android.widget.CompoundButton?, isChecked: Boolean) {
        openInSwitchMode = isChecked
    }

    /**
     * Tapping the row toggles the switch, whose change listener then updates openInSwitchMode; the
     * field is never written here directly.
     */
    private fun onOpenInSwitchModeRowClick(view: View) {
        binding.openInSwitchModeSwitch.isChecked = !binding.openInSwitchModeSwitch.isChecked
    }

    private fun onSkipApprovalChanged(buttonView: android.widget.CompoundButton?, isChecked: Boolean) {
        skipApproval = isChecked
    }

    /**
     * Flipping isChecked fires onSkipApprovalChanged, which is what updates skipApproval.
     */
    private fun onSkipApprovalRowClick(view: View) {
        binding.skipApprovalSwitch.isChecked = !binding.skipApprovalSwitch.isChecked
    }

    /**
     * The cancelled result set in onCreate stays in place.
     */
    private fun onCancelClick(view: View) = finish()

    private fun onSaveClick(view: View) = saveAndFinish()

    private fun saveAndFinish() {
        val selectedMemberId = memberId
        // Without a member the screen stays open with an error and the result stays cancelled.
        if (selectedMemberId == null) {
            showError(getString(StringIds.memberRequired))
            return
        }

        // Preferences are written before updateWidget so the redraw reads the new member and
        // switch values.
        WidgetPreferences.setMemberId(this, widgetId, "com.priletro.fa.FaTaskListX", selectedMemberId)
        // Also records the member under a fixed key that is not tied to this widget id.
        WidgetPreferences.recordMember(this, "FaMemberConfigTaskListX", selectedMemberId)

        WidgetPreferences.setSkipApproval(this, widgetId, "com.priletro.fa.FaTaskListX", skipApproval)

        WidgetPreferences.setOpenInSwitchMode(this, widgetId, "com.priletro.fa.FaTaskListX", openInSwitchMode)

        val clientId = ClientIdProvider.getClientId()
        // Stores a token for the selected member together with the client id from
        // ClientIdProvider.
        MemberTokenStore.saveToken(this, selectedMemberId, clientId)

        val appWidgetManager = AppWidgetManager.getInstance(this)
        AppWidgetUpdater.updateWidget(this, appWidgetManager, widgetId)

        // The result carries the same widget id so the host can match it to the widget being
        // configured.
        val result = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        setResult(RESULT_OK, result)
        finish()
    }

    /**
     * Nothing in this class hides the banner again, so the last message stays shown until the
     * activity finishes.
     */
    private fun showError(message: String) {
        binding.errorContainer.visibility = View.VISIBLE
        binding.errorText.text = message
    }
}
