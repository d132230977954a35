/*
 * A single stateless instance stands for every cancelled authentication result.
 */
package app.integration.auth

import app.core.ActivityResultPayload

object AuthCancelled : ActivityResultPayload()
