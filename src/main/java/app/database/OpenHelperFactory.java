/*
 * Factory that builds an OpenHelper from a configuration object.
 */
package app.database;

import ho.s_2;

public interface OpenHelperFactory {
    OpenHelper create(s_2 configuration);
}
