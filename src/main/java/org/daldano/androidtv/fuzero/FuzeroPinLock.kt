/*
 * Lays a full-screen PIN overlay over each started activity and keeps it in step with the current
 * session and unlock state. Lifecycle callbacks attach one FrameLayout per activity and track the
 * foreground activity. They lock on every pause not marked by internalTransition, and when the
 * last started activity stops; a screen-off broadcast also locks. render hides the activity's
 * other content children, saving their visibility in hidden, and builds a form from mode, message
 * and busy; revealAll restores those children once unlocked. Check, recovery and submit work runs
 * in main-thread coroutines, and activation.begin() supplies a generation that current() compares
 * later. install must run first so the callbacks, receiver and both polling loops exist.
 */
package org.daldano.androidtv.fuzero

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.work.WorkManager

import java.util.WeakHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

import org.daldano.androidtv.auth.repository.Session
import org.daldano.androidtv.auth.repository.SessionRepository
import org.daldano.androidtv.auth.store.AuthenticationStore
import org.daldano.androidtv.ui.playback.PlaybackControllerContainer
import org.daldano.androidtv.ui.startup.StartupActivity
import org.daldano.playback.core.PlaybackManager
import org.koin.core.context.GlobalContext

/**
 * Draws the PIN gate above the app's activities.
 */
internal object FuzeroPinLock : Application.ActivityLifecycleCallbacks {
    /**
     * SupervisorJob keeps one failing child from cancelling the other loops and requests.
     * Main.immediate runs every launched body on the main thread, where the views and these plain
     * fields are used.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * The single in-flight check, recovery or submit job. check() will not start another while it
     * is active, and lock() cancels it.
     */
    private var request: Job? = null
    /**
     * Started by startPoll when an activity resumes unlocked. It is cancelled on every pause and
     * by lock().
     */
    private var poll: Job? = null
    internal val activation = PinActivation()

    /**
     * Last session accepted by ensureSession. With null, isLocked() is false and StartupActivity
     * is left visible.
     */
    internal var session: Session? = null
    /**
     * Set on resume and cleared on pause; most actions return early while it is null.
     */
    private var foreground: Activity? = null
    /**
     * Activity whose next pause should not lock. It is cleared by that pause, or when no started
     * activity remains.
     */
    private var internalSource: Activity? = null
    /**
     * Activities between onStart and onStop; an empty set is treated as the app leaving the
     * screen.
     */
    private val started = mutableSetOf<Activity>()
    /**
     * Weak keys, so this long-lived object does not keep a destroyed activity or its overlay
     * alive.
     */
    private val screens = WeakHashMap<Activity, FrameLayout>()
    /**
     * Original visibility of each content child that render hid, restored by revealAll and
     * revealActivity.
     */
    private val hidden = WeakHashMap<View, Int>()
    /**
     * busy disables inputs and buttons while a request runs. mode chooses which form render
     * builds, and message is the line shown under the title.
     */
    internal var busy = false
    internal var mode = "check"
    internal var message = "Vérification du code parental…"
    /** True while render() draws a PIN form, whose typed input a re-render would wipe. */
    private val pinInput get() = mode in setOf("verify", "create", "change", "reset")
    /**
     * lock() sets this to false; unlocked exposes it read-only.
     */
    internal val _unlocked = MutableStateFlow(false)
    val unlocked = _unlocked.asStateFlow()

    /** True only while unlocked with an activity in the foreground. */
    @JvmStatic
    fun canPlay() = _unlocked.value && foreground != null

    /**
     * True only after playback was explicitly requested on the current
     * unlocked activity.
     */
    @JvmStatic
    fun canStartPlayback() = canPlay() && activation.playbackRequested

    /** Records the deliberate parent request before an upstream player starts. */
    @JvmStatic
    fun requestPlayback() = canPlay() && activation.requestPlayback()

    /** True while FUZERO must deny all playback routes. */
    @JvmStatic
    fun isLocked() = session != null && !_unlocked.value

    /**
     * Callbacks are registered first so that activities created afterwards get FLAG_SECURE and an
     * overlay.
     */
    fun install(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
        // Cancels all pending background work.
        WorkManager.getInstance(application).cancelAllWork()
        // Any screen-off broadcast locks, whatever activity is showing.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) = lock()
        }
        // On API 33+ the receiver is registered with RECEIVER_NOT_EXPORTED; older versions use the
        // two-argument overload.
        val filter = IntentFilter(Intent.ACTION_SCREEN_OFF)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            application.registerReceiver(receiver, filter)
        }
        scope.launch {
            while (isActive) {
                // Every 5 seconds, while locked with a foreground activity and no PIN form on
                // screen, the PIN state is re-checked. runCatching keeps an exception from ending
                // the loop.
                delay(5_000)
                // With no foreground activity this tick is skipped, but the loop keeps running.
                val activity = foreground ?: continue
                // check() returns early while a request is active, so repeated ticks never stack
                // requests.
                if (isLocked() && !pinInput) activity.runOnUiThread {
                    runCatching { check() }
                    renderAll()
                }
            }
        }
        // Redraws only when canPlay() or canStartPlayback() changes. The initial nulls force a
        // render on the first tick. Example: the activity pauses while unlocked, canPlay() turns
        // false, and all overlays are redrawn.
        scope.launch {
            var seenCapability: Boolean? = null
            var seenPlayback: Boolean? = null
            while (isActive) {
                delay(1_000)
                val capability = canPlay()
                val playback = canStartPlayback()
                if (capability != seenCapability || playback != seenPlayback) {
                    seenCapability = capability
                    seenPlayback = playback
                    renderAll()
                }
            }
        }
    }

    /**
     * Sessions are compared field by field: userId, accessToken and serverId. Any difference
     * locks, swaps the session, redraws and, if an activity is in front, starts a check. This
     * includes null against non-null, or the same user with a new token.
     */
    fun ensureSession(value: Session?) {
        if (value?.userId == session?.userId && value?.accessToken == session?.accessToken && value?.serverId == session?.serverId) return
        lock()
        session = value
        renderAll()
        if (value != null && foreground != null) check()
    }

    /**
     * Records that the next lifecycle pause was caused by an in-app transition
     * (for example Settings -> Play). Any real background transition still locks.
     */
    fun internalTransition(source: Activity) {
        internalSource = source
    }

    /**
     * Hides the soft keyboard attached to the given activity.
     */
    fun dismissKeyboard(activity: Activity) {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }

    fun lock() {
        // The token and the open activation are captured before state is cleared, so the close
        // call uses this session's token even if the session changes later.
        val activationSessionToken = session?.accessToken
        val activeActivation = activation.close()
        _unlocked.value = false
        request?.cancel()
        request = null
        poll?.cancel()
        poll = null
        // After this reset render shows the Réessayer button, because mode "check" with busy false
        // draws no PIN form.
        busy = false
        mode = "check"
        message = "Saisissez votre code parental pour continuer."
        pausePlayers()
        renderAll()
        // closeActivation runs only when an activation was open and a token existed.
        if (activeActivation != null && activationSessionToken != null) scope.launch {
            closeActivation(activationSessionToken, activeActivation)
        }
    }

    /**
     * Each player lookup has its own runCatching. A missing definition or failed pause for one
     * player does not skip the other.
     */
    private fun pausePlayers() {
        runCatching {
            val container = GlobalContext.get().get<PlaybackControllerContainer>()
            container.playbackController?.pause()
        }
        runCatching { GlobalContext.get().get<PlaybackManager>().state.pause() }
    }

    /**
     * True only if begin() has not run since generation was taken, the session still equals
     * expected, and an activity is in front.
     */
    internal fun current(generation: Long, expected: Session?) = activation.generation == generation && session == expected && foreground != null

    /**
     * Calls for a replaced session or without a foreground activity are ignored. lock() cancels
     * any running request before begin() issues a new generation.
     */
    internal fun recoverAuthentication(expected: Session) {
        if (session != expected || foreground == null) return
        lock()
        val generation = activation.begin()
        busy = true
        // The busy auth_check state draws no form or retry button. Only Quitter and a disabled Se
        // déconnecter remain.
        mode = "auth_check"
        message = "Vérification de votre session FUZERO…"
        renderAll()
        request = scope.launch { recoverSession(expected, generation) }
    }

    /**
     * Does nothing without a session or foreground activity, or while a request is running. Resume
     * and the 5-second loop can both call it safely.
     */
    fun check() {
        val expected = session ?: return
        if (foreground == null) return
        if (request?.isActive == true) return
        val generation = activation.begin()
        busy = true
        mode = "check"
        message = "Vérification du code parental…"
        renderAll()
        request = scope.launch { checkPin(expected, generation) }
    }

    private fun submit(inputs: Map<String, String>) {
        val expected = session ?: return
        if (busy || foreground == null) return
        // The mode is captured now, so switching forms while the request runs does not change
        // which operation is sent.
        val operation = mode
        val pin = inputs["pin"].orEmpty()
        // Example: in create, pin 123456 with confirmation 123465 fails here, and no request is
        // made. In verify the confirmation is not checked.
        if (!PinApi.validPin(pin) || (operation != "verify" && inputs["confirmation"] != pin)) {
            message = "Saisissez 6 chiffres et confirmez exactement le nouveau code."
            renderAll(); return
        }
        if (operation == "change" && !PinApi.validPin(inputs["currentPin"].orEmpty())) {
            message = "Saisissez 6 chiffres et confirmez exactement le nouveau code."
            renderAll(); return
        }
        if ((operation == "create" || operation == "reset") && inputs["password"].isNullOrEmpty()) {
            message = "Saisissez le mot de passe de votre compte FUZERO."
            renderAll(); return
        }
        // begin() runs before activation.id is read for the payload. requireNotNull throws if
        // create or verify has no id.
        val generation = activation.begin()
        val payload = if (operation == "create" || operation == "verify") inputs + ("activationId" to requireNotNull(activation.id)) else inputs
        busy = true
        message = "Vérification en cours…"
        renderAll()
        request = scope.launch { submitPin(operation, expected, payload, generation) }
    }

    /**
     * Cancels any previous poll so only one runs.
     */
    internal fun startPoll() {
        poll?.cancel()
        poll = scope.launch { pollActivation() }
    }

    /**
     * Only allowed while unlocked with an activity in front. It relocks, starts a new activation
     * and opens the change form with busy false, so the fields are enabled.
     */
    fun manage() {
        if (!canPlay()) return
        lock()
        activation.begin()
        mode = "change"
        message = "Mon compte → Sécurité → Code parental"
        renderAll()
    }

    /**
     * Any exception that is not a PinFailure gets the generic service message. RATE_LIMITED clamps
     * retryAfter to at least 1: 0 becomes 1 secondes.
     */
    internal fun errorText(exception: Exception): String {
        val error = exception as? PinFailure ?: return "Service du code parental indisponible. Vérifiez Internet, puis réessayez."
        return when (error.code) {
            "PIN_INVALID" -> "Code incorrect. Veuillez réessayer."
            "AUTH_REQUIRED" -> "La session doit être vérifiée avant de poursuivre."
            "RATE_LIMITED" -> "Trop de tentatives. Réessayez dans ${error.retryAfter.coerceAtLeast(1)} secondes."
            "PIN_ALREADY_CONFIGURED", "PIN_NOT_CONFIGURED", "ACTIVATION_CLOSED" -> "Le code a changé sur un autre appareil. Sélectionnez Réessayer."
            "PASSWORD_INVALID" -> "Mot de passe du compte incorrect."
            else -> "Service du code parental indisponible. Vérifiez Internet, puis réessayez."
        }
    }

    internal fun renderAll() {
        // Iterates over a snapshot of the attached activities; each one is drawn according to its
        // own case in render.
        screens.keys.toList().forEach(::render)
    }

    /**
     * Stale buttons do nothing: it returns if the session changed, the repository holds another
     * session, or this activity is no longer in front.
     */
    private fun signOut(activity: Activity, expected: Session?) {
        if (session != expected) return
        val repository = GlobalContext.get().get<SessionRepository>()
        if (repository.currentSession.value != expected || foreground != activity) return
        lock()
        // Drop the stored access token so this user must sign in again.
        expected?.let { current ->
            val authStore = GlobalContext.get().get<AuthenticationStore>()
            val user = authStore.getUser(current.serverId, current.userId)
            // The stored token is cleared only if it still equals the session's token, so a newer
            // sign-in is left intact.
            if (user != null && user.accessToken == current.accessToken) authStore.putUser(current.serverId, current.userId, user.copy(accessToken = null))
        }
        repository.destroyCurrentSession()
        // CLEAR_TASK with NEW_TASK drops the existing back stack before StartupActivity opens.
        activity.startActivity(
            Intent(activity, StartupActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK),
        )
        activity.finish()
    }

    internal fun revealAll() {
        // Restores hidden views in every activity, not just the foreground one, then forgets them.
        hidden.toMap().forEach { (view, visibility) -> view.visibility = visibility }
        hidden.clear()
        screens.values.forEach { it.visibility = View.GONE; it.removeAllViews() }
        val activity = foreground ?: return
        val window = activity.window ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    /**
     * Restores only this activity's direct content children and empties its overlay; other
     * activities stay covered.
     */
    private fun revealActivity(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        for (index in 0 until content.childCount) {
            val view = content.getChildAt(index)
            hidden.remove(view)?.let { view.visibility = it }
        }
        screens[activity]?.let { overlay ->
            overlay.visibility = View.GONE
            overlay.removeAllViews()
        }
    }

    /**
     * Case order matters. With no session, StartupActivity is revealed so sign-in stays usable.
     * The foreground activity is revealed when unlocked. Every other case, including an unlocked
     * activity not in front, draws the overlay.
     */
    private fun render(activity: Activity) {
        val overlay = screens[activity] ?: return
        val currentSession = session
        if (currentSession == null && activity is StartupActivity) {
            revealActivity(activity)
            return
        }
        if (_unlocked.value && foreground === activity) {
            revealAll()
            return
        }
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        for (index in 0 until content.childCount) {
            val child = content.getChildAt(index)
            if (child !== overlay) {
                // putIfAbsent keeps the first recorded visibility, so a second render does not
                // save INVISIBLE as the original.
                hidden.putIfAbsent(child, child.visibility)
                // INVISIBLE -- not GONE -- keeps each upstream screen at its
                // current measured size while the overlay is shown.
                child.visibility = View.INVISIBLE
            }
        }
        overlay.visibility = View.VISIBLE
        // Moves the overlay above any content child added after attach.
        overlay.bringToFront()
        // The form is rebuilt from scratch each time, so typed text is lost. That is why the
        // 5-second loop skips PIN forms.
        overlay.removeAllViews()
        val scroll = ScrollView(activity).apply { isFillViewport = true }
        val body = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            // 24dp converted to pixels.
            val pad = (24 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        }
        scroll.addView(body, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        overlay.addView(scroll, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val fields = mutableMapOf<String, EditText>()
        fun label(text: String, size: Float) = TextView(activity).apply { this.text = text; textSize = size; setTextColor(Color.WHITE); gravity = Gravity.CENTER; setPadding(0, 6, 0, 8) }
        fun field(name: String, hint: String, password: Boolean = false): EditText = EditText(activity).apply {
            this.hint = hint; contentDescription = hint; setTextColor(Color.WHITE); setHintTextColor(Color.LTGRAY)
            // isSaveEnabled false keeps typed values out of saved instance state.
            inputType = if (password) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD else InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD; isSingleLine = true; isSaveEnabled = false; isEnabled = !busy
            transformationMethod = PasswordTransformationMethod.getInstance()
            // Only numeric PIN fields are capped at 6 characters; the password field has no length
            // limit.
            if (!password) filters = arrayOf(InputFilter.LengthFilter(6))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
            // Width is 420dp capped at screen width minus 64px. Example: at density 2 that is
            // 840px, so a 720px-wide screen gets 656px.
            layoutParams = LinearLayout.LayoutParams((420 * resources.displayMetrics.density).toInt().coerceAtMost(resources.displayMetrics.widthPixels - 64), ViewGroup.LayoutParams.WRAP_CONTENT)
        }.also { fields[name] = it; body.addView(TextView(activity).apply { text = hint; setTextColor(Color.WHITE) }); body.addView(it) }
        fun button(text: String, enabled: Boolean = true, onClick: () -> Unit) = Button(activity).apply { this.text = text; isEnabled = enabled; setOnClickListener { onClick() }; body.addView(this) }
        body.addView(label("FUZERO · Code parental", 26f))
        body.addView(label(message, 16f))
        if (pinInput) {
            if (mode == "change") field("currentPin", "Ancien code parental")
            if (mode == "create" || mode == "reset") field("password", "Mot de passe du compte FUZERO", true)
            field("pin", if (mode == "verify") "Code parental · 6 chiffres" else "Nouveau code · 6 chiffres")
            if (mode != "verify") field("confirmation", "Confirmez le nouveau code")
            button(if (mode == "verify") "Déverrouiller" else "Enregistrer le code", !busy) {
                // Values are copied and the fields cleared before submit, so the text does not
                // stay in the views.
                val values = fields.mapValues { it.value.text.toString() }
                fields.values.forEach { it.text.clear() }
                submit(values)
            }
            // Toggles reset to verify, and verify or change to reset.
            if (mode != "create") button(if (mode == "reset") "Revenir au code parental" else "Code oublié · vérifier mon mot de passe", !busy) { mode = if (mode == "reset") "verify" else "reset"; message = "Le mot de passe du compte permet de choisir un nouveau code."; renderAll() }
        } else if (!busy) {
            if (mode == "reconnect") {
                button("Se reconnecter") { signOut(activity, currentSession) }
            } else {
                button(if (mode == "auth_error") "Réessayer le service PIN" else "Réessayer") { check() }
            }
        }
        // Skipped in reconnect, where Se reconnecter already signs out.
        if (mode != "reconnect") button("Se déconnecter", !busy) { signOut(activity, currentSession) }
        button("Quitter FUZERO") { lock(); activity.finishAffinity() }
        // Focuses the first field added (mutableMapOf keeps insertion order). Otherwise it takes
        // body child 2, the first button after the title and message. Nothing is focused while
        // busy.
        if (!busy) (fields.values.firstOrNull() ?: body.getChildAt(2))?.requestFocus()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Keeps the PIN screen out of screenshots and the Recents preview.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * Runs once per activity. The overlay is clickable and focusable so touches and focus do not
     * reach the hidden views beneath. It starts GONE and render decides what to show.
     */
    private fun attach(activity: Activity) {
        if (screens.containsKey(activity)) return
        val overlay = FrameLayout(activity).apply {
            setBackgroundColor(Color.rgb(16, 12, 23))
            isClickable = true; isFocusable = true
            isSaveEnabled = false
            visibility = View.GONE
        }
        activity.findViewById<ViewGroup>(android.R.id.content).addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        screens[activity] = overlay
        render(activity)
    }

    override fun onActivityStarted(activity: Activity) { started.add(activity); attach(activity) }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityResumed(activity: Activity) {
        // foreground is set before ensureSession so the check it may start is not skipped. A
        // second check below then returns early because that request is active.
        foreground = activity
        ensureSession(GlobalContext.get().get<SessionRepository>().currentSession.value)
        if (_unlocked.value) {
            revealAll()
            startPoll()
        } else if (session != null) {
            check()
        }
    }
    override fun onActivityPaused(activity: Activity) {
        // Clearing foreground first makes canPlay() false and stops new requests.
        foreground = null
        poll?.cancel()
        // An in-app transition pauses players and covers only this activity, leaving the unlocked
        // state intact.
        if (internalSource === activity) {
            internalSource = null
            pausePlayers()
            render(activity)
        } else {
            lock()
        }
    }
    /**
     * When the last started activity stops, the app is treated as backgrounded: it locks and drops
     * any pending internal transition.
     */
    override fun onActivityStopped(activity: Activity) { started.remove(activity); if (started.isEmpty()) { internalSource = null; lock() } }
    override fun onActivityDestroyed(activity: Activity) { screens.remove(activity); started.remove(activity) }
}
