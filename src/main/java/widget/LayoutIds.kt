/*
 * Every configure-screen row name points at fa_config_item, the layout that holds ViewIds' title
 * and check views.
 */
package widget

import com.priletro.fa.R

object LayoutIds {
    const val achievementItem = R.layout.fa_config_item
    const val memberItem = R.layout.fa_config_item
    const val memberItemLayout = R.layout.fa_config_item
    const val taskItem = R.layout.fa_config_item
    const val taskItemLayout = R.layout.fa_config_item
    const val giftItemLayout = R.layout.fa_config_item
}
