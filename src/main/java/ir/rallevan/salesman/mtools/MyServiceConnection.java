/*
 * Keeps the IProxy remote interface of a bound Android service. onServiceConnected wraps the
 * binder, and a disconnect or SetServiceNull clears it. As a result, getService returns null
 * before the first connection and after either of those.
 */
package ir.rallevan.salesman.mtools;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import ir.sep.android.Service.IProxy;

public class MyServiceConnection  implements ServiceConnection {

    public IProxy service;
    Context context;

    public MyServiceConnection(Context context) {
        this.context=context;
    }

    public void onServiceConnected(ComponentName name, IBinder boundService) {
        service = IProxy.Stub.asInterface(boundService);

    }

    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    public IProxy getService() {
        return service;

    }

    public void SetServiceNull(){
        service=null;
    }
}
