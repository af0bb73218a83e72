package app.refresh

import android.content.Context
import android.net.Uri
import android.widget.RemoteViews
import app.intent.DeepLinkIntents
import app.widget.fa.ViewIds
import com.priletro.fa.MainActivity

object WidgetRefresher {
    /** A tap on the task-list widget's message opens the app with its refresh link. */
    fun attachRefresh(context: Context, views: RemoteViews) {
        // The scheme and query are what the app matches to start a refresh.
        val uri = Uri.parse("FaTaskListX://refresh?message=refresh&homeWidget")
        // Only the message view takes this tap, so it works only while a message is shown.
        views.setOnClickPendingIntent(ViewIds.emptyMessage, DeepLinkIntents.getPendingIntent(context, MainActivity::class.java, uri))
    }
}
