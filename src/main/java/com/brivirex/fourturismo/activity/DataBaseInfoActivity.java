/*
 * Shows one DataBasePoint, taken from the launching intent or from saved state, with its name,
 * description and image. If any route field is filled it also shows route details; otherwise it
 * shows contact buttons that open dial, email, web and map intents. An optional audio track is
 * loaded into a MediaPlayer from a path built from the audio name and the device language. onPause
 * releases that player and onResume rebuilds it. An action bar toggle fades a seek bar panel in or
 * out and starts or stops playback. While a player exists, a Handler refreshes the position every
 * UPDATE_FREQUENCY milliseconds. Tapping the image opens a route map when a KML name is set.
 */
package com.brivirex.fourturismo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirex.fourturismo.Protocol;
import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.RouteManager;
import com.brivirex.fourturismo.activity.base.BaseActivity;
import com.brivirex.fourturismo.enums.ViewMode;
import com.brivirex.fourturismo.imageloader.ImageLoad;
import com.brivirex.fourturismo.models.DataBasePoint;
import com.brivirex.fourturismo.utils.Utils;
import com.markupartist.android.widget.ActionBar;

import java.io.IOException;
import java.util.Locale;

public class DataBaseInfoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set once in onCreate by recoverDataBasePoint and read by every later handler.
	 */
	private DataBasePoint dataBasePoint;

	private ImageView image;
	private ImageView kmlImage;
	private TextView title;
	private TextView description;

	private SeekBar seekbar;
	private ImageButton playButton;
	private ImageButton stopButton;
	private TextView currentTime;
	private TextView totalTime;
	private TransitionDrawable playButtonDrawable;

	private ImageButton telf, mail, link, map;

	private MediaPlayer audioPlayer;
	private String phoneNumber;
	/**
	 * Milliseconds between position refreshes, and also the length of the play button's drawable
	 * transition; the action bar toggle uses half of it, 250 ms.
	 */
	private static final int UPDATE_FREQUENCY = 500;

	/**
	 * True while the seek bar panel is shown; the action bar toggle flips it.
	 */
	private boolean isLoadedAudioBar = false;
	/**
	 * True only between the start and end of a user drag, so onProgressChanged seeks the player
	 * only for user moves, not for updatePosition's own setProgress calls.
	 */
	private boolean isMoveingSeekBar = false;
	/**
	 * True while the play drawable is in its starting state at alpha 255; false once it has moved
	 * to its transitioned state at alpha 0.
	 */
	private boolean isPlayPressed = true;

	/**
	 * Created with the activity, so its callbacks run on that thread's looper and can touch views.
	 */
	private final Handler handler = new Handler();

	/**
	 * Posted by updatePosition, which posts it again while a player exists, forming a polling
	 * loop.
	 */
	private final Runnable updatePositionRunnable = new Runnable() {
		public void run() {
			updatePosition();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.database_info);

		// The intent extra wins over saved state.
		dataBasePoint = recoverDataBasePoint(savedInstanceState);

		// A point with any route data gets the route panel; only other points get contact buttons,
		// so telf, mail, link and map stay null for routes.
		if (isRoute()) {
			setTourDescription();
		} else {
			setBarButtons();
		}

		image = (ImageView) findViewById(R.id.image);
		kmlImage = (ImageView) findViewById(R.id.kml_image);

		image.setOnClickListener(this);
		kmlImage.setOnClickListener(this);

		if (dataBasePoint.getImagen() != null) {
			if (dataBasePoint.getImagen().startsWith("http://")) {
				ImageLoad.loadImageWithoutDiskCache(
						dataBasePoint.getImagen(), image);
			} else {
				ImageLoad.loadImageWithoutDiskCache("assets://common/"
						+ dataBasePoint.getImagen(), image);
			}
		} else {
			image.setVisibility(View.GONE);
		}

		if (dataBasePoint.getKml() == null) {
			kmlImage.setVisibility(View.GONE);
		}

		title = (TextView) findViewById(R.id.title);
		title.setText(dataBasePoint.getNombre());

		description = (TextView) findViewById(R.id.description);
		description.setText(dataBasePoint.getDescripcion());

		// Audio control instantiation, hidden by default
		playButton = (ImageButton) findViewById(R.id.play);
		playButton.setOnClickListener(this);
		// The cast requires the play button's drawable to be a TransitionDrawable.
		playButtonDrawable = (TransitionDrawable) playButton.getDrawable();

		stopButton = (ImageButton) findViewById(R.id.stop);
		stopButton.setOnClickListener(this);

		currentTime = (TextView) findViewById(R.id.current_time);
		totalTime = (TextView) findViewById(R.id.total_time);

		seekbar = (SeekBar) findViewById(R.id.seekbar);
		seekbar.setOnSeekBarChangeListener(seekBarChanged);

		// If loading fails, audioPlayer stays null and the play controls fall through to the toast
		// or dialog path.
		setAudio(dataBasePoint.getAudioName());

		playButtonDrawable.setAlpha(255);
		// Loads an instance of the action bar audio drawable and sets it to opaque.
		TransitionDrawable buttonBar = (TransitionDrawable) getResources()
				.getDrawable(R.drawable.audiobar_transition);
		buttonBar.setAlpha(255);
	}

	/**
	 * True when at least one of difficulty, topography, distance or time is non-null and
	 * non-empty; for example, distance "5 km" with the rest null gives true.
	 */
	private boolean isRoute() {
		return (dataBasePoint.getDificultad() != null && dataBasePoint
				.getDificultad().length() > 0)
				|| (dataBasePoint.getTopografia() != null && dataBasePoint
						.getTopografia().length() > 0)
				|| (dataBasePoint.getDistancia() != null && dataBasePoint
						.getDistancia().length() > 0)
				|| (dataBasePoint.getTiempo() != null && dataBasePoint
						.getTiempo().length() > 0);
	}

	private void setTourDescription() {
		((LinearLayout) findViewById(R.id.tour_description))
				.setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.distancia)).setText(dataBasePoint
				.getDistancia());
		((TextView) findViewById(R.id.tiempo)).setText(dataBasePoint.getTiempo());
		((TextView) findViewById(R.id.dificultad)).setText(dataBasePoint
				.getDificultad());
		((TextView) findViewById(R.id.topografia)).setText(dataBasePoint
				.getTopografia());
	}

	private void setBarButtons() {
		((RelativeLayout) findViewById(R.id.bar_buttons))
				.setVisibility(View.VISIBLE);

		// The landline is preferred; if both numbers are null, phoneNumber stays null and the
		// button is hidden.
		if (dataBasePoint.getTelefono() != null) {
			phoneNumber = dataBasePoint.getTelefono();
		} else if (dataBasePoint.getMovil() != null) {
			phoneNumber = dataBasePoint.getMovil();
		}

		// Contact buttons handle
		telf = (ImageButton) findViewById(R.id.telf);
		// The number must contain at least one digit: "948 123" shows the button, "n/a" hides it.
		if (phoneNumber != null && phoneNumber.matches(".*\\d+.*"))
			telf.setOnClickListener(this);
		else
			telf.setVisibility(View.GONE);

		mail = (ImageButton) findViewById(R.id.mail);
		if (dataBasePoint.getEmail() != null) {
			mail.setOnClickListener(this);
		} else {
			mail.setVisibility(View.GONE);
		}

		link = (ImageButton) findViewById(R.id.link);
		if (dataBasePoint.getWeb() != null) {
			link.setOnClickListener(this);
		} else {
			link.setVisibility(View.GONE);
		}

		map = (ImageButton) findViewById(R.id.location);
		// Both coordinates are needed to build the maps destination.
		if (dataBasePoint.getLatitud() != null
				&& dataBasePoint.getLongitud() != null) {
			map.setOnClickListener(this);
		} else {
			map.setVisibility(View.GONE);
		}
	}

	private void startAnimationPopIn() {
		final LinearLayout seekbarLayout = (LinearLayout) findViewById(R.id.seekbar_layout);
		Animation animation = AnimationUtils.loadAnimation(
				DataBaseInfoActivity.this, R.anim.fade_in);
		animation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
			}
		});
		// Cancels any running fade before the panel is made visible, so a fade-out still in
		// progress cannot hide it again.
		seekbarLayout.clearAnimation();
		seekbarLayout.setVisibility(View.VISIBLE);
		seekbarLayout.startAnimation(animation);
	}

	private void startAnimationPopOut() {
		final LinearLayout seekbarLayout = (LinearLayout) findViewById(R.id.seekbar_layout);
		Animation animation = AnimationUtils.loadAnimation(
				DataBaseInfoActivity.this, R.anim.fade_out);
		animation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// The panel is hidden only after the fade ends, so it stays on screen while it
				// fades out.
				seekbarLayout.setVisibility(View.GONE);
			}
		});
		seekbarLayout.clearAnimation();
		seekbarLayout.startAnimation(animation);
	}

	/**
	 * Returns null if neither the intent nor the saved bundle holds the point.
	 */
	private DataBasePoint recoverDataBasePoint(Bundle savedInstanceState) {
		if (getIntent().hasExtra(DataBasePointListActivity.DATABASE_POINT)) {
			return getIntent().getParcelableExtra(
					DataBasePointListActivity.DATABASE_POINT);
		} else if (savedInstanceState != null
				&& savedInstanceState
						.containsKey(DataBasePointListActivity.DATABASE_POINT)) {
			return savedInstanceState
					.getParcelable(DataBasePointListActivity.DATABASE_POINT);
		} else {
			return null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Resets the progress display, stops polling and moves the play drawable to its
		// transitioned state before storing the point for recreation.
		seekbar.setProgress(0);
		currentTime.setText(Utils.getFormatedMillis(0));
		totalTime.setText(Utils.getFormatedMillis(0));
		handler.removeCallbacks(updatePositionRunnable);

		playButtonDrawable.startTransition(UPDATE_FREQUENCY);
		playButtonDrawable.setAlpha(0);
		isPlayPressed = false;
		outState.putParcelable(DataBasePointListActivity.DATABASE_POINT,
				dataBasePoint);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The player is built again on every resume because onPause stops and releases it.
		setAudio(dataBasePoint.getAudioName());
	}

	@Override
	protected void onPause() {
		// Stops and releases the player and clears the field, so later null checks skip audio
		// calls until onResume rebuilds it.
		if (audioPlayer != null) {
			audioPlayer.stop();
			audioPlayer.release();
		}
		audioPlayer = null;

		super.onPause();
	}

	private void setAudio(String audioName) {

		try {
			// For example, audio name "castle" with language "es" gives AUDIO_DIRECTORY +
			// "castle_es.mp3"; a null name is concatenated as the text "null".
			Uri fileUri = Uri.parse(Protocol.AUDIO_DIRECTORY + audioName + "_"
					+ Locale.getDefault().getLanguage() + ".mp3");
			loadSound(fileUri);
		} catch (Exception e) {
			audioPlayer = null;
		}
	}

	private boolean loadSound(Uri hostUri) throws IllegalStateException,
			IOException {
		// MediaPlayer.create returns null when the source can't be prepared. The next call then
		// throws, and setAudio's catch leaves audioPlayer null. The player it replaces is released.
		if (audioPlayer != null) {
			audioPlayer.release();
		}
		audioPlayer = MediaPlayer.create(this, hostUri);
		audioPlayer.setLooping(false);

		audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mediaPlayer) {
				onCompletionMedia(mediaPlayer);
			}
		});

		// The seek bar's maximum is the duration in milliseconds, so progress values can be passed
		// straight to seekTo.
		seekbar.setMax(audioPlayer.getDuration());
		currentTime.setText(Utils.getFormatedMillis(audioPlayer.getCurrentPosition()));
		totalTime.setText(Utils.getFormatedMillis(audioPlayer.getDuration()));
		return true;
	}

	/**
	 * On natural completion, stopActiveMedia releases the player and builds a fresh one, which
	 * returns the display to the start.
	 */
	public void onCompletionMedia(MediaPlayer player) {
		stopActiveMedia();
	}

	private void updatePosition() {
		// Removing the pending callback first keeps at most one refresh queued, even when play is
		// pressed repeatedly.
		handler.removeCallbacks(updatePositionRunnable);
		if(audioPlayer != null) {
			seekbar.setProgress(audioPlayer.getCurrentPosition());
			currentTime
					.setText(Utils.getFormatedMillis(audioPlayer.getCurrentPosition()));
			// Re-posts while the player exists, whether it is playing or paused; the loop ends
			// only when stopAudio removes it or the player is gone.
			handler.postDelayed(updatePositionRunnable, UPDATE_FREQUENCY);
		} else {
			seekbar.setProgress(0);
			currentTime.setText(Utils.getFormatedMillis(0));
		}


	}

	@Override
	public void initActionBar(ActionBar actionBar) {
		// Share is always added; the audio toggle is added only when the point has a non-empty
		// audio name.
		setActionbarText(getString(R.string.info));

		actionBar.addAction(new ActionBar.Action() {
			public void performAction(View view) {
				share();
			}

			public int getDrawable() {
				return R.drawable.icon_share;
			}
		});

		if (dataBasePoint.getAudioName() != null
				&& dataBasePoint.getAudioName().length() > 0) {
			actionBar.addAction(new ActionBar.Action() {
				public void performAction(View view) {
					// Hiding fades the panel out, stops playback, reverses the icon transition and
					// returns the play drawable to its starting state. Showing fades the panel in
					// and starts playback, or shows the toast or dialog when there is no player.
					if (isLoadedAudioBar) {
						startAnimationPopOut();
						stopActiveMedia();
						((TransitionDrawable) ((ImageButton) view)
								.getDrawable()).reverseTransition(UPDATE_FREQUENCY / 2);
						((TransitionDrawable) ((ImageButton) view)
								.getDrawable()).setAlpha(255);
						isLoadedAudioBar = false;

						if (!isPlayPressed) {
							playButtonDrawable.reverseTransition(UPDATE_FREQUENCY);
							playButtonDrawable.setAlpha(255);
							isPlayPressed = true;
						}

					} else {
						startAnimationPopIn();
						playPauseActiveMedia();
						((TransitionDrawable) ((ImageButton) view)
								.getDrawable()).startTransition(UPDATE_FREQUENCY / 2);
						((TransitionDrawable) ((ImageButton) view)
								.getDrawable()).setAlpha(0);
						isLoadedAudioBar = true;
					}
				}

				public int getDrawable() {
					return R.drawable.audiobar_transition;
				}
			});
		}
	}

	public void share() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// The shared text is empty.
		sendIntent.putExtra(Intent.EXTRA_TEXT, "");
		startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
	}

	/**
	 * With no player, an offline device gets a toast; an online one gets a dialog that offers to
	 * go to the update screen.
	 */
	private void playPauseActiveMedia() {
		if (audioPlayer != null)
			playPauseAudio();
		else if (!Utils.isOnline(this))
			Toast.makeText(this, getString(R.string.no_internet_for_audio),
					Toast.LENGTH_SHORT).show();
		else
			showNoSoundDialog(getString(R.string.audio_empty));
	}

	private void stopActiveMedia() {
		if (audioPlayer != null) {
			stopAudio();
		}
	}

	private void playPauseAudio() {
		if (audioPlayer.isPlaying()) {
			audioPlayer.pause();
		} else {
			audioPlayer.start();
			updatePosition();
		}
	}

	/**
	 * The released player is replaced straight away through setAudio, so the next play starts from
	 * the beginning with refreshed duration labels.
	 */
	private void stopAudio() {
		audioPlayer.stop();
		audioPlayer.release();
		audioPlayer = null;
		handler.removeCallbacks(updatePositionRunnable);
		seekbar.setProgress(0);
		setAudio(dataBasePoint.getAudioName());
	}

	private void showNoSoundDialog(String message) {
		DialogInterface.OnClickListener infoDialogClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// The update screen is opened first, then this activity finishes.
					goToUpdate();
					close();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
				default:
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.info))
				.setMessage(message)
				.setPositiveButton(R.string.yes_button, infoDialogClickListener)
				.setNegativeButton(R.string.no_button, infoDialogClickListener)
				.show();
	}

	private void close() {
		finish();
	}

	// Go to update after click.
	private void goToUpdate() {
		// Clearing the stored last update date before opening the menu with the UPDATE_AUDIOS
		// extra; CLEAR_TOP removes activities above an existing MenuActivity.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		PreferencesActivity.clearLastDateUpdateProperty(prefs);

		Intent callActivity = new Intent(this, MenuActivity.class);
		callActivity.putExtra("UPDATE", "UPDATE_AUDIOS");
		callActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(callActivity);
	}

	@Override
	public void onClick(View v) {
		// The drawable flips on every press, even when playPauseActiveMedia only showed a toast or
		// dialog.
		if (v == playButton) {
			playPauseActiveMedia();

			if (isPlayPressed) {
				playButtonDrawable.startTransition(UPDATE_FREQUENCY);
				playButtonDrawable.setAlpha(0);
				isPlayPressed = false;
			} else {
				playButtonDrawable.reverseTransition(UPDATE_FREQUENCY);
				playButtonDrawable.setAlpha(255);
				isPlayPressed = true;
			}
		} else if (v == stopButton) {
			stopActiveMedia();

			// Stop only moves the drawable to its transitioned state and never back; a later play
			// press reverses it.
			if (isPlayPressed) {
				playButtonDrawable.startTransition(UPDATE_FREQUENCY);
				playButtonDrawable.setAlpha(0);
				isPlayPressed = false;
			}
		} else if (v == telf) {
			// ACTION_VIEW with a tel: URI opens the dialer with the number filled in; it does not
			// place the call.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
					+ phoneNumber));
			startActivity(intent);
		} else if (v == mail) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type narrows the chooser to email apps.
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { dataBasePoint.getEmail() });
			startActivity(Intent.createChooser(intent, null));
		} else if (v == link) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(String.format("%s%s", "http://",
					dataBasePoint.getWeb())));
			startActivity(intent);
		} else if (v == map) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			// The coordinates fill daddr, the destination of a maps directions URL.
			intent.setData(Uri.parse(String.format(
					"http://maps.google.com/maps?daddr=%s,%s",
					dataBasePoint.getLatitud(), dataBasePoint.getLongitud())));
			startActivity(intent);
		} else if (v == image || v == kmlImage) {
			// Only a non-empty KML name opens the map; the view mode is set on the shared
			// RouteManager before the map activity starts.
			if (dataBasePoint.getKml() != null && dataBasePoint.getKml().length() > 0) {
				RouteManager.getInstance().setViewMode(ViewMode.MAP_VIEW);
				Intent intent = new Intent(this, RouteGoogleMapActivity.class);
				intent.putExtra("ROUTE_NAME", dataBasePoint.getKml());
				startActivity(intent);
			}
		}
	}

	private final SeekBar.OnSeekBarChangeListener seekBarChanged = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
			isMoveingSeekBar = false;
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			isMoveingSeekBar = true;
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Seeks only during a user drag, because updatePosition's setProgress calls also reach
			// this method.
			if (audioPlayer != null && isMoveingSeekBar) {
				audioPlayer.seekTo(progress);
				currentTime.setText(Utils.getFormatedMillis(audioPlayer
						.getCurrentPosition()));
			}
		}

	};
}
