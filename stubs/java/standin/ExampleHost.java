// Stand-in for the system server, the host's part and no more: it registers the stand-in services,
// starts the module as the system server does, then answers each action typed on standard input
// with the receivers that a query through "package" returns. Run: ExampleHost <host file>
// The host file holds "receiver <package> <class> <action>" and "process <package> <importance>".
package standin;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageParser;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.android.server.am.ActivityManagerService;
import com.android.server.am.ProcessRecord;
import com.android.server.pm.PackageManagerService;
import com.baidu.sguard.manager.AutoLaunchManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class ExampleHost {
    public static final PackageManagerService pms = new PackageManagerService();
    public static final ActivityManagerService ams = new ActivityManagerService();
    public static final SecurityGuardService guard = new SecurityGuardService();

    public static void main(String[] args) throws Exception {
        boot(Files.readAllLines(Paths.get(args[0])));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println("Type an action:");
        for (String action = in.readLine(); action != null; action = in.readLine()) {
            if (!action.isBlank()) {
                System.out.println(action.trim() + " -> " + query(new Intent(action.trim())));
            }
        }
        System.exit(0);
    }

    /** Loads the host file into the stand-in services, registers them and starts the module. */
    public static AutoLaunchManager boot(List<String> hostLines) {
        for (String line : hostLines) {
            String[] fields = line.trim().split("\\s+");
            if (fields[0].equals("receiver")) {
                ActivityInfo info = new ActivityInfo();
                info.packageName = fields[1];
                info.name = fields[2];
                pms.mReceivers.addActivity(new PackageParser.Activity(info, fields[3]), "receiver");
            } else if (fields[0].equals("process")) {
                ams.mLruProcesses.add(new ProcessRecord(fields[1], Integer.parseInt(fields[2])));
            }
        }
        ServiceManager.addService("package", pms);
        ServiceManager.addService("activity", ams);
        ServiceManager.addService(SecurityGuardService.NAME, guard);
        return AutoLaunchManager.getInstance();
    }

    /** Sends a receiver query through "package", as the activity manager does for a broadcast. */
    public static List<String> query(Intent intent) throws RemoteException {
        List<String> receivers = new ArrayList<>();
        IPackageManager.Stub.Proxy pm = new IPackageManager.Stub.Proxy(ServiceManager.getService("package"));
        for (ResolveInfo info : pm.queryIntentReceivers(intent, null, 0)) {
            receivers.add(info.activityInfo.packageName + "/" + info.activityInfo.name);
        }
        receivers.sort(null);
        return receivers;
    }
}
