package yo.lib.landscape;

import yo.lib.stage.landscape.LandscapeInfo;

/**
 * The landscapes that come with the app: every native id, and an item for each one whose code
 * ships in this build. Their art is in the assets under "<dir prefix>/<item dir>".
 */
public final class NativeLandscapes {
    public static final String[] IDS = {
        LandscapeInfo.NATIVE_ID_PREFIX + "village",
        LandscapeInfo.NATIVE_ID_PREFIX + "town",
        LandscapeInfo.NATIVE_ID_PREFIX + "airport",
        LandscapeInfo.NATIVE_ID_PREFIX + "seaside",
        LandscapeInfo.NATIVE_ID_PREFIX + "oriental",
        LandscapeInfo.NATIVE_ID_PREFIX + "valley",
        LandscapeInfo.NATIVE_ID_PREFIX + "americana"
    };

    public static class Item {
        public final String id;
        public final String name;
        public final String dir;
        public final String className;
        public final int width;
        public final int height;
        public final int horizonLevel;

        public Item(String id, String name, String dir, String className, int width, int height, int horizonLevel) {
            this.id = id;
            this.name = name;
            this.dir = dir;
            this.className = className;
            this.width = width;
            this.height = height;
            this.horizonLevel = horizonLevel;
        }
    }

    /**
     * The village shows the town's landscape.
     */
    public static final Item[] ALL = {
        new Item(IDS[0], "Village", "town", "yo.lib.landscape.town.TownLandscape", 960, 1000, 700),
        new Item(IDS[1], "Town", "town", "yo.lib.landscape.town.TownLandscape", 960, 1000, 700),
        new Item(IDS[2], "Airport", "airport", "yo.lib.landscape.airport.AirportLandscape", 960, 1000, 680)
    };

    public static Item find(String id) {
        for (Item item : ALL) {
            if (item.id.equals(id)) return item;
        }
        return null;
    }

    /**
     * The info of a native landscape, or null when its class is not in the build.
     */
    @SuppressWarnings("unchecked")
    public static LandscapeInfo createInfo(String dirPrefix, Item item) {
        LandscapeInfo info = new LandscapeInfo();
        try {
            info.setLandscapeClass((Class) Class.forName(item.className));
        } catch (ClassNotFoundException e) {
            return null;
        }
        info.setId(item.id);
        info.setType(LandscapeInfo.TYPE_PLUGIN);
        info.setName(item.name);
        info.setDirUrl(dirPrefix + "/" + item.dir);
        info.setWidth(item.width);
        info.setHeight(item.height);
        info.setHorizonLevel(item.horizonLevel);
        return info;
    }
}
