/*
 * Package-private callback that passes an int update result to its implementer.
 */
package com.mirivo.cosmicagpsvts;

interface GetDeviceDataCallBack {
    void done(int isUpdateSuccess);
}
