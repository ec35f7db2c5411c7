/*
 * Runs a single-screen flashlight: a light toggle, three brightness-level toggles and a two-item
 * lock gallery drive a shared FlashlightManager. Every flash change is posted to one main-thread
 * Handler, so hardware calls run in the order they were requested. The light is switched on in
 * onResume and off in onPause. onStop makes sure the activity finishes, and onDestroy saves the
 * chosen level, releases the screen wake lock and then ends the process. While the gallery shows
 * the lock item, the toggles are disabled and onClick ignores clicks.
 */
package net.selnotia.LightMyDesire;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ToggleButton;

import net.selnotia.LightMyDesire.utils.Commons;
import net.selnotia.LightMyDesire.utils.FlashlightManager;
import net.selnotia.LightMyDesire.utils.FlashlightManager.Brightness;

public class LightMyDesireActivity extends Activity implements OnClickListener {
    private static final String PREF_LVL = "LVL";
    
    /**
     * Declaration order matters: each item's gallery position equals its ordinal, which onClick
     * and LockAdapter.getView compare against.
     */
    private enum LockState {unlock/* = 0*/, lock/* = 1*/};

    private static final String TAG = "LightMyDesire";
    
    /**
     * Screen-dim wake lock acquired in onCreate and released in onDestroy, so the screen stays at
     * least dimly on while the activity lives.
     */
    private WakeLock wl;
    
    private FlashlightManager fm;

    private ToggleButton toggleButtonLight;
    private Gallery galleryLock;
    private ToggleButton toggleButtonLvl1;
    private ToggleButton toggleButtonLvl2;
    private ToggleButton toggleButtonLvl3;
    
    /**
     * Main-thread handler that runs every flash call, and finally the process exit, in posting
     * order.
     */
    private Handler mHandler = new Handler();
    
    private SharedPreferences sharedPreferences;
    private ImageView imageViewOverlayLock;
    private Animation fadein;
    private Animation fadeout;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        Log.d(TAG, "DEVICE="+Build.DEVICE);
        Log.d(TAG, "MODEL="+Build.MODEL);

        fm = FlashlightManager.getInstance(this);

        wl = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "LightMyDesire");
        wl.acquire();
        
        sharedPreferences = getSharedPreferences("LightMyDesire", Context.MODE_PRIVATE);
        
        toggleButtonLight = (ToggleButton)findViewById(R.id.toggle_button_light);
        toggleButtonLight.setOnClickListener(this);
        
        toggleButtonLvl1 = (ToggleButton)findViewById(R.id.toggle_button_lvl_1);
        toggleButtonLvl2 = (ToggleButton)findViewById(R.id.toggle_button_lvl_2);
        toggleButtonLvl3 = (ToggleButton)findViewById(R.id.toggle_button_lvl_3);
        toggleButtonLvl1.setOnClickListener(this);
        toggleButtonLvl2.setOnClickListener(this);
        toggleButtonLvl3.setOnClickListener(this);
        
        galleryLock = (Gallery)findViewById(R.id.gallery_lock);
        
        galleryLock.setAdapter(new LockAdapter(this));
        // On each selection the device vibrates for 25 ms. Selecting lock fades the overlay in and
        // disables all four toggles; selecting unlock fades it out and enables them again.
        galleryLock.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Vibrator vibrator = (Vibrator) LightMyDesireActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(25);
                switch ((LockState) parent.getItemAtPosition(position)) {
                case unlock:
                    imageViewOverlayLock.startAnimation(fadeout);
                    toggleButtonLight.setEnabled(true);
                    toggleButtonLvl1.setEnabled(true);
                    toggleButtonLvl2.setEnabled(true);
                    toggleButtonLvl3.setEnabled(true);
                    break;
                case lock:
                    imageViewOverlayLock.startAnimation(fadein);
                    toggleButtonLight.setEnabled(false);
                    toggleButtonLvl1.setEnabled(false);
                    toggleButtonLvl2.setEnabled(false);
                    toggleButtonLvl3.setEnabled(false);
                    break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        imageViewOverlayLock = (ImageView)findViewById(R.id.image_view_overlay_lock);
        
        fadein = AnimationUtils.loadAnimation(LightMyDesireActivity.this, R.anim.fade_in);
        // The overlay is made visible at the start, so it shows while it fades in.
        fadein.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                imageViewOverlayLock.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        fadeout = AnimationUtils.loadAnimation(LightMyDesireActivity.this, R.anim.fade_out);
        // The overlay is set to GONE only after the fade has ended, so the fade itself stays
        // visible.
        fadeout.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                imageViewOverlayLock.setVisibility(View.GONE);
            }
        });
        
        // A missing preference yields LVL_2. valueOf throws IllegalArgumentException for a stored
        // name that is not a Brightness constant.
        final Brightness lvl = Brightness.valueOf(sharedPreferences.getString(PREF_LVL, Brightness.LVL_2.name()));
        // LVL_0 is stored when no level button was checked at shutdown. It is replaced by LVL_2,
        // so exactly one level button is checked after start.
        setLvl(Brightness.LVL_0 == lvl ? Brightness.LVL_2 : lvl);
    }

	@Override
	public void onResume() {
		super.onResume();
        // performClick flips the toggle to checked and runs onClick, which turns the flash on at
        // the current level unless the lock is selected.
        if (!toggleButtonLight.isChecked())
            toggleButtonLight.performClick();
	}

    @Override
    public void onPause() {
    	// Turns the light off whenever the activity leaves the foreground.
    	flush();
        super.onPause();
    }
    
	@Override
	public void onStop() {
		Log.d(TAG, "onStop()");
		// Leaving the screen ends the activity, so onDestroy, and with it the process exit,
		// follows every stop.
		if (!isFinishing())
			finish();
		super.onStop();
	}
	
    @Override
    public void onDestroy() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_LVL, getLvl().name());
        // commit writes synchronously, so the level is stored before the process is ended below.
        editor.commit();

        if (wl != null && wl.isHeld()) {
            try {
                wl.release();
            } catch (Exception e) {
                Log.w(TAG, "Exception="+e.getMessage());
            }
        }
        // flush posts its flashOff runnables before the exit runnable is posted. The handler runs
        // them in order, so the flash is switched off before System.exit.
        flush();
        super.onDestroy();
        // terminate the whole process once teardown has finished
        mHandler.post(new Runnable(){
			@Override
			public void run() {
		        Log.d(TAG,"completely close");
		        System.exit(-1);
			}});
    }

    @Override
	public void onClick(View v) {
		// Gallery positions match LockState ordinals, so position 1 means locked, and every click
		// is then ignored.
		if (galleryLock.getSelectedItemPosition() != LockState.lock.ordinal()) {
			switch (v.getId()) {
	    	case R.id.toggle_button_light:
	            if (toggleButtonLight.isChecked()) {
	                // flashOn captures the manager's current brightness, so the level taken from
	                // the buttons must be set first.
	                fm.setBrightness(getLvl());
	                flashOn();
	            } else {
	                flashOff();
	            }
	            break;
	    	case R.id.toggle_button_lvl_1:
	    		setLvl(Brightness.LVL_1);
	    		break;
	    	case R.id.toggle_button_lvl_2:
	    		setLvl(Brightness.LVL_2);
	    		break;
	    	case R.id.toggle_button_lvl_3:
	    		setLvl(Brightness.LVL_3);
	    		break;
	    	}
		}
    }

    /**
     * Turns the light toggle off through its click path, then posts another flashOff when the
     * manager still reports a brightness other than LVL_0, so two flashOff calls may be posted.
     * The second step also covers the locked case, in which onClick ignores the click.
     */
    private void flush() {
        if (toggleButtonLight.isChecked()) {
        	toggleButtonLight.performClick();
        }
        if (Brightness.LVL_0 != fm.getBrightness())
        	flashOff();
    }

    private Brightness getLvl() {
    	// Buttons are checked from level 1 up and the first checked one wins. For example, only
    	// level 3 checked gives LVL_3, and none checked gives LVL_0.
    	return toggleButtonLvl1.isChecked() ? Brightness.LVL_1 : toggleButtonLvl2.isChecked() ? Brightness.LVL_2 : toggleButtonLvl3.isChecked() ? Brightness.LVL_3 : Brightness.LVL_0;
    }

    /**
     * Checks only the matching level button (none for LVL_0), stores the level in the manager and
     * reapplies the on/off state. A level change while the light is on therefore takes effect on
     * the next handler run.
     */
    private void setLvl(Brightness brightness) {
        toggleButtonLvl1.setChecked(Brightness.LVL_1 == brightness);
        toggleButtonLvl2.setChecked(Brightness.LVL_2 == brightness);
        toggleButtonLvl3.setChecked(Brightness.LVL_3 == brightness);

        fm.setBrightness(brightness);
        if (toggleButtonLight.isChecked())
        	flashOn();
        else
        	flashOff();
    }
    
    private void flashOn() {
        // Posted rather than called directly, so the hardware call runs after the current callback
        // and in posting order with the other flash calls. It keeps the brightness set when it was
        // posted, since a flashOff posted before it resets the brightness to LVL_0.
        final Brightness brightness = fm.getBrightness();
        mHandler.post(new Runnable(){
			@Override
			public void run() {
				fm.setBrightness(brightness);
				fm.flashOn();
			}});
    }

    private void flashOff() {
        mHandler.post(new Runnable(){
			@Override
			public void run() {
				fm.flashOff();
			}});
    }

    /**
     * Supplies the two LockState values to the lock gallery, with position i holding the constant
     * whose ordinal is i.
     */
    public class LockAdapter extends BaseAdapter {
        private Context mContext;

        private LockAdapter(Context c) {
            mContext = c;
        }

		@Override
		public int getCount() {
			return LockState.values().length;
		}
		
		@Override
		public LockState getItem(int position) {
			return LockState.values()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call; convertView is not reused.
			ImageView imageView = new ImageView(mContext);

            imageView.setImageResource(LockState.unlock.ordinal() == position ? R.drawable.gallery_unlock : R.drawable.gallery_lock);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The result of Commons.getDip for 60 sets both width and height, giving a square
            // item.
            int sz = Commons.getDip(LightMyDesireActivity.this,60);
            imageView.setLayoutParams(new Gallery.LayoutParams(sz, sz));
            return imageView;
		}

    }
}
