// Stand-in for React Native Firebase's app package: the package the app adds to its ReactHost.
package io.invertase.firebase.app

import com.facebook.react.ReactPackage

class ReactNativeFirebaseAppPackage : ReactPackage
