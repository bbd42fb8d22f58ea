/*
 * Stand-in for the cocos2d-x engine's activity (the engine is native and not rebuilt here).
 * A plain Activity, so that RAVM, which extends it, can run.
 */
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Empty body, so no GL surface view is set up, unlike the cocos2d-x activity.
 */
public class Cocos2dxActivity extends Activity {
}
