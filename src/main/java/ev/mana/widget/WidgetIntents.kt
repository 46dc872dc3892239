/*
 * Builds intents and Glance click actions that open a host-app activity from a widget. The openApp
 * helpers set new-task and clear-top flags, while deepLinkAction sends a VIEW intent with the
 * parsed URI without them.
 */
package ev.mana.widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.glance.action.Action
import androidx.glance.appwidget.action.actionStartActivity

/**
 * Launches the host app in a new task, clearing any activities above the target.
 */
fun openAppIntent(context: Context, activity: Class<*>): Intent {
    return Intent(context, activity).addFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK or
            Intent.FLAG_ACTIVITY_CLEAR_TOP
    )
}

fun openAppAction(context: Context, activity: Class<*>): Action {
    return actionStartActivity(openAppIntent(context, activity))
}

/**
 * Opens the app with an optional intent action and string extras.
 */
fun openAppIntent(
    context: Context,
    activity: Class<*>,
    action: String? = null,
    extras: Map<String, String> = emptyMap(),
): Intent {
    // The two-argument call resolves to the two-parameter overload, not back to this one, because
    // Kotlin prefers the candidate needing no defaults. A null action leaves the action unset.
    return openAppIntent(context, activity).apply {
        action?.let { setAction(it) }
        extras.forEach { (key, value) -> putExtra(key, value) }
    }
}

fun openAppAction(
    context: Context,
    activity: Class<*>,
    action: String? = null,
    extras: Map<String, String> = emptyMap(),
): Action {
    return actionStartActivity(openAppIntent(context, activity, action, extras))
}

fun deepLinkAction(
    context: Context,
    uri: String,
    activity: Class<*>,
): Action {
    // Naming the activity explicitly sends the URI to that class, whatever other apps' intent
    // filters declare.
    return actionStartActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri), context, activity))
}
