/*
 * Holds the JWT token and the authentication failure count for one SDK instance. Tokens arrive
 * through processAuthenticationData or processJwtToken and are stored in an atomic reference. When
 * a request fails authentication, onAuthenticationFailure marks the stored token inactive, but
 * only if it matches the failed request's token and identifier, and it counts each such
 * invalidation. The count is reset when the app goes to the background, through the listener that
 * initialiseListeners registers when JWT is enabled. It is also reset on user change, which drops
 * the token as well. notifyOnFailure builds an error from a server response and hands it to the
 * registered listener on the main thread. getInstance keeps one handler per instance id.
 */
package com.moengage.core.internal.authorization

import android.content.Context
import com.moengage.core.internal.debugger.validate
import com.moengage.core.internal.lifecycle.LifecycleManager
import com.moengage.core.internal.listeners.AppBackgroundListenerInternal
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.SdkStatus
import com.moengage.core.internal.model.network.authentication.AuthenticationErrorResponse
import com.moengage.core.internal.rest.NetworkAuthenticationData
import com.moengage.core.internal.rest.interceptor.InterceptorRequestHandler
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.core.model.authentication.AuthenticationData
import com.moengage.core.model.authentication.OnAuthenticationError
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

internal class AuthenticationHandler(private val sdkInstance: SdkInstance) : AppBackgroundListenerInternal, InterceptorRequestHandler {

    private val tag = "Core_AuthenticationHandler"

    /**
     * Set by registerAuthenticationErrorListener, and while it is null, notifyOnFailure reports
     * nothing.
     */
    private var errorListener : OnAuthenticationError? = null

    /**
     * Counts only failures that invalidated the stored token; it is read through
     * getFailureCountInSession and set back to zero on background and on user change.
     */
    private val failureCount: AtomicInteger = AtomicInteger(0)
    /**
     * Null until a token is processed and again after a user change; it holds an inactive copy
     * after invalidation.
     */
    private val tokenRef: AtomicReference<JwtTokenData> = AtomicReference(null)

    internal fun getTokenData(): JwtTokenData? = tokenRef.get()

    internal fun getFailureCountInSession(): Int = failureCount.get()

    internal fun initialiseListeners() {
        // With JWT disabled, no background listener is registered, so only onUserChange or a
        // direct resetFailureCount can clear the count.
        if (!sdkInstance.initConfig.networkRequestConfig.networkAuthorizationConfig.isJwtEnabled) {
            sdkInstance.logger.log(Logger.WARN) {
                "$tag initialiseListeners(): Authorization is not enabled"
            }
            return
        }
        LifecycleManager.addBackgroundListener(this)
    }

    internal fun onSdkStateChanged(sdkStatus: SdkStatus) {
        // Both conditions must hold: the SDK must be enabled and JWT must be configured, otherwise
        // no listener is registered.
        if (!sdkStatus.isEnabled || !sdkInstance.initConfig.networkRequestConfig.networkAuthorizationConfig.isJwtEnabled) {
            sdkInstance.logger.log(Logger.WARN) {
                "$tag onSdkStateChanged(): checks failed, cannot process further"
            }
            return
        }
        sdkInstance.logger.log(Logger.DEBUG) {
            "$tag onSdkStateChanged(): Will validate device if needed"
        }
        initialiseListeners()
    }

    /**
     * To reset the failure count, when app goes in background.
     */
    override fun onAppBackground(context: Context) {
        try {
            resetFailureCount()
        } catch (t: Throwable) {
            sdkInstance.logger.log(Logger.ERROR, t) {
                "$tag onAppBackground() : "
            }
        }
    }

    /**
     * On user change,
     * 1. Clear the cache token
     */
    internal fun onUserChange() {
        try {
            // With JWT disabled, the cached token and the failure count are left as they are.
            if (!sdkInstance.initConfig.networkRequestConfig.networkAuthorizationConfig.isJwtEnabled) {
                sdkInstance.logger.log {
                    "$tag onUserChange(): Authorization is not enabled"
                }
                return
            }
            sdkInstance.logger.log {
                "$tag onUserChange(): Removing the cached token"
            }
            tokenRef.set(null)
            resetFailureCount()
        } catch (t: Throwable) {
            sdkInstance.logger.log(Logger.ERROR, t) {
                "$tag onUserChange(): "
            }
        }
    }

    internal fun processAuthenticationData(data: AuthenticationData) {
        when (data) { is AuthenticationData.Jwt -> {
            processJwtToken(data.token, data.userIdentifier)
        } }
    }

    internal fun processJwtToken(token: String, userIdentifier: String) {
        if (!sdkInstance.initConfig.networkRequestConfig.networkAuthorizationConfig.isJwtEnabled) {
            sdkInstance.logger.log(Logger.WARN) {
                "$tag processJwtToken(): Authorization is not enabled"
            }
            validate(IllegalStateException("Authorization is not enabled"))
            return
        }

        // A blank token or identifier is dropped with only a warning, and any token already stored
        // is kept.
        if (token.isBlank() || userIdentifier.isBlank()) {
            sdkInstance.logger.log(Logger.WARN) {
                "$tag processJwtToken(): Invalid token or user identifier"
            }
            return
        }
        sdkInstance.logger.log {
            "$tag processJwtToken() : userIdentifier: $userIdentifier"
        }
        // A new token always starts active and replaces the earlier one, even one that was
        // invalidated.
        tokenRef.set(JwtTokenData(token, userIdentifier, true))
        sdkInstance.logger.log {
            "$tag processJwtToken(): Token processed"
        }
    }

    internal fun isTokenActive(): Boolean {
        // Returns false both when no token is stored and when the stored token has been
        // invalidated.
        return tokenRef.get()?.isActive == true
    }

    /**
     * When the request fails with response code which is not retryable,
     * we need to invalidate the current token, so, it won't be use further in any new request
     */
    private fun invalidateToken(data: NetworkAuthenticationData.Jwt): Boolean {
        sdkInstance.logger.log {
            "$tag invalidateToken() : $data"
        }
        val token = tokenRef.get()
        sdkInstance.logger.log {
            "$tag invalidateToken() : Current Token: $token"
        }
        // Both token and identifier must match, which protects a newer token: if token A was used
        // for the request and B was stored afterwards, a failure for A returns false and B stays
        // active.
        if (token?.token == data.token && token.userIdentifier == data.identifier) {
            sdkInstance.logger.log {
                "$tag invalidateToken(): Invalidating token"
            }
            // Stores a copy with isActive false and the same token and identifier, so
            // isTokenActive now returns false.
            tokenRef.set(tokenRef.get()?.copy(isActive = false))
            return true
        }
        sdkInstance.logger.log {
            "$tag invalidateToken(): Token/UserIdentifier mismatch, not invalidating the token"
        }
        return false
    }

    internal fun onAuthenticationFailure(data: NetworkAuthenticationData) {
        sdkInstance.logger.log {
            "$tag onAuthenticationFailure() : data: $data"
        }
        val hasInvalidated = when (data) { is NetworkAuthenticationData.Jwt -> {
            invalidateToken(data)
        } }
        sdkInstance.logger.log {
            "$tag onAuthenticationFailure() : hasInvalidated: $hasInvalidated"
        }
        // Failures whose data does not match the stored token leave the count unchanged.
        if (hasInvalidated) {
            failureCount.incrementAndGet()
        }
    }

    internal fun registerAuthenticationErrorListener(listener: OnAuthenticationError?) {
        errorListener = listener
    }

    internal fun notifyOnFailure(response: AuthenticationErrorResponse) {
        try {

            val error = getAuthenticationErrorFromResponse(response, sdkInstance)

            // The listener is copied to a local so that the null check and the posted lambda use
            // the same listener even if registration changes in between.
            val listener = errorListener

            if (listener != null) {
                sdkInstance.logger.log {
                    "$tag notifyOnFailure(): Notifying error listener $listener"
                }
                // The listener's onError is run through postOnMainThread rather than on the
                // calling thread.
                CoreUtils.postOnMainThread {
                    listener.onError(error)
                }
            }

        } catch (t: Throwable) {
            sdkInstance.logger.log(Logger.ERROR, t) {
                "$tag notifyOnFailure() : "
            }
        }
    }

    internal fun resetFailureCount() {
        failureCount.set(0)
    }

    companion object {

        /**
         * Keyed by instance id, and no entry is ever removed here.
         */
        private val instances = mutableMapOf<String, AuthenticationHandler>()

        internal fun getInstance(sdkInstance: SdkInstance): AuthenticationHandler {
            // Double-checked lookup: the unlocked read is the fast path, and the second read
            // inside synchronized stops two threads from each creating a handler for the same id.
            return instances[sdkInstance.instanceMeta.instanceId] ?: synchronized(instances) {
                return instances[sdkInstance.instanceMeta.instanceId] ?: AuthenticationHandler(sdkInstance).also {
                    instances[sdkInstance.instanceMeta.instanceId] = it
                }
            }
        }
    }
}
