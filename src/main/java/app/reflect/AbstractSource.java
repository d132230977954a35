/*
 * Empty abstract base implementing c_2, with no members of its own.
 */
package app.reflect;

import go.c_2;

public abstract class AbstractSource implements c_2 {
}
