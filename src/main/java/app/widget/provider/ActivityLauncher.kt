package app.widget.provider

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.priletro.fa.MainActivity

interface ActivityLauncher {
    fun launch(context: Context, uri: String)
}

/** Opens the app's main screen with the deep link as its data. */
class DefaultActivityLauncher : ActivityLauncher {
    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start the activity from a non-activity context.
     */
    override fun launch(context: Context, uri: String) {
        val intent = Intent(context, MainActivity::class.java)
            .setData(Uri.parse(uri))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
