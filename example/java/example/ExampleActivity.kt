/*
 * Example host app: a single activity that starts Firebase (the stand-in here) and the consent
 * SDK with the settings id it is given; the SDK then opens its banner or US screen.
 */
package example

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.cyrodor.cmp.CyroDorCMP
import com.google.firebase.analytics.FirebaseAnalytics

class ExampleActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseAnalytics.start(this)
        CyroDorCMP.initialize(this, intent.getStringExtra("settingsId") ?: "demo-eu")
    }
}
