// Stand-in for the security guard service: it keeps each state reported to it by transaction 8.
package standin;

import android.os.Binder;
import android.os.Parcel;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SecurityGuardService extends Binder {
    public static final String NAME = "com.baidu.security.ISecurityGuardService";

    public final List<Integer> states = new CopyOnWriteArrayList<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != 8) {
            return false;
        }
        data.enforceInterface(NAME);
        int state = data.readInt();
        states.add(state);
        Log.d("SecurityGuardService", "state reported: " + state);
        reply.writeNoException();
        return true;
    }
}
