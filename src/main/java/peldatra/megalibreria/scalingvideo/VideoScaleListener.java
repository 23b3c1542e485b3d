/*
 * Turns a pinch on a ScalingVideoView into a mode change. The span between the fingers is taken at
 * the start and at the end of the gesture, and the sign of the difference decides between
 * fullscreen and miniscreen.
 */
package peldatra.megalibreria.scalingvideo;

import android.view.ScaleGestureDetector;

public class VideoScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
	private int								initialSpan			= 0;
	private int								finalSpan				= 0;
	private ScalingVideoView	scalingVideoView = null;

	public VideoScaleListener(ScalingVideoView vw)
	{
		scalingVideoView = vw;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		initialSpan = (int) detector.getCurrentSpan();
		return super.onScaleBegin(detector);
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
		finalSpan = (int) detector.getCurrentSpan();

		// span difference
		if (finalSpan - initialSpan > 0)
		{
			if (!scalingVideoView.isFullscreen() && scalingVideoView.getModeListener() != null)
			{
				scalingVideoView.setFullscreen(true);
				scalingVideoView.getModeListener().fullscreenMode();
			}
		}

		if (finalSpan - initialSpan < 0)
		{
			if (scalingVideoView.isFullscreen() && scalingVideoView.getModeListener() != null)
			{
				scalingVideoView.setFullscreen(false);
				scalingVideoView.getModeListener().miniscreenMode();
			}
		}
		super.onScaleEnd(detector);

		// Reset so the next gesture starts from fresh values.
		initialSpan = 0;
		finalSpan = 0;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		return super.onScale(detector);
	}
}
