/*
 * Resume state for NoteRepository.saveSettings. invokeSuspend keeps the resume value, sets label's
 * sign bit and calls saveSettings with two nulls, false and this object; its ItemId, Object,
 * boolean and DrawModeFill fields are not read in this class.
 */
package app.sync;

import app.geo.ItemId;

import coroutines.Continuation;

public final class SaveSettingsContinuation extends Continuation {
    public ItemId L$0;
    public Object L$1;
    public Object L$2;
    public Object result;
    public boolean    z$0;
    public int                label;

    public DrawModeFill L$3;
    public final NoteRepository owner;
    public SaveSettingsContinuation(NoteRepository noteRepository, Continuation continuation) {
        super(continuation);
        this.owner = noteRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object saveSettings = this.owner.saveSettings(null, null, false, this);

        return saveSettings;
    }
}
