package app.intent

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

object DeepLinkIntents {
    /** Opens activityClass with the deep link as its data; links that differ give separate intents. */
    fun getPendingIntent(context: Context, activityClass: Class<out Activity>, uri: Uri): PendingIntent {
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may be a receiver rather than an
        // activity.
        val intent = Intent(context, activityClass).setData(uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Android 12 and later require a mutability flag; the intent is never changed after this.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
