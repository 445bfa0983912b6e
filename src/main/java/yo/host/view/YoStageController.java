/*
 * Connects a YoStage to the host. A subclass builds the stage in doInit(); after the landscape
 * preload, afterPreload() initialises the stage, applies options, shows the loaded landscape and
 * subscribes to option and parallax-rotation changes. Those change signals are forwarded onto the
 * stage's or the location's thread controller rather than handled on the signalling thread.
 * Landscape host events can open the alarm list, and requestSleep() and releaseSleep() pause and
 * resume stage play through a shared counter. dispose() undoes the subscriptions made in
 * afterPreload() and drops the stage.
 */
package yo.host.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.Range;
import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.Point;
import rs.lib.util.RsUtil;

import yo.host.controller.AccelerometerController;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsGeneral;
import yo.host.ui.alarm.AlarmListActivity;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeHostEvent;
import yo.lib.stage.landscape.LandscapeLoadTask;

public abstract class YoStageController {
	private AccelerometerController myAccelerometerController;
	protected YoStage myYoStage; 
	private boolean myIsPreloaded;
	
	/**
	 * Re-applies options on the stage's thread controller, and is skipped once dispose() has
	 * cleared the stage.
	 */
	private EventListener onOptionsChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			if (myYoStage != null)
				myYoStage.getThreadController().queueEvent(new Runnable() {
					@Override
					public void run() {
						glReflectOptions();
					}
				});
		}
	};
	
	private EventListener onParallaxRotationChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
        	myYoStage.getModel().getLocation().getThreadController().queueEvent(new Runnable() {
        		@Override
        		public void run() {
        	        reflectRotation();
        		}
        	});
        }
    };
    
	/**
	 * Handles only the "openAlarmClock" type; other host events are just logged.
	 */
	private EventListener onLandscapeHostEvent = new EventListener() {

		@Override
		public void onEvent(Event event) {
			LandscapeHostEvent e = (LandscapeHostEvent)event;

			D.p("onLandscapeHostEvent(), e.type=" + e.getType());

			Context context = RsSystemContext.geti().getContext();
			
			if (RsUtil.equal(e.getType(), "openAlarmClock")) {
				if (D.debug) {
					throw new RuntimeException("Artificial exception");
				}
				Intent intent = new Intent(context, AlarmListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
				// context that is not an Activity.
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		}
		
	};
	private int mySleepCounter = 0;
	/**
	 * Spans the shorter side of the smallest screen to the longer side of the largest; for
	 * example, 320x480 and 1080x1920 give a range of 320 to 1920.
	 */
	protected Range myWidthRange = new Range(Math.min(DeviceProfile.getSmallestScreenSize().x, DeviceProfile.getSmallestScreenSize().y), Math.max(DeviceProfile.getLargestScreenSize().x, DeviceProfile.getLargestScreenSize().y) + 0);
	
	
	public YoStage init() {
		return doInit();
	}
	
	public void afterPreload(LandscapeLoadTask task) {
		// Set first so that dispose() knows the options listener was added and must be removed.
		myIsPreloaded = true;
		myYoStage.init();
		glReflectOptions();
		
		selectLandscape(task.landscape, task.getError());

        // Rotation is tracked only if setAccelerometerController() was called before this point;
        // the current rotation is applied once before listening starts.
        if (myAccelerometerController != null) {
	        reflectRotation();
	        myAccelerometerController.onParallaxRotationChange.add(onParallaxRotationChange);
        }
        Options.getRead().onChange.add(onOptionsChange);
	}
	
	/**
	 * Shows the landscape, or the stage's stand-in when it is null, hands its host events on and
	 * then reports the error of its load (null clears the last one).
	 */
	public void selectLandscape(Landscape landscape, Exception error) {
		if (landscape != null) landscape.onHostEvent.add(onLandscapeHostEvent);
		myYoStage.selectLandscape(landscape);
		myYoStage.setLandscapeError(error);
	}
	
	public void dispose() {
        if (myAccelerometerController != null) {
	        myAccelerometerController.onParallaxRotationChange.remove(onParallaxRotationChange);
	        myAccelerometerController = null;
        }
        if (myIsPreloaded) {
            Options.getRead().onChange.remove(onOptionsChange);
        }
        myYoStage = null;
	}
	
	protected abstract YoStage doInit();

	private void glReflectOptions() {
		boolean cloudOrientationFunEnabled = OptionsGeneral.isFunEnabled();
		myYoStage.getClassicSky().cloudsBox.cumulusClouds.getAmelieController().setEnabled(cloudOrientationFunEnabled);
        doReflectOptions();
	}
	protected abstract void doReflectOptions();

	private void reflectRotation() {
		Point r = myAccelerometerController.getParallaxRotation();
		// With parallax off, the rotation is forced to 0,0. With it on, the sensor value is
		// applied only while the stage plays, so a paused stage keeps its last rotation.
		if (!myYoStage.isParallaxEnabled()) {
			myYoStage.setParallaxRotation(0, 0);
		}
		else {
			if (myYoStage.isPlay())
				myYoStage.setParallaxRotation(r.x, r.y);
		}
	}
	
	/**
	 * Each request pauses play and bumps the counter; releaseSleep() resumes play only when the
	 * count falls back to zero, so two requests need two releases.
	 */
	public void requestSleep() {
		if (mySleepCounter >= 0) {
			if (myYoStage != null) {
				myYoStage.setPlay(false);
			}
			else {
				D.severe("YoStageController.requestSleep(), YoStage missing");
			}
		}
		mySleepCounter++;
	}

	public void releaseSleep() {
        // Only reports a misuse when called off the stage's thread; the release still proceeds.
        if (myYoStage != null && Thread.currentThread() != myYoStage.thread) {
            D.severeStackTrace("releaseSleep(), not GL thread");
        }

		mySleepCounter--;
		if (mySleepCounter <= 0) {
			if (myYoStage != null) {
				myYoStage.setPlay(true);
			}
			else {
				D.severe("YoStageController.releaseSleep(), YoStage missing");
			}
		}
	}
	
	public void setAccelerometerController(AccelerometerController value) {
		myAccelerometerController = value;
	}

	public YoStage getYoStage() {
		return myYoStage;
	}
}
