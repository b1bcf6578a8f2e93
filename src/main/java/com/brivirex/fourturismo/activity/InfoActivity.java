/*
 * Plays the audio guide that goes with an info page shown in a WebView, with play, stop and seek
 * controls in an audio bar that an action-bar button shows and hides. The page URL comes from the
 * launching intent or saved state, and Protocol turns it into both the page address and the audio
 * address for the device language. A single MediaPlayer field is shared by every control. It is
 * rebuilt by setAudio on create, on resume and after every stop, and released on pause. While a
 * player exists, a Handler re-posts updatePositionRunnable to keep the seek bar and time labels
 * current.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirex.fourturismo.Protocol;
import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.base.BaseActivity;
import com.brivirex.fourturismo.utils.Utils;
import com.markupartist.android.widget.ActionBar;

import java.io.IOException;
import java.util.Locale;

public class InfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Delay in milliseconds between position refreshes posted by updatePosition.
     */
    private static final int UPDATE_FREQUENCY = 500;
    private ImageButton playButton;
    private ImageButton stopButton;
    private TransitionDrawable playButtonDrawable;
    private TextView currentTime;
    private TextView totalTime;
    private SeekBar seekbar;
    private WebView webView;
    /**
     * True while the seek-bar layout is shown; the audio-bar action flips it each time it is
     * pressed.
     */
    private boolean isLoadedAudioBar = false;
    /**
     * True only between the user's start and stop of dragging the seek bar, so programmatic
     * progress updates never cause a seek.
     */
    private boolean isMoveingSeekBar = false;
    /**
     * Tracks the play button's drawable, not the player: true while the transition is in its
     * starting state, false after startTransition.
     */
    private boolean isPlayPressed = true;
    private String urlInfoPage;
    private String language;
    private MediaPlayer audioPlayer;
    private final Handler handler = new Handler();
    private final Runnable updatePositionRunnable = new Runnable() {
        @Override
        public void run() {
            updatePosition();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setup content view
        setContentView(R.layout.info);

        // May be null when neither the intent nor the saved state holds the URL; Protocol receives
        // it as is.
        urlInfoPage = recoverUrlInfoPage(savedInstanceState);
        language = Locale.getDefault().getLanguage();
        Uri infoHostUri = Protocol.getInfoHostUri(urlInfoPage, language, getAssets());
        getWebViewFromCode(infoHostUri.toString());

        playButton = (ImageButton) findViewById(R.id.play);
        playButton.setOnClickListener(this);
        playButtonDrawable = (TransitionDrawable) playButton.getDrawable();

        stopButton = (ImageButton) findViewById(R.id.stop);
        stopButton.setOnClickListener(this);

        currentTime = (TextView) findViewById(R.id.current_time);
        totalTime = (TextView) findViewById(R.id.total_time);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        seekbar.setOnSeekBarChangeListener(seekBarChanged);

        // onResume also calls setAudio, so the player built here is released and replaced before
        // the screen is shown.
        setAudio(urlInfoPage);

        // Both drawables start fully opaque; the toggles later switch alpha between 255 and 0
        // together with the transition.
        playButtonDrawable.setAlpha(255);
        TransitionDrawable audioBarButtonDrawable = (TransitionDrawable) getResources().getDrawable(R.drawable.audiobar_transition);
        audioBarButtonDrawable.setAlpha(255);
    }

    private void startAnimationPopIn() {
        // Makes the layout visible before fading it in so the animation is seen.
        final LinearLayout seekbarLayout = (LinearLayout) findViewById(R.id.seekbar_layout);
        Animation a = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });

        // Clears any running fade so a quick toggle does not let an old fade-out hide the bar
        // afterwards.
        seekbarLayout.clearAnimation();
        seekbarLayout.setVisibility(View.VISIBLE);
        seekbarLayout.startAnimation(a);
    }

    private void startAnimationPopOut() {
        final LinearLayout seekbarLayout = (LinearLayout) findViewById(R.id.seekbar_layout);
        Animation a = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {}

            @Override
            public void onAnimationRepeat(Animation arg0) {}

            // Hides the layout only after the fade-out ends, so it stays visible during the
            // animation.
            @Override
            public void onAnimationEnd(Animation arg0) {
                seekbarLayout.setVisibility(View.GONE);
            }
        });

        seekbarLayout.clearAnimation();
        seekbarLayout.startAnimation(a);
    }

    /**
     * The intent extra wins over the saved state; with neither, the result is null.
     */
    private String recoverUrlInfoPage(Bundle savedInstanceState) {
        // check the intent first, then the saved instance
        return (getIntent().hasExtra("URL_INFO_PAGE")) ? getIntent().getStringExtra("URL_INFO_PAGE") :
                (savedInstanceState != null && savedInstanceState.containsKey("URL_INFO_PAGE")) ?
                savedInstanceState.getString("URL_INFO_PAGE") : null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Resets the seek bar, labels and play button to their stopped state and cancels position
        // polling, as the player is released in onPause.
        seekbar.setProgress(0);
        currentTime.setText(Utils.getFormatedMillis(0));
        totalTime.setText(Utils.getFormatedMillis(0));
        handler.removeCallbacks(updatePositionRunnable);
        playButtonDrawable.startTransition(500);
        playButtonDrawable.setAlpha(0);
        isPlayPressed = false;
        savedInstanceState.putString("URL_INFO_PAGE", urlInfoPage);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAudio(urlInfoPage);
    }

    @Override
    protected void onPause() {
        // The player is released on pause and rebuilt by onResume, so playback starts again from
        // zero after returning.
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
        }
        audioPlayer = null;
        super.onPause();
    }

    /**
     * Any failure to resolve or load the audio leaves audioPlayer null, which later makes play
     * show the no-sound dialog or the offline toast.
     */
    private void setAudio(String urlInfoPage) {
        try {
            Uri audioUri = Protocol.getAudioUri(urlInfoPage, language);
            loadSound(audioUri);
        } catch (Exception e) {
            audioPlayer = null;
        }
    }

    /**
     * MediaPlayer.create returns null when the media cannot be prepared, so the next call throws
     * and callers catch it. On success the seek bar's maximum is the duration in milliseconds, so
     * progress values map directly to seekTo positions.
     */
    private boolean loadSound(Uri hostUri) throws IllegalStateException, IOException {
        // Load the sound file, releasing the player it replaces
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        audioPlayer = MediaPlayer.create(this, hostUri);
        // Do not loop the sound
        audioPlayer.setLooping(false);
        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                onCompletionMedia(mediaPlayer);
            }
        });
        seekbar.setMax(audioPlayer.getDuration());
        currentTime.setText(Utils.getFormatedMillis(audioPlayer.getCurrentPosition()));
        totalTime.setText(Utils.getFormatedMillis(audioPlayer.getDuration()));
        return true;
    }

    /**
     * Stopping on completion also reloads the page audio through stopAudio, so the next play
     * starts from the beginning.
     */
    public void onCompletionMedia(MediaPlayer mediaPlayer) {
        stopActiveMedia();
    }

    /**
     * Removing pending callbacks first keeps at most one refresh queued even when start is pressed
     * repeatedly. The loop keeps re-posting every 500 ms while a player exists, paused or not, and
     * ends once audioPlayer is null.
     */
    private void updatePosition() {
        handler.removeCallbacks(updatePositionRunnable);
        if (audioPlayer != null) {
            seekbar.setProgress(audioPlayer.getCurrentPosition());
            currentTime.setText(Utils.getFormatedMillis(audioPlayer.getCurrentPosition()));
            handler.postDelayed(updatePositionRunnable, UPDATE_FREQUENCY);
        } else {
            seekbar.setProgress(0);
            currentTime.setText(Utils.getFormatedMillis(0));
        }
    }

    @Override
    public void initActionBar(ActionBar actionBar) {
        setActionbarText(getString(R.string.info));

        final ActionBar.Action shareAction = new ActionBar.Action() {
            @Override
            public void performAction(View view) {
                share();
            }

            @Override
            public int getDrawable() {
                return R.drawable.icon_share;
            }

        };
        actionBar.addAction(shareAction);

        // Toggles the audio bar. Opening it also starts or pauses playback. Closing it stops
        // playback and resets the play button if it was left in its pressed state.
        final ActionBar.Action audiobarAction = new ActionBar.Action() {
            @Override
            public void performAction(View view) {
                if (isLoadedAudioBar) {
                    startAnimationPopOut();
                    stopActiveMedia();
                    ((TransitionDrawable) ((ImageButton) view).getDrawable()).reverseTransition(250);
                    ((TransitionDrawable) ((ImageButton) view).getDrawable()).setAlpha(255);
                    isLoadedAudioBar = false;
                    // Puede por ejemplo cancelar el media pulsando en el play y después en el botón del action bar
                    if (!isPlayPressed) {
                        playButtonDrawable.reverseTransition(500);
                        playButtonDrawable.setAlpha(255);
                        isPlayPressed = true;
                    }
                } else {
                    startAnimationPopIn();
                    playPauseActiveMedia();
                    ((TransitionDrawable) ((ImageButton) view).getDrawable()).startTransition(250);
                    ((TransitionDrawable) ((ImageButton) view).getDrawable()).setAlpha(0);
                    isLoadedAudioBar = true;
                }
            }

            @Override
            public int getDrawable() {
                return R.drawable.audiobar_transition;
            }

        };
        actionBar.addAction(audiobarAction);
    }

    /**
     * Opens a chooser for a plain-text ACTION_SEND intent.
     */
    public void share() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }

    private void getWebViewFromCode(String url) {
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Stop previous media
                stopActiveMedia();

                boolean urlHandled = false;
                // Resolved for every URL but used only on the audio branch.
                Uri mediaHostUri = Protocol.getMediaHostUri(url, getBaseContext());
                if (url.startsWith("audio://")) {
                    try {
                        urlHandled = loadSound(mediaHostUri);
                    } catch (Exception e) {
                        // An audio link that can't be played is still handled here.
                        urlHandled = true;
                    }
                } else {
                    if (url.startsWith("tel:")) {
                        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(i);
                    }
                    urlHandled = url.startsWith("tel:") || super.shouldOverrideUrlLoading(view, url);
                }
                return urlHandled;
            }
        });
        // JavaScript must be enabled for the info pages' scripts to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    /**
     * With no player, the reason is guessed from connectivity. When online, the audio is assumed
     * missing and the dialog offers an update. When offline, a toast asks for a connection.
     */
    private void playPauseActiveMedia() {

        if (audioPlayer != null) {
            playPauseAudio();
        } else if (Utils.isOnline(this)) {
                showNoSoundDialog(getString(R.string.audio_empty));
        } else {
            Toast.makeText(this, getString(R.string.no_internet_for_audio), Toast.LENGTH_SHORT).show();
        }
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
     * Release follows stop so the native resources are freed, and removing the callback ends the
     * polling loop before the player is rebuilt.
     */
    private void stopAudio() {
        audioPlayer.stop();
        audioPlayer.release();
        audioPlayer = null;
        handler.removeCallbacks(updatePositionRunnable);
        seekbar.setProgress(0);
        // Once the audio was stopped it has to be loaded again
        setAudio(urlInfoPage);
    }

    private void showNoSoundDialog(String message) {
        DialogInterface.OnClickListener infoDialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only "yes" acts: it forces an audio update through MenuActivity and finishes
                // this screen. "No" just dismisses the dialog.
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    goToUpdate();
                    close();
                    break;
                default:
                    break;
                }
            }
        };

        AlertDialog.Builder builderInfo = new AlertDialog.Builder(this);
        builderInfo.setTitle(getString(R.string.info))
                .setMessage(message)
                .setPositiveButton(R.string.yes_button, infoDialogClickListener)
                .setNegativeButton(R.string.no_button, infoDialogClickListener).show();
    }

    private void close() {
        this.finish();
    }

    private void goToUpdate() {
        // clean the last update calendar date to force the update
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        PreferencesActivity.clearLastDateUpdateProperty(preferences);

        Intent intent = new Intent(this, MenuActivity.class);
        intent.putExtra("UPDATE", "UPDATE_AUDIOS");
        // CLEAR_TOP returns to an existing MenuActivity instance instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The drawable flips on every press, whatever playPauseActiveMedia did. For example, with
        // no player the dialog appears and the button still changes state.
        if (v == playButton) {
            playPauseActiveMedia();
            if (isPlayPressed) {
                playButtonDrawable.startTransition(500);
                playButtonDrawable.setAlpha(0);
                isPlayPressed = false;
            } else {
                playButtonDrawable.reverseTransition(500);
                playButtonDrawable.setAlpha(255);
                isPlayPressed = true;
            }
        } else if (v == stopButton) {
            // Stop always puts the drawable into its pressed state, so the next play press
            // reverses it.
            stopActiveMedia();
            if (isPlayPressed) {
                playButtonDrawable.startTransition(500);
                playButtonDrawable.setAlpha(0);
                isPlayPressed = false;

            }
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarChanged = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isMoveingSeekBar = false;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isMoveingSeekBar = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
            // seekTo runs only while the user drags. Progress set by updatePosition has
            // isMoveingSeekBar false and is ignored here.
            if (audioPlayer != null && isMoveingSeekBar) {
                audioPlayer.seekTo(progresValue);
                currentTime.setText(Utils.getFormatedMillis(audioPlayer.getCurrentPosition()));
            }
        }
    };
}
