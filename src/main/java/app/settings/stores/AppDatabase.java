/*
 * Builds the full set of query objects over one DatabaseDriver and exposes them as final fields.
 * The constructor hands the same driver to the superclass and to every store, then wires each
 * store with its own subset of the remaining arguments, so several adapters are shared between
 * stores. Fields are assigned once, so every caller sees the same store instances for the lifetime
 * of this object.
 */
package app.settings.stores;

import androidx.lifecycle.c1_2;

import app.capture.CaptureEntity;
import app.core.MultiRoleHolder;
import app.core.TaskCompletionSource;

import app.notes2.BoardQueries;
import app.notes2.ConfigFetchResult;
import app.notes2.ContentDao;
import app.notes2.FormatDetector;
import app.notes2.GlyphTypeface;
import app.notes2.GroupDao;
import app.notes2.ProfileQueries;
import app.notes2.RegionInfo;
import app.notes2.TagWriter;

import app.paced.PacedThread;
import app.persistence.Database;
import app.persistence.DatabaseDriver;
import app.store.SqlUtil;

public final class AppDatabase extends SqlUtil implements Database {
    public final BoardQueries profileStore;
    public final ProfileQueries analyticsStore;
    public final GroupDao billingStore;
    public final TagWriter cacheStore;
    public final FormatDetector feedStore;
    public final TagWriter localStore;
    public final RegionInfo mediaStore;
    public final FormatDetector notifyStore;
    public final FormatDetector remoteStore;
    public final RegionInfo sessionStore;
    public final ConfigFetchResult sharedStore;
    public final FormatDetector syncStore;
    public final ProfileQueries telemetryStore;

    /**
     * Several parameters share a type (two c1_2, four GlyphTypeface, two CaptureEntity, two
     * ContentDao), so swapping arguments at a call site still compiles but wires the wrong adapter
     * into a store.
     */
    public AppDatabase(DatabaseDriver databaseDriver, c1_2 adapter, TaskCompletionSource taskCompletionSource, MultiRoleHolder multiRoleHolder, PacedThread pacedThread, GlyphTypeface glyphTypeface, GlyphTypeface glyphTypeface2, c1_2 adapter2, GlyphTypeface glyphTypeface3, GlyphTypeface glyphTypeface4, CaptureEntity captureEntity, ContentDao contentDao, CaptureEntity captureEntity2, ContentDao contentDao2) {
        super(databaseDriver);
        BoardQueries boardQueries = new BoardQueries(databaseDriver, adapter, multiRoleHolder, adapter2);

        this.profileStore = boardQueries;
        this.sessionStore = new RegionInfo(databaseDriver, taskCompletionSource, contentDao);
        // The two TagWriter stores are built from different argument lists, and only cacheStore
        // receives adapter2.
        TagWriter tagWriter = new TagWriter(databaseDriver, multiRoleHolder, adapter2, pacedThread);

        this.cacheStore = tagWriter;
        TagWriter tagWriter2 = new TagWriter(databaseDriver, pacedThread, multiRoleHolder);

        this.localStore = tagWriter2;
        // The four FormatDetector stores differ only in their middle argument: glyphTypeface,
        // glyphTypeface2, glyphTypeface3 and, for notifyStore, captureEntity.
        this.syncStore = new FormatDetector(databaseDriver, glyphTypeface, multiRoleHolder);
        this.feedStore = new FormatDetector(databaseDriver, glyphTypeface2, multiRoleHolder);
        this.sharedStore = new ConfigFetchResult(databaseDriver, adapter2, multiRoleHolder, adapter, glyphTypeface4, glyphTypeface3, taskCompletionSource);
        this.remoteStore = new FormatDetector(databaseDriver, glyphTypeface3, multiRoleHolder);
        this.billingStore = new GroupDao(databaseDriver, glyphTypeface4, multiRoleHolder, captureEntity, adapter2);
        this.notifyStore = new FormatDetector(databaseDriver, captureEntity, multiRoleHolder);
        // sessionStore and mediaStore receive the same two objects in opposite order; keep each
        // order as it is, since it decides which RegionInfo parameter each object lands in.
        this.mediaStore = new RegionInfo(databaseDriver, contentDao, taskCompletionSource);
        this.analyticsStore = new ProfileQueries(databaseDriver, captureEntity2);
        this.telemetryStore = new ProfileQueries(databaseDriver, contentDao2);
    }
}
