package yo.lib.stage.landscape;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import rs.lib.task.CompositeTask;

import yo.lib.landscape.NativeLandscapes;
import yo.lib.stage.YoStage;

public class LandscapeLoadTask extends CompositeTask {
	
	protected YoStage myYoStage;
	public Landscape landscape;
	
	public String landscapeString;

	public LandscapeLoadTask(YoStage stage, String landscapeString) {
		myYoStage = stage;
		this.landscapeString = landscapeString;
	}


	/**
	 * Finds the landscape (a registered id, a native id, a .yla zip or a .ywlj file; the last three
	 * get registered), makes it and adds the loading of its parts, then runs them. A landscape that cannot be made ends the task
	 * with the error and no landscape.
	 */
	@Override
	public void start () {
		if (!isStarted()) {
			try {
				LandscapeInfo info = findInfo(landscapeString);
				Class<Landscape> c = info.getLandscapeClass();
				landscape = c != null ? c.newInstance() : new PictureLandscape();
				landscape.info = info;
				landscape.preload(myYoStage, this);
			} catch (Exception e) {
				landscape = null;
				myIsStarted = true;
				errorFinish(e);
				return;
			}
		}
		super.start();
	}

	private static LandscapeInfo findInfo (String s) throws Exception {
		LandscapeInfo info = LandscapeInfoCollection.geti().get(s);
		if (info != null) return info;
		NativeLandscapes.Item item = NativeLandscapes.find(s);
		if (item != null) info = NativeLandscapes.createInfo("landscape", item);
		else if (s.endsWith("." + LandscapeInfo.ZIP_FILE_EXTENTION)) {
			ZipInputStream zis = new ZipInputStream(new FileInputStream(s));
			try {
				ZipEntry entry;
				while (info == null && (entry = zis.getNextEntry()) != null) {
					if (entry.getName().endsWith(LandscapeInfo.JSON_FILE_EXTENTION)) info = LandscapeInfo.loadJson(s, zis);
				}
			} finally {
				zis.close();
			}
		}
		else if (s.endsWith("." + LandscapeInfo.JSON_FILE_EXTENTION)) info = LandscapeInfo.loadJson(new File(s));
		if (info == null) throw new FileNotFoundException("landscape not found, " + s);
		LandscapeInfoCollection.geti().put(info);
		return info;
	}

	@Override
	protected void doDispose () {
		myYoStage = null;
		super.doDispose();
	}
	

}
