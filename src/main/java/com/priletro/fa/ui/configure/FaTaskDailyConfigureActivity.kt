/*
 * Lets the user pick one member and one task for a single daily-task widget instance and saves the
 * pair for it. onCreate reads the widget id from the intent, tints the screen from color strings
 * stored through HomeWidgetPlugin, then fills bodyLayout with member rows and extraLayout with
 * task rows. Each list preselects the entry saved for this widget and tracks the current choice in
 * selectedMember or selectedTask. secondaryButton saves both through WidgetPreferences, redraws
 * the widget via DailyTaskWidget and returns RESULT_OK only when both choices are set.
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
import app.ui.binding.CardBinding
import es.antonborri.home_widget.HomeWidgetPlugin
import app.repository.MemberRepository
import app.repository.TaskRepository
import app.repository.WidgetPreferences
import app.widget.fa.DailyTaskWidget
import app.widget.fa.DrawableIds
import widget.LayoutIds
import widget.ViewIds

class FaTaskDailyConfigureActivity : Activity() {
    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads the intent extra; every saved value is keyed
     * by it.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    private lateinit var binding: CardBinding
    /**
     * Together with selectedTask, this must be non-null for secondaryButton to save; each is set
     * either by preselection or by a tap.
     */
    private var selectedMember: String? = null
    private var selectedTask: String? = null

    /**
     * Rebuilds the member rows, shows the saved member with the selected icon and tint, and makes
     * a tapped row the only selected one.
     */
    private fun loadMembers() {
        val members = MemberRepository.loadMembers(this)
        val membersContainer = binding.bodyLayout
        // Clearing first keeps a repeated call from appending a second copy of every row.
        membersContainer.removeAllViews()

        val prefs = HomeWidgetPlugin.getData(this)
        val textColor = prefs.getString("textColor", null)
        // A bad color string makes Color.parseColor throw; each catch only logs it, so that view
        // keeps its default color.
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

            // Uses the same key that secondaryButton writes, so an earlier confirmation for this
            // widget id is found here.
            val savedMember = WidgetPreferences.getMemberId(this, appWidgetId, "com.priletro.fa.FaTaskDaily")

            // A saved id matching no loaded member leaves selectedMember null, forcing a tap
            // before the pair can be saved.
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

            // Every row's avatar is reset at tap time, then the captured avatarView of this row is
            // marked and its member id stored.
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
     * Builds the task rows like loadMembers, but shows the selection by toggling each row's
     * selectedIndicator instead of swapping icons.
     */
    private fun loadTasks() {
        val tasks = TaskRepository.loadTasks(this)
        val tasksContainer = binding.extraLayout
        tasksContainer.removeAllViews()

        val prefs = HomeWidgetPlugin.getData(this)
        val textColor = prefs.getString("textColor", null)
        val primaryColor = prefs.getString("primaryColor", null)

        for (task in tasks) {
            val taskView = layoutInflater.inflate(LayoutIds.taskItemLayout, tasksContainer, false)
            val titleView = taskView.findViewById<TextView>(ViewIds.taskTitle)
            titleView.text = task.title

            if (textColor != null) {
                try {
                    titleView.setTextColor(Color.parseColor(textColor))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // selected indicator in item
            val indicator = taskView.findViewById<View>(ViewIds.selectedIndicator)
            // Tinted even while hidden; only an ImageView indicator takes the tint, any other view
            // just toggles visibility.
            if (primaryColor != null) {
                try {
                    if (indicator is ImageView) indicator.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN)
                } catch (e: Exception) { e.printStackTrace() }
            }

            // Read with the same key as the member id, so both halves of a saved pair come from
            // this widget's stored values.
            val savedTaskId = WidgetPreferences.getTaskId(this, appWidgetId, "com.priletro.fa.FaTaskDaily")
            if (task.id == savedTaskId) {
                // mark selected state
                selectedTask = task.id
                indicator.visibility = View.VISIBLE
            } else {
                // GONE so an unselected row reserves no room for the indicator.
                indicator.visibility = View.GONE
            }

            // Hides all indicators first, so at most one task is visibly marked after the tap.
            taskView.setOnClickListener {
                // clear indicators for all tasks
                for (i in 0 until tasksContainer.childCount) {
                    val child = tasksContainer.getChildAt(i)
                    val ind = child.findViewById<View>(ViewIds.selectedIndicator)
                    ind.visibility = View.GONE
                }
                // show indicator for the clicked task and mark as selectedTask
                indicator.visibility = View.VISIBLE
                selectedTask = task.id
            }

            tasksContainer.addView(taskView)
        }
    }

    /**
     * Tints the buttons; primaryButton closes with the canceled result, and secondaryButton
     * confirms when both choices are made.
     */
    private fun setupButtons() {
        // update button colors from prefs
        val prefs = HomeWidgetPlugin.getData(this)
        val primaryColor = prefs.getString("primaryColor", null)
        if (primaryColor != null) {
            try {
                binding.primaryButton.setTextColor(Color.parseColor(primaryColor))
                // Only a GradientDrawable background is recolored; other background types are left
                // unchanged.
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
            // Both values are read at tap time; if either is missing, nothing is saved and the
            // screen closes with RESULT_CANCELED.
            if (selectedMember != null && selectedTask != null) {
                // save selection to widget preferences
                WidgetPreferences.setMemberId(this, appWidgetId, "com.priletro.fa.FaTaskDaily", selectedMember!!)
                WidgetPreferences.setTaskId(this, appWidgetId, "com.priletro.fa.FaTaskDaily", selectedTask!!)
                // Records the pair as one bar-joined string; for example, member "m1" and task
                // "t3" give "m1|t3".
                WidgetPreferences.recordMemberTask(this, "FaMemberTaskConfigDaily", "${selectedMember}|${selectedTask}")

                val appWidgetManager = AppWidgetManager.getInstance(this)
                // Redraws the widget now, so the new pair is shown as soon as this screen closes.
                DailyTaskWidget.updateWidget(this, appWidgetManager, appWidgetId)

                val resultValue = Intent()
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                setResult(RESULT_OK, resultValue)
            }
            // Runs on every tap, saved or not; only the branch above upgrades the result to
            // RESULT_OK.
            finish()
        }
    }

    public override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        // Set first, so backing out or the invalid-id return below reports a canceled
        // configuration to the widget host.
        setResult(RESULT_CANCELED)

        binding = CardBinding.inflate(layoutInflater)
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
                // Both views parse the same string; if it is invalid, the first call throws and
                // neither view changes color.
                binding.extraText.setTextColor(Color.parseColor(textColor))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val extras = intent.extras
        // Without extras, or without the id extra, appWidgetId keeps its invalid default and the
        // screen closes.
        if (extras != null) appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        // The lists load only once a valid id is known, because each preselection reads the values
        // saved for that id.
        loadMembers()
        loadTasks()
        setupButtons()
    }
}
