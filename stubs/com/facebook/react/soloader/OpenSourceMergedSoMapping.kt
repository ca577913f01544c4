// Stand-in for React Native's OpenSourceMergedSoMapping: the mapping of merged native libraries
// given to SoLoader (no native library exists on the JVM).
package com.facebook.react.soloader

import com.facebook.soloader.ExternalSoMapping

object OpenSourceMergedSoMapping : ExternalSoMapping
