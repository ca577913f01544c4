package com.moengage.core

/**
 * The MoEngage data center an app's data lives in, with the base URL of its API. The JVM system
 * property [BASE_URL_PROPERTY], when set, points every data center at that URL instead (tests and
 * tries use a local HTTP server).
 */
enum class DataCenter(internal val defaultBaseUrl: String) {
    DATA_CENTER_1("https://sdk-01.moengage.com"),
    DATA_CENTER_2("https://sdk-02.moengage.com"),
    DATA_CENTER_3("https://sdk-03.moengage.com"),
    DATA_CENTER_4("https://sdk-04.moengage.com"),
    DATA_CENTER_5("https://sdk-05.moengage.com");

    internal val baseUrl: String
        get() = System.getProperty(BASE_URL_PROPERTY) ?: defaultBaseUrl

    companion object {
        const val BASE_URL_PROPERTY = "moengage.base.url"
    }
}
