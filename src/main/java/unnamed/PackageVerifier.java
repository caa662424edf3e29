package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Checks the installed package: the archive at apkPath must declare this package with the same
 * versionCode and versionName. On a failure the listener is told to unwind.
 */
public final class PackageVerifier {
    private PackageVerifier() {
    }

    public static void verify(int versionCode, String versionName, String apkPath,
            VerificationListener listener) {
        if (!isGenuine(versionCode, versionName, apkPath, listener))
            listener.finishWithRestart();
    }

    private static boolean isGenuine(int versionCode, String versionName, String apkPath,
            VerificationListener listener) {
        if (apkPath == null || !(listener instanceof Context))
            return false;
        Context ctx = (Context) listener;
        PackageInfo info;
        try {
            info = ctx.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        } catch (RuntimeException e) {
            return false;
        }
        return info != null && ctx.getPackageName().equals(info.packageName)
                && info.versionCode == versionCode
                && versionName != null && versionName.equals(info.versionName);
    }
}
