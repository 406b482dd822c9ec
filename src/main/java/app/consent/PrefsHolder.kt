/*
 * Takes SharedPreferences as a plain constructor parameter, keeping no property or members.
 */
package app.consent

import android.content.SharedPreferences

internal class PrefsHolder(prefs: SharedPreferences)
