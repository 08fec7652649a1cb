package hl.productor.fxlib;

import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the native renderer's configuration (the renderer itself is not rebuilt): the
 * static settings and limits that the screens read and write.
 */
public class FxConfig {
	/** The renderer exports 1080p. */
	public static boolean support1080p = true;
	/** Hardware encoding is switched on. */
	public static boolean hwEncode = false;
	/** The largest frame the renderer takes. */
	public static int maxWidth = 1920;
	public static int maxHeight = 1088;
	/** The longest short side a free user may edit; above it the pro version is needed. */
	public static int maxFreeResolution = 1080;
	/** Video background: 1 white, 2 black, 3 blurred (gauss). */
	public static int videoBackgroundType = 3;
	public static boolean isGaussBackground = true;
	/** The music screen's volume slider sets the selected sound only, not every sound and voice. */
	public static boolean singleSoundVolume = false;
	/** The shared render thread is freed when a screen stops. */
	public static boolean releaseRenderThreadOnStop = false;
	/** The export's frame size, and the size the user's quality choice falls back to. */
	public static int outputWidth = 640;
	public static int outputHeight = 480;
	public static int defaultWidth = 0;
	public static int defaultHeight = 0;

	/** Hardware export needs a codec surface input, from Android 4.3 on. */
	public static boolean supportHwExport(Context context) {
		return Build.VERSION.SDK_INT >= 18;
	}
}
