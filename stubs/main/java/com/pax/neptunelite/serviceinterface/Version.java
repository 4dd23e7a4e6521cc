/* Stand-in for PAX Neptune Lite's Version: packs a client's version name, sub-version and API level
 * into the text the Neptune service's checkLevel reads ("name;sub;level"). */
package com.pax.neptunelite.serviceinterface;

public class Version {
    private static final Version INSTANCE = new Version();

    public static Version getInstance() {
        return INSTANCE;
    }

    public VersionEntity createEntity(String name, int sub, int level) {
        return new VersionEntity(name, sub, level);
    }

    public String pack(VersionEntity entity) {
        return entity.name + ";" + entity.sub + ";" + entity.level;
    }

    public static class VersionEntity {
        public final String name;
        public final int sub;
        public final int level;

        public VersionEntity(String name, int sub, int level) {
            this.name = name;
            this.sub = sub;
            this.level = level;
        }
    }
}
