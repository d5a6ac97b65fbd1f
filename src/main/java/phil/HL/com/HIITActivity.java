/*
 * An interval-training screen that runs two timed phases in turn, each with its own song, for a
 * set number of repetitions. Settings are kept in the activity's private preferences under the
 * keys int1, int2, int3, path1, name1, path2 and name2. The Load methods copy them into fields and
 * onto the current layout, and the change handlers write them back. Screens change by calling
 * setContentView on this one activity, so each navigation method must look up its TextView fields
 * again afterwards. A run goes startit, start1, start2, start1 and so on, with each
 * CountDownTimer's onFinish starting the next phase, and stop cancels whichever timer is current.
 */
package phil.HL.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HIITActivity extends Activity 
{ 
  /**
   * Bound in start1 and start2 to the text views of the timer layout that is showing, and written
   * on every tick.
   */
  private TextView secondsdisplay;
  private TextView repsleftdisplay;
  /**
   * These and songname1/songname2 point at the main layout's views on the home screen, and at
   * textView2/textView4 on a change screen; they are looked up again after every layout swap.
   */
  private TextView intdisplay1; 
  private TextView intdisplay2;
  private TextView intdisplay3;
  private TextView songname1;
  private TextView songname2;

  private TextView myPath;
  /**
   * item holds the labels shown in the file list and path holds the file path at the same index,
   * so a clicked position in item finds its file in path.
   */
  private List<String> item = null;
  private List<String> path = null;
  /**
   * Folder browsing starts here, and every other folder's list offers it as its first entry.
   */
  private String root = "/";

  /**
   * Fallback values when no preference is stored yet; reset writes these same numbers.
   */
  private int interval1 = 20;
  private int interval2 = 10;
  int reps = 5;
  /**
   * Counts down once per finished rest phase in start2; it is set back to reps on load, on change
   * and on stop.
   */
  int repsleft = reps;

  /**
   * The value "Default" makes start1/start2 play the bundled raw track instead of a file.
   */
  String path1 = "Default";
  String path2 = "Default";

  /**
   * 1 or 2: which song slot the file browser fills and which change screen backtochange reopens.
   */
  private int songchooser = 1;

  /**
   * 1 while mp may still hold a player that stop must stop and release; start2 sets 0 after
   * releasing it at the end of the last repetition.
   */
  private int mplay = 1;

  MediaPlayer mp;
  
  /**
   * The current phase's timer; stop cancels it so that no onFinish starts another phase.
   */
  CountDownTimer timer;

  String songname01 = "Default";
  String songname02 = "Default";

  private AdView adView;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState); 

    setContentView(R.layout.main);

    intdisplay1 = (TextView) findViewById(R.id.textView3);
    intdisplay2 = (TextView) findViewById(R.id.textView7);

    intdisplay1.setText(interval1 + " Seconds");
    intdisplay2.setText(interval2 + " Seconds");

    intdisplay3 = (TextView) findViewById(R.id.textView10);
    intdisplay3.setText("Repetitions " + reps);

    songname1 = (TextView) findViewById(R.id.textView4);
    songname2 = (TextView) findViewById(R.id.textView8);
    
    songname1.setText(songname01);
    songname2.setText(songname02);

    // Replaces the starting values set above with stored ones; it also rewrites the repetitions
    // text in the "N reps" form.
    LoadHomePreferences();
  }

  public void gotochange1(View v)
  {
    setContentView(R.layout.change1);

    EditText e = (EditText) findViewById(R.id.editText1);
    e.clearFocus();

    // On the change1 layout the interval value is in textView2, so intdisplay1 is pointed there
    // before LoadChange1Preferences writes to it.
    intdisplay1 = (TextView) findViewById(R.id.textView2);

    // Picks the slot for a later song choice and the screen backtochange returns to.
    songchooser = 1;

    songname1 = (TextView) findViewById(R.id.textView4);

    LoadChange1Preferences();
    
    // The layout was just inflated again, so each visit creates a new banner and adds it.
    adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
    LinearLayout layout = (LinearLayout)findViewById(R.id.change1Layout);
    layout.addView(adView);
    AdRequest adRequest = new AdRequest();
    adRequest.addTestDevice(AdRequest.TEST_EMULATOR); // For running in emulator
    adView.loadAd(adRequest);
  }

  public void gotochange2(View v)
  {
    setContentView(R.layout.change2);
    
    EditText e = (EditText) findViewById(R.id.editText1);
    e.clearFocus();

    intdisplay2 = (TextView) findViewById(R.id.textView2);

    songchooser = 2;

    songname2 = (TextView) findViewById(R.id.textView4);
    
    LoadChange2Preferences();
    
    adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
    LinearLayout layout = (LinearLayout)findViewById(R.id.change2Layout);
    layout.addView(adView);
    AdRequest adRequest = new AdRequest();
    adRequest.addTestDevice(AdRequest.TEST_EMULATOR); // For running in emulator
    adView.loadAd(adRequest);
  }
  
  public void gotochangereps(View v)
  {
    setContentView(R.layout.changereps);
    
    EditText e = (EditText) findViewById(R.id.editText1);
    e.clearFocus();

    intdisplay3 = (TextView) findViewById(R.id.textView2);

    // Fills intdisplay3 from the stored int3 value; repsleft is left unchanged here.
    LoadRepsPreferences();
    
    adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
    LinearLayout layout = (LinearLayout)findViewById(R.id.repsLayout);
    layout.addView(adView);
    AdRequest adRequest = new AdRequest();
    adRequest.addTestDevice(AdRequest.TEST_EMULATOR); // For running in emulator
    adView.loadAd(adRequest);
  }
  
  /**
   * Returns from the file browser to whichever change screen opened it, based on songchooser.
   */
  public void backtochange(View v)
  {
    if(songchooser == 1)
    {
      gotochange1(v);
    }
    else
    {
      gotochange2(v);
    }
  }
  
  public void gohome(View v)
  {
	     
      //Hide keyboard
      InputMethodManager inputMgr =
          (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);

      // editText1 is looked up while the change screen is still shown; after setContentView below
      // the old field would no longer be on screen.
      EditText editText = (EditText) findViewById(R.id.editText1);
      inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);


    setContentView(R.layout.main);

    intdisplay1 = (TextView) findViewById(R.id.textView3);
    intdisplay2 = (TextView) findViewById(R.id.textView7);
    intdisplay3 = (TextView) findViewById(R.id.textView10);
    songname1 = (TextView) findViewById(R.id.textView4);
    songname2 = (TextView) findViewById(R.id.textView8);

    LoadHomePreferences();
  }
  
  /**
   * The same as gohome without the keyboard step, which needs editText1; the song picker and stop
   * use it.
   */
  public void gohome2(View v)
  {
    setContentView(R.layout.main);

    intdisplay1 = (TextView) findViewById(R.id.textView3);
    intdisplay2 = (TextView) findViewById(R.id.textView7);
    intdisplay3 = (TextView) findViewById(R.id.textView10);
    songname1 = (TextView) findViewById(R.id.textView4);
    songname2 = (TextView) findViewById(R.id.textView8);

    LoadHomePreferences();
  }
  
  public void changeint1(View v)
  {
    EditText editText = (EditText) findViewById(R.id.editText1);
    // Integer.parseInt throws on empty or other text; the screen then stays open with nothing saved.
    try {
      interval1 = Integer.parseInt(editText.getText().toString());
    } catch (NumberFormatException e1) {
      return;
    }
    
    // Saving must come before gohome: its LoadHomePreferences reads int1 back, and a stored old
    // value would overwrite the new field.
    SaveIntPreferences("int1", interval1);
    
    gohome(v);
  }
  
  public void changeint2(View v)
  {
    EditText editText = (EditText) findViewById(R.id.editText1);
    try {
      interval2 = Integer.parseInt(editText.getText().toString());
    } catch (NumberFormatException e1) {
      return;
    }
    
    SaveIntPreferences("int2", interval2);
    
    gohome(v);
  }
  
  public void changereps(View v)
  {
    EditText editText = (EditText) findViewById(R.id.editText1);
    try {
      reps = Integer.parseInt(editText.getText().toString());
    } catch (NumberFormatException e1) {
      return;
    }
    // Makes the next run count down from the new total.
    repsleft = reps;
    
    SaveIntPreferences("int3", reps);
    
    gohome(v);
  }
  
  public void changesong(View v)
  {
    setContentView(R.layout.playlist);

    myPath = (TextView) findViewById(R.id.path);

    // The browser always opens at the root folder, not at the last folder viewed.
    getDir(root);
  }
  
  public void startit(View v) 
  {
    // Gives start1 a player to reset when path1 is a file. For "Default", start1 releases it and
    // replaces mp with an already prepared one from MediaPlayer.create.
    mp = new MediaPlayer();
    // Marks mp as live so a stop during this run releases it.
    mplay = 1;
    start1(v);
  }

  public void start1(View v) 
  {
    // The layout is inflated again each phase, so the banner and text views below are set up anew.
    setContentView(R.layout.timer);

    
    adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
    LinearLayout layout = (LinearLayout)findViewById(R.id.timer1Layout);
    layout.addView(adView);
    AdRequest adRequest = new AdRequest();
    adRequest.addTestDevice(AdRequest.TEST_EMULATOR); // For running in emulator
    adView.loadAd(adRequest);
    
    if(path1.equals("Default"))
    {
      mp.release();
      mp = MediaPlayer.create(HIITActivity.this, R.raw.iwilltouchthesky);
    }
    else
    {
      // reset returns the player to the idle state in which setDataSource is allowed; prepare then
      // loads the file synchronously.
      mp.reset();
      boolean loaded = false;
      try {
        mp.setDataSource(path1);
        mp.prepare();
        loaded = true;
      } catch (IllegalArgumentException e1) {
        e1.printStackTrace();
      } catch (IllegalStateException e1) {
        e1.printStackTrace();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
      // A file that is gone or can't be played gives way to the bundled track, so start gets a
      // prepared player.
      if(!loaded)
      {
        mp.release();
        mp = MediaPlayer.create(HIITActivity.this, R.raw.iwilltouchthesky);
      }
    }

    mp.start();

    secondsdisplay = (TextView) findViewById(R.id.textView1);
    repsleftdisplay = (TextView) findViewById(R.id.textView3);

    // Runs interval1 seconds in milliseconds and ticks every 1000 ms. Integer division truncates,
    // so 19500 ms left shows "19".
    timer = new CountDownTimer(interval1*1000, 1000) {
      public void onTick(long millisUntilFinished) {
        secondsdisplay.setText("Seconds Remaining: " + millisUntilFinished / 1000);
        repsleftdisplay.setText("Repetitions Left: " + repsleft);
      }

      public void onFinish() {
        // The work song stops, and start2 then replaces or resets mp for the rest phase.
        mp.stop();
        start2(v);
      }
    }.start();
  }

  public void start2(View v)
  {
    setContentView(R.layout.timer2);
    
    adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
    LinearLayout layout = (LinearLayout)findViewById(R.id.timer2Layout);
    layout.addView(adView);
    AdRequest adRequest = new AdRequest();
    adRequest.addTestDevice(AdRequest.TEST_EMULATOR); // For running in emulator
    adView.loadAd(adRequest);
    
    if(path2.equals("Default"))
    {
      mp.release();
      mp = MediaPlayer.create(HIITActivity.this, R.raw.sunshine);
    }
    else
    {
      mp.reset();
      boolean loaded = false;
      try {
        mp.setDataSource(path2);
        mp.prepare();
        loaded = true;
      } catch (IllegalArgumentException e1) {
        e1.printStackTrace();
      } catch (IllegalStateException e1) {
        e1.printStackTrace();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
      // A file that is gone or can't be played gives way to the bundled track, so start gets a
      // prepared player.
      if(!loaded)
      {
        mp.release();
        mp = MediaPlayer.create(HIITActivity.this, R.raw.sunshine);
      }
    }

    mp.start();

    secondsdisplay = (TextView) findViewById(R.id.textView1);
    repsleftdisplay = (TextView) findViewById(R.id.textView3);

    timer = new CountDownTimer(interval2*1000, 1000) {
      public void onTick(long millisUntilFinished) {
        secondsdisplay.setText("Seconds Remaining: " + millisUntilFinished / 1000);
        repsleftdisplay.setText("Repetitions Left: " + repsleft);
      }

      public void onFinish() {
        // repsleft of 1 means the rest that just ended was the last one. With reps 5, the rest
        // phases end at 5, 4, 3, 2 and then 1, so the run is five work phases and five rest
        // phases.
        if(repsleft == 1)
        {
          mp.stop();      
          secondsdisplay.setText("You're done!");
          repsleftdisplay.setText("Repetitions Left: 0");
          mp.release();
          // mp is released here, so stop must not touch it.
          mplay = 0;
        }
        else
        {
          mp.stop();      
          // The count drops only after a rest phase; mp is reset so start1 can either release it
          // or give it a new source.
          repsleft--;
          mp.reset();
          start1(v);
        }
      }
    }.start();
  }
  
  public void stop(View v)
  {
    if(mplay == 1)
    {
      mp.stop();      
      mp.release();
    }
    // Set back to 1 for the next run, whether or not this run had ended.
    mplay = 1;

    // Without the cancel, a pending onFinish would start a new phase after the home screen is
    // shown.
    timer.cancel();
    repsleft = reps;
    gohome2(v);
  }

  private void getDir(String dirPath)
  {
    // Lists one folder into item/path and binds the list; clicking a subfolder calls this again
    // with that folder.
    myPath.setText("Location: " + dirPath);

    // Fresh lists each call, so entries from the folder shown before don't stay.
    item = new ArrayList<String>();
    path = new ArrayList<String>();

    File f = new File(dirPath);
    File[] files = f.listFiles();
    // listFiles gives null for a folder that can't be listed; then only the root and parent links show.
    if(files == null)
    {
      files = new File[0];
    }

    // Outside the root the first two rows are the root and the parent folder, so each folder has a
    // way back up.
    if(!dirPath.equals(root))
    {

      item.add(root);
      path.add(root);

      item.add("../");
      path.add(f.getParent());

    }

    for(int i=0; i < files.length; i++)
    {
      File file = files[i];

      String fullPath = file.getAbsolutePath();
      // With no dot, lastIndexOf gives -1 and substring(0) returns the whole absolute path, which
      // starts with "/" and so matches no extension below.
      int ext = fullPath.lastIndexOf(".");

      String extension = fullPath.substring(ext+1);

      // Only folders and audio files are listed
      if(file.isDirectory() || 
        (extension.equals("mp3") || extension.equals("aif") || extension.equals("iff") || extension.equals("m3u") || 
          extension.equals("m4a") || extension.equals("ra") || extension.equals("mpa") || extension.equals("mid") || 
          extension.equals("wav") || extension.equals("wma")))
      {
        // path and item grow together here and above, which keeps their indexes matched for the
        // click handler.
        path.add(file.getPath());
        if (file.isDirectory())
          item.add(file.getName() + "/");
        else
          item.add(file.getName());
      }
    }

    ArrayAdapter<String> fileList =
      new ArrayAdapter<String>(this, R.layout.playlist_item, item);
    
    ListView listview1 = (ListView) findViewById(R.id.list);
    listview1.setAdapter(fileList);
    listview1.setTextFilterEnabled(true);

    listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    {
      public void onItemClick(AdapterView<?> parent, View view, 
        int position, long id)
      {
        // position indexes path because each row in item was added together with its path entry.
        File file = new File(path.get(position));

        if (file.isDirectory())
        {
          // Readable folders open in place; unreadable ones only show a dialog, and the list stays
          // as it is.
          if(file.canRead())
          {
            getDir(path.get(position));
          }
          else
          {
            new AlertDialog.Builder(HIITActivity.this)
              .setIcon(R.drawable.ic_launcher)
              .setTitle("[" + file.getName() + "] folder can't be read!")
              .setPositiveButton("OK", new DialogInterface.OnClickListener() 
            {
              public void onClick(DialogInterface dialog, int which) 
              {

              }
            }).show();
          }
        }
        else
        {
          new AlertDialog.Builder(HIITActivity.this)
            .setIcon(R.drawable.ic_launcher)
            .setTitle("[" + file.getName() + "]")
            .setMessage("Choose this song?")
            .setPositiveButton("Yes", new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int id) {
            	
            	// The choice is saved at once so that gohome2's LoadHomePreferences reads it back
            	// rather than an older stored value.
            	if(songchooser == 1)
            	{
            		path1 = file.getAbsolutePath();
                    songname01 = file.getName();
                    
                    SaveStringPreferences("path1", path1);
                    SaveStringPreferences("name1", songname01);
                  
            	}
            	else
        		{
                  path2 = file.getAbsolutePath();
                  songname02 = file.getName();
                  
                  SaveStringPreferences("path2", path2);
                  SaveStringPreferences("name2", songname02);
            		
        		}
              gohome2(view);
            }
          })
          .setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
          {
            public void onClick(DialogInterface dialog, int which) 
            {
            }
          }).show();
        }
      }
    });
  }
  
  
  /**
   * Every save and load method uses getPreferences(MODE_PRIVATE), the activity's own preference
   * file; commit writes it synchronously, and its result is not checked.
   */
  private void SaveStringPreferences(String tag, String data)
  {
	    SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);

	    SharedPreferences.Editor editor = sharedPreferences.edit();
	    editor.putString(tag, data);
	    editor.commit();

  }
  
  private void SaveIntPreferences(String tag, int data)
  {
	    SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);

	    SharedPreferences.Editor editor = sharedPreferences.edit();
	    editor.putInt(tag, data);
	    editor.commit();
  }
  
  /**
   * Each getter falls back on the current field, so a key that is missing keeps the value in
   * memory. The text views must already be bound to the home layout.
   */
  private void LoadHomePreferences()
  {
	    SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
	    
	    interval1 = sharedPreferences.getInt("int1", interval1);
	    interval2 = sharedPreferences.getInt("int2", interval2);
	    reps = sharedPreferences.getInt("int3", reps);
	    repsleft = reps;
	    path1 = sharedPreferences.getString("path1", path1); 
	  	path2 = sharedPreferences.getString("path2", path2);
	  	songname01 = sharedPreferences.getString("name1", songname01);
	  	songname02 = sharedPreferences.getString("name2", songname02);
	  	
	  	intdisplay1.setText(interval1 + " Seconds");
	    intdisplay2.setText(interval2 + " Seconds");
	    intdisplay3.setText(reps + " reps");
	    songname1.setText(songname01);
	    songname2.setText(songname02);
  }

  /**
   * Writes to intdisplay1 and songname1, which gotochange1 has pointed at the change1 layout's
   * views.
   */
  private void LoadChange1Preferences()
  {
	    SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
	    interval1 = sharedPreferences.getInt("int1", interval1);
	    songname01 = sharedPreferences.getString("name1", songname01);
	    
	    intdisplay1.setText(interval1 + " Seconds");
	    songname1.setText(songname01);
  }
  
  private void LoadChange2Preferences()
  {
	    SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
	    interval2 = sharedPreferences.getInt("int2", interval2);
	    songname02 = sharedPreferences.getString("name2", songname02);

	    intdisplay2.setText(interval2 + " Seconds");
	    songname2.setText(songname02);
  }
  
  private void LoadRepsPreferences()
  {
	    SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
	    reps = sharedPreferences.getInt("int3", reps);
	    intdisplay3.setText(reps + " reps");
  }
  
  /**
   * Writes the default settings and then reloads them, which also sets repsleft back to 5 and
   * refreshes the home text views.
   */
  public void reset(View v)
  {
	  SaveIntPreferences("int1", 20);
	  SaveIntPreferences("int2", 10);
	  SaveIntPreferences("int3", 5);
	  
	  SaveStringPreferences("path1", "Default");
	  SaveStringPreferences("name1", "Default");
	  SaveStringPreferences("path2", "Default");
	  SaveStringPreferences("name2", "Default");
	  
	  LoadHomePreferences();
  }

}
