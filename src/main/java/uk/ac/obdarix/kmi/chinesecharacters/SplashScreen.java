package uk.ac.obdarix.kmi.chinesecharacters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Splash screen activity
 */

public class SplashScreen extends Activity { 	

	protected volatile boolean ACTIVE = true; 	// set false to finish; read by the splash thread
	protected int SPLASHTIME = 3000; 	// 3 seconds
	int waited = 0;

    @Override 	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 		
		setContentView(R.layout.splash); 

		Thread splashThread = new Thread() { 			
			@Override
			public void run() { 				
				try { 					
					// Polls every 100 ms, about 30 ticks for 3000 ms, so leaving the screen ends
					// the wait within about one tick.
					while(ACTIVE && waited < SPLASHTIME) { 						
						sleep(100); 						
						if(ACTIVE) {
							waited += 100; 
						}
					} 
				} catch (InterruptedException e) { 					
					return;
				} finally { 					
					// This runs after a normal end and after an interrupt. The next screen starts
					// only if the splash is still in front, but finish() always runs, so Back
					// never returns here.
					if (ACTIVE) {
						// Jump to next screen (the Lesson list)
						Intent i = new Intent("uk.ac.obdarix.kmi.chinesecharacters.LessonList");
						startActivity (i);
					}
					finish(); 				
				} 			
			} 		
		}; 
		splashThread.start(); 	
	}
	
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consume all touches on the splash screen
		return true;
	}

    @Override
	protected void onPause() { 		
		super.onPause(); 		
		ACTIVE = false; 	
	}

    @Override
	protected void onStop() { 		
		super.onStop(); 		
		ACTIVE = false; 	
	} 

}
