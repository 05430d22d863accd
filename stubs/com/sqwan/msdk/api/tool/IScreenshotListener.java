/*
 * Stand-in for the 37wan SDK's screenshot callback: the SDK asks the game for a picture of its screen.
 */
package com.sqwan.msdk.api.tool;

import android.graphics.Bitmap;

public interface IScreenshotListener {
    Bitmap createScreenshot();
}
