package app.integration.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The base class for activities that receive {@code Intents} carrying a token in their data URI.
 * It forwards the data to the actual activity ({@code targetActivity}) with the action
 * {@code PARSE_TOKEN} set.
 */
public abstract class TokenRedirectActivity extends Activity {

    public final Class<? extends Activity> targetActivity;

    public TokenRedirectActivity(Class<? extends Activity> targetActivity) {
        this.targetActivity = targetActivity;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent original = getIntent();
        // CLEAR_TOP with SINGLE_TOP reuses a running target instance: activities above it are
        // removed and the intent reaches onNewIntent. A null incoming intent forwards null data.
        Intent modified = new Intent(this, targetActivity)
                .setAction("com.quaranix.postit.intent.action.PARSE_TOKEN")
                .setData(original != null ? original.getData() : null)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(modified);
        // Finishing here leaves no back-stack entry for this activity.
        finish();
    }
}
