/*
 * JSON adapter for id values that turns a string into one of three id types chosen by kind: 0
 * gives ItemId, 1 gives FolderId and any other value gives SyncId.
 */
package app.json;

import app.geo.AbstractId;
import app.geo.FolderId;
import app.geo.ItemId;
import app.geo.SyncId;

public final class AdapterKind extends AbstractValueJsonAdapter {
    /**
     * PRIMITIVE yields ItemId, LIST yields FolderId and OBJECT yields SyncId.
     */
    public static final AdapterKind PRIMITIVE = new AdapterKind(0);
    public static final AdapterKind LIST = new AdapterKind(1);
    public static final AdapterKind OBJECT = new AdapterKind(2);
    public final int kind;

    public AdapterKind(int index) {
        this.kind = index;
    }

    @Override
    public final AbstractId parse(String value) {
        if (this.kind == 0) {
            return new ItemId(value);
        }
        if (this.kind == 1) {
            return new FolderId(value);
        }
        return new SyncId(value);
    }

    @Override
    public final Class getValueType() {
        // Follows the same branches as parse, so the reported type matches what parse builds; for
        // example, kind 7 both reports and builds SyncId.
        if (this.kind == 0) {
            return ItemId.class;
        }
        if (this.kind == 1) {
            return FolderId.class;
        }
        return SyncId.class;
    }
}
