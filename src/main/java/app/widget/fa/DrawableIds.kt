/*
 * Names the drawables that the widgets use: selected and unselected icons, checkbox states, and
 * status and check icons in normal, pending and success forms. There is one extra status icon for
 * fast check-in.
 */
package app.widget.fa

import com.priletro.fa.R

object DrawableIds {
    const val selectedIcon = R.drawable.fa_icon_select
    const val unselectedIcon = R.drawable.fa_icon_nselect
    const val checkboxChecked = R.drawable.fa_checkbox_on
    const val checkboxUnchecked = R.drawable.fa_checkbox_off
    const val statusNormal = R.drawable.fa_status_normal
    const val statusFastCheckIn = R.drawable.fa_status_fast
    const val statusPending = R.drawable.fa_status_pending
    const val statusSuccess = R.drawable.fa_status_success
    const val checkNormal = R.drawable.fa_check_normal
    const val checkPending = R.drawable.fa_check_pending
    const val checkSuccess = R.drawable.fa_check_success
}
