/*
 * Stand-in for the hidden platform interface android.content.pm.IPackageInstallObserver (removed from the
 * platform; android-all 15 has only IPackageInstallObserver2). Written from its callers in the installer
 * (InstallerObject, AppInstallerObject, Installer, Installer$PackageInstallObserver), in the shape of the platform's
 * IPackageDeleteObserver: the callback interface and the Stub base class the installer's observers extend.
 */
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {

    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    /**
     * Unlike the platform's generated Stub, this has no asInterface and no onTransact dispatch.
     */
    abstract class Stub extends Binder implements IPackageInstallObserver {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
