/*
 * Keeps a buffer of preloaded AdMob native ads and walks ordered lists of placement ids
 * (waterfalls) to decide which placement the wrapped AdmobNativeLoader requests next. requestLoad
 * and requestNewLoad pass a series of session caps and a single in-flight flag before asking the
 * loader for an ad. Results and status events come back through subscriptions made in initLoader
 * and land in onAdResult and onAdStatus. Filled ads enter freshAds, and getNativeAd serves them,
 * or rotated seenAds when chat settings allow, on the main thread; moveFreshToSeen files the
 * served fresh ad under seenAds and triggers another load. No-fills and clicks move the placement
 * down the waterfall, fills can restart it, and each placement change goes through
 * notifyPlacementChanged, which reloads.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.helper.stats.SessionStats;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AdmobNativeBufferedLoader {

	/**
	 * Built with the no-argument constructor, so it has no context, builder or waterfalls and its
	 * loader is the EMPTY loader; configured instances come from newBuilder.
	 */
	public static final AdmobNativeBufferedLoader INSTANCE = new AdmobNativeBufferedLoader();
	/**
	 * Raw list whose elements are cast to List<String>; each inner list is one waterfall of
	 * placement ids, tried in order.
	 */
	private List waterfalls;
	/**
	 * Both indexes stay at -1 unless the first waterfall has a placement, and hasWaterfall needs
	 * both above -1 before any waterfall step runs.
	 */
	private int waterfallIndex = -1;
	private int placementIndex = -1;
	private String placementId;
	/**
	 * resolveInitialPlacement ignores it when empty, and a non-empty first waterfall still takes
	 * precedence over it.
	 */
	private String overridePlacementId; // replaces the default native placement id when set
	private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Id of the last ad passed through the served logger; a click removes the ad with this id from
     * both buffers. Ads emitted by fetchFreshNative do not update it.
     */
    String pendingAdId = null;

    /**
     * A blocking deque because fetchFreshNative waits on an io thread for the next fill;
     * onAdResult appends, and serving reads from the head.
     */
    private BlockingDeque<NativeAdResultAdmobUnified> freshAds = new LinkedBlockingDeque();
	private Deque<NativeAdResultAdmobUnified> seenAds = new ArrayDeque<>();
	/**
	 * Single in-flight flag: set by compareAndSet before a load and cleared by onAdResult, an
	 * ERROR status, or any cap that rejects the request.
	 */
	private AtomicBoolean requestInProgress = new AtomicBoolean(false);
	/**
	 * Session counters: requests attempted (raised even when a cap then rejects them), fills,
	 * impressions, serves while both buffers are empty, and serves of the current fresh ad.
	 */
	private AtomicInteger requestCount = new AtomicInteger(0);
	private AtomicInteger successCount = new AtomicInteger(0);
	private AtomicInteger impressionCount = new AtomicInteger(0);
	private AtomicInteger serveCount = new AtomicInteger(0);
	private AtomicInteger freshServeCount = new AtomicInteger(0);
	/**
	 * When true, one fresh ad counts as enough; when false the configured buffer size applies.
	 */
	private boolean freshFirst = true;
	/**
	 * Only the first request of the instance is timed; later requests clear waterfallTrace.
	 */
	private boolean firstWaterfallRequest = true;
	/**
	 * Cleared by the first outcome that is either a fill or a final no-fill, so the no-fill event
	 * is logged at most once and only if no fill came first.
	 */
	private boolean firstNoFill = true;

	private final Consumer<NativeAdResult> resultConsumer = this::onAdResult;
	private final Consumer<com.privolor.keyboard.theme.supercolor.ads.AdStatus> statusConsumer = this::onAdStatus;
	private AdmobNativeLoader nativeLoader;
	private AtomicBoolean initialized = new AtomicBoolean(false);
	private Trace waterfallTrace;
    private Context context;

	private Builder builder;

	private AdmobNativeBufferedLoader() {
        nativeLoader = AdmobNativeLoader.EMPTY;
	}
	private AdmobNativeBufferedLoader(Builder builder) {
		this.builder = builder;
        this.context = builder.context;
		this.waterfalls = builder.waterfalls;
        this.overridePlacementId = builder.overridePlacementId;
	}

	/**
	 * Runs on the first load request: it fixes the starting placement, creates the real loader
	 * from the builder's settings and subscribes to its results and statuses, so later fills and
	 * events reach onAdResult and onAdStatus.
	 */
	private void initLoader() {
		if (initialized.get()) {
			return;
		}
        resolveInitialPlacement();
        Log.d("AdmobNativeBuffered", "init placementId = " + placementId);
        nativeLoader = new AdmobNativeLoader(Builder.getContext(builder), placementId,
                Builder.getAdUnitId(builder), Builder.getMaxCount(builder),
                Builder.getAnalyticsParams(builder), Builder.getWaterfalls(builder));
		disposables.add(nativeLoader.getResults()
				.subscribe(resultConsumer, createErrorLogger("Native Ad observer")));
		disposables.add(nativeLoader.getStatuses()
				.subscribe(statusConsumer, createErrorLogger("Native Ad Status observer")));
		initialized.set(true);
	}

    /**
     * Precedence, lowest to highest: the string resource, a non-empty override id, then the first
     * placement of the first waterfall. For example, waterfalls [[p1, p2], [p3]] give placementId
     * p1 with both indexes 0; an empty first waterfall leaves the indexes at -1, so no waterfall
     * logic runs.
     */
    private void resolveInitialPlacement() {
        placementId = context.getString(R.string.admob_native_main);
        if (this.overridePlacementId != null && !this.overridePlacementId.isEmpty()) {
            placementId = this.overridePlacementId;
        }
        if (waterfalls != null && waterfalls.size() > 0) {
            List<String> waterfall = (List<String>)waterfalls.get(0);
            if (waterfall.size() > 0) {
                placementId = waterfall.get(0);
                waterfallIndex = 0;
                placementIndex = 0;
            }
        }
    }

	/**
	 * Guards run in order: enough fresh ads, click limit, in-flight flag, then four session caps.
	 * Each cap is skipped when its configured value is 0 or less and rejects only when the count
	 * exceeds it; with a request cap of 10 the eleventh call is refused. Each rejection after the
	 * compareAndSet clears the flag so a later call can proceed.
	 */
	public void requestLoad() {
		if (!initialized.get()) {
			initLoader();
		}
		if (this.hasEnoughFresh()) {
			return;
		}
		if (ThemeSettings.hasReachedAdClickLimit(context)) {
			return;
		}
		// Only one caller wins the flag; a concurrent or repeated call returns without loading
		// until onAdResult or an ERROR status clears it.
		if (requestInProgress.compareAndSet(false, true)) {
			int requestCount = this.requestCount.incrementAndGet();
			long adRequestsPerSession = AdConfigHelper.getMaxAdRequestsPerSession();
			if (adRequestsPerSession > 0 && requestCount > adRequestsPerSession) {
				requestInProgress.set(false);
				return;
			}
			int adsReq = successCount.get();
			long adReqsTarget = AdConfigHelper.getMaxLoadedAdsPerSession();
			// Compares against fills so far; with a cap of 5, a sixth fill is still requested and
			// the cap rejects once six have arrived.
			if (adReqsTarget > 0 && adsReq > adReqsTarget) {
				requestInProgress.set(false);
				return;
			}
			int impressions = impressionCount.get();
			long impressionsPerSession = AdConfigHelper.getMaxImpressionsPerSession();
			if (impressionsPerSession > 0 && impressions > impressionsPerSession) {
				requestInProgress.set(false);
				return;
			}
			// The per-user check reads a stored count through ThemeSettings and is skipped when
			// there is no context.
			if (context != null) {
                int impressionsThisSession = ThemeSettings.getAdsImpressionsThisSession(context);
				long impressionsPerUserSession = AdConfigHelper.getMaxImpressionsPerUserSession();
				if (impressionsPerUserSession > 0 && impressionsThisSession > impressionsPerUserSession) {
					requestInProgress.set(false);
					return;
				}
			}
			// The trace is stopped in onAdResult with a load_success attribute; its name differs
			// on a user's first session.
			if (firstWaterfallRequest) {
                String traceName = SessionStats.isFirstSession(context) ? "f_waterfall_response" :
                        "waterfall_response";
                waterfallTrace = FirebasePerformance.getInstance().newTrace(traceName);
                waterfallTrace.start();
				firstWaterfallRequest = false;
			} else {
				waterfallTrace = null;
			}
			nativeLoader.loadAd();
		}
	}

	/**
	 * Same gates as requestLoad but without a trace. With a waterfall and the retry policy on, it
	 * clears the flag and hands off to retryPlacementsInWaterfall, which reaches requestLoad
	 * again; the flag must be cleared first or that call's compareAndSet would fail. On this path
	 * the request counter is raised once here and again in requestLoad.
	 */
	public void requestNewLoad() {
		if (!initialized.get()) {
			initLoader();
		}
		if (this.hasEnoughFresh()) {
			return;
		}
		if (ThemeSettings.hasReachedAdClickLimit(context)) {
			return;
		}
		if (requestInProgress.compareAndSet(false, true)) {
			Log.d("AdmobNativeBuffered", "request in progress set true from newload");
			int requestCount = this.requestCount.incrementAndGet();
			long adRequestsPerSession = AdConfigHelper.getMaxAdRequestsPerSession();
			if (adRequestsPerSession > 0 && requestCount > adRequestsPerSession) {
				requestInProgress.set(false);
				return;
			}
			int adsReq = successCount.get();
			long adReqsTarget = AdConfigHelper.getMaxLoadedAdsPerSession();
			if (adReqsTarget > 0 && adsReq > adReqsTarget) {
				requestInProgress.set(false);
				return;
			}
			int impressions = impressionCount.get();
			long impressionsPerSession = AdConfigHelper.getMaxImpressionsPerSession();
			if (impressionsPerSession > 0 && impressions > impressionsPerSession) {
				requestInProgress.set(false);
				return;
			}
			if (context != null) {
                int impressionsThisSession = ThemeSettings.getAdsImpressionsThisSession(context);
				long impressionsPerUserSession = AdConfigHelper.getMaxImpressionsPerUserSession();
				if (impressionsPerUserSession > 0 && impressionsThisSession > impressionsPerUserSession) {
					requestInProgress.set(false);
					return;
				}
			}
			if (hasWaterfall() && AdConfigHelper.shouldRetryPlacementsInWaterfall()) {
				requestInProgress.set(false);
				Log.d("AdmobNativeBuffered", "request in progress set false");
				retryPlacementsInWaterfall();
			} else {
				nativeLoader.loadAd();
			}
		}
	}

	private void onLoadSubscribed(Disposable d) {
		// no-op
	}

	/**
	 * Serving hook used by getNativeAd for fresh and seen ads; onPlacementResult stores the ad's
	 * id, or null for a result that is not an AdMob unified ad, so a later click can find and
	 * remove that ad.
	 */
	private Consumer<NativeAdResult> createServedLogger(String placementId) {
        return r -> onPlacementResult(placementId, r);
	}

	private void onPlacementResult(String placementId, NativeAdResult result) {
        if (result.isAdmobUnified()) {
            pendingAdId = ((NativeAdResultAdmobUnified)result).adId;
        } else {
            pendingAdId = null;
        }
	}

	private void onLoadDisposed() {
		// no-op
	}

	private void onLoadTerminated() {
		// no-op
	}

	/**
	 * Blocks on takeFirst until an ad exists, then puts it back so the ad stays buffered, like a
	 * peek. With sorting on, the ascending sort followed by offerFirst leaves the newest at the
	 * head: load times 1, 2, 3 end up as 3, 2, 1. The emitted ad is the one taken before sorting.
	 * An interrupt completes without an item, so getNativeAd completes empty.
	 */
	private void emitFreshNativeWhenAvailable(ObservableEmitter<NativeAdResultAdmobUnified> emitter) {
		try {
			NativeAdResultAdmobUnified ad = freshAds.takeFirst();
			freshAds.offerFirst(ad);
			if (AdConfigHelper.shouldSortFreshAds()) {
                List<NativeAdResultAdmobUnified> list = new ArrayList<>(freshAds);
                Collections.sort(list, AdmobNativeBufferedLoader::compareLoadTime);
                freshAds.clear();
                for (NativeAdResultAdmobUnified a : list) {
                    freshAds.offerFirst(a);
                }
            }
			if (!emitter.isDisposed()) {
				emitter.onNext(ad);
				emitter.onComplete();
			}
		} catch (InterruptedException e) {
			Log.v("AdmobNativeBuffered", "getFreshNativeWhenAvailable", e);
			if (!emitter.isDisposed()) {
				emitter.onComplete();
			}
		}
	}

	private void onAdResult(NativeAdResult result) {
		// Cleared first so the loads triggered below can pass requestLoad's compareAndSet.
		requestInProgress.set(false);
        Log.d("AdmobNativeBuffered", "request in progress set false");
		if (result instanceof NativeAdResultError) {
		    // A no-fill at the end of the last waterfall is the final failure: it logs the no-fill
		    // event once and closes the trace as failed.
		    if (isLastWaterfallPlacement()) {
                if (firstNoFill) {
                    firstNoFill = false;
                    FirebaseAnalytics.getInstance(context).logEvent("user_rev_no_fill", new Bundle());
                }
                if (waterfallTrace != null) {
                    waterfallTrace.putAttribute("load_success", "false");
                    waterfallTrace.stop();
                }
            }
		    // Moves down only when the retry policy is on or no fresh ad is buffered; otherwise
		    // the placement is kept and nothing new is requested.
		    if (AdConfigHelper.shouldRetryPlacementsInWaterfall() || freshAds.size() == 0) {
                downgradePlacement();
            }
		} else if (result instanceof NativeAdResultAdmobUnified){
            if (waterfallTrace != null) {
                waterfallTrace.putAttribute("load_success", "true");
                waterfallTrace.stop();
            }
            if (firstNoFill) {
                firstNoFill = false;
            }
			// Fills go to the tail, so without sorting the head is the oldest fill.
			freshAds.offerLast((NativeAdResultAdmobUnified)result);
			successCount.incrementAndGet();
			// after a fill on the last waterfall, restart from the first placement of the first waterfall
            if (hasWaterfall() && AdConfigHelper.shouldRestartWaterfallOnFill()) {
                // Only fires while on the last waterfall; if the first waterfall is empty it just
                // requests again. notifyPlacementChanged also calls requestLoad, so the calls
                // below may find the flag already set or the buffer full.
                if (waterfallIndex == waterfalls.size() - 1) {
                    List<String> waterfall = (List<String>) waterfalls.get(0);
                    if (waterfall.size() > 0) {
                        placementId = waterfall.get(0);
                        waterfallIndex = 0;
                        placementIndex = 0;
                        notifyPlacementChanged();
                    } else {
                        requestLoad();
                    }
                }
            }
			// if there is a waterfall, check retry policy
			if (hasWaterfall() && AdConfigHelper.shouldRetryPlacementsInWaterfall()) {
                // With retries on, every fill sends the placement back to the first entry of the
                // current waterfall.
                retryPlacementsInWaterfall();
			} else {
				// did not reach max num of ads yet? proceed with fetching more
				requestLoad();
			}
		}
	}

	/**
	 * On a click the clicked ad is dropped from both buffers; if no seen ad is left to show, the
	 * placement moves down: to the next waterfall when the current placement is the last of its
	 * list, otherwise to the next placement.
	 */
	private void onAdStatus(AdStatus adStatus) {

        if (AdStatus.CLICK.equals(adStatus)) {
            removeCurrentAd();
            if (seenAds.isEmpty() && waterfallIndex > -1) {
                List<String> waterfall = (List<String>) waterfalls.get(waterfallIndex);
                int idx = waterfall.indexOf(placementId);
                if (idx == waterfall.size() - 1) {
                    // downgrade waterfall to next one
                    downgradeWaterfall();
                } else {
                    downgradePlacement();
                }
            }
        }

		if (AdStatus.IMPRESSION.equals(adStatus)) {
			impressionCount.incrementAndGet();
		}
		// An error status releases the in-flight flag so a later request can load again.
		if (AdStatus.ERROR.equals(adStatus)) {
			requestInProgress.set(false);
            Log.d("AdmobNativeBuffered", "request in progress set false from ERROR");
		}
	}

	private static void logError(String msg, Throwable err) {
		Log.e("AdmobNativeBuffered", msg, err);
	}

    private Consumer<Throwable> createErrorLogger(String msg) {
        return t -> logError(msg, t);
    }

    /**
     * For example, with freshFirst false and a buffer size of 3, loads continue until three fresh
     * ads are queued.
     */
    private boolean hasEnoughFresh() {
        if (freshFirst) {
            return (freshAds.size() >= 1);
        }
        return (freshAds.size() >= AdConfigHelper.getFreshAdsBufferSize());
    }

	/**
	 * Null, as from polling an empty fresh buffer, is ignored. With the single-seen setting on, an
	 * ad is added only while seenAds is empty, so the first seen ad is kept.
	 */
	private void addSeenAd(NativeAdResultAdmobUnified result) {
	    if (result == null) {
	        return;
        }
		if (!AdConfigHelper.keepSingleSeenAd() || seenAds.size() < 1) {
			if (AdConfigHelper.shouldAppendSeenAds()) {
				seenAds.offerLast(result);
			} else {
				seenAds.offerFirst(result);
			}
			sortSeenAds();
		}
	}

	private static int compareLoadTime(NativeAdResultAdmobUnified a1, NativeAdResultAdmobUnified a2) {
        return Long.compare(a1.loadTime, a2.loadTime);
    }

    /**
     * Matches by pendingAdId; when it is null nothing is removed.
     */
    private void removeCurrentAd() {
		if (freshAds != null && !freshAds.isEmpty()) {
			removeAdById(freshAds);
		}
		if (seenAds != null && !seenAds.isEmpty()) {
			removeAdById(seenAds);
		}
	}

    /**
     * Removes only the first match and resets the fresh serve count when it finds one.
     */
    private void removeAdById(Deque<NativeAdResultAdmobUnified> ads) {
	    if (pendingAdId == null) {
	        return;
        }
        Iterator<NativeAdResultAdmobUnified> iter = ads.iterator();
        while (iter.hasNext()) {
            NativeAdResultAdmobUnified r = iter.next();
            if (pendingAdId.equals(r.adId)) {
                iter.remove();
                freshServeCount.set(0);
                break;
            }
        }
    }

	/**
	 * The ascending sort followed by offerFirst reverses the order, leaving the newest loaded ad
	 * at the head.
	 */
	private void sortSeenAds() {
		if (AdConfigHelper.shouldSortSeenAds()) {
            List<NativeAdResultAdmobUnified> list = new ArrayList<>(seenAds);
			Collections.sort(list, AdmobNativeBufferedLoader::compareByLoadTime);
			seenAds.clear();
			for (NativeAdResultAdmobUnified a : list) {
				seenAds.offerFirst(a);
			}
		}
	}

	private static int compareByLoadTime(NativeAdResultAdmobUnified a1, NativeAdResultAdmobUnified a2) {
		return Long.compare(a1.loadTime, a2.loadTime);
	}

	/**
	 * Turning it off raises the target to the configured buffer size, so a load is requested at
	 * once.
	 */
	public void setFreshFirst(boolean freshFirst) {
		this.freshFirst = freshFirst;
		if (!freshFirst) {
			requestNewLoad();
		}
	}

	public static Builder newBuilder(Context context) {
		return new Builder().setContext(context);
	}

	public boolean isPlacementAllowed() {
	    return AdConfigHelper.getAllowedPlacementIds().contains(placementId);
    }

	/**
	 * Moves the head to the tail: A, B, C becomes B, C, A, and B is served next.
	 */
	private void rotateSeenAds() {
		if (seenAds.size() > 1 && AdConfigHelper.shouldRotateSeenAds()) {
			NativeAdResultAdmobUnified seen = seenAds.pollFirst();
			seenAds.offerLast(seen);
		}
	}

	/**
	 * Reads the head without removing it, at the moment getNativeAd builds its chain rather than
	 * at subscription; moveFreshToSeen is what takes it out.
	 */
	private Observable<NativeAdResultAdmobUnified> peekFreshAd() {
		if (freshAds.isEmpty()) {
			return Observable.empty();
		}
		return Observable.just(freshAds.peekFirst());
	}


	/**
	 * Called while getNativeAd assembles the concat, so the rotation happens even when a fresh ad
	 * ends up being served.
	 */
	private Observable<NativeAdResultAdmobUnified> peekSeenAd() {
		if (seenAds.isEmpty()) {
			return Observable.empty();
		}
		rotateSeenAds();
		return Observable.just(seenAds.peekFirst());
	}

	/**
	 * Emits the head of freshAds once one exists, waiting on the subscribing thread; getNativeAd
	 * subscribes it on the io scheduler.
	 */
	private Observable<NativeAdResultAdmobUnified> fetchFreshNative() {
		return Observable.create(this::emitFreshNativeWhenAvailable);
	}

	/**
	 * Tries sources in order and keeps the first item: the buffered fresh ad, then, only when chat
	 * settings allow, a seen ad, then a wait for the next fill. concat subscribes to the waiting
	 * source only if the earlier ones are empty, and the result is delivered on the main thread.
	 */
	public Observable<NativeAdResultAdmobUnified> getNativeAd(boolean allowedByChatSetting) {
		Observable<NativeAdResultAdmobUnified> resultObservable;
		long placementTriggerAdReq = AdConfigHelper.getPlacementTriggerAdRequests();
		// While both buffers are empty each call is counted and every Nth call requests a load;
		// with N = 3, calls 3, 6 and 9 do.
		if (placementTriggerAdReq > 0 && freshAds.size() == 0 && seenAds.size() == 0) {
			if (serveCount.incrementAndGet() % placementTriggerAdReq == 0) {
				requestNewLoad();
			}
		}
		if (allowedByChatSetting) {
			resultObservable = Observable.concat(
					peekFreshAd().doOnNext(
							createServedLogger("getFreshNative() - Served FRESH ad!")),
					peekSeenAd().doOnNext(
							createServedLogger("getSeenNative() - Served USED ad!")),
					fetchFreshNative().subscribeOn(Schedulers.io())
			);
		} else {
			resultObservable = Observable.concat(
					peekFreshAd().doOnNext(
							createServedLogger("getFreshNative() - Served FRESH ad!")),
					fetchFreshNative().subscribeOn(Schedulers.io())
			);
		}
		return resultObservable
				.firstElement()
				.toObservable()
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(this::onLoadSubscribed)
				.doOnDispose(this::onLoadDisposed)
				.doOnTerminate(this::onLoadTerminated);
	}

	/**
	 * Count of serves of the current fresh ad; it is reset when a fresh ad moves to seen or a
	 * clicked ad is removed.
	 */
	public int incrementFreshServeCount() {
		return freshServeCount.incrementAndGet();
	}

	public boolean isFreshEmpty() {
		return freshAds == null || freshAds.isEmpty();
	}

	public boolean isSeenEmpty() {
		return seenAds == null || seenAds.isEmpty();
	}

    /**
     * Checks the current id against the last waterfall only, not the current one; with no
     * waterfalls it reports true, so any no-fill counts as final. An id missing from that list
     * gives index -1, which matches only when the list is empty.
     */
    private boolean isLastWaterfallPlacement() {
        if (waterfalls != null && !waterfalls.isEmpty()) {
            List<String> waterfall = (List<String>) waterfalls.get(waterfalls.size() - 1);
            int idx = waterfall.indexOf(placementId);
            return (idx == waterfall.size() - 1);
        } else {
            return true;
        }
    }

	/**
	 * False when resolveInitialPlacement found no first placement; all index changes start from
	 * there.
	 */
	public boolean hasWaterfall() {
		return placementIndex > -1 && waterfallIndex > -1;
	}

	/**
	 * Points the loader at the new id and immediately requests a load with it.
	 */
	private void notifyPlacementChanged() {
		Log.d("AdmobNativeBuffered",
                "onPlacementChanged; current waterfall = " + waterfallIndex + " ; current placement = " + placementIndex +
				" placementId = " + placementId);
        nativeLoader.changePlacement(placementId);
		requestLoad();
	}

    /**
     * Steps to the next placement in the current waterfall; for [a, b, c] at b it moves to c and
     * reloads. When the current id is the last one and no seen ad is buffered it moves to the next
     * waterfall instead; with seen ads buffered it stays on the last placement.
     */
    private void downgradePlacement() {
        Log.d("AdmobNativeBuffered", "check onDowngradePlacementInWaterfall");
        if (!hasWaterfall()) {
            return;
        }
        List<String> waterfall = (List<String>) waterfalls.get(waterfallIndex);
        if (seenAds.size() == 0 && waterfall.indexOf(placementId) == waterfall.size() - 1) {
            downgradeWaterfall();
            return;
        }
        int nextPlacementIndex = placementIndex + 1;
        if (waterfall.size() > nextPlacementIndex) {
            placementIndex = nextPlacementIndex;
            placementId = waterfall.get(placementIndex);
            notifyPlacementChanged();
        }
    }

    /**
     * Moves to the first placement of the next waterfall; at the last waterfall, or when the next
     * one is empty, nothing changes and no load is requested.
     */
    private void downgradeWaterfall() {
        Log.d("AdmobNativeBuffered", "check onDowngradeWaterfall");
        if (!hasWaterfall()) {
            return;
        }
        int nextWaterfallIndex = waterfallIndex + 1;
        if (waterfalls.size() > nextWaterfallIndex) {
            List<String> nextWaterfall = (List<String>) waterfalls.get(nextWaterfallIndex);
            if (nextWaterfall.size() > 0) {
                waterfallIndex = nextWaterfallIndex;
                placementIndex = 0;
                placementId = nextWaterfall.get(placementIndex);
                notifyPlacementChanged();
            }
        }
    }

	/**
	 * Without a waterfall, or with a waterfall of one placement or none, it just reloads.
	 * Otherwise it returns to the first placement of the current waterfall and reloads there,
	 * switching the loader's id only if it differs.
	 */
	private void retryPlacementsInWaterfall() {
		Log.d("AdmobNativeBuffered", "entered check onRetryPlacementsInWaterfall");
		if (!hasWaterfall()) {
		    requestLoad();
			Log.d("AdmobNativeBuffered", "onRetryPlacementsInWaterfall - no waterfall - load");
			return;
		}
		List<String> waterfall = (List<String>)waterfalls.get(waterfallIndex);
		if (waterfall.size() <= 1) {
			requestLoad();
			Log.d("AdmobNativeBuffered", "onRetryPlacementsInWaterfall - waterfall size 0 or 1 - load");
			return;
		}
		// start again from the first placement of the current waterfall
		placementIndex = 0;
		if (!placementId.equals(waterfall.get(placementIndex))) {
			placementId = waterfall.get(placementIndex);
			notifyPlacementChanged();
		} else {
			requestLoad();
		}
	}

	/**
	 * Takes the served fresh ad off the head and files it under seenAds; an empty buffer gives
	 * null, which addSeenAd ignores. The follow-up load refills the fresh buffer.
	 */
	public void moveFreshToSeen() {
		freshServeCount.set(0);
		NativeAdResultAdmobUnified n = freshAds.pollFirst();
		addSeenAd(n);
		requestNewLoad();
	}

	/**
	 * Collects construction settings; maxCount defaults to 0 and analyticsParams to DEFAULT. The
	 * built instance copies context, waterfalls and override id, and reads the rest through the
	 * static getters when its loader is created.
	 */
	public static final class Builder {

		private Context context;
		private String overridePlacementId;
		private int maxCount;
		private AdAnalyticsParams analyticsParams = AdAnalyticsParams.DEFAULT;
		private String adUnitId;
		private List waterfalls;

		private Builder() {
		}

		public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

		public Builder setOverridePlacementId(String placementId) {
            this.overridePlacementId = placementId;
			return this;
		}

		public Builder setMaxCount(int maxCount) {
			this.maxCount = maxCount;
			return this;
		}

		public Builder setAnalyticsParams(AdAnalyticsParams analyticsParams) {
			this.analyticsParams = analyticsParams;
			return this;
		}

		public Builder setAdUnitId(String adUnitId) {
			this.adUnitId = adUnitId;
			return this;
		}

		public Builder setWaterfalls(List waterfalls) {
			this.waterfalls = waterfalls;
			return this;
		}

		public AdmobNativeBufferedLoader build() {
			return new AdmobNativeBufferedLoader(this);
		}

		static int getMaxCount(Builder builder) {
			return builder.maxCount;
		}

		static AdAnalyticsParams getAnalyticsParams(Builder builder) {
			return builder.analyticsParams;
		}

		static Context getContext(Builder builder) {
            return builder.context;
        }

        static String getOverridePlacementId(Builder builder) {
            return builder.overridePlacementId;
        }

        static String getAdUnitId(Builder builder) {
			return builder.adUnitId;
		}

		static List getWaterfalls(Builder builder) {
			return builder.waterfalls;
		}
	}
}
