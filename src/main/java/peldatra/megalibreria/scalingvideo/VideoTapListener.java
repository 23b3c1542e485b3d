/*
 * Turns a double tap on a ScalingVideoView into a switch of its fullscreen flag, then tells the
 * view's mode listener which mode is now active. With no listener the tap is consumed and nothing
 * changes.
 */
package peldatra.megalibreria.scalingvideo;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A double tap switches the video between fullscreen and miniscreen, as a pinch does in
 * VideoScaleListener.
 */
public class VideoTapListener extends GestureDetector.SimpleOnGestureListener
{
	private ScalingVideoView	scalingVideoView = null;

	public VideoTapListener(ScalingVideoView vw)
	{
		scalingVideoView = vw;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		// As for a pinch, the flag changes only when a mode listener exists.
		if (scalingVideoView.getModeListener() != null)
		{
			// The new mode is the opposite of the current flag. It is stored on the view before
			// the listener hears of it, so the listener reads the updated state.
			boolean fullscreen = !scalingVideoView.isFullscreen();
			scalingVideoView.setFullscreen(fullscreen);
			if (fullscreen)
				scalingVideoView.getModeListener().fullscreenMode();
			else
				scalingVideoView.getModeListener().miniscreenMode();
		}
		// Returning true consumes the double tap even when no listener exists.
		return true;
	}
}
