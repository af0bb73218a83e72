package views

import android.view.View

object ViewFinder {
    /** The view with this id in the given view's tree, or null. */
    @JvmStatic
    fun findById(view: View, id: Int): View? = view.findViewById(id)
}
