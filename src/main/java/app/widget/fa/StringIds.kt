/*
 * String resource ids for the widget messages. noAccount and noAccountId are the same string, so
 * the account check shows one text whichever name is used.
 */
package app.widget.fa

import com.priletro.fa.R

object StringIds {
    const val noToken = R.string.widget_no_token
    const val noAccount = R.string.widget_no_account
    const val noAccountId = R.string.widget_no_account
    const val noMember = R.string.widget_no_member
    const val noTask = R.string.widget_no_task
    const val noGift = R.string.widget_no_gift
    const val noAchievement = R.string.widget_no_achievement
    const val noImage = R.string.widget_no_image
    const val memberRequired = R.string.widget_member_required
}
