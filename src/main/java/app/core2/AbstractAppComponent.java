/*
 * Adds no members; subclasses get all behaviour from AppBaseComponent.
 */
package app.core2;

import app.executors2.AppBaseComponent;

public abstract class AbstractAppComponent extends AppBaseComponent {
}
