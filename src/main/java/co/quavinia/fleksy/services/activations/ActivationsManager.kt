/*
 * Keeps the keyboard license activation state in step with the supplied credentials and version.
 * It uses three helpers: a status manager that stores the state, a whitelist check, and a request
 * manager that asks for activation. Callers run initialize once to store the callbacks, then call
 * onConfigurationChanged or performActivationIfNeeded. The updating flag blocks overlapping
 * requests. The disposable holds the pending request so that a credential change can drop it
 * before its result arrives.
 */
package co.quavinia.fleksy.services.activations

import android.content.Context
import android.provider.Settings
import android.util.Log
import co.quavinia.fleksy.services.activations.models.ActivationCredentials
import co.quavinia.fleksy.services.activations.models.ActivationStatus
import co.quavinia.fleksy.services.time.DefaultTimeProvider
import com.fleksy.services.library.activation.ActivationRequestManager
import com.fleksy.services.library.activation.ActivationResult
import com.fleksy.services.library.activation.ActivationStatusManager
import com.fleksy.services.library.activation.ActivationStorage
import com.fleksy.services.library.activation.InvalidActivationResult
import com.fleksy.services.library.activation.UnknownActivationResult
import com.fleksy.services.library.activation.ValidActivationResult
import com.fleksy.services.library.activation.WhitelistManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers

class ActivationsManager(context: Context, initialStatus: ActivationStatus, retryWaitTimeWhenValid: Long) {
    private var activationChangedCallback: (() -> Unit)? = null
    private var activationUnknownCallback: (() -> Unit)? = null
    private var activationUnchangedCallback: (() -> Unit)? = null

    private val requestManager: ActivationRequestManager
    private val statusManager: ActivationStatusManager
    private val whitelistManager: WhitelistManager
    /**
     * Starts as an already-disposed handle, so calling dispose in updateLicenseCredentials does
     * nothing before any request has been made.
     */
    private var disposable: Disposable
    private var licenseVersion: String
    /**
     * Set just before the request is subscribed and cleared in onUpdate or onUpdateError. While it
     * is true, performActivationIfNeeded returns without any callback.
     */
    private var updating = false

    private val packageName: String = context.packageName

    val activationStatus: ActivationStatus
        get() = statusManager.status

    companion object {
        private const val TAG = "FleksySDK"
    }
    
    init {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        requestManager = ActivationRequestManager(packageName, androidId)
        whitelistManager = WhitelistManager()
        statusManager = ActivationStatusManager(initialStatus, retryWaitTimeWhenValid, ActivationStorage(context), DefaultTimeProvider())
        // Same default that onConfigurationChanged uses for a null version.
        licenseVersion = "0"
        disposable = Disposables.disposed()
    }

    private fun requestActivation(): ActivationResult = requestManager.requestActivation(statusManager.credentials, licenseVersion)

    fun initialize(
        activationCredentials: ActivationCredentials,
        version: String?,
        activationChangedCallback: () -> Unit,
        activationUnknownCallback: (() -> Unit)? = null,
        activationUnchangedCallback: (() -> Unit)? = null
    ) {
        // Credentials are stored before the callbacks are set, so the second
        // updateLicenseCredentials call inside onConfigurationChanged compares against these
        // stored credentials.
        updateLicenseCredentials(activationCredentials)

        this.activationChangedCallback = activationChangedCallback
        this.activationUnknownCallback = activationUnknownCallback
        this.activationUnchangedCallback = activationUnchangedCallback

        onConfigurationChanged(activationCredentials, version)
    }

    fun onConfigurationChanged(activationCredentials: ActivationCredentials, version: String?) {
        val credentialsChanged = updateLicenseCredentials(activationCredentials)
        // Example: licenseVersion is "0" and version is null, so "0" != null is true. Because
        // licenseVersion stays "0" afterwards, every call with a null version reaches
        // performActivationIfNeeded again.
        if (credentialsChanged || licenseVersion != version) {
            licenseVersion = version ?: "0"
            performActivationIfNeeded()
        }
    }

    /**
     * Checks run in this order: in-flight guard, whitelist, needsUpdate, empty credentials, and
     * finally the network request. A whitelisted package is marked valid without any request.
     */
    fun performActivationIfNeeded() {
        if (updating) {
            return
        }

        if (whitelistManager.isWhitelisted(statusManager.credentials, packageName)) {
            if (statusManager.setValid()) {
                activationChangedCallback?.invoke()
            } else {
                activationUnchangedCallback?.invoke()
            }
            Log.i(TAG, "Keyboard license valid (aid:${packageName})")
            return
        }

        // When the status manager says no refresh is due, the stored status is kept and only the
        // unchanged callback fires.
        if (!statusManager.needsUpdate()) {
            activationUnchangedCallback?.invoke()
            return
        }

        // An empty key or secret marks the license invalid without sending a request.
        if (statusManager.credentials.isEmptyCredentials) {
            if (statusManager.setInvalid()) {
                activationChangedCallback?.invoke()
            } else {
                activationUnchangedCallback?.invoke()
            }
            Log.e(TAG, "Keyboard license not valid: empty")
            return
        }

        // Set before subscribing, so any call that arrives while the request is pending is
        // ignored.
        updating = true

        // The callable runs requestActivation through the scheduler chain given here. A result
        // goes to onUpdate and a thrown error goes to onUpdateError.
        disposable = Single.fromCallable { requestActivation() }
            .x(Schedulers.b())
            .u(AndroidSchedulers.mainThread())
            .subscribe(::onUpdate, ::onUpdateError)
    }

    /**
     * The boolean returned by updateStatus alone decides which callback fires; the logging only
     * reports the result type.
     */
    fun onUpdate(state: ActivationResult) {
        val didChange = statusManager.updateStatus(state)
        state.let {
            when(it) {
                is InvalidActivationResult -> Log.e(TAG, "Keyboard license not valid: ${it.reason}")
                is ValidActivationResult -> Log.i(TAG, "Keyboard license valid (cid:${it.response.cid}, rid:${it.response.rid})")
                is UnknownActivationResult -> Log.e(TAG, "Keyboard license unknown: ${it.reason}")
            }
        }

        when {
            didChange -> activationChangedCallback?.invoke()
            else -> activationUnchangedCallback?.invoke()
        }

        // Cleared only after the callbacks have run, so a callback that calls
        // performActivationIfNeeded is ignored at this point.
        updating = false
    }

    fun onUpdateError(error: Throwable) {
        // After any error the unknown callback fires, whatever the stored status is.
        statusManager.onUpdateError()
        Log.w(TAG, "Keyboard license unable to verify: ${error.message ?: error.toString()}")
        activationUnknownCallback?.invoke()
        updating = false
    }

    private fun updateLicenseCredentials(activationCredentials: ActivationCredentials): Boolean {
        val didChange = statusManager.updateCredentials(activationCredentials)
        if (didChange) {
            // Disposing drops a pending request made with the old credentials, so its result never
            // reaches onUpdate.
            disposable.dispose()
        }
        return didChange
    }
}
