/*
 * Tracks data connectivity for the app. init stores a Context and registers one broadcast receiver
 * for connectivity changes; each broadcast checks NetUtils.hasDataConnection and passes the result
 * to every registered NetworkStateListener. The listener list is static and guarded by its own
 * monitor, so adding, removing and notifying don't interleave. getInstance throws until init has
 * run.
 */
package com.obmelix.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.obmelix.util.LogUtil;
import com.obmelix.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class NetworkHelper {
    
    
    private final static String TAG = NetworkHelper.class.getSimpleName();
    
    private static BroadcastReceiver connectivityBroadcastReceiver;
    
    /**
     * Static so the receiver, which is created in a static method, can reach it.
     */
    private static List<NetworkStateListener> mListener = new ArrayList<NetworkHelper.NetworkStateListener>();
    
    private Context mContext;
    
    private static NetworkHelper instance;

    public synchronized static void init(Context cxt){
        if(instance == null){
            instance = new NetworkHelper(cxt);
            
            // Registration happens only on the first init, so later calls register nothing more.
            registerConnectivityReceiver(cxt);
        }
    }
    
    public static NetworkHelper getInstance(){
        if(instance == null){
            throw new RuntimeException("please init first!");
        }
        return instance;
    }
    
    private NetworkHelper(Context cxt){
        mContext = cxt;
    }
    
    public void addListener(NetworkStateListener listener){

        synchronized (mListener) {
            
            // Duplicates are ignored, so a listener is called at most once per broadcast.
            if(!mListener.contains(listener)){
                mListener.add(listener);
            }
        }
    }
    
    
    public void removeListener(NetworkStateListener listener){
        
        synchronized (mListener) {
            mListener.remove(listener);
        }
    }
    
    
    public boolean hasDataConnection(){
        return NetUtils.hasDataConnection(mContext);
    }
    
    public static interface NetworkStateListener{
        
        public void onNetworkChange(boolean hasNetwork);
    }
    
    
    private static void registerConnectivityReceiver(Context cxt) {
        try {

            connectivityBroadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        LogUtil.i(TAG, "connectivity receiver onReceiver");
                        
                        // The state is read from the Context passed to onReceive, not from
                        // mContext.
                        boolean hasNetwork = NetUtils.hasDataConnection(context);
                        synchronized (mListener) {
                            // Listeners run synchronously inside the lock, on the main thread for
                            // a receiver registered this way. A slow listener delays every other
                            // one.
                            for(NetworkStateListener listener : mListener){
                                listener.onNetworkChange(hasNetwork);
                            }
                        }
                    } else {
                        LogUtil.i(TAG, "skip no connectivity action");
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            LogUtil.i(TAG, "register connectivity receiver.");
            cxt.registerReceiver(connectivityBroadcastReceiver, intentFilter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    public void unregisterConnectivityReceiver() {
        LogUtil.i(TAG, "unregisterConnectivityReceiver()");
        try {
            mContext.unregisterReceiver(connectivityBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
