// Stand-in for Unity's engine class, which the host brings: only the field this plug-in reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
  public static Activity currentActivity;
}
