/*
 * Starts the app's single activity and, once created, sets its Compose content to
 * ComposableSingletons.mainContent.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(content = ComposableSingletons.mainContent)
    }
}
