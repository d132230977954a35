/*
 * Destination carrying an ApiError in the field named item.
 */
package editpassword;

import app.net.auth.ApiError;

public final class ItemChanged extends Destination {
    public final ApiError item;

    public ItemChanged(ApiError apiError) {
        this.item = apiError;
    }
}
