/*
 * Shows a tappable offer for the app's widgets on the wallpaper, then fades it out on its own.
 * Releasing a touch on the panel opens WidgetsOfferActivity, marks the offer as made and
 * relayouts, which reveals a close button at the panel's top-right corner. A Timer first waits
 * WAIT_DELAY, then ticks quickly while the alpha falls over FADE_DELAY. At the end it does what a
 * close tap does: it turns the box off in OptionsWallpaper and invalidates the wallpaper screen.
 * Option and activity work is queued to the main thread, and redraws go back to this control's
 * thread behind a dispose check.
 */
package yo.wallpaper.view;

import android.content.Intent;

import rs.lib.RsSystemContext;
import rs.lib.controls.AlphaSkin;
import rs.lib.controls.RsButton;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.RsSkinnedContainer;
import rs.lib.controls.UiManager;
import rs.lib.controls.layout.VerticalLayout;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.font.TextField;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.Quad;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.util.Timer;

import yo.host.view.YoTheme;
import yo.lib.YoLibrary;
import yo.wallpaper.Wallpaper;
import yo.wallpaper.model.options.OptionsWallpaper;

public class WallpaperWidgetsOfferBox extends RsControl {
	/**
	 * FADE_DELAY is in milliseconds, since tick divides getElapsedMs by it, so the fade lasts
	 * 300000 ms.
	 */
	private static final long WAIT_DELAY = 60000;
	private static final long FADE_DELAY = 300000;
	private Wallpaper.Engine myEngine;
	private RsSkinnedContainer myContainer;
	public TextField txt;

	/**
	 * WAITING covers the first long timer period and FADING the fast ticks that lower the alpha.
	 * The state only moves forward, from WAITING to FADING.
	 */
	private static final int STATE_WAITING = 0;
	private static final int STATE_FADING = 1;
	private int myState = STATE_WAITING;

	private RsButton myCloseButton;

	private Timer myTimer;
	private TextField myLabel;
	
	public WallpaperWidgetsOfferBox(Wallpaper.Engine engine) {
		myEngine = engine;
		UiManager uiManager = engine.getView().getStage().getUiManager();
		float dpiScale = uiManager.dpiScale;

		VerticalLayout layout = new VerticalLayout();
        layout.setHorizontalAlign(5);
		RsFlowContainer container = new RsFlowContainer(layout);
		myContainer = new RsSkinnedContainer(container);
		myContainer.init();
		addChild(myContainer);

		Quad surface = new Quad();

		AlphaSkin skin = new AlphaSkin(surface);
		skin.name = "skin";
		skin.setAlphaSchemeId("backgroundAlpha");
		skin.setColorSchemeId("darkBackgroundColor");
		myContainer.setDefaultSkin(skin);

		RsButton label = new RsButton();
		label.init();
		label.setInteractive(false);
		label.setAlphaSchemeId("alpha");
		label.setColorSchemeId("color");
		// Half of 100 scaled by density, applied to every side of the message: for example 50 at
		// dpiScale 1 and 100 at dpiScale 2.
		int padding = (int)((100/2)*dpiScale);
		label.setPaddingLeft(padding);
		label.setPaddingRight(padding);
		label.setPaddingTop(padding);
		label.setPaddingBottom(padding);
		myLabel = label.requestLabel();
		myLabel.setText(RsLocale.get("Add YoWindow widgets - watch the weather forecast with comfort"));
		container.addChild(label);
		YoTheme t = (YoTheme) uiManager.theme;
		TextField txt = new TextField(t.getSmallFontStyle());
		this.txt = txt;
		txt.setText(RsLocale.get("Tap to continue"));
		txt.setColor(0xffffff);
		container.addChild(txt);

		// The whole panel, not just the label, is the tap target for onViewMotion.
		myContainer.onMotion.add(onViewMotion);
		myContainer.setInteractive(true);
		myContainer.buttonMode = true;
		
		RsButton closeButton = new RsButton();
		closeButton.init();
		closeButton.setDefaultSkin(null);
		float size = dpiScale * 100;
		closeButton.minTouchWidth = closeButton.minTouchHeight = size;
		myCloseButton = closeButton;
		myCloseButton.setDefaultIcon(YoLibrary.getThreadInstance().uiAtlas.createImage("close-button"));
		this.addChild(myCloseButton);
		myCloseButton.onAction.add(onCloseAction);
		
		// The first tick arrives after WAIT_DELAY; tick then shortens the period itself.
		myTimer = new Timer(WAIT_DELAY);
		myTimer.onTick.add(tick);
		myTimer.start();
	}

	private EventListener onViewMotion = new EventListener() {
		@Override
		public void onEvent(Event e) {
			// Acts only when the touch is released, so a press or a move does not open the
			// activity.
			if (!((RsMotionEvent)e).isUp()) return;
			// The activity start and the option write run on the main thread. The invalidate then
			// hops back to this control's thread and is skipped if the box was disposed in
			// between. The relayout it triggers is what makes the close button visible.
			RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
				@Override
				public void run() {
					showWidgetsOffer();
					OptionsWallpaper.setWereWidgetsOffered(true);
					getThreadController().queueEvent(new Runnable() {
						@Override
						public void run() {
							if (isDisposed()) return;
							invalidate();
						}
					});
				}
			});
		}
	};

	@Override
	protected void doDispose() {
		// Detaching the listeners and stopping the timer keeps tick and the taps from acting on a
		// disposed box.
		myContainer.onMotion.remove(onViewMotion);
		myCloseButton.onAction.remove(onCloseAction);
		myTimer.onTick.remove(tick);
		myTimer.stop();
	}

	private void showWidgetsOffer() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(myEngine.getContext(), WidgetsOfferActivity.class);
		myEngine.getContext().startActivity(intent);
	}

	@Override
	protected void doLayout() {
		// The container is applied first so its size is current, and the box then takes exactly
		// that size.
		myContainer.apply();
		float w = myContainer.getWidth();
		setSize(w, myContainer.getHeight());
		boolean wereWidgetsOffered = OptionsWallpaper.wereWidgetsOffered();
		// The close button appears only after an offer was made. Its center lands on the panel's
		// top-right corner, half outside: for example, w=400 with a 100-wide button gives
		// x=floor(400-50)=350, and a 100-high button gives y=-50.
		myCloseButton.setVisible(wereWidgetsOffered);
		if(wereWidgetsOffered){
			myCloseButton.apply();
	
			// position to the top right corner
			myCloseButton.setX((float) Math.floor(w - myCloseButton.getWidth()/2));
			myCloseButton.setY((float) Math.floor(-myCloseButton.getHeight()/2));
		}
	}

	private EventListener onCloseAction = new EventListener() {
		@Override
		public void onEvent(Event e) {
			// Uses the same thread split as the end of the fade, except that both steps are queued
			// at once here rather than chained.
			RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
				@Override
				public void run() {
					OptionsWallpaper.setShowWidgetsBox(false);
				}
			});
			getThreadController().queueEvent(new Runnable() {
				@Override
				public void run() {
					if (isDisposed()) return;
					myEngine.getView().screen.invalidate();
				}
			});
		}
	};

	private EventListener tick = new EventListener() {
		@Override
		public void onEvent(Event e) {
			// Trace: the first tick, after WAIT_DELAY, switches to FADING, sets a period of 40 and
			// resets the timer, so elapsed is near 0 and k near 1. At 150000 ms elapsed k is 0.5.
			// Once elapsed passes FADE_DELAY, k turns negative: the timer stops, the box is
			// switched off, and k is clamped to 0 so the alpha never goes below zero.
			float k = 0;
			if (myState == STATE_WAITING) {
				myState = STATE_FADING;
				myTimer.setDelay(40);
				myTimer.reset();
				myTimer.start();
			}
			k = 1 - myTimer.getElapsedMs()/((float)FADE_DELAY);
			if (k < 0){
				myTimer.stop();
				RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
					@Override
					public void run() {
						OptionsWallpaper.setShowWidgetsBox(false);
						getThreadController().queueEvent(new Runnable() {
							@Override
							public void run() {
								if (isDisposed()) return;
								myEngine.getView().screen.invalidate();
							}
						});
					}
				});
				k = 0;
			}
			myContainer.setAlpha(k);
		}
	};

	public TextField getLabel() {
		return myLabel;
	};
	
}
