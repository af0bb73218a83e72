/*
 * Each concrete provider passes a widget object's updateWidget to the base class as its drawer.
 * The base class's onUpdate then calls that drawer once for every widget id the system asks to
 * refresh.
 */
package com.priletro.fa

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import app.widget.fa.AchievementWidget
import app.widget.fa.BalanceTrendWidget
import app.widget.fa.DailyTaskWidget
import app.widget.fa.GiftWidget
import app.widget.fa.MonthlyTaskWidget
import app.widget.fa.ProductivityWidget
import app.widget.fa.WeeklyTaskWidget

/**
 * The image widgets' providers: each redraws its widgets one by one through its drawer.
 */
abstract class FaImageWidgetProvider(
    private val draw: (Context, AppWidgetManager, Int) -> Unit
) : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            // Each id is drawn on its own, in array order, and an empty array draws nothing. If
            // one draw throws, the remaining ids are not drawn.
            draw(context, appWidgetManager, appWidgetId)
        }
    }
}

/**
 * FaAchievement and the six providers below differ only in the drawer they pass.
 */
class FaAchievement : FaImageWidgetProvider(AchievementWidget::updateWidget)

class FaBalanceTrend : FaImageWidgetProvider(BalanceTrendWidget::updateWidget)

class FaGift : FaImageWidgetProvider(GiftWidget::updateWidget)

class FaProductivity : FaImageWidgetProvider(ProductivityWidget::updateWidget)

class FaTaskDaily : FaImageWidgetProvider(DailyTaskWidget::updateWidget)

class FaTaskWeekly : FaImageWidgetProvider(WeeklyTaskWidget::updateWidget)

class FaTaskMonthly : FaImageWidgetProvider(MonthlyTaskWidget::updateWidget)
