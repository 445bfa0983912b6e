package yo.lib.stage.landscape;

import rs.lib.task.CompositeTask;

import yo.lib.stage.YoStage;

public class LandscapeLoadTask extends CompositeTask {
	
	protected YoStage myYoStage;
	public Landscape landscape;
	
	public String landscapeString;

	public LandscapeLoadTask(YoStage stage, String landscapeString) {
		myYoStage = stage;
		this.landscapeString = landscapeString;
	}


	@Override
	protected void doDispose () {
		myYoStage = null;
		super.doDispose();
	}
	

}
