// Stand-in for the payments SDK core's launch delegates (the SDK is not served by any registry here):
// what the SDK would use instead of its activity to start activities, send intent senders and ask for
// permissions. This stand-in launches nothing and asks for nothing, so it only keeps them.
package `in`.dortarix.hypersdk.ui

interface ActivityLaunchDelegate

interface IntentSenderDelegate

interface RequestPermissionDelegate
