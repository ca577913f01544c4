/*
 * Sends analytics events for personalized experiences and offerings. Each tracking function
 * submits a job to the instance's task handler. Inside the job, each attribute map is checked for
 * its required keys, turned into event properties with the interactive flag, and passed to
 * MoEAnalyticsHelper.trackEvent under the instance id. A map that lacks a required key is passed
 * to validate instead. trackOfferingEvent also calls trackExperienceEvent when the offering event
 * is MOE_OFFERING_CLICKED and experience attributes are present. Errors thrown inside the jobs are
 * logged, not rethrown.
 */
package com.moengage.campaigns.personalize.internal

import android.content.Context
import com.moengage.campaigns.core.internal.utils.attributesToProperties
import com.moengage.core.analytics.MoEAnalyticsHelper
import com.moengage.core.internal.debugger.validate
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance

/**
 * Prefix for every log message written by these functions.
 */
private const val TAG = "CAMPAIGNS_CORE_1.3.0_Utils"

/**
 * Track experience event
 */
internal fun trackExperienceEvent(
    context: Context,
    sdkInstance: SdkInstance,
    eventName: String,
    attributes: List<Map<String, Any>>,
    isInteractive: Boolean = false
) {
    // The tracking work is wrapped in a job and submitted to the instance's task handler instead
    // of running inline in this call.
    sdkInstance.taskHandler.submit(
        Job(
            "TRACK_EXPERIENCE_EVENT",
            false,
            {
                // A throw at any step ends the loop at that map, so the maps after it are not
                // tracked, and the error is only logged.
                try {
                    sdkInstance.logger.log(
                        message = {
                            "$TAG trackExperienceEvent(): eventName: $eventName, will track ${attributes.size} events"
                        }
                    )
                    // Each map becomes its own event, so a list of three valid maps gives three
                    // trackEvent calls with the same eventName, and an empty list tracks nothing.
                    attributes.forEach { attribute ->
                        sdkInstance.logger.log(message = {
                            "$TAG trackExperienceEvent(): attributes: $attribute"
                        })
                        // Only the presence of the "experience" and "cid" keys is checked, not the
                        // types or contents of their values.
                        if (isValidExperience(attribute)) {
                            MoEAnalyticsHelper.trackEvent(
                                context = context,
                                eventName = eventName,
                                properties = attribute.attributesToProperties(isInteractive),
                                sdkInstance.instanceMeta.instanceId
                            )
                        } else {
                            // A map missing a key is never tracked; it is reported through
                            // validate as an UnsupportedOperationException.
                            validate(
                                UnsupportedOperationException(
                                    "Invalid `experience_context` attributes, one or more keys are missing"
                                )
                            )
                        }
                    }
                } catch (e: Throwable) {
                    sdkInstance.logger.log(Logger.ERROR, e) {
                        "$TAG trackExperienceEvent(): "
                    }
                }
            }
        )
    )
}

/**
 *  Check, if experience has valid keys or not
 */
internal fun isValidExperience(attributes: Map<String, Any>): Boolean =
    attributes.containsKey("experience") && attributes.containsKey("cid")

/**
 * Track offering event
 */
internal fun trackOfferingEvent(
    context: Context,
    sdkInstance: SdkInstance,
    eventName: String,
    offeringAttributes: Map<String, Any>,
    isInteractive: Boolean = false,
    experienceAttribute: Map<String, Any>? = null
) {
    // This outer try covers submitting the job and the chained click event, while failures inside
    // the job are handled by the inner catch.
    try {
        sdkInstance.taskHandler.submit(
            Job(
                "TRACK_OFFERING_EVENT",
                false,
                {
                    try {
                        sdkInstance.logger.log(message = {
                            "$TAG trackOfferingEvent(): eventName: $eventName, will track ${offeringAttributes.size}, events attributes: $offeringAttributes"
                        })
                        // The event is tracked only when all five offering and decision policy
                        // keys are present, so a map missing moe_decision_policy_name alone is
                        // rejected.
                        if (isValidOffering(offeringAttributes)) {
                            MoEAnalyticsHelper.trackEvent(
                                context = context,
                                eventName = eventName,
                                properties = offeringAttributes.attributesToProperties(
                                    isInteractive
                                ),
                                sdkInstance.instanceMeta.instanceId
                            )
                        } else {
                            validate(
                                UnsupportedOperationException(
                                    "Invalid `offering_context` attributes, one or more keys are missing"
                                )
                            )
                        }
                    } catch (e: Throwable) {
                        sdkInstance.logger.log(Logger.ERROR, e) {
                            "$TAG trackOfferingEvent(): "
                        }
                    }
                }
            )
        )
        /**
         * If, event name is OFFERING_CLICKED then
         * track PERSONALIZATION_MESSAGE_CLICKED event
         */
        if (eventName == "MOE_OFFERING_CLICKED" && experienceAttribute != null && experienceAttribute.isNotEmpty()) {
            // The experience map is wrapped in a one-element list, so exactly one
            // MOE_PERSONALIZATION_MESSAGE_CLICKED event is submitted with the same interactive
            // flag, and its keys are checked apart from the offering's.
            trackExperienceEvent(
                context = context,
                sdkInstance = sdkInstance,
                eventName = "MOE_PERSONALIZATION_MESSAGE_CLICKED",
                attributes = listOf(experienceAttribute),
                isInteractive = isInteractive
            )
        }
    } catch (e: Throwable) {
        sdkInstance.logger.log(Logger.ERROR, e) {
            "$TAG trackOfferingEvent(): "
        }
    }
}

/**
 *  Check, if offering has valid keys or not
 */
internal fun isValidOffering(attributes: Map<String, Any>): Boolean =
    attributes.containsKey("moe_offering_id") && attributes.containsKey("moe_offering_name") &&
        attributes.containsKey("moe_offering_type") && attributes.containsKey("moe_decision_policy_id") &&
        attributes.containsKey("moe_decision_policy_name")
