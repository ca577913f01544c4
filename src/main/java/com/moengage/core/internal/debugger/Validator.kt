package com.moengage.core.internal.debugger

import com.moengage.core.internal.logger.Logger

/**
 * Reports a wrong use of the SDK by the app: logged as an error with its stack trace.
 */
fun validate(throwable: Throwable) {
    Logger.print(Logger.ERROR, throwable) { "Core_Validator validate() : ${throwable.message}" }
}
