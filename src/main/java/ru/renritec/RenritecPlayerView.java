/*
 * Shows a MediaPlayer's video inside a black RelativeLayout and lets callers stack extra views
 * around it. The outer view owns a lazily created MediaPlayer. The inner PlayerSurfaceView owns
 * the SurfaceView, passes its holder to that player through surface callbacks, and letterboxes it
 * once videoSizeChange reports the video dimensions. The inherited add, remove and reorder methods
 * do nothing, so children change only through attachView, deattachView, viewBringToTop and
 * viewPutBackward, and those act only on views recorded in pluginViews.
 */
package ru.renritec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class RenritecPlayerView extends RelativeLayout
{
	private final PlayerSurfaceView								playerSurfaceView;
	private MediaPlayer											mediaPlayer;
	private final LayoutParams									layoutParams;
	private ArrayList<View>										pluginViews		= new ArrayList<View>();

	protected class PlayerSurfaceView extends ViewGroup
	{
		private SurfaceView										surface;

		private int												_videoWidth;
		private int												_videoHeight;
		/**
		 * Set by videoSizeChange so that the next onLayout recomputes the frame even when the
		 * container bounds have not changed.
		 */
		private boolean											_forceLayout;

		public PlayerSurfaceView(Context context)
		{
			this(context, null);
		}

		public PlayerSurfaceView(Context context, AttributeSet attrs)
		{
			super(context, attrs);

			surface = new SurfaceView(context);
			surface.getHolder().addCallback(surfaceCallbackListener);

			// Reads the outer layoutParams, so the outer constructor must assign that field before
			// it creates this view.
			super.addView(surface, layoutParams);

		}

		public void videoSizeChange(int width, int height)
		{
			_videoWidth = width;
			_videoHeight = height;

			_forceLayout = true;
			requestLayout();
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b)
		{
			if (_forceLayout || changed)
			{
				if (_videoHeight * _videoHeight > 0)
				{
					_forceLayout = false;
					final float aspectRatio = (float) _videoWidth / (float) _videoHeight;
					final int w = r - l;
					final int h = b - t;

					final float viewAspectRatio = (float) w / (float) h;
					// letterbox: keep the video's aspect ratio centered inside the container
					if (aspectRatio > viewAspectRatio)
					{
						// The video is wider than the container, so the surface gets the full
						// width and a reduced, vertically centered height. For 1920x1080 video in
						// a 1000x1000 view, scaledHeight is (int)(1000/1.778)=562, giving top 219
						// and bottom 781.
						final int scaledHeight = (int) (w / aspectRatio);
						surface.layout(0, (h - scaledHeight) / 2, w, (h + scaledHeight) / 2);
					}
					else
					{
						// The video is narrower, so the surface gets the full height and a
						// reduced, horizontally centered width. For 640x480 video in a 1920x1080
						// view, scaledWidth is 1440, giving left 240 and right 1680.
						final int scaledWidth = (int) (h * aspectRatio);
						surface.layout((w - scaledWidth) / 2, 0, (w + scaledWidth) / 2, h);
					}
				}
				else
				{
					surface.layout(l, t, r, b);
				}
			}
		}

		/**
		 * Ties the surface lifecycle to the outer player. getMediaPlayer creates a player if none
		 * exists, so a surface can appear before any playback setup.
		 */
		protected SurfaceHolder.Callback	surfaceCallbackListener	= new SurfaceHolder.Callback()
																	{

																		@Override
																		public void surfaceChanged(SurfaceHolder holder,
																				int format, int width, int height)
																		{
																			final Surface surface = holder.getSurface();
																			if (surface != null && surface.isValid())
																			{
																				getMediaPlayer().setDisplay(holder);
																			}
																		}

																		@Override
																		public void surfaceCreated(SurfaceHolder holder)
																		{
																			final Surface surface = holder.getSurface();
																			if (surface != null && surface.isValid())
																			{
																				getMediaPlayer().setDisplay(holder);
																				getMediaPlayer().setScreenOnWhilePlaying(true);
																			}
																		}

																		@Override
																		public void surfaceDestroyed(SurfaceHolder holder)
																		{
																			getMediaPlayer().setDisplay(null);
																		}
																	};
	}

	public RenritecPlayerView(Context context)
	{
		this(context, null);
	}

	public RenritecPlayerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setBackgroundColor(Color.BLACK);
		setPadding(0, 0, 0, 0);
		// Must be created before playerSurfaceView below, because that view's constructor reads
		// it.
		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		playerSurfaceView = new PlayerSurfaceView(context);
		super.addView(playerSurfaceView, layoutParams);

	}

	/**
	 * Inherited child management is a no-op, so outside code cannot add, remove or reorder
	 * children; the plugin methods call the super versions instead.
	 */
	@Override
	public void addView(View child) {}

	@Override
	public void removeView(View view) {}

	@Override
	public void removeAllViews() {}

	@Override
	public void removeViewAt(int index) {}

	@Override
	public void removeViewInLayout(View view) {}

	@Override
	public void removeViews(int start, int count) {}

	@Override
	public void removeViewsInLayout(int start, int count) {}

	@Override
	public void removeAllViewsInLayout() {}

	@Override
	public void bringChildToFront(View child) {}

	public boolean attachView(View view)
	{
		if (pluginViews.contains(view) == false)
		{
			pluginViews.add(view);
			super.addView(view, layoutParams);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Removes only views added through attachView; for the player surface or an unknown view it
	 * returns false.
	 */
	public boolean deattachView(View view)
	{
		if (pluginViews.contains(view))
		{
			pluginViews.remove(view);
			super.removeView(view);
			return true;
		}
		else
		{
			return false;
		}
	}

	public void viewBringToTop(View view)
	{
		if (pluginViews.contains(view))
		{
			super.bringChildToFront(view);
		}
	}

	public void viewPutBackward(View view)
	{
		// Re-inserting at index 0 places the view beneath every other child, including the player
		// surface.
		if (pluginViews.contains(view))
		{
			super.removeView(view);
			super.addView(view, 0, layoutParams);
		}
	}

	public void setSurfaceVisibility(int visibility)
	{
		playerSurfaceView.setVisibility(visibility);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}

	/**
	 * Creates the player on first use, whether from this class or a surface callback, and returns
	 * that same instance afterwards.
	 */
	public MediaPlayer getMediaPlayer()
	{
		if (mediaPlayer == null)
		{
			mediaPlayer = new MediaPlayer();
		}
		return mediaPlayer;
	}

	/**
	 * Call this when the video dimensions are known so the surface is laid out again at that
	 * aspect ratio.
	 */
	public void videoSizeChange(int width, int height)
	{
		playerSurfaceView.videoSizeChange(width, height);
	}
}
