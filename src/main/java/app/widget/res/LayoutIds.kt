/*
 * Layout ids for the configure screens. footer and list both name fa_config_list.
 */
package app.widget.res

import com.priletro.fa.R

object LayoutIds {
    const val card = R.layout.fa_config_card
    const val detail = R.layout.fa_config_detail
    const val footer = R.layout.fa_config_list
    const val list = R.layout.fa_config_list
    const val header = R.layout.fa_config_header
    const val settings = R.layout.fa_config_settings
}
