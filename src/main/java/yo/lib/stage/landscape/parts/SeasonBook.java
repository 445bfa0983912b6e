/*
 * Shows one season sprite tree as the part's content. Preload adds one SpriteTreeLoadTask per
 * season it may show, keyed by season in myTasks: only the pinned season, or summer and winter.
 * doStart picks the tree for today's season. Attach adds that tree's root under the dob and makes
 * it the content container, and detach undoes this and releases the root. When a day change
 * switches the chosen season, doBeforeDetachSeason, hide, select and show run in that order, so
 * children are rebuilt in the new tree. Dispose disposes every load task.
 */
package yo.lib.stage.landscape.parts;

import java.util.HashMap;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.task.CompositeTask;
import rs.lib.texture.SimpleSpriteTreeLoadTask;
import rs.lib.texture.SpriteTree;
import rs.lib.texture.SpriteTreeLoadTask;
import rs.lib.util.RsUtil;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * Part whose content is the root of a season sprite tree, "<landscape dir>/<path>_<season>" in the
 * assets; winter has its own tree, the other seasons show the summer one. A fixed seasonName pins
 * one tree. Children attach inside the tree root, and symbols are built from the tree.
 */
public class SeasonBook extends LandscapePart {
    protected SpriteTree mySeasonSpriteTree;
    private String mySeasonName;
    private String myTreeSeason;
    /**
     * Filled only by doContributePreloadTask; a season with no entry here leaves
     * mySeasonSpriteTree null.
     */
    private HashMap<String, SpriteTreeLoadTask> myTasks = new HashMap<String, SpriteTreeLoadTask>();

    public SeasonBook(String name) {
        this(name, null);
    }

    public SeasonBook(String name, String seasonName) {
        super(name);
        mySeasonName = seasonName;
        // The content container is set by showSeason to the tree root instead of being created
        // automatically.
        myIsAutoContentContainer = false;
    }

    @Override
    protected void doContributePreloadTask(CompositeTask task, YoStage stage) {
        // A pinned season loads just its own tree; otherwise both trees are loaded, since any
        // non-winter season maps to summer.
        String[] seasons = mySeasonName != null ? new String[] {mySeasonName} : new String[] {SeasonMap.SEASON_SUMMER, SeasonMap.SEASON_WINTER};
        for (String season : seasons) {
            SpriteTreeLoadTask t = new SimpleSpriteTreeLoadTask(stage.getRenderer(), getLandscape().info.getDirUrl() + "/" + myPath + "_" + season);
            myTasks.put(season, t);
            task.add(t);
        }
    }

    private String findTreeSeason() {
        // The pinned season wins. Otherwise only a winter season id gives winter; for example an
        // autumn id gives summer.
        if (mySeasonName != null) return mySeasonName;
        return SeasonMap.SEASON_WINTER.equals(stageModel.getDay().getSeasonId()) ? SeasonMap.SEASON_WINTER : SeasonMap.SEASON_SUMMER;
    }

    private void selectSeason() {
        myTreeSeason = findTreeSeason();
        SpriteTreeLoadTask t = myTasks.get(myTreeSeason);
        // Null when no task exists for the season; showSeason then adds nothing and
        // createDobForKey falls back to super.
        mySeasonSpriteTree = t == null ? null : t.getSpriteTree();
    }

    @Override
    protected void doStart() {
        selectSeason();
    }

    @Override
    protected void doAttach() {
        showSeason();
    }

    @Override
    protected void doDetach() {
        hideSeason();
    }

    private void showSeason() {
        DisplayObjectContainer root = mySeasonSpriteTree == null ? null : mySeasonSpriteTree.requestRoot();
        if (root != null) ((DisplayObjectContainer) getDob()).addChild(root);
        // With no tree this sets the content container to null, so children have nowhere to
        // attach.
        setContentContainer(root);
    }

    private void hideSeason() {
        DisplayObjectContainer root = myContentContainer;
        setContentContainer(null);
        // The root is removed only if it still has a parent.
        if (root != null && root.parent != null) root.parent.removeChild(root);
        // the parts changed the root as they attached: a season shown again is built anew
        if (mySeasonSpriteTree != null) mySeasonSpriteTree.releaseRoot();
    }

    @Override
    protected void doStageModelChange(YoStageModelDelta delta) {
        // Reacts only when the chosen tree would differ, for example summer to winter; a new day
        // that maps to the same tree changes nothing.
        if ((delta.all || delta.day) && !RsUtil.equal(findTreeSeason(), myTreeSeason)) {
            // Runs while the old root is still shown, so subclasses can let go of what they built
            // inside it.
            doBeforeDetachSeason();
            hideSeason();
            selectSeason();
            showSeason();
        }
    }

    /**
     * Empty by default; subclasses override it.
     */
    protected void doBeforeDetachSeason() {
    }

    @Override
    protected DisplayObject createDobForKey(String key) {
        // Symbols come from the current season's tree; with no tree selected, super decides.
        return mySeasonSpriteTree != null ? mySeasonSpriteTree.buildDobForKey(key) : super.createDobForKey(key);
    }

    @Override
    protected void doDispose() {
        for (SpriteTreeLoadTask t : myTasks.values()) {
            t.dispose();
        }
        myTasks.clear();
    }
}
