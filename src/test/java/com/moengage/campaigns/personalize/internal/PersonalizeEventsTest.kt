/*
 * Checks which personalization and offering events the tracking helpers report. The dispatcher
 * parses each body posted to /v1/sdk/report and queues every element of its events array
 * separately, answering all requests with a default response. Tests take events in turn with
 * next(), which fails after five seconds. Each test ends with a 500 ms poll that must find
 * nothing, proving that invalid input produced no event.
 */
package com.moengage.campaigns.personalize.internal

import com.moengage.core.DataCenter
import com.moengage.core.internal.SdkInstanceManager
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PersonalizeEventsTest {

    private val server = MockWebServer()
    private val events = LinkedBlockingQueue<JsonObject>()
    /**
     * Getters, so the application and default instance are looked up on each access rather than
     * when the test object is built.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val sdk get() = SdkInstanceManager.defaultInstance!!

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.path == "/v1/sdk/report") {
                    val body = Json.parseToJsonElement(request.body.readUtf8()).jsonObject
                    // Each event goes into the queue on its own, so one report carrying several
                    // events yields several next() results.
                    body["events"]!!.jsonArray.forEach { events.add(it.jsonObject) }
                }
                return MockResponse()
            }
        }
        server.start()
        System.setProperty(DataCenter.BASE_URL_PROPERTY, server.url("/").toString())
    }

    @After
    fun tearDown() {
        server.shutdown()
        System.clearProperty(DataCenter.BASE_URL_PROPERTY)
    }

    /**
     * The `!!` turns a five-second timeout into a NullPointerException that fails the test.
     */
    private fun next() = events.poll(5, TimeUnit.SECONDS)!!

    /**
     * The content of the primitive is its string form, so booleans compare as "true".
     */
    private fun JsonObject.text(key: String) = this[key]!!.jsonPrimitive.content

    @Test
    fun `experience maps with experience and cid are tracked, others only validated`() {
        // Only the first and third maps have both experience and cid, so exactly two events are
        // expected.
        trackExperienceEvent(
            context, sdk, "MOE_PERSONALIZATION_EXPERIENCE_SHOWN",
            listOf(mapOf("experience" to "e1", "cid" to "c1"), mapOf("experience" to "e2"), mapOf("experience" to "e3", "cid" to "c3"))
        )
        val first = next()
        assertEquals("MOE_PERSONALIZATION_EXPERIENCE_SHOWN", first.text("event_name"))
        assertEquals("c1", first["attributes"]!!.jsonObject.text("cid"))
        // The shown event is reported as non-interactive.
        assertEquals("true", first.text("non_interactive"))
        assertEquals("c3", next()["attributes"]!!.jsonObject.text("cid"))
        // The map without cid produced no event.
        assertNull(events.poll(500, TimeUnit.MILLISECONDS))
    }

    @Test
    fun `a clicked offering with experience attributes also tracks the message click`() {
        val offering = mapOf(
            "moe_offering_id" to "o", "moe_offering_name" to "n", "moe_offering_type" to "t",
            "moe_decision_policy_id" to "p", "moe_decision_policy_name" to "pn"
        )
        // A click with experience attributes yields two events. They may arrive in either order,
        // so the names are compared as a set.
        trackOfferingEvent(context, sdk, "MOE_OFFERING_CLICKED", offering, true, mapOf("experience" to "e", "cid" to "c"))
        val names = setOf(next(), next()).map { it.text("event_name") }.toSet()
        assertEquals(setOf("MOE_OFFERING_CLICKED", "MOE_PERSONALIZATION_MESSAGE_CLICKED"), names)
        // Without moe_offering_type the offering is rejected. Only the complete map on the next
        // call produces an event.
        trackOfferingEvent(context, sdk, "MOE_OFFERING_SHOWN", offering - "moe_offering_type")
        trackOfferingEvent(context, sdk, "MOE_OFFERING_SHOWN", offering)
        assertEquals("o", next()["attributes"]!!.jsonObject.text("moe_offering_id"))
        assertNull(events.poll(500, TimeUnit.MILLISECONDS))
    }
}
