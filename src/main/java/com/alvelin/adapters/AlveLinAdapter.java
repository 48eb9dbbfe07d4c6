/*
 * Picks and drives the ad-network adapter for each rotation step. The static handle() finishes the
 * adapter kept from the previous step, asks getAdapter() for a new one that matches the ration's
 * type, and counts the request on the layout for most types. It then calls the new adapter's
 * handle(), or throws when no adapter could be built. getAdapter() creates some adapters directly
 * and loads the others by class name, first probing for the SDK class each one needs, so a missing
 * SDK gives null instead of a link failure. The current adapter is kept in one static field, which
 * onClickAdView() uses to forward clicks.
 */
package com.alvelin.adapters;

import android.util.Log;

import com.alvelin.AlveLinLayout;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class AlveLinAdapter {
	/**
	 * Held weakly so an adapter never keeps the layout, and through it the activity, alive;
	 * subclasses must check get() for null.
	 */
	protected final WeakReference<AlveLinLayout> alveLinLayoutReference;
	protected Ration ration;
	/**
	 * The adapter for the current rotation step, shared by all layouts; every handle() call
	 * replaces it, and it is null after a failed one.
	 */
	static AlveLinAdapter adapter;

	public AlveLinAdapter(final AlveLinLayout alveLinLayout, final Ration ration) {
		alveLinLayoutReference = new WeakReference<AlveLinLayout>(alveLinLayout);
		this.ration = ration;
	}

	private static AlveLinAdapter getAdapter(final AlveLinLayout alveLinLayout,
			final Ration ration) {
		AlveLinAdapter adapter = null;
		try {
			// A Class.forName probe either returns the SDK class or throws ClassNotFoundException,
			// which the catch below maps through unknownAdNetwork to null; a VerifyError from an
			// SDK that fails to load is mapped the same way.
			switch (ration.type) {
			case 1:
				if (Class.forName("com.google.ads.AdView") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.GoogleAdMobAdsAdapter",
							alveLinLayout, ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;

			case 6:
				if (Class.forName("com.millennialmedia.android.MMAdView") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.MillennialAdapter",
							alveLinLayout, ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;

			case 7:
				if (Class.forName("com.greystripe.android.sdk.BannerView") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.GreystripeAdapter",
							alveLinLayout, ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;

			case 9:
				// Types 9, 27, 45, 48 and 54 all build PublicCustomAdapter directly, and handle()
				// skips countRequest for exactly these types.
				adapter = new PublicCustomAdapter(alveLinLayout, ration);
				break;
			case 12:
				// Types 12 and 35 have no SDK probe, so only the reflective lookup in
				// getNetworkAdapter decides whether an adapter is built.
				adapter = getNetworkAdapter("com.alvelin.adapters.MdotMAdapter",
						alveLinLayout, ration);
				break;

			case 18:
				// Types 18, 25, 51 and 52 are constructed directly, with no SDK class check.
				adapter = new InMobiSourceAdapter(alveLinLayout, ration);
				break;

			case 20:
				if (Class.forName("com.zestadz.android.ZestADZAdView") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.ZestAdzAdapter", alveLinLayout,
							ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;
			case 21:
				if (Class.forName("com.adchina.android.ads.views.AdView") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.AdChinaAdapter", alveLinLayout,
							ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;

			case 22:
				if (Class.forName("com.wiyun.ad.AdView") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.WiyunAdapter", alveLinLayout,
							ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;

			case 23:
				if (Class.forName("com.wooboo.adlib_android.WoobooAdView") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.WoobooAdapter", alveLinLayout,
							ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;
			case 24:
				if (Class.forName("net.youmi.android.AdView") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.YoumiAdapter", alveLinLayout,
							ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;
			case 25:
				adapter = new CaseeSourceAdapter(alveLinLayout, ration);
				break;
			case 26:
				if (Class.forName("com.madhouse.android.ads.AdView") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.SmartMADAdapter",
							alveLinLayout, ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;
			case 27:
				adapter = new PublicCustomAdapter(alveLinLayout, ration);
				break;
			case 28:
				if (Class.forName("com.energysource.szj.embeded.AdView") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.AdTouchAdapter", alveLinLayout,
							ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;
			case 29:
				if (Class.forName("cn.domob.android.ads.DomobAdView") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.DomobAdapter", alveLinLayout,
							ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;
			case 30:
				if (Class.forName("com.vpon.adon.android.AdView") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.VponCNAdapter", alveLinLayout,
							ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;
			case 31:
				if (Class.forName("com.jallatix.android.JallaTixAdBanner") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.JallaTixAdapter", alveLinLayout,
							ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;
			case 32:
				if (Class.forName("com.mt.airad.AirAD") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.AirAdAdapter", alveLinLayout,
							ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;
			case 33:
				if (Class.forName("com.adwo.adsdk.AdwoAdView") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.AdwoAdapter", alveLinLayout,
							ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;
				
			case 34:
				if (Class.forName("com.l.adlib_android.AdView") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.LSenseAdapter", alveLinLayout,
							ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;
				
			case 35:
				adapter = getNetworkAdapter(
						"com.alvelin.adapters.SmaatoAdapter", alveLinLayout,
						ration);
				break;
			case 36:
				if (Class.forName("cn.appmedia.ad.BannerAdView") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.AppMediaAdapter", alveLinLayout,
							ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;
			case 37:
				if (Class.forName("com.winad.android.ads.AdView") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.WinAdAdapter", alveLinLayout,
							ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;

			case 40:
				if (Class.forName("com.izp.views.IZPView") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.IZPAdAdapter", alveLinLayout,
							ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;
			case 44:
				try {
					adapter = new BaiduJsonAdapter(alveLinLayout, ration);
					break;
				} catch (Exception e) {
					Log.e(AlveLinUtil.ALVELIN, " ", e);
				}
				// on failure falls through to the LmMob adapter
			case 46:
				// Case 46 must stay directly after case 44 so that a failed BaiduJsonAdapter
				// construction carries on into this lookup, although the ration's type is still
				// 44.
				if (Class.forName("com.lmmob.ad.sdk.LmMobAdView") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.LmMobAdapter", alveLinLayout,
							ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;
			case 45:
				adapter = new PublicCustomAdapter(alveLinLayout, ration);
				break;

			case 47:
				if (Class.forName("com.adzhidian.view.AdView") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.ZhidianAdapter", alveLinLayout,
							ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;

			case 48:
				adapter = new PublicCustomAdapter(alveLinLayout, ration);
				break;

			case 50:
				if (Class.forName("com.fractalist.sdk.ad.view.FtadBannerView") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.FractalAdapter", alveLinLayout,
							ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;

			case 51:
				adapter = new SuizongAPIAdapter(alveLinLayout, ration);
				break;

			case 52:
				adapter = new WinsAPIAdapter(alveLinLayout, ration);

				break;

			case 53:
				if (Class.forName("com.tencent.mobwin.AdView") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.MobWINAdapter", alveLinLayout,
							ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;

			case 54:
				adapter = new PublicCustomAdapter(alveLinLayout, ration);
				break;
			case 56:
				if (Class.forName("com.wqmobile.sdk.widget.ADView") != null) {
					adapter = getNetworkAdapter(
							"com.alvelin.adapters.WeiQianAdapter", alveLinLayout,
							ration);
				} else
					adapter = unknownAdNetwork(alveLinLayout, ration);
				break;

			// Any type that is not listed logs a warning and yields null.
			default:
				adapter = unknownAdNetwork(alveLinLayout, ration);
				break;
			}
		} catch (ClassNotFoundException e) {
			adapter = unknownAdNetwork(alveLinLayout, ration);
		}

		catch (VerifyError e) {
			Log.e("AlveLin", "Caught VerifyError", e);
			adapter = unknownAdNetwork(alveLinLayout, ration);
		}
		// Null here means there is no usable adapter, and handle() then throws.
		return adapter;
	}

	/**
	 * Builds an adapter by class name through reflection, so adapters for SDKs that are not
	 * bundled are never linked directly. The class needs a public (AlveLinLayout, Ration)
	 * constructor, because getConstructor finds only public ones. Every listed failure is
	 * swallowed and yields null, which handle() turns into "Invalid adapter".
	 */
	private static AlveLinAdapter getNetworkAdapter(
			final String networkAdapterName, final AlveLinLayout alveLinLayout,
			final Ration ration) {
		AlveLinAdapter alveLinAdapter = null;

		try {
			final Class<? extends AlveLinAdapter> networkAdapterClass = (Class<? extends AlveLinAdapter>) Class
					.forName(networkAdapterName);

			final Class[] adapterConstructorParams = { AlveLinLayout.class,
					Ration.class };

			final Constructor<? extends AlveLinAdapter> networkAdapterConstructor = networkAdapterClass
					.getConstructor(adapterConstructorParams);

			final Object[] adapterParams = { alveLinLayout, ration };

			// getConstructor matches the exact parameter types, so a constructor declared with
			// subclasses or supertypes of these two classes is not found.
			alveLinAdapter = networkAdapterConstructor
					.newInstance(adapterParams);
		} catch (ClassNotFoundException e) {

		} catch (SecurityException e) {

		} catch (NoSuchMethodException e) {

		} catch (InvocationTargetException e) {

		} catch (IllegalAccessException e) {

		} catch (InstantiationException e) {

		}
		return alveLinAdapter;
	}

	private static AlveLinAdapter unknownAdNetwork(
			final AlveLinLayout alveLinLayout, final Ration ration) {
		Log.w(AlveLinUtil.ALVELIN, "Unsupported ration type: " + ration.type);
		// Always returns null; the log line records which type was unsupported.
		return null;
	}

	public static void handle(final AlveLinLayout alveLinLayout,
			final Ration ration) throws Throwable {

		// The previous adapter's finish() runs before the new one is chosen, and it runs even when
		// that choice then fails.
		if (null != adapter) {
			adapter.finish();
		}
		adapter = AlveLinAdapter.getAdapter(alveLinLayout, ration);
		// Counting happens before the null check below, so a request is counted even when the
		// throw follows.
		switch (ration.type) {
		case 9:
		case 27:
		case 45:
		case 48:
		case 54:
			Log.d(AlveLinUtil.ALVELIN, "HTTP/1.1 200 OK");
			break;
		default:
			alveLinLayout.countRequest();
		}

		if (null != adapter) {
			Log.d(AlveLinUtil.ALVELIN, "Valid adapter, calling handle()");
			adapter.handle();
		} else {
			// Callers must catch this; adapter is now null, so onClickAdView() also throws until a
			// later handle() succeeds.
			throw new Exception("Invalid adapter");
		}
	}

	public abstract void handle();

	public abstract void finish();

	public abstract void click();

	public static void onClickAdView() throws Throwable {
		// Throws when no adapter is current, for example before the first handle() or after a
		// failed one.
		if (null != adapter) {
			adapter.click();
		} else {
			throw new Exception("On Click failed");
		}
	}

}
