/*
 * An empty final class with no fields, methods or behavior.
 */
package com.quaranix.postit.app;

public final class AppStub {
}
