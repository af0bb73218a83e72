// Stand-in for the app's main screen, an outside program. It only shows the deep link that the
// widgets opened it with.
package com.priletro.fa

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = intent.dataString ?: "" })
    }
}
