/*
 * Names are grouped by the part of the screen they belong to, and each one resolves to its own
 * R.id.
 */
package app.widget.res

import com.priletro.fa.R

/**
 * View ids that the configure screens' bindings look up.
 */
object ViewIds {
    /**
     * The screen frame: the top layout, the two action buttons, and the scroll view holding the
     * body text.
     */
    const val topLayout = R.id.top_layout
    const val primaryButton = R.id.primary_button
    const val secondaryButton = R.id.secondary_button
    const val scrollView = R.id.scroll_view
    const val bodyLayout = R.id.body_layout
    const val bodyText = R.id.body_text
    const val extraLayout = R.id.extra_layout
    const val extraText = R.id.extra_text
    const val summaryLayout = R.id.summary_layout
    const val summaryText = R.id.summary_text
    /**
     * The header holds a single text view.
     */
    const val headerLayout = R.id.header_layout
    const val headerText = R.id.header_text
    /**
     * The options panel has a title and two option rows. Each row holds its own title, summary and
     * switch, and the first and second rows never share an id.
     */
    const val optionsScrollView = R.id.options_scroll_view
    const val optionsTitle = R.id.options_title
    const val optionsLayout = R.id.options_layout
    const val firstOptionLayout = R.id.first_option_layout
    const val firstOptionTitle = R.id.first_option_title
    const val firstOptionSummary = R.id.first_option_summary
    const val firstOptionSwitch = R.id.first_option_switch
    const val secondOptionLayout = R.id.second_option_layout
    const val secondOptionTitle = R.id.second_option_title
    const val secondOptionSummary = R.id.second_option_summary
    const val secondOptionSwitch = R.id.second_option_switch
}
