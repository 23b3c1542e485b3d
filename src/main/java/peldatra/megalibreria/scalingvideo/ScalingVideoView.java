/*
 * A VideoView that shows a loading dialog while a video prepares, reports errors and completion
 * either to a VideoListener or through its own dialog, and keeps the playback position across
 * pause and resume. Each constructor registers the view as its own touch and prepared listener.
 * Touches go to a tap detector set up in init and to a scale detector that stays null until
 * setScaleDetector is called, for instance with a VideoScaleListener. startVideo picks the
 * handlers, loads the URL and starts playback, and onPrepared hides the loading dialog.
 */
package peldatra.megalibreria.scalingvideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import debugger.MyDebugger;

import peldatra.megalibreria.R;
import peldatra.megalibreria.strumenti.Caricamento;

public class ScalingVideoView extends VideoView implements View.OnTouchListener, MediaPlayer.OnPreparedListener
{
	private Context								context;

	private ScaleGestureDetector	scaleDetector		= null;
	private GestureDetector				gestureDetector	= null;
	private VideoListener					videoListener		= null;
	private VideoModeListener			modeListener		= null;
	/**
	 * Loading dialog shown by startVideo and onPause. It is dismissed when the player is prepared,
	 * on completion, or on the error dialog's OK.
	 */
	private Caricamento						caricamento		= null;
	/**
	 * URL and position kept so onResume can reload the video where it stopped.
	 */
	private String								lastUrl					= "";
	private int										lastSeek				= 0;
	/**
	 * Set only by onPause when playback was running, so onResume does nothing after pausing a
	 * video that was not playing.
	 */
	private boolean								paused					= false;
	/**
	 * Only read through isFullscreen; VideoScaleListener flips it when a pinch changes mode.
	 */
	private boolean								fullscreen			= false;

	public ScalingVideoView(Context context)
	{
		super(context);
		init(context);
		this.setOnTouchListener(this);
		this.setOnPreparedListener(this);
	}

	public ScalingVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
		this.setOnTouchListener(this);
		this.setOnPreparedListener(this);
	}

	public ScalingVideoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
		this.setOnTouchListener(this);
		this.setOnPreparedListener(this);
	}

	private void init(Context context)
	{
		this.context = context;
		caricamento = new Caricamento(context);
		// Cancelling the loading dialog, for instance with the back key, abandons playback and
		// tells the user with a toast.
		caricamento.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0)
			{
				Toast.makeText(ScalingVideoView.this.context, "Caricamento annullato.", Toast.LENGTH_LONG).show();
				stopVideoPlayback();
			}
		});
		// The same listener handles single and double taps, and its detector becomes the
		// gestureDetector field.
		VideoTapListener tap = new VideoTapListener(this);
		GestureDetector def = new GestureDetector(tap);
		def.setOnDoubleTapListener(tap);
		this.setGestureDetector(def);
	}

	public void onResume()
	{
		if (paused)
		{
			paused = false;
			// Reloads the URI rather than only calling start, then seeks to the saved position.
			this.setVideoURI(Uri.parse(lastUrl));
			this.seekTo(lastSeek);
			this.start();
		}
	}

	public void onDestroy()
	{
		System.out.println("DESTROY");
	}

	public void onPause()
	{
		System.out.println("PAUSE");
		if (this.isPlaying())
		{
			paused = true;
			lastSeek = this.getCurrentPosition();
			// Videos whose URL ends in .m3u8 resume from 0 instead of the saved position.
			if (lastUrl.endsWith(".m3u8"))
			{
				lastSeek = 0;
			}
			this.pause();
			// The loading dialog stays up until the player is prepared again after onResume.
			caricamento.show();
		}
	}

	public void startVideo(Context context, String url)
	{
		caricamento.show();
		MyDebugger.print("PLAYING VIDEO " + url);
		lastUrl = url;
		lastSeek = 0;
		// With a listener attached, errors and completion are only forwarded to it. Returning true
		// marks an error as handled, so MediaPlayer does not also call the completion listener.
		if (videoListener != null)
		{
			setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					videoListener.onErrorListener();
					return true;
				}
			});

			setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				public void onCompletion(MediaPlayer mp)
				{
					videoListener.onCompletionListener();
				}
			});
			videoListener.onStartListener();
		}
		else
		{
			// Without a listener the view handles errors itself: it shows an alert with text from
			// string resources, and its OK closes both dialogs and stops playback.
			setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					final AlertDialog allerta = new AlertDialog.Builder(context).create();
					allerta.setTitle(getResources().getString(R.string.video_error_title));
					allerta.setMessage(getResources().getString(R.string.video_error_message));
					allerta.setButton("OK", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							caricamento.dismiss();
							allerta.dismiss();
							stopVideoPlayback();
						}
					});
					allerta.show();
					return true;
				}
			});
			// Completion hides the loading dialog and stops playback.
			setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				public void onCompletion(MediaPlayer mp)
				{
					caricamento.dismiss();
					stopVideoPlayback();
				}
			});
		}
		// Clears any resume left pending by an earlier onPause, since lastUrl now names the new
		// video.
		this.paused = false;
		this.setVideoURI(Uri.parse(lastUrl));
		// lastSeek was just set to 0, so a new video always starts from the beginning.
		this.seekTo(lastSeek);
		this.start();
	}

	/**
	 * Besides stopping the player, it drops focus, any animation and the drawing cache.
	 */
	public void stopVideoPlayback()
	{
		this.stopPlayback();
		this.clearFocus();
		this.clearAnimation();
		this.destroyDrawingCache();
	}

	public ScaleGestureDetector getScaleDetector()
	{
		return scaleDetector;
	}

	public GestureDetector getGestureDetector()
	{
		return gestureDetector;
	}

	public void setScaleDetector(ScaleGestureDetector mScaleDetector)
	{
		this.scaleDetector = mScaleDetector;
	}

	public void setGestureDetector(GestureDetector gestureDetector)
	{
		this.gestureDetector = gestureDetector;
	}

	/**
	 * Always returns true, so every touch event is consumed here after both detectors see it.
	 */
	public boolean onTouch(View v, MotionEvent event)
	{
		// Let the ScaleGestureDetector inspect all events.
		if (scaleDetector != null)
			scaleDetector.onTouchEvent(event);
		if (gestureDetector != null)
			gestureDetector.onTouchEvent(event);
		return true;
	}

	public VideoListener getVideoListener()
	{
		return videoListener;
	}

	public VideoModeListener getModeListener()
	{
		return modeListener;
	}

	public boolean isFullscreen()
	{
		return fullscreen;
	}

	public void setFullscreen(boolean fullscreen)
	{
		this.fullscreen = fullscreen;
	}

	public void setVideoListener(VideoListener videoListener)
	{
		this.videoListener = videoListener;
	}

	public void setModeListener(VideoModeListener modeListener)
	{
		this.modeListener = modeListener;
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		caricamento.dismiss();
	}
}
