// Stand-in for Crashlytics (com.crashlytics.android): the artifact is not served by any package
// registry here. A kit that does nothing; Fabric.with only keeps it.
package com.crashlytics.android

/**
 * Crash-reporting kit handed to Fabric.with; it reports nothing.
 */
class Crashlytics
