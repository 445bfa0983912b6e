/*
 * Base class for one ad network's banner: it keeps the host BannerController and leaves the
 * request, reload, release and dispose steps to subclasses.
 */
package yo.app.view.ads;

public abstract class AdNetworkBannerController {
	protected final BannerController myHost;

	public AdNetworkBannerController(BannerController control) {
		myHost = control;
	}

	public abstract void request();

	public abstract void reload();

	public abstract void release();

	public abstract void dispose();
}
