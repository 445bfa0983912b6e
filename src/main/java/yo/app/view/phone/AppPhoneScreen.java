package yo.app.view.phone;

import rs.lib.D;
import rs.lib.controls.RsControl;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Stage;

import yo.app.App;
import yo.app.model.AppModel;
import yo.app.view.AppView;
import yo.app.view.InspectorFolderController;
import yo.app.view.eventBox.EventBox;
import yo.app.view.screen.AlarmPromptController;
import yo.app.view.screen.AppScreen;
import yo.app.view.screen.ForecastPanelController;
import yo.app.view.screen.HeaderController;
import yo.app.view.screen.InfoPanelController;
import yo.app.view.screen.LiveButtonController;
import yo.app.view.screen.RefreshSwitchController;
import yo.app.view.screen.TimeBarController;
import yo.app.view.screen.TimeIndicatorController;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsDebug;
import yo.host.model.options.OptionsGeneral;
import yo.host.model.options.OptionsUi;
import yo.lib.stage.YoStage;
import yo.lib.ui.TemperatureIndicator;
import yo.lib.ui.copyrightBar.CopyrightBar;
import yo.lib.ui.inspector.InspectorFolder;
import yo.lib.ui.inspector.phone.PhoneInspector;

public class AppPhoneScreen extends AppScreen {
	private EventListener onOptionsChange = new EventListener () {

		@Override
		public void onEvent (Event event) {
			// The invalidate is deferred through the thread controller's queue rather than run
			// inside the options change dispatch.
			getThreadController().queueEvent(new Runnable () {

				@Override
				public void run () {
					invalidate();
				}

			});
		}
	};


	public AppPhoneScreen (App app) {
		super(app);
	}

	@Override
	protected void doAfterPreload () {
		D.logLiveButton("AppPhoneScreen.doAfterPreload()");

		myHeaderController = new HeaderController(myApp);
		myForecastPanelController = new ForecastPanelController(myApp);
		myTimeBarController = new TimeBarController(myApp);
		myTimeIndicatorController = new TimeIndicatorController(this);
		myInspectorFolderController = new InspectorFolderController(this);
		myInfoPanelController = new InfoPanelController(this);
		myLiveButtonController = new LiveButtonController(this);
		myRefreshSwitchController = new RefreshSwitchController(this);
		myAlarmPromptController = new AlarmPromptController(this);

		// The empty container is added before the other top views so its index can later be used
		// to insert the inspector folder beneath them.
		myTimeBarContainer = new DisplayObjectContainer();
		getTopHud().addChild(myTimeBarContainer);
		getTopHud().addChild(myHeaderController.requestView());
		getTopHud().addChild(myForecastPanelController.requestView());
		getTopHud().addChild(myTimeBarController.requestView());
		getTopHud().addChild(myTimeIndicatorController.requestView());
		
		addChild(yostage);
		DisplayUtil.nest(this, getHud(), true);
		
		boolean isMinimalHud = !OptionsUi.isFullHud();
		// A minimal HUD selects swipe page 1 and a full HUD selects page 0.
		int selectedIndex = isMinimalHud ? 1 : 0;
		getTopHud().getSwipeController().setSelectedIndex(selectedIndex);

		// This subscription is undone in doBeforeChildrenDispose.
		Options.getRead().onChange.add(this.onOptionsChange);
	}
	
	@Override
	protected void doBeforeChildrenDispose() {
		// A non-null time bar controller marks that doAfterPreload ran, so the controllers and
		// listener exist and can be released once.
		if (myTimeBarController != null) {
			myHeaderController.dispose();
			myHeaderController = null;

			myForecastPanelController.dispose();
			myForecastPanelController = null;
			
			myTimeBarController.dispose();
			myTimeBarController = null;

			myTimeIndicatorController.dispose();
			myTimeIndicatorController = null;
			
			myInspectorFolderController.dispose();
			myInspectorFolderController = null;

			myInfoPanelController.dispose();
			myInfoPanelController = null;
			
			myLiveButtonController.dispose();
			myLiveButtonController = null;
			
			Options.getRead().onChange.remove(this.onOptionsChange);
		}
		super.doBeforeChildrenDispose();
	}
	


	@Override
	protected void doSetUiEnabled (boolean v) {
	}


	@Override
	public HeaderController getHeaderController() {
		return myHeaderController;
	}


	@Override
	public void setSize (float width, float height) {
		super.setSize(width, height);
		D.logLiveButton("AppPhoneScreen.setSize(), width=" + width + ", height=" + height);
	}

	@Override
	protected void doLayout () {
		D.logLiveButton("AppPhoneScreen.doLayout()");
		boolean rtl = RsLocale.rtl;
		AppModel model = myApp.getModel();
		AppView view = myApp.getView();
		boolean isFullHUD = OptionsUi.isFullHud();
		Stage stage = view.getStage();

		float pixelScale = stage.getUiManager().dpiScale;

		float width = getWidth();
		float height = getHeight();

		// With a zero dimension the layout is logged and abandoned, so nothing is positioned until
		// a later pass has a real size.
		if (width == 0 || height == 0) {
			D.severe("AppPhoneScreenController.afterPreload(), stage.width=" + width + ", stage.height=" + height);
			return;
		}

		// contentHeight accumulates the heights of the visible top components, and each next one
		// is placed at its floored value.
		float contentHeight = 0;
		// Gaps scale with DPI, for example a dpiScale of 2 gives 8 px.
		float inspectorGap = 4 * pixelScale;
		float horizontalMargin = 4 * pixelScale;
		
		// The gaps are stored in the inherited fields so other parts of the screen use the same
		// spacing.
		verticalGap = inspectorGap;
		horizontalGap = horizontalMargin;
		
		if (myDialogGlass.parent != null) {
			myDialogGlass.setWidth(getWidth());
			myDialogGlass.setHeight(getHeight());
		}

		boolean isTimeBarComponentVisible;
		if (getHud().parent != null && getHud().isVisible()) {
			RsControl myHeaderView = myHeaderController.requestView();
			// The header is shown only in portrait and only when the options enable it.
			boolean headerVisible = this.stage.isPortraitOrientation() && OptionsUi.isComponentVisible("header");

			if (myHeaderView != null)
				myHeaderView.setVisible(headerVisible);
			
			float headerRenderingY = (float)Math.floor(contentHeight);
			if (headerVisible) {

				myHeaderView.setX(0);

				myHeaderView.setY(headerRenderingY);
				// The header height is floored to whole pixels, for example a scale of 1.5 gives
				// 168.
				myHeaderView.setSize(width, (float)Math.floor(112 * pixelScale));
				contentHeight += myHeaderView.getHeight();

			}

			boolean isMyForecastPanelVisible = OptionsUi.isComponentVisible("forecastPanel");
			RsControl myForecastPanelView = myForecastPanelController.requestView();

			if (myForecastPanelView != null)
				myForecastPanelView.setVisible(isMyForecastPanelVisible);

			if (isMyForecastPanelVisible) {
				myForecastPanelController.getView().setRoundTop(this.stage.isPortraitOrientation());

				myForecastPanelView.setWidth(width);
				// The panel is validated after its width is set so that getHeight reflects the new
				// width before contentHeight advances.
				myForecastPanelView.validate();

				myForecastPanelView.setX(0);
				
				float forecastRenderingY = (float)Math.floor(contentHeight);
				myForecastPanelView.setY(forecastRenderingY);

				contentHeight += myForecastPanelView.getHeight();

			}
			
			
			isTimeBarComponentVisible = OptionsUi.isComponentVisible("timeBar") && this.stage.isPortraitOrientation();
			RsControl myTimeBarView = myTimeBarController.requestView();

			if (myTimeBarView != null)
				myTimeBarView.setVisible(isTimeBarComponentVisible);

			if (isTimeBarComponentVisible) {
				myTimeBarView.setWidth(width);
				myTimeBarView.validate();

				myTimeBarView.setX(0);
				
				float timeBarRenderingY = (float)Math.floor(contentHeight);
				myTimeBarView.setY(timeBarRenderingY);

				contentHeight += myTimeBarView.getHeight();

			}
			
			// Captures the height of header, forecast panel and time bar before the inspector is
			// added.
			int topHudHeight = (int)contentHeight;

			InspectorFolder myInspectorFolderView = myInspectorFolderController.getView();
			// The inspector folder is created lazily on the first layout with a visible HUD.
			if (myInspectorFolderView == null) {
				PhoneInspector inspector = new PhoneInspector(model.getMomentModel());
				inspector.setInteractive(true);
				TemperatureIndicator ti = new TemperatureIndicator(model.getMomentModel());
				myInspectorFolderView = myInspectorFolderController.createView(inspector, ti);

				int timeBarIndex = getTopHud().children.indexOf(myTimeBarContainer);
				// Inserting at the container's index puts the folder beneath every view added
				// after the container.
				getTopHud().addChildAt(myInspectorFolderView, timeBarIndex);
			}

			if (myWasResized) {
				myInspectorFolderView.wasRotated();
			}

			if (myInspectorFolderView != null)
				myInspectorFolderView.setVisible(true);

			// The folder stays interactive except in landscape with a full HUD.
			myInspectorFolderController.getView().setInteractive(!isFullHUD || this.stage.isPortraitOrientation());

			boolean enableTemperatureIndicator = this.stage.isPortraitOrientation() && isFullHUD;
			TemperatureIndicator temperatureIndicatorView = myInspectorFolderController.getTemperatureIndicator();

			temperatureIndicatorView.setExpandable(enableTemperatureIndicator);
			temperatureIndicatorView.validate();

			myInspectorFolderView.setWidth(width);
			myInspectorFolderView.setStageHorizontalMargin((int)horizontalMargin);
			myInspectorFolderView.validate();

			myInspectorFolderView.setX(0);

			// The folder sits one gap below the stacked top components.
			myInspectorFolderView.setY(contentHeight + inspectorGap);

			float inspectorBottom = myInspectorFolderView.getY() + myInspectorFolderView.getHeight();
			float topHudTotalHeight = inspectorBottom;
			// A closed folder does not count toward the top HUD height.
			if (!myInspectorFolderView.isOpen()) {
				topHudTotalHeight = contentHeight;
			}
			
			if (D.SCREEN_SHOOTING_CLEAN_SCREEN) {
				// Screenshot mode reserves an extra 140 px (scaled) of top height.
				topHudHeight += 140 * pixelScale;
			}
			
			getTopHud().setSize(getWidth(), topHudTotalHeight);
			getTopHud().setTopHeight(topHudHeight);

			int timeIndicatorBottom = (int)inspectorBottom;
			// hudHeight starts at the folder's bottom and only grows as later components are
			// placed.
			float hudHeight = timeIndicatorBottom;
			
			int timeIndicatorY = (int)(inspectorBottom + inspectorGap);
			
			RsControl timeIndicator = myTimeIndicatorController.requestView();
			if (timeIndicator != null) {
				timeIndicator.setVisible(true);
			}
			timeIndicator.validate();
			
			float timeIndicatorX;

			float timeIndicatorDefY = contentHeight + inspectorGap;
			// When the folder is closed, the indicator's bottom is counted instead. For example,
			// contentHeight 200, gap 4 and indicator 40 give 244, which raises hudHeight if
			// larger.
			if (!myInspectorFolderView.isOpen()) {
				timeIndicatorBottom = (int)(timeIndicatorDefY + timeIndicator.getHeight());
				if (timeIndicatorBottom > hudHeight)
					hudHeight = timeIndicatorBottom;
			}
			
			if (isFullHUD && myInspectorFolderView.isOpen()) {
				// With a full HUD and an open folder, the indicator is pushed off the left edge by
				// its width plus 60 px (scaled).
				timeIndicatorX = -timeIndicator.getWidth() - 60 * pixelScale;
			} else
			if (!rtl) {
				// Only the left-to-right branch moves timeIndicatorY below the indicator; in
				// right-to-left it stays one gap below the folder.
				timeIndicatorY = (int)(timeIndicatorBottom + inspectorGap);
				timeIndicatorX = horizontalMargin;
			} else {
				timeIndicatorX = horizontalMargin;
			}

			timeIndicator.setX((int)timeIndicatorX);
			// The indicator's own y is always timeIndicatorDefY; timeIndicatorY only positions the
			// live button.
			timeIndicator.setY((int)timeIndicatorDefY);

			RsControl refreshSwitch = myRefreshSwitchController.requestView();
			if (refreshSwitch.parent == null) {
				getTopHud().addChild(refreshSwitch);
			}
			float wheelCenterX = width / 2;
			// The refresh switch is anchored at the horizontal centre and at the top HUD's total
			// height.
			myRefreshSwitchController.setBaseLocation((int)wheelCenterX, (int)(topHudTotalHeight));

			float liveButtonBaseX = horizontalMargin;
			liveButtonBaseX = (float)Math.floor(liveButtonBaseX);
			float liveButtonBaseY = hudHeight + inspectorGap;
			liveButtonBaseY = (float)Math.floor(liveButtonBaseY);

			RsControl liveButtonView = myLiveButtonController.getView();
			// The live button view is created and attached once, on the first layout.
			if (liveButtonView == null) {
				liveButtonView = myLiveButtonController.createView();
				getTopHud().addChild(liveButtonView);
			}

			liveButtonView.validate();

			int v = (int) (liveButtonBaseX);
			// Right-to-left aligns the button to the right margin, for example width 360, button
			// 100 and margin 4 give 256.
			if (rtl)
				v = (int) (getWidth() - liveButtonView.getWidth() - horizontalMargin);
			myLiveButtonController.setVisibleX(v);

			// The hidden position is just off screen: left of x 0 for left-to-right, past the
			// screen width for right-to-left.
			v = -(int)liveButtonView.getWidth();
			if (rtl)
				v = (int)getWidth();
			myLiveButtonController.setInvisibleX(v);

			// The live button goes below the time indicator
			float liveButtonY = timeIndicatorY;
			if (rtl)
				liveButtonY += 30 * pixelScale;
			
			liveButtonView.validate();
			liveButtonView.setY((int)liveButtonY);

			// hudHeight grows to cover the live button plus one gap.
			int totalHudHeight = (int)(liveButtonY + liveButtonView.getHeight() + inspectorGap);
			if (totalHudHeight > hudHeight) {
				hudHeight = totalHudHeight;
			}

			// The info panel goes one gap below the HUD content, and the debug panel follows it
			// or, without it, starts at hudHeight.
			float infoPanelY = inspectorGap + hudHeight;
			float debugPanelY = hudHeight;

			RsControl infoPanelView = myInfoPanelController.view;
			if (infoPanelView != null) {

				if (infoPanelView.parent == null) {
					getTopHud().addChild(infoPanelView);
				}

				if (infoPanelView.isVisible()) {
					infoPanelView.validate();

					// The info panel is centred horizontally.
					float infoPanelX = width / 2 - infoPanelView.getWidth() / 2;
					
					infoPanelView.setX((int)infoPanelX);
					infoPanelView.setY((int)infoPanelY);

					infoPanelY = infoPanelView.getY();

					float maxHudHeight = infoPanelY + infoPanelView.getHeight();
					debugPanelY = maxHudHeight;
					if (maxHudHeight > hudHeight) {
						hudHeight = maxHudHeight;
					}
				}
			}

			RsControl myDebugPanelView = myDebugPanelController.getView();
			// The debug panel is placed only when its view exists and is visible, and it advances
			// debugPanelY by its height plus a gap.
			if (myDebugPanelView != null && myDebugPanelView.isVisible()){
				myDebugPanelView.setX(0);
				myDebugPanelView.setY(debugPanelY);
				
				debugPanelY += myDebugPanelView.getHeight() + inspectorGap;
			}

			// The alarm prompt below is placed under the hud content
			contentHeight = debugPanelY;

			getHud().setSize(width, hudHeight);
		}
		
		boolean isCopyrightBarVisible = this.stage.isPortraitOrientation() && !OptionsGeneral.isImmersiveModeEnabled()
				&& !OptionsDebug.isOptionC() && !D.SCREEN_SHOOTING && !D.VIDEO_CAPTURE
				;
		RsControl copyrightBarView = myCopyrightBar;
		// The bar is built lazily at 44 px (scaled) and inserted at index 0, so it draws beneath
		// the screen's other children.
		if (isCopyrightBarVisible && copyrightBarView == null){
			myCopyrightBar = new CopyrightBar(model.getLocation());
			copyrightBarView = myCopyrightBar;
			copyrightBarView.setHeight(44 * pixelScale);
			addChildAt(copyrightBarView, 0);
		}
		if (copyrightBarView != null)
			copyrightBarView.setVisible(isCopyrightBarVisible);

		// The height stays 0 while the bar is hidden, so the bottom elements then reach the screen
		// bottom.
		float copyrightBarHeight = 0;
		if (isCopyrightBarVisible) {

			copyrightBarView.setWidth(width);
			copyrightBarView.validate();

			copyrightBarView.setX(0);
			copyrightBarView.setY((float)Math.floor(height - copyrightBarView.getHeight()));
			
			copyrightBarHeight = copyrightBarView.getHeight();
			copyrightBarHeight += 0;
		}

		RsControl alarmView = myAlarmPromptController.getView();
		if (alarmView != null) {
			// A visible prompt is attached to the HUD, and a hidden one is detached.
			if (alarmView.isVisible()) {
				if (alarmView.parent == null)
					getHud().addChild(alarmView);
				
				if (alarmView.isVisible()) {
					alarmView.validate();
					// The prompt drops a quarter of the free space below the content. For example,
					// height 800, bar 44, content 300 and prompt 200 give 256 free, 64 down and y
					// 364.
					float downV = (height - copyrightBarHeight) - contentHeight - alarmView.getHeight();
					downV *= 1f / 4;
					float currentX = (int)(width / 2 - alarmView.getWidth() / 2);
					float currentY = contentHeight + downV;
					// The prompt is never placed closer than one gap below the content.
					if (currentY <= contentHeight + inspectorGap)
						currentY = contentHeight + inspectorGap;
					
					alarmView.setX(currentX);
					alarmView.setY((int)currentY);
					
					float y = alarmView.getY() + alarmView.getHeight();
					
				}
			} else if (alarmView.parent != null)
				alarmView.parent.removeChild(alarmView);
		}

		EventBox eventBox = myEventBox;
		// The event box is created, started and added to the screen only once.
		if (eventBox == null) {
			eventBox = new EventBox(myApp);
			myEventBox = eventBox;
			myEventBox.start();
			addChild(eventBox);
		}

		if (eventBox != null) {
			eventBox.setVisible(true);
		}

		eventBox.validate();

		float eventBoxBaseX = 0;
		eventBox.setX(eventBoxBaseX);
		float eventBoxY = 0 + height - copyrightBarHeight - eventBox.getHeight();
		
		eventBox.setY(eventBoxY);

		
		YoStage yoStage = view.screen.yostage;
		// The sky's top is set to 280 px (scaled) in portrait and to 0 in landscape.
		float top = this.stage.isPortraitOrientation() ? 280 * pixelScale : 0;
		yoStage.getStageModel().getSkyModel().setScreenTopY(top);
		
		yostage.setHudDisclosureY((int)((float)546 * pixelScale));

		int yostageHeight = (int)(stage.getHeight()-0-copyrightBarHeight);
		yoStage.setBounds(0, 0, getWidth(), yostageHeight);
	}
}
