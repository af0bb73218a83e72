/*
 * Turns widget clicks into actions. A task button intent either launches the app through an
 * openCheckInBottomSheet deep link or updates the local store and redraws the widget. The open-app
 * and refresh buttons either launch the member's task list or ask MemberTokenStore to refresh. The
 * store and config are created lazily, so only the paths that touch them pay their cost. All
 * launching goes through the injected ActivityLauncher, and all dates come from the injected
 * DateProvider.
 */
package app.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.util.Log
import app.widget.fa.AppWidgetUpdater
import app.widget.provider.ActivityLauncher
import app.widget.provider.DataManagerProvider
import app.widget.provider.DateProvider
import app.widget.provider.DefaultActivityLauncher
import app.widget.provider.DefaultDataManagerProvider
import app.widget.provider.DefaultDateProvider
import app.widget.config.WidgetConfig
import app.widget.sync.MemberTokenStore
import app.widget.store.TaskStore

/**
 * 小组件交互处理器
 */
class TaskWidgetActionHandler(
    private val context: Context,
    private val widgetId: Int,
    private val activityLauncher: ActivityLauncher = DefaultActivityLauncher(),
    private val dataManagerProvider: DataManagerProvider = DefaultDataManagerProvider(),
    private val dateProvider: DateProvider = DefaultDateProvider(),
    private val injectedStore: TaskStore? = null
) {
    // 数据存储（支持注入）
    val store: TaskStore by lazy {
        // An injected store is used as is; otherwise a store for this widget is built on first
        // access and then reused.
        injectedStore ?: TaskStore(context, widgetId)
    }

    // 小组件配置
    val config: WidgetConfig by lazy {
        // Read once on first access and cached, so later calls on this handler see the same
        // config.
        dataManagerProvider.getConfig(context, widgetId)
    }

    /**
     * 处理按钮交互
     */
    fun onButtonIntent(intent: Intent) {
        // 从 Intent extras 获取参数
        val taskId = intent.getStringExtra("taskId")
        // Any of these string extras is null when absent.
        val memberId = intent.getStringExtra("memberId")
        val dateCode = intent.getStringExtra("dateCode")
        val taskTitle = intent.getStringExtra("taskTitle")
        val taskStatus = intent.getStringExtra("taskStatus")
        // rewardPoint is only logged here and takes no part in the branches below.
        val rewardPoint = intent.getIntExtra("rewardPoint", 0)
        val latestCheckInId = intent.getStringExtra("latestCheckInId")
        // This defaults to true, so a NORMAL task whose intent lacks this extra takes the
        // optimistic path in case 3.
        val supportFastCheckIn = intent.getBooleanExtra("supportFastCheckIn", true)

        // 记录点击的按钮信息
        Log.d(TAG, "========================================")
        Log.d(TAG, "🎯 按钮点击事件")
        Log.d(TAG, "任务ID: $taskId")
        Log.d(TAG, "memberID: $memberId")
        Log.d(TAG, "dateCode: $dateCode")
        Log.d(TAG, "任务标题: $taskTitle")
        Log.d(TAG, "任务状态: $taskStatus")
        Log.d(TAG, "奖励积分: $rewardPoint")
        Log.d(TAG, "最新打卡ID: $latestCheckInId")
        Log.d(TAG, "支持快速打卡: $supportFastCheckIn")
        Log.d(TAG, "小组件ID: $widgetId")
        Log.d(TAG, "========================================")

        // ========== 情况1: PENDING 状态 -> 打开应用进行审批 ==========
        if (taskStatus == "PENDING") {
            handlePendingStatus(taskId, latestCheckInId)
            return
        }

        // ========== 情况2: NORMAL 状态 且 不支持快速打卡 -> 打开应用进行打卡 ==========
        if (taskStatus == "NORMAL" && supportFastCheckIn == false) {
            handleNormalStatus(taskId, latestCheckInId)
            return
        }

        // ========== 情况3: 其他情况 -> 乐观更新 ==========
        if (taskId != null && taskStatus != null && memberId != null && dateCode != null) {
            val updated = store.update(taskId, memberId, dateCode)
            if (updated) {
                // 乐观更新成功，触发 Widget 刷新
                Log.d(TAG, "✅ 乐观更新成功，刷新小组件")
                val widgetManager = AppWidgetManager.getInstance(context)
                AppWidgetUpdater.updateWidget(context, widgetManager, widgetId)
            } else {
                Log.w(TAG, "⚠️ 乐观更新失败，跳过刷新")
            }

            // Runs whether or not the store update succeeded, so the tapped task's state is
            // recorded even when no redraw happened.
            MemberTokenStore.save(context, widgetId, taskId, taskStatus, latestCheckInId)
        }
    }

    /**
     * 处理 PENDING 状态任务
     * 打开应用进行审批
     */
    private fun handlePendingStatus(taskId: String?, latestCheckInId: String?) {
        Log.d(TAG, "🚀 PENDING 状态，打开应用进行审批")
        
        // A missing memberId becomes an empty query value rather than aborting the launch.
        val memberId = config.memberId() ?: ""
        val openInSwitchMode = config.openInSwitchMode()
        
        val fullUri = "FaTaskListX://openCheckInBottomSheet" +
            "?memberId=$memberId" +
            "&checkInId=${latestCheckInId ?: ""}" +
            "&taskId=${taskId ?: ""}" +
            "&dateCode=${dateProvider.today()}" +
            "&openInSwitchMode=$openInSwitchMode"
        
        Log.d(TAG, "打开应用 URI: $fullUri")
        launchUri(fullUri)
    }

    /**
     * 处理 NORMAL 状态且不支持快速打卡的任务
     * 打开应用进行打卡
     */
    private fun handleNormalStatus(taskId: String?, latestCheckInId: String?) {
        Log.d(TAG, "🚀 NORMAL 状态且不支持快速打卡，打开应用进行打卡")
        
        val memberId = config.memberId() ?: ""
        val openInSwitchMode = config.openInSwitchMode()
        
        // Builds the same URI as handlePendingStatus; only the log message tells the two cases
        // apart.
        val fullUri = "FaTaskListX://openCheckInBottomSheet" +
            "?memberId=$memberId" +
            "&checkInId=${latestCheckInId ?: ""}" +
            "&taskId=${taskId ?: ""}" +
            "&dateCode=${dateProvider.today()}" +
            "&openInSwitchMode=$openInSwitchMode"
        
        Log.d(TAG, "打开应用 URI: $fullUri")
        launchUri(fullUri)
    }

    /**
     * 打开应用按钮被点击
     */
    fun onOpenAppClicked() {
        Log.d(TAG, "🚀 打开应用按钮被点击")
        Log.d(TAG, "Widget ID: $widgetId")
        
        val memberId = config.memberId() ?: ""
        val fullUri = "FaTaskListX://openTaskListByMember" +
            "?memberId=$memberId" +
            "&openInSwitchMode=${config.openInSwitchMode()}"
        
        Log.d(TAG, "打开应用 URI: $fullUri")
        launchUri(fullUri)
    }

    /**
     * 刷新按钮被点击
     */
    fun onRefreshClicked() {
        Log.d(TAG, "🔄 刷新按钮被点击")
        Log.d(TAG, "Widget ID: $widgetId")
        
        // Unlike onOpenAppClicked, this needs a real memberId: null skips the refresh instead of
        // falling back to an empty string.
        val memberId = config.memberId()
        val dateCode = dateProvider.today()
        
        if (memberId != null) {
            Log.d(TAG, "memberId: $memberId, dateCode: $dateCode")
            MemberTokenStore.refresh(context, memberId, dateCode)
        } else {
            Log.w(TAG, "⚠️ 无法获取 memberId，跳过刷新")
        }
    }

    /**
     * 启动 URI
     */
    private fun launchUri(fullUri: String) {
        // Every deep link from this class goes through activityLauncher, which by default is a
        // DefaultActivityLauncher.
        activityLauncher.launch(context, fullUri)
    }

    companion object {
        private const val TAG = "FaTaskListXActionHandler"
    }
}
