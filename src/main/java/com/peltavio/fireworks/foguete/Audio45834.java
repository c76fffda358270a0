/*
 * Shows a list of audio tracks and drives playback through a bound AudioService, with a bound
 * AudioCacheService for downloads and deletions. The playlist comes from one of two places. It is
 * built straight from an asset folder, or, when the playlist is expandable, it comes through
 * Audio45834_PlaylistManager, which loads, expands or saves it and answers with broadcasts that
 * PlaylistManagerReceiver handles. onStart binds the services and registers the receivers, and
 * onStop releases them, so code that needs the service must allow audioService to be null until
 * the connection sets it. Shuffle and repeat modes are kept in named preferences and pushed into
 * both the activity's playlist and the service. The list scroll position is kept in the activity's
 * own preferences. Context menus, the options menu, the track info dialog and the transport
 * buttons each turn into service intents or playlist changes.
 */
package com.peltavio.fireworks.foguete;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * An audio list activity with playback ability.
 */
public class Audio45834 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Named preference file for the shuffle and repeat modes; it is separate from the
	 * activity-private getPreferences file that holds the list position.
	 */
	private static final String PREFERENCES_NAME = "com.peltavio.fireworks.foguete.AudioActivity";
	private static final String PREFERENCE_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREFERENCE_PLAYLIST_MODE = "PLAYLIST_MODE";
	
	/**
	 * Sound type codes passed to SetRingtoneService and turned into labels by
	 * getRingtoneTypeLabel, which throws for any other value.
	 */
	private static final int RINGTONE = 1;
	private static final int NOTIFICATION = 2;
	private static final int ALARM = 4;
	
	/**
	 * Dialog ids for showDialog; onCreateDialog builds these dialogs and onPrepareDialog fills the
	 * track info dialog or starts the metadata load.
	 */
	private static final int DIALOG_PROGRESS = 0;
	static final int DIALOG_AUDIO_TRACK_INFO = 2;
	static final int DIALOG_METADATA_PROGRESS = 3;
	
	/*
	 * Context menu groups.
	 */
	private static final int RINGTONE_GROUP = 1;
	/**
	 * The group id tells onContextItemSelected which action to take, while the item id carries the
	 * list position.
	 */
	private static final int NOTIFICATION_SOUND_GROUP = 2;
	private static final int ALARM_GROUP = 3;
	private static final int SHARE_GROUP = 4;
	private static final int SHOW_TRACK_INFO_GROUP = 6;
	
	/**
	 * onContextItemSelected handles the cache, play, pause and stop groups; onCreateContextMenu
	 * adds items only for the track info, sound and share groups.
	 */
	private static final int CACHE_GROUP = 11;
	
	private static final int CACHE_AND_PLAY_GROUP = 12;
	private static final int DELETE_CACHED_GROUP = 13;
	private static final int PLAY_GROUP = 14;
	private static final int PLAY_AUDIO_IMMEDIATELY_GROUP = 15;
	private static final int PAUSE_GROUP = 16;
	private static final int STOP_GROUP = 17;
	private static final int STOP_AND_CLEAR_GROUP = 18;
    private static final int CLEAR_CACHE_GROUP = 19;
	
    private static boolean sampleSeen = true;
    
    /**
     * Shared by all instances; onCreate uses it to get the action bar background for the "classic"
     * theme.
     */
    private static ThemeApplier themeHelper = new ThemeApplier();
    
	/**
	 * Track info fields that onPrepareDialog shows and that are carried across recreation through
	 * onSaveInstanceState and onCreate.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose metadata is being fetched; onPrepareDialog reads it to choose a loader, and it is
	 * saved in the instance state so a recreated activity can pick the request up again.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Scroll offset of the track info view; onSaveInstanceState saves it while the dialog shows
	 * and onCreate reads it back.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	boolean showingTrackInfo;
	boolean playbackRequested = false;
	
	/**
	 * Last text passed to setTrackTitle; it is restored after recreation, and AudioServiceReceiver
	 * compares it with the no-track text.
	 */
	String statusText;
	
	/**
	 * Holds a handler, a task, a delay and a running flag; startAutoHide posts the task once, and
	 * stopAutoHide cancels it and shows the current time again.
	 */
	AutoHideTimer autoHideTimer;
	/**
	 * Whether the next blink shows the current time label.
	 */
	boolean blinkVisible;
	
	Playlist playlist;
	/**
	 * Set to -1 until onCreate fetches the title index from AppUtils; share texts use it as their
	 * fallback title.
	 */
	int listOffset = -1;
	/**
	 * Added to list positions to get playlist indexes in the click and context menu handlers; this
	 * class only reads it, so it keeps its default of 0.
	 */
	private int positionOffset;
	/**
	 * True only for a fresh create; bindPlaylistToList uses it once to decide on automatic
	 * playback and then clears it.
	 */
	boolean firstLoad;
	
	/**
	 * bindingInProgress keeps onStart from binding a second time while a bind request is pending;
	 * onStop clears both flags after unbinding.
	 */
	boolean serviceBound = false;
	boolean bindingInProgress = false;
	
	/**
	 * onStart and onStop test this so the cache connection is bound and unbound only once.
	 */
	boolean cacheServiceBound;
	
	/**
	 * Read from PodcastPreferences in onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * showToast reuses this toast, so a new message replaces the one shown rather than queueing
	 * another toast.
	 */
	private Toast toast = null;
	
	/**
	 * Both stay null until their service connections set them, so callers test them for null
	 * before use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	
	/**
	 * Receiver for registering and receiving broadcast messages from the
	 * AudioService.
	 */
	private AudioServiceReceiver audioReceiver;
	/**
	 * onStart creates and registers these receivers; onStop unregisters them and sets them back to
	 * null.
	 */
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	
	/*
	 * Playtime indicators.
	 */
	SeekBar seekBar;
	/**
	 * These views are looked up lazily on first use; onStop clears trackTitleView and seekBar so
	 * they are looked up again after a restart.
	 */
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;

	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * The options menu's refresh item, or null when the menu has none; in that case
	 * showRefreshProgress only sets progressPending.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * needRefreshAction decides whether the refresh item stays in the menu; progressPending
	 * remembers a progress request made before the menu existed, so onCreateOptionsMenu can replay
	 * it.
	 */
	private boolean needRefreshAction;
    private boolean progressPending;
	
	/**
	 * Set from Playlist.isExpandable; it decides whether the playlist goes through the playlist
	 * manager and whether onStop saves it.
	 */
	private boolean playlistIsExpandable;
	
	/*
	 * Context menu and share options.
	 */
	private boolean ringtoneEnabled = false;
	/**
	 * These flags decide which items onCreateContextMenu adds and whether onContextItemSelected
	 * acts on them; shareMenuEnabled controls the share action in the options menu.
	 */
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	/**
	 * Handler for posting UI tasks.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Set while the activity retains its instance over a configuration
	 * change.
	 */
	private boolean retainingConfig;
	/**
	 * List view state from the instance state; onRestoreInstanceState stores it, and onResume
	 * applies it once and then clears it.
	 */
	private Parcelable listState;
	
	/**
	 * Task for loading metadata.
	 */
	MetadataRequest activeTask;
	
	/**
	 * onStop cancels this task and clears it.
	 */
	private TrackInfoTask trackInfoTask;
	
	AutoPlayTask autoPlayTask;
	
	/**
	 * Listener callback for service connection.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	
	/**
	 * Listener callback for cache service connection.
	 */
	private ServiceConnection cacheServiceConnection =
	    new CacheServiceConnection(this);
	
	/**
	 * updateSeekBar posts this with a one second delay whenever the service is playing.
	 */
	Runnable progressUpdater;
	
	/**
	 * Default constructor.
	 */
	public Audio45834() {
		super();

		// Created here because both helpers take this activity; VisibilityToggleTask is the task
		// that the auto-hide timer posts.
		autoHideTimer = new AutoHideTimer(new VisibilityToggleTask(this));
		progressUpdater = new ProgressUpdater(this);
	}

	/**
	 * Returns the text describing the specified item.
	 * 
	 * @param audioItem The audio item to describe.
	 * 
	 * @return The description for the specified item.
	 */
	private String getNowPlayingText(
			final AudioItem audioItem) {
		// The name is the title followed by artist, album and year in parentheses, with missing
		// parts skipped. Without a title the URI is used instead, and a null or empty URI gives an
		// empty name. Example: title "Song", no artist, album "Live" and year "1999" give "Song
		// (Live, 1999)".
		String name;
		
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if ((title != null) && (title.length() > 0)) {

				// Artist, album and year are appended if available.
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				final boolean haveArtist = ((artist != null) && (artist
						.length() > 0));
				final boolean haveAlbum = ((album != null) && (album.length()
						> 0));
				final boolean haveYear = ((year != null) && (year.length() 
						> 0));
				if (haveArtist || haveAlbum || haveYear) {
					String extendedTitle = title + " (";
					if (haveArtist) {
						extendedTitle += artist;
						if (haveAlbum) {
							extendedTitle += ", " + album;
						}
						if (haveYear) {
							extendedTitle += ", " + year;
						}
					} else if (haveAlbum) {
						extendedTitle += album;
						if (haveYear) {
							extendedTitle += ", " + year;
						}
					} else if (haveYear) {
						extendedTitle += year;
					}
					extendedTitle += ")";
					title = extendedTitle;
				}
				// The URI is appended after a space only for items that ask for it.
				if (audioItem.appendsUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += audioItem.getUri();
				}
				name = title;
			} else {
				String text = audioItem.getUri();
				if ((text == null) || (text.length() <= 0)) {
					name = "";
				} else {
					name = audioItem.getUri();
				}
			}
		} else {
			name = "";
		}
		
		// The name is inserted into the listening_to string resource.
		String text = getString(R.string.listening_to, name);
		return text;
	}
	
	/**
	 * Attempt to set the selected track as ringtone, notification or alarm
	 * sound.
	 * 
	 * @param position The position in the playlist.
	 * @param type The sound type.
	 */
	private void setAsSound(
			final int position, 
			final int type) {
		// Checks run in this order: external storage is mounted, a playlist exists, the index is
		// valid, the item is not a live stream, and, for ringtones only, the device has a phone
		// radio. Each failed check shows its own toast. When all pass, the item, the folder and
		// the type go to SetRingtoneService.
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			
			// Media mounted. Check results.	
			if (playlist != null) {
				final AudioItem audioItem;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				} else {
					audioItem = null;
				}
				if (audioItem != null) {
					
					// A live stream cannot be set as a sound.
					if (audioItem.getSource().isLiveStream()) {
						Toast.makeText(
								this, 
								getString(
										R.string.unable_to_set_live_stream, 
										getRingtoneTypeLabel(type)), 
										Toast.LENGTH_LONG).show();
					} else {
						
						// A device without phone cannot get a ringtone.
						boolean setRingtone = true;
						TelephonyManager tm = 
								(TelephonyManager)
								getSystemService(Context.TELEPHONY_SERVICE);
						// A missing telephony service leaves setRingtone true; only
						// PHONE_TYPE_NONE blocks ringtones, and notification and alarm sounds go
						// ahead regardless.
						if (tm != null) {
							final int callType = tm.getPhoneType();
							if (callType == TelephonyManager.PHONE_TYPE_NONE) {
								setRingtone = false;
							}
						}
						if (!setRingtone && (type == RINGTONE)) {
							
							// Cannot set the ringtone.
							String text = 
									getString(
											R.string.unable_to_set_ringtone_on_wifi);
							Toast.makeText(
									this, 
									text, 
									Toast.LENGTH_LONG).show();
						} else {
							final Intent intent = new Intent(
									this, 
									SetRingtoneService.class);
							intent.putExtra(
									"com.peltavio.fireworks.foguete.SetRingtoneService.AUDIO_ITEM", 
									audioItem);
							intent.putExtra(
									"com.peltavio.fireworks.foguete.SetRingtoneService.AUDIO_FOLDER", 
									playlist.getFolder());
							intent.putExtra(
									"com.peltavio.fireworks.foguete.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(
							this, 
							R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(
						this, 
						R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
			}
		} else {				
			Toast.makeText(
					this, 
					getString(
							R.string.unable_to_set_no_external_storage, 
							getRingtoneTypeLabel(type)), 
							Toast.LENGTH_LONG).show();			
		}		
	}
	
	/**
	 * Asks the playlist manager to load the saved playlist.
	 * 
	 * @param maxAgeMillisecs Maximum age of the saved playlist.
	 */
	private void loadPlaylist(final long maxAgeMillisecs) {
		// expandPlaylist and savePlaylist use the same file name, so all three work on one saved
		// playlist; the result comes back as a broadcast that PlaylistManagerReceiver handles.
		final String FILENAME = "Audio45834_playlist.json";
		final Intent intent = new Intent(
				"com.peltavio.fireworks.foguete.Audio45834.PlaylistManager.action.LOAD", 
				null, 
				this,
				Audio45834_PlaylistManager.class);
		intent.putExtra(
				"com.peltavio.fireworks.foguete.PlaylistManager.extra.FILENAME", 
				FILENAME);
		intent.putExtra(
				"com.peltavio.fireworks.foguete.PlaylistManager.extra.MAX_AGE_MILLISECS", 
				maxAgeMillisecs);
		startService(intent);
	}
	
	/**
	 * Updates the track names UI in the specified list view.
	 * 
	 * @param listView The list view.
	 */
	void bindPlaylistToList(final ListView listView) {
		// The first call creates the adapter; later calls only swap its playlist. The scroll
		// position saved by savePlaybackPosition is then restored.
		if (listView != null) {
			if (getListAdapter() == null) {
				final PlaylistAdapter adapter =
						new PlaylistAdapter(this, playlist);
				setListAdapter(adapter);
			} else {
				final PlaylistAdapter adapter =
						(PlaylistAdapter)getListAdapter();
				
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Retrieve the last list position.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// These keys must match the ones in savePlaybackPosition; when they are missing,
				// the list opens at its top.
				final int listIndex = settings.getInt("listIndex", 0);
				final int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// firstLoad is cleared only once both the playlist and the service exist, so a call
			// made before either exists can still trigger auto-start later. Playback starts at
			// track 0 when the service asks to start, or when it asks to resume but holds a
			// different playlist.
			if (firstLoad && (playlist != null) && (audioService != null)) {
				final boolean samePlaylist = playlist.matches(
						audioService.getPlaylist());
				if (audioService.shouldStartPlayback() || 
						(audioService.shouldResumePlayback() && 
						!samePlaylist)) {
					playTrack(0);
				}
				firstLoad = false;
			}
		}
	}
	
	/**
	 * Updates the shuffle indicator.
	 * 
	 * @param pm the mode to show in the indicator.
	 */
	void updateShuffleIndicator(final PlaylistMode pm) {
		final ImageView shuffleIndicator = 
        		(ImageView)
        		findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (pm) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_indicator_shuffle_off));
			}				
		}
	}
	
	/**
	 * Sets the playlist mode to shuffle or sequential and displays a toast if 
	 * requested.
	 * 
	 * @param pm The playlist mode.
	 * @param text Message to show in toast.
	 */
	private void setPlaylistMode(
			final PlaylistMode pm, 
			final String text) {
		
		// Set both the current playlist and the audio service state.
		if (playlist != null) {
			// The activity's playlist is shuffled first, so the service's list can be compared
			// with it below.
			playlist.setPlaylistMode(pm);
			if (pm == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		// The service's playlist gets the same mode. It is reshuffled only when there is no
		// activity playlist or when its order differs from the activity's, so a service list
		// already in the same order is left as it is.
		Playlist audioServicePlaylist = null;
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(pm);
			if (pm == PlaylistMode.SHUFFLE) {
				boolean randomize = false;
				if (playlist == null) {
					randomize = true;
				} else {
					if (!audioServicePlaylist.hasSameOrder(playlist)) {
						randomize = true;
					}
				}
				if (randomize) {
					audioServicePlaylist.shuffle();
				} 
			} 
		}

		updateShuffleIndicator(pm);
		
		// Save the new mode to the application preferences.
		final SharedPreferences prefs = getSharedPreferences(
				PREFERENCES_NAME, 
				MODE_PRIVATE);
		// The mode is stored with name() and read back with valueOf in getPlaylistMode.
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(
						PREFERENCE_PLAYLIST_MODE, 
						pm.name());
				editor.commit();
			}
		}
		
		if ((text != null) && (text.length() > 0)) {
			showToast(text);
		}
		// Rebuilds the options menu so that onPrepareOptionsMenu checks the new mode.
		supportInvalidateOptionsMenu();
	}
	
	/**
	 * Updates the repeat indicator.
	 * 
	 * @param rm the mode to show in the indicator.
	 */
	void updateRepeatIndicator(final RepeatMode rm) {
		final ImageView repeatIndicator = 
        		(ImageView)
        		findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (rm) {
				case OFF:
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_indicator_repeat_off));
			}				
		}
	}
	
	/**
	 * Updates both the shuffle and the repeat indicators from the saved
	 * modes.
	 */
	void updateModeIndicators() {
		// The icons come from the saved preferences, not from the playlist.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/**
	 * Sets the playlist repeat mode to loop all, loop one or off and displays 
	 * a toast if requested.
	 * 
	 * @param rm The repeat mode.
	 * @param text Message to show in toast.
	 */
	private void setRepeatMode(
			final RepeatMode rm, 
			final String text) {
		
		// Set both the playlist and the audio service state.
		if (audioService != null) {
			// Unlike setPlaylistMode, this sets the repeat mode on the service itself rather than
			// on the service's playlist.
			audioService.setRepeatMode(rm);
		}
		if (playlist != null) {
			playlist.setRepeatMode(rm);
		}
		
		updateRepeatIndicator(rm);
		
		// Save the new mode to the application preferences.
		final SharedPreferences prefs = getSharedPreferences(
				PREFERENCES_NAME, 
				MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(
						PREFERENCE_REPEAT_MODE, 
						rm.name());
				editor.commit();
			}
		}
		
		if ((text != null) && (text.length() > 0)) {
			showToast(text);
		}
		supportInvalidateOptionsMenu();
	}
	
	/**
	 * Shows toast.
	 * 
	 * @param text Text of the toast.
	 */
	private void showToast(final String text) {
		if ((text != null) && (text.length() > 0)) {
			// The single toast is created lazily with empty text and then reused, so quick mode
			// changes replace the message.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/**
	 * Updates the play and pause buttons visibility based on whether the
	 * player is playing this playlist or not.
	 * 
	 * @param playing If true, the pause button will be shown, otherwise the
	 * play button is shown in its place.
	 */
	void updatePlayPauseButtons(
			final boolean playing) {
		// Pause shows only when the player is playing and the service holds this playlist;
		// otherwise play shows. When both buttons exist, exactly one of them is visible.
		final boolean activePlayer = (playing && isPlayingPlaylist());
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (activePlayer) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (activePlayer) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Starts playback of the specified track in the audio service.
	 * 
	 * @param listPosition Number of the item in the list.
	 */
	void playTrack(
			final int listPosition) {
		if (playlist != null) {
			// The current index is set first so that the adapter and the service see the chosen
			// track.
			playlist.setCurrentIndex(listPosition);
		}
		
		// The service gets this playlist and a reset before the play intent carries the index;
		// playback from cache is turned off for list plays.
		if ((getListAdapter().getItem(listPosition) != null) &&
				(audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setPlayFromCache(false);
			final Intent intent = new Intent(
					audioService.getPlayAction(), 
					null, 
					this,
					audioService.getClass());
			intent.putExtra(
					"com.peltavio.fireworks.foguete.extra.TRACK_INDEX", 
					listPosition);
			startService(intent);
			// Clearing the cached title view makes updateSeekBar fetch the now-playing text from
			// the service again.
			trackTitleView = null;
			// When the activity is not yet bound, the play intent is also used as the bind intent;
			// when it is bound, the seek bar is refreshed at once.
			if (!serviceBound) {
				bindingInProgress = true;
				bindService(
						intent, 
						audioServiceConnection, 
						Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	/**
	 * Hands the specified playlist to the audio service, keeping the current
	 * track and player state of the service where the playlists match.
	 * 
	 * @param newPlaylist The playlist to hand over.
	 */
	void syncServicePlaylist(final Playlist newPlaylist) {
		// Does nothing without a service or a new playlist; when the service has no playlist, the
		// new one is handed over directly.
		if ((audioService != null) && (newPlaylist != null)) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.sync();
				// When the service already holds the activity's playlist, the index search is
				// skipped. Otherwise, if the service's playlist does not match the new one, it is
				// left untouched and the method returns.
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's index is kept when it still points at the playing item;
					// otherwise the playing item is looked up in the new playlist, first by item
					// and then by URI. Example: with index -1 and a current item whose URI sits at
					// position 3 of newPlaylist, the index becomes 3.
					int index = servicePlaylist.getCurrentIndex();
					if ((index == -1) ||
							!AudioItem.isSameItem(
									servicePlaylist.getItem(index), 
									audioService.getCurrentItem())) {
						final AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							// Try the item first, then its URI.
							index = newPlaylist.indexOfItem(audioItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An item that is not found leaves the index at -1, which is ignored, so the
					// new playlist keeps its own current index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied so the list shows whether the service is playing or
				// paused.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}
	
	/**
	 * @return whether the audio cache holds a file for the specified URI.
	 */
	boolean isCached(final String uri) {
		// False when no cache service is bound or when the URI is null or empty; otherwise true
		// when the cache file for the URI exists on disk.
		return (audioCacheService != null) && (uri != null) && 
				(uri.length() > 0) && 
				new File(audioCacheService.getCachedFilePath(uri)).exists();
	}
	
	/**
	 * Sets the total time in the playback indicator.
	 */
	private void setTotalTime(final String sTotalTime) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(sTotalTime);
		}
	}
	
	/**
	 * @param type the ringtone type.
	 * 
	 * @return a string corresponding to the type.
	 */
	private String getRingtoneTypeLabel(final int type) {
		final String label;

		switch (type) {
			case RINGTONE:
				label = getString(R.string.ringtone);
				break;
			case NOTIFICATION:
				label = getString(R.string.notification_sound);
				break;	
			case ALARM:
				label = getString(R.string.alarm_sound);
				break;									
			default:
				throw new IllegalArgumentException(
						"Invalid type: " + type);	
		}
		return label;
	}
	
	/**
	 * Sets the current time in the playback indicator.
	 */
	void setCurrentTime(final String sCurrentTime) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(sCurrentTime);
		}
	}
	
	/**
	 * Sets the track title label.
	 */
	final void setTrackTitle(final String sTrackTitle) {
		// statusText is updated even when the view is missing, so the saved state and the
		// receivers see the latest text.
		statusText = sTrackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(sTrackTitle);
		}
	}
	
	/**
	 * Starts service to expand playlist.
	 */
	final void expandPlaylist() {
		// Builds a fresh playlist from the asset folder with the saved modes and stores it in the
		// playlist manager before starting the EXPAND action. The resource array ids give the
		// manager the track files, titles, descriptions and types.
		final String FILENAME = "Audio45834_playlist.json";
		final Intent intent = new Intent(
				"com.peltavio.fireworks.foguete.Audio45834.PlaylistManager.action.EXPAND", 
				null, 
				getApplicationContext(),
				Audio45834_PlaylistManager.class);
		final Playlist newPlaylist = new PlaylistBuilder(this)
				.setAssetPath("Audio45834/playlist_382344_416246_45834")
				.setLoadMode(LoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setClassName(getClass().getName())
				.build();
		if (newPlaylist != null) {
			Audio45834_PlaylistManager.setPlaylist(newPlaylist);
			
			intent.putExtra("com.peltavio.fireworks.foguete.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio45834_track_files);
			intent.putExtra("com.peltavio.fireworks.foguete.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio45834_track_titles);
			intent.putExtra("com.peltavio.fireworks.foguete.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio45834_track_descriptions);
			intent.putExtra("com.peltavio.fireworks.foguete.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio45834_track_types);
			intent.putExtra("com.peltavio.fireworks.foguete.PlaylistManager.extra.FILENAME",
					FILENAME);
			intent.putExtra("com.peltavio.fireworks.foguete.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			// Progress stays visible until PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an
			// ERROR_EXPANDING status, or until onStop hides it.
			showRefreshProgress();
		} else {
			// If the build fails, the current playlist is bound again so the list is still filled.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindPlaylistToList(getListView());
		}
	}
	
	/**
	 * 
	 * @return the playlist repeat mode.
	 */
	final RepeatMode getRepeatMode() {
		// The preference value wins, with OFF as the stored default; the playlist, then the
		// service, then OFF are used only when no mode was read. Modes are saved with name(), so
		// renaming a constant makes valueOf throw for values saved earlier.
		RepeatMode rm = null;
		SharedPreferences settings = getSharedPreferences(
				PREFERENCES_NAME, 
    			Audio45834.MODE_PRIVATE);
		if (settings != null) {
			rm = RepeatMode.valueOf(
				settings
				.getString(
						PREFERENCE_REPEAT_MODE, 
						RepeatMode.OFF.name()));
		} 
		if (rm == null) {
			if (playlist != null) {
				rm = playlist.getRepeatMode();
			} else if (audioService != null) {
				rm = audioService.getRepeatMode();
			} else {
				rm = RepeatMode.OFF;
			}
		}
		return rm;
	}
    
    /**
     * 
     * @return pm the playlist mode.
     */
    final PlaylistMode getPlaylistMode() {
    	// Uses the same lookup order as getRepeatMode, with SEQUENTIAL as the default.
    	PlaylistMode pm = null;
    	SharedPreferences settings = getSharedPreferences(
    			PREFERENCES_NAME, 
    			Audio45834.MODE_PRIVATE);
		if (settings != null) {
			pm = PlaylistMode.valueOf(
					settings
					.getString(
							PREFERENCE_PLAYLIST_MODE, 
							PlaylistMode.SEQUENTIAL.name()));
		} 
		if (pm == null) {
			if (playlist != null) {
				pm = playlist.getPlaylistMode();	
			} else if (audioService != null) {
				pm = audioService.getPlaylistMode();
			} else {
				pm = PlaylistMode.SEQUENTIAL;
			}
		} 
		return pm;
	}
	
    /**
     * Saves the list position and the playlist state to preferences.
     */
    private void savePlaybackPosition() {
		// setSelectionFromTop in bindPlaylistToList needs the first visible row and its pixel
		// offset from the top; an empty list stores an offset of 0.
		final int index = getListView().getFirstVisiblePosition();
		final View childView = getListView().getChildAt(0);
		final int top = (childView == null ? 0 : childView.getTop());
		
		final SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// The player state and the current track are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString(
							"playerState", 
							playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
    }
	
	/**
	 * 
	 * @return whether audioService has set the playlist to the current
	 * playlist.
	 */
	final boolean isPlayingPlaylist() {
		boolean isPlaying = false;
		// False whenever either the service or the playlist is missing.
		if ((audioService != null) &&
				(playlist != null)) {
			final Playlist audioServicePlaylist = audioService.getPlaylist();
			if (playlist.matches(audioServicePlaylist)) {
				isPlaying = true;
			}
		}
		return isPlaying;
	}
	
	/**
	 * Builds an intent that shows what the user is listening to.
	 * 
	 * @return the sharing intent.
	 */
	private Intent buildShareIntent() {
		// When the service has a track, the text comes from the service, skipping its no-track
		// text and appending the URI when the item asks for it. Otherwise it comes from the
		// playlist's current item. If it is still empty, the app title at listOffset is used.
		String nowPlayingText = "";
		if ((audioService != null) && audioService.hasTrack()) {
			final String playerText = audioService.getNowPlayingText();
			if ((playerText != null) && (playerText.length() > 0) &&
				!playerText.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, playerText);
			}
			final AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.appendsUri()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText += " ";
				}
				nowPlayingText += audioItem.getUri();
			}
		} else if ((playlist != null) && 
				(playlist.getCurrentIndex() != -1)) {
			nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
		}
		if (nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to, 
					AppUtils.getTitle(this, listOffset));
		}
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return intent;
	}
	
	/**
	 * Shows the progress icon while loading the playlist.  
	 */
	private void showRefreshProgress() {
		// When there is no menu item yet, the request is remembered in progressPending and
		// replayed by onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	/**
	 * Also clears the pending flag, so a later menu rebuild does not show progress again.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/**
	 * Cancels the pending auto-hide and shows the current time label.
	 */
	void stopAutoHide() {
		// Acts only when the time label exists; removing the posted task and clearing running lets
		// startAutoHide post the task again.
		if ((autoHideTimer != null) && (timeCurrentView != null)) {
			final AutoHideTimer timer = autoHideTimer;
			timer.handler.removeCallbacks(timer.task);
			timer.running = false;
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Starts the auto-hide timer unless it is already running.
	 */
	void startAutoHide() {
		if (autoHideTimer != null) {
			final AutoHideTimer timer = autoHideTimer;
			// The running flag keeps repeated pause broadcasts from stacking several posts of the
			// same task.
			if (!timer.running) {
				timer.handler.postDelayed(timer.task, timer.delayMillis);
				timer.running = true;
			}
		}
	}
	
	/**
	 * Moves the seek bar and the current time back to the start.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// The time label is reset even when no seek bar is found.
		setCurrentTime("0:00");
	}
	
    /**
     * Updates the seek bar using service data or disables it if the service 
     * is not playing this playlist.  
     */
    final void updateSeekBar() {
    	// Always looks the seek bar up again, unlike the other lazy view lookups.
    	seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
    		// The bar is enabled only while the service holds this playlist; otherwise it is
    		// disabled and its values are left as they are.
    		if (audioService != null && 
    		    isPlayingPlaylist()) {
    			seekBar.setEnabled(true);
    			if (audioService.hasTrack()) {
					final int totalTime = audioService.getDuration();
					// The maximum is the track duration and the progress is the position, both as
					// the service returns them; -1 from either shows 0:00.
					seekBar.setMax(totalTime);
	        		// The title is fetched from the service only when the view was cleared, as
	        		// playTrack and onStop do.
	        		if (trackTitleView == null) {
	            		setTrackTitle(audioService.getNowPlayingText());
	        		}
		        	int currentTime = audioService.getPosition();
					if (currentTime != -1) {
						seekBar.setProgress(currentTime);
		        		setCurrentTime(
		        				TimeFormatter.format(currentTime));
					} else {
						seekBar.setProgress(0);
		        		setCurrentTime("0:00");                		
					}
					int totalSeconds = audioService.getDuration();
					if (totalSeconds != -1) {
		        		setTotalTime(
		        				TimeFormatter.format(
		        						totalSeconds));
					} else {
		        		setTotalTime("0:00");                		
					}
					// Each call posts progressUpdater once; nothing is posted while the player is
					// paused or stopped.
					if (audioService.isPlaying()) {
	                    seekBar.postDelayed(
	                    		progressUpdater, 
	                    		1000L);					
					}
    			} else {
					seekBar.setProgress(0);
    			}

		        // Handle seeking.
    			seekBar.setOnSeekBarChangeListener(
    					new SeekBarListener(this));		
				
		        // Ensure that the player indicator shows the right player mode.
	        	updatePlayPauseButtons(audioService.isPlaying());
    		} else {
    			seekBar.setEnabled(false);
    		}
    	}
    }
	
	/**
	 * Serializes the playlist to disk.
	 */
	final void savePlaylist() {
		final String FILENAME = "Audio45834_playlist.json";
		final Intent intent = new Intent(
				"com.peltavio.fireworks.foguete.Audio45834.PlaylistManager.action.SAVE", 
				null, 
				this,
				Audio45834_PlaylistManager.class);
		intent.putExtra(
				"com.peltavio.fireworks.foguete.PlaylistManager.extra.FILENAME", 
				FILENAME);
		// The playlist is handed over through a static setter before the SAVE intent is sent, and
		// the intent carries only the file name.
		Audio45834_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}
	
	@Override
	protected void onActivityResult(
	    final int requestCode, 
			final int resultCode, 
      final Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		LifecycleHooks.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(
			final View view) {
	    if (view != null) {
			final Intent intent;
			final int viewId = view.getId();
		    // Play moves the service onto this playlist, resets it and starts at the playlist's
		    // current index, or at 0 when there is no playlist.
		    if (viewId == R.id.play) {
		    	if (audioService != null) {
		    		audioService.setPlaylist(playlist);
		    		audioService.reset();
		    		intent = new Intent(
							audioService.getPlayAction(), 
							null, 
							this,
							audioService.getClass());
					intent.putExtra(
							"com.peltavio.fireworks.foguete.extra.TRACK_INDEX", 
							(playlist != null ? playlist.getCurrentIndex() : 0));					
					intent.putExtra(
							"com.peltavio.fireworks.foguete.extra.PLAYER_TYPE", 
							0);							
					startService(intent);
		    	}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {			
					intent = new Intent(
							audioService.getPauseAction(), 
							null, 
							this,
							audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					intent = new Intent(
							audioService.getStopAction(), 
							null, 
							this,
							audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// Previous and next go to the service only when it holds this playlist; otherwise
				// they move the playlist's current index and redraw the list without starting
				// playback.
				if (isPlayingPlaylist()) {
					intent = new Intent(
							audioService.getPreviousAction(), 
							null, 
							this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();					
						final BaseAdapter adapter =
								(BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}					
					} else {
						Toast.makeText(
								this, 
								R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					intent = new Intent(
							audioService.getNextAction(), 
							null, 
							this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceMode.MANUAL);					
						final BaseAdapter adapter =
								(BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}					
					} else {
						Toast.makeText(
								this, 
								R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Toggles between sequential and shuffle, based on the saved mode.
				final PlaylistMode pm = getPlaylistMode();
				if (pm == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				final RepeatMode rm = getRepeatMode();
				// Repeat cycles from OFF to one track, to all tracks, and back to OFF.
				switch (rm) {
					case OFF:
						setRepeatMode(
								RepeatMode.ONE_TRACK, 
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(
								RepeatMode.ALL_TRACKS, 
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(
								RepeatMode.OFF, 
								getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}				
			}
	    }
	}
	
	@Override
	public boolean onContextItemSelected(
			final android.view.MenuItem item) {
		boolean handled = false;
		
		// Handle the context menu selection.
		final int menuIndex = item.getItemId();
		// Item ids hold the list position set in onCreateContextMenu; -1 is passed to the
		// superclass.
		if (menuIndex != -1) { 
			handled = true;
			// The list position plus positionOffset gives the playlist index.
			final int selectedIndex = positionOffset + menuIndex;
	
			// Handle the selected item.
			switch (item.getGroupId()) {
				
				// Set as ringtone.
				case RINGTONE_GROUP:
					// Each sound action repeats the enabled check that was made when the menu was
					// built.
					if (ringtoneEnabled) {
						setAsSound(
								selectedIndex, 
								RINGTONE);
					}
					break;
					
				case NOTIFICATION_SOUND_GROUP:
					if (notificationEnabled) {
						setAsSound(
								selectedIndex, 
								NOTIFICATION);
					}
					break;
				
				case ALARM_GROUP:
					if (alarmEnabled) {
						setAsSound(
								selectedIndex, 
								ALARM);
					}
					break;
					
				case SHARE_GROUP:
					// Shares the selected item's own text rather than the service's now-playing
					// text that buildShareIntent uses; an empty text falls back to the app title.
					if (shareEnabled) {
						Intent intent = null;
						// Share the now playing text of the selected item.
						if (playlist != null) {
							final AudioItem audioItem = playlist.getItem(
									selectedIndex);
							if (audioItem != null) {
								String nowPlayingText = 
										getNowPlayingText(audioItem);
								if (nowPlayingText.length() == 0) {
									nowPlayingText = getString(
											R.string.listening_to, 
											AppUtils.getTitle(this, listOffset));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(
										Intent.EXTRA_TEXT, 
										nowPlayingText);
							} else {
								Toast.makeText(
										this, 
										R.string.error_could_not_get_selected_item, 
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(
									this, 
									R.string.error_no_playlist, 
									Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
					
				case SHOW_TRACK_INFO_GROUP:
					if (playlist != null) {
						final AudioItem audioItem = 
								playlist.getItem(selectedIndex);
						if (audioItem != null) {
							// The item is stored in pendingTrackItem; preparing the progress
							// dialog then starts its metadata load.
							pendingTrackItem = audioItem;
							showDialog(DIALOG_METADATA_PROGRESS);						
						}
					}
					break;

				case CACHE_GROUP:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectedIndex);
						if (audioItem != null) {
							// Only cacheable items that are not live streams are downloaded, and
							// auto-play is off here.
							if (audioItem.isCacheable() && 
									!audioItem.getSource().isLiveStream()) {
								// Use the bound cache service, otherwise start it.
								if (audioCacheService != null) {
									audioCacheService.download(
											audioItem.getUri(), 
											false, 
											false);
								} else {
									final String fromUri = audioItem.getUri();
									final Intent intent = 
											new Intent(
												"com.peltavio.fireworks.foguete.AudioCache.action.DOWNLOAD",
												null, 
												getApplicationContext(),
												AudioCacheService.class);
									intent.putExtra(
											"com.peltavio.fireworks.foguete.extra.FROM_URI", 
											fromUri);
									intent.putExtra(
											"com.peltavio.fireworks.foguete.extra.AUTOPLAY", 
											false);
									startService(intent);
								}
							}
						}
					}
					break;

				case CACHE_AND_PLAY_GROUP:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(selectedIndex);
						if (audioItem != null) {
							// These are the same checks as in CACHE_GROUP, but the auto-play flag
							// is true on both paths.
							if (audioItem.isCacheable() && 
									!audioItem.getSource().isLiveStream()) {
								// Use the bound cache service, otherwise start it.
								if (audioCacheService != null) {
									audioCacheService.download(
											audioItem.getUri(), 
											false, 
											true);
								} else {
									final String fromUri = audioItem.getUri();
									final Intent intent = 
											new Intent(
												"com.peltavio.fireworks.foguete.AudioCache.action.DOWNLOAD",
												null, 
												getApplicationContext(),
												AudioCacheService.class);
									intent.putExtra(
											"com.peltavio.fireworks.foguete.extra.FROM_URI", 
											fromUri);
									intent.putExtra(
											"com.peltavio.fireworks.foguete.extra.AUTOPLAY", 
											true);
									startService(intent);
								}
							}
						}
					}
					break;
			
				case DELETE_CACHED_GROUP:
					// Needs a bound cache service; it cancels the download for the selected URI.
					if ((playlist != null) && (audioCacheService != null)) {
						final AudioItem audioItem = 
								playlist.getItem(selectedIndex);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
									
				case STOP_AND_CLEAR_GROUP:
					// When the selected item is the current track of the service's playlist,
					// playback is reset to the start before the cache entry is cleared. Otherwise
					// only the entry is cleared, which needs a bound cache service.
					if ((audioService != null) && (playlist != null)) {
						boolean doClearCache = false;
						if (playlist.matches(audioService.getPlaylist()) &&
					        playlist.isCurrentIndex(selectedIndex)) {
							audioService.reset();
							audioService.setPlayFromCache(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.clearEntry(
										playlist.getEntry(selectedIndex), 
										0);
							}
							doClearCache = true;
						} else if (audioCacheService != null) {
							audioCacheService.clearEntry(
									playlist.getEntry(selectedIndex), 
									0);
							doClearCache = true;
						}
						if (doClearCache) {
							final BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
			    case CLEAR_CACHE_GROUP:
				// Deletes the cached file through the bound service, or starts the service with a
				// DELETE intent when it is not bound.
				if (playlist != null) {
			    	final AudioItem audioItem = 
			    			playlist.getItem(
			    					selectedIndex);
			    	if (audioItem != null) {
			    		if (audioCacheService != null) {
			    			audioCacheService.delete(
			    					audioItem.getUri());
			    		} else {
						    final Intent intent = 
					    		new Intent(
				    				"com.peltavio.fireworks.foguete.AudioCache.action.DELETE",
				    				null, 
				    				getApplicationContext(),
				    				AudioCacheService.class);
						    intent.putExtra(
					    		"com.peltavio.fireworks.foguete.extra.FROM_URI", 
					    		audioItem.getUri());
						    startService(intent);
			    		}
			    	}
				}
	    		break;
	    		
				case PLAY_GROUP:
				case PLAY_AUDIO_IMMEDIATELY_GROUP:
					// Both play groups play the selected track the same way a list click does.
					playTrack(selectedIndex);
					break;
										
				case PAUSE_GROUP:
					if (audioService != null) {
						// Pause and stop act only on the track that the service is currently
						// playing from this playlist.
						if (playlist != null &&
							playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(selectedIndex)) {
							audioService.reset();
							audioService.setPlayFromCache(false);
							final Intent intent = new Intent(
									audioService.getPauseAction(), 
									null, 
									this,
									audioService.getClass());
							startService(intent);
						}
					}
					break;
					
				case STOP_GROUP:
					if (audioService != null) {
						if (playlist != null &&
							playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(selectedIndex)) {
							audioService.reset();
							audioService.setPlayFromCache(false);
							final Intent intent = new Intent(
									audioService.getStopAction(), 
									null, 
									this,
									audioService.getClass());
							startService(intent);
						}
					}
					break;
				
				default:
					// Unknown groups are passed to the superclass.
					handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
		
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.audio_list);
		// The controls layout is inflated into the stub; if inflation fails, the stub is hidden.
		final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// The inflated layout keeps its own id.
			stub.setInflatedId(View.NO_ID);
			final View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				final TextView trackTitle =
						(TextView)inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					final String trackTitleColorStr = "#bebebe";
					try {
						// Expand the short color forms #RGB and #ARGB.
						String trackTitleColor;
						// Example: "#abc" becomes "#aabbcc" because each digit is doubled, while a
						// seven-character value such as the one here is kept as it is. A value
						// that Color.parseColor rejects leaves the default text color.
						if (trackTitleColorStr.charAt(0) == '#') {
							switch (trackTitleColorStr.length()) {
								case 4:
								case 5:
									trackTitleColor = "#";
									for (int i = 1; i < trackTitleColorStr.length(); ++i) {
										trackTitleColor += trackTitleColorStr.charAt(i);
										trackTitleColor += trackTitleColorStr.charAt(i);
									}
									break;
								default:
									trackTitleColor = trackTitleColorStr;
							}
						} else {
							trackTitleColor = trackTitleColorStr;
					  }
						trackTitle.setTextColor(
								Color.parseColor(trackTitleColor));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		// Play, pause, previous, next and the two mode boxes all send their clicks to onClick.
		playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		pauseButton = (ImageButton)
				findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		final ImageButton prevButton = (ImageButton)
				findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton)
				findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		final View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		
		// Computed once for each instance.
		if (listOffset == -1) {
			listOffset = AppUtils.getTitleIndex(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			AppUtils.setActionBarBackground(
					actionBar, 
					themeHelper.getActionBarBackground(this, "classic"));
		}

		final ListView listView = getListView();
		// A long press on a list row opens the context menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			final Resources resources = getResources();
			// First decode with inJustDecodeBounds=true to check dimensions.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(resources, R.drawable.audio45834_background_image, options);

			// Calculate inSampleSize
			final int maxWidth = 1024;
			final int maxHeight = 1024;
			// BitmapSampler picks the sample size from the measured bounds and the 1024 limits.
			options.inSampleSize = 
					BitmapSampler.calculateInSampleSize(
							options, 
							maxWidth, 
							maxHeight);
			
			// Decode bitmap with inSampleSize set.
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.audio45834_background_image, options);
			
			if (bitmap != null) {
				backgroundImage.setImageBitmap(bitmap);
			}
		}
		
		boolean restoringTrackInfo = false;
		// Reads the state written by onSaveInstanceState; a pending or shown track info request
		// marks the dialog as being restored.
		if (savedInstanceState != null) {
			// Restore the track info dialog state.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable(
					"GettingTrackInfo");
			restoringTrackInfo = (pendingTrackItem != null) || showingTrackInfo;
			trackInfoTitle = 
					savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = 
					savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = 
					savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = 
					savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = 
					savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = 
					savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = 
					savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The restored title is pushed to the view now instead of waiting for a broadcast.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			// Menu item settings for feed refresh.
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh start may auto-play in bindPlaylistToList.
		firstLoad = ((savedInstanceState == null));
		// When the playlist manager is idle, an expandable playlist is requested through it and
		// arrives later by broadcast, while a fixed playlist is built and bound at once. When the
		// manager is already active, no new request is sent; only the refresh flags and the
		// progress are set up.
		if (!Audio45834_PlaylistManager.isActive(this)) {
			playlistIsExpandable = Playlist.isExpandable(
					this);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// A saved playlist is used for up to a day. 0 is passed while track info is being
				// restored.
				long interval = 
	    				(!showingTrackInfo && !restoringTrackInfo ?
	    				DateUtils.DAY_IN_MILLIS : 
	    					0L);
				loadPlaylist(interval);
			} else {
				playlist = new PlaylistBuilder(this)
					.setAssetPath("Audio45834/playlist_382344_416246_45834")
					.setContext(this)
					.setLoadMode(LoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setClassName(getClass().getName())
					.build();
				bindPlaylistToList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this);
				needRefreshAction = playlistIsExpandable;
			}
			if (Audio45834_PlaylistManager.isInProgress(this)) {
				showRefreshProgress();
			}
		}
		// The hardware volume keys adjust the music volume while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHooks.onCreate(this);
		Audio45834AnalyticsTracker.start(this);
	}
	
	@Override
	public void onCreateContextMenu(
			final ContextMenu menu, 
			final View view,
			final ContextMenu.ContextMenuInfo menuInfo) 	{
		super.onCreateContextMenu(menu, view, menuInfo);

		// Menu item ids carry the raw list position, and onContextItemSelected adds positionOffset
		// back; a missing playlist or an invalid index adds no items.
		final AdapterView.AdapterContextMenuInfo info =
				(AdapterView.AdapterContextMenuInfo)menuInfo;
		final int selectedIndex = info.position + positionOffset;
		
		if (playlist != null) {
			if (playlist.isValidIndex(
					selectedIndex)) {
				final AudioItem audioItem =
						playlist.getItem(selectedIndex);
			
				if (audioItem != null) {
					// Track info is offered only when an item exists; otherwise a generic header
					// is used.
					menu.setHeaderTitle(audioItem.getTitle());
					menu.add(
							SHOW_TRACK_INFO_GROUP, 
							info.position, 
							0, 
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				
				// Check context menu conditions.
				if (ringtoneEnabled) {
					menu.add(
							RINGTONE_GROUP, 
							info.position, 
							0,
							R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(
							NOTIFICATION_SOUND_GROUP, 
							info.position, 
							0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(
							ALARM_GROUP, 
							info.position, 
							0,
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(
							SHARE_GROUP, 
							info.position, 
							0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(
			final int id) {
		Dialog dialog;
		
		switch (id) {
			case DIALOG_PROGRESS:
				dialog = DialogFactory.createProgressDialog(this);
				break;
				
			case DIALOG_AUDIO_TRACK_INFO:
				final LayoutInflater inflater =	LayoutInflater.from(this);
				// The view is kept in trackInfoView so that onPrepareDialog and
				// onSaveInstanceState can reach its fields and its scroll position.
				trackInfoView = inflater.inflate(
						R.layout.audio_track_info, 
						null);
				
		    AlertDialog.Builder builder =
	    		new AlertDialog.Builder(this)
	    		.setTitle(R.string.track_info_dialog_title)
	    		.setView(trackInfoView)
	    		.setPositiveButton(
	    				android.R.string.ok, 
	    				new OnClickResetListener(this))
	    		.setOnCancelListener(new OnCancelResetListener(this));
		    dialog = builder.create();
		    break;
		    
			case DIALOG_METADATA_PROGRESS:
				// The load itself starts in onPrepareDialog, which runs each time this dialog is
				// shown.
				final ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new MetadataCancelListener(this));
				break;
				
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}	
	
	@Override
	public boolean onCreateOptionsMenu(
			final Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(
				R.menu.audio_list_options_menu, 
				menu);
		// The share intent is built once here, so it reflects the track at the time the menu was
		// created; setPlaylistMode and setRepeatMode rebuild the menu.
		if (shareMenuEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
			    ShareActionProvider sharer = 
			    		(ShareActionProvider) shareItem.getActionProvider();
			    sharer.setShareHistoryFileName("share_history.xml");
			    sharer.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// Progress that was requested before the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    protected void onDestroy() {
		LifecycleHooks.onDestroy(this);
		super.onDestroy();
		// A running metadata load is cancelled so it does not report to a destroyed activity.
		if (activeTask != null) {
			activeTask.cancel(true);
			activeTask = null;
		}
		pendingTrackItem = null;
		this.audioService = null;
		// The background bitmap is removed from the view so its memory can be released.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(
			final ListView listView, 
			final View view,
			final int index, 
			final long id) {
		final int trackNumber = positionOffset + index;
		// A negative track number is ignored.
		if (trackNumber >= 0) {
			playTrack(trackNumber);
		}
		super.onListItemClick(listView, view, index, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(
			final MenuItem item) {
		boolean handled = false;
		final int id = item.getItemId();
		final Intent intent;
		switch (id) {
			case R.id.stop:
				if (audioService != null) {			
					intent = new Intent(
							audioService.getStopAction(), 
							null, 
							this,
							audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
				
			case R.id.refresh:
				// The scroll position is saved before the playlist is rebuilt, so binding the
				// expanded list can restore it.
				savePlaybackPosition();
				expandPlaylist();
				handled = true;
				break;
				
			case R.id.share:
				Intent shareIntent = buildShareIntent();
				startActivity(shareIntent);
				handled = true;
				break;				
				
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat changes from the menu need a playlist; without one, the item falls
				// through to AppUtils and the superclass.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
				
			case R.id.goto_current_track:
				Toast.makeText(
						this, 
						R.string.no_current_track, 
						Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}
		// Unhandled items go to AppUtils first and then to the superclass.
		return (handled ? true :
				(AppUtils.handleOptionsItem(this, item) ||
						super.onOptionsItemSelected(item)));
	}
	
	@Override
    protected void onPause() {
		LifecycleHooks.beforePause();
		LifecycleHooks.onPause(this);
		super.onPause();
		
		// The scroll position and the player state are saved on every pause so bindPlaylistToList
		// can restore them.
		savePlaybackPosition();
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(
			final int id, 
			final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		TextView textView;
		View view;
		View separatorView;
		if (id == DIALOG_AUDIO_TRACK_INFO) {
			// The title falls back to a no-title text; each other field hides its heading,
			// separator and text when empty, and shows them with the value otherwise.
			if ((showingTrackInfo && (trackInfoView != null))) {
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				view = trackInfoView.findViewById(R.id.artist_heading);
				separatorView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist == null) || (trackInfoArtist.length() <= 0)) {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.VISIBLE);						
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);					
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				view = trackInfoView.findViewById(R.id.album_heading);
				separatorView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum == null) || (trackInfoAlbum.length() <= 0)) {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.VISIBLE);						
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);					
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				view = trackInfoView.findViewById(R.id.year_heading);
				separatorView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear == null) || (trackInfoYear.length() <= 0)) {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.VISIBLE);						
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);					
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				view = trackInfoView.findViewById(R.id.shoutcast_heading);
				separatorView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() <= 0)) {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.VISIBLE);						
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);					
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				view = trackInfoView.findViewById(R.id.description_heading);
				separatorView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription == null) || (trackInfoDescription.length() <= 0)) {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.VISIBLE);						
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);					
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);	
						// ScrollRunnable is posted, so it runs after this method returns and the
						// view holds its new text.
						final ScrollView scrollView =
								(ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(
									new ScrollRunnable(
											this,
											scrollView));
						}
					}
				}
			}
		} else if (id == DIALOG_METADATA_PROGRESS) {
			// The loader depends on the item: live streams use StreamMetadataTask, assets open a
			// file descriptor under the playlist folder, and other items use FileMetadataTask with
			// the URI. Each loader becomes activeTask so onDestroy can cancel it.
			final AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					pendingTrackItem = item;
					final StreamMetadataCallback callback =
							new StreamMetadataCallback(this, item); 
					final StreamMetadataTask task = new StreamMetadataTask(callback);
					activeTask = task;
					task.execute(item.getUri());
				} else {
					pendingTrackItem = item;
					final MetadataResultCallback callback =
							new MetadataResultCallback(this, item);
					if (item.isAsset()) {
						final MetadataLoader task = new MetadataLoader(callback);
						activeTask = task;
						try {
							// Example: URI "a.mp3" in folder "f" opens asset "f/a.mp3"; a null or
							// empty folder leaves the URI as the whole path.
							String trackSubPath = item.getUri();
							final String trackFolderSubPath = (playlist != null ?
									playlist.getFolder() : "Audio45834/playlist_382344_416246_45834");
							if ((trackFolderSubPath != null) && !"".equals(trackFolderSubPath)) {
								trackSubPath = trackFolderSubPath + 
										"/" + 
										trackSubPath;
							}
							final AssetFileDescriptor afd = getAssets().openFd(trackSubPath);
							task.execute(afd);
						} catch (IOException ioe) {
							ioe.printStackTrace();
					        // If the asset cannot be opened, the request is dropped and
					        // MetadataFallbackTask is posted to run after this method.
					        activeTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new MetadataFallbackTask(this, item));
							}
						}
					} else {
						final FileMetadataTask task = new FileMetadataTask(callback);
						activeTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// Without a pending item, a failure toast is posted.
				if (handler != null) {
					handler.post(new MetadataFailureToast(this));
				}
			}
		} 
	}
	
	@Override
	public boolean onPrepareOptionsMenu(
			final Menu menu) {
		MenuItem currentItem = menu.findItem(R.id.shuffle_mode);
		if (currentItem != null) {
			SubMenu subMenu = currentItem.getSubMenu();
			if (subMenu != null) {
				// Checks the submenu item that matches the saved shuffle mode.
				currentItem = subMenu.findItem(
						(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? 
							R.id.shuffle_mode_off : 
								R.id.shuffle_mode_on));
				if (currentItem != null) {
					currentItem.setChecked(true);
				}
			}		
		}
		currentItem = menu.findItem(R.id.repeat_mode);
		if (currentItem != null) {
			SubMenu subMenu = currentItem.getSubMenu();
			if (subMenu != null) {
				final RepeatMode rm = getRepeatMode();
				int id = 0;
				// Any mode not listed checks the OFF item.
				switch (rm) {
					case OFF:
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					default:
						id = R.id.repeat_mode_off;
				}
				currentItem = subMenu.findItem(id);					
				if (currentItem != null) {
					currentItem.setChecked(true);
				}
			}		
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// For an expandable playlist, an expanded status triggers another expansion and a saved
		// status triggers a reload with a one-day limit.
		if (playlistIsExpandable) {
			LifecycleHooks.onRestart();
			final PlaylistStatus status =
					Audio45834_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(
			final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onResume applies this state.
		listState = savedInstanceState.getParcelable("listState"); 	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHooks.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(
			final Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// These keys must match the ones read in onCreate and onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// Save the scrolling position in the track info popup.
		if (showingTrackInfo && (trackInfoView != null)) {
			// The scroll position is read only while the dialog shows; otherwise no scroll value
			// is written.
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		// Menu item settings for feed refresh.
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
    protected void onStart() {
		super.onStart();
		LifecycleHooks.onStart(this);
		getSupportActionBar();
		playerType = PodcastPreferences.getPlayerType(this);
		
        if (!serviceBound && !bindingInProgress) {
        	// Bind to the service unless bound or a bind request is pending.
        	bindingInProgress = true;
        	final Intent intent = 
        			new Intent(
        					"com.peltavio.fireworks.foguete.audio.action.START", 
        					null, 
        					this,
        					AudioService.class);
			// The start intent passes player type 0, as the play button does.
			intent.putExtra(
					"com.peltavio.fireworks.foguete.extra.PLAYER_TYPE", 
					0);
        	bindService(
        			intent, 
        			audioServiceConnection, 
        			Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
        	// The cache service is bound beside the playback service; CacheServiceConnection sets
        	// audioCacheService.
        	bindService(
        			new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class),
        			cacheServiceConnection,
        			Context.BIND_AUTO_CREATE);
        }
		
		// Register receivers for the service broadcasts.
		if (audioReceiver == null) {
			// onStop unregisters each receiver and sets it back to null, so these null checks
			// register each receiver once per start.
			IntentFilter intentFilter = 
	    			new IntentFilter(
	    					"com.peltavio.fireworks.foguete.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.peltavio.fireworks.foguete.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.peltavio.fireworks.foguete.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.peltavio.fireworks.foguete.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.peltavio.fireworks.foguete.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(
						audioReceiver, 
						intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = 
	    			new IntentFilter(
	    					"com.peltavio.fireworks.foguete.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.peltavio.fireworks.foguete.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(
						ringtoneReceiver, 
						intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = 
	    			new IntentFilter(
	    					"com.peltavio.fireworks.foguete.Audio45834.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.peltavio.fireworks.foguete.Audio45834.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.peltavio.fireworks.foguete.Audio45834.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.peltavio.fireworks.foguete.Audio45834.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.peltavio.fireworks.foguete.Audio45834.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(
						playlistManagerReceiver, 
						intentFilter);
			}
		}
		// Brings the seek bar up to date when the service is already bound; otherwise the bar is
		// disabled.
		updateSeekBar();
	}
	
	@Override
    protected void onStop() {
		super.onStop();
		
		// The playlist is saved only when it is expandable and the manager is not busy.
		if (playlistIsExpandable && !Audio45834_PlaylistManager.isBusy(this)) {
			savePlaylist();
		}
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

        // Unbind from the service if it hasn't been closed.
        if (serviceBound) {
        	// Unbinding resets both flags so that onStart binds again.
        	unbindService(audioServiceConnection);
        	serviceBound = false;
        	bindingInProgress = false;
        }
        if (cacheServiceBound) {
        	unbindService(cacheServiceConnection);
        	cacheServiceBound = false;
        }
        
        // Unregister the receivers.
        if (audioReceiver != null) {
        	unregisterReceiver(audioReceiver);
        	audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
        	unregisterReceiver(ringtoneReceiver);
        	ringtoneReceiver = null;
        }
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// The cached views are cleared so that later lookups find the views again.
		trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        
		LifecycleHooks.onStop();
	}
}
