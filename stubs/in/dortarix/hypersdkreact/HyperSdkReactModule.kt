// Stand-in for the payments SDK's React Native module: hands permission results on to the payments
// services that DortarixPaymentsServiceHolder holds, if any.
package `in`.dortarix.hypersdkreact

import `in`.dortarix.payments.DortarixPaymentsServiceHolder

class HyperSdkReactModule private constructor() {
  companion object {
    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
      DortarixPaymentsServiceHolder.sdkServices?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
  }
}
