/*
 * Saved state for a suspended MiroExportService.executeWithRetry call, with slots for the service,
 * a second service, the last resume value and a collector.
 */
package app.export2;

import an.p_2;

import com.quaranix.postit.persistence.export.miro.MiroExportService;

import sm.ContinuationImpl;

public final class ExportStepContinuation extends ContinuationImpl {
    public final MiroExportService exportService;
    public MiroExportService service;
    public Object result;
    public int stateBits;
    public p_2 flowCollector;

    public ExportStepContinuation(MiroExportService miroExportService, ContinuationImpl continuation) {
        super(continuation);
        this.exportService = miroExportService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of stateBits, then re-enters the static executeWithRetry with the
        // stored service, a null second argument and this continuation.
        this.stateBits |= Integer.MIN_VALUE;
        return MiroExportService.executeWithRetry(this.exportService, null, this);
    }
}
