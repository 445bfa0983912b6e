/*
 * Hosts a GL surface view that renders a YoStage sky scene inside an activity whose layout is
 * chosen by the subclass. onCreate starts a composite preload task whose first child is a manual
 * task, and that task is completed only after the GL surface exists. The surface callback builds
 * the thread controller, location, moment model and stage. It then hands texture loading to the
 * preload task on the main thread. When preloading finishes, the subclass hook runs and stage
 * setup is queued on the GL thread. setYoWindowHour and updateYoWindowLayout queue their work on
 * the stage's thread, while getHour reads the hour directly.
 */
package yo.lib.skyeraser.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.Range;
import rs.lib.RsSystemContext;
import rs.lib.bitmap.BitmapManager;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.Stage;
import rs.lib.task.CompositeTask;
import rs.lib.task.ManualTask;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import rs.lib.thread.GLSurfaceViewThreadController;
import rs.lib.thread.RsThreadManager;

import yo.lib.R;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.skyeraser.AppGLSurfaceView;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;

public abstract class YoWindowBasedActivity extends AppCompatActivity {

	private AppGLSurfaceView myGlView;
	private YoStage myYoStage;
	private MomentModel myMomentModel;
	private Location myLocation;
	private LocationManager myLocationManager;
	private CompositeTask myPreloadTask;
	private GLSurfaceViewThreadController myGlThreadController;
	
	private ManualTask mySurfaceCreatedTask;

	/**
	 * Layout resource given to setContentView; it is expected to hold the main_content and
	 * debugInfo views looked up by id.
	 */
	private final int myLayoutId;
	
	public YoWindowBasedActivity(int layoutId) {
		super();
		myLayoutId = layoutId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needs a theme that provides an action bar, since the returned bar is used without a null
		// check.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// maxMemory is the heap limit and totalMemory the heap currently allocated, both shown in
		// MiB.
		D.p(
				"onCreate(), total memory: " + Runtime.getRuntime().maxMemory() / (1024 * 1024) + "MB, " +
				"memory consumed: " + Runtime.getRuntime().totalMemory() / (1024 * 1024) + "MB");
		
		setContentView(myLayoutId);

		// These process-wide singletons are created only once, so a recreated activity reuses
		// them.
		if (RsSystemContext.geti() == null) {
			RsSystemContext.initialize(this);
		}
		if (BitmapManager.geti() == null) {
			BitmapManager.instantiate(getApplicationContext());
		}
		
		CompositeTask preloaderTask = new CompositeTask();

		myLocationManager = new LocationManager(this);

		TextView debugInfo = (TextView)findViewById(R.id.debugInfo);

		myGlView = new AppGLSurfaceView(this, debugInfo);
		// The listener is registered before the view is attached, so it is already in place when
		// the surface is first created.
		myGlView.onSurfaceCreated.add(onSurfaceCreated);

		//main layout
        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.main_content);
        // Without main_content the GL view is never attached, its surface is never created, and
        // the preload task never finishes.
        if (mainLayout != null) {
        	mainLayout.addView(myGlView);
        }

		// Keeps the composite preload open until the surface callback calls done().
		mySurfaceCreatedTask = new ManualTask();
		preloaderTask.add(mySurfaceCreatedTask);

		myPreloadTask = preloaderTask;
		// The finish callback is set before start() so that completion is not missed.
		myPreloadTask.onFinishCallback = onPreloadFinish;
		myPreloadTask.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The stage exists only after the surface callback ran; the models and thread controller
		// disposed here are created in that same callback.
		if (myYoStage != null)
		{
			myGlThreadController.setDisposing(true);
			myYoStage.dispose();
			myYoStage = null;
			myMomentModel.dispose();
			myMomentModel = null;
			myLocation.dispose();
			myLocation = null;
			myLocationManager.dispose();
			myLocationManager = null;
			myGlThreadController.dispose();
			myGlView.dispose();
		}
	}

	private EventListener onSurfaceCreated = new EventListener() {

		@Override
		public void onEvent(Event e) {
			
			// The callback runs on the GL surface's thread, so that thread is recorded as the
			// controller's thread.
			myGlThreadController = new GLSurfaceViewThreadController(myGlView);
			myGlThreadController.setThread(Thread.currentThread());
			
			RsThreadManager.registerThreadController(myGlThreadController);
			
			myLocation = new Location(myLocationManager, "dummy");
			myLocation.setLocationId("498817"); 
			myMomentModel = new MomentModel(myLocation, "Main moment model");
			
			// Spans from the smaller side of the smallest screen size to the larger side of the
			// largest. For example, smallest (720, 1280) and largest (1280, 720) give Range(720,
			// 1280).
			Range stageBounds = new Range(Math.min(DeviceProfile.getSmallestScreenSize().x, DeviceProfile.getSmallestScreenSize().y) + 0, Math.max (DeviceProfile.getLargestScreenSize().x, DeviceProfile.getLargestScreenSize().y) + 0);
			
			myYoStage = new YoStage(myMomentModel, myGlView.renderer, stageBounds, null);

			// Both steps run on the main thread. The texture task is added before done(), so the
			// composite still has pending work when the manual task completes.
			RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {

				@Override
				public void run() {
					myPreloadTask.add(myYoStage.getTextures().requestLoadTask());
					mySurfaceCreatedTask.done();
				}
			});
		}
	};

	private EventListener onStageResize = new EventListener() {

		@Override
		public void onEvent(Event e) {
			layout();
		}
	};
	
	/**
	 * Runs on the GL thread, queued from onPreloadFinish. It starts with the default landscape
	 * (null), attaches the stage and lays it out once; later resizes call layout again.
	 */
	private void glInitStage () {

			Stage stage = myGlView.renderer.stage;
            stage.onResize.add(onStageResize);
			myYoStage.init();
			myYoStage.selectLandscape(null);
			stage.addChild(myYoStage);
			
			layout();
	}

	/**
	 * Fires once the surface exists and the textures are loaded. The subclass hook runs first, so
	 * the stage is not yet initialized or attached when onYoWindowCreated is called.
	 */
	private Task.OnFinishListener onPreloadFinish = new Task.OnFinishListener() {

		@Override
		public void onFinish(TaskEvent event) {
			
			YoWindowBasedActivity.this.onYoWindowCreated();
			
			myGlThreadController.queueEvent(new Runnable() {
                @Override
                public void run() {
                    glInitStage();
                }
            });
		}
	};
	
	/**
	 * A zero stage width means the stage has not been sized yet. Bounds are then skipped, and
	 * onStageResize retries later.
	 */
	private void layout () {
		Stage stage = myGlView.renderer.stage;
		if(stage.getWidth() != 0) {
			myYoStage.setBounds(0, 0, stage.getWidth(), stage.getHeight());
		}
	}

    /**
     * Called when preloading completes; stage initialization is still pending on the GL thread at
     * that moment.
     */
    protected abstract void onYoWindowCreated();
    
    /**
     * Receives the ambient light color computed after an hour change.
     */
    public interface LightCallback {

		void onAmbientColorReceived (int ambientColor);
    }

    /**
     * The work runs on the stage's thread, and the callback is invoked there rather than on the UI
     * thread. The hour is set, apply() recomputes the moment, and only then is the ambient color
     * read.
     */
    protected final void setYoWindowHour (final float hour, final LightCallback callback) {
        myYoStage.getThreadController().queueEvent(new Runnable() {

            @Override
            public void run() {
                MomentModel moment = myYoStage.getStageModel().momentModel;
                myYoStage.getStageModel().moment.setLocalRealHour(hour);
                moment.apply();

				int ambientLightColor = myYoStage.getStageModel().light.getAmbientLightColor();
				callback.onAmbientColorReceived(ambientLightColor);
            }


        });
    }

    /**
     * Reads on the caller's thread without queueing, and needs the stage to exist.
     */
    public float getHour(){
        return myYoStage.getStageModel().moment.getLocalRealHour();
    }

    /**
     * The horizon percentage is truncated to an int, so 37.9 becomes 37. The horizon step is
     * skipped when no landscape is selected.
     */
    public void updateYoWindowLayout(final float x, final float y,
                                     final float w, final float h,
                                     final float horizonLevelPercentage) {
        myYoStage.getThreadController().queueEvent(new Runnable() {

            @Override
            public void run() {
                myYoStage.setBounds(x, y, w, h);
                Landscape l = myYoStage.getLandscape();
                if (l != null) {
                    l.info.setHorizonLevel((int) horizonLevelPercentage);
                    l.apply();
                }
            }
        });
    }
    
}
