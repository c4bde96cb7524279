/*
 * Binder interface type that joins IInterface with the SpRemoteService calls.
 */
package app.sps;

import android.os.IInterface;

import app.client.SpRemoteService;

public interface SpServer extends IInterface, SpRemoteService {
}
