/*
 * Static helpers for a vocabulary review app: epoch-second time arithmetic, counting words under
 * review in the database, mapping review codes to card colors and labels, scheduling reminder
 * alarms and a sync notification, playing word audio, per-language lookups, and a one-time import
 * of an older XML settings file into SharedPrefUtil. Due dates are handled as epoch seconds
 * throughout, so values built by timeInSecFromEpoche or getEpocheInDaysDeltaInt are what
 * getDueInDaysString and getDueInDaysInt expect. playAudio reuses one static MediaPlayer across
 * calls, and showSyncNotification and cancelSyncNotification share a fixed notification id.
 */
package air.voclab.com.voclabng.utilities;

import air.voclab.com.voclabng.Application;
import air.voclab.com.voclabng.R;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.activeandroid.util.SQLiteUtils;
import com.androidquery.AQuery;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CommonUtil {
	private final static String TAG = CommonUtil.class.getPackage() + "." + CommonUtil.class.getName();


	/**
	 * One player reused by every playAudio call, so starting a new clip stops whatever that player
	 * was still playing; the wrong-answer and silence clips use their own short-lived players
	 * instead.
	 */
	private static MediaPlayer mediaPlayer; 

	///////   OLD UTIL INT STARTS ////////////////////
	public static String timeInSecFromEpocheString(int inDays) {
		// The day offset is computed in int arithmetic and added to seconds since the epoch; for
		// example inDays = 2 adds 172800, and a negative inDays gives a time in the past.
		long value = (System.currentTimeMillis() / 1000) + (inDays * 60 * 60 * 24); 
		return value +""; 
	}

	public static long timeInSecFromEpoche() {
		return System.currentTimeMillis() / 1000; 
	}
	
	public static long timeInMilliSecFromEpoche() {
		return System.currentTimeMillis();
	}
	


	public static int wordsInReview() {
		// Counts word reviews whose stack is 1 through 5; rows with stack 0 or 6 and above are not
		// counted.
		return SQLiteUtils.intQuery("SELECT count(*) FROM WordReviews WHERE stack > 0 and stack < 6", new String[0]);
	}

	/**
	 * Full-version users always pass; otherwise words are available while the review count is at
	 * most Application.max_free_words, so a count equal to the limit still returns true.
	 */
	public static boolean freeWordsavailable() {
		if(SharedPrefUtil.getInstance().isFullVersion()) {
			return true;
		} else if(wordsInReview() > Application.max_free_words) {
			return false;
		}
		return true;

	}

	/**
	 * Unknown codes fall back to white; the string switch throws NullPointerException on a null
	 * code, so callers must pass a non-null value.
	 */
	public static int bgCardColorList(String last_time_correct) {
		int color = Color.WHITE;
		switch(last_time_correct) {
		case "A" : color = 0xFFFF9F85; break;
		case "B" : color = 0xFFFFDAAD; break;
		case "C" : color = 0xFF70FFB3; break;
		}
		return color;
	}

	/**
	 * Same mapping as bgCardColorList plus an extra case for "N", which the list variant leaves
	 * white.
	 */
	public static int bgCardColorReview(String last_time_correct) {
		int color = Color.WHITE;
		switch(last_time_correct) {
		case "A" : color = 0xFFFF9F85; break;
		case "B" : color = 0xFFFFDAAD; break;
		case "C" : color = 0xFF70FFB3; break;
		case "N" : color = 0xFFD4D4D4; break;
		}
		return color;
	}
	
	/**
	 * Null yields an empty string; true and false both start with the review_sticky text and
	 * differ only in the check or cross mark appended.
	 */
	public static String getStickyString(Boolean value, Context ctx) {
		String retValue = "";
		if(value != null) {
			if(value == true) {
				retValue = ctx.getResources().getString(R.string.review_sticky) + " \u2713";
			} else if(value == false) {
				retValue = ctx.getResources().getString(R.string.review_sticky) +  " \u2717";
			}
		}
		return retValue;
	}

	/**
	 * A real null, the literal text "null", "X" and the empty string each give a different result;
	 * any other value returns an empty string.
	 */
	public static String getAccelString(String value, Context ctx) {
		String retValue = "";
		if(value != null) {
			if(value.equals("X")) { 
				retValue = ctx.getResources().getString(R.string.acc_review_on);
			} else if(value.equals("")) {
				retValue = ctx.getResources().getString(R.string.acc_review_off);
			} else if(value.equals("null")) {

				retValue = "its a string null";
			}
		} else {
			retValue = "its a real null";
		}
		return retValue;
	}

	/**
	 * True means Korean to native and false native to Korean, with the native side taken from
	 * Application.NATIVE_ISO; null returns an empty string.
	 */
	public static String getDirectionString(Boolean value) {
		String retValue = "";
		if(value != null) {
			if(value == true) {
				retValue = "kor > " + Application.NATIVE_ISO;
			} else if(value == false) {
				retValue = Application.NATIVE_ISO + " > kor";
			}
		}
		return retValue; 
	}


	public static String getDueInDaysString(long value, Context ctx) {
		String retVal; 
		long now = System.currentTimeMillis() / 1000;

		// Only a due time strictly earlier than now counts as due; a due time equal to now goes on
		// to the day count and shows 0 days.
		if((value - now) < 0) {
			retVal = ctx.getResources().getString(R.string.progress_lists_due);
		} else {
			// The divisions are integer divisions done before Math.round, so partial days are
			// dropped: 200000 seconds ahead gives 3333, then 55, then 2 days.
			int days = Math.round((value - (System.currentTimeMillis() / 1000)) / 60 / 60 / 24);
			retVal = ctx.getResources().getString(R.string.review_in) + " " + days + " " + ctx.getResources().getString(R.string.review_days);
		}
		return retVal;
	}

	/**
	 * Same day formula as getDueInDaysString but returned as a number; past times give negative
	 * values, while anything less than a full day overdue, such as one hour, truncates to 0.
	 */
	public static int getDueInDaysInt(long value) {
		Log.v(TAG, "value " + value);
		Log.v(TAG, "getDueInDaysInt " + Math.round((value - (System.currentTimeMillis() / 1000)) / 60 / 60 / 24));
		return Math.round((value - (System.currentTimeMillis() / 1000)) / 60 / 60 / 24);
	}

	public static long getEpocheInDaysDeltaInt(long days) {
		Log.v(TAG, "getEpocheInDaysDeltaInt: " + days);
		// Adds whole days in seconds to the current epoch second; days = 3 gives now plus 259200.
		int epoche = Math.round(System.currentTimeMillis() / 1000 + (86400 * days));
		Log.v(TAG, "next due date " + epoche);
		return epoche;
	}


	/**
	 * Return a drawable image by name from the new/custom drawable
	 * @param ctx The app/screen context
	 * @param resName	String With the resource name to search
	 * @return	Drawable null if do not found. Otherwise, the resource
	 */
	public static Drawable getDrawableResourceByName(Context ctx, String resName) {
		Drawable drawable = null;
		String pkgName = ctx.getPackageName();
		try {
			Resources res = ctx.getResources();
			int resId;
			// getIdentifier returns 0 when no drawable has that name; getDrawable(0) then throws,
			// the empty catch swallows it, and the method returns null.
			resId = res.getIdentifier(resName, "drawable", pkgName);
			drawable = ctx.getResources().getDrawable(resId);
		} catch (Exception e) { }
		return drawable;        
	}

	
	 /**
     * Schedule a review reminder notification in the given number of days.
     */
	public static void makeNotification(Activity activity, int words,  int inDays, int reqCode) {
		String title =  "VocLab";
		String loc = activity.getResources().getString(R.string.you_have) + " " + words +  " " 
				+ activity.getResources().getString(R.string.for_review);

		// Whole days are turned into seconds in int arithmetic; the later multiplication by 1000L
		// is done in long so the millisecond offset is computed without int overflow.
		int seconds = inDays * 60 * 60 * 24;

		// The title and message go into the intent extras, so the text and word count are fixed
		// when the alarm is set, not when it fires.
		Intent intent = new Intent(activity, MyReceiver.class);
		intent.putExtra("TITLE_KEY", title);
		intent.putExtra("subject_key", loc);
		intent.putExtra("body_key", loc);

		AlarmManager alarmMgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// reqCode identifies the alarm: a later call with the same reqCode and an equal intent
		// refers to the same PendingIntent, so the new alarm replaces the old one instead of
		// adding another, and its extras take the new word count.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(activity, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The alarm uses elapsed time since boot, counting deep sleep, and the WAKEUP type wakes
		// the device when the delay has passed.
		alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + (seconds * 1000L),
				alarmIntent);
	} 
	
	private static NotificationManager mNM;
	/**
	 * Both showSyncNotification and cancelSyncNotification use this id, so a cancel removes the
	 * notification shown earlier and a second show replaces it.
	 */
	private static int NOTIFICATION = 10002;


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void showSyncNotification(Activity activity) {
		// On versions below Jelly Bean the call does nothing, and cancelSyncNotification has the
		// same guard.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Intent intent = new Intent(activity, MyReceiver.class);

			PendingIntent.getActivity(activity, NOTIFICATION, intent, 0);
			// The notification has only a title and a small icon and is posted with no content
			// intent.
			Notification n  = new Notification.Builder(activity)
			.setContentTitle("VocLabSync")
			.setSmallIcon(R.drawable.noti_sync).build();

			NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

			notificationManager.notify(NOTIFICATION, n); 

		}
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void cancelSyncNotification(Activity activity) {
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(NOTIFICATION);
		}
	}
	
	/**
	 * Plays one audio file through the single shared player and returns its length in
	 * milliseconds. Recordings from "own" or "edited" origins come from the private
	 * downloadOwnAudio directory, all others from assets/audio/kor-<key>.mp3. Any failure plays a
	 * short silent clip and returns 100, so the completion listener still fires and callers can
	 * carry on.
	 */
	public static int playAudio(Context ctx, String audioKey, String audioOrigin, MediaPlayer.OnCompletionListener completionListener) { 
		int duration;
		try {
			// The player is created lazily on the first call and then kept in the static field.
			if(mediaPlayer == null) mediaPlayer = new MediaPlayer();
			try {
				// stop() throws IllegalStateException in some player states, such as idle or
				// error; the catch then releases that player and starts with a fresh one.
				mediaPlayer.stop();
			} catch (Exception e) {
				mediaPlayer.release();
				mediaPlayer = new MediaPlayer();
			}
			
			// audioOrigin is read inside the outer try, so a null origin throws here and leads to
			// the silent fallback clip.
			if(audioOrigin.equals("own") || audioOrigin.equals("edited")) {
				new AQuery(ctx);
				File dir = ctx.getDir("downloadOwnAudio", Context.MODE_PRIVATE);
				File filePath = new File(dir, audioKey + ".mp3");	    	
				// A missing recording throws FileNotFoundException, which the outer catch turns
				// into the silent clip with a duration of 100.
				FileInputStream fis = new FileInputStream(filePath);
				if(completionListener != null) mediaPlayer.setOnCompletionListener(completionListener);
				// reset() runs after the listener is set; listeners survive reset, so a listener
				// set on an earlier call stays attached when completionListener is null.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(fis.getFD());
				// setDataSource keeps its own reference to the descriptor, so the stream can be
				// closed before prepare.
				fis.close();
				// prepare() is synchronous, so getDuration below already reflects the loaded file.
				mediaPlayer.prepare();
				mediaPlayer.start();
				duration = mediaPlayer.getDuration();

			} else {
				
				// openFd throws for a missing asset, and also for an asset stored compressed in
				// the package; either case leads to the silent fallback.
				AssetFileDescriptor afd = ctx.getAssets().openFd("audio/kor-" + audioKey + ".mp3");
				if(completionListener != null) { 
					Log.v(TAG, " player not null ERROR");
					mediaPlayer.setOnCompletionListener(completionListener);
				}
				mediaPlayer.reset();
				// The offset and length select this file's bytes inside the application package,
				// where the asset is stored as part of a larger file.
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				mediaPlayer.prepare();
				mediaPlayer.start();
				duration = mediaPlayer.getDuration();
			}  
		} catch(Exception e) {
			Log.v(TAG, "play Audio exception: " + e + ": kor-" + audioKey + ".mp3");
			// The fallback player is a new instance each time and is released once it completes.
			MediaPlayer mPlayer = MediaPlayer.create(ctx, R.raw.silence3ms);
			// The fixed 100 is returned instead of the silent clip's real length, so callers that
			// wait on the returned duration move on almost at once.
			duration = 100;
			// The user's listener is wrapped so it still fires after the silent clip, which keeps
			// callers that chain on completion moving, and the temporary player is then freed.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if(completionListener != null) completionListener.onCompletion(mp);
					mp.release();
				}
			});
			mPlayer.start();
		}
		return duration;
	}
	
	/**
	 * For some languages the separator is different. This gives you the trim letter for 
	 * Java regex. Only a few to get them tyed together. 
	 * @param langIso the language iso code
	 * @return String the separator string 
	 */
	public static String trimLetter(String langIso) {
		String retValue;
		switch(langIso) {
		// In Java regex, \Q starts a quoted section, so the bracket is matched as a plain
		// character instead of opening a character class.
		case "cma" : retValue = "\\Q["; break; // Chinese
		case "cca" : retValue = "\\Q["; break; // Chinese 
		case "jpn" : retValue = "\\Q["; break; // Japanese
		case "ara" : retValue = "\u060C"; break; // Arabic 
		// Every other language, and any unknown code, splits on a comma; a null code throws
		// NullPointerException from the string switch.
		default: retValue = ","; 
		}
		return retValue;
	}
	
	/**
	 * Just an easy and smart way to give back a reasonable sized font depend on the length of the text 
	 */
	public static int fontSizer(int characters) {
		// The checks run in order and each later one overrides the earlier one: 10 characters stay
		// at 40, 11 give 24, 25 give 22 and 31 give 19.
		int size = 40;
		if(characters > 10) size = 24;
		if(characters > 20) size = 22;
		if(characters > 30) size = 19;
		return size;
	}
	
	/**
	 * Play a sound to indicate wrong action
	 */
	public static void playWrongAudio(Context ctx) {
		// A new player is created on each call and frees itself in the completion listener, so
		// rapid calls can overlap without touching the shared playAudio player.
		MediaPlayer mPlayer = MediaPlayer.create(ctx, R.raw.lowbing);
		mPlayer.start();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			} 
		});
	}
	
	/**
	 * Codes not listed fall through and return false, the same result as the codes listed
	 * explicitly as false.
	 */
	public static boolean hasLLingoApp(String isoTarget) { 
		// check the list all target lang for LLingo
		boolean result = false; 

		if(isoTarget.equals("ara")) {
			result = false;
		} else if(isoTarget.equals("mya")) {
			result = true; 
		} else if(isoTarget.equals("cma")) {
			result = true; 
		} else if(isoTarget.equals("eus")) {
			result = true; 
		} else if(isoTarget.equals("euk")) {
			result = true; 
		} else if(isoTarget.equals("fra")) {
			result = true;
		} else if(isoTarget.equals("ger")) {
			result = true; 
		} else if(isoTarget.equals("hin")) {
			result = true; 
		} else if(isoTarget.equals("ids")) {
			result = true; 
		} else if(isoTarget.equals("ita")) {
			result = true; 
		} else if(isoTarget.equals("jpn")) {
			result = true; 
		} else if(isoTarget.equals("kor")) {
			result = true; 
		} else if(isoTarget.equals("mly")) {
			result = true; 
		} else if(isoTarget.equals("pol")) {
			result = true; 
		} else if(isoTarget.equals("por")) {
			result = true; 
		} else if(isoTarget.equals("rus")) {
			result = true; 
		} else if(isoTarget.equals("srp")) {
			result = true; 
		} else if(isoTarget.equals("spa")) {
			result = true; 
		} else if(isoTarget.equals("tga")) {
			result = true; 
		} else if(isoTarget.equals("tha")) {
			result = true; 
		} else if(isoTarget.equals("ukr")) {
			result = true; 
		} else if(isoTarget.equals("vie")) {
			result = true; 
		} else if(isoTarget.equals("swe")) {
			result = false; 
		} else if(isoTarget.equals("fin")) {
			result = false; 
		} else if(isoTarget.equals("cca")) {
			result = false; 
		}

		return result; 
	}



	/**
	 * Works like hasLLingoApp but with its own list; unlisted codes return false, and a null code
	 * throws NullPointerException on the first equals call.
	 */
	public static boolean hasPhrasepackApp(String targetIso) {
		// check the list all target lang for phrasepack
		boolean result = false; 
		if(targetIso.equals("tha")) {
			result = true;
		} else if(targetIso.equals("cma")) {
			result = true; 
		} else if(targetIso.equals("tga")) {
			result = true; 
		} else if(targetIso.equals("vie")) {
			result = true; 
		} else if(targetIso.equals("kor")) {
			result = true;
		} else if(targetIso.equals("hin")) {
			result = true; 
		} else if(targetIso.equals("ara")) {
			result = false;
		} else if(targetIso.equals("jpn")) {
			result = true; 
		} else if(targetIso.equals("mly")) {
			result = true; 
		} else if(targetIso.equals("mya")) {
			result = false;
		} else if(targetIso.equals("ids")) {
			result = true; 
		} else if(targetIso.equals("esp")) {
			result = false;
		} else if(targetIso.equals("spa")) {
			result = true; 
		} else if(targetIso.equals("ger")) {
			result = true; 
		} else if(targetIso.equals("ita")) {
			result = true; 
		} else if(targetIso.equals("fra")) {
			result = true;
		} else if(targetIso.equals("eng")) {
			result = true; 
		} else if(targetIso.equals("ukr")) {
			result = true; 
		} else if(targetIso.equals("por")) {
			result = true; 
		} else if(targetIso.equals("rus")) {
			result = true; 
		} else if(targetIso.equals("pol")) {
			result = true; 
		} else if(targetIso.equals("srp")) {
			result = true; 
		} else if(targetIso.equals("swe")) {
			result = false; 
		} else if(targetIso.equals("fin")) {
			result = false; 
		} else if(targetIso.equals("cca")) {
			result = false; 
		} else if(targetIso.equals("dut")) {
			result = true; 
		}
		return result; 
	}
	
	/// Old VocLab Settings Reader; returns 1 if the old settings file existed (it is deleted afterwards)
	public static int readOldConfig(Context ctx, String name) { 

		int deviceKeyIsRead = 0; 
		// name is used as a file path as given and is not resolved against the app's own
		// directories.
		File xmlFile = new File(name);
		if(!xmlFile.exists()) {
			Log.v(TAG, "file not exists n");
			} else {
				Log.v(TAG, "file exists");
			    XmlPullParserFactory pullParserFactory;
			    FileInputStream fis = null;
			    
				try {
					pullParserFactory = XmlPullParserFactory.newInstance();
				    XmlPullParser parser = pullParserFactory.newPullParser();
				    
				     
				    
						fis = new FileInputStream(xmlFile);
					
				    // A null encoding lets the pull parser detect the file's character encoding
				    // itself.
				    parser.setInput(fis, null);

				    // The loop reads the current event type, handles start tags, and then advances
				    // with parser.next() at the bottom, so every event up to the end of the
				    // document is visited once.
				    while (parser.getEventType() != XmlPullParser.END_DOCUMENT) { 

				        switch (parser.getEventType()) {
				        case XmlPullParser.START_TAG:
				        	if(parser.getName().equals("deviceKey")) {
				        		// nextText reads the element's text and leaves the parser on the
				        		// matching end tag; the next() at the bottom of the loop then
				        		// moves past it.
				        		String devKey = parser.nextText();
				        		Log.v(TAG, "deviceKey: " + devKey);
				        		if(devKey.length() > 0) { 
				        			SharedPrefUtil.getInstance().saveDeviceKey(devKey);
				        		}
				        	}
				        	if(parser.getName().equals("resetSpook")) {
				        		String resetSpook = parser.nextText();
				        		Log.v(TAG, "resetSpook: " + resetSpook);
				        		// Any value other than exactly "true", including different letter
				        		// case, saves false.
				        		if(resetSpook.equals("true")) { 
				        			SharedPrefUtil.getInstance().saveResetSpook(true);
				        		} else {
				        			SharedPrefUtil.getInstance().saveResetSpook(false);
				        		}
				        	}
				        	if(parser.getName().equals("autoAudio")) {
				        		String autoAudio = parser.nextText();
				        		Log.v(TAG, "autoAudio: " + autoAudio);
				        		if(autoAudio.equals("true")) { 
				        			SharedPrefUtil.getInstance().saveAutoAudio(true);
				        		} else {
				        			SharedPrefUtil.getInstance().saveAutoAudio(false);
				        		}
				        	}
				        	// The flag is inverted: a trial file stores full version as false, and
				        	// any text other than true, which parseBoolean reads without regard to
				        	// case, stores full version as true.
				        	if(parser.getName().equals("isTrial")) {
				        		if(Boolean.parseBoolean(parser.nextText())) { 
				        			Log.v(TAG, "isTrial");
				        			SharedPrefUtil.getInstance().setFullVersionFlag(false);
				        		} else { 
				        			Log.v(TAG, "isFull");
				        			SharedPrefUtil.getInstance().setFullVersionFlag(true);
				        		}
				        	}
				        	if(parser.getName().equals("ageListIndex")) {
				        		String index = parser.nextText();
				        		Log.v(TAG, "ageListIndex: " + index);
				        		// Only "0" to "6" are accepted as stored positions; anything else
				        		// is saved as position 0.
				        		switch(index) { 
				        		case "0" : SharedPrefUtil.getInstance().saveAgePosition(0); break;
				        		case "1" : SharedPrefUtil.getInstance().saveAgePosition(1); break;
				        		case "2" : SharedPrefUtil.getInstance().saveAgePosition(2); break;
				        		case "3" : SharedPrefUtil.getInstance().saveAgePosition(3); break;
				        		case "4" : SharedPrefUtil.getInstance().saveAgePosition(4); break;
				        		case "5" : SharedPrefUtil.getInstance().saveAgePosition(5); break;
				        		case "6" : SharedPrefUtil.getInstance().saveAgePosition(6); break;
				        		default: SharedPrefUtil.getInstance().saveAgePosition(0);
				        		}
				        	}
				        	if(parser.getName().equals("languageListIndex")) {
				        		String index = parser.nextText();
				        		Log.v(TAG, "languageListIndex: " + index);
				        		switch(index) { 
				        		case "0" : SharedPrefUtil.getInstance().saveLanguagePosition(0); break;
				        		case "1" : SharedPrefUtil.getInstance().saveLanguagePosition(1); break;
				        		case "2" : SharedPrefUtil.getInstance().saveLanguagePosition(2); break;
				        		case "3" : SharedPrefUtil.getInstance().saveLanguagePosition(3); break;
				        		case "4" : SharedPrefUtil.getInstance().saveLanguagePosition(4); break;
				        		case "5" : SharedPrefUtil.getInstance().saveLanguagePosition(5); break;
				        		default: SharedPrefUtil.getInstance().saveLanguagePosition(0);
				        		}
				        	}
				        	if(parser.getName().equals("levelListIndex")) {
				        		String index = parser.nextText();
				        		Log.v(TAG, "levelListIndex: " + index);
				        		switch(index) { 
				        		case "0" : SharedPrefUtil.getInstance().saveLevelPosition(0); break;
				        		case "1" : SharedPrefUtil.getInstance().saveLevelPosition(1); break;
				        		case "2" : SharedPrefUtil.getInstance().saveLevelPosition(2); break;
				        		case "3" : SharedPrefUtil.getInstance().saveLevelPosition(3); break;
				        		case "4" : SharedPrefUtil.getInstance().saveLevelPosition(4); break;
				        		case "5" : SharedPrefUtil.getInstance().saveLevelPosition(5); break;
				        		default: SharedPrefUtil.getInstance().saveLevelPosition(0);
				        		}
				        	}
				        	if(parser.getName().equals("dateSettingsUpdated")) {
				        		try { 
				        			String updatedAt = parser.nextText();
				        			Log.v(TAG, "dateSettingsUpdated: " + updatedAt);
				        			// Only "0" is copied as 0; any other value stores the current
				        			// time, not the date found in the file.
				        			if(updatedAt.equals("0")) {
				        				Log.v(TAG, "dateSettingsUpdated 0");
				        				SharedPrefUtil.getInstance().setLastUpdateSettings(0);
				        			} else { 
				        				Log.v(TAG, "dateSettingsUpdated now");
				        				SharedPrefUtil.getInstance().setLastUpdateSettings(CommonUtil.timeInSecFromEpoche());
				        			}
				        		} catch(Exception e) { } 
				        			
				        	}
				        	if(parser.getName().equals("answerGroupDelay")) {
				        		try { 
				        			// The stored delay is in milliseconds and is reduced to whole
				        			// seconds by integer division before being matched, so 5000
				        			// becomes "5" and position 4, and 10000 becomes position 5.
				        			int delayMillis = Integer.parseInt(parser.nextText());
				        			String delaySeconds = delayMillis/1000 + "";
				        			Log.v(TAG, "answerGroupDelay: " + delaySeconds);
				        			switch(delaySeconds) { 
				        			case "0" : SharedPrefUtil.getInstance().saveSpDelayPosition(0); break;
				        			case "1" : SharedPrefUtil.getInstance().saveSpDelayPosition(1); break;
				        			case "2" : SharedPrefUtil.getInstance().saveSpDelayPosition(2); break;
				        			case "3" : SharedPrefUtil.getInstance().saveSpDelayPosition(3); break;
				        			case "5" : SharedPrefUtil.getInstance().saveSpDelayPosition(4); break;
				        			case "10" : SharedPrefUtil.getInstance().saveSpDelayPosition(5); break;
					        		// Second values with no matching case, such as 4 or 7, default
					        		// to position 4, the same position as 5 seconds; a non-numeric
					        		// value throws inside this try and saves nothing.
					        		default: SharedPrefUtil.getInstance().saveSpDelayPosition(4);
				        			}
				        		} catch(Exception e) { } 
				        			
				        	}
				        	if(parser.getName().equals("stack1freecycles")) {
				        		try { 
				        			String index = parser.nextText();
				        			Log.v(TAG, "stack1freecycles: " + index);
				        			switch(index) { 
				        			case "0" : SharedPrefUtil.getInstance().saveFreeCycles(0); break;
				        			case "1" : SharedPrefUtil.getInstance().saveFreeCycles(1); break;
				        			case "2" : SharedPrefUtil.getInstance().saveFreeCycles(2); break;
				        			case "3" : SharedPrefUtil.getInstance().saveFreeCycles(3); break;
				        			case "4" : SharedPrefUtil.getInstance().saveFreeCycles(4); break;
				        			case "5" : SharedPrefUtil.getInstance().saveFreeCycles(5); break;
				        			default: SharedPrefUtil.getInstance().saveFreeCycles(0);
				        			}
				        		} catch(Exception e) { } 
				        			
				        	}
				            break;
				        
				        case XmlPullParser.TEXT:
				            break;
				        }
				        parser.next();	       
				    }
				     // Only reached when parsing finishes; if a parser or I/O exception is thrown
				     // first, the finally block below closes the stream.
				     fis.close();
					
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (fis != null) fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The file is deleted once it has been opened for reading, even if parsing failed
				// partway, and 1 is returned whenever the file existed, whether or not a device
				// key was found.
				xmlFile.delete();
				deviceKeyIsRead = 1;
			}
		
		return deviceKeyIsRead; 

	}
}
