/*
 * Connects to the device provider service and loads the device-access library from a shared dex
 * file. checkNeptuneLiteService checks that the service package is installed and resolves the
 * service action to an explicit intent. It then polls the system service registry, starting the
 * service between polls, until it gets a binder, and runs a version-level check that ends the
 * process on a mismatch. loadDalDex builds a DexClassLoader, constructs the proxy class by
 * reflection and returns its IDAL. Several failure paths call System.exit instead of throwing.
 */
package com.pax.neptune.diamond.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.widget.Toast;

import com.pax.dal.IDAL;
import com.pax.dal.proxy.IDALProxy;
import com.pax.neptunelite.serviceinterface.LiteApiLevel;
import com.pax.neptunelite.serviceinterface.NeptuneLiteProvider;
import com.pax.neptunelite.serviceinterface.Version;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.List;

class Utils {
    private static final String DALPROXY_CLASS_NAME = "com.pax.dal.impl.DALProxy";
    private static final String SERVICE_ACTION = "com.pax.neptunelite.provider.NeptuneLiteProvider";

    public static NeptuneLiteProvider checkNeptuneLiteService(Context context) throws Exception {
        if (!neptuneInstalled(context)) {
            throw new Exception("PLS INSTALL NEPTUNE");
        }

        // The implicit intent is resolved only to learn the service component that startService
        // needs below.
        Intent serviceIntent = new Intent(SERVICE_ACTION);
        Intent explicitIntent = getExplicitIntent(context, serviceIntent);
        if (explicitIntent == null) {
            throw new Exception("PLS UPDATE NEPTUNE");
        }

        NeptuneLiteProvider neptuneService = null;
        // 15 attempts with a 200 ms sleep each give the service about 3 seconds to register.
        int tryTime = 15;
        do {
            IBinder binder = ServiceManager.getService(SERVICE_ACTION);
            if (binder != null) {
                try {
                    neptuneService = NeptuneLiteProvider.Stub.asInterface(binder);

                    Version.VersionEntity versionEntity = Version.getInstance().createEntity(Constants.VERSION_NAME, Constants.VERSION_SUB, LiteApiLevel.getLevel());
                    // checkLevel receives the packed entity built from VERSION_NAME, VERSION_SUB
                    // and LiteApiLevel.getLevel(), plus LiteApiLevel.getVer(); on false the
                    // process waits 5 seconds and exits instead of returning.
                    if (!neptuneService.checkLevel(Version.getInstance().pack(versionEntity), LiteApiLevel.getVer())) {
                        SystemClock.sleep(5000);
                        System.exit(0);
                    }
                    return neptuneService;
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // A remote failure returns null instead of throwing, so
                    // NeptuneDiamondUser.getDal goes on to load the library.
                    return null;
                }
            } else {
                // service not up yet: start it and poll again
                context.startService(explicitIntent);
                SystemClock.sleep(200);
                tryTime--;
            }
        } while (tryTime > 0);
        // Reached only after all 15 attempts fail. The process exits once the short toast has
        // been shown for its 2 s.
        if (tryTime <= 0) {
            Toast.makeText(context, "Need update your Android OS!", Toast.LENGTH_SHORT).show();
            SystemClock.sleep(2000);
            System.exit(0);
        }
        return neptuneService;
    }

    public static void validateCopiedFiles(Context context, NeptuneLiteProvider service) {
        try {
            // A null service skips the check; otherwise a false answer for this app's package name
            // ends the process after 5 seconds, and a remote failure is only printed.
            if (service != null && !service.validateCopiedFiles(context.getPackageName())) {
                SystemClock.sleep(5000);
                System.exit(0);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static IDAL loadDalDex(Context context) throws Exception {
        try {
            File dexDir = context.getDir("dex", Context.MODE_PRIVATE);
            // Loads the dex from a shared path, writes optimized output to the app-private "dex"
            // directory, looks for native libraries in the shared folder, and uses the app's class
            // loader as parent.
            DexClassLoader classloader = new DexClassLoader("/data/resource/public/PaxDALImpl.dex", dexDir.getAbsolutePath(), "/data/resource/public/", context.getClassLoader());

            Class libProviderClazz = classloader.loadClass(DALPROXY_CLASS_NAME);
            Constructor constructor = libProviderClazz.getConstructor(Context.class);
            // The proxy class needs a public constructor taking a Context; reflection errors and a
            // failed cast all land in the catch below.
            IDALProxy proxy = (IDALProxy) constructor.newInstance(context);
            return proxy.getDal();

        } catch (Exception e) {
            e.printStackTrace();
            // The original exception is printed but not attached, so callers only see the generic
            // message.
            throw new Exception("LOAD DAL ERR");
        }
    }
    private static boolean neptuneInstalled(Context context) {
        PackageInfo neptuneServiceInfo = null;
        try {
            // A missing package throws NameNotFoundException, which is turned into false.
            neptuneServiceInfo = context.getPackageManager().getPackageInfo("com.pax.ipp.neptune", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return neptuneServiceInfo != null;
    }

    private static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentServices(implicitIntent, 0);
        // Exactly one matching service is required; zero matches, or two or more, both give null,
        // which the caller reports as needing an update.
        if (null == resolveInfoList || resolveInfoList.size() != 1) {
            return null;
        }

        ResolveInfo serviceInfo = resolveInfoList.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        // Copies the implicit intent, keeping its action, and pins it to the single resolved
        // component.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);

        return explicitIntent;
    }
}
