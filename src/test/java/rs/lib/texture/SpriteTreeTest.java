/*
 * Tests SpriteTree, which builds display objects from a JSON description of regions in one atlas
 * texture, and the tasks that load trees and atlases from assets. The first test builds a tree in
 * memory and checks names, positions, pivots and regions. The second runs a tree load task and an
 * atlas load task under one CompositeTask, then checks what each produced. It also checks that an
 * unknown tree path ends with an error.
 */
package rs.lib.texture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.RsTestUtil;
import rs.lib.bitmap.BitmapManager;
import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.GpuShadow;
import rs.lib.pixi.MovieClip;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Texture;
import rs.lib.task.CompositeTask;
import rs.lib.thread.GLSurfaceViewThreadController;

@RunWith(RobolectricTestRunner.class)
public class SpriteTreeTest {
    /**
     * The JSON uses unquoted keys and single-quoted strings, which org.json accepts. Entries
     * marked as symbols are built on request by name; everything else goes under the root. A
     * movieClip takes a list of regions, one per frame.
     */
    private static final String TREE = "{ob: ["
            + "{name: 'Tree', symbol: true, ob: ["
            + "  {type: 'image', name: 'trunk', x: 1, y: 2, pivotX: 2, region: {x: 0, y: 0, width: 4, height: 8}},"
            + "  {type: 'movieClip', name: 'leaves', x: 0, y: -3, region: [{x: 4, y: 0, width: 2, height: 2, pivotY: 1},"
            + "    {x: 6, y: 0, width: 2, height: 2}]}]},"
            + "{name: 'Sun', symbol: true, type: 'image', x: 0, y: 0, region: {x: 8, y: 0, width: 3, height: 3}},"
            + "{type: 'image', name: 'ground', x: 0, y: 10, region: {x: 0, y: 8, width: 16, height: 2}}]}";

    @Test
    public void treeGivesNamedSymbolsWithTheirRegions() throws Exception {
        PixiRenderer renderer = new PixiRenderer(new GLSurfaceViewThreadController(new GLSurfaceView(RuntimeEnvironment.getApplication())));
        // The atlas is a 16x1 texture. The regions in TREE only set texture frames, so the pixel
        // size of the atlas is not checked here.
        BaseTexture atlas = GpuShadow.createTexture(renderer.getTextureManager(), new int[16]);
        SpriteTree tree = new SpriteTree(atlas, new JSONObject(TREE));

        // the root holds what is not a symbol
        DisplayObjectContainer root = tree.requestRoot();
        // The two symbols are left out of the root, so only the ground image remains.
        assertEquals(1, root.children.size());
        assertEquals(10, root.getChildByName("ground").getY(), 0);

        DisplayObjectContainer symbol = (DisplayObjectContainer) tree.buildDobForKey("Tree");
        Sprite trunk = (Sprite) symbol.getChildByName("trunk");
        assertEquals(1, trunk.getX(), 0);
        // pivotX is copied from the node itself.
        assertEquals(2, trunk.getPivotX(), 0);
        assertRegion(trunk.getTexture(), 0, 0, 4, 8);
        assertSame(atlas, trunk.getTexture().getBaseTexture());
        MovieClip leaves = (MovieClip) symbol.getChildByName("leaves");
        assertEquals(2, leaves.getFrameCount());
        // The clip takes pivotY from its first region, which sets it to 1.
        assertEquals(1, leaves.getPivotY(), 0);
        assertRegion(leaves.getTextures()[1], 6, 0, 2, 2);

        // A symbol that is a single image can also be turned into a texture directly.
        assertRegion(tree.createTextureForKey("Sun"), 8, 0, 3, 3);
        // An unknown key gives null, not an exception.
        assertNull(tree.buildDobForKey("Moon"));

        tree.dispose();
        // Disposing the tree also disposes the atlas texture it was built on.
        assertTrue(atlas.isDisposed());
    }

    @Test
    public void loadTasksReadTreesAndAtlasesFromAssets() {
        RsTestUtil.initContext();
        BitmapManager.instantiate(RuntimeEnvironment.getApplication());
        PixiRenderer renderer = new PixiRenderer(new GLSurfaceViewThreadController(new GLSurfaceView(RuntimeEnvironment.getApplication())));
        SpriteTreeLoadTask treeTask = new SimpleSpriteTreeLoadTask(renderer, "landscape_share");
        TextureAtlasLoadTask atlasTask = new TextureAtlasLoadTask(renderer, "sky");
        // The filtering value set on the task is expected to reach the atlas's base texture.
        atlasTask.filtering = 2;
        CompositeTask all = new CompositeTask();
        all.add(treeTask);
        all.add(atlasTask);
        all.start();
        // Both loads finish inside start(), so success can be checked straight away.
        assertTrue(all.isSuccess());

        DisplayObjectContainer egg = (DisplayObjectContainer) treeTask.getSpriteTree().buildDobForKey("EasterEggSymbol");
        assertTrue(egg.getChildByName("spots") instanceof Sprite);
        Texture sky = atlasTask.getAtlas().createTexture("sky");
        assertRegion(sky, 0, 0, 2, 2);
        assertEquals(2, sky.getBaseTexture().filtering);
        assertTrue(renderer.getTextureManager().debugIsTextureRegistered(sky.getBaseTexture()));

        SpriteTreeLoadTask missing = new SimpleSpriteTreeLoadTask(renderer, "no/such/tree");
        missing.start();
        // An asset path that does not exist ends the task with an error set.
        assertTrue(missing.getError() != null);
    }

    private static void assertRegion(Texture t, float x, float y, float w, float h) {
        // Compares the region a texture takes from its base texture with the expected values,
        // using exact float equality.
        Rectangle f = t.getFrame();
        assertEquals(x, f.x, 0);
        assertEquals(y, f.y, 0);
        assertEquals(w, f.width, 0);
        assertEquals(h, f.height, 0);
    }
}
