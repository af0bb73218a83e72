/*
 * Runs the configuration screen for an FA Task Daily widget, where the user has to choose both a
 * member and a task for that widget instance. onCreate applies theme colours from HomeWidgetPlugin
 * data, reads the widget id from the intent, and then fills the member list (bodyLayout), the task
 * list (extraLayout) and the button handlers in that order. Each list manages its own single
 * selection and writes to its own field, selectedMemberId or selectedTaskId. Confirming stores
 * both ids under "com.priletro.fa.FaTaskDaily", records the pair, refreshes DailyTaskWidget and
 * returns RESULT_OK only when both are set.
 */
package com.priletro.fa

import widget.ViewIds
import widget.LayoutIds
import app.repository.MemberRepository
import app.repository.WidgetPreferences
import app.widget.fa.DailyTaskWidget
import app.repository.TaskRepository
import app.ui.binding.CardBinding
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
 * Configuration activity for the FA Task Daily widget.
 *
 * Lets the user choose a member and a task.
 */
class FaTaskDailyConfigureActivity : Activity() {
    /**
     * Stays INVALID_APPWIDGET_ID when the intent carries no id; onCreate then finishes before
     * building either list.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * Set by a tap in the member list or from the saved member; it is independent of
     * selectedTaskId.
     */
    private var selectedMemberId: String? = null
    /**
     * Set by a tap in the task list or from the saved task; confirming needs this and
     * selectedMemberId to be non-null together.
     */
    private var selectedTaskId: String? = null
    private lateinit var binding: CardBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cancelled by default, so every exit other than a complete confirm makes the host drop
        // the widget.
        setResult(RESULT_CANCELED)
        binding = CardBinding.inflate(layoutInflater)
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

        // Apply theme text color
        val textColor = prefs.getString("textColor", null)
        if (textColor != null) {
            try {
                // Both header texts are parsed in one try, so an unparsable colour string fails on
                // titleText and leaves extraText with its layout colour as well.
                binding.titleText.setTextColor(Color.parseColor(textColor))
                binding.extraText.setTextColor(Color.parseColor(textColor))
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

        // A launch without a usable widget id ends here with the cancelled result.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        // The two lists are built into separate containers, and each row's deselect loop walks
        // only its own container, so picking a task never clears the member check mark.
        populateMemberList()
        populateTaskList()
        setupListeners()
    }

    private fun populateMemberList() {
        val members = MemberRepository.loadMembers(this)
        val container = binding.bodyLayout
        // Removing old rows keeps repeated calls from stacking duplicate members.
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

            // Matching the stored member preselects that row, so a reconfigure that changes only
            // the task still has a member.
            val savedMember = WidgetPreferences.getMemberId(this, appWidgetId, "com.priletro.fa.FaTaskDaily")
            if (member.id == savedMember) {
                selectedMemberId = member.id
                checkMark.visibility = View.VISIBLE
            } else {
                checkMark.visibility = View.GONE
            }

            // Hides every check mark in the member container, then shows the tapped one, so at
            // most one member appears selected.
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

    private fun populateTaskList() {
        // Rows follow the repository's task order; with no tasks the confirm button can never
        // complete.
        val tasks = TaskRepository.loadTasks(this)
        val container = binding.extraLayout
        container.removeAllViews()

        val prefs = HomeWidgetPlugin.getData(this)
        val textColor = prefs.getString("textColor", null)
        val primaryColor = prefs.getString("primaryColor", null)

        for (task in tasks) {
            val itemView = layoutInflater.inflate(
                LayoutIds.taskItem, container, false
            )
            // The task row layout uses its own text view id but the same check view id as member
            // rows.
            val labelText = itemView.findViewById<TextView>(
                ViewIds.taskName
            )
            labelText.text = task.title

            if (textColor != null) {
                try {
                    labelText.setTextColor(Color.parseColor(textColor))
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

            // The saved task is looked up under the same provider name and widget id as the
            // member, so both selections restore together.
            val savedTask = WidgetPreferences.getTaskId(this, appWidgetId, "com.priletro.fa.FaTaskDaily")
            if (task.id == savedTask) {
                selectedTaskId = task.id
                checkMark.visibility = View.VISIBLE
            } else {
                checkMark.visibility = View.GONE
            }

            // Single selection within the task list only; the loop needs each child to contain a
            // check view.
            itemView.setOnClickListener {
                for (i in 0 until container.childCount) {
                    val child = container.getChildAt(i)
                    child.findViewById<View>(ViewIds.check).visibility = View.GONE
                }
                checkMark.visibility = View.VISIBLE
                selectedTaskId = task.id
            }

            container.addView(itemView)
        }
    }

    private fun setupListeners() {
        val prefs = HomeWidgetPlugin.getData(this)
        val primaryColor = prefs.getString("primaryColor", null)
        if (primaryColor != null) {
            try {
                // Only a GradientDrawable background can be recoloured this way; any other
                // background keeps its colour while the text still changes.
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

        // Cancel path: finishes with the RESULT_CANCELED set in onCreate.
        binding.primaryButton.setOnClickListener {
            finish()
        }

        binding.secondaryButton.setOnClickListener {
            val memberId = selectedMemberId
            val taskId = selectedTaskId
            // A member without a task, or a task without a member, saves nothing and falls through
            // to finish as a cancel.
            if (memberId != null && taskId != null) {
                WidgetPreferences.setMemberId(this, appWidgetId, "com.priletro.fa.FaTaskDaily", memberId)
                WidgetPreferences.setTaskId(this, appWidgetId, "com.priletro.fa.FaTaskDaily", taskId)
                // The pair is joined with a bar into one string, for example member "m1" and task
                // "t7" give "m1|t7".
                WidgetPreferences.recordMemberTask(
                    this, "FaMemberTaskConfigDaily", "$memberId|$taskId"
                )
                val appWidgetManager = AppWidgetManager.getInstance(this)
                // Renders immediately, since the host sends no update broadcast for a newly added
                // widget that has a configuration activity.
                DailyTaskWidget.updateWidget(
                    this, appWidgetManager, appWidgetId
                )
                val resultValue = Intent()
                resultValue.putExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    appWidgetId
                )
                // RESULT_OK together with the widget id is what tells the host to keep the widget.
                setResult(RESULT_OK, resultValue)
            }
            finish()
        }
    }
}
