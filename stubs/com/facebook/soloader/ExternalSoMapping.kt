// Stand-in for SoLoader's ExternalSoMapping: the type of a native library mapping.
package com.facebook.soloader

interface ExternalSoMapping
