package yo.host.model;

import java.util.Locale;

import yo.app.BuildConfig;

/**
 * Build constants taken from the build's flavors.
 */
public class Version {
    public static final HostModel.Store STORE = HostModel.Store.valueOf(BuildConfig.FLAVOR_store.toUpperCase(Locale.US));
    public static final boolean RELEASE = "release".equals(BuildConfig.BUILD_TYPE);
}
