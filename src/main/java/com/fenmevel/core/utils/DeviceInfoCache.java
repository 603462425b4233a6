/*
 * Keeps four device identifiers (OAID, IMEI, Android ID and a derived devid) in volatile static
 * fields backed by YLSharePreferences, and hands them out only while YLSharePreferences reports
 * privacy consent. onPrivacyAgreementAccepted first runs a one-time synchronous fill of the
 * Android ID and IMEI, then starts a one-time background thread for the OAID. Both steps recompute
 * devid with the priority OAID, then IMEI, then Android ID, and persist the values when anything
 * changed. The getters load stored values into memory on first use and return "" without consent.
 * Writes to the fields and to storage happen under LOCK, and the atomic counters feed the stats
 * summary that is logged.
 */
package com.fenmevel.core.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Local cache of device identifiers.
 */
public final class DeviceInfoCache {

    private static final String TAG = "DeviceInfoCache";
    private static final String KEY_CACHE_OAID = "yl_cache_oaid";
    private static final String KEY_CACHE_IMEI = "yl_cache_imei";
    private static final String KEY_CACHE_ANDROID_ID = "yl_cache_android_id";
    private static final String KEY_CACHE_DEVID = "yl_cache_devid";

    /**
     * Guards the first load from storage and every write to the four id fields, so persistLocked
     * always saves a consistent set.
     */
    private static final Object LOCK = new Object();
    /**
     * Set at the start of the synchronous init rather than at its end, so a second call skips even
     * while the first is still running. It is only set once a context and consent are present.
     */
    private static final AtomicBoolean SYNC_INIT_DONE = new AtomicBoolean(false);
    /**
     * True while the OAID thread runs; the thread clears it in its finally block.
     */
    private static final AtomicBoolean OAID_REFRESHING = new AtomicBoolean(false);
    /**
     * One-shot per process: once set, later calls never start another OAID thread, even if the
     * first one found no OAID.
     */
    private static final AtomicBoolean OAID_ASYNC_TRIGGERED = new AtomicBoolean(false);

    /**
     * These counters are incremented on every call, including calls blocked for missing consent,
     * and are read only by buildStatsSummary.
     */
    private static final AtomicInteger INIT_INVOCATION_COUNT = new AtomicInteger(0);
    private static final AtomicInteger INIT_SKIP_COUNT = new AtomicInteger(0);
    private static final AtomicInteger ASYNC_INVOCATION_COUNT = new AtomicInteger(0);
    private static final AtomicInteger ASYNC_SKIP_COUNT = new AtomicInteger(0);
    private static final AtomicInteger RAW_OAID_READ_COUNT = new AtomicInteger(0);
    private static final AtomicInteger RAW_IMEI_READ_COUNT = new AtomicInteger(0);
    private static final AtomicInteger RAW_ANDROID_ID_READ_COUNT = new AtomicInteger(0);
    private static final AtomicInteger CACHE_OAID_READ_COUNT = new AtomicInteger(0);
    private static final AtomicInteger CACHE_IMEI_READ_COUNT = new AtomicInteger(0);
    private static final AtomicInteger CACHE_ANDROID_ID_READ_COUNT = new AtomicInteger(0);
    private static final AtomicInteger CACHE_DEVID_READ_COUNT = new AtomicInteger(0);

    /**
     * Read without the lock on the fast path of ensureLoadedFromStorage; because it is volatile,
     * the loaded values are visible once it reads true.
     */
    private static volatile boolean sLoadedFromStorage = false;
    /**
     * Never null, because every assignment goes through nonNull.
     */
    private static volatile String sOaid = "";
    private static volatile String sImei = "";
    private static volatile String sAndroidId = "";
    private static volatile String sDevid = "";

    private DeviceInfoCache() {
    }

    /**
     * Single entry point once the privacy agreement has been accepted.
     */
    public static void onPrivacyAgreementAccepted(Context context) {
        // Init finishes before the async refresh starts, so the synchronous ids are already in
        // memory when the OAID thread recomputes devid.
        logTimeline("privacy_accepted", "trigger init and async refresh");
        initAfterPrivacyConsent(context);
        refreshOaidAsyncAfterPrivacyConsent(context);
        logStats("after_privacy_accepted");
    }

    /**
     * After privacy consent: loads the local cache and collects the synchronous ids once.
     */
    public static void initAfterPrivacyConsent(Context context) {
        INIT_INVOCATION_COUNT.incrementAndGet();
        Context ctx = getAppContext(context);
        // Without consent SYNC_INIT_DONE stays false, so a later call made after consent still
        // performs the init.
        if (ctx == null || !hasPrivacyConsent(ctx)) {
            logTimeline("sync_init_blocked", "context null or privacy not agreed");
            return;
        }
        if (!SYNC_INIT_DONE.compareAndSet(false, true)) {
            INIT_SKIP_COUNT.incrementAndGet();
            logTimeline("sync_init_skipped", "already initialized once");
            return;
        }
        logTimeline("sync_init_start", "load cache and collect sync ids");

        // Stored values are loaded first, so only ids that are still empty after the load are read
        // from the device.
        ensureLoadedFromStorage(ctx);

        boolean changed = false;
        synchronized (LOCK) {
            // changed becomes true whenever an empty id is read again, even if the raw read also
            // comes back empty, so storage is rewritten in that case too.
            if (TextUtils.isEmpty(sAndroidId)) {
                sAndroidId = nonNull(Utils.getRawAndroidID(ctx));
                changed = true;
            }
            if (TextUtils.isEmpty(sImei)) {
                sImei = nonNull(Utils.getRawIMEI(ctx));
                changed = true;
            }
            // devid prefers any OAID already in memory, such as one loaded from storage, over a
            // fresh IMEI or Android ID.
            String newDevid = pickDevid(sOaid, sImei, sAndroidId);
            if (!TextUtils.equals(sDevid, newDevid)) {
                sDevid = newDevid;
                changed = true;
            }
            if (changed) {
                persistLocked(ctx);
            }
        }
        logTimeline("sync_init_done", "changed=" + hasAnyCacheValue());
    }

    /**
     * After privacy consent: collects the OAID once on a background thread.
     */
    public static void refreshOaidAsyncAfterPrivacyConsent(Context context) {
        ASYNC_INVOCATION_COUNT.incrementAndGet();
        final Context ctx = getAppContext(context);
        if (ctx == null || !hasPrivacyConsent(ctx)) {
            logTimeline("oaid_async_blocked", "context null or privacy not agreed");
            return;
        }
        // Loading storage before the thread starts means a later first load cannot overwrite the
        // OAID the thread writes with older stored values.
        ensureLoadedFromStorage(ctx);
        if (!OAID_ASYNC_TRIGGERED.compareAndSet(false, true)) {
            ASYNC_SKIP_COUNT.incrementAndGet();
            logTimeline("oaid_async_skipped", "already triggered");
            return;
        }
        if (!OAID_REFRESHING.compareAndSet(false, true)) {
            ASYNC_SKIP_COUNT.incrementAndGet();
            logTimeline("oaid_async_skipped", "refresh thread already running");
            return;
        }

        logTimeline("oaid_async_start", "start async oaid collection");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String oaid = nonNull(Utils.getRawOAID(ctx));
                    // An empty OAID leaves the cached values untouched, and because
                    // OAID_ASYNC_TRIGGERED stays set, the read is not retried in this process.
                    if (TextUtils.isEmpty(oaid)) {
                        logTimeline("oaid_async_done", "updated=false, empty oaid");
                        return;
                    }
                    // The lock is held across the compare, the devid recompute and the persist, so
                    // a concurrent init cannot interleave its writes.
                    synchronized (LOCK) {
                        boolean changed = false;
                        if (!TextUtils.equals(sOaid, oaid)) {
                            sOaid = oaid;
                            changed = true;
                        }
                        String newDevid = pickDevid(sOaid, sImei, sAndroidId);
                        if (!TextUtils.equals(sDevid, newDevid)) {
                            sDevid = newDevid;
                            changed = true;
                        }
                        if (changed) {
                            persistLocked(ctx);
                        }
                    }
                    logTimeline("oaid_async_done", "updated=true");
                } finally {
                    // Cleared on every exit path, including the early return and any exception
                    // from getRawOAID.
                    OAID_REFRESHING.set(false);
                    logStats("oaid_async_finally");
                }
            }
        }, "yl-oaid-refresh").start();
    }

    /**
     * The no-argument getters use Utils.getContext(). All four getters return "" without consent,
     * even when values are cached.
     */
    public static String getOaid() {
        return getOaid(Utils.getContext());
    }

    public static String getOaid(Context context) {
        CACHE_OAID_READ_COUNT.incrementAndGet();
        Context ctx = getAppContext(context);
        if (ctx == null || !hasPrivacyConsent(ctx)) {
            return "";
        }
        // A read before any init still returns the values persisted by an earlier run.
        ensureLoadedFromStorage(ctx);
        return nonNull(sOaid);
    }

    public static String getImei() {
        return getImei(Utils.getContext());
    }

    public static String getImei(Context context) {
        CACHE_IMEI_READ_COUNT.incrementAndGet();
        Context ctx = getAppContext(context);
        if (ctx == null || !hasPrivacyConsent(ctx)) {
            return "";
        }
        ensureLoadedFromStorage(ctx);
        return nonNull(sImei);
    }

    public static String getAndroidId() {
        return getAndroidId(Utils.getContext());
    }

    public static String getAndroidId(Context context) {
        CACHE_ANDROID_ID_READ_COUNT.incrementAndGet();
        Context ctx = getAppContext(context);
        if (ctx == null || !hasPrivacyConsent(ctx)) {
            return "";
        }
        ensureLoadedFromStorage(ctx);
        return nonNull(sAndroidId);
    }

    public static String getDevid() {
        return getDevid(Utils.getContext());
    }

    public static String getDevid(Context context) {
        CACHE_DEVID_READ_COUNT.incrementAndGet();
        Context ctx = getAppContext(context);
        if (ctx == null || !hasPrivacyConsent(ctx)) {
            return "";
        }
        ensureLoadedFromStorage(ctx);
        return nonNull(sDevid);
    }

    private static void ensureLoadedFromStorage(Context context) {
        // Double-checked: the unlocked read skips the lock after the first load, and the second
        // check inside the lock stops two threads from both loading.
        if (sLoadedFromStorage) {
            return;
        }
        synchronized (LOCK) {
            if (sLoadedFromStorage) {
                return;
            }
            // Replaces whatever is in memory with the stored values, which is why it must run
            // before any id is written.
            sOaid = nonNull(YLSharePreferences.get(context, KEY_CACHE_OAID, ""));
            sImei = nonNull(YLSharePreferences.get(context, KEY_CACHE_IMEI, ""));
            sAndroidId = nonNull(YLSharePreferences.get(context, KEY_CACHE_ANDROID_ID, ""));
            sDevid = nonNull(YLSharePreferences.get(context, KEY_CACHE_DEVID, ""));
            sLoadedFromStorage = true;
            // Values are logged through mask, which shows only the first two and last two
            // characters.
            logTimeline("storage_loaded", "oaid=" + mask(sOaid) + ",imei=" + mask(sImei) + ",androidId=" + mask(sAndroidId));
        }
    }

    /**
     * The caller must hold LOCK; all four keys are rewritten together, not only the one that
     * changed.
     */
    private static void persistLocked(Context context) {
        YLSharePreferences.save(context, KEY_CACHE_OAID, nonNull(sOaid));
        YLSharePreferences.save(context, KEY_CACHE_IMEI, nonNull(sImei));
        YLSharePreferences.save(context, KEY_CACHE_ANDROID_ID, nonNull(sAndroidId));
        YLSharePreferences.save(context, KEY_CACHE_DEVID, nonNull(sDevid));
    }

    /**
     * The first non-empty value wins: ("", "A", "B") gives "A", and three empty values give "".
     */
    private static String pickDevid(String oaid, String imei, String androidId) {
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        return "";
    }

    private static boolean hasPrivacyConsent(Context context) {
        return YLSharePreferences.isPrivacyAgreement(context);
    }

    /**
     * The application context is kept, which matters because the OAID thread holds it past the
     * caller's lifetime; null input falls back to Utils.getContext().
     */
    private static Context getAppContext(Context context) {
        if (context != null) {
            return context.getApplicationContext();
        }
        Context global = Utils.getContext();
        return global == null ? null : global.getApplicationContext();
    }

    /**
     * Counts raw reads per type, and an unknown type is ignored without counting. The first read
     * of a type logs at info; the second and later reads log at warn with the running count, e.g.
     * count=3 on the third IMEI read.
     */
    public static void onRawCollectionAttempt(String type, String source) {
        int count;
        if ("oaid".equals(type)) {
            count = RAW_OAID_READ_COUNT.incrementAndGet();
        } else if ("imei".equals(type)) {
            count = RAW_IMEI_READ_COUNT.incrementAndGet();
        } else if ("androidId".equals(type)) {
            count = RAW_ANDROID_ID_READ_COUNT.incrementAndGet();
        } else {
            return;
        }
        if (count > 1) {
            LogUtil.w(TAG, "[dedupe] duplicate raw collect type=" + type + ",count=" + count + ",source=" + source);
        } else {
            LogUtil.i(TAG, "[dedupe] first raw collect type=" + type + ",source=" + source);
        }
    }
    public static String buildStatsSummary() {
        // Each counter is read separately without a lock, so the summary is not an atomic snapshot
        // while other threads update the counters.
        return "initInvoke=" + INIT_INVOCATION_COUNT.get() +
                ",initSkip=" + INIT_SKIP_COUNT.get() +
                ",asyncInvoke=" + ASYNC_INVOCATION_COUNT.get() +
                ",asyncSkip=" + ASYNC_SKIP_COUNT.get() +
                ",rawOaid=" + RAW_OAID_READ_COUNT.get() +
                ",rawImei=" + RAW_IMEI_READ_COUNT.get() +
                ",rawAndroidId=" + RAW_ANDROID_ID_READ_COUNT.get() +
                ",cacheRead(oaid/imei/androidId/devid)=" +
                CACHE_OAID_READ_COUNT.get() + "/" +
                CACHE_IMEI_READ_COUNT.get() + "/" +
                CACHE_ANDROID_ID_READ_COUNT.get() + "/" +
                CACHE_DEVID_READ_COUNT.get();
    }

    private static void logTimeline(String stage, String detail) {
        LogUtil.i(TAG, "[timeline] " + stage + " | " + detail);
    }

    private static void logStats(String stage) {
        LogUtil.i(TAG, "[stats] " + stage + " | " + buildStatsSummary());
    }

    /**
     * Example: "abcdef12" gives "ab***12(len=8)"; four or fewer characters show only the length,
     * and an empty value shows "empty".
     */
    private static String mask(String value) {
        if (TextUtils.isEmpty(value)) {
            return "empty";
        }
        int len = value.length();
        if (len <= 4) {
            return "len=" + len;
        }
        return value.substring(0, 2) + "***" + value.substring(len - 2) + "(len=" + len + ")";
    }

    private static boolean hasAnyCacheValue() {
        return !TextUtils.isEmpty(sOaid) || !TextUtils.isEmpty(sImei) || !TextUtils.isEmpty(sAndroidId) || !TextUtils.isEmpty(sDevid);
    }

    /**
     * Keeps the id fields and stored values non-null, so later isEmpty and equals checks see ""
     * instead of null.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
