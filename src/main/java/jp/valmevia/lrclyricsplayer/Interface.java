/*
 * A custom LinearLayout that works as the player screen. It wires buttons, flick buttons, seek
 * bars and popups to the service wrapper Control and the static Audio engine, then mirrors their
 * state back into the views. A track is loaded through prepare(): after a short delay it opens the
 * path through Control, recomputes the sample-rate factors, and refreshes title, metadata, lyrics,
 * seek range and loop markers. Position updates arrive in onPeriodicNotification(), and service
 * commands arrive as MSG_* codes on the handler built by handleServiceMessage(). init() must run
 * once the children are inflated, and release() undoes the service link and the popups.
 */
package jp.valmevia.lrclyricsplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import jp.valmevia.lrclyricsplayer.adapter.AdapterProgram;
import jp.valmevia.lrclyricsplayer.explorer.PopupExplorerFile;
import jp.valmevia.lrclyricsplayer.fragment.FragmentLibrary;
import jp.valmevia.lrclyricsplayer.include.Common;
import jp.valmevia.lrclyricsplayer.include.DEBUG;
import jp.valmevia.lrclyricsplayer.popup.PopupLoopWait;
import jp.valmevia.lrclyricsplayer.popup.PopupPointAdjust;
import jp.valmevia.lrclyricsplayer.preference.PreferenceChooseDir;
import jp.valmevia.lrclyricsplayer.service.Audio;
import jp.valmevia.lrclyricsplayer.service.Control;
import jp.valmevia.lrclyricsplayer.service.Peripheral;
import jp.valmevia.lrclyricsplayer.ui.ButtonFlick;
import jp.valmevia.lrclyricsplayer.ui.ImageButtonFlick;
import jp.valmevia.lrclyricsplayer.ui.ImageButtonToggle;
import jp.valmevia.lrclyricsplayer.ui.LoopView;
import jp.valmevia.lrclyricsplayer.ui.SeekBarArc;
import jp.valmevia.lrclyricsplayer.ui.SeekBarSpeed;
import jp.valmevia.lrclyricsplayer.utility.ListProgram;
import jp.valmevia.lrclyricsplayer.utility.Setting;
import jp.valmevia.lrclyricsplayer.utility.ThemeSelector;
import jp.valmevia.lrclyricsplayer.view.LyricsView;

public class Interface
      extends
         LinearLayout
      implements
         View.OnClickListener,
         View.OnLongClickListener,
         SeekBarSpeed.onProgressChangeListener,
         SeekBar.OnSeekBarChangeListener,
         Audio.onAudioFinish,
         AudioTrack.OnPlaybackPositionUpdateListener,
         PopupExplorerFile.Callback,
         AdapterProgram.OnSelectProgram,
         FragmentLibrary.OnCloseLibrary,
         PopupLoopWait.OnLoopWaitChange,
         PopupPointAdjust.OnPointAdjust,
         ButtonFlick.OnFlickListener,
         Control.OnServiceConnected

{
   /**
    * Codes the service sends to the handler from handleServiceMessage(): next track, previous
    * track, pause, resume, and finish the activity.
    */
   public static final int MSG_NEXT = 1;
   public static final int MSG_PREV = 2;
   public static final int MSG_PAUSE = 3;
   public static final int MSG_RESUME = 4;
   public static final int MSG_FINISH = 5;

   /**
    * Marker indices passed to the Audio loop calls. loopSet() and loopTrash() test n against 0
    * directly, so LOOP_A must stay 0 and any other value means marker B.
    */
   private static final int LOOP_A = 0;
   private static final int LOOP_B = 1;

   /**
    * Fallback album art request size, used for either side the ImageView reports as 0 because it
    * has not been laid out yet.
    */
   private static final int   BITMAP_SIZE = 512;

   /**
    * Preference key handed to PopupExplorerFile with each open request.
    */
   private static final String PREF_KEY_OPEN_FILE  = "xKeyOpenFilePath";
   private static final String PREF_KEY_LYRICS_DIR = "xKeyLyricsDirPath";

   /**
    * Extensions passed as a filter to the file explorer popup.
    */
   private static final String  SUPPORT_FORMAT[] = new String[] {
      ".3gp",
      ".aac",
      ".m4a",
      ".flac",
      ".mp3",
      ".ogg",
      ".wav",
   };

   private String       lyricsDir;
   private SeekBar      seekTime;

   private PopupExplorerFile popupExplorerFile;
   private PopupLoopWait     popupLoopWait;
   private PopupPointAdjust  popupPointAdjustA;
   private PopupPointAdjust  popupPointAdjustB;

   private Control       control;
   /**
    * Holds the handler of the newest prepare() call while its task is pending. The task sets it
    * back to null when it has run.
    */
   Handler               handlerPrepare;
   private Handler       handlerServiceMessage;


   /**
    * Length of the current track in frames. A value of 0 means nothing is loaded, and play(),
    * initResume() and setSeekFrames() do nothing in that case.
    */
   private int    frames;
   private int    sampleRate;
   /**
    * Conversion factors set by setFactor(). rate/1e6 turns microseconds into frames, and 1000/rate
    * turns frames into milliseconds; at 44100 Hz they are 0.0441 and about 0.022676.
    */
   private float  _sampleRatePar1000000;
   private float  _1000ParSampleRate;

   /**
    * True while the user drags the time bar, so that periodic position updates do not move the
    * thumb under the finger.
    */
   private boolean   seeking;
   private DrawerMenu   drawerMenu;

   /**
    * Last wait count chosen in PopupLoopWait. It is handed back as the start value the next time
    * the popup opens.
    */
   private int loopCount;


   /**
    * Only builds the layout. The child views do not exist yet, so all wiring is left to init().
    */
   public Interface (Context context, AttributeSet attrs) {
      super(context, attrs);
   }


   /**
    * Wires every control, restores the saved settings into the buttons and Audio, then either
    * reattaches to a running service or creates one. With a new service, loading the program waits
    * for onServiceConnected().
    */
   public void init (Context context) {
      findViewById(R.id.buttonPlay).setOnClickListener(this);
      findViewById(R.id.buttonPause).setOnClickListener(this);
      findViewById(R.id.buttonNext).setOnClickListener(this);
      findViewById(R.id.buttonPrev).setOnClickListener(this);
      findViewById(R.id.buttonOpen).setOnClickListener(this);

      findViewById(R.id.textSpeed).setOnClickListener(this);
      findViewById(R.id.layoutCaption).setOnClickListener(this);

      // The saved toggle states go onto the buttons first, because repeat() and loop() read them
      // back from the buttons and push them into Control and Audio.
      boolean sbl = Setting.loadLoop(context);
      ImageButtonToggle bl = (ImageButtonToggle)findViewById(R.id.buttonLoop);
      bl.setOnClickListener(this);
      bl.setOnLongClickListener(this);
      bl.setActive(sbl);

      boolean sbr = Setting.loadRepeat(context);
      ImageButtonToggle br = (ImageButtonToggle)findViewById(R.id.buttonRepeat);
      br.setOnClickListener(this);
      br.setActive(sbr);

      repeat();
      loop();

      // Saved loop points, in microseconds, are placed into Audio before any track is opened.
      long usa = Setting.loadLoopA(context);
      long usb = Setting.loadLoopB(context);
      Audio.loopSet(LOOP_A, usa);
      Audio.loopSet(LOOP_B, usb);


      ImageButtonFlick fo = (ImageButtonFlick)findViewById(R.id.buttonOpen);
      ImageButtonFlick fp = (ImageButtonFlick)findViewById(R.id.buttonPrev);

      // Open button: neutral opens the file explorer and flick down opens the library. Previous
      // button: neutral goes to the previous track and flick down calls cue().
      fo.setInterface(new FlickOpen(), R.layout.flick_open, 0,
                      R.id.flick2, R.id.flick3);
      fp.setInterface(new FlickPrev(), R.layout.flick_prev, 0,
                      R.id.flick2, R.id.flick3);

      ButtonFlick fa = (ButtonFlick)findViewById(R.id.buttonLoopA);
      ButtonFlick fb = (ButtonFlick)findViewById(R.id.buttonLoopB);

      // The loop marker buttons report to this class through onButtonFlickUp(), onButtonNeutral()
      // and onButtonFlickDown().
      fa.setInterface(this, R.layout.flick_loop_marker_a, 
                      R.id.flick1, R.id.flick2, R.id.flick3);
      fb.setInterface(this, R.layout.flick_loop_marker_b, 
                      R.id.flick1, R.id.flick2, R.id.flick3);


      SeekBar t = (SeekBar)findViewById(R.id.seekTime);
      seekTime = t;
      t.setProgress(0);
      t.setOnSeekBarChangeListener(this);

      SeekBarSpeed s = (SeekBarSpeed)findViewById(R.id.seekSpeed);
      s.setInterface(this);
      // Called by hand once so the speed text and Audio's speed match the bar's starting value
      // before any touch.
      OnProgressChanged(null, s.progressReal());

      int iVol = Setting.loadVolume(context);

      SeekBar v = (SeekBar)findViewById(R.id.seekVol);
      v.setMax(Peripheral.MAX_VOLUME);
      v.setOnSeekBarChangeListener(this);
      // The listener is attached before setProgress(), so a saved value that differs from the
      // current one reaches seekVolume() and is applied to Audio.
      v.setProgress(iVol);

      // The drawer lives in the activity, not inside this layout, so it is found through the
      // context. The context must therefore be a BaseActivity.
      drawerMenu = (DrawerMenu)((BaseActivity)getContext()).findViewById(R.id.drawerMenu);
      drawerMenu.setNotify(this);

      // Starts from the default lyrics directory and replaces it with the saved choice if one
      // exists. mkdir() creates only the last path component.
      lyricsDir = PreferenceChooseDir.LYRICS_PATH;
      lyricsDir = Setting.loadString(context, context.getString(R.string.lyrics_dir_key), lyricsDir);

      File f = new File(lyricsDir);
      if (!f.exists())  f.mkdir();

      Audio.setAudioCallback(this);
      Audio.setOnAudioFinishListener(this);

      // If the service is still running, as when the activity is recreated, its current track is
      // shown without reopening it. Otherwise Control receives this as its callback, and the
      // program is loaded in onServiceConnected().
      boolean resume = Control.serviceExist(context);

      if (resume) {
         control = new Control(context, null);
         initResume();
         control.init(context, handleServiceMessage());
         Control.attachActivity();
      }
      else {
         control = new Control(context, this);
      }

   }


   /**
    * Reapplies the lyrics colours after the preferences change.
    */
   public void changePreference () {
      LyricsView v = (LyricsView)findViewById(R.id.viewLyrics);
      v.setLyricsColor();
   }


   /**
    * Recycles the album art bitmap once the view leaves the window.
    */
   @Override
   protected void onDetachedFromWindow () {
      releaseBitmap();

      super.onDetachedFromWindow();
   }

   /**
    * Releases the service link first, then dismisses and drops every popup. When ThemeSelector
    * reports a rebuild for a theme change, the Audio callbacks stay registered and only the change
    * flag is cleared; otherwise both callbacks are removed.
    */
   public void release () {
      control.release(getContext());
      handlerServiceMessage = null;

      if (popupExplorerFile != null)
         popupExplorerFile.dismiss();
      popupExplorerFile = null;

      if (popupLoopWait != null)
         popupLoopWait.dismiss();
      popupLoopWait = null;

      if (popupPointAdjustA != null)
         popupPointAdjustA.dismiss();
      popupPointAdjustA = null;

      if (popupPointAdjustB != null)
         popupPointAdjustB.dismiss();
      popupPointAdjustB = null;

      if (ThemeSelector.rebooting())
         ThemeSelector.clearChanged();

      else {
         Audio.setAudioCallback(null);
         Audio.setOnAudioFinishListener(null);
      }
   }


   /**
    * Restores the screen from a service that already holds a track. It computes the factors,
    * display and loop markers again without reopening the file. When frames is 0 the views are
    * left as they are.
    */
   private void initResume () {
      drawerMenu.setProgram();

      frames = Control.frames();

      if (frames != 0) {
         sampleRate = Audio.getSampleRate();
         sampleRate = setFactor(sampleRate);

         display(Control.path());

         loopShow(isLoop());
      }
   }


   //  Service onServiceConnected
   @Override
   public void onServiceConnected () {
      // The program is built before control.init(), so the service's handler and the first
      // prepare() both see the new program.
      initProgram();
      control.init(getContext(), handleServiceMessage());
      loopShow(isLoop());
   }


   /**
    * Builds the program list and prepares the entry chosen by Control.programTrack(). An empty
    * list leaves everything untouched.
    */
   private void initProgram () {
      DEBUG.out("initProgram");

      int count = ListProgram.prepare();

      if (count != 0) {
         drawerMenu.setProgram();

         Control.set(count);

         int track = Control.programTrack(getContext());
         prepare(Control.select(track));
         Control.programMark(getContext());
      }
   }


   /**
    * Reloads after a new program was chosen, starting at the path Control.set() returns. With an
    * empty list it only resets Control's count to 0.
    */
   private void loadProgram () {
      int count = ListProgram.prepare();
      DEBUG.out("loadProgram", count);

      if (count == 0) {
         Control.set(0);
      }
      else {
         drawerMenu.setProgram();
         prepare(Control.set(count));
         Control.programMark(getContext());
      }
   }



   private void prepare (final String path) {
      // The worker posts through its own handler: the task of an earlier call may clear the field.
      final Handler handler = handlerPrepare = new Handler();

      // The thread only schedules the work. Opening the file and updating the views run 100 ms
      // later on the looper of the thread that called prepare().
      new Thread( new Runnable() {
         public void run() {
            handler.postDelayed(new Runnable() {
               public void run() {

                  // A track that is still open is closed before the next one is opened.
                  if (Audio.isAlive()) {
                     Audio.close();
                  }

                  frames = Control.prepare(path);

                  // setFactor() runs before display(), because the time texts and loop markers
                  // depend on the new track's rate.
                  sampleRate = Audio.getSampleRate();
                  sampleRate = setFactor(sampleRate);

                  display(path);
                  // The markers are shown in frames of the track just opened.
                  loopShow(isLoop());

                  handlerPrepare = null;
               }
            }, 100);
         }
      } ).start();
   }


   /**
    * Stores both conversion factors and returns the rate it used. A rate of 0 is replaced by 1 so
    * the division cannot blow up; for example, 48000 gives 0.048 and about 0.020833.
    */
   private int setFactor (int rate) {
      if (rate == 0)
         rate = 1;

      _sampleRatePar1000000 = rate / 1000000F;
      _1000ParSampleRate = 1000F / rate;

      return rate;
   }


   /**
    * Updates the drawer indicator and the play/pause pair for the current pause state. With a null
    * path nothing else changes. A missing file gets a toast and blank times, and the seek range is
    * not reset.
    */
   private void display (String path) {
      //  title for drawer menu
      drawerMenu.setIndicator(Control.current());

      //  PlayPause Button
      if (Audio.isPause()) {
         findViewById(R.id.buttonPause).setVisibility(INVISIBLE);
         findViewById(R.id.buttonPlay).setVisibility(VISIBLE);
      }
      else {
         findViewById(R.id.buttonPause).setVisibility(VISIBLE);
         findViewById(R.id.buttonPlay).setVisibility(INVISIBLE);
      }

      if (path != null) {
         setTitle(path);
         setMetaData(path);

         if (!new File(path).exists()) {
            Common.showMessage(getContext(), R.string.toast_file_not_exist);
            setInvalid();
         }
         else {
            setSeekFrames();
            resetSeekTime();
         }
      }
   }


   /**
    * Recycles the old art, then reads title, artist, album, duration and art through Audio.Meta.
    * The lyrics view then looks up the lyrics under lyricsDir using those tags.
    */
   private void setMetaData (String path) {
      LyricsView l = (LyricsView)findViewById(R.id.viewLyrics);
      ImageView albumArt = (ImageView)findViewById(R.id.imageAlbumArt);

      //  release prior bitmap
      releaseBitmap();
      albumArt.setImageBitmap(null);
      albumArt.destroyDrawingCache();

      if (!new File(path).exists())
         l.setNoLyrics();
      else {
         int w, h;

         // The art is requested at the view's current size so the decode matches the display, with
         // BITMAP_SIZE used while a side is still 0.
         if (albumArt.getWidth() != 0)
            w = albumArt.getWidth();
         else
            w = BITMAP_SIZE;

         if (albumArt.getHeight() != 0)
            h = albumArt.getHeight();
         else
            h = BITMAP_SIZE;

         Audio.Meta m = new Audio.Meta (getContext(), path, w, h);

         TextView tn = (TextView)findViewById(R.id.textNoImage);

         if (m.albumArt != null) {
            tn.setVisibility(GONE);
            albumArt.setImageBitmap(m.albumArt);
         }
         else
            tn.setVisibility(VISIBLE);

         l.setLyrics(lyricsDir, m.title, m.artist, m.album, m.duration);
         // Only the reference in m is dropped. The ImageView keeps the bitmap until
         // releaseBitmap() recycles it.
         m.albumArt = null;
      }
   }


   /**
    * Recycles the bitmap behind the album art view. A null drawable or a null bitmap means there
    * is nothing to recycle.
    */
   private void releaseBitmap () {
      ImageView i = (ImageView)findViewById(R.id.imageAlbumArt);
      Drawable d   = i.getDrawable();
      BitmapDrawable bd = (BitmapDrawable)d;

      if (bd != null) {
         Bitmap b = bd.getBitmap();
         if (b != null)
            b.recycle();
      }
   }

   /**
    * Title and artist come from Control.info(), the program entry, not from the file tags. The
    * file name and parent directory come from the path.
    */
   private void setTitle (String path) {
      TextView tt = (TextView)findViewById(R.id.textTitle);
      TextView ta = (TextView)findViewById(R.id.textGroup1);
      TextView tf = (TextView)findViewById(R.id.textFileName);
      TextView tp = (TextView)findViewById(R.id.textFilePath);

      File f         = new File (path);
      String filename = f.getName();
      String filepath = f.getParent();
      ListProgram.Info i = Control.info();

      tt.setText(i.title);
      ta.setText(i.artist);
      tf.setText(filename);
      tp.setText(filepath);
   }



   //  opens the library fragment; onCloseLibrary() loads the chosen program
   private void libraryOpen () {
      FragmentLibrary f = new FragmentLibrary();
      f.setInterface(this);
      ((BaseActivity)getContext()).changeFragment(f);
   }

   /**
    * With decide false nothing changes. Otherwise the program is rebuilt from either the playlist
    * or the library and then loaded.
    */
   @Override
   public void onCloseLibrary (boolean decide, boolean playlist) {
      if (decide) {
         if (playlist)
            ListProgram.fromPlaylist(getContext());
         else
            ListProgram.fromLibrary(getContext());
         loadProgram();
      }
   }



   //  shows the file explorer; the selection arrives in onExplorerSelectFile(s)()
   private void fileOpen () {
      // The field is kept so that release() can dismiss the popup.
      popupExplorerFile = new PopupExplorerFile(
                                             PREF_KEY_OPEN_FILE,
                                             0,
                                             SUPPORT_FORMAT,
                                             this,
                                             R.layout.popup_explorer_file,
                                             this);
   }


   /**
    * The work is posted to the view's queue, so the program is rebuilt after the explorer callback
    * returns. A result of 0 from fromFiles() shows a failure toast instead.
    */
   @Override
   public void onExplorerSelectFile (int id, File file) {
      final String path[] = new String[] {file.toString()};

      post(new Runnable() {
         public void run() {
            if (ListProgram.fromFiles(getContext(), path) != 0)
               loadProgram();
            else
               Common.showMessage(getContext(), R.string.toast_file_open_failed);
         }
      });
   }

   /**
    * Same as the single-file case, with the whole selected array passed as it is.
    */
   @Override
   public void onExplorerSelectFiles (int id, String[] files) {
      final String[] path = files;
      post( new Runnable() {
         public void run() {
            if (ListProgram.fromFiles(getContext(), path) != 0)
               loadProgram();
            else
               Common.showMessage(getContext(), R.string.toast_file_open_failed);
         }
      });
   }


   @Override
   public void onExplorerDismiss (int id) {
   }


   /**
    * The path argument is not used; Control.select() supplies the path to prepare.
    */
   @Override
   public void onProgramSelect (int index, String path) {
      prepare(Control.select(index));
   }


   /**
    * Removes the entry and prepares the path Control.remove() returns.
    */
   @Override
   public void onProgramRemove (int index) {
      prepare(Control.remove(index));
   }


   /**
    * Only reorders the program. The current track is not reloaded.
    */
   @Override
   public void onProgramMoved (int src, int dest) {
      Control.move(src, dest);
   }


   /**
    * The listener is detached while the range changes, so the change does not reach
    * onProgressChanged().
    */
   private void setSeekFrames () {
      if (frames != 0) {
         TextView vt = (TextView)findViewById(R.id.textDuration);
         vt.setText(frameToTime(frames));

         seekTime.setOnSeekBarChangeListener(null);
         seekTime.setMax(frames);
         seekTime.setOnSeekBarChangeListener(this);

         LoopView vl = (LoopView)findViewById(R.id.viewLoop);
         vl.setFrame(frames);
      }
   }

   /**
    * Moves the thumb, the lyrics and the time text to 0 without firing the seek listener.
    */
   private void resetSeekTime () {
      seekTime.setOnSeekBarChangeListener(null);
      seekTime.setProgress(0);
      seekTime.setOnSeekBarChangeListener(this);

      LyricsView l = (LyricsView)findViewById(R.id.viewLyrics);
      l.updateTime(0);

      TextView v = (TextView)findViewById(R.id.textTime);
      v.setText(frameToTime(0));
   }


   /**
    * Blanks both time texts when the selected file is missing.
    */
   private void setInvalid () {
      TextView vt = (TextView)findViewById(R.id.textDuration);
      vt.setText("");

      TextView vs = (TextView)findViewById(R.id.textTime);
      vs.setText("");
   }



   //  handles the messages sent by the service
   private Handler handleServiceMessage () {
      // Each call replaces the field with a new handler bound to the calling thread's looper and
      // returns it for control.init().
      handlerServiceMessage = null;

      handlerServiceMessage = new Handler() {

         @Override
         public void handleMessage (Message msg) {
            switch (msg.what) {

               case MSG_NEXT:
                  next();
                  break;

               case MSG_PREV:
                  prev();
                  break;

               case MSG_PAUSE:
                  pause();
                  break;

               case MSG_RESUME:
                  play();
                  break;

               // Finishing requires the context to be an Activity.
               case MSG_FINISH:
                  ((Activity)getContext()).finish();
                  DEBUG.out("finish");
                  break;
            }
         }
      };

      return handlerServiceMessage;
   }


   ////////////////////////////////////////////////////////////////////////
   ///
   ///   Audio from here
   ///


   private void play () {
      // Does nothing until a track is loaded. setSeekFrames() refreshes the seek range before
      // playback continues.
      if (frames != 0) {
         findViewById(R.id.buttonPlay).setVisibility(INVISIBLE);
         findViewById(R.id.buttonPause).setVisibility(VISIBLE); 

         Control.resume();

         setSeekFrames();
      }
   }


   private void pause () {
      Control.pause();

      findViewById(R.id.buttonPause).setVisibility(INVISIBLE);
      findViewById(R.id.buttonPlay).setVisibility(VISIBLE);
   }


   private void stop () {
      Control.stop();

      findViewById(R.id.buttonPause).setVisibility(INVISIBLE);
      findViewById(R.id.buttonPlay).setVisibility(VISIBLE);
   }


   /**
    * Both next() and prev() let Control pick the path and then reload it through prepare().
    */
   private void next () {
      prepare(Control.next());
   }


   private void prev () {
      prepare(Control.prev());
   }


   /**
    * Bound to a downward flick on the previous button; prepares the path Control.cue() returns.
    */
   private void cue () {
      prepare(Control.cue());
   }


   /**
    * Pushes the repeat button's current state into Control and saves it.
    */
   private void repeat () {
      ImageButtonToggle b = (ImageButtonToggle)findViewById(R.id.buttonRepeat);
      boolean active = b.isActive();

      Control.setRepeat(active);
      Setting.saveRepeat(getContext(), active);
   }

   private boolean isRepeat () {
      ImageButtonToggle b = (ImageButtonToggle)findViewById(R.id.buttonRepeat);
      return b.isActive();
   }


   /**
    * Pushes the loop button's state into Audio, saves it, and shows or hides the markers to match.
    */
   private void loop () {
      ImageButtonToggle b = (ImageButtonToggle)findViewById(R.id.buttonLoop);
      boolean active = b.isActive();

      Audio.loopEnable(active);
      Setting.saveLoop(getContext(), active);

      loopShow(active);
   }

   private boolean isLoop () {
      ImageButtonToggle b = (ImageButtonToggle)findViewById(R.id.buttonLoop);
      return b.isActive();
   }


   /**
    * At the end of a track, playback is paused when Control reports the last entry and repeat is
    * off. next() is still called in every case, so the following path is prepared either way.
    */
   @Override
   public void onAudioFinish () {
      if (Control.isMax() && !isRepeat())
         pause();

      next();
   }


   /**
    * Audio.loopSet(n) without a time returns the microseconds it stored, which are then shown and
    * saved for the marker.
    */
   private void loopSet (int n) {
      long us = Audio.loopSet(n);
      loopSetText(n, us);

      if (n == 0) 
         Setting.saveLoopA(getContext(), us);
      else
         Setting.saveLoopB(getContext(), us);
   }

   /**
    * Stores an explicit time, as sent by the adjust popup.
    */
   private void loopSet (int n, long us) {
      Audio.loopSet(n, us);
      loopSetText(n, us);

      if (n == 0) 
         Setting.saveLoopA(getContext(), us);
      else
         Setting.saveLoopB(getContext(), us);
   }
      
   /**
    * Converts microseconds to a frame through Audio, places and enables the marker, and shows the
    * time as mm:ss:mmm.
    */
   private void loopSetText (int n, long us) {
      LoopView  l = (LoopView)findViewById(R.id.viewLoop);
      TextView t;

      int f = Audio.timeToFrame(us);

      if (n == 0) {
         t = (TextView)findViewById(R.id.textLoopA);
         l.setA(f);
         l.enableA(true);
      }
      else {
         t = (TextView)findViewById(R.id.textLoopB);
         l.setB(f);
         l.enableB(true);
      }
      t.setText(frameToTimeMs(f));
   }


   /**
    * Clears a marker in Audio and in the settings, where it is saved as 0. On the view, A goes
    * back to frame 0 and B to Integer.MAX_VALUE, past any track end, and both are disabled.
    */
   private void loopTrash (int n) {
      LoopView l = (LoopView)findViewById(R.id.viewLoop);
      TextView t;

      if (n == 0) {
         Audio.loopReset(LOOP_A);
         t = (TextView)findViewById(R.id.textLoopA);
         l.setA(0);
         l.enableA(false);

         Setting.saveLoopA(getContext(), 0L);
      }
      else {
         Audio.loopReset(LOOP_B);
         t = (TextView)findViewById(R.id.textLoopB);
         l.setB(Integer.MAX_VALUE);
         l.enableB(false);

         Setting.saveLoopB(getContext(), 0L);
      }
      t.setText("");
   }


   /**
    * Showing the markers reads the saved times, not Audio's values. Hiding them disables both
    * markers and blanks their texts.
    */
   private void loopShow (boolean show) {
      LoopView  l = (LoopView)findViewById(R.id.viewLoop);
      TextView ta = (TextView)findViewById(R.id.textLoopA);
      TextView tb = (TextView)findViewById(R.id.textLoopB);

      if (show) {
         long usa = Setting.loadLoopA(getContext());
         long usb = Setting.loadLoopB(getContext());

         loopSetText(0, usa);
         loopSetText(1, usb);
      }

      else {
         l.enableA(false);
         l.enableB(false);

         ta.setText("");
         tb.setText("");
      }
   }


   /**
    * Passes the wait count to Audio and remembers it for the next time the popup opens.
    */
   @Override
   public void OnLoopWaitChange (int count) {
      Audio.loopCount(count);
      loopCount = count;
   }


   @Override
   public void OnPointAdjusting (int id, long us, int step) {
      // Each step moves the point by 100 ms; for example, step -3 from 5,000,000 µs gives
      // 4,700,000 µs. Any id other than buttonLoopA changes marker B.
      long l = us + (100000 * step);

      if      (id == R.id.buttonLoopA) loopSet(LOOP_A, l);
      else                             loopSet(LOOP_B, l);
   }


   /**
    * An upward flick opens the fine-adjust popup at the marker's current time.
    */
   @Override
   public void onButtonFlickUp (int id) {
      switch (id) {
         case R.id.buttonLoopA:
            View v = findViewById(R.id.buttonLoopA);
            popupPointAdjustA = new PopupPointAdjust(v, Audio.loopGet(LOOP_A), this);
            break;

         case R.id.buttonLoopB:
           View vv = findViewById(R.id.buttonLoopB);
           popupPointAdjustB = new PopupPointAdjust(vv, Audio.loopGet(LOOP_B), this);
           break;
      }
   }

   /**
    * Neutral sets the marker from Audio and a downward flick clears it.
    */
   @Override
   public void onButtonNeutral (int id) {
      switch (id) {
         case R.id.buttonLoopA:
            loopSet(LOOP_A);
            break;

         case R.id.buttonLoopB:
            loopSet(LOOP_B);
            break;
      }
   }

   @Override
   public void onButtonFlickDown (int id) {
      switch (id) {
         case R.id.buttonLoopA:
            loopTrash(LOOP_A);
            break;

         case R.id.buttonLoopB:
            loopTrash(LOOP_B);
            break;
      }
   }


   /////////////////////////////////////////////////////////////////////////////////////
   ///
   ///   event from here
   ///

   private class FlickOpen implements ImageButtonFlick.OnFlickListener {
      /**
       * Routes the open button's flicks: neutral opens the file explorer and down opens the
       * library.
       */
      public void onFlickUp (int id)   {}
      public void onNeutral (int id) {
         DEBUG.out("fileOpen");
         fileOpen();
      }
      public void onFlickDown (int id) {
         DEBUG.out("libraryOpen");
         libraryOpen();
      }
   }


   /**
    * Routes the previous button's flicks: neutral goes to the previous track and down calls cue().
    */
   private class FlickPrev implements ImageButtonFlick.OnFlickListener {
      public void onFlickUp (int id) {}
      public void onNeutral (int id) {
         prev();
      }
      public void onFlickDown (int id) {
         cue();
      }
   }


   /**
    * Dispatches plain taps by view id.
    */
   @Override
   public void onClick (View view) {
      int id = view.getId();

      switch (id) {

         case R.id.buttonPlay:
            play();
            break;

         case R.id.buttonPause:
            pause();
            break;

         case R.id.buttonNext:
            next();
            break;

         case R.id.buttonRepeat:
            repeat();
            break;

         case R.id.buttonLoop:
            loop();
            break;

         case R.id.textSpeed:
            speedReset();
            break;

         case R.id.layoutCaption:
            toggleCaption();
            break;
      }
   }


   /**
    * A long press on the loop button opens the wait-count popup. Returning true consumes the long
    * press, so no click follows it.
    */
   @Override
   public boolean onLongClick (View view) {
      int id = view.getId();

      switch (id) {

         case R.id.buttonLoop:
            popupLoopWait = new PopupLoopWait(view, loopCount, this);
            break;

      }
      return true;
   }

   /**
    * Switches between the tag caption and the file caption, so exactly one of the two is visible.
    */
   private void toggleCaption () {
      View v1 = findViewById(R.id.layoutInfo);
      View v2 = findViewById(R.id.layoutFile);

      if (v1.getVisibility() == INVISIBLE) {
         v2.setVisibility(INVISIBLE);
         v1.setVisibility(VISIBLE);
      }
      else {
         v1.setVisibility(INVISIBLE);
         v2.setVisibility(VISIBLE);
      }
   }


   private void speedReset () {
      SeekBarSpeed v = (SeekBarSpeed)findViewById(R.id.seekSpeed);

      v.reset();
   }


   /**
    * While dragging, only the speed text changes. OnProgressChanged() also applies the speed to
    * Audio.
    */
   @Override
   public void OnProgressChanging (SeekBarArc view, float progress) {
      TextView v = (TextView)findViewById(R.id.textSpeed);
      v.setText(progressText(progress));
  }


   @Override
   public void OnProgressChanged (SeekBarArc view, float progress) {
      TextView v = (TextView)findViewById(R.id.textSpeed);
      v.setText(progressText(progress));
      Audio.setSpeed(progress);
  }


   /**
    * Shows the speed as a whole percent, for example 1.25 becomes "125%".
    */
   private String progressText (float progress) {
      return String.format("%d%%", (int)(100 * progress));
   }


   /**
    * Both the time bar and the volume bar share this listener and are told apart by id.
    */
   @Override
   public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
      int id = seekBar.getId();

      switch (id) {

         case R.id.seekTime:
            seekTime(seekBar, fromUser);
            break;

         case R.id.seekVol:
            seekVolume(progress);
            break;

      }
   }


   /**
    * Previews a drag: the lyrics and time text follow the thumb, but the audio is only moved in
    * onStopTrackingTouch(). Audio.frameToTime() gives microseconds, so dividing by 1000 gives
    * milliseconds.
    */
   private void seekTime (SeekBar seekBar, boolean fromUser) {
      if (fromUser) { 
         int f  = seekBar.getProgress();
         int ms = (int) (Audio.frameToTime(f) / 1000);

         LyricsView l = (LyricsView)findViewById(R.id.viewLyrics);
         l.updateTime(ms);

         TextView v = (TextView)findViewById(R.id.textTime);
         v.setText(frameToTime(f));
      }
   }

   @Override
   public void onStartTrackingTouch (SeekBar seekBar) {
      int id = seekBar.getId();

      switch (id) {

         case R.id.seekTime:
            seeking = true;
            break;

      }
   }


   @Override
   public void onStopTrackingTouch (SeekBar seekBar) {
      int id = seekBar.getId();

      switch (id) {

         case R.id.seekTime:
            seekTimeUpdate(seekBar);
            break;

      }
   }


   /**
    * Seeks the audio to the dropped frame, clears seeking so periodic updates resume, and syncs
    * the lyrics to the new time.
    */
   private void seekTimeUpdate (SeekBar seekBar) {
      int f  = seekBar.getProgress();

      Audio.seek(f);

      seeking = false;

      int ms = (int) (Audio.frameToTime(f) / 1000);

      LyricsView l = (LyricsView)findViewById(R.id.viewLyrics);
      l.updateTime(ms);
   }


   /**
    * Shows the bar value with a percent sign, saves it, and sets it on Audio. The bar's range is 0
    * to Peripheral.MAX_VOLUME.
    */
   private void seekVolume (int volume) {
      int  p = (int)((volume / 100f) * 100);

      TextView v = (TextView)findViewById(R.id.textVol);
      v.setText(String.valueOf(p) + "%");

      Setting.saveVolume(getContext(), volume);

      Audio.setVolume(volume);
   }


   @Override
   public void onMarkerReached (AudioTrack audioTrack) {}


   //  periodic playback position callback: updates time text, seek bar and lyrics
   @Override
   public void onPeriodicNotification (AudioTrack audioTrack) {
      // Called periodically by the AudioTrack.
      TextView v = (TextView)findViewById(R.id.textTime);

      long us = Audio.extractTime();
      int ms = (int) (us / 1000);

      // Worked example at 44100 Hz: 2,500,000 µs gives frame 110250, which converts back to 2500
      // ms and is shown as "00:02".
      int f = (int)(us * _sampleRatePar1000000);
      int a = (int)(f * _1000ParSampleRate);

      int hours = (int)Math.floor(a / 3600000);
      a = a % 3600000;
      int m = (int)Math.floor(a / 60000);
      a = a % 60000;
      int s = (int)Math.floor(a / 1000);
      int millis = a % 1000;

      v.setText(String.format("%02d:%02d", m, s));

      // The thumb is left alone during a drag so it does not jump back under the user's finger.
      if (!seeking) {
         seekTime.setProgress(f);
      }

      LyricsView l = (LyricsView)findViewById(R.id.viewLyrics);
      l.updateTime(ms);
   }


   /**
    * Formats a frame count as mm:ss using Audio's conversion.
    */
   private String frameToTime (int frames) {
      Audio.Time t = Audio.frameTime(frames);
      return String.format("%02d:%02d", t.m, t.s);
   }

   /**
    * Formats a frame count as mm:ss:mmm, with milliseconds, for the loop marker texts.
    */
   private String frameToTimeMs (int frames) {
      Audio.Time t = Audio.frameTime(frames);
      return String.format("%02d:%02d:%03d", t.m, t.s, t.ms);
   }
}
