// Stand-in for EasyPermissions 1.x: permission check and a direct request (no rationale dialog) on the support library.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.List;

public class EasyPermissions {
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String p : perms) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String rationale, int positiveButton, int negativeButton,
                                          int requestCode, String... perms) {
        // Rationale and button ids are ignored; EasyPermissions first shows a rationale dialog
        // when Android says one is due.
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }
}
