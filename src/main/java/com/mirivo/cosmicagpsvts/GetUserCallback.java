/*
 * Package-private callback that passes the returned User to its implementer.
 */
package com.mirivo.cosmicagpsvts;

interface GetUserCallback {
    void done(User returnedUser);
}
