/*
 * Lets the user choose a member and a task for one weekly task widget, then stores the choice
 * under that widget's id and redraws it. onCreate applies theme colors read from HomeWidgetPlugin
 * data, checks for a usable widget id, then builds both lists before wiring the buttons. The list
 * builders both show the current choice and fill selectedMember and selectedTask, which the row
 * click handlers later overwrite. Confirm acts only when both fields are non-null, and it always
 * closes the activity. Every read and write of the stored ids passes the weekly provider string
 * with appWidgetId.
 */
package com.priletro.fa.ui.configure

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.repository.MemberRepository
import app.repository.TaskRepository
import app.repository.WidgetPreferences
import app.ui.binding.CardBinding
import app.widget.fa.DrawableIds
import widget.LayoutIds
import widget.ViewIds
import app.widget.fa.WeeklyTaskWidget
import es.antonborri.home_widget.HomeWidgetPlugin

class FaTaskWeeklyConfigureActivity : Activity() {
    private lateinit var binding: CardBinding
    /**
     * Any id other than INVALID_APPWIDGET_ID lets setup continue. The value is reused by every
     * preference call and by the result intent.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    private var selectedMember: String? = null
    /**
     * This is null until a task row is tapped or matches the stored task id.
     */
    private var selectedTask: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result starts as cancelled, so any exit other than a successful confirm reports no
        // configuration.
        setResult(RESULT_CANCELED)

        binding = CardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Apply theme colors
        val widgetData = HomeWidgetPlugin.getData(this)
        // A null color key skips the step. An unparsable value is logged and the default look
        // remains.
        widgetData.getString("backgroundColor", null)?.let {
            try { binding.containerLayout.setBackgroundColor(Color.parseColor(it)) } catch (e: Exception) { e.printStackTrace() }
        }
        widgetData.getString("textColor", null)?.let {
            try { 
                binding.titleText.setTextColor(Color.parseColor(it))
                binding.extraText.setTextColor(Color.parseColor(it))
            } catch (e: Exception) { e.printStackTrace() }
        }

        // A missing extras bundle and a missing key both collapse to the invalid id.
        appWidgetId = intent.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            ?: AppWidgetManager.INVALID_APPWIDGET_ID

        // With no widget to configure, the activity ends here and the list and button setup never
        // run.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        populateMembers()
        populateTasks()
        setupButtons()
    }

    private fun setupButtons() {
        val widgetData = HomeWidgetPlugin.getData(this)
        val primaryColor = widgetData.getString("primaryColor", null)

        // The parse happens inside the try, so one bad color string leaves both buttons untinted
        // rather than half-tinted.
        primaryColor?.let {
            try {
                binding.primaryButton.setTextColor(Color.parseColor(it))
                binding.secondaryButton.background?.let { bg ->
                    if (bg is GradientDrawable) {
                        bg.setColor(Color.parseColor(it))
                    }
                }
            } catch (e: Exception) { e.printStackTrace() }
        }

        // Acts as cancel: it closes the screen without touching the stored ids.
        binding.primaryButton.setOnClickListener { finish() }

        binding.secondaryButton.setOnClickListener {
            // Requires a choice in both lists. Otherwise the click falls through to finish with
            // nothing saved.
            if (selectedMember != null && selectedTask != null) {
                WidgetPreferences.setMemberId(this, appWidgetId, "com.priletro.fa.FaTaskWeekly", selectedMember!!)
                WidgetPreferences.setTaskId(this, appWidgetId, "com.priletro.fa.FaTaskWeekly", selectedTask!!)
                // The weekly record key gets the same bar-joined pair, for example "m1|t7".
                WidgetPreferences.recordMemberTask(this, "FaMemberTaskConfigWeekly", "$selectedMember|$selectedTask")
                val appWidgetManager = AppWidgetManager.getInstance(this)
                // The redraw is triggered right after the ids are saved, while the activity is
                // still open.
                WeeklyTaskWidget.updateWidget(this, appWidgetManager, appWidgetId)
                val resultValue = Intent()
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                // The widget id goes back in the result intent with RESULT_OK, as the
                // configuration flow requires.
                setResult(RESULT_OK, resultValue)
            }
            finish()
        }
    }

    private fun populateMembers() {
        val members = MemberRepository.loadMembers(this)
        val memberList = binding.bodyLayout
        // Old rows are removed so that a rebuild does not append duplicates.
        memberList.removeAllViews()

        val widgetData = HomeWidgetPlugin.getData(this)
        val textColor = widgetData.getString("textColor", null)
        val primaryColor = widgetData.getString("primaryColor", null)

        for (member in members) {
            val itemView = layoutInflater.inflate(
                LayoutIds.memberItem,
                memberList,
                false
            )
            val memberName = itemView.findViewById<TextView>(ViewIds.memberName)
            memberName.text = member.nickName
            
            // Apply text color
            textColor?.let {
                try { memberName.setTextColor(Color.parseColor(it)) } catch (e: Exception) { e.printStackTrace() }
            }

            val checkbox = itemView.findViewById<ImageView>(ViewIds.memberCheck)

            // The stored member id for this widget is fetched on each loop pass and compared with
            // the row's id.
            val currentMemberId = WidgetPreferences.getMemberId(this, appWidgetId, "com.priletro.fa.FaTaskWeekly")
            // A match marks the row, tints it and sets selectedMember, so a previous choice
            // survives if the user goes straight to confirm.
            if (member.id == currentMemberId) {
                selectedMember = member.id
                checkbox.setImageResource(DrawableIds.checkboxChecked)
                primaryColor?.let {
                    try { checkbox.setColorFilter(Color.parseColor(it), android.graphics.PorterDuff.Mode.SRC_IN) } catch (e: Exception) { e.printStackTrace() }
                }
            } else {
                checkbox.setImageResource(DrawableIds.checkboxUnchecked)
                checkbox.clearColorFilter()
            }

            itemView.setOnClickListener {
                // Clears the check image and tint on all rows, then checks the tapped one. This
                // keeps exactly one marked member after any tap.
                for (i in 0 until memberList.childCount) {
                    val child = memberList.getChildAt(i).findViewById<ImageView>(ViewIds.memberCheck)
                    child.setImageResource(DrawableIds.checkboxUnchecked)
                    child.clearColorFilter()
                }
                checkbox.setImageResource(DrawableIds.checkboxChecked)
                primaryColor?.let {
                    try { checkbox.setColorFilter(Color.parseColor(it), android.graphics.PorterDuff.Mode.SRC_IN) } catch (e: Exception) { e.printStackTrace() }
                }
                // This id comes from the member captured by this row's listener.
                selectedMember = member.id
            }
            memberList.addView(itemView)
        }
    }

    private fun populateTasks() {
        val tasks = TaskRepository.loadTasks(this)
        val taskList = binding.extraLayout
        taskList.removeAllViews()

        val widgetData = HomeWidgetPlugin.getData(this)
        val textColor = widgetData.getString("textColor", null)
        val primaryColor = widgetData.getString("primaryColor", null)

        for (task in tasks) {
            val itemView = layoutInflater.inflate(
                LayoutIds.taskItem,
                taskList,
                false
            )
            val taskTitle = itemView.findViewById<TextView>(ViewIds.taskName)
            taskTitle.text = task.title

            textColor?.let {
                try { taskTitle.setTextColor(Color.parseColor(it)) } catch (e: Exception) { e.printStackTrace() }
            }

            // It is typed as View because only visibility is needed. The tint below is skipped
            // when the view is not an ImageView.
            val checkIcon = itemView.findViewById<android.view.View>(ViewIds.taskCheck)
            
            // Task check icons are tinted whether or not they are visible, unlike member
            // checkboxes, which get a tint only when checked.
            primaryColor?.let {
                try {
                    (checkIcon as? ImageView)?.setColorFilter(Color.parseColor(it), android.graphics.PorterDuff.Mode.SRC_IN)
                } catch (e: Exception) { e.printStackTrace() }
            }

            val currentTaskId = WidgetPreferences.getTaskId(this, appWidgetId, "com.priletro.fa.FaTaskWeekly")
            // The row matching the saved task id shows its icon and sets selectedTask. The others
            // start hidden.
            if (task.id == currentTaskId) {
                selectedTask = task.id
                checkIcon.visibility = android.view.View.VISIBLE
            } else {
                checkIcon.visibility = android.view.View.GONE
            }

            itemView.setOnClickListener {
                // Hides all task icons, then shows the tapped row's icon and records its id.
                for (i in 0 until taskList.childCount) {
                    taskList.getChildAt(i).findViewById<android.view.View>(ViewIds.taskCheck).visibility = android.view.View.GONE
                }
                checkIcon.visibility = android.view.View.VISIBLE
                selectedTask = task.id
            }
            taskList.addView(itemView)
        }
    }
}
