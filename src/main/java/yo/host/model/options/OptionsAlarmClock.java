/*
 * Stores alarms and alarm instances as JSON objects in the "alarmClock" node of the options tree,
 * keyed by the decimal string of a numeric id, with one counter per collection that supplies the
 * next id. Every public method wraps its work in an OptionsTask and passes it to executeTask. That
 * runs the task at once on the main thread, or else queues it there and blocks the caller until it
 * finishes, so all reads and edits of the node happen on that one thread. Methods that change data
 * mark the write options invalid after editing.
 */
package yo.host.model.options;

import android.os.ConditionVariable;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.lib.RsSystemContext;
import rs.lib.json.JsonUtil;

/**
 * Use this to access options.
 */
public class OptionsAlarmClock {

  public static final String ALARMS = "alarms";
  private static final String NEXT_ALARM_ID = "nextAlarmId";
  private static final String ALARM_INSTANCES = "alarm_instances";
  private static final String NEXT_ALARM_INSTANCE_ID = "nextAlarmInstanceId";
  private static final String OPTIONS_NAME = "alarmClock";

  //accessor
  public static JSONArray getAlarmInstances(final boolean write) {
    OptionsTask<JSONArray> task = new OptionsTask<JSONArray>() {
      @Override
      public void run() {
        // The write flag goes both to getNode and to the array lookup, and only a write request
        // marks the write options invalid after the lookup.
        myResult = JsonUtil.getValues(getNode(write), ALARM_INSTANCES, write);
        if (write) {
          Options.getWrite().invalidate();
        }
      }
    };
    executeTask(task);
    return task.getResult();
  }

  public static JSONArray getAlarms(final boolean write) {
    OptionsTask<JSONArray> task = new OptionsTask<JSONArray>() {
      @Override
      public void run() {
        myResult = JsonUtil.getValues(getNode(write), ALARMS, write);
        if (write) {
          Options.getWrite().invalidate();
        }
      }
    };
    executeTask(task);
    return task.getResult();
  }

  private static JSONObject getNode(final boolean write) {
    OptionsTask<JSONObject> task = new OptionsTask<JSONObject>() {
      @Override
      public void run() {
        // Other tasks call this while they run on the main thread, so executeTask sees the main
        // thread and runs this task inline instead of queuing it and waiting on the thread it is
        // already using.
        myResult = JsonUtil.getJson(Options.geti(write).getJson(), OPTIONS_NAME, write);
        if (write) {
          Options.getWrite().invalidate();
        }
      }
    };
    executeTask(task);
    return task.getResult();
  }

  public static JSONObject getAlarm(long id) {
    final long alarmId = id;
    OptionsTask<JSONObject> task = new OptionsTask<JSONObject>() {
      @Override
      public void run() {
        // Reads through the write node and looks up the child at the path "alarms/<id>", for
        // example "alarms/7". The cast expects the stored value to be a JSON object.
        myResult = (JSONObject)JsonUtil.getChild(getNode(true), ALARMS + "/" + Long.toString(alarmId ));
      }
    };
    executeTask(task);
    return task.getResult();
  }

  public static JSONObject getAlarmInstance(long id) {
    final long alarmId = id;
    OptionsTask<JSONObject> task = new OptionsTask<JSONObject>() {
      @Override
      public void run() {
        myResult = (JSONObject)JsonUtil.getChild(getNode(true), ALARM_INSTANCES + "/" + Long.toString(alarmId));
      }
    };
    executeTask(task);
    return task.getResult();
  }

  public static long addAlarm(final JSONObject json) {
    OptionsTask<Long> task = new OptionsTask<Long>() {
      @Override
      public void run() {
        // The id comes from the stored counter, which defaults to 1 when absent. The alarm is
        // stored under that id and id+1 is written back, so the first alarm gets 1 and the counter
        // becomes 2. The whole step runs as one task on the main thread, so two callers cannot
        // take the same counter value.
        long id = JsonUtil.getLong(getNode(true), NEXT_ALARM_ID, 1);
        JSONObject alarmsNode = JsonUtil.getJson(getNode(true), ALARMS, true);
        JsonUtil.setAttribute(alarmsNode, Long.toString(id), json);
        JsonUtil. setAttribute(getNode(true), NEXT_ALARM_ID, id+1);
        Options.getWrite().invalidate();
        myResult = new Long (id);
      }
    };
    executeTask(task);
    return task.getResult().longValue();
  }

  public static int updateAlarm(final long alarmId, final JSONObject json) {
    executeTask(new OptionsTask<JSONObject>() {
      @Override
      public void run() {
        JSONObject alarmsNode = JsonUtil.getJson(getNode(true), ALARMS, true);
        // Stores json under the caller's id key as addAlarm does, but leaves the counter
        // unchanged.
        JsonUtil.setAttribute(alarmsNode, Long.toString(alarmId), json);
        Options.getWrite().invalidate();
      }
    });
    // Returns 1 in every case, so the result does not show whether that id held an alarm before.
    return 1;
  }

  public static long getNextAlarmId() {
    OptionsTask<Long> task = new OptionsTask<Long>() {
      @Override
      public void run() {
        // Reports the id that the next addAlarm would use without advancing the counter, or 1 when
        // no counter is stored.
        myResult = JsonUtil.getLong(getNode(true), NEXT_ALARM_ID, 1);
      }
    };
    executeTask(task);
    return task.getResult();
  }

  public static long addAlarmInstance(final JSONObject json) {
    OptionsTask<Long> task = new OptionsTask<Long>() {
      @Override
      public void run() {
        // Fetches the node once and reuses it for the counter read, the store and the counter
        // write, where addAlarm calls getNode for each step.
        JSONObject alarmclock_node = getNode(true);
        long id = JsonUtil.getLong(alarmclock_node, NEXT_ALARM_INSTANCE_ID, 1);
        JSONObject alarmInstancesNode = JsonUtil.getJson(alarmclock_node, ALARM_INSTANCES, true);
        JsonUtil.setAttribute(alarmInstancesNode, Long.toString(id), json);
        JsonUtil. setAttribute(alarmclock_node, NEXT_ALARM_INSTANCE_ID, id+1);
        Options.getWrite().invalidate();
        myResult = new Long (id);
      }
    };
    executeTask(task);
    return task.getResult().longValue();
  }

  public static int updateAlarmInstance(final long id, final JSONObject json) {
    executeTask(new OptionsTask<Object>() {
      @Override
      public void run() {
        JSONObject alarmsNode = JsonUtil.getJson(getNode(true), ALARM_INSTANCES, true);
        JsonUtil.setAttribute(alarmsNode, Long.toString(id), json);
        Options.getWrite().invalidate();
      }
    });
    // Returns 1 whatever was stored before.
    return 1;
  }

  public static long getNextAlarmInstanceId() {
    OptionsTask<Long> task = new OptionsTask<Long>() {
      @Override
      public void run() {
        myResult = JsonUtil.getLong(getNode(true), NEXT_ALARM_INSTANCE_ID, 1);
      }
    };
    executeTask(task);
    return task.getResult();
  }

  public static int deleteAlarm(final long alarmId) {

    executeTask(new OptionsTask<Object>() {
      @Override
      public void run() {
        // Removes the key for this id from the alarms node; the counter is not lowered, so a
        // deleted id is not handed out again by addAlarm.
        JsonUtil.deleteNode(JsonUtil.getJson(getNode(true), ALARMS, true), Long.toString(alarmId));
        Options.getWrite().invalidate();
      }
    });
    return 1;
  }

  public static int deleteAlarmInstance(final long alarmInstanceId) {
    executeTask(new OptionsTask<Object>() {
      @Override
      public void run() {
        JsonUtil.deleteNode(JsonUtil.getJson(getNode(true), ALARM_INSTANCES, true), Long.toString(alarmInstanceId));
        Options.getWrite().invalidate();
      }
    });
    return 1;
  }

  private static boolean isMainThread() {
    // Compares the current thread with the thread held by the main thread controller.
    return RsSystemContext.geti().mainThreadController.getThread() == Thread.currentThread();
  }

  private static void executeTask(final OptionsTask<?> task) {
    boolean onMainThread = isMainThread();

    if (onMainThread) {
      task.run();
    } else {
      // The ConditionVariable starts closed, so block() waits until the queued runnable calls
      // open() after task.run(). The result is therefore set by the time executeTask returns.
      final ConditionVariable cv = new ConditionVariable();
      RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
        @Override
        public void run() {
          task.run();
          cv.open();
        }
      });
      cv.block();
    }
  }

  /**
   * A Runnable that carries a result. run() sets myResult, and callers read it through getResult()
   * after executeTask returns. It stays null when run() sets nothing, as in the update and delete
   * tasks.
   */
  private static abstract class OptionsTask<T> implements Runnable{

    protected T myResult;

    public T getResult() {
      return myResult;

    }
  }

}
