/*
 * These Robolectric tests drive HIITActivity through its launcher intent, tap its views by id,
 * label or list row, and advance the main looper's clock. They then check the shown text, the
 * values kept in the activity's SharedPreferences and the state of the MediaPlayer shadows.
 * Preferences outlive each launch() within a test, so a test seeds values by writing them through
 * one instance and then launching another. The click, row and answer helpers all idle the looper
 * for zero seconds, so work the activity posts for "now" has run before the next assertion.
 */
package phil.HL.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class HIITActivityTest {
  /**
   * The bundled work-phase sound: runs expect it when path1 is "Default" and also when the chosen
   * file cannot be opened.
   */
  private static final DataSource WORK_SOUND = raw(R.raw.iwilltouchthesky);
  /**
   * The bundled rest-phase counterpart of WORK_SOUND, played under the same rules for path2.
   */
  private static final DataSource REST_SOUND = raw(R.raw.sunshine);

  /**
   * Gives the song-picker test a real directory on disk; JUnit deletes it after each test.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /** The host's part: Robolectric decodes no audio, so it is told each source as a decoder would know it. */
  @Before
  public void knowSounds() {
    // Each source gets a 60000 ms length and a preparation delay of 0, so playback outlasts every
    // phase used here (at most 3 seconds). "/music/gone.mp3" is not listed; the run test gives it
    // an exception instead.
    for (DataSource source : Arrays.asList(WORK_SOUND, REST_SOUND, song("/music/w.mp3"), song("/music/r.mp3"))) {
      ShadowMediaPlayer.addMediaInfo(source, new MediaInfo(60000, 0));
    }
  }

  private static DataSource raw(int id) {
    // Builds the android.resource URI from the package name and the raw id. assertPhase compares
    // the player's source with equals, so the activity's player must end up with a source of this
    // same form.
    return DataSource.toDataSource("android.resource://phil.HL.com/" + id);
  }

  private static DataSource song(String path) {
    return DataSource.toDataSource(path);
  }

  /** Starts the activity that the manifest names as the launcher, as the device's home screen does. */
  private static HIITActivity launch() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // Resolves the manifest's launcher entry. If that entry named another activity, the cast on
    // the return line would throw ClassCastException.
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Class<? extends Activity> cls =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    // setup() carries the activity through create, start and resume to a visible window before the
    // test touches its views.
    return (HIITActivity) Robolectric.buildActivity(cls, intent).setup().get();
  }

  private static SharedPreferences prefs(Activity activity) {
    return activity.getPreferences(Context.MODE_PRIVATE);
  }

  /**
   * Moves the paused main looper's clock forward and runs every task due within that span; the
   * countdown timers advance only through this.
   */
  private static void idle(int seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  private static void click(View button) {
    // performClick returns true only when a click listener is attached, so tapping a view that has
    // none fails the test.
    assertTrue(button.performClick());
    idle(0);
  }

  private static void click(Activity activity, int id) {
    click(activity.findViewById(id));
  }

  private static void click(Activity activity, String label) {
    ArrayList<View> found = new ArrayList<>();
    // findViewsWithText matches any view whose text contains label, ignoring case, and the first
    // match in tree order is clicked. With no match, get(0) throws IndexOutOfBoundsException.
    activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
    click(found.get(0));
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static void enter(Activity activity, String value) {
    ((EditText) activity.findViewById(R.id.editText1)).setText(value);
  }

  private static void assertHome(Activity activity, String... shown) {
    // Home fields in order: work seconds, rest seconds, repetitions, work song name, rest song
    // name. shown must hold at least five values.
    int[] ids = {R.id.textView3, R.id.textView7, R.id.textView10, R.id.textView4, R.id.textView8};
    for (int i = 0; i < ids.length; i++) {
      assertEquals(shown[i], text(activity, ids[i]));
    }
  }

  private static List<String> rows(Activity activity) {
    ListView list = activity.findViewById(R.id.list);
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getCount(); i++) {
      rows.add((String) list.getItemAtPosition(i));
    }
    return rows;
  }

  private static void row(Activity activity, String name) {
    ListView list = activity.findViewById(R.id.list);
    // A name that is not listed gives -1 here, and building the row view then fails.
    int position = rows(activity).indexOf(name);
    // No recycled view is passed, so the adapter builds a fresh row; the position doubles as the
    // item id.
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    idle(0);
  }

  /** Walks from the root to dir by tapping each folder's row. */
  private static void walk(Activity activity, File dir) {
    assertEquals("Location: /", text(activity, R.id.path));
    // The leading slash is dropped before splitting. For example, /tmp/junit1 taps "tmp/" and then
    // "junit1/"; the walk must start at the root.
    for (String part : dir.getAbsolutePath().substring(1).split("/")) {
      row(activity, part + "/");
    }
    assertEquals("Location: " + dir.getAbsolutePath(), text(activity, R.id.path));
  }

  private static void answer(int button) {
    // Acts on the most recently shown dialog; button is DialogInterface.BUTTON_POSITIVE or
    // BUTTON_NEGATIVE.
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    idle(0);
  }

  @Test
  public void launcherOpensHomeScreenWithSavedValues() throws Exception {
    HIITActivity home = launch();
    // With nothing saved, the home screen shows 20 seconds of work, 10 of rest and 5 repetitions.
    assertHome(home, "20 Seconds", "10 Seconds", "5 reps", "Default", "Default");

    // int1 holds the work seconds, int3 the repetitions and name2 the rest song's shown name.
    // commit() writes synchronously, so the next launch reads the values.
    prefs(home).edit().putInt("int1", 30).putInt("int3", 7).putString("name2", "r.mp3").commit();
    assertHome(launch(), "30 Seconds", "10 Seconds", "7 reps", "Default", "r.mp3");
  }

  @Test
  public void changeScreensSaveIntervalsAndRepetitions() throws Exception {
    HIITActivity app = launch();
    click(app, R.id.button1);
    assertEquals("20 Seconds", text(app, R.id.textView2));
    assertEquals("Default", text(app, R.id.textView4));
    LinearLayout banner = app.findViewById(R.id.change1Layout);
    // The ad banner is expected as the last child of the work-interval screen.
    assertTrue(banner.getChildAt(banner.getChildCount() - 1) instanceof AdView);
    enter(app, "45");
    click(app, R.id.button2);

    // Home's button2 opens the rest-interval screen, whose own button2 saves. For repetitions,
    // home's button3 opens the screen and button4 saves.
    click(app, R.id.button2);
    assertEquals("10 Seconds", text(app, R.id.textView2));
    enter(app, "15");
    click(app, R.id.button2);

    click(app, R.id.button3);
    assertEquals("5 reps", text(app, R.id.textView2));
    enter(app, "8");
    click(app, R.id.button4);

    assertHome(app, "45 Seconds", "15 Seconds", "8 reps", "Default", "Default");
    app = launch();
    assertHome(app, "45 Seconds", "15 Seconds", "8 reps", "Default", "Default");
    // button5 starts the run; the repetition counter starts from the saved 8.
    click(app, R.id.button5);
    assertEquals("Repetitions Left: 8", text(app, R.id.textView3));
  }

  @Test
  public void anEmptyFieldOrBackLeavesEachChangeScreenUnsavedWithTheKeyboardHidden() throws Exception {
    HIITActivity app = launch();
    InputMethodManager keyboard = app.getSystemService(InputMethodManager.class);
    // Each row holds the home button that opens a change screen, that screen's save button, its
    // back button and its layout id.
    int[][] openChangeAndBack = {
        {R.id.button1, R.id.button2, R.id.button1, R.id.change1Layout},
        {R.id.button2, R.id.button2, R.id.button3, R.id.change2Layout},
        {R.id.button3, R.id.button4, R.id.button1, R.id.repsLayout}};
    for (int[] buttons : openChangeAndBack) {
      click(app, buttons[0]);
      enter(app, "");
      click(app, buttons[1]);
      // Saving an empty field keeps the change screen open.
      assertNotNull(app.findViewById(buttons[3]));
      enter(app, "99");
      keyboard.showSoftInput(app.findViewById(R.id.editText1), 0);
      click(app, buttons[2]);
      // Leaving by back hides the keyboard, and the typed 99 is discarded.
      assertFalse(shadowOf(keyboard).isSoftInputVisible());
      assertHome(app, "20 Seconds", "10 Seconds", "5 reps", "Default", "Default");
    }
    assertFalse(prefs(app).contains("int1") || prefs(app).contains("int2") || prefs(app).contains("int3"));
  }

  @Test
  public void resetPutsBackTheFirstValues() throws Exception {
    prefs(launch()).edit().putInt("int1", 45).putInt("int2", 15).putInt("int3", 8)
        .putString("path1", "/music/w.mp3").putString("name1", "w.mp3")
        .putString("path2", "/music/r.mp3").putString("name2", "r.mp3").commit();
    HIITActivity app = launch();
    // On home, button4 resets. The song paths are stored as "Default" rather than removed.
    click(app, R.id.button4);
    assertHome(app, "20 Seconds", "10 Seconds", "5 reps", "Default", "Default");
    assertHome(launch(), "20 Seconds", "10 Seconds", "5 reps", "Default", "Default");
    assertEquals("Default", prefs(app).getString("path1", null));
    assertEquals("Default", prefs(app).getString("path2", null));
  }

  @Test
  public void songPickerListsAudioAndSavesTheChoiceForTheSlotThatOpenedIt() throws Exception {
    File dir = folder.getRoot();
    // Names ending in "/" become directories. The rest become empty files, including a text file
    // and an upper-case ".MP3" that the picker is expected to leave out.
    for (String name : new String[] {"a.mp3", "b.wav", "notes.txt", "loud.MP3", "sub/"}) {
      File file = new File(dir, name);
      assertTrue(name.endsWith("/") ? file.mkdir() : file.createNewFile());
    }
    HIITActivity app = launch();
    click(app, R.id.button1);
    click(app, "Pick song");
    walk(app, dir);
    List<String> rows = rows(app);
    assertEquals(Arrays.asList("/", "../"), rows.subList(0, 2));
    List<String> listed = new ArrayList<>(rows.subList(2, rows.size()));
    // Sorted because listFiles gives no fixed order; only the "/" and "../" rows keep fixed
    // places.
    Collections.sort(listed);
    assertEquals(Arrays.asList("a.mp3", "b.wav", "sub/"), listed);

    row(app, "sub/");
    // An empty folder shows only the two navigation rows.
    assertEquals(Arrays.asList("/", "../"), rows(app));
    row(app, "../");
    assertEquals("Location: " + dir.getAbsolutePath(), text(app, R.id.path));
    row(app, "/");
    walk(app, dir);

    row(app, "a.mp3");
    assertEquals("Choose this song?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    // Declining the dialog leaves the picker open at the same folder.
    answer(DialogInterface.BUTTON_NEGATIVE);
    assertEquals("Location: " + dir.getAbsolutePath(), text(app, R.id.path));
    row(app, "b.wav");
    answer(DialogInterface.BUTTON_POSITIVE);
    assertHome(app, "20 Seconds", "10 Seconds", "5 reps", "b.wav", "Default");
    assertEquals(new File(dir, "b.wav").getAbsolutePath(), prefs(app).getString("path1", null));

    app = launch();
    assertHome(app, "20 Seconds", "10 Seconds", "5 reps", "b.wav", "Default");
    click(app, R.id.button2);
    // From the rest screen, button1 opens the picker, and the picker's button1 leads back to that
    // screen; the layout check confirms it.
    click(app, R.id.button1);
    click(app, R.id.button1);
    assertNotNull(app.findViewById(R.id.change2Layout));
    click(app, R.id.button1);
    walk(app, dir);
    row(app, "a.mp3");
    answer(DialogInterface.BUTTON_POSITIVE);
    assertHome(app, "20 Seconds", "10 Seconds", "5 reps", "b.wav", "a.mp3");
    assertEquals(new File(dir, "a.mp3").getAbsolutePath(), prefs(app).getString("path2", null));

    click(app, R.id.button1);
    click(app, "Pick song");
    // The picker's button2 returns home without choosing, so both song names stay as they were.
    click(app, R.id.button2);
    assertHome(app, "20 Seconds", "10 Seconds", "5 reps", "b.wav", "a.mp3");
  }

  private static HIITActivity launchShortRun(String work, String rest) throws Exception {
    // 3 seconds of work, 2 of rest and 2 repetitions keep each run at 10 seconds of looper time.
    prefs(launch()).edit().putInt("int1", 3).putInt("int2", 2).putInt("int3", 2)
        .putString("path1", work).putString("path2", rest).commit();
    return launch();
  }

  private static void assertPhase(HIITActivity app, int layout, DataSource sound, int seconds, int left) {
    assertNotNull(app.findViewById(layout));
    assertEquals(sound, shadowOf(app.mp).getDataSource());
    assertTrue(app.mp.isPlaying());
    assertEquals("Seconds Remaining: " + seconds, text(app, R.id.textView1));
    assertEquals("Repetitions Left: " + left, text(app, R.id.textView3));
  }

  /** Each phase's player: once a phase has moved on to another player, the one before is released. */
  private static void assertPhase(HIITActivity app, List<MediaPlayer> players, int layout, DataSource sound, int seconds, int left) {
    assertPhase(app, layout, sound, seconds, left);
    // One player may serve several phases, so it is recorded once. Every earlier distinct player
    // must already be released (State.END).
    if (!players.contains(app.mp)) {
      players.add(app.mp);
    }
    for (MediaPlayer earlier : players.subList(0, players.size() - 1)) {
      assertEquals(State.END, shadowOf(earlier).getState());
    }
  }

  private static void runToEnd(HIITActivity app, DataSource work, DataSource rest) {
    List<MediaPlayer> players = new ArrayList<>();
    click(app, R.id.button5);
    // Trace: the run starts in work at 3 seconds with 2 left, then rest at 2 seconds with 2 left.
    // After idle(2), work begins again with 1 left, and after that rest and idle(2) the done text
    // shows 0 left.
    for (int left = 2; left >= 1; left--) {
      assertPhase(app, players, R.id.timer1Layout, work, 3, left);
      idle(3);
      assertPhase(app, players, R.id.timer2Layout, rest, 2, left);
      idle(2);
    }
    assertEquals("You're done!", text(app, R.id.textView1));
    assertEquals("Repetitions Left: 0", text(app, R.id.textView3));
    assertEquals(State.END, shadowOf(app.mp).getState());
  }

  @Test
  public void runPlaysWorkAndRestForEachRepetitionUntilDone() throws Exception {
    runToEnd(launchShortRun("Default", "Default"), WORK_SOUND, REST_SOUND);
    // Chosen files play in place of the bundled sounds when their paths load.
    runToEnd(launchShortRun("/music/w.mp3", "/music/r.mp3"), song("/music/w.mp3"), song("/music/r.mp3"));
    // A chosen song that has since been deleted: the bundled one plays in its place.
    ShadowMediaPlayer.addException(song("/music/gone.mp3"), new FileNotFoundException("/music/gone.mp3"));
    // addException makes setDataSource on this path throw, so each phase is expected to fall back
    // to its bundled sound.
    runToEnd(launchShortRun("/music/gone.mp3", "/music/gone.mp3"), WORK_SOUND, REST_SOUND);
  }

  @Test
  public void stopEndsTheRunAndTheNextStartCountsInFull() throws Exception {
    HIITActivity app = launchShortRun("Default", "Default");
    click(app, R.id.button5);
    // After one full repetition (3 s work, then 2 s rest), the second work phase is showing with 1
    // left.
    idle(3);
    idle(2);
    assertPhase(app, R.id.timer1Layout, WORK_SOUND, 3, 1);
    ShadowMediaPlayer player = shadowOf(app.mp);
    click(app, R.id.button1);
    // During a run, button1 stops it and releases the player.
    assertEquals(State.END, player.getState());
    // Ten more seconds pass with no phase resuming, and home shows the saved values.
    idle(10);
    assertHome(app, "3 Seconds", "2 Seconds", "2 reps", "Default", "Default");

    runToEnd(app, WORK_SOUND, REST_SOUND);
    // ASSERT makes any call on the player in a state that does not allow it fail, so pressing
    // button1 on the done screen must not use the released player.
    shadowOf(app.mp).setInvalidStateBehavior(InvalidStateBehavior.ASSERT);
    click(app, R.id.button1);
    assertHome(app, "3 Seconds", "2 Seconds", "2 reps", "Default", "Default");
  }
}
