// Stand-in for com.crashlytics.android.Crashlytics (not served): the crash-reporting kit that LaunchActivity hands
// to Fabric. Crash reports would go to an outside service, so this kit only exists.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
