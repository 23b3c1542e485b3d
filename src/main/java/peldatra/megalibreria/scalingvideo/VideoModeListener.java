/*
 * Callbacks VideoScaleListener fires when a pinch switches between small and full-screen modes.
 */
package peldatra.megalibreria.scalingvideo;

public interface VideoModeListener
{
	public void miniscreenMode();

	public void fullscreenMode();
}
