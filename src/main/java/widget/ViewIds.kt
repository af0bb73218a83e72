package widget

import com.priletro.fa.R

/**
 * Every list row of the configure screens is one title and one check icon, under the names each
 * screen gives them.
 */
object ViewIds {
    /**
     * All the title names resolve to one view.
     */
    const val titleText = R.id.config_item_title
    const val nameText = R.id.config_item_title
    const val memberName = R.id.config_item_title
    const val memberNickname = R.id.config_item_title
    const val taskName = R.id.config_item_title
    const val taskTitle = R.id.config_item_title
    const val giftTitle = R.id.config_item_title
    /**
     * All the icon and check names resolve to one view.
     */
    const val checkIcon = R.id.config_item_check
    const val check = R.id.config_item_check
    const val selectIcon = R.id.config_item_check
    const val memberAvatar = R.id.config_item_check
    const val memberCheck = R.id.config_item_check
    const val taskCheck = R.id.config_item_check
    const val selectedIndicator = R.id.config_item_check
}
