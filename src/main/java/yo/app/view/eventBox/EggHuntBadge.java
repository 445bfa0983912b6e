/*
 * Badge for the egg hunt, showing an egg sprite, the number of missing eggs, and an idea indicator
 * that appears once a 30-second hint timer fires. While on stage it follows the hunt model. A
 * change in the missing count restarts the timer, hides the indicator and stops the
 * landscape-button highlight, and a count of zero resets the trial start and shows a completion
 * dialog. Tapping offers a restart when none are missing; otherwise it highlights the landscape
 * button and shows a hint dialog. need() follows eggHuntModel.isEnabled(), and each flip is
 * announced on onNeedChange. Dialogs are posted to the main thread, and restart to the GL thread.
 */
package yo.app.view.eventBox;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.controls.AlphaSkin;
import rs.lib.controls.RsButton;
import rs.lib.controls.RsTheme;
import rs.lib.display.RsShadow;
import rs.lib.display.TapListener;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.font.TextField;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.pixi.Sprite;
import rs.lib.texture.TextureAtlas;
import rs.lib.util.Timer;

import yo.app.App;
import yo.app.view.screen.AppScreen;
import yo.host.Host;
import yo.lib.YoLibrary;
import yo.lib.effects.eggHunt.Egg;
import yo.lib.effects.eggHunt.EggHuntModel;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.LandscapeInfoCollection;

public class EggHuntBadge extends EventBadge {
	public static boolean DEBUG = false;
	private static final int HINT_DELAY = 30*1000;
	private App myApp;
	private Sprite myEggImage;
	private TextField myTxt;

	private int myEggsToFindCount;

	public EggHuntBadge(App app) {
		myApp = app;
		TextureAtlas atlas = YoLibrary.getThreadInstance().uiAtlas;
		float side = 48;
		// The touch area is at least 48 density-independent units per side, even if the sprite is
		// smaller.
		minTouchWidth = minTouchHeight = (side * DeviceProfile.density);

		Sprite sprite = new Sprite(atlas.createTexture("egg"));
		float scale = 0.5f;
		if (DeviceProfile.isTablet) {
			// Tablets get scale 0.75 instead of 0.5.
			scale *= 1.5;
		}
		sprite.setScaleX(scale);
		sprite.setScaleY(scale);
		myEggImage = sprite;
		addChild(myEggImage);

		RsTheme theme = myApp.getView().getStage().getUiManager().theme;
		TextField txt = new TextField(theme.getTimeFontStyle());
		txt.setText("?");
		txt.align = 0;
		RsShadow shadow = new RsShadow(0x888888, 0.8f);
		shadow.y = 2;
		shadow.x = 2;
		txt.setShadow(shadow);
		addChild(txt);
		myTxt = txt;

		YoStage yostage = myApp.getView().screen.yostage;
		myIdeaIndicatorController = new IdeaIndicatorController(yostage.getModel().ticker);
		addChild(myIdeaIndicatorController.view);
		float scaleX = myEggImage.getScaleX();
		myIdeaIndicatorController.view.setScaleX(scaleX);
		myIdeaIndicatorController.view.setScaleY(scaleX);
		myIdeaIndicatorController.setVisible(false);
		// The 16 ms delay is only initial, because startIdeaIndicatorTimer() sets HINT_DELAY
		// before every start.
		myIdeaTimer = new Timer(16, 1);
		myIdeaTimer.onTick.add(ideaTick);

		setInteractive(true);
		myTapListener.add(this, onTap);

		myApp.getModel().getMomentModel().day.onChange.add(onDayChange);
	}
	
	
	@Override
	protected void doDispose() {
		myApp.getModel().getMomentModel().day.onChange.remove(onDayChange);
		myTapListener.remove();
		// Own listeners are detached before the base control disposes.
		super.doDispose();
	}


	private final EventListener onDayChange = new EventListener() {

		@Override
		public void onEvent(Event event) {
			update();
		}
	};

	private IdeaIndicatorController myIdeaIndicatorController;


	private Timer myIdeaTimer;

	private EventListener onEggHuntChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			int eggsToFindCount = getEggHuntModel().findMissingEggsCount();

			// Repeated events with an unchanged count do nothing. For example, going from 3 to 2
			// restarts the hint timer, hides the indicator, stops any highlight and shows "2".
			// Going from 1 to 0 leaves the timer stopped and triggers the completion steps.
			if (myEggsToFindCount != eggsToFindCount) {
				myEggsToFindCount = eggsToFindCount;
				
				myIdeaTimer.stop();
				if (eggsToFindCount != 0) {
					startIdeaIndicatorTimer();
				}
				
				myIdeaIndicatorController.setVisible(false);
				if (myIsHighlightingLandscapeButton) {
					stopLandscapeButtonHighlight();
				}
				
				if (eggsToFindCount == 0) {
					// Android dialogs must be built on the main thread, so the trial reset and
					// completion dialog are posted there.
					RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
						@Override
						public void run() {
							Host.geti().getModel().getLicenseManager().resetTrialStart();
							showEggHuntCompleteDialog();
						}
					});
				}
				
				update();
			}
		}
	};

	private boolean myIsNeeded = false;
	private TapListener myTapListener = new TapListener();
	private boolean myIsHighlightingLandscapeButton = false;

	private final TapListener.Handler onTap = new TapListener.Handler() {
		@Override
		public void handle(RsMotionEvent e) {
			// With every egg found, a tap offers a restart instead of a hint.
			if (myEggsToFindCount == 0) {
				RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
					@Override
					public void run() {
						showPlayAgainDialog();
					}
				});
			} else {
				showHint();
			}
		}
	};

	private final EventListener ideaTick = new EventListener() {

		@Override
		public void onEvent(Event event) {
			// The indicator stays visible until the count changes or the badge leaves the stage.
			myIdeaIndicatorController.setVisible(true);
		}
	};

	private void update() {
		myApp.getModel().getMomentModel();
		// check whether hunt is enabled
		boolean isNeeded = myApp.getView().screen.yostage.getModel().eggHuntModel.isEnabled();
		// Dispatches only on a flip, so EventBox adds or removes the badge once per change.
		if (myIsNeeded != isNeeded) {
			myIsNeeded = isNeeded;
			BadgeEvent e = new BadgeEvent(this);
			onNeedChange.dispatch(e);
		}
		
		// A count of zero hides the number, both after completion and before the hunt has eggs
		// missing.
		boolean isCountdownVisible = myEggsToFindCount != 0;
		myTxt.setVisible(isCountdownVisible);
		if (isCountdownVisible) {
			myTxt.setText("" + myEggsToFindCount);
		}	
		invalidate();
	}


	@Override
	protected void doLayout() {
		float dpiScale = stage.getUiManager().dpiScale;
		myEggImage.setX(0);
		// The egg is raised by 5 dpi-scaled units; the number sits to its right and the indicator
		// over it, both vertically centred on the egg.
		myEggImage.setY(-dpiScale * 5);
		float rightGap =  (dpiScale * 0);

		myTxt.setX(myEggImage.getWidth() + rightGap);
		myTxt.setY(myEggImage.getY() + myEggImage.getHeight()/2 - myTxt.getHeight()/2);
		
		Sprite ii = myIdeaIndicatorController.view;
		ii.setX(myEggImage.getX());
		ii.setY(myEggImage.getY() + myEggImage.getHeight()/2 - ii.getHeight()/2);

		// The width covers the egg plus the number, and the height is the egg's height.
		setSize(rightGap + myEggImage.getWidth() + myTxt.getWidth(), myEggImage.getHeight());
		super.doLayout();
	}

	@Override
	public boolean need() {
		return myIsNeeded;
	}

	@Override
	public void start() {
		update();
	}

	@Override
	protected void doStageAdded() {
		EggHuntModel eggHuntModel = getEggHuntModel();
		eggHuntModel.onChange.add(onEggHuntChange);
		myEggsToFindCount = eggHuntModel.findMissingEggsCount();
		if (myEggsToFindCount != 0) {
			startIdeaIndicatorTimer();
		}
		update();
	}
	
	@Override
	protected void doStageRemoved() {
		// Mirrors doStageAdded(), so no timer, indicator or highlight survives leaving the stage.
		getEggHuntModel().onChange.remove(onEggHuntChange);
		
		myIdeaIndicatorController.setVisible(false);
		myIdeaTimer.stop();
		
		if (myIsHighlightingLandscapeButton) {
			stopLandscapeButtonHighlight();
		}
	}

	private void startIdeaIndicatorTimer() {
		// Reset before starting, so a restart waits the full 30 seconds again.
		myIdeaTimer.reset();
		myIdeaTimer.setDelay(HINT_DELAY);
		myIdeaTimer.start();
	}

	private void showHint() {
		if (!myIsHighlightingLandscapeButton) {
			// The highlight starts on the calling thread, and only the dialog is posted to the
			// main thread.
			startLandscapeButtonHighlight();
		}

		final String eggHint = findNextEggHint();
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			@Override
			public void run() {
				String caption = RsLocale.get("Idea");
				// A null hint, meaning no missing egg with a landscape, shows ":(".
				String msg = eggHint != null ? eggHint : ":(";
				AlertDialog.Builder dialog = new AlertDialog.Builder(myApp.getContext());
				dialog.setTitle(caption).setMessage(msg).setCancelable(true);
				Dialog messageBox = dialog.create();
				messageBox.show();
			}
		});
	}

	private String findNextEggHint() {
		return nextEggHint(myApp.getView().screen.yostage.getLandscape().info.getId());
	}
	
	

	/**
	 * The highlight lasts until the landscape button fires, the count changes, or the badge leaves
	 * the stage.
	 */
	private void startLandscapeButtonHighlight() {
		myIsHighlightingLandscapeButton = true;
		RsButton landscapeButton = myApp.getView().screen.getHeaderController().getView().landscapeButton;
		landscapeButton.onAction.add(onLandscapeButtonAction);
		((AlphaSkin)landscapeButton.getDefaultSkin()).startHighlight();
	}
	
	private void stopLandscapeButtonHighlight() {
		myIsHighlightingLandscapeButton = false;
		AppScreen screen = myApp.getView().screen;
		// The header controller can be absent here, and then only the flag is cleared.
		if (screen.getHeaderController() != null) {
			RsButton landscapeButton = screen.getHeaderController().getView().landscapeButton;
			landscapeButton.onAction.remove(onLandscapeButtonAction);
			((AlphaSkin)landscapeButton.getDefaultSkin()).stopHighlight();
		}
	}
	
	private EventListener onLandscapeButtonAction = new EventListener() {
		@Override
		public void onEvent(Event event) {
			stopLandscapeButtonHighlight();
		}
	};
	
	private void showEggHuntCompleteDialog() {
		String caption = RsLocale.get("Easter egg hunt");
		String msg = RsLocale.get("You have found all the eggs!") + "\n";
		msg += RsLocale.get("Good job.") + "\n";
		boolean isFreeVersion = Host.geti().getModel().getLicenseManager().isFree(); 
		if (isFreeVersion) {
			msg += "\n" + RsLocale.get("Your reward") + " - " + RsLocale.format("No advertising for {0} days", "7");
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(myApp.getContext());
		dialog.setTitle(caption).setMessage(msg).setCancelable(true);
		// Set up the buttons
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    @Override
			public void onClick(DialogInterface dlg, int which) {
		    	dlg.dismiss();
		    }
		});
		Dialog messageBox = dialog.create();
		messageBox.setCanceledOnTouchOutside(false);
		messageBox.show();
		
	}
	
	/**
	 * Choosing Yes posts the restart to the GL thread, and it is skipped if the badge was disposed
	 * meanwhile.
	 */
	private void showPlayAgainDialog() {
		String caption = RsLocale.get("Easter egg hunt");
		String msg = RsLocale.get("Play again?");
		AlertDialog.Builder dialog = new AlertDialog.Builder(myApp.getContext());
		dialog.setTitle(caption).setMessage(msg).setCancelable(true);
		// Set up the buttons
		dialog.setPositiveButton(RsLocale.get("Yes"), new DialogInterface.OnClickListener() {
		    @Override
			public void onClick(DialogInterface dlg, int which) {
		    	myApp.glThreadController.queueEvent(new Runnable() {
					@Override
					public void run() {
						if (myIsDisposed) return;
						getEggHuntModel().restart();
					}
				});
		    }
		});
		Dialog messageBox = dialog.create();
		messageBox.show();
	}
	
	private EggHuntModel getEggHuntModel() {
		return myApp.getView().screen.yostage.getModel().eggHuntModel;
	}
	
	/**
	 * Returns null when the model finds no missing egg for this landscape id, or when the egg has
	 * no landscape id, and otherwise names the egg's landscape.
	 */
	public String nextEggHint(String infoId) {
		String result = null;
		Egg egg = getEggHuntModel().findNextMissingEgg(infoId);
		if (egg != null) {
			String pointInfoId = egg.landscapeId;
			if (pointInfoId != null) {
				result = RsLocale.format("Look for eggs in {0} landscape", RsLocale.get(LandscapeInfoCollection.geti().get(pointInfoId).getName()));
			}
		}		
		
		return result;
	}



}
