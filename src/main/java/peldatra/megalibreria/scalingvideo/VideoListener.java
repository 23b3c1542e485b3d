/*
 * Callbacks ScalingVideoView uses for start, completion and playback errors in place of its own
 * handling.
 */
package peldatra.megalibreria.scalingvideo;

public interface VideoListener
{
	public void onStartListener();

	public void onCompletionListener();

	public void onErrorListener();
}
