/*
 * Lets the user pick one member and one task for a monthly task widget instance, then saves that
 * pair and asks the widget to redraw. onCreate colors the screen from values in HomeWidgetPlugin
 * data and reads the widget id from the launching intent. It then fills the member and task lists
 * and wires the two buttons. Each row's click handler unmarks every sibling row and marks itself,
 * so selectedMember and selectedTask each hold at most one id. The confirm button reads those
 * fields only when tapped, so a stored choice that was preselected while the lists were built is
 * kept if the user taps no row.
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
import app.widget.fa.MonthlyTaskWidget
import widget.ViewIds
import es.antonborri.home_widget.HomeWidgetPlugin

class FaTaskMonthlyConfigureActivity : Activity() {
    private lateinit var binding: CardBinding
    /**
     * Stays invalid when the intent carries no id, which makes onCreate close the screen before
     * any list is built.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * Holds the id of the checked member row. It stays null until a row is tapped or a stored id
     * matches, and confirm saves nothing while this or selectedTask is null.
     */
    private var selectedMember: String? = null
    private var selectedTask: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting the cancelled result first means that backing out, or finishing early below,
        // reports a cancelled configuration to the widget host.
        setResult(RESULT_CANCELED)

        binding = CardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Apply theme colors
        val widgetData = HomeWidgetPlugin.getData(this)
        // Color.parseColor throws on strings it cannot read. The catch only logs, so the layout
        // keeps its own background.
        widgetData.getString("backgroundColor", null)?.let {
            try { binding.containerLayout.setBackgroundColor(Color.parseColor(it)) } catch (e: Exception) { e.printStackTrace() }
        }
        widgetData.getString("textColor", null)?.let {
            try {
                binding.titleText.setTextColor(Color.parseColor(it))
                binding.extraText.setTextColor(Color.parseColor(it))
            } catch (e: Exception) { e.printStackTrace() }
        }

        // extras may be null, hence the elvis fallback. A missing bundle and a missing key both
        // end as INVALID_APPWIDGET_ID.
        appWidgetId = intent.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            ?: AppWidgetManager.INVALID_APPWIDGET_ID

        // Without a real id there is no widget to save against, so the screen closes with the
        // cancelled result set earlier.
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

        // One stored color tints both buttons: the text of primaryButton and the fill of
        // secondaryButton. The fill changes only when that background is a GradientDrawable.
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

        // This button only closes the screen, leaving RESULT_CANCELED in place.
        binding.primaryButton.setOnClickListener { finish() }

        binding.secondaryButton.setOnClickListener {
            // If either list has no selection, the tap still closes the screen but under the
            // earlier cancelled result, and nothing is stored.
            if (selectedMember != null && selectedTask != null) {
                WidgetPreferences.setMemberId(this, appWidgetId, "com.priletro.fa.FaTaskMonthly", selectedMember!!)
                WidgetPreferences.setTaskId(this, appWidgetId, "com.priletro.fa.FaTaskMonthly", selectedTask!!)
                // The pair is recorded as one string joined by a bar; for example, member "m1"
                // with task "t7" gives "m1|t7".
                WidgetPreferences.recordMemberTask(this, "FaMemberTaskConfigMonthly", "$selectedMember|$selectedTask")
                val appWidgetManager = AppWidgetManager.getInstance(this)
                // Both ids are written before this call, so a redraw that reads them sees the new
                // pair.
                MonthlyTaskWidget.updateWidget(this, appWidgetManager, appWidgetId)
                val resultValue = Intent()
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                // The returned intent carries the widget id, as the app widget configuration flow
                // expects.
                setResult(RESULT_OK, resultValue)
            }
            finish()
        }
    }

    private fun populateMembers() {
        val members = MemberRepository.loadMembers(this)
        val memberList = binding.bodyLayout
        // Clearing first stops rows from doubling if the list is built again.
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

            // The same stored id is read on every pass. A match preselects this row, so reopening
            // the screen shows the current choice and confirm works without a tap.
            val currentMemberId = WidgetPreferences.getMemberId(this, appWidgetId, "com.priletro.fa.FaTaskMonthly")
            if (member.id == currentMemberId) {
                selectedMember = member.id
                checkbox.setImageResource(DrawableIds.checkboxChecked)
                // Checked rows get the primary tint. Unchecked rows clear any filter so that no
                // old tint lingers.
                primaryColor?.let {
                    try { checkbox.setColorFilter(Color.parseColor(it), android.graphics.PorterDuff.Mode.SRC_IN) } catch (e: Exception) { e.printStackTrace() }
                }
            } else {
                checkbox.setImageResource(DrawableIds.checkboxUnchecked)
                checkbox.clearColorFilter()
            }

            itemView.setOnClickListener {
                // Resets every row, which assumes each child has a memberCheck view, then checks
                // only the tapped row, so one member at most is marked.
                for (i in 0 until memberList.childCount) {
                    val child = memberList.getChildAt(i).findViewById<ImageView>(ViewIds.memberCheck)
                    child.setImageResource(DrawableIds.checkboxUnchecked)
                    child.clearColorFilter()
                }
                checkbox.setImageResource(DrawableIds.checkboxChecked)
                primaryColor?.let {
                    try { checkbox.setColorFilter(Color.parseColor(it), android.graphics.PorterDuff.Mode.SRC_IN) } catch (e: Exception) { e.printStackTrace() }
                }
                // Each listener captures its own loop's member, so a tap stores that row's id.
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

            // The view is held as a plain View. The tint applies only if it is really an
            // ImageView, and selection is shown by visibility alone.
            val checkIcon = itemView.findViewById<android.view.View>(ViewIds.taskCheck)
            
            primaryColor?.let {
                try {
                    (checkIcon as? ImageView)?.setColorFilter(Color.parseColor(it), android.graphics.PorterDuff.Mode.SRC_IN)
                } catch (e: Exception) { e.printStackTrace() }
            }

            val currentTaskId = WidgetPreferences.getTaskId(this, appWidgetId, "com.priletro.fa.FaTaskMonthly")
            // Tasks use the same preselect rule as members: the row whose id matches the stored
            // task id starts visible and sets selectedTask.
            if (task.id == currentTaskId) {
                selectedTask = task.id
                checkIcon.visibility = android.view.View.VISIBLE
            } else {
                checkIcon.visibility = android.view.View.GONE
            }

            itemView.setOnClickListener {
                // Hides every task check mark before showing the tapped one, so at most one stays
                // visible.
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
