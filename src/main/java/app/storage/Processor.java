package app.storage;

import app.geo.ClientId;

import sm.c_2;

/**
 * Fetches data for a client id as a suspending call.
 */
public interface Processor {
  Object fetch(ClientId arg1, c_2 arg2);
}
