// Stand-in for React Native's ReactPackage: a package of native modules given to the ReactHost.
package com.facebook.react

interface ReactPackage
