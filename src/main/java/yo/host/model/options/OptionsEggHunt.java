/*
 * Copies an egg hunt model to and from the "eggHunt" node of the options. readModel applies stored
 * egg entries to the model's existing Egg objects, matching each entry to an egg by its "id"
 * index. writeModel replaces the node with a fresh one built from the model. Each egg reads and
 * writes its own entry through readJson and writeJson; the welcome flag, and on reading the found
 * flag, are handled here.
 */
package yo.host.model.options;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.json.JsonUtil;

import yo.lib.effects.eggHunt.Egg;
import yo.lib.effects.eggHunt.EggHuntModel;

/**
 * Use this to access options.
 */
public class OptionsEggHunt {

  //accessor
  public static void readModel(EggHuntModel model) {
    ArrayList<Egg> eggs = model.getEggs();
    JSONObject node = getNode(false);
    // Leaves the model unchanged when no egg hunt node is stored.
    if (node == null) return;
    model.welcomeSeen = JsonUtil.getBoolean(node, "welcomeSeen", false);
    JSONObject on = null;
    JSONArray array = JsonUtil.getArray(node, "egg");
    Egg egg;

    for (int i = 0; i < array.length(); i++) {
      try {
        on = array.getJSONObject(i);
      } catch (JSONException e) {
        D.severe(e);
      }
      // Each entry's "id" indexes the model's egg list and must lie in 0..eggs.size()-1. With 3
      // eggs in the list, ids 0 to 2 are read and id 3 is skipped.
      int id = JsonUtil.getInt(on, "id", -1);
      if (id == -1) {
        D.severe("id not found for egg, node...\n" + on);
        continue;
      }
      if (id > eggs.size() - 1) {
        D.severe("unexpected egg id");
        continue;
      }
      egg = eggs.get(id);
      egg.readJson(on);
      egg.setFound(JsonUtil.getBoolean(on, "found", false));
    }
  }

  public static void writeModel(EggHuntModel model) {
    ArrayList<Egg> eggs = model.getEggs();
    // The node is deleted and rebuilt rather than updated, so entries for eggs no longer in the
    // model do not survive.
    JSONObject rootNode = Options.getWrite().getJson();
    //delete write node
    JsonUtil.deleteNode(rootNode, "eggHunt");
    //set current node
    JSONObject node = new JSONObject();
    try {
      // The node is attached to the root before it is filled. org.json stores the object
      // reference, so later puts into node and array still end up in the tree.
      rootNode.put("eggHunt", node);
    } catch (JSONException e) {
      D.severe(e);
    }
    JSONArray array = new JSONArray();
    try {
      node.put("egg", array);
    } catch (JSONException e) {
      D.severe(e);
    }
    JsonUtil.setAttribute(node, "welcomeSeen", model.welcomeSeen);
    Egg egg;
    for (int i = 0; i < eggs.size(); i++) {
      egg = eggs.get(i);
      // Null slots are skipped, so the array can be shorter than the egg list and an entry's
      // position need not match its egg index.
      if (egg == null) continue;
      JSONObject eggNode = new JSONObject();
      egg.writeJson(eggNode);
      array.put(eggNode);
    }
    Options.getWrite().invalidate();
  }

  private static JSONObject getNode(boolean write) {
    return JsonUtil.getJson(Options.geti(write).getJson(), "eggHunt", write);
  }

}
