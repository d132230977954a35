/*
 * Carries exportBoards' locals, the path, request, result and resume label, between calls:
 * invokeSuspend stores the incoming result, sets resumeLabel's sign bit, and re-enters
 * exportBoards with null arguments and itself.
 */
package boards;

import com.quaranix.postit.persistence.export.lucid.LucidExportService;

public final class LucidExportContinuation extends sm.c_2 {
    public String exportPath;
    public ExportArguments request;
    public Object result;
    public int resumeLabel;
    public final LucidExportService service;


    public LucidExportContinuation(LucidExportService service, sm.c_2 continuation) {
        super(continuation);
        this.service = service;
    }


    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing in Integer.MIN_VALUE sets only the top bit, so the lower bits of the label are
        // kept.
        this.resumeLabel |= Integer.MIN_VALUE;
        return this.service.exportBoards(null, null, this);
    }
}
