/*
 * Validates a network trace: the URL must parse, pass an optional domain allow list and be a plain
 * http or https address with a usable host and port, and the response code, payload sizes, times
 * and byte counts must hold sensible values. Each rule logs a warning and returns false at the
 * first failure.
 */
package app.perf.validation;

import android.content.Context;
import android.content.res.Resources;

import java.net.URI;

import app.facebook.utils.Logger2;
import metrics.NetworkTrace;
import perfconfig.DomainAllowList;

/**
 * Checks the URL and the timing and size values of a network trace.
 */
public final class UrlValidator extends TraceValidator {

    public static final Logger2 LOGGER = Logger2.getInstance();
    public final Context context;
    public final NetworkTrace trace;

    public UrlValidator(final NetworkTrace trace, final Context context) {
        this.context = context;
        this.trace = trace;
    }

    @Override
    public final boolean check() {
        final NetworkTrace trace = this.trace;
        String url = trace.getUrl();
        if (url == null || url.trim().isEmpty()) {
            LOGGER.warn();
            return false;
        }

        // Parse errors from URI.create are logged and leave uri null, which then fails the check
        // instead of throwing.
        URI uri = null;
        String resultUrl = trace.getUrl();
        if (resultUrl != null) {
            try {
                uri = URI.create(resultUrl);
            } catch (IllegalArgumentException | IllegalStateException e) {
                LOGGER.warnFormat("getResultUrl throws exception %s", e.getMessage());
            }
        }
        if (uri == null) {
            LOGGER.warn();
            return false;
        }

        final Context context = this.context;
        Resources resources = context.getResources();
        // An id of 0 means the app defines no such string-array resource, and then the allow-list
        // step is skipped entirely.
        int id = resources.getIdentifier("firebase_performance_whitelisted_domains", "array", context.getPackageName());
        if (id != 0) {
            Logger2.getInstance().debug();
            // The allowed domains are read once and cached
            if (DomainAllowList.domains == null) {
                // The cache is a static field, so it is shared by all instances, and a later
                // change to the resource is not picked up once it is filled.
                DomainAllowList.domains = resources.getStringArray(id);
            }
            final String host = uri.getHost();
            if (host != null) {
                boolean isAllowed = false;
                // Matching is a substring test, so host cdn.example.com passes with entry
                // example.com. A null host skips this block but fails the host check below.
                for (String domain : DomainAllowList.domains) {
                    if (host.contains(domain)) {
                        isAllowed = true;
                        break;
                    }
                }

                if (!isAllowed) {
                    uri.toString();
                    LOGGER.warn();
                    return false;
                }
            }
        }

        String host = uri.getHost();
        if (host == null || host.trim().isEmpty() || uri.getHost().length() > 255) {
            LOGGER.warn();
            return false;
        }

        String scheme = uri.getScheme();
        if (scheme == null || !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            LOGGER.warn();
            return false;
        }

        String uriUserInfo = uri.getUserInfo();
        if (uriUserInfo != null) {
            LOGGER.warn();
            return false;
        }

        // getPort returns -1 when the URL has no port, which is allowed; any explicit port must be
        // positive.
        int port = uri.getPort();
        if (port != -1 && port <= 0) {
            LOGGER.warn();
            return false;
        }

        // A missing response code is treated as 0, so it fails along with codes 0 and 1.
        final int responseCode = trace.hasResponseCode() ? trace.getResponseCode() : 0;
        if (responseCode == 0 || responseCode == 1) {
            LOGGER.warn();
            return false;
        }

        if (trace.hasRequestPayload() && trace.getRequestPayloadSize() <= 0) {
            LOGGER.warn();
            return false;
        }

        if (trace.hasRequestTime() && !(trace.getRequestTime() >= 0)) {
            LOGGER.warn();
            return false;
        }

        if (trace.hasResponseTime() && !(trace.getResponseTime() >= 0)) {
            LOGGER.warn();
            return false;
        }

        // Recorded bytes must be present and positive; inside that, payload size must be present
        // and positive and a request payload must exist, so a trace without recorded bytes never
        // passes.
        if (trace.hasRecordedBytes() && trace.getRecordedBytes() > 0) {
            if (trace.hasBytesReceived() && !(trace.getBytesReceived() >= 0)) {
                LOGGER.warn();
                return false;
            }

            if (trace.hasBytesSent() && !(trace.getBytesSent() >= 0)) {
                LOGGER.warn();
                return false;
            }

            if (!trace.hasPayloadSize() || !(trace.getPayloadSize() > 0)) {
                LOGGER.warn();
                return false;
            }

            if (!trace.hasRequestPayload()) {
                LOGGER.warn();
                return false;
            }

        } else {
            LOGGER.warn();
            return false;
        }

        return true;
    }
}
