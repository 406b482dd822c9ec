/*
 * Holds the SharedPreferences that the US regime stores its consent state in.
 */
package app.consent

import android.content.SharedPreferences

class PrefsHolder(val prefs: SharedPreferences)
