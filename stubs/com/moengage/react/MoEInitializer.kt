// Stand-in for MoEngage's React Native plugin initializer: builds the MoEngage configuration and
// initialises the default instance.
package com.moengage.react

import android.content.Context
import com.moengage.core.MoEngage

object MoEInitializer {
  @JvmStatic
  fun initializeDefaultInstance(context: Context, builder: MoEngage.Builder) {
    MoEngage.initialiseDefaultInstance(builder.build())
  }
}
