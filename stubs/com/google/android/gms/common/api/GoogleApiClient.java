// Stand-in for the Google Play services client: connecting always succeeds, reported on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final Context myContext;
    private final List<ConnectionCallbacks> myCallbacks;
    private final Handler myHandler = new Handler(Looper.getMainLooper());
    private boolean myIsConnecting;
    private boolean myIsConnected;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context myContext;
        private final List<ConnectionCallbacks> myCallbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            myContext = context;
        }

        /**
         * The API is dropped in this stub, and build accepts a builder with none added, unlike
         * Play services, which connects each added API and refuses to build without one.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            myCallbacks.add(callbacks);
            return this;
        }

        // connecting never fails here
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(myContext, myCallbacks);
        }
    }

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        myContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        myCallbacks = callbacks;
    }

    public void connect() {
        if (myIsConnected || myIsConnecting) {
            return;
        }
        myIsConnecting = true;
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                myIsConnecting = false;
                myIsConnected = true;
                for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(myCallbacks)) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        myHandler.removeCallbacksAndMessages(null);
        myIsConnecting = false;
        myIsConnected = false;
    }

    public boolean isConnected() {
        return myIsConnected;
    }

    public Context getContext() {
        return myContext;
    }
}
