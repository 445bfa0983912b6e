package yo.lib.stage.landscape;

import java.util.ArrayList;

import rs.lib.D;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Signal;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Point;
import rs.lib.sound.RsSoundManager;
import rs.lib.task.CompositeTask;

import yo.lib.stage.YoStage;
import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * A node of the landscape tree. Parts go through init, then start, then attach and detach, then
 * dispose. Each public step runs this part's own do* hook before it recurses into the children.
 */
public class LandscapePart {
	/**
	 * Dispatched during detach, after the children are detached and before doDetach() and the dob
	 * removal.
	 */
	public Signal onDetach = new Signal();


	/**Parent of the part. Part can be in the root, then parent is null.*/
	protected LandscapePart myParent;
	/**Landscape owner of the part. Should be in the root of the landscape tree.*/
	protected Landscape myLandscape;
	/**Path of the sprite for the part (link to existing sprite). These paths can be predefined in landscape, 
	* otherwise use doCreateDob().*/
	protected String myPath;	
	/**Sprite or any DisplayObjectContainer holding the part of the landscape. If the value is null, part is considered
	 * as non-visible.*/
	protected DisplayObject myDob;
	/**Sprite, that was created in doCreateDob and attached in local myPath. Else - null. */
	protected DisplayObject myCreatedDob;
	/**Stage model of the landscape, obtained on start.*/
	public YoStageModel stageModel;

	/**Optional string for storing anchor path. Is not accessible outside. 
	 * The part is attached before the anchor in the parent contatier. If anchor is not found, it will added in the end.*/ 
	private String myAnchor;

	/**Define is part wants DisplayObjectContainer to attach myDob (myPath in parent). If false, we can use any 
	 * DisplayObject in parent's content container there. 
	 * If auto-qualifying for container was successful, this value will not be used. */
	public boolean wantContainer = false;

	/**Logical x coordinate of the part, scaled by getVectorScale(). Empty by default.*/
	public float vectorX = Float.NaN;
	/**Logical y coordinate of the part, scaled by getVectorScale(). Empty by default.*/
	public float vectorY = Float.NaN;
	
	/**All subparts of the part.*/
	protected ArrayList<LandscapePart> myChildren;
	/**Physical distance from the camera.*/
	protected float myDistance = Float.NaN;
	/**
	 * Pseudo Z set before a landscape is known. It is kept here and turned into a distance in
	 * init().
	 */
	private float myPseudoZ = Float.NaN;
	
	/**Is part initialized, default is false. If part is added to an initialized parent it 
	 * will be initialized immediately. 
	 */ 
	protected boolean myIsInitiallized = false;
	/**Is part started.*/
	protected boolean myIsStarted = false;
	/**Is part attached.*/
	protected boolean myIsAttached = false;
	/**Visibility, our current intention. */
	private boolean myIsVisible = true;
	/**Current DPI scale coefficient.*/
	protected float myDpiScale = Float.NaN;
	/**Cached DPI scale.*/
	private float myDpiScaleCache = Float.NaN;
	
	/**Is part disposed.*/
	protected boolean myIsDisposed = false;
	/**Part will detect if the container is state and attach sprite there. If false, you should explicitly call setContentContainer to host the content and attach everything.
	 * Default is true.*/
	protected boolean myIsAutoContentContainer = true;
	/**Height of the dob when attached, used for parallax scaling. */
	private float myInitialHeight = 0;
	/**This is the part's initial location if the part is located in 2D*/
	protected Point myInitialLocation;
	

	////////////////////// Parallax //////////////////////////
	/** Parallax distance set directly on this part. */
	protected float myParallaxDistance = Float.NaN;
	/** Parallax distance for y, if set. */
	protected float myYParallaxDistance = Float.NaN;
	/** If parallax for y was set, it's located in NEAR plane, from which we will index the scale. */
	protected float myNearParallaxDistance = Float.NaN;
	/**Defines if the parallax distance is set in descendants (recursively). */
	private boolean myIsParallaxSetInDescendant = false;;
	/**Is myIsParallaxSetInDescendant valid?*/
	private boolean myIsParallaxSetInDescendantValid = false;
	/**Cache for parallaxDistance obtained from hierarchy.*/
	private float myDobParallaxDistance = Float.NaN;
	private boolean myIsDobParallaxDistanceValid = false;
	
	public LandscapePart(){
		this(null);
	}
	
	public LandscapePart(String name)
	{
		this(name, null);
	}
	
	public LandscapePart(String name, String anchor){
		myPath = name;
		myAnchor = anchor;
		myChildren = new ArrayList<LandscapePart>();

	}
	
	//////////////////////////////// Init /////////////////////////////////
	
	public void init(){
		myIsInitiallized = true;
		
		doInit();
		
		// Stashed pseudo Z becomes a distance once the landscape's pixelsPerMeter is reachable,
		// e.g. 300 / 100 pixelsPerMeter = distance 3.
		if(! Float.isNaN(myPseudoZ))
			setDistance(myPseudoZ / getLandscape().pixelsPerMeter);
		
		int len = myChildren.size();
		for(int i = 0; i < len; i++){
			LandscapePart child = myChildren.get(i);
			child.init();
		}

	}

	protected void doInit(){
		
	}
	
	public void contributePreloadTask(CompositeTask task, YoStage soretyStage) {
		doContributePreloadTask(task, soretyStage);
		
		int len = myChildren.size();
		for(int i = 0; i < len; i++){
			LandscapePart child = myChildren.get(i);
			child.contributePreloadTask(task, soretyStage);
		}		
		
	}

	protected void doContributePreloadTask(CompositeTask task, YoStage soretyStage) {
		
	}
	//////////////////////////////// Start /////////////////////////////////
	
	void start(){
		if(myIsStarted){
			D.severe("LandscapePart.start(), second time call");
			return;
		}

		startShallow();
		
		// Needs a non-null parent. A hidden part hides the stage object at its path instead of
		// attaching.
		if (myParent.isAttached() && myParent.getContentContainer() != null){
			if (myIsVisible)
				attachShallow();
			else 
				hideStageDob();
		}
		
		int len = myChildren.size();
		for (int i = 0; i < len; i++){
			LandscapePart child = myChildren.get(i);
			
			// Children may already be started, because add() starts them when the parent is
			// started.
			if (!child.isStarted()) child.start();
		}
	}

	private void startShallow(){
		if(myIsStarted){
			D.severe("LandscapePart.startShallow(), second time call");
			return;
		}

		stageModel = getLandscape().getStageModel();
		
		doStart();

		myIsStarted = true;
	}
	
	/**Destroy part till null.*/
	public void dispose(){
		
		// Teardown order: detach, dispose children, run the hook, then unlink from the parent and
		// the landscape.
		if(myIsAttached)
			detach();
		
		removeAll();
		
		doDispose();
		
		if(myParent != null) {
			myParent.remove(this);
			myParent = null;
		}
		
		myLandscape = null;
		
		myIsDisposed = true;
	}
	
	protected void doStart(){
		
	}
		
	protected void doDispose(){
		
	}
	//////////////////////////////// Atach /////////////////////////////////
	
	/**Attach part, its dob and visible children.*/
	void attach(){
		
		// Lets attach() run on a part that was never started, e.g. after setVisible(true).
		if(!myIsStarted)
			startShallow();
		
		if(myIsAttached){
			D.severe("LandscapePart.attach(), second call");
			return;
		}
		
		attachShallow();
		
		// Children attach only when a content container exists in auto mode. Otherwise
		// setContentContainer() attaches them later.
		if (getContentContainer() != null && myIsAutoContentContainer){
			
			doContentAttach();
			
			attachChildren();
		}
		
		doAfterAttach();
	}

	private void attachShallow(){
		if(myIsAttached){
			D.severe("LandscapePart.attachShallow(), second call");
			return;
		}
		

		// The flag is set before the dob and the doAttach() hook run, so a repeated call is
		// rejected.
		myIsAttached = true;
		
		attachDob();
		
		doAttach();
	}

	/**Detach part from the yard. */
	void detach(){
		
		if(!myIsAttached){
			D.severe("LandscapePart.detach(), part instanceof not attached");
			return;
		}
		
		// Order: clear the flag, detach children, notify, run the hook, and drop the dob last, so
		// hooks can still use myDob.
		myIsAttached = false;
		
		detachChildren();
		
		onDetach.dispatch(null); 
		
		doDetach();
		
		if(myDob != null)	// do not destroy it, keep and attach when further methods called
			detachDob();
	}
	
	protected void doAttach(){
		//override
	}

	protected void doAfterAttach(){
		//override
	}
	
	protected void doDetach(){
		//override
	}

	protected void doContentAttach(){
		//override
	}

	protected void doContentDetach(){
		//override
	}
	
	protected final void attachChildren(){
		int len = myChildren.size();
		for(int i = 0; i < len; i++){
			LandscapePart child = myChildren.get(i);
			
			if (child.isVisible()){
				if (!child.isAttached()) child.attach();
			}else{
 				child.hideStageDob();
			}
			
		}
	}

	protected final void detachChildren(){
		int len = myChildren.size();
		// A snapshot is taken so children added or removed by a child's detach hooks do not shift
		// the loop.
		ArrayList<LandscapePart> copy = new ArrayList<LandscapePart>(len);
		
		for(int i = 0; i < len; i++)
			copy.add(myChildren.get(i));
				
		for(int i = 0; i < len; i++) {
			LandscapePart child = copy.get(i); 
			if(child.isAttached())
				child.detach();
		}
	}

	protected void attachDob(){
		if(myDob != null){
			D.severe("LandscapePart.attachDob(), sprite instanceof already attached");
			return;
		}
		
		doAttachDob();

	}

	
	/**Tries to find prototype, if not - creates one. Container with its children is attached to parent. */
	protected void doAttachDob(){
		// With no path the part has no dob and no initial location is recorded.
		if(myPath == null)
			return;

		DisplayObjectContainer parent = myParent.getContentContainer();
		String name = myPath;
		
		// A path like "a/b/c" resolves "a/b" inside the parent's content container and looks up
		// "c" there.
		int i = myPath.lastIndexOf("/");
		if(i != -1){
			name = myPath.substring(i + 1);
			String stairway = myPath.substring(0, i);
			DisplayObject ob = DisplayUtil.findDisplayObject(parent, stairway);
			if(ob instanceof DisplayObjectContainer){
				parent = (DisplayObjectContainer)ob;
			}else{
				D.severe("LandscapePart.doAttachDob(), parent instanceof not container");
				return;
			}
		}
		
		DisplayObject ob = parent.getChildByName(name);

		if(ob != null){
			// Wrap a non-container into a new container if one is wanted
			if(!(ob instanceof DisplayObjectContainer) && wantContainer){
				DisplayObjectContainer container = new DisplayObjectContainer();
				container.setX(ob.getX());
				container.setY(ob.getY());
				container.name = ob.name;
				if(ob instanceof DisplayObjectContainer)
					container.setInteractive(((DisplayObjectContainer)ob).isInteractive());
				int index = parent.children.indexOf(ob);
				
				ob.setX(0);
				ob.setY(0);
				ob.name = LandscapePart.WRAPPED_CONTENT_NAME;
				container.addChild(ob);

				parent.addChildAt(container, index);

				ob = container;
			}
			
			// Reused stage dobs are made visible again, since hideStageDob() may have hidden them.
			ob.setVisible(true);
			if (!Float.isNaN(myDistance))
				ob.pseudoZ = myDistance * myLandscape.pixelsPerMeter;
			
			myDob = ob;
		}else{
			ob = doCreateDob();
			
			if (!Float.isNaN(myDistance))
				ob.pseudoZ = myDistance * myLandscape.pixelsPerMeter;
			
			myCreatedDob = ob;
			myDob = ob;

			if (!Float.isNaN(myDistance))
				ob.pseudoZ = myDistance * myLandscape.pixelsPerMeter;
			
			if(! Float.isNaN(vectorX))
				ob.setX(vectorX * getVectorScale());
			
			if(! Float.isNaN(vectorY))
				ob.setY(vectorY * getVectorScale());
			
			ob.name = myPath;

			if (myAnchor == null) {
				parent.addChild(ob);
			}else {
				DisplayObject anchor = parent.getChildByName(myAnchor);
				// Inserting at the anchor's index puts the new dob just before the anchor.
				int anchorIndex = parent.children.size(); //default to last on not found
				if (anchor == null) {
					D.severe("LandscapePart.doAttachDob(), anchor not found, myPath=" + myPath + ", myAnchor=" + myAnchor);
				} else {
					anchorIndex = parent.children.indexOf(anchor);
					if (anchorIndex == -1) {
						D.severe("LandscapePart, anchorIndex = -1, myPath=" + myPath + ", myAnchor=" + myAnchor);
						anchorIndex = parent.children.size(); //add to the last on error
					}
				}
				parent.addChildAt(ob, anchorIndex);
			}
		}
		
		// The position and height at attach time are the base for parallax shifts and Y scaling.
		setInitialLocation(ob.getX(), ob.getY());
		myInitialHeight = DisplayUtil.hackGetHeight(myDob);
	}

	protected DisplayObject doCreateDob() {
		//override and construct here the creating of sprite
		
		return new DisplayObjectContainer();
	}

	private void detachDob(){
		if(myDob == null) {
			D.severe("LandscapePart.detachDob(), sprite is not attached");
			return;
		}
		
		doDetachDob();
		
		// Puts a reused dob back at its initial location so parallax shifts do not stay on it
		// after detach.
		if(myInitialLocation != null){
			myDob.setX(myInitialLocation.x);
			myDob.setY(myInitialLocation.y);
		}
		
		myDob = null;
	}
	
	/**
	 * Only dobs created by this part are removed from the display tree. Dobs found at myPath stay
	 * where they were.
	 */
	protected void doDetachDob(){
		//may be overriden, remember no-argument super.doDetachDob();!:)
		if (myCreatedDob != null && myCreatedDob.parent != null) 
			myCreatedDob.parent.removeChild(myCreatedDob);
		
		myCreatedDob = null;
	}
	
	///////////////////////////////////////// Children //////////////////////////////////////////
	
	public void add(LandscapePart part){
		myChildren.add(part);
		
		part.myParent = this;
		
		// A late-added child catches up with the parent's stage. It is always initialized before
		// it is started.
		if (myIsInitiallized && !part.myIsInitiallized)
			part.init();
		
		if (myIsStarted && !part.myIsStarted)
			part.start();
	}
	
	public void remove(LandscapePart part){
		
		// Removes only from this part's list. The child's parent link is cleared by dispose(), not
		// here.
		if(part.myParent == this){
			int i = myChildren.indexOf(part);
			if(i != -1){
				myChildren.remove(i);
			}else{
				D.severe("LandscapePart.remove(), child not found in parent array.");
			}
		}

	}
	
	public void removeAll(){
		// Always takes index 0, because dispose() calls remove() on this parent, which shrinks the
		// list. The cap of 1000 stops the loop if a child stays in the list.
		for(int i = 0; myChildren.size() != 0; i ++){
			LandscapePart part = myChildren.get(0);
			part.dispose();
			if(i >= 1000){
				D.severe("infinite loop in LandscapePart");
				break;
			}
		}
		myChildren = new ArrayList<LandscapePart>();

	}
	
	//////////////////////////////// Plays /////////////////////////////////
	
	
	public void setPlay(boolean isPlay){
		
		doPlay(isPlay);
		
		int len = myChildren.size();
		for(int i = 0; i < len; i++){
			LandscapePart part = myChildren.get(i);
			// Only attached children follow the play state.
			if(part.isAttached())
				part.setPlay(isPlay);
		}		
	}

	public boolean isPlay() {
		return getLandscape().isPlay();
	}
	
	protected void doPlay(boolean isPlay){
		
	}
	
	///////////////////////////// Distance /////////////////////////////
		
	public void setDistance(float distance){
		// NaN never equals NaN, so setting NaN always writes.
		if(myDistance == distance)
			return;
		
		myDistance = distance;
	}
	
	public float getDistance(){
		return myDistance;
	}

	public void setPseudoZ(float pseudoZ){

		// No landscape yet: the value is kept for init() to convert.
		if(myLandscape == null){
			myPseudoZ = pseudoZ;
			return;
		}
		
		if(Float.isNaN(myLandscape.pixelsPerMeter)){
			D.severe("LandscapePart.set-pseudoZ(), pixelsPerMeter is null, path=" + myPath);
			return;
		}
		
		setDistance(pseudoZ / myLandscape.pixelsPerMeter);
		
	}
	
	//////////////////////////////// StageModel Change /////////////////////////////////
		
	void stageModelChange(YoStageModelDelta delta){
		// Detached subtrees are skipped. Each child checks its own attached flag.
		if(!myIsAttached)
			return;
		
		doStageModelChange(delta);
		
		
		int len = myChildren.size();
		for (int i = 0; i < len; i++){
			LandscapePart child = myChildren.get(i);
			child.stageModelChange(delta);
		}
	}
	
	protected void doStageModelChange(YoStageModelDelta delta){
		
	}
	
	///////////////////// Special Action from stageModel (Owerride doSpecialEvent)////////////////////////

	public boolean specialEvent(String key){
		// Depth-first search. The first part that handles the key stops it.
		if (doSpecialEvent(key)) return true;
		else{
			int len = myChildren.size();
			for (int i = 0; i < len; i++){
				LandscapePart child = myChildren.get(i);
				boolean res = child.specialEvent(key);
				if (res) return true;
			}
			return false;
		}
	}
	
	protected boolean doSpecialEvent(String key){
		return false;
	}

	/////////////////////////////// Layout ///////////////////////////////////////

	public void layout(){
		doLayout();
		int len = myChildren.size();
		for (int i = 0; i < len; i++){
			LandscapePart child = myChildren.get(i);
			// Hidden or detached children are skipped, along with their subtrees.
			if(child.isAttached() && child.isVisible())
				child.layout();
		}
	}
	
	protected void doLayout(){
		
	}
	
	//////////////////////////////////////////// AUX /////////////////////////////////

	protected DisplayObject createDobForKey(String key) {
		// Asks up the tree and returns null at the root.
		return myParent == null ? null : myParent.createDobForKey(key);
	}

	protected ILandscapeHost getLandscapeHost() {
		return myLandscape.getHost();
	}
	
	////////////////////// get/set - asessors ///////////////////////////////////
	
	public void setContentContainer(DisplayObjectContainer contentContainer){
		
		// Children leave the old container before the swap. They join the new one only while this
		// part is attached.
		if(myContentContainer != contentContainer){
			
			if(myContentContainer != null){
				detachChildren();
				doContentDetach();
			}
			
			myContentContainer = contentContainer;
			
			if(contentContainer != null && myIsAttached){
				doContentAttach();
				attachChildren();
			}
		}
	}
	
	 protected DisplayObjectContainer myContentContainer;
	public static final String WRAPPED_CONTENT_NAME = "content";

	public DisplayObjectContainer getContentContainer(){
		// With auto off, only the explicit container is returned, which may be null.
		if(!myIsAutoContentContainer)
			return myContentContainer;
		
		DisplayObject container = myContentContainer; 
		
		// Auto mode falls back to its own dob, then to the parent's container. If the result is
		// not a container, null is returned.
		if(container == null)
			container = myDob;
		
		if(container == null)
			container = myParent.getContentContainer();
		
		return container instanceof DisplayObjectContainer ? (DisplayObjectContainer)container : null;
	}

	public DisplayObject getDob(){
		return myDob;
	}
	
	public boolean isStarted(){
		return myIsStarted;
	}

	public boolean isAttached(){
		return myIsAttached;
	}

	
	/** 
	 * Use this method, for which the part was parented. Otherwise
	 * the landscape reference might not be set. 
	 * If this method should be used from a child instanceof - use getLandscape().
	 */
	protected void setLandscape(Landscape landscape){
		myLandscape = landscape;
	}
	
	/** 
	 * Use this method, for which the part was parented. Otherwise
	 * the landscape reference might not be set. 
	 */
	public Landscape getLandscape(){
		// Taken lazily from the parent and cached. A part with no parent and no landscape gets
		// null.
		if (myLandscape == null){
			if (myParent == null) return null;
			myLandscape = myParent.getLandscape();
		}
		return myLandscape;
	}
	
	/** 
	 * Set the visibility. 
	 * Even when superclass should be needed to call, this method is still considered final! 
	 * Do not override it in descendants!
	 * @param isVisible
	 */
	public void setVisible(boolean isVisible){
		
		if(myIsVisible != isVisible){
			
			myIsVisible = isVisible;
			
			if(isVisible){
				// Becoming visible attaches only under an attached parent.
				if (myParent.isAttached()) attach();
			}else{
				if (isAttached()) {
					detach();
					// The stage object is hidden after detach, because detachDob() leaves found
					// stage dobs in the display tree.
					hideStageDob();
				}
			}
		}
	}
	

	/** 
	 * Get the visibility. 
	 */
	public boolean isVisible(){
		return myIsVisible;
	}

	
	/**Set proxy's distance color on!:)*/
	protected void setDistanceColorTransform(DisplayObject ob, float distance){
		// A null dob is logged with a stack trace. Otherwise the "ground" color group is used.
		if (ob == null) D.severeStackTrace("ob is null");
			else setDistanceColorTransform(ob, distance, "ground");
	}

	/** Optional color group. */
	protected void setDistanceColorTransform(DisplayObject ob, float distance, String colorGroup){
		// The color array from the dob is filled by the stage model, then applied back to the dob.
		float[] result = ob.requestColorTransform();
		stageModel.findColorTransform(result, distance, colorGroup);
		ob.applyColorTransform();
	}

	
	/** Find a stage object with my path in parent content and hide it. */
	private void hideStageDob() {
		if (myPath == null) return;
		DisplayObjectContainer parent = myParent.getContentContainer();
		DisplayObject ob = DisplayUtil.findDisplayObject(parent, myPath);
		if (ob != null) ob.setVisible(false);
	}

	///////////////////////////// Parallax //////////////////////////////
	
	public void reflectParallax(){
		
		doReflectParallax();
	}
	
	protected void doReflectParallax(){

		DisplayObject dob = getDob();
		if(dob == null)
			return;
		
		float distance = requestDobParallaxDistance();

		Point shift = myLandscape.projectShiftAtDistance(distance);
		
		if(myInitialLocation != null){
			dob.setX(myInitialLocation.x + shift.x);
			
			// Y may follow its own parallax distance. X always uses the distance inherited from
			// the hierarchy.
			if(! Float.isNaN(myYParallaxDistance))
				shift = myLandscape.projectShiftAtDistance(myYParallaxDistance);
			dob.setY(myInitialLocation.y + shift.y);

			// Y scale is taken from how far the near plane shifts compared with the base plane.
			// E.g. initial height 100, base shift.y 10 and near shift.y 30 give height 120 and
			// scaleY 1.2.
			float baseY = shift.y;
			if (!Float.isNaN(myNearParallaxDistance)) {
				shift = myLandscape.projectShiftAtDistance(myNearParallaxDistance);
				float height = shift.y - baseY + myInitialHeight;
				
				float scaleY = height / myInitialHeight;
				dob.setScaleY(scaleY);
			} 
		}else{
			// Without an initial location the shift is used as an absolute position.
			dob.setX(shift.x);
			dob.setY(shift.y);
		}
		
	}

	public void setParallaxDistance(float parallaxDistance){
		if(myParallaxDistance == parallaxDistance)
			return;
		
		myParallaxDistance = parallaxDistance;
		// Clears the cached inherited distance here and in every descendant that inherits it.
		deepResetDobParallaxDistance(this);
	}
	
	


	public float getParallaxDistance(){
		return myParallaxDistance;
	}
	
	/** Define near distance for y!:) Will be used only if parallax distance set. 
	 * Do not call if you do not want to scale!:) 
	 *  */
	public void setNearParallaxDistance (float  nearParallaxDistance){
		if(myNearParallaxDistance == nearParallaxDistance)
			return;
		
		myNearParallaxDistance = nearParallaxDistance;
		
	}
	
	/**Obtain the parallax distance from this part or its nearest ancestor that has one,
	 * or use cached value.*/
	protected float requestDobParallaxDistance(){
		
		if(myIsDobParallaxDistanceValid)
			return myDobParallaxDistance;
		
		float parallaxDistance = myParallaxDistance;
		
		LandscapeRootPart rootPart = myLandscape.getRootPart();
		LandscapePart part = this;
		// Walks up until some part has a non-NaN distance or the root is reached. The result stays
		// NaN if no part on the way has one.
		while(Float.isNaN(parallaxDistance) && part != rootPart){
			part = part.myParent;
			parallaxDistance = part.myParallaxDistance;
		}
		
		myDobParallaxDistance = parallaxDistance;
		myIsDobParallaxDistanceValid = true;
		
		return parallaxDistance;
	}
	
	/**Returns if there's a parallax set in children or their descendants.*/
 	public boolean isParallaxSetInDescendant(){
		// Computed once and then cached. The search stops at the first child or descendant that
		// has a distance.
		if(!myIsParallaxSetInDescendantValid){

			boolean isParallaxSet = false;
			
			int len = myChildren.size();
			for(int i = 0; i < len; i++){
				LandscapePart child = myChildren.get(i);
				isParallaxSet = !Float.isNaN(child.myParallaxDistance);
				if(! isParallaxSet)
					isParallaxSet = child.isParallaxSetInDescendant();
				if(isParallaxSet)
					break;
 			}
			
			myIsParallaxSetInDescendant = isParallaxSet;
			myIsParallaxSetInDescendantValid = true;
			
			return isParallaxSet;
			
		}else
			return myIsParallaxSetInDescendant;
	}

	private static void deepResetDobParallaxDistance(LandscapePart part){
		
		part.myDobParallaxDistance = Float.NaN;
		part.myIsDobParallaxDistanceValid = false;

		ArrayList<LandscapePart> children = part.myChildren;

		int len = children.size();
		for(int i = 0; i < len; i++){
			LandscapePart child = children.get(i);
			// Only children that inherit (own distance is NaN) need a reset, along with their
			// descendants. Children with their own distance do not depend on this one.
			if(Float.isNaN(child.myParallaxDistance))
				deepResetDobParallaxDistance(child);
		}
		
	}

	/**Sets the location of the dob, to which the parallax shift is added.*/
	public void setInitialLocation(float x, float y){
		if(myInitialLocation == null){
			myInitialLocation = new Point(x, y);
		}else{
			myInitialLocation.x = x;
			myInitialLocation.y = y;
		}
	}
	
	public LandscapePart getParent() {
		return myParent;
	}
	
	public RsSoundManager getSoundManager() {
		return getLandscape().getStageModel().soundManager;
	}
	
	///////////////////////////// get block scale coefficient in current DOB scale ///////////////////////////////////
	
	public float getVectorScale(){
		return getLandscape().getVectorScale();
	}
	
}
