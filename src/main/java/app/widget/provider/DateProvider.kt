package app.widget.provider

import java.time.LocalDate

interface DateProvider {
    fun today(): String
}

/** Today's date code as taskListXData writes it: yyyy-MM-dd, local time. */
class DefaultDateProvider : DateProvider {
    /**
     * LocalDate prints as ISO yyyy-MM-dd, so a date of today compares equal to a stored date code.
     */
    override fun today(): String = LocalDate.now().toString()
}
